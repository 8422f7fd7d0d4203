/*
 * Sets up the application: after the base setup it stores the package name in AppConfig and
 * initialises SdkHelper with this class's package name.
 */
package com.ixtafen.tic_tac_toe;

import com.ew.sdk.BaseApplication;
import com.ixtafen.tic_tac_toe.utils.SdkHelper;

public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.packageName = getPackageName();
        SdkHelper.init(this, getClass().getPackage().getName());
    }
}
