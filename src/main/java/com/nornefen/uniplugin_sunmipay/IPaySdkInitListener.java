/*
 * Reports whether the pay SDK service connected (success) or disconnected (fail).
 */
package com.nornefen.uniplugin_sunmipay;

public interface IPaySdkInitListener {
    void success();

    void fail();

}
