/*
 * Starts a scan through SunMiScanInstance and forwards activity results to JavaScript as a global
 * event.
 */
package com.nornefen.uniplugin_sunmiscan;

import android.content.Intent;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;

public class SunMiScan extends UniModule {


    @UniJSMethod(uiThread = true)
    public void startScan() {
        SunMiScanInstance.get().startScan(mUniSDKInstance.getContext());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result reaching this module is handed over, with no request-code
        // filtering here, and the returned map is fired as "SunMiScanEvent".
        Map<String, Object> map = SunMiScanInstance.get().onActivityResult(requestCode, resultCode, data);
        mUniSDKInstance.fireGlobalEventCallback("SunMiScanEvent", map);
    }
}
