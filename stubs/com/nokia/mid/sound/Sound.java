// Stand-in for the Nokia UI API's Sound, the phone's sound device, which no registry serves:
// it keeps its state (playing after play, stopped after stop) and plays nothing.
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_WAV = 5;
	public static final int SOUND_PLAYING = 0;
	private static final int STOPPED = 1;

	private int state = STOPPED;

	public Sound( byte[] data, int type ) {
	}

	public Sound( int freq, long duration ) {
	}

	/**
	 * Stays playing until stop, unlike the Nokia Sound, which stops by itself when the sound ends.
	 */
	public void play( int loop ) {
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = STOPPED;
	}

	public int getState() {
		return state;
	}
}
