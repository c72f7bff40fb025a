package com.valrelio.lyt.storyapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
