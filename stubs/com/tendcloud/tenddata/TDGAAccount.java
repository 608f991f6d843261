// Stand-in for the TalkingData SDK's account (an analytics service): each call writes one log line
// under the tag "TalkingData" with the method, the account's id and the value that it received.
package com.tendcloud.tenddata;

import android.util.Log;

/**
 * The setters store nothing and only log each value beside the id, whereas the real SDK attaches
 * these values to the account it reports.
 */
public class TDGAAccount {
  private final String accountId;

  private TDGAAccount(String accountId) {
    this.accountId = accountId;
  }

  public static TDGAAccount setAccount(String accountId) {
    Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
    return new TDGAAccount(accountId);
  }

  public void setAccountType(AccountType accountType) {
    log("setAccountType", accountType);
  }

  public void setAccountName(String accountName) {
    log("setAccountName", accountName);
  }

  public void setLevel(int level) {
    log("setLevel", level);
  }

  public void setGender(Gender gender) {
    log("setGender", gender);
  }

  public void setAge(int age) {
    log("setAge", age);
  }

  public void setGameServer(String gameServer) {
    log("setGameServer", gameServer);
  }

  private void log(String method, Object value) {
    Log.i(TalkingDataGA.TAG, method + " " + accountId + " " + value);
  }

  public enum Gender {
    UNKNOW(0), MALE(1), FEMALE(2);

    private final int index;

    Gender(int index) {
      this.index = index;
    }

    public int index() {
      return index;
    }
  }

  public enum AccountType {
    ANONYMOUS(0), REGISTERED(1), SINA_WEIBO(2), QQ(3), QQ_WEIBO(4), ND91(5), WEIXIN(6),
    TYPE1(11), TYPE2(12), TYPE3(13), TYPE4(14), TYPE5(15), TYPE6(16), TYPE7(17), TYPE8(18),
    TYPE9(19), TYPE10(20);

    private final int index;

    AccountType(int index) {
      this.index = index;
    }

    public int index() {
      return index;
    }
  }
}
