/*
 * Unlike the device's printer service, this one prints nothing. Each method only logs its name and
 * arguments, byte arrays as hex and bitmaps as their size, and never calls the callback it is
 * given.
 */
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's inner printer service (a device, not rebuilt here): it prints each
 * call it gets, name and arguments, to standard output and keeps that log. The result callbacks
 * that the real service takes are accepted and not called. updatePrinterState answers 1 (ready),
 * or 4 (out of paper) when the system property printer.paper is "out"; getPrinterMode answers 0
 * (ticket).
 */
public class SunmiPrinterService {

  public final List<String> calls = new ArrayList<>();

  private void record(String name, Object... args) {
    StringBuilder call = new StringBuilder(name).append('(');
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      if (i > 0) call.append(", ");
      if (arg instanceof byte[]) {
        for (byte b : (byte[]) arg) call.append(String.format("%02X", b));
      } else if (arg instanceof int[]) {
        call.append(Arrays.toString((int[]) arg));
      } else if (arg instanceof Object[]) {
        call.append(Arrays.toString((Object[]) arg));
      } else if (arg instanceof Bitmap) {
        call.append("Bitmap ").append(((Bitmap) arg).getWidth()).append('x')
            .append(((Bitmap) arg).getHeight());
      } else {
        call.append(arg);
      }
    }
    String line = call.append(')').toString();
    calls.add(line);
    System.out.println("inner printer: " + line);
  }

  /**
   * Gives fixed answers taken from a system property rather than from a printer's state.
   */
  public int updatePrinterState() throws RemoteException {
    record("updatePrinterState");
    return "out".equals(System.getProperty("printer.paper")) ? 4 : 1;
  }

  public int getPrinterMode() throws RemoteException {
    record("getPrinterMode");
    return 0;
  }

  public void printerInit(Object callback) throws RemoteException {
    record("printerInit");
  }

  public void printerSelfChecking(Object callback) throws RemoteException {
    record("printerSelfChecking");
  }

  public void sendRAWData(byte[] data, Object callback) throws RemoteException {
    record("sendRAWData", data);
  }

  public void setPrinterStyle(int key, int value) throws RemoteException {
    record("setPrinterStyle", key, value);
  }

  public void setFontSize(float fontSize, Object callback) throws RemoteException {
    record("setFontSize", fontSize);
  }

  public void setAlignment(int alignment, Object callback) throws RemoteException {
    record("setAlignment", alignment);
  }

  public void printText(String text, Object callback) throws RemoteException {
    record("printText", text);
  }

  public void printBarCode(String data, int symbology, int height, int width, int textPosition,
      Object callback) throws RemoteException {
    record("printBarCode", data, symbology, height, width, textPosition);
  }

  public void printQRCode(String data, int moduleSize, int errorLevel, Object callback)
      throws RemoteException {
    record("printQRCode", data, moduleSize, errorLevel);
  }

  public void printBitmap(Bitmap bitmap, Object callback) throws RemoteException {
    record("printBitmap", bitmap);
  }

  public void printColumnsText(String[] texts, int[] widths, int[] aligns, Object callback)
      throws RemoteException {
    record("printColumnsText", texts, widths, aligns);
  }

  public void lineWrap(int lines, Object callback) throws RemoteException {
    record("lineWrap", lines);
  }

  public void cutPaper(Object callback) throws RemoteException {
    record("cutPaper");
  }

  public void labelLocate() throws RemoteException {
    record("labelLocate");
  }

  public void labelOutput() throws RemoteException {
    record("labelOutput");
  }
}
