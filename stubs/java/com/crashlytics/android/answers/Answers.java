// Stand-in for Answers (com.crashlytics.android.answers): not served by any registry; only what the app calls. Events are only logged.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom event " + event.name);
    }
}
