package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

/**
 * Stand-in for uni-app's JS callback (uni-app is served by no registry).
 */
public interface UniJSCallback extends JSCallback {
}
