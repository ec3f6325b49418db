package com.sunmi.uniprint;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A JS callback that keeps what it is handed, as JSON.
 */
public class Calls implements UniJSCallback {

  public final List<String> results = new ArrayList<>();

  @Override
  public void invoke(Object data) {
    results.add(JSON.toJSONString(data));
  }

  @Override
  public void invokeAndKeepAlive(Object data) {
    // Both methods record, so a kept-alive callback and a one-shot callback look the same in the
    // results.
    invoke(data);
  }
}
