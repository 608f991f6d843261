// Stand-in for the TalkingData SDK's virtual currency calls (an analytics service): each call
// writes one log line under the tag "TalkingData" with the method and the values that it received.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {
  public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
      String currencyType, double virtualCurrencyAmount, String paymentType) {
    Log.i(TalkingDataGA.TAG, "onChargeRequest " + orderId + " " + iapId + " " + currencyAmount + " "
        + currencyType + " " + virtualCurrencyAmount + " " + paymentType);
  }

  public static void onChargeSuccess(String orderId) {
    Log.i(TalkingDataGA.TAG, "onChargeSuccess " + orderId);
  }

  public static void onReward(double currencyAmount, String reason) {
    Log.i(TalkingDataGA.TAG, "onReward " + currencyAmount + " " + reason);
  }
}
