package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia phone's own sound API (com.nokia.mid.sound.Sound), which no
 * registry serves. It makes no sound: it only keeps the data it is given and whether
 * it is playing, with just the members that SoundPlayer calls.
 */
public class Sound
{
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    private static final int SOUND_STOPPED = 1;

    private byte[] data;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type)
    {
        init(data, type);
    }

    public void init(byte[] data, int type)
    {
        this.data = data;
        state = SOUND_STOPPED;
    }

    public void play(int loop)
    {
        if (data != null)
            state = SOUND_PLAYING;
    }

    public void stop()
    {
        state = SOUND_STOPPED;
    }

    public void release()
    {
        stop();
        data = null;
    }

    public int getState()
    {
        return state;
    }
}
