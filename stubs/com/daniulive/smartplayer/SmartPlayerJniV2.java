// Stand-in for the SmartPlayer SDK's player (a native video player; no registry serves it). Each
// call writes one log line under the tag "SmartPlayerJniV2" with its values and returns 0. A
// handle's event callback gets PLAYER_CONNECTING with the handle's url from SmartPlayerStartPlay,
// and PLAYER_STOP from SmartPlayerStopPlay.
package com.daniulive.smartplayer;

import android.content.Context;
import android.util.Log;

import com.eventhandle.NTSmartEventCallbackV2;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SmartPlayerJniV2 {
  private static final String TAG = "SmartPlayerJniV2";
  private static final int PLAYER_CONNECTING = 0x1000002;
  private static final int PLAYER_STOP = 0x1000006;
  private static long lastHandle;
  private final Map<Long, NTSmartEventCallbackV2> callbacks = new HashMap<>();
  private final Map<Long, String> urls = new HashMap<>();

  private static int log(String method, Object... values) {
    Log.i(TAG, method + " " + Arrays.toString(values));
    return 0;
  }

  /** Sends an event to the callback set for the handle, if any. */
  private void event(long handle, int id, String param3) {
    NTSmartEventCallbackV2 callback = callbacks.get(handle);
    if (callback != null) {
      callback.onNTSmartEventCallbackV2(handle, id, 0, 0, param3, null, null);
    }
  }

  public long SmartPlayerOpen(Context context) {
    log("SmartPlayerOpen", context);
    return ++lastHandle;
  }

  public int SetSmartPlayerEventCallbackV2(long handle, NTSmartEventCallbackV2 callback) {
    callbacks.put(handle, callback);
    return log("SetSmartPlayerEventCallbackV2", handle, callback);
  }

  public int SmartPlayerSetSurface(long handle, Object surface) {
    return log("SmartPlayerSetSurface", handle, surface);
  }

  public int SmartPlayerSetOrientation(long handle, int orientation) {
    return log("SmartPlayerSetOrientation", handle, orientation);
  }

  public int SmartPlayerSetUrl(long handle, String url) {
    urls.put(handle, url);
    return log("SmartPlayerSetUrl", handle, url);
  }

  public int SmartPlayerStartPlay(long handle) {
    log("SmartPlayerStartPlay", handle);
    event(handle, PLAYER_CONNECTING, urls.get(handle));
    return 0;
  }

  public int SmartPlayerStopPlay(long handle) {
    log("SmartPlayerStopPlay", handle);
    event(handle, PLAYER_STOP, null);
    return 0;
  }

  public int SmartPlayerClose(long handle) {
    callbacks.remove(handle);
    urls.remove(handle);
    return log("SmartPlayerClose", handle);
  }

  public int SmartPlayerSwitchPlaybackUrl(long handle, String url) {
    urls.put(handle, url);
    return log("SmartPlayerSwitchPlaybackUrl", handle, url);
  }

  public int SetSmartPlayerVideoHWDecoder(long handle, int isHwDecoder) {
    return log("SetSmartPlayerVideoHWDecoder", handle, isHwDecoder);
  }

  public int SmartPlayerSetAudioOutputType(long handle, int type) {
    return log("SmartPlayerSetAudioOutputType", handle, type);
  }

  public int SmartPlayerSetBuffer(long handle, int bufferTime) {
    return log("SmartPlayerSetBuffer", handle, bufferTime);
  }

  public int SmartPlayerSetMute(long handle, int isMute) {
    return log("SmartPlayerSetMute", handle, isMute);
  }

  public int SmartPlayerSetRTSPTcpMode(long handle, int isUsingTcp) {
    return log("SmartPlayerSetRTSPTcpMode", handle, isUsingTcp);
  }

  public int SmartPlayerSetFastStartup(long handle, int isFastStartup) {
    return log("SmartPlayerSetFastStartup", handle, isFastStartup);
  }

  public int SmartPlayerSetLowLatencyMode(long handle, int mode) {
    return log("SmartPlayerSetLowLatencyMode", handle, mode);
  }

  public int SmartPlayerSetRotation(long handle, int degrees) {
    return log("SmartPlayerSetRotation", handle, degrees);
  }

  public int SmartPlayerSetReportDownloadSpeed(long handle, int isReport, int reportInterval) {
    return log("SmartPlayerSetReportDownloadSpeed", handle, isReport, reportInterval);
  }

  public int SmartPlayerSaveImageFlag(long handle, int isSaveImage) {
    return log("SmartPlayerSaveImageFlag", handle, isSaveImage);
  }

  public int SmartPlayerSaveCurImage(long handle, String imageName) {
    return log("SmartPlayerSaveCurImage", handle, imageName);
  }

  /** Really creates the folder: 0 when it exists afterwards, else 1. */
  public int SmartPlayerCreateFileDirectory(String path) {
    log("SmartPlayerCreateFileDirectory", path);
    File directory = new File(path);
    return directory.mkdirs() || directory.isDirectory() ? 0 : 1;
  }

  public int SmartPlayerSetRecorderDirectory(long handle, String path) {
    return log("SmartPlayerSetRecorderDirectory", handle, path);
  }

  public int SmartPlayerSetRecorderFileMaxSize(long handle, int size) {
    return log("SmartPlayerSetRecorderFileMaxSize", handle, size);
  }

  public int SmartPlayerStartRecorder(long handle) {
    return log("SmartPlayerStartRecorder", handle);
  }

  public int SmartPlayerStopRecorder(long handle) {
    return log("SmartPlayerStopRecorder", handle);
  }
}
