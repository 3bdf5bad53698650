/*
 * Loads four WAV clips from bundled resources into Nokia Sound objects when constructed, and gives
 * play methods that stop a playing clip before starting another. Each clip is read into the shared
 * soundBytes buffer, which is reallocated first: 50000 bytes for the first clip and 10000 for the
 * others. A clip that fails to load with any exception or an OutOfMemoryError leaves its field
 * null. The shared loading gauge is advanced after each of the first three clips.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

class Sounds {

	private Sound firstSound;

	/**
	 * Reassigned before each clip, so each Sound gets its own array.
	 */
	private byte[] soundBytes ;

	private Sound  secondSound;

	private Sound  thirdSound;

	private Sound  fourthSound;

	private InputStream tune;

	
	int num=1;

	Sounds(){
		//first sound
		soundBytes = new byte[50000 ];
		try {
			tune = getClass().getResourceAsStream("/s1.wav");
			tune.read(  soundBytes, 0, soundBytes.length );
			firstSound = new Sound(soundBytes, Sound.FORMAT_WAV );
		} catch ( OutOfMemoryError  e ) {
			e.printStackTrace();
			firstSound = null;
		} catch (Exception e) {
			e.printStackTrace();
			firstSound = null;
		}
		// The static gauge must already exist when this runs; SpaceCadet.startApp creates it
		// before building the game canvas.
		SpaceCadet.gauge.setValue(SpaceCadet.gauge.getValue()+1);

		//Second sound
		
		soundBytes = new byte[10000];
		try {
			tune = getClass().getResourceAsStream("/s2.wav");
			tune.read(  soundBytes, 0, soundBytes.length );
			secondSound = new Sound(soundBytes, Sound.FORMAT_WAV );

		} catch ( OutOfMemoryError  e ) {
			e.printStackTrace();
			secondSound = null;
		} catch (Exception e) {
			e.printStackTrace();
			secondSound = null;
		}

		
		SpaceCadet.gauge.setValue(SpaceCadet.gauge.getValue()+1);


		
		soundBytes = new byte[10000];
		try {
			tune = getClass().getResourceAsStream("/s3.wav");
			tune.read(  soundBytes, 0, soundBytes.length );
			thirdSound = new Sound(soundBytes, Sound.FORMAT_WAV );
		} catch ( OutOfMemoryError  e ) {
			e.printStackTrace();
			thirdSound = null;
		} catch (Exception e) {
			e.printStackTrace();
			thirdSound = null;
		}

		
		SpaceCadet.gauge.setValue(SpaceCadet.gauge.getValue()+1);


		
		soundBytes = new byte[10000];
		try {
			tune = getClass().getResourceAsStream("/s4.wav");
			tune.read(  soundBytes, 0, soundBytes.length );
			fourthSound = new Sound(soundBytes, Sound.FORMAT_WAV );
		} catch ( OutOfMemoryError  e ) {
			e.printStackTrace();
			fourthSound = null;
		} catch (Exception e) {
			e.printStackTrace();
			fourthSound = null;
		}
	}

	/**
	 * j is passed to Sound.play as its loop count; the menu passes 1.
	 */
	void playfirstSound(int j){
		stopAll();
		firstSound.play(j);
	}

	void playsecondSound(){
		stopAll();
		secondSound.play(1);
	}

	void playthirdSound(){
        stopAll(); 
		thirdSound.play(1);	
	}

	void playfourthSound(){

        stopAll(); 
		fourthSound.play(1);	
	}
	/**
	 * Checks the clips in order from first to fourth and stops the first one it finds playing, so
	 * one call stops at most one clip.
	 */
	void stopAll(){
		if ( firstSound.getState() == Sound.SOUND_PLAYING ){
			firstSound.stop(); 
		}else if ( secondSound.getState() == Sound.SOUND_PLAYING){
			secondSound.stop();
		}else if ( thirdSound.getState() == Sound.SOUND_PLAYING){
			thirdSound.stop();
		}else if ( fourthSound.getState() == Sound.SOUND_PLAYING){
			fourthSound.stop();
		}
	}
}
