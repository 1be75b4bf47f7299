package com.cyrilor.funnykeyboard.theme;

import android.app.Application;
import android.content.Context;

/**
 * The theme's application: holds the one instance that the static helpers read, and starts the
 * parts that nothing else starts.
 */
public class ThemeApplication extends Application {
    private static ThemeApplication instance;

    public static ThemeApplication getInstance() {
        return instance;
    }

    public static ThemeApplication a() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
