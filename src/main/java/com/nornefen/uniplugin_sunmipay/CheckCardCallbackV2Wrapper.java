/*
 * Gives every CheckCardCallbackV2 binder method an empty body, so an anonymous subclass such as
 * the card callback in SumPayInstance overrides only the events it handles and ignores the rest.
 */
package com.nornefen.uniplugin_sunmipay;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

// 为CheckCardCallbackV2.Stub的所有方法提供空实现，子类只需重写需要的方法
public class CheckCardCallbackV2Wrapper extends CheckCardCallbackV2.Stub {
  @Override
  public void findMagCard(Bundle bundle) throws RemoteException {

  }

  @Override
  public void findICCard(String s) throws RemoteException {

  }

  @Override
  public void findRFCard(String s) throws RemoteException {

  }

  @Override
  public void onError(int i, String s) throws RemoteException {

  }

  @Override
  public void findICCardEx(Bundle bundle) throws RemoteException {

  }

  @Override
  public void findRFCardEx(Bundle bundle) throws RemoteException {

  }

  /**
   * Both error callbacks are empty here, so a subclass that does not override them drops error
   * reports silently.
   */
  @Override
  public void onErrorEx(Bundle bundle) throws RemoteException {

  }
}
