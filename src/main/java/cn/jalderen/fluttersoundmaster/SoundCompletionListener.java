package cn.jalderen.fluttersoundmaster;

/**
 * SoundMaster implements this; players call it from MediaPlayer completion.
 */
public interface SoundCompletionListener {
    /**
     * Called when a player has finished playing its file.
     *
     * @param player the player that finished
     */
    void onCompletion(ExtendedAVAudioPlayer player);
}
