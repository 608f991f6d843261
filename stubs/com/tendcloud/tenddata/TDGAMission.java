// Stand-in for the TalkingData SDK's mission calls (an analytics service): each call writes one
// log line under the tag "TalkingData" with the method and the values that it received.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAMission {
  public static void onBegin(String missionId) {
    Log.i(TalkingDataGA.TAG, "onBegin " + missionId);
  }

  public static void onCompleted(String missionId) {
    Log.i(TalkingDataGA.TAG, "onCompleted " + missionId);
  }

  public static void onFailed(String missionId, String cause) {
    Log.i(TalkingDataGA.TAG, "onFailed " + missionId + " " + cause);
  }
}
