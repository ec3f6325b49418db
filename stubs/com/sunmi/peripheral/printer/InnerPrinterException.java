package com.sunmi.peripheral.printer;

/**
 * Stand-in for the inner printer service's binding exception (a device service, not rebuilt here).
 */
public class InnerPrinterException extends Exception {
}
