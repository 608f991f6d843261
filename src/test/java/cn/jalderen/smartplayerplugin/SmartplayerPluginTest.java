/*
 * Tests the video player channel through ExampleHost, checking each reply and the lines logged
 * under the "SmartPlayerJniV2" tag. Each line is a method name and its arguments in brackets, as
 * Arrays.toString prints them. The create call comes first: it opens a player and shows it on a
 * virtual display, and its reply holds the handle string that every later call passes as
 * playerObject. Player events come back on the smartplayer_event stream that ExampleHost listens
 * on; they are posted to the main looper, so they show in host.events only after an idle.
 */
package cn.jalderen.smartplayerplugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Presentation;
import android.graphics.Point;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.jalderen.example.ExampleHost;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SmartplayerPluginTest {
  private static final String CHANNEL = "smartplayer_plugin";
  /**
   * TemporaryFolder gives each test a fresh folder, deleted afterwards, for the directory tests.
   */
  @Rule public final TemporaryFolder temporaryFolder = new TemporaryFolder();
  private final ExampleHost host = new ExampleHost();

  /** What reached the player since the log was last cleared, a line a call. */
  private static List<String> playerLog() {
    return ExampleHost.log("SmartPlayerJniV2");
  }

  @SuppressWarnings("unchecked")
  private Map<String, String> create() {
    // The reply is a map of strings; width and height set the size of the virtual display.
    return (Map<String, String>) host.call(CHANNEL, "create", Map.of("width", 640, "height", 360));
  }

  @Test
  public void getPlatformVersionRepliesTheRelease() {
    assertEquals("Android: " + Build.VERSION.RELEASE, host.call(CHANNEL, "getPlatformVersion", null));
  }

  @Test
  public void createShowsThePlayerOnAVirtualDisplayOfTheAskedSize() {
    Map<String, String> reply = create();
    String handle = reply.get("playerObject");
    // Every value is a string. textureId is "1" because the host's texture registry counts up from
    // 1, and each test builds a new host.
    assertEquals(Map.of("result", "0", "textureId", "1", "playerObject", handle), reply);
    assertTrue(playerLog().get(1).startsWith("SetSmartPlayerEventCallbackV2 [" + handle + ", "
        + SmartplayerPlugin.EventHandleV2.class.getName()));

    // The player is shown in a Presentation, the latest dialog, whose display has the asked real
    // size of 640 by 360.
    Presentation presentation = (Presentation) ShadowDialog.getLatestDialog();
    assertTrue(presentation.isShowing());
    Point size = new Point();
    presentation.getDisplay().getRealSize(size);
    assertEquals(new Point(640, 360), size);
    // The SurfaceView is the first child of the presentation's content view, and its toString is
    // what the SetSurface line holds.
    SurfaceView view = (SurfaceView) ((ViewGroup) presentation.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("SmartPlayerSetSurface [" + handle + ", " + view + "]", playerLog().get(2));

    // Robolectric does not create surfaces by itself, so the test calls surfaceCreated on each
    // holder callback; only then is the orientation set, to 1.
    for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(view.getHolder());
    }
    assertEquals("SmartPlayerSetOrientation [" + handle + ", 1]", playerLog().get(3));
  }

  @Test
  public void disposeStopsAndClosesThePlayerRepliesAndReleasesItsDisplay() {
    String handle = create().get("playerObject");
    Presentation presentation = (Presentation) ShadowDialog.getLatestDialog();
    // Clears the create lines so that the log holds only what dispose did.
    ShadowLog.clear();

    // dispose replies the Integer 0, stops the player before closing it, and leaves the display
    // invalid.
    assertEquals(0, host.call(CHANNEL, "dispose", Map.of("playerObject", handle)));
    assertEquals(List.of("SmartPlayerStopPlay [" + handle + "]", "SmartPlayerClose [" + handle + "]"),
        playerLog());
    assertFalse(presentation.getDisplay().isValid());
  }

  @Test
  public void playbackCallsReachThePlayerWithTheHandleAndUrl() {
    String handle = create().get("playerObject");
    ShadowLog.clear();
    // Each method gets the same map; startPlay and stopPlay ignore strParam, as their lines carry
    // only the handle.
    for (String method : new String[] {"setUrl", "startPlay", "stopPlay", "switchPlaybackUrl"}) {
      assertEquals(0, host.call(CHANNEL, method, Map.of("playerObject", handle, "strParam", "rtsp://localhost/live")));
    }
    assertEquals(List.of("SmartPlayerSetUrl [" + handle + ", rtsp://localhost/live]",
        "SmartPlayerStartPlay [" + handle + "]", "SmartPlayerStopPlay [" + handle + "]",
        "SmartPlayerSwitchPlaybackUrl [" + handle + ", rtsp://localhost/live]"), playerLog());
  }

  @Test
  public void eachPlayerOptionReachesItsOwnNativeMethod() {
    String handle = create().get("playerObject");
    // Maps each channel method to the native name it must reach; each is sent intParam 3.
    Map<String, String> natives = Map.of("setVideoDecoderMode", "SetSmartPlayerVideoHWDecoder",
        "setAudioOutputType", "SmartPlayerSetAudioOutputType", "setBuffer", "SmartPlayerSetBuffer",
        "setMute", "SmartPlayerSetMute", "setRTSPTcpMode", "SmartPlayerSetRTSPTcpMode",
        "setFastStartup", "SmartPlayerSetFastStartup",
        "setPlayerLowLatencyMode", "SmartPlayerSetLowLatencyMode", "setRotation", "SmartPlayerSetRotation");
    natives.forEach((method, nativeMethod) -> {
      ShadowLog.clear();
      assertEquals(0, host.call(CHANNEL, method, Map.of("playerObject", handle, "intParam", 3)));
      assertEquals(List.of(nativeMethod + " [" + handle + ", 3]"), playerLog());
    });
    ShadowLog.clear();
    // setReportDownloadSpeed is the only option here that takes a second int, intParam2.
    host.call(CHANNEL, "setReportDownloadSpeed", Map.of("playerObject", handle, "intParam", 1, "intParam2", 5));
    assertEquals(List.of("SmartPlayerSetReportDownloadSpeed [" + handle + ", 1, 5]"), playerLog());
  }

  @Test
  public void snapshotAndRecordingPassTheirParametersAndCreateTheFolder() throws Exception {
    String handle = create().get("playerObject");
    File folder = new File(temporaryFolder.getRoot(), "records/today");
    ShadowLog.clear();
    host.call(CHANNEL, "setSaveImageFlag", Map.of("playerObject", handle, "intParam", 1));
    host.call(CHANNEL, "saveCurImage", Map.of("playerObject", handle, "strParam", "/sdcard/shot.png"));
    // The reply is the player's return code, 0 here. Its log line has no handle, because this
    // native method takes only the path.
    assertEquals(0, host.call(CHANNEL, "createFileDirectory", Map.of("playerObject", handle, "strParam", folder.getPath())));
    host.call(CHANNEL, "setRecorderDirectory", Map.of("playerObject", handle, "strParam", folder.getPath()));
    host.call(CHANNEL, "setRecorderFileMaxSize", Map.of("playerObject", handle, "intParam", 200));
    host.call(CHANNEL, "startRecorder", Map.of("playerObject", handle));
    host.call(CHANNEL, "stopRecorder", Map.of("playerObject", handle));
    assertTrue(folder.isDirectory());
    assertEquals(List.of("SmartPlayerSaveImageFlag [" + handle + ", 1]",
        "SmartPlayerSaveCurImage [" + handle + ", /sdcard/shot.png]",
        "SmartPlayerCreateFileDirectory [" + folder.getPath() + "]",
        "SmartPlayerSetRecorderDirectory [" + handle + ", " + folder.getPath() + "]",
        "SmartPlayerSetRecorderFileMaxSize [" + handle + ", 200]",
        "SmartPlayerStartRecorder [" + handle + "]", "SmartPlayerStopRecorder [" + handle + "]"), playerLog());

    // The reply is the player's return code: a folder can't be made under a file.
    String underFile = new File(temporaryFolder.newFile(), "x").getPath();
    // newFile makes a plain file, so the folder cannot be made under it, and the reply is 1.
    assertEquals(1, host.call(CHANNEL, "createFileDirectory", Map.of("playerObject", handle, "strParam", underFile)));
  }

  @Test
  public void playerEventsArriveOnTheMainLooperAsJson() {
    String handle = create().get("playerObject");
    host.call(CHANNEL, "setUrl", Map.of("playerObject", handle, "strParam", "rtsp://localhost/live"));
    host.call(CHANNEL, "startPlay", Map.of("playerObject", handle));
    host.call(CHANNEL, "stopPlay", Map.of("playerObject", handle));
    // No event has arrived yet: the plugin posts events to the main looper, so the list fills only
    // after the idle below.
    assertTrue(host.events.isEmpty());

    shadowOf(getMainLooper()).idle();
    Gson gson = new Gson();
    // Each event is a JSON string holding playerObject and param. param joins with commas the
    // handle, the event id (16777218 for PLAYER_CONNECTING, 16777222 for PLAYER_STOP), two zeros
    // and the url, which is an empty field for stop.
    assertEquals(List.of(
        Map.of("playerObject", handle, "param", handle + ",16777218,0,0,rtsp://localhost/live,"),
        Map.of("playerObject", handle, "param", handle + ",16777222,0,0,,")),
        List.of(gson.fromJson((String) host.events.get(0), Map.class), gson.fromJson((String) host.events.get(1), Map.class)));
  }

  @Test
  public void aCallWithoutPlayerObjectRepliesZeroAndAnUnknownOneNotImplemented() {
    // Without playerObject the handler replies 0 and calls nothing, so the log stays empty.
    assertEquals(0, host.call(CHANNEL, "setUrl", Map.of("strParam", "rtsp://localhost/live")));
    assertEquals(0, host.call(CHANNEL, "dispose", Map.of()));
    assertTrue(playerLog().isEmpty());
    // seek is not among the names the handler knows.
    assertSame(ExampleHost.NOT_IMPLEMENTED, host.call(CHANNEL, "seek", Map.of("playerObject", "1")));
  }
}
