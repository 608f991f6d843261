/*
 * Bridges a Flutter method channel to one SoundMaster. Each incoming call is matched by method
 * name, its arguments are read from the call and passed to the matching SoundMaster method, and
 * the call is answered with success(null) once that method returns. Unknown method names are
 * answered as not implemented.
 */
package cn.jalderen.fluttersoundmaster;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterSoundMasterPlugin implements MethodChannel.MethodCallHandler {

  /**
   * Each plugin instance owns its own SoundMaster, and registerWith creates one instance per
   * registration.
   */
  private SoundMaster soundMaster = new SoundMaster();
  FlutterSoundMasterPlugin() {

  }
  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // The channel name must match the one the Dart side uses.
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "cn.jalderen.flutter_sound_master");
    channel.setMethodCallHandler(new FlutterSoundMasterPlugin());
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "musicVolume":
        {
          // Volumes and fade times arrive as strings and are parsed here; a missing argument makes
          // Float.parseFloat throw.
          float volume = Float.parseFloat(call.argument("volume"));
          soundMaster.setMusicVolume(volume);
        }
        break;
      case "effectsVolume":
        {
          float volume = Float.parseFloat(call.argument("volume"));
          soundMaster.setEffectsVolume(volume);
        }
        break;
      case "musicFadeTime":
        {
          float fadeTime = Float.parseFloat(call.argument("fadeTime"));
          soundMaster.setMusicFadeTime(fadeTime);
        }
        break;
      case "preloadMusic":
        {
          String fileName = call.argument("fileName");
          soundMaster.preloadMusic(fileName);
        }
        break;
      case "preloadEffect":
        {
          String fileName = call.argument("fileName");
          soundMaster.preloadEffect(fileName);
        }
        break;
      case "clearCache":
        {
          soundMaster.clearCache();
        }
        break;
      case "playMusic":
        {
          String fileName = call.argument("fileName");
          // Boolean arguments are unboxed when passed to SoundMaster's primitive parameters, so a
          // missing loop or fadeIn throws rather than defaulting to false.
          Boolean loop = call.argument("loop");
          Boolean fadeIn = call.argument("fadeIn");
          soundMaster.playMusic(fileName, loop, fadeIn);
        }
        break;
      case "pauseMusic":
        {
          Boolean fadeOut = call.argument("fadeOut");
          soundMaster.pauseMusicWithFadeOut(fadeOut);
        }
        break;
      case "resumeMusic":
        {
          Boolean fadeIn = call.argument("fadeIn");
          soundMaster.resumeMusicWithFadeIn(fadeIn);
        }
        break;
      case "crossFadeToMusic":
        {
          String fileName = call.argument("fileName");
          Boolean loop = call.argument("loop");
          float fadeTime = Float.parseFloat(call.argument("fadeTime"));
          Boolean waitUntilCurrentLoopEnds = call.argument("waitUntilCurrentLoopEnds");
          soundMaster.crossFadeToMusic(fileName, loop, fadeTime, waitUntilCurrentLoopEnds);
        }
        break;
      case "playEffect":
        {
          String fileName = call.argument("fileName");
          // Unlike the other volumes, this one is read as a number and narrowed to float.
          double volume = call.argument("volume");
          // Calls the two-argument playEffect directly, so a relative volume stored with
          // setRelativeVolume is not used on this path.
          soundMaster.playEffect(fileName, (float)volume);
        }
        break;
      default:
        result.notImplemented();
        // Returning here keeps the shared success reply below from also being sent after
        // notImplemented.
        return;
    }
    result.success(null);
  }
}
