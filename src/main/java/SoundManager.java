/*
 * Loads eight tone sequences from JAR resources into static Sound objects, then maps game events
 * to them through small play methods. PNMidlet creates the single instance through getInstance
 * before the canvas exists, so board code can call SoundManager.instance directly. Every play call
 * goes through playSound, which obeys the shared soundEnabled flag.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

import javax.microedition.midlet.MIDlet;

public class SoundManager {
	
	public static SoundManager instance;
	public static boolean soundEnabled = true;
	
	private static Sound soundA;
	private static Sound soundB;
	private static Sound soundC;
	private static Sound soundD;
	private static Sound soundE;
	private static Sound soundF;
	private static Sound soundG;
	private static Sound soundH;
	public SoundManager (MIDlet p) {
			try {
				// One 256-byte buffer is shared by all eight loads; loadSound copies out only the
				// bytes read, so each Sound gets its own array.
				byte[] sound = new byte[256];
				soundA = loadSound(p, "/sound/hh1.ott", sound);
				soundB = loadSound(p, "/sound/hh2.ott", sound);
				soundC = loadSound(p, "/sound/hh3.ott", sound);
				soundD = loadSound(p, "/sound/hh4.ott", sound);
				soundE = loadSound(p, "/sound/hh5.ott", sound);
				soundF = loadSound(p, "/sound/hh6.ott", sound);
				soundG = loadSound(p, "/sound/hh7.ott", sound);
				soundH = loadSound(p, "/sound/hh8.ott", sound);
			} catch (Exception ex) {
				System.out.println("Here SP");
				ex.printStackTrace();
			}
	}
	/**
	 * Only the first call builds the instance and loads the sounds; later calls return the same
	 * object and ignore their argument.
	 */
	public static SoundManager getInstance(MIDlet p) {
		if (instance == null) instance = new SoundManager(p);
		return instance;
	}
	private static Sound loadSound(MIDlet p, String res, byte[] buffer) 
	throws Exception {
		DataInputStream mydata = new DataInputStream(p.getClass().getResourceAsStream(res));
		// A single read takes at most 256 bytes; a 120-byte file gives l = 120 and a 120-byte data
		// array.
		int l = mydata.read(buffer);
		byte[] data = new byte[l];
		System.arraycopy(buffer, 0, data, 0, data.length);
		Sound s = new Sound(data, Sound.FORMAT_TONE);
		mydata.close();
		return s;
	}
	public final void stopAll() {
		soundA.stop();
		soundB.stop();
		soundC.stop();
		soundD.stop();
		soundE.stop();
		soundF.stop();
		soundG.stop();
		soundH.stop();
	}
	public final void playMove() {
		playSound(soundA, 1);
	}
	public final void playLand() {
		playSound(soundB, 1);
	}
	public final void playLineClear() {
		playSound(soundC, 1);
	}
	public final void playGameOver() {
		playSound(soundD, 1);
	}
	public final void playLevelUp() {
		playSound(soundE, 1);
	}
	public final void playMenu() {
		playSound(soundF, 1);
	}
	public final void playTitle() {
		playSound(soundG, 0);
	}
	private final void playSound(Sound snd, int loops) {
		try {
			if (soundEnabled) {
				// A sound that is still playing is not restarted.
				if (snd.getState() != Sound.SOUND_PLAYING) {
					snd.play(loops);
				}
			}
		} catch (final Exception e) {
		}
	}
}
