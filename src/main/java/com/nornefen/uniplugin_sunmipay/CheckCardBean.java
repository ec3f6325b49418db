/*
 * Carries a card read's outcome as a numeric code, a message and, for a read that succeeded, a
 * Data part whose card type, category, uuid and ats are all strings. In the answers SunMiPayTest
 * expects, code 0 comes with data, while -1 and -2 carry only a message.
 */
package com.nornefen.uniplugin_sunmipay;

/**
 * The result of a card read, handed to JS as JSON.
 */
public class CheckCardBean {
  private int code;
  private String message;
  /**
   * Left null on failure; fastjson omits null fields, so such answers have no data key.
   */
  private Data data;

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public Data getData() {
    return data;
  }

  public void setData(Data data) {
    this.data = data;
  }

  public static class Data {
    private String cardType;
    private String cardCategory;
    private String uuid;
    private String ats;

    public String getCardType() {
      return cardType;
    }

    public void setCardType(String cardType) {
      this.cardType = cardType;
    }

    public String getCardCategory() {
      return cardCategory;
    }

    public void setCardCategory(String cardCategory) {
      this.cardCategory = cardCategory;
    }

    public String getUuid() {
      return uuid;
    }

    public void setUuid(String uuid) {
      this.uuid = uuid;
    }

    public String getAts() {
      return ats;
    }

    public void setAts(String ats) {
      this.ats = ats;
    }
  }
}
