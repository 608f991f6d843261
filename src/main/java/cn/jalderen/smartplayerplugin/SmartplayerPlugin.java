/*
 * Bridges Flutter's "smartplayer_plugin" method channel and "smartplayer_event" event channel to a
 * native streaming player. A "create" call opens a native player and returns its handle and a
 * texture id. Later calls pass that handle back as "playerObject" and are forwarded to the
 * matching native setter or control, and the native call's integer result is returned. Each
 * created player gets an EventHandleV2, which turns native events into JSON and sends them through
 * the statically held event sink, and a VirtualDisplayController kept in mControllers until
 * "dispose". registerWith must run first, because it stores the static registrar that supplies
 * every Context used here.
 */
package cn.jalderen.smartplayerplugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LongSparseArray;

import com.daniulive.smartplayer.SmartPlayerJniV2;
import com.eventhandle.NTSmartEventCallbackV2;
import com.google.gson.Gson;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

@TargetApi(20)
public class SmartplayerPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    private static final String TAG = "SmartplayerPlugin";

    // smartplayer
    private SmartPlayerJniV2 libPlayer;

    static {
        // Loaded when the class initializes, so the library is in place before the constructor
        // creates libPlayer.
        System.loadLibrary("SmartPlayer");
    }

    /**
     * Static and overwritten by each registerWith call; getActiveContext reads it, so it must be
     * set before any "create".
     */
    private static PluginRegistry.Registrar mRegistrar;
    /**
     * Static so that every EventHandleV2, being a static nested class, posts to the same sink; it
     * stays null until Flutter listens on the event channel.
     */
    private static EventChannel.EventSink eventSink;
    /**
     * Keyed by the native player handle returned from SmartPlayerOpen; an entry is added on
     * "create" and removed on "dispose".
     */
    private LongSparseArray<VirtualDisplayController> mControllers = new LongSparseArray<>();
    private final TextureRegistry textures;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "smartplayer_plugin");
        final EventChannel eventChannel = new EventChannel(registrar.messenger(), "smartplayer_event");

        mRegistrar = registrar;

        // One plugin instance serves both channels, so method calls and event delivery share
        // libPlayer and mControllers.
        SmartplayerPlugin plugin = new SmartplayerPlugin(registrar.textures());
        channel.setMethodCallHandler(plugin);
        eventChannel.setStreamHandler(plugin);
    }

    public SmartplayerPlugin(TextureRegistry textures) {
        this.textures = textures;
        // A single SmartPlayerJniV2 serves every player; individual players are told apart only by
        // the long handle passed to each call.
        libPlayer = new SmartPlayerJniV2();
    }

    private Context getActiveContext() {
        return mRegistrar.activeContext();
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.d(TAG, call.method + " " + String.valueOf(call.arguments));
        // Any missing or unparsable value leaves playerObject at 0, which every player-specific
        // case treats as "no player": the native call is skipped and 0 is returned. Because
        // toString is taken first, both the string handle sent back by "create" (e.g. "12345" ->
        // 12345) and a boxed number parse.
        long playerObject = 0;
        try {
            playerObject = Long.parseLong(call.argument("playerObject").toString());
        } catch (Exception ex) {
        }

        // A missing key unboxes null into int and throws, and a value of another type fails its
        // cast; both are caught, so these parameters silently default to 0.
        int intParam = 0;
        int intParam2 = 0;
        String strParam = "";
        try {
            intParam = call.argument("intParam");
        } catch (Exception ex) {
        }

        try {
            intParam2 = call.argument("intParam2");
        } catch (Exception ex) {
        }

        try {
            // A missing key gives null without throwing, so strParam is null, not empty, when
            // the argument is absent.
            strParam = call.argument("strParam");
        } catch (Exception ex) {
        }

        // Stays 0 whenever a case skips its native call, so Flutter cannot tell a skipped call
        // from a native call that returned 0.
        int ret = 0;
        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android: " + Build.VERSION.RELEASE);
                return;
            case "create":

                Log.i(TAG, "flutter request create a SmartPlayer");
                // Open comes first; every later step needs the nonzero handle it returns.
                long newPlayerObject = libPlayer.SmartPlayerOpen(getActiveContext());
                int createResult = -1;
                long textureId = 0;
                // On failure no texture, callback or controller is created, and the reply carries
                // result -1, textureId 0 and playerObject 0.
                if (newPlayerObject == 0) {
                    Log.e(TAG, "surfaceHandle with nil..");
                } else {
                    EventHandleV2 eventHandle = new EventHandleV2();

                    // The handle is stored before the callback is registered, because
                    // EventHandleV2 forwards events to Flutter only once its handle is nonzero.
                    eventHandle.SetObjectHandle(newPlayerObject);

                    libPlayer.SetSmartPlayerEventCallbackV2(newPlayerObject, eventHandle);

                    final TextureRegistry.SurfaceTextureEntry entry = textures.createSurfaceTexture();

                    // 获取尺寸数据
                    int width = call.argument("width");
                    // Unlike the other arguments, width and height are read outside any try, so
                    // both must be present as integers; they size the texture buffer and the
                    // virtual display.
                    int height = call.argument("height");

                    textureId = entry.id();

                    mControllers.put(newPlayerObject, new VirtualDisplayController(
                            getActiveContext(), libPlayer, newPlayerObject, width, height, entry));

                    Log.i(TAG, "create SmartPlayer success");

                    createResult = 0;
                }

                // Every value is sent as a string. A success reply looks like
                // {"result":"0","textureId":"3","playerObject":"12345"}, and Flutter must pass
                // that playerObject string back on later calls.
                Map<String, String> map = new HashMap<>();
                map.put("result", String.valueOf(createResult));
                map.put("textureId", String.valueOf(textureId));
                map.put("playerObject", String.valueOf(newPlayerObject));
                result.success(map);
                return;
            case "dispose":
                // Playback is stopped and the native player closed before its virtual display is
                // released and its map entry removed.
                if (playerObject != 0) {
                    libPlayer.SmartPlayerStopPlay(playerObject);
                    libPlayer.SmartPlayerClose(playerObject);
                    mControllers.get(playerObject).dispose();
                    mControllers.delete(playerObject);
                }
                break;
            case "setVideoDecoderMode":
                if (playerObject != 0)
                    ret = libPlayer.SetSmartPlayerVideoHWDecoder(playerObject, intParam);
                break;
            case "setAudioOutputType":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSetAudioOutputType(playerObject, intParam);
                break;
            case "setBuffer":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSetBuffer(playerObject, intParam);
                break;
            case "setMute":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSetMute(playerObject, intParam);
                break;
            case "setRTSPTcpMode":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSetRTSPTcpMode(playerObject, intParam);
                break;
            case "setFastStartup":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSetFastStartup(playerObject, intParam);
                break;
            case "setPlayerLowLatencyMode":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSetLowLatencyMode(playerObject, intParam);
                break;
            case "setRotation":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSetRotation(playerObject, intParam);
                break;
            case "setReportDownloadSpeed":
                // Takes two integer arguments, intParam and intParam2, both forwarded as they are.
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSetReportDownloadSpeed(playerObject, intParam, intParam2);
                break;
            case "setSaveImageFlag":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSaveImageFlag(playerObject, intParam);
                break;
            case "saveCurImage":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSaveCurImage(playerObject, strParam);
                break;
            case "switchPlaybackUrl":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSwitchPlaybackUrl(playerObject, strParam);
                break;
            case "createFileDirectory":
                // The native call takes only the path, yet it still runs only when a nonzero
                // playerObject is supplied.
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerCreateFileDirectory(strParam);
                break;
            case "setRecorderDirectory":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSetRecorderDirectory(playerObject, strParam);
                break;
            case "setRecorderFileMaxSize":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSetRecorderFileMaxSize(playerObject, intParam);
                break;
            case "setUrl":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerSetUrl(playerObject, strParam);
                break;
            case "startPlay":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerStartPlay(playerObject);
                break;
            case "stopPlay":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerStopPlay(playerObject);
                break;
            case "startRecorder":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerStartRecorder(playerObject);
                break;
            case "stopRecorder":
                if (playerObject != 0)
                    ret = libPlayer.SmartPlayerStopRecorder(playerObject);
                break;
            default:
                // Unknown method names return here without reaching result.success.
                result.notImplemented();
                return;
        }

        // Shared reply for every setter and control case: the native return code, or 0 when the
        // call was skipped.
        result.success(ret);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Replaces any earlier sink; events posted later go to whichever sink is stored when they
        // run.
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {

    }


    /**
     * One instance per player. It receives native events, logs them and forwards each one to
     * Flutter as JSON tagged with the player's handle.
     */
    static class EventHandleV2 implements NTSmartEventCallbackV2 {
        // Player event ids reported by the native library
        private static final int EVENT_DANIULIVE_ERC_PLAYER_CONNECTION_NEW = 0x1000001;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_CONNECTING = 0x1000002;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_CONNECT_FAILED = 0x1000003;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_CONNECTED = 0x1000004;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_DISCONNECTED = 0x1000005;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_STOP = 0x1000006;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_STREAM_INFO = 0x1000007;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_NO_MEDIADATA_RECEIVED = 0x1000008;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_SWITCH_URL = 0x1000009;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_SHOT_FINISHED = 0x100000A;
        private static final int EVENT_DANIULIVE_ERC_RECORDER_START_NEW_FILE = 0x1000021;
        private static final int EVENT_DANIULIVE_ERC_RECORDER_FILE_CLOSED = 0x1000022;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_START_BUFFERING = 0x1000081;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_BUFFERING = 0x1000082;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_STOP_BUFFERING = 0x1000083;
        private static final int EVENT_DANIULIVE_ERC_PLAYER_DOWNLOAD_SPEED = 0x1000091;

        /**
         * The player handle given in SetObjectHandle; 0 until then, which keeps events from being
         * forwarded.
         */
        long handle_ = 0;

        EventHandleV2() {
        }

        public void SetObjectHandle(long handle) {
            handle_ = handle;
            Log.i(TAG, "ObjectHandle: " + handle_);
        }

        @Override
        public void onNTSmartEventCallbackV2(long handle, int id, long param1, long param2, String param3, String param4, Object param5) {

            // Produces "handle,id,param1,param2,param3,param4" in decimal, with null strings left
            // empty and param5 unused. Example: handle 5, id EVENT_DANIULIVE_ERC_PLAYER_CONNECTED,
            // params 0 and 0, null strings give "5,16777220,0,0,,".
            String message = handle + "," + id + "," + param1 + "," + param2 + ",";
            if (param3 != null) {
                message += param3;
            }
            message += ",";

            if (param4 != null) {
                message += param4;
            }

            // Events that arrive before SetObjectHandle are logged but not sent to Flutter.
            if (handle_ != 0) {
                Map<String, String> map = new HashMap<>();
                map.put("playerObject", String.valueOf(handle_));
                map.put("param", message);

                // The JSON is {"playerObject":"<handle_>","param":"<message>"}, so Flutter can
                // route the event by the same string handle that "create" returned.
                final String json = new Gson().toJson(map);

                // Flutter's event sink must be used on the platform main thread, so delivery is
                // posted to the main looper rather than made on the calling thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the post runs, not when the event arrives, so events are
                        // dropped while no listener is attached.
                        if (eventSink != null) {
                            eventSink.success(json);
                        }
                    }
                });
            }

            // The rest of the method only logs; what Flutter receives has already been decided
            // above.
            if (id == EVENT_DANIULIVE_ERC_PLAYER_CONNECTION_NEW) {
                Log.i(TAG, "开始。。");
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_CONNECTING) {
                Log.i(TAG, "连接中。。");
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_CONNECTED) {
                Log.i(TAG, "连接成功。。");
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_CONNECT_FAILED) {
                Log.i(TAG, "连接失败。。");
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_DISCONNECTED) {
                Log.i(TAG, "连接断开。。");
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_STOP) {
                Log.i(TAG, "停止播放。。");
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_STREAM_INFO) {

                // For stream info, param1 and param2 carry the video width and height.
                Log.i(TAG, "分辨率信息: width: " + param1 + ", height: " + param2);
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_NO_MEDIADATA_RECEIVED) {

                Log.i(TAG, "收不到媒体数据，可能是url错误。。");
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_SWITCH_URL) {
                Log.i(TAG, "切换播放URL。。");
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_SHOT_FINISHED) {

                // param3 carries the image path; a param1 of 0 is logged as success, any other
                // value as failure.
                Log.i(TAG, "快照: " + param1 + " 路径：" + param3);

                if (param1 == 0) {
                    Log.i(TAG, "截取快照成功。.");
                } else {
                    Log.i(TAG, "截取快照失败。.");
                }
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_START_BUFFERING) {

                Log.i(TAG, "Start_Buffering");
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_BUFFERING) {

                // param1 is the buffering progress in percent.
                Log.i(TAG, "Buffering:" + param1 + "%");
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_STOP_BUFFERING) {

                Log.i(TAG, "Stop_Buffering");
            } else if (id == EVENT_DANIULIVE_ERC_PLAYER_DOWNLOAD_SPEED) {

                // param1 is bytes per second; e.g. 250000 logs 2000 kbps (8*250000/1000) and 244
                // KB/s (250000/1024 with integer division).
                Log.i(TAG, "download_speed:" + param1 + "Byte/s, " + (8 * param1 / 1000) + "kbps, " + (param1) / 1024 + "KB/s");
            } else if (id == EVENT_DANIULIVE_ERC_RECORDER_START_NEW_FILE) {
                // param3 carries the recording file path for both recorder events.
                Log.i(TAG, "[record]开始一个新的录像文件 : " + param3);
            } else if (id == EVENT_DANIULIVE_ERC_RECORDER_FILE_CLOSED) {
                Log.i(TAG, "[record]已生成一个录像文件 : " + param3);
            }
        }
    }
}
