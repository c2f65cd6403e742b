/*
 * Wraps only a root view and returns it from getRoot; no child views are bound, and the
 * constructor is private.
 */
package com.fentalia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutWelcomeSlider1Binding implements ViewBinding {
  private LayoutWelcomeSlider1Binding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return (View) rootView;
  }

  private final View rootView;
}
