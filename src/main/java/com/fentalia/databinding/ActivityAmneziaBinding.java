/*
 * Binding that holds only a root view, exposed through getRoot; its constructor is private and the
 * class has no inflate or bind method.
 */
package com.fentalia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityAmneziaBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ActivityAmneziaBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
