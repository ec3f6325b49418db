package com.taobao.weex.common;

/**
 * Stand-in for weex's exception in uni-app (uni-app is served by no registry).
 */
public class WXException extends Exception {

  public WXException(String message) {
    super(message);
  }
}
