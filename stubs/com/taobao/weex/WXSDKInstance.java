package com.taobao.weex;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the page instance of uni-app's weex core (uni-app is served by no registry): the
 * page's Context, and the global events fired to its JS, kept for the host to hand on.
 */
public class WXSDKInstance {

  private final Context context;
  public final List<Map.Entry<String, Map<String, Object>>> globalEvents = new ArrayList<>();

  public WXSDKInstance(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    globalEvents.add(new AbstractMap.SimpleEntry<>(eventName, params));
  }
}
