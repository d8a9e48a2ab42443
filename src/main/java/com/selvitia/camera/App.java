/*
 * Keeps the running Application in a static field, set in onCreate, for getApp().
 */
package com.selvitia.camera;

import android.app.Application;

public class App extends Application {

    private static App sApp;

    public static App getApp() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
    }
}
