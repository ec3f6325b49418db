package com.sunmi.peripheral.printer;

/**
 * Stand-in for the inner printer service's binding callback (a device service, not rebuilt here).
 */
public abstract class InnerPrinterCallback {

  protected abstract void onConnected(SunmiPrinterService service);

  protected abstract void onDisconnected();
}
