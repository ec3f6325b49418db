package io.dcloud.feature.uniapp;

import android.app.Application;

/**
 * Stand-in for uni-app's hook interface (uni-app is served by no registry): the host calls each
 * hook class of the plug-in list when the app starts.
 */
public interface UniAppHookProxy {

  void onCreate(Application application);

  void onSubProcessCreate(Application application);
}
