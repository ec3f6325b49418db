/*
 * Receives each card-check result from SumPayInstance as a JSON string.
 */
package com.nornefen.uniplugin_sunmipay;

public interface ICheckCardListener {

    void callBack(String str);
}
