// Stand-in for Crashlytics (com.crashlytics.android): not served by any registry; only what the app calls (a kit for Fabric.with). It reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
