package com.fentalia;

public final class BuildConfig {
}
