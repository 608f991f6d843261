// Stand-in for the TalkingData SDK's item calls (an analytics service): each call writes one log
// line under the tag "TalkingData" with the method and the values that it received.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {
  public static void onPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
    Log.i(TalkingDataGA.TAG, "onPurchase " + item + " " + itemNumber + " " + priceInVirtualCurrency);
  }

  public static void onUse(String item, int itemNumber) {
    Log.i(TalkingDataGA.TAG, "onUse " + item + " " + itemNumber);
  }
}
