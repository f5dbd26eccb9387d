package com.cytalia.gametimer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
