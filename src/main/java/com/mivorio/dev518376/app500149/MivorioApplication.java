/*
 * Stores itself in a static on creation, so helpers can reach an application context without being
 * passed one.
 */
package com.mivorio.dev518376.app500149;

import android.app.Application;

/** The app's Application; reachable from code that has no Context of its own. */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
