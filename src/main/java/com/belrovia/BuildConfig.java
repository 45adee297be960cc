package com.belrovia;

/** The build's constants: this build is the prenatalfree flavor. */
public final class BuildConfig {
    public static final String FLAVOR = "prenatalfree";
}
