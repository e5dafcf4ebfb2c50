// Stand-in for the handset's Nokia sound class, which no registry serves. The speaker is the
// device's, so this plays no audio: its state only follows play and stop.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 1;

    private int state;

    public Sound(byte[] data, int type) {
    }

    public int getState() {
        return state;
    }

    public void play(int loops) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = 0;
    }
}
