// Stand-in for the TalkingData game analytics SDK (an analytics service): each call writes one
// log line under the tag "TalkingData" with the method and the values that it received.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
  static final String TAG = "TalkingData";

  public static void init(Context context, String appId, String channelId) {
    Log.i(TAG, "init " + context + " " + appId + " " + channelId);
  }

  public static void onEvent(String eventId, Map<String, Object> eventData) {
    Log.i(TAG, "onEvent " + eventId + " " + eventData);
  }
}
