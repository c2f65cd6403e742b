/*
 * Stores a single root view and hands it back from getRoot; no child views are bound, and the
 * constructor is private.
 */
package com.fentalia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutWelcomeSlider3Binding implements ViewBinding {
  private LayoutWelcomeSlider3Binding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return (View) rootView;
  }

  private final View rootView;
}
