package com.sunmi.pay.hardware.aidl;

/**
 * Stand-in for the pay service's constants (a device service, not rebuilt here): the contactless
 * card types, each a bit of the reader's card-type mask.
 */
public class AidlConstants {

  public enum CardType {
    NFC(4), MIFARE(8), FELICA(16), ISO15693(32);

    private final int value;

    CardType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }
}
