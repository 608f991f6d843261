/*
 * Tests the sound channel through ExampleHost. The constructor declares four sounds: three 2 s
 * music tracks and a 1 s effect. Each test sends calls, idles the main looper so that posted work
 * runs, and then reads the Robolectric shadow of the MediaPlayer made for a file (its state, left
 * volume and looping flag). Fades run on real timers, so the tests that check them sleep or call
 * host.waitFor, which both sleeps and advances the looper. Their timings rest on the fade length
 * set first, by default or by musicFadeTime.
 */
package cn.jalderen.fluttersoundmaster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import cn.jalderen.example.ExampleHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class FlutterSoundMasterPluginTest {
  private static final String CHANNEL = "cn.jalderen.flutter_sound_master";
  private final ExampleHost host = new ExampleHost();

  /**
   * These are declared per test instance before any call, since a path that was never declared
   * fails as a missing file.
   */
  public FlutterSoundMasterPluginTest() {
    host.media("/music/a.mp3", 2000);
    host.media("/music/b.mp3", 2000);
    host.media("/music/c.mp3", 2000);
    host.media("/fx/hit.wav", 1000);
  }

  /** Sends a call, which replies null, and lets the main looper run what it posted. */
  private void send(String method, Map<String, Object> arguments) {
    assertNull(host.call(CHANNEL, method, arguments));
    // Without this idle, the work the handler posted would not yet have run when the test reads a
    // player's state.
    shadowOf(getMainLooper()).idle();
  }

  private void playMusic(String fileName, boolean loop, boolean fadeIn) {
    send("playMusic", Map.of("fileName", fileName, "loop", loop, "fadeIn", fadeIn));
  }

  /**
   * Reads the newest player made for the file, so after a cache clear it sees the fresh player,
   * not the released one.
   */
  private ShadowMediaPlayer player(String fileName) {
    return shadowOf(host.player(fileName));
  }

  @Test
  public void settingsSetTheMusicVolumeTheEffectsGainAndTheFadeTime() throws Exception {
    playMusic("/music/a.mp3", false, false);
    // Volumes arrive as strings such as "0.5" and are parsed by the handler; a word fails with
    // NumberFormatException (see the last test).
    send("musicVolume", Map.of("volume", "0.5"));
    assertEquals(0.5f, player("/music/a.mp3").getLeftVolume(), 0.001f);

    send("effectsVolume", Map.of("volume", "0.5"));
    send("playEffect", Map.of("fileName", "/fx/hit.wav", "volume", 0.5));
    // The effect gain multiplies: effects volume 0.5 times the call's 0.5 gives 0.25.
    assertEquals(0.25f, player("/fx/hit.wav").getLeftVolume(), 0.001f);

    // The default fade of 1 s would still be under way after 0.3 s.
    send("musicFadeTime", Map.of("fadeTime", "0.1"));
    // With a 0.1 s fade, 0.3 s is enough for b to reach the music volume of 0.5 set above, not 1.
    playMusic("/music/b.mp3", false, true);
    host.waitFor(300);
    assertEquals(0.5f, player("/music/b.mp3").getLeftVolume(), 0.001f);
  }

  @Test
  public void preloadLeavesAPreparedPlayerAndAPlayWhilePreparingStartsOnceReady() {
    send("preloadMusic", Map.of("fileName", "/music/a.mp3"));
    send("preloadEffect", Map.of("fileName", "/fx/hit.wav"));
    assertEquals(State.PREPARED, player("/music/a.mp3").getState());
    assertEquals(State.PREPARED, player("/fx/hit.wav").getState());

    // Sent without send, so the looper is not idled and b is still preparing when play is asked
    // for.
    assertNull(host.call(CHANNEL, "preloadMusic", Map.of("fileName", "/music/b.mp3")));
    // As on a device, a second prepareAsync while preparing throws.
    player("/music/b.mp3").setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
    // The play must wait for the prepare already under way rather than call prepareAsync again,
    // which EMULATE would turn into a throw; after idling, b is STARTED.
    playMusic("/music/b.mp3", false, false);
    assertEquals(State.STARTED, player("/music/b.mp3").getState());
  }

  @Test
  public void clearCacheReleasesCachedPlayersButTheCurrentTrack() {
    send("preloadMusic", Map.of("fileName", "/music/b.mp3"));
    playMusic("/music/a.mp3", true, false);
    send("playEffect", Map.of("fileName", "/fx/hit.wav", "volume", 1.0));
    MediaPlayer effect = host.player("/fx/hit.wav");

    // clearCache puts b (preloaded but not playing) and the effect player into END, while a, the
    // looping current track, stays STARTED.
    send("clearCache", null);
    assertEquals(State.END, player("/music/b.mp3").getState());
    assertEquals(State.END, shadowOf(effect).getState());
    assertEquals(State.STARTED, player("/music/a.mp3").getState());

    send("playEffect", Map.of("fileName", "/fx/hit.wav", "volume", 1.0));
    // An effect played after the clear gets a fresh player instead of the released one.
    assertNotSame(effect, host.player("/fx/hit.wav"));
    assertEquals(State.STARTED, player("/fx/hit.wav").getState());
  }

  @Test
  public void playMusicPlaysAtTheMusicVolumeFadesInAndStopsTheLastTrack() throws Exception {
    playMusic("/music/a.mp3", true, false);
    assertEquals(State.STARTED, player("/music/a.mp3").getState());
    assertTrue(host.player("/music/a.mp3").isLooping());
    assertEquals(1f, player("/music/a.mp3").getLeftVolume(), 0.001f);

    // Starting b pauses a rather than stopping it, and b fades in from a low volume: under 0.5
    // after 0.1 s.
    playMusic("/music/b.mp3", false, true);
    assertEquals(State.PAUSED, player("/music/a.mp3").getState());
    Thread.sleep(100);
    assertTrue(player("/music/b.mp3").getLeftVolume() < 0.5f);
    // Together with the 100 ms sleep this gives 0.9 s of real time plus an idled looper, and the
    // test expects b at full volume by then.
    host.waitFor(800);
    assertEquals(State.STARTED, player("/music/b.mp3").getState());
    assertEquals(1f, player("/music/b.mp3").getLeftVolume(), 0.001f);
  }

  @Test
  public void pauseAndResumeWithAndWithoutFades() throws Exception {
    // A 0.1 s fade lets the fading pause below finish well within its 0.3 s wait.
    send("musicFadeTime", Map.of("fadeTime", "0.1"));
    playMusic("/music/a.mp3", false, false);
    send("pauseMusic", Map.of("fadeOut", false));
    assertEquals(State.PAUSED, player("/music/a.mp3").getState());
    send("resumeMusic", Map.of("fadeIn", false));
    assertEquals(State.STARTED, player("/music/a.mp3").getState());

    // A fading pause ends in PAUSED once the fade is over; resuming without a fade restores volume
    // 1, not the faded-out level.
    send("pauseMusic", Map.of("fadeOut", true));
    host.waitFor(300);
    assertEquals(State.PAUSED, player("/music/a.mp3").getState());
    send("resumeMusic", Map.of("fadeIn", false));
    assertEquals(State.STARTED, player("/music/a.mp3").getState());
    assertEquals(1f, player("/music/a.mp3").getLeftVolume(), 0.001f);
  }

  @Test
  public void crossFadeAtOnceOrWhenTheCurrentLoopEnds() throws Exception {
    // With nothing playing, the track fades in and loops as asked.
    send("crossFadeToMusic", Map.of("fileName", "/music/a.mp3", "loop", true, "fadeTime", "0.1",
        "waitUntilCurrentLoopEnds", false));
    assertTrue(host.player("/music/a.mp3").isLooping());
    // Crossfading to b at once starts b, and after the 0.1 s fade a is PAUSED and b is at 1.
    send("crossFadeToMusic", Map.of("fileName", "/music/b.mp3", "loop", false, "fadeTime", "0.1",
        "waitUntilCurrentLoopEnds", false));
    assertEquals(State.STARTED, player("/music/b.mp3").getState());
    host.waitFor(300);
    assertEquals(State.PAUSED, player("/music/a.mp3").getState());
    assertEquals(1f, player("/music/b.mp3").getLeftVolume(), 0.001f);

    // b is 0.3 s into its 2 s, so the fades start 1.6 s from now and take 0.1 s.
    send("crossFadeToMusic", Map.of("fileName", "/music/c.mp3", "loop", false, "fadeTime", "0.1",
        "waitUntilCurrentLoopEnds", true));
    // At 1.3 s the loop end (about 1.6 s away) has not yet come: b plays on at full volume and c
    // is only INITIALIZED, neither prepared nor started.
    Thread.sleep(1300);
    shadowOf(getMainLooper()).idle();
    assertEquals(State.STARTED, player("/music/b.mp3").getState());
    assertEquals(1f, player("/music/b.mp3").getLeftVolume(), 0.001f);
    assertEquals(State.INITIALIZED, player("/music/c.mp3").getState());

    // Another 0.6 s makes 1.9 s, past the 1.6 s start and its 0.1 s fade, so b is paused and c
    // plays at 1.
    Thread.sleep(600);
    shadowOf(getMainLooper()).idle();
    assertEquals(State.PAUSED, player("/music/b.mp3").getState());
    assertEquals(State.STARTED, player("/music/c.mp3").getState());
    assertEquals(1f, player("/music/c.mp3").getLeftVolume(), 0.001f);
  }

  @Test
  public void overlappingEffectsUpToTheirLimitThenAnIdlePlayerIsReused() throws Exception {
    // Five overlapping plays of one effect make only four players, all of them STARTED; four is
    // the limit these assertions fix.
    for (int i = 0; i < 5; i++) {
      send("playEffect", Map.of("fileName", "/fx/hit.wav", "volume", 1.0));
    }
    assertEquals(4, host.players.size());
    host.players.forEach(player -> assertEquals(State.STARTED, shadowOf(player).getState()));

    // The 1 s effect has ended by now, so a sixth play reuses one of the idle players: there is
    // still no fifth player, and exactly one is STARTED.
    host.waitFor(1000);
    send("playEffect", Map.of("fileName", "/fx/hit.wav", "volume", 1.0));
    assertEquals(4, host.players.size());
    assertEquals(1, host.players.stream().filter(player -> shadowOf(player).getState() == State.STARTED).count());
  }

  @Test
  public void anUnknownMethodIsNotImplementedAndAWordForAVolumeFails() {
    // stopMusic is not among the names the handler knows.
    assertSame(ExampleHost.NOT_IMPLEMENTED, host.call(CHANNEL, "stopMusic", null));
    assertThrows(NumberFormatException.class, () -> host.call(CHANNEL, "musicVolume", Map.of("volume", "loud")));
  }
}
