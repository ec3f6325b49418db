package com.sunmi.peripheral.printer;

import android.content.Context;

/**
 * Stand-in for the binder to the device's inner printer service (a device service, not rebuilt
 * here): binding hands a stand-in service to the callback at once; unbinding drops it without
 * calling onDisconnected, as Android's unbindService does.
 */
public class InnerPrinterManager {

  private static final InnerPrinterManager instance = new InnerPrinterManager();
  private SunmiPrinterService service;

  public static InnerPrinterManager getInstance() {
    return instance;
  }

  public boolean bindService(Context context, InnerPrinterCallback callback)
      throws InnerPrinterException {
    service = new SunmiPrinterService();
    callback.onConnected(service);
    return true;
  }

  public void unBindService(Context context, InnerPrinterCallback callback)
      throws InnerPrinterException {
    service = null;
  }

  /** The bound service, or null; for tests to read what it was asked. */
  public SunmiPrinterService getService() {
    return service;
  }
}
