/*
 * Plays background music and pooled sound effects on top of ExtendedAVAudioPlayer. Music players
 * are cached by file name in musics, and currentMusicPath marks the track that play, pause, resume
 * and volume changes act on. Effects keep a set of players per file name so the same sound can
 * overlap itself. Fades run as java.util.Timer tasks held in two slots (slot 0 for a lone or
 * outgoing track, slot 1 for the incoming track of a cross-fade), and these tasks change player
 * volume from the timer's own thread. As completion listener of every player it creates, it trims
 * an effect pool back to one player once all of that pool's players are idle.
 */
package cn.jalderen.fluttersoundmaster;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class SoundMaster implements SoundCompletionListener {

    private static final String TAG = "SoundMaster";
    private float musicVolume = DEFAULT_MUSIC_VOLUME;
    private float effectsVolume = DEFAULT_EFFECTS_VOLUME;
    private float musicFadeTime = DEFAULT_MUSIC_FADE_TIME;
    /**
     * Maps each effect file to its pool of players; a pool grows in playEffect and shrinks in
     * onCompletion.
     */
    private Map<String, HashSet<ExtendedAVAudioPlayer>> effects = new HashMap<>();
    /**
     * Per-file relative volumes, read only by the one-argument playEffect.
     */
    private Map<String, Float> effectsRelativeVolumes = new HashMap<>();
    private Map<String, ExtendedAVAudioPlayer> musics = new HashMap<>();

    /**
     * Starting a fade in a slot cancels whatever fade is still running in that slot.
     */
    private Timer[] musicTimers = new Timer[2];
    private String currentMusicPath;
    /**
     * Set true by playMusic and resumeMusicWithFadeIn, and false by a pause or by a music track
     * completing.
     */
    private boolean isPlayingMusic;

    SoundMaster(){

    }

    ///////////////////////////////////////////// 播放音乐 ////////////////////////////////////////

    public void setMusicVolume(float musicVolume){
        this.musicVolume = musicVolume;
        // The change reaches only a track that is actually sounding; a paused track picks it up on
        // resume, which reapplies musicVolume.
        ExtendedAVAudioPlayer player = currentMusicPath==null?null:musics.get(currentMusicPath);
        if( player != null && player.isPlaying() ) {
            player.setVolume(musicVolume);
        }
    }

    public void setMusicFadeTime(float musicFadeTime){
        this.musicFadeTime = musicFadeTime;
    }

    public void clearCache(){
        // Releases every cached player but the current track's, so a later play or preload loads
        // its file afresh while the current track keeps playing.
        for (HashSet<ExtendedAVAudioPlayer> players : effects.values()) {
            for (ExtendedAVAudioPlayer player : players) {
                player.release();
            }
        }
        effects.clear();
        // Removing the current track before the release loop is what keeps it alive; it is put
        // back under the same key afterwards.
        ExtendedAVAudioPlayer current = currentMusicPath == null ? null : musics.remove(currentMusicPath);
        for (ExtendedAVAudioPlayer player : musics.values()) {
            player.release();
        }
        musics.clear();
        if (current != null) {
            musics.put(currentMusicPath, current);
        }
    }

    public void playEffect(String fileName){
        Float relativeVolume = effectsRelativeVolumes.get(fileName);
        // Falls back to full relative volume when none was stored for this file.
        this.playEffect(fileName, relativeVolume==null?1.0f:relativeVolume);
    }

    public void playEffect(String fileName, float relativeVolume){
        HashSet<ExtendedAVAudioPlayer> players = effects.get(fileName);
        ExtendedAVAudioPlayer candidate = null;
        if(players != null){
            for(ExtendedAVAudioPlayer player : players){
                // The first idle player in the pool is reused, and the HashSet's iteration order
                // decides which one that is.
                if(!player.isPlaying()){
                    candidate = player;
                    break;
                }
            }
        } else {
            players = new HashSet<>();
            effects.put(fileName, players);
        }

        if(candidate == null) {
            int effectsCountLimit = 0;
            ExtendedAVAudioPlayer firstPlayer = players.isEmpty() ? null : players.iterator().next();
            // The pool may hold one player per 0.25 s of sound. A 1.0 s effect allows 4
            // overlapping players and a 0.6 s effect allows 2. An effect shorter than 0.25 s gets
            // 0, so once its pool holds a busy player, every further request is dropped. A new,
            // empty pool uses the default of 4.
            effectsCountLimit = firstPlayer == null ?DEFAULT_EFFECTS_COUNT_LIMIT : (int)(firstPlayer.duration()/SoundMaster.EFFECTS_REPEAT_DURATION);
            if(players.size()>=effectsCountLimit) {
                // Requests beyond the limit are dropped without any signal to the caller.
                return;
            }
            ExtendedAVAudioPlayer player = new ExtendedAVAudioPlayer(fileName, ExtendedAVAudioPlayerType.ExtendedAVAudioPlayerTypeEffect, this);
            players.add(player);
            candidate = player;
        }
        // The relative volume must be set before setVolume, because setVolume multiplies by it.
        candidate.setRelativeVolume(relativeVolume);
        candidate.setVolume(effectsVolume);
        candidate.play();
    }

    public void preloadEffect(String fileName){
        HashSet<ExtendedAVAudioPlayer> players = effects.get(fileName);
        // A file with at least one player already counts as preloaded.
        if(players != null && players.size() > 0) {
            return;
        }
        ExtendedAVAudioPlayer player = new ExtendedAVAudioPlayer(fileName, ExtendedAVAudioPlayerType.ExtendedAVAudioPlayerTypeEffect, this);
        if(players == null){
            players = new HashSet<>();
            effects.put(fileName, players);
        }
        players.add(player);
        player.prepareToPlay();
    }

    public void setRelativeVolume(float relativeVolume, String fileName){
        effectsRelativeVolumes.put(fileName, relativeVolume);
    }

    public void preloadMusic(String fileName){
        ExtendedAVAudioPlayer player = musics.get(fileName);
        // A track that is already cached is left as it is, whatever its state.
        if (player == null) {
            player = new ExtendedAVAudioPlayer(fileName, ExtendedAVAudioPlayerType.ExtendedAVAudioPlayerTypeMusic, this);
            musics.put(fileName, player);
            player.prepareToPlay();
        }
    }

    public void playMusic(String fileName, boolean loop, boolean fadeIn){
        Log.i(TAG, "playMusic");
        ExtendedAVAudioPlayer player = currentMusicPath!=null?musics.get(currentMusicPath):null;
        if(player != null) {
            // The previous track is paused and rewound, so it restarts from the beginning if
            // played again.
            player.stop();
            player.setCurrentTime(0f);
        }
        // If fileName is the current track, the same player is reused and restarts from 0.
        player = musics.get(fileName);
        if(player == null){
            player = new ExtendedAVAudioPlayer(fileName, ExtendedAVAudioPlayerType.ExtendedAVAudioPlayerTypeMusic, this);
            musics.put(fileName, player);
        }
        player.setLoop(loop);
        // Resetting the factor to full makes a track left at a faded level audible again; a fade
        // in below then overrides it with 0.
        player.currentRelativeVolume = 1;
        player.setVolume(musicVolume);
        if(fadeIn){
            // The fade starts before play, so for a track that is still preparing, the ramp runs
            // during preparation.
            fadeMusic(player, true, musicFadeTime, 0 );
        }
        // An unprepared track is prepared asynchronously here and started in its onPrepared.
        player.play();
        currentMusicPath = fileName;
        isPlayingMusic = true;
    }

    public void playMusic(String fileName, boolean loop){
        this.playMusic(fileName, loop, false);
    }

    public void playMusic(String fileName){
        this.playMusic(fileName, false);
    }

    public void pauseMusicWithFadeOut(boolean fadeOut){
        ExtendedAVAudioPlayer player = currentMusicPath==null?null:musics.get(currentMusicPath);
        // Only a track that is actually sounding is paused; isPlayingMusic drops at once, even
        // when the pause waits for the fade to end.
        if( player != null && player.isPlaying()){
            player.setVolume(musicVolume);
            if (fadeOut){
                fadeMusic(player, false, musicFadeTime,0);
            } else{
                player.pause();
            }
            isPlayingMusic = false;
        }
    }

    public void pauseMusic(){
        this.pauseMusicWithFadeOut(false);
    }

    public void resumeMusic(){
        resumeMusicWithFadeIn(false);
    }

    public void resumeMusicWithFadeIn(boolean fadeIn){
        ExtendedAVAudioPlayer player = (currentMusicPath==null?null:musics.get(currentMusicPath));
        if(player != null){
            // play() does nothing while the player still counts as playing, so resuming a playing
            // track only resets its volume and may restart the fade.
            player.play();
            player.currentRelativeVolume = 1;
            player.setVolume(musicVolume);
            if(fadeIn){
                fadeMusic(player, true, musicFadeTime, 0);
            }
            isPlayingMusic = true;
        }
    }

    private void fadeMusic(ExtendedAVAudioPlayer player, boolean fadeIn, float fadeTime, int musicTimerId){
        // Fades use slot 0 unless a cross-fade passes 1.
        Timer fadeTimer = musicTimers[musicTimerId];
        if(fadeTimer == null){
            fadeTimer = new Timer();
            musicTimers[musicTimerId] = fadeTimer;
        } else {
            fadeTimer.cancel();
            fadeTimer.purge();
            fadeTimer = new Timer();
            musicTimers[musicTimerId] = fadeTimer;
        }
        // relativeVolume is the target and currentRelativeVolume the running value: a fade in
        // climbs from 0 to 1, and a fade out falls from 1 to 0.
        if(fadeIn){
            player.relativeVolume = 1;
            player.currentRelativeVolume = 0;
        } else {
            player.relativeVolume = 0;
            player.currentRelativeVolume = 1;
        }
        // With the default fade time of 1 s, this is 1/(1/0.01)*2 = 0.02 per 10 ms tick, so a full
        // ramp takes 50 ticks, about 0.5 s. A fade time of 0 makes the step infinite, which ends
        // the ramp on the first tick.
        final float step = 1.0f/(fadeTime/FADE_STEP)*2;
        Log.i(TAG, "fade start");
        final Timer tmpFadeTimer = fadeTimer;
        // The task starts at once and repeats every 10 ms until it cancels its own timer.
        fadeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(fadeIn){
                    player.currentRelativeVolume += step;
                    if(player.currentRelativeVolume >= player.relativeVolume)
                    {
                        player.currentRelativeVolume = player.relativeVolume;
                        tmpFadeTimer.cancel();
                        tmpFadeTimer.purge();
                        // Clearing the slot lets the next fade start from a fresh Timer, unless a
                        // newer fade already holds it.
                        if (musicTimers[musicTimerId] == tmpFadeTimer) musicTimers[musicTimerId] = null;
                        Log.i(TAG, "fade end");
                    }
                } else {
                    player.currentRelativeVolume -= step;
                    if(player.currentRelativeVolume <= 0)
                    {
                        player.relativeVolume = 0;
                        // The fade out ends in a pause, which keeps the position for a later
                        // resume.
                        player.pause();
                        tmpFadeTimer.cancel();
                        tmpFadeTimer.purge();
                        if (musicTimers[musicTimerId] == tmpFadeTimer) musicTimers[musicTimerId] = null;
                        Log.i(TAG, "fade end");
                    }
                }
                // Runs on every tick, including the last, so the final level is applied; because
                // it reads musicVolume each time, a volume change during a fade takes effect on
                // the next tick.
                player.setVolume(musicVolume);
            }
        }, 0, 10);
    }

    public void crossFadeToMusic(String fileName, boolean loop, float musicFadeTime, boolean waitUntilCurrentLoopEnds){
        ExtendedAVAudioPlayer currentPlayer = (currentMusicPath ==null?null:musics.get(currentMusicPath));
        if(currentPlayer!=null && currentPlayer.isPlaying()) {
            ExtendedAVAudioPlayer nextPlayer = musics.get(fileName);
            if(nextPlayer == null){
                nextPlayer = new ExtendedAVAudioPlayer(fileName, ExtendedAVAudioPlayerType.ExtendedAVAudioPlayerTypeMusic, this);
                musics.put(fileName,nextPlayer);
            }
            nextPlayer.setVolume(musicVolume);
            nextPlayer.setLoop(loop);
            nextPlayer.setCurrentTime(0f);
            // The fade may not outlast either track; for example, a 3 s fade between a 2 s track
            // and a 5 s track becomes 2 s.
            if(musicFadeTime > currentPlayer.duration()) {
                musicFadeTime = currentPlayer.duration();
            }
            if(musicFadeTime > nextPlayer.duration()) {
                musicFadeTime = nextPlayer.duration();
            }

            if(waitUntilCurrentLoopEnds == true){
                if (loop == true) {
                    // A looping next track starts musicFadeTime before its end, so its fade in
                    // finishes as it wraps round to its start.
                    nextPlayer.setCurrentTime(nextPlayer.duration()-musicFadeTime);
                }
                float duration = 0;
                // If too little of the current pass is left, the fade waits for the whole next
                // pass. With duration 10, position 9 and fade 2, the delay is 20-9-2 = 9 s.
                // Otherwise, with position 3, the delay is 10-3-2 = 5 s, so the fade begins 2 s
                // before the end.
                if (currentPlayer.duration()-currentPlayer.getCurrentTime() < musicFadeTime) {
                    duration = 2 * currentPlayer.duration() - currentPlayer.getCurrentTime() - musicFadeTime;
                } else {
                    // With looping off, a track that reaches its end during the fade completes
                    // instead of wrapping to its start.
                    currentPlayer.setLoop(false);
                    duration = currentPlayer.duration() - currentPlayer.getCurrentTime() - musicFadeTime;
                }
                final ExtendedAVAudioPlayer tmpNextPlayer = nextPlayer;
                final float tmpFadeTime = musicFadeTime;
                // This one-shot Timer isn't kept in musicTimers, so a later fade or cross-fade
                // does not cancel it; currentMusicPath changes only when it fires.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        tmpNextPlayer.play();
                        currentMusicPath = fileName;
                        // The outgoing track uses slot 0 and the incoming track slot 1, so the two
                        // ramps run side by side.
                        fadeMusic(currentPlayer, false, tmpFadeTime, 0);
                        fadeMusic(tmpNextPlayer, true, tmpFadeTime, 1);
                    }
                }, (long)(duration*1000));
            } else {
                nextPlayer.play();
                currentMusicPath = fileName;
                fadeMusic(currentPlayer, false, musicFadeTime, 0);
                fadeMusic(nextPlayer, true, musicFadeTime, 1);
            }

        } else {
            // With no sounding track there is nothing to cross-fade from, so the track simply
            // fades in; the given time is also stored as the default fade time for later fades.
            this.musicFadeTime = musicFadeTime;
            this.playMusic(fileName, loop, true);
        }
    }

    public void crossFadeToMusic(String fileName, boolean loop, float musicFadeTime){
        crossFadeToMusic(fileName, loop, musicFadeTime, false);
    }

    public void crossFadeToMusic(String fileName, boolean loop){
        // Uses the stored fade time and starts the cross-fade at once.
        crossFadeToMusic(fileName, loop, musicFadeTime, false);
    }

    @Override
    public void onCompletion(ExtendedAVAudioPlayer player){
        if (player.type == ExtendedAVAudioPlayerType.ExtendedAVAudioPlayerTypeEffect) {
            HashSet<ExtendedAVAudioPlayer> players = effects.get(player.fileName);
            // 有一个没完，则放过
            for (ExtendedAVAudioPlayer tmpPlayer : players) {
                if (tmpPlayer.isPlaying() == true)
                    return;
            }
            // 只留下一个
            if (players.size() > 1){
                // Copying to an array keeps removal out of the set's own iteration; element 0,
                // whichever the HashSet yields first, is kept and the rest are released.
                ExtendedAVAudioPlayer[] poolPlayers = players.toArray(new ExtendedAVAudioPlayer[0]);
                for (int i = 1; i < poolPlayers.length; i++) {
                    poolPlayers[i].release();
                    players.remove(poolPlayers[i]);
                }
            }
        } else {
            // A music completion only clears the flag; currentMusicPath still names the finished
            // track, so resume starts it again.
            isPlayingMusic = false;
        }
    }

    /////////////////////////////////////////// 音乐 ///////////////////////////////////////////

    public static final float DEFAULT_MUSIC_VOLUME = 1;
    public static final float DEFAULT_MUSIC_FADE_TIME = 1;
    public static final float DEFAULT_EFFECTS_VOLUME = 1;
    /**
     * Used only to derive the fade step; the timer period itself is a fixed 10 ms.
     */
    public static final float FADE_STEP = 0.01f;
    /**
     * Seconds of effect length allowed per overlapping player.
     */
    public static final float EFFECTS_REPEAT_DURATION = 0.25f;
    /**
     * Pool limit used when an effect has no player yet whose length can be measured.
     */
    public static final int DEFAULT_EFFECTS_COUNT_LIMIT = 4;


    public void setEffectsVolume(float effectsVolume){
        // Only stored here; it reaches a player the next time playEffect uses it, unlike
        // setMusicVolume, which applies at once.
        this.effectsVolume = effectsVolume;
    }
}
