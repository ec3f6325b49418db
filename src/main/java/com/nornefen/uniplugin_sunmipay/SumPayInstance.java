/*
 * Process-wide wrapper around the pay SDK kernel that binds the service, keeps the card-reading
 * and system handles it hands back, and runs contactless card detection. The handles stay null
 * until the connect callback fires, so bindPaySDKService must complete before checkCard,
 * cancelCheckCard or setBuzzerEnable can reach the hardware. Binder callbacks are posted to a
 * Handler, turned into a CheckCardBean and passed to the most recent listener as JSON. All callers
 * share the single instance returned by get().
 */
package com.nornefen.uniplugin_sunmipay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

import org.json.JSONObject;

import sunmi.paylib.SunmiPayKernel;

public class SumPayInstance {
    private ReadCardOptV2 readCardOptV2;
    private BasicOptV2 basicOptV2;
    /**
     * Written only by the connect and disconnect callbacks; read by SunMiPay to skip rebinding.
     */
    private boolean connectPaySDK;

    private SumPayInstance() {
    }

    /**
     * Asynchronous: returns at once, and the listener may later get success and then fail if the
     * service drops, which also nulls both handles.
     */
    public void bindPaySDKService(Context mContext, final IPaySdkInitListener listener) {
        final SunmiPayKernel payKernel = SunmiPayKernel.getInstance();
        payKernel.initPaySDK(mContext, new SunmiPayKernel.ConnectCallback() {
            @Override
            public void onConnectPaySDK() {
                connectPaySDK = true;
                basicOptV2 = payKernel.mBasicOptV2;
                readCardOptV2 = payKernel.mReadCardOptV2;
                if (listener != null) {
                    listener.success();
                }
            }

            @Override
            public void onDisconnectPaySDK() {
                connectPaySDK = false;
                basicOptV2 = null;
                readCardOptV2 = null;
                if (listener != null) {
                    listener.fail();
                }
            }
        });

    }

    private static final String KEY_BUZZER = "buzzer";

    //设置蜂鸣器开关
    public void setBuzzerEnable(Context mContext, boolean isOpen) {
        try {
            JSONObject object = new JSONObject();
            // Merges into the existing "Reserved" JSON so other keys survive, e.g. {"x":5} becomes
            // {"x":5,"buzzer":1}. If the SDK is not bound, basicOptV2 is null and the resulting
            // exception only shows a toast.
            String reserved = basicOptV2.getSysParam("Reserved");
            if (!TextUtils.isEmpty(reserved)) {
                object = new JSONObject(reserved);
            }
            object.put(KEY_BUZZER, (isOpen ? 1 : 0));
            basicOptV2.setSysParam("Reserved", object.toString());
        } catch (Exception e) {
            Toast.makeText(mContext, "商米支付蜂鸣设置失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * new Handler() uses the Looper of the thread that first calls get(), because the singleton is
     * built then; posting moves listener calls off the binder thread.
     */
    private final Handler handler = new Handler();
    private ICheckCardListener mCardListener;
    /**
     * Only contactless finds and extended errors reach the listener; magnetic and IC finds are
     * just logged.
     */
    private final CheckCardCallbackV2 mCheckCardCallback = new CheckCardCallbackV2Wrapper() {
        @Override
        public void findMagCard(Bundle info) throws RemoteException {
            Log.d("SumPayInstance", "findMagCard");
        }

        @Override
        public void findICCardEx(Bundle info) throws RemoteException {
            Log.d("SumPayInstance", "findICCardEx");
        }

        @Override
        public void findRFCardEx(Bundle info) throws RemoteException {
            Log.d("SumPayInstance", "findRFCardEx");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CheckCardBean bean = new CheckCardBean();
                    bean.setCode(0);
                    bean.setMessage("读卡成功");
                    CheckCardBean.Data data = new CheckCardBean.Data();
                    // The numeric type becomes an enum name and the category a letter, e.g. 0x41
                    // gives "A".
                    data.setCardType(getCardType(info.getInt("cardType")));
                    data.setCardCategory(getCardCategory(info.getInt("cardCategory")));
                    data.setUuid(info.getString("uuid"));
                    data.setAts(info.getString("ats"));
                    bean.setData(data);
                    if (mCardListener != null) {
                        mCardListener.callBack(JSON.toJSONString(bean));
                    }
                }
            });
        }

        @Override
        public void onErrorEx(Bundle info) throws RemoteException {
            Log.d("SumPayInstance", "onErrorEx");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Error results carry only code and message, with no data block.
                    int code = info.getInt("code");
                    String message = info.getString("message");
                    CheckCardBean bean = new CheckCardBean();
                    bean.setCode(code);
                    bean.setMessage(message);
                    if (mCardListener != null) {
                        mCardListener.callBack(JSON.toJSONString(bean));
                    }
                }
            });
        }
    };

    public void checkCard(Context mContext, ICheckCardListener cardListener) {
        // Each call replaces the listener, so results from an earlier check go to the newest
        // caller.
        mCardListener = cardListener;
        // Enables the buzzer on every check; a failure here only toasts and the check still runs.
        setBuzzerEnable(mContext, true);
        try {
            if (readCardOptV2 != null) {
                // Bitwise OR of four contactless type flags, so one check waits for any of them.
                int cardType = AidlConstants.CardType.NFC.getValue() | AidlConstants.CardType.MIFARE.getValue() | AidlConstants.CardType.FELICA.getValue() | AidlConstants.CardType.ISO15693.getValue();
                readCardOptV2.checkCard(cardType, mCheckCardCallback, 60);
            } else {
                Toast.makeText(mContext, "商米支付初始化失败", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "商米检测卡异常" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Linear scan over the enum; a value equal to no single constant, such as a combined mask,
     * yields "Unknown".
     */
    private String getCardType(int value) {
        for (AidlConstants.CardType type : AidlConstants.CardType.values()) {
            if (value == type.getValue()) {
                return type.toString();
            }
        }
        return "Unknown";
    }

    /**
     * 0x41 and 0x42 are the ASCII codes of 'A' and 'B'.
     */
    private String getCardCategory(int value) {
        switch (value) {
            case 0x41:
                return "A";
            case 0x42:
                return "B";
            default:
                return "Unknown";
        }
    }

    public void cancelCheckCard(Context mContext) {
        try {
            if (readCardOptV2 != null) {
                // Powers the NFC card off before cancelling the pending check.
                readCardOptV2.cardOff(AidlConstants.CardType.NFC.getValue());

                readCardOptV2.cancelCheckCard();
            } else {
                Toast.makeText(mContext, "商米支付初始化失败", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "商米取消检测卡异常" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public boolean isConnectPaySDK() {
        return connectPaySDK;
    }

    public static SumPayInstance get() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created lazily on first get(), with class initialization
     * making creation thread-safe.
     */
    private static class SingletonHolder {
        private static final SumPayInstance INSTANCE = new SumPayInstance();
    }
}
