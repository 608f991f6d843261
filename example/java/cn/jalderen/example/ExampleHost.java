package cn.jalderen.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;

import cn.jalderen.flutter_talkingdata_ga.FlutterTalkingdataGaPlugin;
import cn.jalderen.fluttersoundmaster.FlutterSoundMasterPlugin;
import cn.jalderen.smartplayerplugin.SmartplayerPlugin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.TextureRegistry;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the Flutter engine's part, with Robolectric as the Android host: makes the registrar,
 * registers the three plugins, listens on "smartplayer_event" and sends the calls of a calls file,
 * printing each reply, event, log line and MediaPlayer whose state changed. The tests use it as
 * their host. It runs only when asked for:
 * {@code mvn -q test -Dtest=ExampleHost -Dcalls=example/calls.txt}
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
  /** The reply of a handler that answered notImplemented. */
  public static final Object NOT_IMPLEMENTED = new Object() {
    @Override
    public String toString() {
      return "notImplemented";
    }
  };
  /** The reply of a handler that did not answer. */
  public static final Object NO_REPLY = new Object() {
    @Override
    public String toString() {
      return "no reply";
    }
  };
  /** Decodes numbers as Flutter's codec gives them: Integer, Long when wider, Double with a point. */
  private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(in -> {
    String number = in.nextString();
    if (number.contains(".") || number.contains("e") || number.contains("E")) {
      return Double.parseDouble(number);
    }
    long value = Long.parseLong(number);
    if (value == (int) value) {
      return (int) value;
    }
    return value;
  }).create();

  public final BinaryMessenger messenger = new BinaryMessenger();
  public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  public final List<Object> events = new ArrayList<>();
  public final List<MediaPlayer> players = new ArrayList<>();
  private final Map<DataSource, String> sources = new HashMap<>();
  private final Map<MediaPlayer, String> printed = new HashMap<>();
  private long lastTextureId;

  public ExampleHost() {
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    TextureRegistry textures = () -> {
      long id = ++lastTextureId;
      SurfaceTexture texture = new SurfaceTexture((int) id);
      return new TextureRegistry.SurfaceTextureEntry() {
        @Override
        public SurfaceTexture surfaceTexture() {
          return texture;
        }

        @Override
        public long id() {
          return id;
        }
      };
    };
    PluginRegistry.Registrar registrar = new PluginRegistry.Registrar() {
      @Override
      public BinaryMessenger messenger() {
        return messenger;
      }

      @Override
      public Context context() {
        return RuntimeEnvironment.getApplication();
      }

      @Override
      public Context activeContext() {
        return activity;
      }

      @Override
      public TextureRegistry textures() {
        return textures;
      }
    };
    FlutterTalkingdataGaPlugin.registerWith(registrar);
    FlutterSoundMasterPlugin.registerWith(registrar);
    SmartplayerPlugin.registerWith(registrar);
    ((EventChannel.StreamHandler) messenger.handler("smartplayer_event")).onListen(null, event -> {
      events.add(event);
      System.out.println("event " + event);
    });
  }

  /**
   * Sends a call to the handler on the channel and returns its reply, NOT_IMPLEMENTED or NO_REPLY.
   * What the handler throws is thrown, as the engine then replies with an error.
   */
  public Object call(String channel, String method, Object arguments) {
    Object[] reply = {NO_REPLY};
    ((MethodChannel.MethodCallHandler) messenger.handler(channel)).onMethodCall(
        new MethodCall(method, arguments), new MethodChannel.Result() {
          @Override
          public void success(Object result) {
            reply[0] = result;
          }

          @Override
          public void notImplemented() {
            reply[0] = NOT_IMPLEMENTED;
          }
        });
    return reply[0];
  }

  /** Declares path a sound of ms milliseconds; a path never declared fails as a missing file. */
  public void media(String path, int ms) {
    DataSource source = DataSource.toDataSource(path);
    ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(ms, 0));
    sources.put(source, path);
  }

  /** The last MediaPlayer made for path, or null. */
  public MediaPlayer player(String path) {
    for (int i = players.size() - 1; i >= 0; i--) {
      if (path.equals(sources.get(shadowOf(players.get(i)).getDataSource()))) {
        return players.get(i);
      }
    }
    return null;
  }

  /** The messages logged under tag since the log was last cleared, a line a call. */
  public static List<String> log(String tag) {
    List<String> lines = new ArrayList<>();
    ShadowLog.getLogsForTag(tag).forEach(item -> lines.add(item.msg));
    return lines;
  }

  /** Lets ms milliseconds pass, in real time for the fade timers and on the main looper. */
  public void waitFor(long ms) throws InterruptedException {
    Thread.sleep(ms);
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** Runs one line of a calls file, then prints each MediaPlayer whose state changed. */
  public void line(String line) {
    System.out.println(line);
    String[] parts = line.trim().split("\\s+", 3);
    try {
      if (parts[0].equals("media")) {
        media(parts[1], Integer.parseInt(parts[2]));
      } else if (parts[0].equals("wait")) {
        waitFor(Long.parseLong(parts[1]));
      } else {
        Object arguments = parts.length > 2 ? GSON.fromJson(parts[2], Object.class) : null;
        System.out.println("-> " + call(parts[0], parts[1], arguments));
      }
    } catch (Exception e) {
      System.out.println("-> error " + e);
    }
    shadowOf(getMainLooper()).idle();
    for (MediaPlayer player : players) {
      ShadowMediaPlayer shadow = shadowOf(player);
      String state = sources.get(shadow.getDataSource()) + " " + shadow.getState() + " volume "
          + shadow.getLeftVolume() + (player.isLooping() ? " looping" : "");
      if (!state.equals(printed.put(player, state))) {
        System.out.println("player " + state);
      }
    }
  }

  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
      if (!line.isBlank() && !line.startsWith("#")) {
        line(line);
      }
    }
  }
}
