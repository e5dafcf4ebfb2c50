import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class HoneycombCanvas extends FullCanvas implements Runnable {
	
	private static int newKeyBits = 0;
	private static int keyBits = 0;
	private static int prevKeyBits = 0;
	private static int releasedFlag = 0;
	private static int prevReleased = 0;
	private static int keyBlockDelay = 0;
	
	private static byte inputHandlerState = -1;
	private static int stateTimer = 0;
	
	/**
	 * inputHandlerState
	 */
	private static final byte STATE_STARTUP = 0;
	private static final byte STATE_TITLE = 1;
	private static final byte STATE_MAIN_MENU = 2;
	private static final byte STATE_EXIT = -1;
	private static final byte STATE_HELP = 4;
	private static final byte STATE_ABOUT = 5;
	private static final byte STATE_GAME = 6;
	private static final byte STATE_START_GAME = 7;
	private static final byte STATE_GAME_OVER = 8;
	private static final byte STATE_GAME_WON = 9;
	private static final byte STATE_FADING_OUT = 10;
	private static final byte STATE_HIGHSCORE = 11;
	private static final byte STATE_OPTIONS = 12;
	
	private boolean continueEnabled = false;
	private byte menuIndex = 1;

	/**
	 * Fonts
	 */
	static Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	static Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	static int menuFontHeight = menuFont.getHeight();
	static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static int smallFontHeight = smallFont.getHeight();
	
	/**
	 * The game screen.
	 */
	private static GameScreen gameScreen;
	/**
	 * Background color shared by the screens.
	 */
	public static int backgroundColor = 0x854628;
	private static final String[] helpLines =
	{
		"Fill the empty cells of",
		"the honeycomb with",				
		"the falling balls. Filling",
		"up a row with the",
		"colored balls will make",
		"the row disappear.",
		"",
		"After clearing",
		"a certain amount of",
		"rows, you'll get to",
		"see a picture of",
		"a beautiful babe.",
		"",
		"Don't let the colored",
		"balls pile up to the",
		"top of the screen, as",
		"this will lead to",
		"'Game Over'!",
		"",
		"Clearing several rows",
		"at once, will get you",
		"a highscore! Things",
		"will speed up in",
		"the higher levels!",
		"",
		"Controls:",
		"",
		"[4] - move left",
		"[6] - move rigth",
		"[2] - turn left",
		"[8] - turn rigth",
		"[5] - drop",
		"***",
		""
	};
	private static final String[] aboutLines =
	{
		"* Published by *",
		"Acme Interactive",
		"",
		"Developer by Sample Studio",
		"for Acme Interactive",
		"",
		"http://www.examplegames.example",
		"",
		"\u00a9 2004. Acme Interactive",
		"All Rights reserved",
		"***",
	};
	/**
	 * All of the menu items shown
	 */
	private static String[] menuItems =
	{
		"Continue",
		"New Game",
		"Help",
		"Options",
		"Scores",
		"About",
		"Exit",
	};
	
	
	/**
	 * Time handling
	 */
	private static long frameStartTime;
	private static long deltaTime;
	private static boolean paused;

	/**
	 * Game values
	 */
	public static byte reachedLevel;
	private static byte unlockedLevels;
	private static byte selectedLevel;

	/**
	 * High Score table
	 */
	public static int[] highScores = { 0, 0, 0, 0, 0 };
	public static String[] highScoreNames = { "", "", "", "", "" };

	/**
	 * Records to read and write to
	 */
	private static byte[] recordBuffer = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; 
	
	/**
	 * Current image (NOT playing field)
	 */
	private Image image;
	
	private final int speedLevel;

	
	/**
	 * Class constructor. Initializes game state and screen.
	 */
	HoneycombCanvas()
	{
		speedLevel = 7;
		selectedLevel = 0;
		reachedLevel = 0;
		paused = false;
		Display.getDisplay(PNMidlet.instance).setCurrent(this);
		new Thread(this).start();
	}
	
	
	/**
	 * Continue game
	 */
	public final void resume()
	{
		if (paused)
		{
			paused = false;
			Display.getDisplay(PNMidlet.instance).setCurrent(this);
		}
		repaint();
	}
	
	/**
	 * Pause game
	 */
	public final void pause()
	{
		paused = true;
	}

	/**
	 * Ends the main loop, which then saves the records
	 */
	public final void destroy()
	{
		inputHandlerState = STATE_EXIT;
	}

	/**
	 * Runs the garbage collector.
	 */
	public final void collectGarbage() 
	{
		System.gc();
	}

	/**
	 * Main loop, runs until the exit state is reached.
	 */
	public final void run()
	{
		loadRecords(); 
		
		stateTimer = 0;
		inputHandlerState = STATE_TITLE;
		frameStartTime = System.currentTimeMillis();

		// Each frame lasts at least 65 ms. deltaTime is the real time since the previous frame
		// start, usually about 65, and is passed on to the board.
		while (inputHandlerState != STATE_EXIT)
		{
			Thread.yield(); 
			// keyBlockDelay counts frames, not milliseconds. While it is above zero, keyPressed
			// and keyRepeated are ignored.
			if (keyBlockDelay > 0) keyBlockDelay -= 1;
			deltaTime = System.currentTimeMillis() - frameStartTime;
			frameStartTime = System.currentTimeMillis();
			if (!paused)
			{
				updateState((int)deltaTime); // Update the current state
				repaint();
				serviceRepaints();
			}

			long sleepTime = 65L;
			// waitFor(1) returns as soon as 1 ms has passed since the frame start. This loop is
			// what spins, yielding, until the full 65 ms are up.
			while ((System.currentTimeMillis() - frameStartTime) < sleepTime)
			{
				waitFor(1L);
			}
		}
	
		// Records are saved only once the loop reaches STATE_EXIT, so progress is written on a
		// normal exit only.
		saveRecords();
		PNMidlet.instance.destroyApp(true);
	}
	
	/**
	 * Paint method, is called by the system
	 */
	protected final void paint(Graphics g)
	{
		// newKeyBits holds keys that went down since the previous paint and prevReleased those
		// that went up. updateState runs before the next paint, so it always acts on the edges
		// computed here one frame earlier.
		newKeyBits = (prevKeyBits ^ keyBits) & keyBits;
		prevReleased = (prevKeyBits ^ keyBits) & prevKeyBits;
		prevKeyBits = keyBits;

		// If paused, don't update the screen
		if (paused) return;

		// Render the current state
		paintState(g);

		// A key was released before it was processed, so reset
		// all the key flags now
		if (releasedFlag != 0)
		{
			keyBits = 0;
		}

		// Now reset the released flags
		releasedFlag = 0;
	}
	
	/**
	 * Busy-waits until the given milliseconds have passed since the frame start.
	 */
	private final void waitFor(long millis)
	{
		while (System.currentTimeMillis() - frameStartTime < millis)
		{
			Thread.yield(); 
		}
	}
	
	/**
	 * Maps the pressed key, unless key input is blocked.
	 */
	protected final void keyPressed(int keyCode)
	{
		// If key handling is blocked, don't process input
		if (keyBlockDelay > 0) return;

		// keyBits is replaced, not OR-ed, so only the most recent key counts as held.
		keyBits = keyToAction(keyCode);
	}

	/**
	 * Maps the repeated key, unless key input is blocked.
	 */
	protected final void keyRepeated(int keyCode)
	{
		// If key handling is blocked, don't process input
		if (keyBlockDelay > 0) return;

		keyBits = keyToAction(keyCode);
	}

	/**
	 * Clears the released key if it was already seen, otherwise flags
	 * the keys to be reset after the next paint.
	 */
	protected final void keyReleased(int keyCode)
	{
		// If a paint has already seen this key, it can be cleared at once. Otherwise it is only
		// recorded in releasedFlag, so the next paint still sees the press before clearing.
		if ((prevKeyBits & keyToAction(keyCode)) != 0)
		{
			keyBits &= ~keyToAction(keyCode);
		}
		else
		{
			releasedFlag |= keyToAction(keyCode);
		}
	}

	/**
	 * Maps a key code to a key bit.
	 */
	private int keyToAction(int keyCode)
	{
		// The negative codes are the device's soft, select and arrow keys. Any unmapped key gives
		// 0 and so cancels whatever key was held.
		switch (keyCode)
		{
		case -10:
			return MENU;
		case -7:
			return BACK;
		case -6:
			return FIRE;
		case -5:
			return SELECT;
		case -4:
			return RIGHT;
		case -3:
			return LEFT;
		case -2:
			return DOWN;
		case -1:
			return UP;
		case Canvas.KEY_POUND:
			return POUND;
		case Canvas.KEY_STAR:
			return STAR;
		case Canvas.KEY_NUM0:
			return NUM0;
		case Canvas.KEY_NUM1:
			return NUM1;
		case Canvas.KEY_NUM2:
			return NUM2;
		case Canvas.KEY_NUM3:
			return NUM3;
		case Canvas.KEY_NUM4:
			return NUM4;
		case Canvas.KEY_NUM5:
			return NUM5;
		case Canvas.KEY_NUM6:
			return NUM6;
		case Canvas.KEY_NUM7:
			return NUM7;
		case Canvas.KEY_NUM8:
			return NUM8;
		case Canvas.KEY_NUM9:
			return NUM9;
		default:
			return 0;
		}
	}
	
	
	// Accessable key constants
	static final int UP = 0x00001;
	static final int DOWN = 0x00002;
	static final int LEFT = 0x00004;
	static final int RIGHT = 0x00008;
	private static final int FIRE = 0x00010;
	private static final int BACK = 0x00020;
	private static final int MENU = 0x00040;
	static final int SELECT = 0x00080;
	private static final int NUM1 = 0x00100;
	static final int NUM2 = 0x00200;
	private static final int NUM3 = 0x00400;
	static final int NUM4 = 0x00800;
	static final int NUM5 = 0x01000;
	static final int NUM6 = 0x02000;
	private static final int NUM7 = 0x04000;
	static final int NUM8 = 0x08000;
	private static final int NUM9 = 0x10000;
	private static final int NUM0 = 0x20000;
	private static final int STAR = 0x40000;
	private static final int POUND = 0x80000;
	
	/**
	 * index counts ints, not bytes, and the layout is big-endian. For example, index 2 reads bytes
	 * 8..11, and bytes 01 02 03 04 give 0x01020304.
	 */
	private static int readInt(byte[] buf, int index)
	{
	    return ((0xFF & buf[4 * index]) << 24) |
	    		((0xFF & buf[(4 * index) + 1]) << 16) |
	    		((0xFF & buf[(4 * index) + 2]) << 8) |
	    		(0xFF & buf[(4 * index) + 3]);
	}
	
	/**
	 * This is the inverse of readInt. Only the low 8 bits survive each byte cast, so the sign
	 * shift of the top byte does not matter.
	 */
	private static void writeInt(int i, byte[] buf, int index)
	{
		buf[(4 * index)] = (byte)((i & 0xFF000000) >> 24);
		buf[(4 * index) + 1] = (byte)((i & 0x00FF0000) >> 16);
		buf[(4 * index) + 2] = (byte)((i & 0x0000FF00) >> 8);
		buf[(4 * index) + 3] = (byte)(i & 0x000000FF);
	}

	/**
	 * This function loads special records for the player.
	 * This way the player can save his progress to continue at another time.
	 */
	private static final void loadRecords()
	{ 
		try
		{
			// Record 1 holds 22 bytes: five big-endian score ints (bytes 0..19), then the unlocked
			// level (byte 20) and the sound flag (byte 21). Records 2..6 hold the five names, at
			// two bytes per char.
			RecordStore rs = RecordStore.openRecordStore("kff", true); 
			if (rs.getNumRecords() > 0)
			{
				// Read the first record
				rs.getRecord(1, recordBuffer, 0);
				unlockedLevels = recordBuffer[recordBuffer.length - 2];
				SoundManager.soundEnabled = (recordBuffer[recordBuffer.length - 1] != 0);
				// Make a simple buffer for the name
				byte[] tmp = new byte[20];
				for (int i = 0; i < highScoreNames.length; i += 1)
				{
					
					// tmp is reused for each name. getRecord returns the real length, so stale
					// bytes past it are never decoded.
					for (int pos = 0; pos < tmp.length; pos += 1)
					{
						tmp[pos] = 0;
					}
					// Read the name record
					int len = rs.getRecord(i + 2, tmp, 0);
					highScoreNames[i] = readString(tmp, 0, len);
				}
			}
			else
			{
				// This gets the levels we unlocked
				unlockedLevels = 0;

				// Setting the recorddata
				recordBuffer[recordBuffer.length - 2] = unlockedLevels;
				recordBuffer[recordBuffer.length - 1] = SoundManager.soundEnabled ? (byte)1 : (byte)0;

				// Add the settings record
				rs.addRecord(recordBuffer, 0, recordBuffer.length);

				// Create a simple buffer for the name
				byte[] tmp = new byte[20];
				for (int i = 0; i < tmp.length; i += 1)
				{
					tmp[i] = 0;
				}
				// An empty name encodes to 0 bytes, so the five name records start out empty.
				int len = writeString("", tmp, 0);
				// Add the emty names
				for (int i = 0; i < highScoreNames.length; i += 1)
				{
					rs.addRecord(tmp, 0, len);
				}
			}

			// Read the high scores from the settings record
			for (int i = 0; i < highScores.length; i += 1)
			{
				highScores[i] = readInt(recordBuffer, i);
			}

			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * This function will save the records.
	 */
	private static final void saveRecords()
	{
		for (int i = 0; i < highScores.length; i += 1)
		{
			writeInt(highScores[i], recordBuffer, i);
		}
		
		try
		{
			// We're getting the first record
			RecordStore rs = RecordStore.openRecordStore("kff", false);
			if (rs.getNumRecords() > 0)
			{
				// Setting the recorddata
				recordBuffer[recordBuffer.length - 2] = unlockedLevels;
				recordBuffer[recordBuffer.length - 1] = SoundManager.soundEnabled ? (byte)1 : (byte)0;
				
				// Update the first record
				rs.setRecord(1, recordBuffer, 0, recordBuffer.length); 
	
				// Create a simple buffer for the name
				byte[] tmp = new byte[20];
	
				// Save the records
				for (int i = 0; i < highScoreNames.length; i += 1)
				{
					for (int pos = 0; pos < tmp.length; pos += 1)
					{
						tmp[pos] = 0;
					}
					// Write the name to the buffer
					int len = writeString(highScoreNames[i], tmp, 0);
					// Write the name record
					rs.setRecord(i + 2, tmp, 0, len);
				}
			}

			rs.closeRecordStore();
		}
		// Sorry, unable to store records :(
		catch (Exception e) {}

		// Because we've created new objects, were going to release them now
		System.gc();
	}
	
	/**
	 * This method load an image with a given name.
	 * 
	 * @return imageObject The Image obtained from the given name.
	 */
	public static final Image loadImage(String path)
	{
		try
		{
			// path is given without a leading slash or extension, for example "bg4/title" becomes
			// "/bg4/title.png". On failure the path is printed and null returned.
			return Image.createImage("/" + path + ".png");
		}
		catch (Exception e)
		{
			
		}
		System.out.println(path);
		return null;
	}
	
	/**
	 * Updates the current state.
	 */
	private final void updateState(int elapsed)
	{
		switch (inputHandlerState)
		{
		case STATE_STARTUP:
			if (stateTimer <= 0)
			{
				image = loadImage("bg4/title");
			}
			
			stateTimer += 1;
			if (stateTimer > 30)
			{
				stateTimer = 0;
				inputHandlerState = STATE_TITLE;
				image = null;
				System.gc();
			}
			break;
		case STATE_TITLE:
			// On the first tick the timer is bumped twice, to 2, so the wipe animation starts
			// part-way in.
			if (stateTimer <= 0)
			{
				image = loadImage("bg4/title");	
				SoundManager.instance.playTitle();
				stateTimer += 1;
			}

			stateTimer += 1;
			// Keys are ignored for the first 30 ticks (about 2 s), so a key still held from launch
			// cannot skip the title.
			if ( stateTimer > 30 && newKeyBits != 0 )
			{
				stateTimer = 0;
				inputHandlerState = STATE_MAIN_MENU;
				SoundManager.instance.stopAll();
				image = null;
				System.gc();
			}
			break;
		case STATE_MAIN_MENU:
			stateTimer += 1;

			// unlockedLevels only ever rises, to the highest level reached so far.
			if (unlockedLevels < reachedLevel)
				unlockedLevels = reachedLevel;

			if ((newKeyBits & (UP | NUM2)) != 0)
			{
				SoundManager.instance.playMenu();

				menuIndex -= 1;
				// Index 0 ("Continue") is reachable only while a game is in progress. With it
				// disabled, moving up from 1 wraps to the last item, "Exit".
				if (menuIndex < 0 || (menuIndex < 1 && continueEnabled == false))
				{
					menuIndex = (byte)(menuItems.length - 1);
				}
			}
			if ((newKeyBits & (DOWN | NUM8)) != 0)
			{
				SoundManager.instance.playMenu();

				menuIndex += 1;
				// Wrapping down skips "Continue" the same way.
				if (menuIndex >= menuItems.length) menuIndex = (byte)(continueEnabled ? 0 : 1);
			}
			
			if ((newKeyBits & (FIRE | SELECT | NUM5)) != 0)
			{
				stateTimer = 0;
				switch (menuIndex)
				{
				case 0:
					inputHandlerState = STATE_GAME;
					break;
				case 1:
					inputHandlerState = STATE_START_GAME;
					break;
				case 2:
					inputHandlerState = STATE_HELP;
					break;
				case 3:
					inputHandlerState = STATE_OPTIONS;
					menuIndex = 0;
					break;
				case 4:
					inputHandlerState = STATE_HIGHSCORE;
					break;
				case 5:
					inputHandlerState = STATE_ABOUT;
					break;
				case 6:
					inputHandlerState = STATE_EXIT;
					break;
				}
				SoundManager.instance.playMenu();
			}
			
			if ((newKeyBits & BACK) != 0)
			{
				SoundManager.instance.playMenu();
				stateTimer = 0;
				inputHandlerState = STATE_EXIT;
			}
			break;
		case STATE_HELP:
			if (stateTimer <= 0)
			{
				stateTimer += 1;
			} 
			
			if ((newKeyBits & UP) != 0)
				 stateTimer -= 1;
			
			if ((newKeyBits & DOWN) != 0)
				stateTimer += 1;
			
			// stateTimer doubles as the first visible line plus one, kept in 1..length-10 so a
			// full page of 10 lines stays in view. The lower bound is applied last, so a text
			// shorter than 10 lines (aboutLines has 11) stays at 1.
			if (stateTimer > helpLines.length - 10)
				stateTimer = helpLines.length - 10;
			if (stateTimer < 1)
				stateTimer = 1;
			returnToMenu();
			break;
		case STATE_ABOUT:
			if (stateTimer <= 0)
			{
				stateTimer += 1;
			} 
			
			if ((newKeyBits & UP) != 0)
				 stateTimer -= 1;
			
			if ((newKeyBits & DOWN) != 0)
				stateTimer += 1;
			
			if (stateTimer > aboutLines.length - 10)
				stateTimer = aboutLines.length - 10;
			if (stateTimer < 1)
				stateTimer = 1;
			returnToMenu();
			break;
		case STATE_GAME:
			stateTimer += 1;
			// A break inside these checks leaves the switch, so returnToMenu is skipped on the
			// frame a state change happens.
			if (gameScreen.isPlaying())
			{
				gameScreen.refresh(elapsed, newKeyBits, keyBits);
			}
			else
			{
				if (gameScreen.isClosing())
				{
					stateTimer = 0;
					inputHandlerState = STATE_FADING_OUT;
					break;
				}
				if (gameScreen.isClearing())
				{
					stateTimer = 0;
					inputHandlerState = STATE_GAME_WON;
					break;
				}
				if (gameScreen.isGameOver())
				{
					if (unlockedLevels < reachedLevel)
						unlockedLevels = reachedLevel;

					// Save our current level
					selectedLevel = reachedLevel;
					stateTimer = 0;
					inputHandlerState = STATE_GAME_OVER;
					break;
				}
			}
			returnToMenu();
			break;
		case STATE_START_GAME:
			// The board is created once and reset for every new game.
			if (gameScreen == null) gameScreen = new GameScreen();
			gameScreen.reset(selectedLevel);
			continueEnabled = true;

			stateTimer = 0;
			inputHandlerState = STATE_GAME;
			break;
		case STATE_GAME_OVER:
			continueEnabled = false;

			stateTimer += 1;
			// Leave once the curtain has closed
			if (stateTimer * 4 > 208) returnToMenu();
			break;
		case STATE_GAME_WON:
			continueEnabled = false;

			stateTimer += 1;
			// Just go after a blackout
			if (stateTimer * 4 > 208) returnToMenu();
			break;
		case STATE_FADING_OUT:
			// Fade out effect
			continueEnabled = false;

			stateTimer += 1;
			returnToMenu();
			break;
		case STATE_HIGHSCORE:
			stateTimer += 1;
			returnToMenu();
			break;
		case STATE_OPTIONS:
			stateTimer += 1;

			if ((newKeyBits & (UP | NUM2)) != 0)
			{

				menuIndex -= 1;
				if (menuIndex < 0)
				{
					menuIndex = 1;
				}
			}
			if ((newKeyBits & (DOWN | NUM8)) != 0)
			{

				menuIndex += 1;
				if (menuIndex > 1) menuIndex = 0;
			}
			
			
			// LEFT
			if (menuIndex == 0)
			{
				// The selectable level is kept in 0..unlockedLevels.
				if ((newKeyBits & (LEFT | NUM4)) != 0  && selectedLevel > 0)
				{
					selectedLevel -= 1;
				}
				// RIGHT
				if ((newKeyBits & (RIGHT | NUM6)) != 0 && selectedLevel < unlockedLevels)
				{
					selectedLevel += 1;
				}
			}
			// LEFT
			if (menuIndex == 1)
			{
				// Left and right both just toggle the sound.
				if ((newKeyBits & (LEFT | NUM4)) != 0 )
				{
					SoundManager.soundEnabled = !SoundManager.soundEnabled;
				}
				// RIGHT
				if ((newKeyBits & (RIGHT | NUM6)) != 0)
				{
					SoundManager.soundEnabled = !SoundManager.soundEnabled;
				}
			}
			returnToMenu();
			break;
		}
	}
	
	/**
	 * Return to the main menu
	 */
	private final void returnToMenu()
	{
		if ((newKeyBits & BACK) != 0)
		{
			stateTimer = 0;
			// Back always lands on "New Game".
			menuIndex = 1;
			
			// The final score is taken and cleared on leaving. If it beats the lowest table entry,
			// name entry is shown and this loop pauses. While paused, run neither updates nor
			// repaints.
			if (inputHandlerState == STATE_GAME_OVER || inputHandlerState == STATE_GAME_WON)
			{
				int score = gameScreen.getScore();
				gameScreen.resetScore();
				
				if (score > highScores[highScores.length - 1])
				{
					NameEntryBox nameEntry = new NameEntryBox(score);
					pause();
					Display.getDisplay(PNMidlet.instance).setCurrent(nameEntry);
				}
			}
			inputHandlerState = STATE_MAIN_MENU;
		}
	}
	
	/**
	 * This function will draw the back label.
	 */
	private final void drawBackButton(Graphics g)
	{
		g.setFont(menuFont);
		g.setColor(0);
		g.drawString("Back", 175, 207, Graphics.RIGHT|Graphics.BOTTOM);
		g.setColor(0xFEE000);
		g.drawString("Back", 176, 208, Graphics.RIGHT|Graphics.BOTTOM);
	}
	
	/**
	 * This function will draw the current state's info's.
	 * 
	 * @param g The Graphics object to render the image to.
	 */
	private final void paintState(Graphics g)
	{
		// Every state change resets stateTimer to 0, so the first frame after a change draws
		// nothing.
		if (stateTimer <= 0) return;
		
		switch (inputHandlerState)
		{
		case STATE_STARTUP:
			g.drawImage(image, 88, 104, Graphics.VCENTER|Graphics.HCENTER);
			break;
		case STATE_TITLE:
			if (stateTimer <= 30)
			{
				int width = 26;
				int posX = 0;
				// There are 7 vertical strips 26 px wide, 182 px in all, covering the 176 px
				// screen. Each strip's visible part grows from its right edge as the timer nears
				// 30. For example, at tick 2, 26 * 28 / 30 = 24, leaving 2 px shown.
				int animWidth = (width * (30 - stateTimer)) / 30;
				for (int c = 0; c < 7; c++)
				{
					g.setClip(posX + animWidth, 0, width - animWidth, 208);
					posX += width;
					g.drawImage(image, 88, 104, Graphics.VCENTER|Graphics.HCENTER);
				}
				break;
			}
			g.drawImage(image, 88, 104, Graphics.VCENTER|Graphics.HCENTER);
			
			if (stateTimer > 90)
			{
				// Blink every 30 ticks
			 	if ( ( stateTimer % 30 ) < 20 )
					g.setColor(0xFFFF00);
			 	else
					g.setColor(0xAFAF00);
				g.setFont(smallFont);
				g.drawString("Press any key to continue...", 88, 208 - smallFontHeight - 1, Graphics.HCENTER|Graphics.TOP);
				break;
			}
			
			g.setFont(smallFont);
			g.setColor(0);
			g.drawString("\u00a9 2004 Example Games", 88, 208 - smallFontHeight - 1, Graphics.HCENTER|Graphics.TOP);
			break;
			case STATE_MAIN_MENU:
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 176, 208);
			
			g.setFont(menuFont);
			
			int skipFirst = (continueEnabled ? 0 : 1);
			for (int loop = skipFirst; loop < menuItems.length; loop += 1)
			{
				// Items are spaced 176 / 8 = 22 px apart, at y = 22..154. A hidden "Continue"
				// leaves its slot empty.
				int value = (176 / (menuItems.length + 1)) * (loop + 1);
				g.setColor(0);
				g.drawString(menuItems[loop], 87, value - 1, Graphics.HCENTER|Graphics.TOP);
				// The selected item blinks every 60 ticks
				if ( loop != menuIndex )
					g.setColor(0xA27941);
				else if ((stateTimer % 60) < 30)
					g.setColor(0xFFFF00);
				else
					g.setColor(0xFEE000);
				g.drawString(menuItems[loop], 88, value, Graphics.HCENTER|Graphics.TOP);
			}
			g.setColor(0);
			g.drawString("Select", 1, 206, Graphics.LEFT|Graphics.BOTTOM);
			g.setColor(0xFEE000);
			g.drawString("Select", 2, 207, Graphics.LEFT|Graphics.BOTTOM);
			break;
		case STATE_HELP:
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 176, 208);
			
			g.setFont(menuFont);
			g.setColor(0);
			g.drawString("Help", 87, 7, Graphics.HCENTER|Graphics.TOP);
			g.setColor(0xFEE000);
			g.drawString("Help", 88, 8, Graphics.HCENTER|Graphics.TOP);
			g.setFont(smallFont);
			
			// This makes the text scrollable.
			g.setClip(0, 34 + 1, 176, 156);

			int baseValue = stateTimer - 1;
			// This draws at most 10 lines: from stateTimer - 1 to stateTimer + 8, capped at the
			// array end.
			int topValue = (stateTimer + 9 < helpLines.length ? stateTimer + 9 : helpLines.length);
			int offsetCounter = 0;
			for (int loop2 = baseValue; loop2 < topValue; loop2 += 1)
			{
				g.setColor(0);
				g.drawString(helpLines[loop2], 87, 34 + 1 + (offsetCounter++) * (smallFontHeight + 1) - 1, Graphics.TOP|Graphics.HCENTER);
				g.setColor(0xFFFFFF);
				g.drawString(helpLines[loop2], 88, 34 + 1 + (offsetCounter - 1) * (smallFontHeight + 1), Graphics.TOP|Graphics.HCENTER);
			}
			g.setClip(0, 0, 176, 208);

			drawBackButton(g);
			break;
		case STATE_ABOUT:
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 176, 208);
			
			g.setFont(menuFont);
			g.setColor(0);
			g.drawString("About", 87, 7, Graphics.HCENTER|Graphics.TOP);
			g.setColor(0xFEE000);
			g.drawString("About", 88, 8, Graphics.HCENTER|Graphics.TOP);
			g.setFont(smallFont);
			
			// This makes the text scrollable.
			g.setClip(0, 34 + 1, 176, 156);

			offsetCounter = 0;
			for (int c2 = stateTimer - 1; c2 < aboutLines.length; c2++)
			{
				g.setColor(0);
				g.drawString(aboutLines[c2], 87, 34 + 1 + (offsetCounter++) * (smallFontHeight + 1) - 1, Graphics.TOP|Graphics.HCENTER);
				g.setColor(0xFFFFFF);
				g.drawString(aboutLines[c2], 88, 34 + 1 + (offsetCounter - 1) * (smallFontHeight + 1), Graphics.TOP|Graphics.HCENTER);
			}
			
			g.setClip(0, 0, 176, 208);

			drawBackButton(g);
			break;
		case STATE_GAME:
			gameScreen.paint(g);
			break;
		case STATE_GAME_OVER:
			if (stateTimer * 4 <= 208)
			{
				drawCurtain(g);
				break;
			}
			g.setFont(largeFont);
			g.setColor(0);
			g.drawString("Game Over", 87, 103, Graphics.HCENTER|Graphics.TOP);
			g.setColor(0xFEE000);
			g.drawString("Game Over", 88, 104, Graphics.HCENTER|Graphics.TOP);
			drawBackButton(g);
			break;
		case STATE_GAME_WON:
			if (stateTimer * 4 <= 208)
			{
				drawCurtain(g);
				break;
			}
			g.setFont(largeFont);
			g.setColor(0);
			g.drawString("Game Completed", 87, 103, Graphics.HCENTER|Graphics.TOP);
			g.setColor(0xFEE000);
			g.drawString("Game Completed", 88, 104, Graphics.HCENTER|Graphics.TOP);
			drawBackButton(g);
			break;
		case STATE_FADING_OUT:
			g.setColor(0xFFFFFF);
			drawBackButton(g);
			break;
		case STATE_OPTIONS:
			g.setFont(menuFont);
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 176, 208);

			g.setColor(0);
			g.drawString("Options", 88, 7, Graphics.HCENTER|Graphics.TOP);
			g.setColor(0xFEE000);
			g.drawString("Options", 89, 8, Graphics.HCENTER|Graphics.TOP);
			
			String levelLine = "Level ";
			if (selectedLevel > 0) 
				levelLine += "<< ";
			else
				levelLine += "   ";
			// Levels are 0-based internally and shown 1-based.
			levelLine += selectedLevel + 1;
			if (selectedLevel < unlockedLevels) levelLine += " >>";

			String soundLine = "Sound ";
			if (!SoundManager.soundEnabled)
			{
				soundLine += "<< OFF >>";
			}
			else
			{
				soundLine += "<< ON >>";
			}

			g.setColor(0);
			g.drawString(levelLine, 88, 84, Graphics.HCENTER|Graphics.TOP);
			g.drawString(soundLine, 88, 124, Graphics.HCENTER|Graphics.TOP);
			

			if (menuIndex == 0)
				g.setColor(0xFFFF00);
			else
				g.setColor(0xA27941);
			g.drawString(levelLine, 89, 85, Graphics.HCENTER|Graphics.TOP);
			
			if (menuIndex == 1)
				g.setColor(0xFFFF00);
			else
				g.setColor(0xA27941);
			g.drawString(soundLine, 89, 125, Graphics.HCENTER|Graphics.TOP);

			drawBackButton(g);
			break;
		case STATE_HIGHSCORE:
			g.setFont(menuFont);
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 176, 208);

			g.setColor(0);
			g.drawString("Scores", 88, 7, Graphics.HCENTER|Graphics.TOP);
			g.setColor(0xFEE000);
			g.drawString("Scores", 89, 8,  Graphics.HCENTER|Graphics.TOP);
		
			for (int loop3 = 0; loop3 < highScores.length; loop3 += 1)
			{
				// The five rows sit 208 / 6 = 34 px apart, at y = 34..170.
				int value = (208 / (highScores.length + 1)) * (loop3 + 1);
				int valueX = 16;
				g.setColor(0);
				String tmp = (loop3 + 1) + ".";

				int offset = menuFont.stringWidth(tmp) + 3; 
				
				g.drawString(tmp, valueX - 1, value - 1, Graphics.LEFT|Graphics.TOP);
				g.drawString(highScoreNames[loop3], valueX - 1 + offset, value - 1, Graphics.LEFT|Graphics.TOP);
				g.drawString(String.valueOf(highScores[loop3]), 176 - valueX - 1, value - 1, Graphics.RIGHT|Graphics.TOP);
				g.setColor(0xA27941);
				g.drawString(tmp, valueX, value, Graphics.LEFT|Graphics.TOP);
				g.setColor(0xFC9201);
				g.drawString(highScoreNames[loop3], valueX + offset, value, Graphics.LEFT|Graphics.TOP);
				g.drawString(String.valueOf(highScores[loop3]), 176 - valueX, value, Graphics.RIGHT|Graphics.TOP);
			}	

			drawBackButton(g);
			break;
		}
	}
	
	/**
	 * Draws the closing curtain effect.
	 */
	protected void drawCurtain(Graphics g)
	{
		g.setColor(0xFFFFFF);
		// Bands of stateTimer * 2 px close from the top and bottom, each edged by a white line. At
		// tick 52 both reach 104 and meet in the middle.
		g.drawLine(0, stateTimer * 2 + 1, 176, stateTimer * 2 + 1); 
		g.drawLine(0, 208 - stateTimer * 2 - 1, 176, 208 - stateTimer * 2 - 1); 
		g.setColor(backgroundColor);
		g.fillRect(0, 0, 176, stateTimer * 2);
		g.fillRect(0, 208 - stateTimer * 2, 176, 208);
	}
	
	/**
	 * Add a score to the highscore table, and shift the locations down.
	 */
	public final void addHighScore(String name, int score)
	{
		// Look for an old score to swap with
		for (int i = 0; i < highScores.length; i += 1)
		{
			// A new score goes before the first strictly lower one, so on a tie the older entry
			// stays ahead. The last entry drops off the table. A score not above any entry is not
			// added.
			if (highScores[i] < score)
			{
				// ...found one lower, so lets shift the stack !
				for (int c = highScores.length - 1; c > i; c -= 1)
				{
					highScores[c] = highScores[c - 1];
					highScoreNames[c] = highScoreNames[c - 1];
				}
				// Save the new highscore, and return;
				highScores[i] = score;
				highScoreNames[i] = name;
				return;
			}
		}
	}
	
	public void showScores()
	{
		inputHandlerState = STATE_HIGHSCORE;
		menuIndex = 4;
		// Clearing the key state keeps a key still held from the previous screen from being taken
		// as a fresh press on the scores screen.
		keyBits = 0;
		newKeyBits = 0;
	}
	
	/**
	 * This function will read a stored file, and build a String out of it.
	 * 
	 * @param bytes The stored file in Bytes to build a String from.
	 * @param offset The start position of reading the Bytes.
	 * @param length The amount of Bytes to read starting from the given offset position.
	 * 
	 * @return value The built String from the read Bytes.
	 */
	public static String readString(byte[] bytes, int offset, int length)
	{
		// Each char takes two bytes, high byte first. An odd trailing byte is ignored, and length
		// 0 gives "".
		char[] chars = new char[length / 2];
		for (int index = 0; index < chars.length; index += 1)
		{
			// Convert high byte and low byte to a char
			chars[index] = (char)(((0xFF & bytes[offset + (index * 2)]) << 8) | (0xFF & bytes[offset + (index * 2) + 1]));
		}
		
		return new String(chars);
	}
	
	/**
	 * This function will store a given String into a byte array.
	 * 
	 * @param text The String to store in Bytes.
	 * @param bytes The byte array to store the text in.
	 * @param offset The position to start writing in the byte array.
	 * 
	 * @return bytesWritten The amount of bytes written into the array.
	 */
	public static int writeString(String text, byte[] bytes, int offset)
	{
		// This returns 2 bytes per char. For example, "AB" writes 4 bytes at offset..offset+3.
		if (text.length() < 1 || text == null) return 0;
		// Declare the lows, highs, bytes to hold values
		byte high;
		byte low;
		char letter;

		// Keep track of the written Bytes
		int bytesWritten = 0;

		// Now loop through all characters in the text
		for (int index = 0; index < text.length(); index += 1)
		{
			letter = text.charAt(index);
			
			// Create the high and low bytes
			high = (byte)((letter & 0xFF00) >> 8);
			low = (byte)(letter & 0x00FF);
			
			// Store the high and low bytes in the byte array and go to the next value
			bytes[offset + (index * 2)] = high;
			bytesWritten += 1;
			bytes[offset + (index * 2) + 1] = low;
			bytesWritten += 1;
		}
		
		// Return the amount of bytes written
		return bytesWritten;
	}

}
