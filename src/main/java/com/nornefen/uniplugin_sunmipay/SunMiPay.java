/*
 * Exposes the pay SDK to uni-app JavaScript: binding the service, running and cancelling a card
 * check, and testing for a P2 device, each delegating to the shared SumPayInstance or DeviceUtil.
 */
package com.nornefen.uniplugin_sunmipay;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class SunMiPay extends UniModule {

  @UniJSMethod(uiThread = false)
  public void startPaySdk(final UniJSCallback callback) {
    // Binds only when not yet connected; otherwise reports true at once. After binding, a later
    // disconnect calls fail(), which invokes this same callback again with false.
    if (!SumPayInstance.get().isConnectPaySDK()) {
      SumPayInstance.get().bindPaySDKService(mUniSDKInstance.getContext(), new IPaySdkInitListener() {
        @Override
        public void success() {
          callback.invoke(true);
        }

        @Override
        public void fail() {
          callback.invoke(false);
        }
      });
    } else {
      callback.invoke(true);
    }
  }

  @UniJSMethod(uiThread = false)
  public void checkCard(final UniJSCallback callback) {
    // Each call installs a new listener, replacing the previous caller's.
    SumPayInstance.get().checkCard(mUniSDKInstance.getContext(), new ICheckCardListener() {
      @Override
      public void callBack(String str) {
        callback.invoke(str);
      }
    });
  }

  @UniJSMethod(uiThread = true)
  public void cancelCheckCard() {
    SumPayInstance.get().cancelCheckCard(mUniSDKInstance.getContext());
  }

  @UniJSMethod(uiThread = true)
  public void isP2(final UniJSCallback callback) {
    callback.invoke(DeviceUtil.isP2());
  }
}
