package com.sunmi.externalprinterlibrary.api;

import android.content.Context;

/**
 * Reads what the stand-in ports received, and disconnects every printer between tests.
 */
public class Printers {

  /** What the printer received since the last call, as hex. */
  public static String take(SunmiPrinter printer) {
    // Bytes are formatted as "1B 40" with single spaces; nothing received gives "".
    StringBuilder hex = new StringBuilder();
    for (byte b : printer.getPort().received.toByteArray()) {
      hex.append(String.format("%02X ", b));
    }
    // Emptied so the next take sees only newer bytes.
    printer.getPort().received.reset();
    return hex.toString().trim();
  }

  public static void reset(Context context) throws PrinterException {
    // A printer is selected first, because the API refuses most calls when no printer is selected.
    SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.UsbPrinter);
    SunmiPrinterApi.getInstance().disconnectPrinter(context);
    for (SunmiPrinter printer : SunmiPrinter.values()) {
      printer.getPort().a(context);
      printer.getPort().received.reset();
    }
    // Without this property the printer reports paper present.
    System.clearProperty("printer.paper");
  }
}
