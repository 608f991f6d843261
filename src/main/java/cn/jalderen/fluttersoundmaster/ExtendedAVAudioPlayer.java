/*
 * Wraps one Android MediaPlayer for a single file path and keeps its own prepared, preparing and
 * playing flags, so play can be called before the asynchronous prepare has finished. The player
 * registers itself as the MediaPlayer's prepared and completion listener. onPrepared starts
 * playback if play was requested in the meantime, and onCompletion clears the playing flag and
 * reports to the owning SoundCompletionListener. Output volume is a base volume scaled by
 * currentRelativeVolume, which callers step up or down to fade the sound.
 */
package cn.jalderen.fluttersoundmaster;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.IOException;

public class ExtendedAVAudioPlayer implements MediaPlayer.OnPreparedListener , MediaPlayer.OnCompletionListener {
    private SoundCompletionListener listener;
    private MediaPlayer player;
    /**
     * Set only by onPrepared; until then play() asks for preparation instead of starting.
     */
    private boolean prepared = false;
    private boolean preparing = false;
    /**
     * Records a requested play, not the MediaPlayer's state: it turns true before preparation
     * ends, and onPrepared checks it to decide whether to start.
     */
    private boolean playing = false;
    public String fileName;
    public float relativeVolume;
    /**
     * Starts at 0 and the constructor leaves it there, so setVolume gives silence until this is
     * set directly, through setRelativeVolume, or by a fade.
     */
    public float currentRelativeVolume;
    private float currentTime;
    public float getCurrentTime(){
        // Converts milliseconds to seconds; for example, 1500 ms gives 1.5.
        currentTime = player.getCurrentPosition() / 1000.0f;
        return currentTime;
    }

    public void setCurrentTime(float currentTime) {
        this.currentTime = currentTime;
        // Seconds are truncated to whole milliseconds, so 2.3456 s seeks to 2345 ms.
        player.seekTo((int) (currentTime * 1000));
    }

    public ExtendedAVAudioPlayerType type;

    ExtendedAVAudioPlayer(String fileName, ExtendedAVAudioPlayerType type, SoundCompletionListener listener){
        this.listener  = listener;
        this.relativeVolume   = 1.0f;
        this.type     = type;
        this.fileName = fileName;
        this.player   = this.createPlayer();
        // If the source can't be opened, setSource releases the new MediaPlayer and throws, so
        // construction fails.
        this.setSource(fileName);
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        this.playing = false;
        this.listener.onCompletion(this);
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        this.prepared = true;
        // A pause or stop during preparation has already cleared playing, so the file then ends up
        // prepared but not started.
        if (this.playing) {
            this.player.start();
        }
    }

    public void setVolume(float volume) {
        // Both channels get the same level; for example, volume 0.8 with currentRelativeVolume 0.5
        // plays at 0.4.
        this.player.setVolume(volume * this.currentRelativeVolume, volume * this.currentRelativeVolume);
    }

    public void setRelativeVolume(float relativeVolume) {
       // Sets both the target and the running factor, so the next setVolume applies it at once
       // with no fade.
       this.relativeVolume    = relativeVolume;
       this.currentRelativeVolume = relativeVolume;
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    public float duration() {
        // MediaPlayer reports milliseconds; this returns seconds.
        return this.player.getDuration() / 1000.0F;
    }

    private MediaPlayer createPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        this.setAttributes(mediaPlayer);
        return mediaPlayer;
    }

    private void setSource(String source) {
        try {
            this.player.setDataSource(source);
        } catch (IOException e) {
            this.player.release();
            throw new RuntimeException("Unable to access resource", e);
        }
    }

    private void setAttributes(MediaPlayer mediaPlayer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the stream is described with AudioAttributes as media music; older
            // releases select the music stream type instead.
            AudioAttributes attributes = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            mediaPlayer.setAudioAttributes(attributes);
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

    }

    public void play() {
        if (!this.playing) {
            this.playing = true;
            // Before the first prepare completes, only the request is recorded, and onPrepared
            // starts playback.
            if (!this.prepared) {
                this.prepareToPlay();
            } else {
                this.player.start();
            }
        }
    }

    public void prepareToPlay() {
        // A second prepareAsync while preparing throws, so only the first call prepares.
        if (!this.preparing) {
            this.preparing = true;
            this.player.prepareAsync();
        }
    }

    public void stop() {
        // Only a player with a requested play is paused and rewound, so stopping twice, or
        // stopping a paused player, does nothing.
        if (this.playing) {
            this.playing = false;
            this.player.pause();
            this.player.seekTo(0);
        }
    }

    public void setLoop(boolean loop) {
        this.player.setLooping(loop);
    }

    public void pause() {
        if (this.playing) {
            this.playing = false;
            this.player.pause();
        }
    }

    public void release() {
        this.player.release();
    }

    public void seek(float  seconds) {
        this.player.seekTo((int)(seconds * 1000.0F));
    }

    public void reset() {
        this.player.reset();
    }


}
