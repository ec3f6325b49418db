/*
 * Lists the JS methods shared by the print modules, so one parameterized test can drive each
 * implementation alike. Answers reach the callbacks as JSON objects, and print jobs take their
 * options as JSON objects.
 */
package com.sunmi.uniprint;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * The JS methods that every print module offers.
 */
public interface IPrint {

  void connect(UniJSCallback callback);

  void disconnect();

  void getPrinterStatus(UniJSCallback callback);

  void getPrinterType(JSCallback callback);

  void printInit();

  void printSelfCheck();

  void printRawData(byte[] datas);

  void printText(JSONObject options);

  void printBarCode(JSONObject options);

  void printQrCode(JSONObject options);

  void printBitmap(JSONObject options);

  void printColumnsText(JSONObject options);

  void printDividingline(JSONObject options);

  void cutPaper();
}
