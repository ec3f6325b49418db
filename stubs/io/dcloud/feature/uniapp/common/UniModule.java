package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

/**
 * Stand-in for uni-app's module base class (uni-app is served by no registry): the host sets the
 * page fields and hands on the page's activity and permission results.
 */
public class UniModule {

  public WXSDKInstance mUniSDKInstance;
  public WXSDKInstance mWXSDKInstance;

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }
}
