package com.belrovia;

/** The build's constants: this build is the prenatalfree flavor, the one the code's literals fix. */
public final class BuildConfig {
    public static final String FLAVOR = "prenatalfree";
}
