/*
 * Empty class whose only content is its BindingBuildInfo annotation.
 */
package com.fentalia;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
