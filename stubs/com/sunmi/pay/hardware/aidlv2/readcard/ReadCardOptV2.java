package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the pay service's card reader (a device, not rebuilt here). The card held to it is
 * the system property sunmi.card, JSON with cardType, cardCategory, uuid and ats. checkCard answers
 * on the main looper: findRFCardEx with those keys when the card's type is in the requested mask,
 * else onErrorEx with a negative "code" and a "message"; with no card it answers onErrorEx when the
 * timeout (seconds) has passed. cancelCheckCard drops the pending answer; neither it nor cardOff
 * answers.
 */
public class ReadCardOptV2 {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private Runnable pending;

  public int checkCard(final int cardType, final CheckCardCallbackV2 callback, int timeout)
      throws RemoteException {
    cancelCheckCard();
    String card = System.getProperty("sunmi.card");
    final Bundle info = new Bundle();
    long delay = 0;
    try {
      if (card == null) {
        info.putInt("code", -2);
        info.putString("message", "check card timeout");
        delay = timeout * 1000L;
      } else {
        JSONObject json = new JSONObject(card);
        if ((json.getInt("cardType") & cardType) != 0) {
          info.putInt("cardType", json.getInt("cardType"));
          info.putInt("cardCategory", json.optInt("cardCategory"));
          info.putString("uuid", json.optString("uuid"));
          info.putString("ats", json.optString("ats"));
        } else {
          info.putInt("code", -1);
          info.putString("message", "card type not requested");
        }
      }
    } catch (JSONException e) {
      info.putInt("code", -3);
      info.putString("message", "unreadable card: " + e.getMessage());
    }
    pending = new Runnable() {
      @Override
      public void run() {
        pending = null;
        try {
          if (info.containsKey("code")) {
            callback.onErrorEx(info);
          } else {
            callback.findRFCardEx(info);
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    };
    handler.postDelayed(pending, delay);
    return 0;
  }

  public int cardOff(int cardType) throws RemoteException {
    return 0;
  }

  public int cancelCheckCard() throws RemoteException {
    if (pending != null) {
      handler.removeCallbacks(pending);
      pending = null;
    }
    return 0;
  }
}
