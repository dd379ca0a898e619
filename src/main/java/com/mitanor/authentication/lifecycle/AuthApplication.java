package com.mitanor.authentication.lifecycle;

import android.app.Application;

/**
 * The start: registers the age check for every activity of the app.
 */
public class AuthApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once here, so every activity the app creates gets the age check.
        registerActivityLifecycleCallbacks(new AuthLifecycleCallbacks(this));
    }
}
