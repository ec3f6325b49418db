/*
 * Registers the three printer module classes with the uni-app engine under fixed script names. The
 * same registration runs when the main process starts and when a sub-process starts, so scripts in
 * either can find the modules. A WXException from registration is only logged.
 */
package com.sunmi.uniprint;

import android.app.Application;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class SunmiPrinterProxy implements UniAppHookProxy {

  @Override
  public void onCreate(Application application) {
    try {
      UniSDKEngine.registerUniModule("Sunmi-Print-Outter", SunmiPrintO.class);
      UniSDKEngine.registerUniModule("Sunmi-Print-Self", SunmiPrintS.class);
      UniSDKEngine.registerUniModule("Sunmi-Print-Ble", SunmiPrintBle.class);
    } catch (WXException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onSubProcessCreate(Application application) {
    try {
      UniSDKEngine.registerUniModule("Sunmi-Print-Outter", SunmiPrintO.class);
      UniSDKEngine.registerUniModule("Sunmi-Print-Self", SunmiPrintS.class);
      UniSDKEngine.registerUniModule("Sunmi-Print-Ble", SunmiPrintBle.class);
    } catch (WXException e) {
      e.printStackTrace();
    }
  }

}
