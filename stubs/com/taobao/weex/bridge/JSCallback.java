package com.taobao.weex.bridge;

/**
 * Stand-in for weex's JS callback in uni-app (uni-app is served by no registry): invoke answers
 * once, invokeAndKeepAlive keeps the callback for later answers.
 */
public interface JSCallback {

  void invoke(Object data);

  void invokeAndKeepAlive(Object data);
}
