package org.renbenex.hapi.alpha;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
