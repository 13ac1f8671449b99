package com.dratatec.berilsoftlite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
