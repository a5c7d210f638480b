/*
 * Plays short sound effects through a SoundPool built on first use and one music track at a time
 * through a MediaPlayer. An effect is loaded on its first request and played once loading
 * completes, and its sample ID is then cached by resource so later requests replay it at once.
 * pause() records whether music was playing and releases the player, and resume() recreates it
 * from the stored resource. destroy() releases both players and drops the context.
 */
package com.tortaria.chess.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
    private SoundPool soundPool;
    private MediaPlayer mediaPlayer;
    /**
     * Maps a sound resource ID to its SoundPool sample ID, filled only after a successful load.
     */
    private final HashMap<Integer, Integer> sounds = new HashMap<>();
    // Resource of each sample still loading, as the load-complete listener is shared by all loads.
    private final HashMap<Integer, Integer> loading = new HashMap<>();
    private Context ctx;
    private final AudioAttributes attributes;
    private int currentSoundID = -1;
    private int currentMusicID = -1;
    private boolean isMusicPaused = false;

    public SoundManager(Context ctx, AudioAttributes attributes) {
        this.ctx = ctx;
        this.attributes = attributes;
    }

    private SoundPool getSoundPool() {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(4)
                    .setAudioAttributes(attributes)
                    .build();
        }
        return soundPool;
    }

    public void resume() {
        if (isMusicPaused) {
            // Starts the track from the beginning, because pause() released the old player instead
            // of pausing it.
            playMusic(currentMusicID);
            isMusicPaused = false;
        }
    }

    public void pause() {
        if (mediaPlayer == null) return;
        // Music is only resumed later if it was actually playing at this point.
        isMusicPaused = mediaPlayer.isPlaying();
        stopMusic();
    }

    public void destroy() {
        if (soundPool != null) {
            soundPool.stop(currentSoundID);
            soundPool.release();
        }
        stopMusic();
        sounds.clear();
        soundPool = null;
        mediaPlayer = null;
        ctx = null;
    }

    public void playSound(final int soundRes) {
        if (!sounds.containsKey(soundRes)) { // load sound into the player
            getSoundPool().setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Integer res = loading.remove(sampleId);
                    // A status of 0 means the load succeeded; otherwise the sample is neither
                    // cached nor played.
                    if (status == 0) {
                        sounds.put(res, sampleId);
                        currentSoundID = soundPool.play(sampleId, 0.99f, 0.99f, 0, 0, 1f);
                    }
                }
            });
            // load() returns the sample ID before loading finishes, so the listener looks it up
            // here to learn which resource finished.
            loading.put(getSoundPool().load(ctx, soundRes, 1), soundRes);

        } else { // replay existing sound
            currentSoundID = getSoundPool().play(sounds.get(soundRes), 0.99f, 0.99f, 0, 0, 1f);
        }
    }

    public void playMusic(int musicRes) {
        stopMusic();
        currentMusicID = musicRes;
        mediaPlayer = MediaPlayer.create(ctx, currentMusicID);
        mediaPlayer.start();
    }

    public void stopMusic() {
        if (mediaPlayer == null) return;
        mediaPlayer.stop();
        mediaPlayer.release();
        // a released player must not be stopped again
        mediaPlayer = null;
    }
}
