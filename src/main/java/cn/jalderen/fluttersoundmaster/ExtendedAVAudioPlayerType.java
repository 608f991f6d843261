/*
 * Tells whether a player is a short sound effect or a music track.
 */
package cn.jalderen.fluttersoundmaster;

public enum ExtendedAVAudioPlayerType {
    ExtendedAVAudioPlayerTypeEffect,
    ExtendedAVAudioPlayerTypeMusic,
}
