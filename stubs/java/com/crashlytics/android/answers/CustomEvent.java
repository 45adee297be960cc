// Stand-in for Answers' CustomEvent (com.crashlytics.android.answers): not served by any registry; only what the app calls.
package com.crashlytics.android.answers;

public class CustomEvent {
    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
