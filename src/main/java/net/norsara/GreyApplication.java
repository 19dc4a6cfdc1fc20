/*
 * Creates the shared GreySingleton once, at application start, before any activity runs.
 */
package net.norsara;

import android.app.Application;

public class GreyApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        initSingletons();
    }

    protected void initSingletons()
    {
        GreySingleton.initInstance();
    }
}
