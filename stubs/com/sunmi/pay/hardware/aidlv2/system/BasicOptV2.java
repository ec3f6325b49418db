package com.sunmi.pay.hardware.aidlv2.system;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the pay service's system options (a device service, not rebuilt here): the system
 * parameters are kept in a map, an unset one reads as "".
 */
public class BasicOptV2 {

  private final Map<String, String> sysParams = new HashMap<>();

  public String getSysParam(String key) throws RemoteException {
    String value = sysParams.get(key);
    return value == null ? "" : value;
  }

  public int setSysParam(String key, String value) throws RemoteException {
    sysParams.put(key, value);
    return 0;
  }
}
