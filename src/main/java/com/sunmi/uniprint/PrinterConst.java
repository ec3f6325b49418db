package com.sunmi.uniprint;

import com.alibaba.fastjson.JSONObject;

/**
 * Keys and values of the results that the print modules hand to JS.
 */
public class PrinterConst {

  public static final String RESULT_CONNECT = "connect";
  public static final String CONNECT_OK = "ok";
  public static final String CONNECT_ERROR = "error";
  public static final String CONNECT_FAILED = "failed";

  /**
   * Builds a one-key object: RESULT_CONNECT with CONNECT_OK gives {"connect":"ok"}.
   */
  public static JSONObject getResult(String key, Object value) {
    JSONObject result = new JSONObject();
    result.put(key, value);
    return result;
  }
}
