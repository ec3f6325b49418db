package com.sunmi.externalprinterlibrary.api;

/**
 * Reports what happens to the connection of a printer.
 */
public interface ConnectCallback {

  void onFound();

  void onUnfound();

  /**
   * The tests record a connect before each disconnect of the same printer.
   */
  void onConnect();

  void onDisconnect();
}
