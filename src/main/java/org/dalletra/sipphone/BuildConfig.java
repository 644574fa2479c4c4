package org.dalletra.sipphone;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
