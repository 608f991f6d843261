// Stand-in for the TalkingData AppCpa SDK (an ad-attribution service): each call writes one log
// line under the tag "TalkingData" with the method and the values that it received.
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

/**
 * Nothing reaches the service here, since each call's only effect is its log line, whereas the
 * real SDK reports these events to TalkingData.
 */
public class TalkingDataAppCpa {
  private static final String TAG = "TalkingData";

  public static void init(Context context, String appId, String channelId) {
    Log.i(TAG, "cpa.init " + context + " " + appId + " " + channelId);
  }

  public static void onRegister(String userId) {
    Log.i(TAG, "cpa.onRegister " + userId);
  }

  public static void onLogin(String userId) {
    Log.i(TAG, "cpa.onLogin " + userId);
  }

  public static void onReceiveDeepLink(String link) {
    Log.i(TAG, "cpa.onReceiveDeepLink " + link);
  }

  public static void onCreateRole(String role) {
    Log.i(TAG, "cpa.onCreateRole " + role);
  }

  public static void onPay(String userId, String orderId, int currencyAmount, String currencyType,
      String paymentType) {
    Log.i(TAG, "cpa.onPay " + userId + " " + orderId + " " + currencyAmount + " " + currencyType
        + " " + paymentType);
  }

  public static void onCustEvent1() {
    Log.i(TAG, "cpa.onCustEvent1");
  }

  public static void onCustEvent2() {
    Log.i(TAG, "cpa.onCustEvent2");
  }

  public static void onCustEvent3() {
    Log.i(TAG, "cpa.onCustEvent3");
  }

  public static void onCustEvent4() {
    Log.i(TAG, "cpa.onCustEvent4");
  }

  public static void onCustEvent5() {
    Log.i(TAG, "cpa.onCustEvent5");
  }

  public static void onCustEvent6() {
    Log.i(TAG, "cpa.onCustEvent6");
  }

  public static void onCustEvent7() {
    Log.i(TAG, "cpa.onCustEvent7");
  }

  public static void onCustEvent8() {
    Log.i(TAG, "cpa.onCustEvent8");
  }

  public static void onCustEvent9() {
    Log.i(TAG, "cpa.onCustEvent9");
  }

  public static void onCustEvent10() {
    Log.i(TAG, "cpa.onCustEvent10");
  }
}
