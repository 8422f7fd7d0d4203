/*
 * Plain stand-in for the outside ad SDK's application base class. The real SDK is not served
 * here; this one only gives the app an android.app.Application to extend and does nothing more.
 */
package com.ew.sdk;

import android.app.Application;

/**
 * Application base class that the app's MyApplication extends.
 */
public class BaseApplication extends Application {
}
