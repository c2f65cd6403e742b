package com.fentalia.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ActivityOpenVpnBinding implements ViewBinding {

  // This binding holds no views.
  @Override
  public View getRoot() {
    // Always null, because nothing in this class inflates or binds a layout.
    return null;
  }
}
