/*
 * Drives PNMidlet through whole player tasks by key presses and checks each result by reading the
 * canvas's private fields through reflection. Before every test Handset.start ends any running
 * MIDlet and starts a new one at the title, so most tests first press SELECT to reach the main
 * menu. Helpers read menuIndex and stateTimer, seed the static high-score tables, draw zigzag
 * lines straight into the live grid, and play a short game to its over screen. Static fields such
 * as the score tables and SoundManager.soundEnabled outlive a restart, so tests that rely on them
 * set them first or put them back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/** One test a job, each on a freshly started PNMidlet. */
public class GameJobsTest extends Handset {
    @Before
    public void startMidlet() throws Exception {
        start();
    }

    @AfterClass
    public static void stopMidlet() throws Exception {
        stop();
    }

    /**
     * Reads the canvas's byte field by name; the cast to Byte fails if the field's type changes.
     */
    private static byte menuIndex() throws Exception {
        return (Byte) get("menuIndex");
    }

    private static int stateTimer() throws Exception {
        return (Integer) get("stateTimer");
    }

    /**
     * Copies the first five entries of each array into the static tables, so both arrays need at
     * least five elements.
     */
    private static void setTable(int[] scores, String[] names) {
        System.arraycopy(scores, 0, HoneycombCanvas.highScores, 0, 5);
        System.arraycopy(names, 0, HoneycombCanvas.highScoreNames, 0, 5);
    }

    /** One zigzag line over rows row and row + 1: even columns high, odd columns low. */
    private static void fillLine(int[][] grid, int row) {
        for (int col = 0; col < grid[row].length; col++) {
            // The row is row + 1 for even columns and row for odd ones: with row 0, column 0 gets
            // grid[1][0] and column 1 gets grid[0][1]. Cells that are already set, such as balls
            // of a landed piece, are left as they are.
            if (grid[row + 1 - col % 2][col] == 0) grid[row + 1 - col % 2][col] = 1;
        }
    }

    /** Plays a game that scores 4, then fills a cell of the top rows and waits out the curtain. */
    private static void gameOver() throws Exception {
        GameScreen screen = newGame();
        press(NUM5);
        waitUntil(() -> screen.nextScore == 4);
        // A ball in the top rows sets off the game-over state once the next piece comes.
        screen.board.getGrid()[17][1] = 1;
        // stateTimer * 4 > 208 holds from stateTimer 53 on, so the helper returns only after that
        // many steps of the game-over state.
        waitUntil(() -> state() == GAME_OVER && stateTimer() * 4 > 208);
    }

    @Test
    public void titleThenAKeyOpensTheMainMenu() throws Exception {
        assertEquals(TITLE, state());
        press(NUM5);
        assertEquals(MAIN_MENU, state());
        assertEquals(1, menuIndex());
    }

    @Test
    public void menuWrapsAndSkipsContinueUntilAGameRuns() throws Exception {
        press(SELECT);
        press(UP);
        // With no game running, UP from index 1 skips index 0 and wraps to 6, and DOWN from 6
        // wraps back to 1.
        assertEquals(6, menuIndex());
        press(DOWN);
        assertEquals(1, menuIndex());
        newGame();
        press(BACK);
        press(UP);
        press(UP);
        // Once a game exists, two UPs from index 1 pass through 0 to 6, and DOWN from 6 now stops
        // at 0.
        assertEquals(6, menuIndex());
        press(DOWN);
        assertEquals(0, menuIndex());
    }

    @Test
    public void aNewGameSpawnsAPieceThatFallsMovesTurnsAndDrops() throws Exception {
        press(SELECT);
        GameBoard board = newGame().board;
        Piece piece = board.getPiece();
        int row = piece.origin.row, col = piece.origin.col;
        // Row numbers fall as the piece falls, so a smaller origin row shows it has moved down.
        waitUntil(() -> piece.origin.row < row);
        press(NUM4);
        assertEquals(col - 1, piece.origin.col);
        press(NUM6);
        assertEquals(col, piece.origin.col);
        press(NUM2);
        // Rotating left from 0 wraps to 5, and rotating right from 5 wraps back to 0.
        assertEquals(5, board.rotation);
        press(NUM8);
        assertEquals(0, board.rotation);
        press(NUM5);
        GameScreen screen = screen();
        // Dropping the four-ball piece adds 4 to score plus nextScore, and the grid then holds
        // exactly its 4 balls.
        waitUntil(() -> screen.score + screen.nextScore == 4);
        assertEquals(4, settledCells(board.getGrid()));
    }

    @Test
    public void clearedLinesCountDownToTheLevelPictureThenTheNextLevelUnlocks() throws Exception {
        press(SELECT);
        GameScreen screen = newGame();
        int[][] grid = screen.board.getGrid();
        fillLine(grid, 0);
        press(NUM5);
        // Clearing the first line brings remainingRows down to 4; the four lines drawn next clear
        // the rest and bring up the level picture.
        waitUntil(() -> screen.remainingRows == 4);
        for (int row = 0; row < 8; row += 2) fillLine(grid, row);
        press(NUM5);
        waitUntil(() -> screen.showLevelChange);
        int dropTime = screen.ticksDroptime;
        // waitTime is read reflectively, and 5 is only pressed once it has passed 50.
        waitUntil(() -> field(GameScreen.class, "waitTime").getInt(screen) > 50);
        press(NUM5);
        waitUntil(() -> screen.level == 1 && screen.isPlaying() && !screen.showLevelChange);
        assertEquals(1, HoneycombCanvas.reachedLevel);
        // The new level drops pieces sooner than the recorded dropTime.
        waitUntil(() -> screen.ticksDroptime < dropTime);
        press(BACK);
        press(DOWN);
        press(DOWN);
        press(SELECT);
        assertEquals(OPTIONS, state());
        press(RIGHT);
        // Reaching level 1 unlocks it in the options, so RIGHT can select it.
        assertEquals((byte) 1, get("selectedLevel"));
    }

    @Test
    public void gameOverAsksNoNameWhenTheScoreDoesNotBeatTheLastEntry() throws Exception {
        press(SELECT);
        gameOver();
        // Raising the last entry to 4 makes the score tie it rather than beat it, so no name is
        // asked for and the canvas stays on the display.
        HoneycombCanvas.highScores[4] = 4;
        press(BACK);
        assertEquals(MAIN_MENU, state());
        assertSame(PNMidlet.game, shown());
    }

    @Test
    public void aNameForABeatenTableGoesInItsPlaceThenScoresShow() throws Exception {
        press(SELECT);
        setTable(new int[] {9, 7, 5, 3, 1}, new String[] {"A", "B", "C", "D", "E"});
        gameOver();
        // send only waits for delivery, because the name box may take the display before the key's
        // frame passes.
        send(BACK);
        waitUntil(() -> shown() instanceof NameEntryBox);
        NameEntryBox box = (NameEntryBox) shown();
        box.setString("Zed");
        // Calls the box's private OK command directly, as the handset's soft key would.
        box.commandAction((Command) field(NameEntryBox.class, "okCommand").get(box), box);
        // Score 4 beats 3 but not 5, so it goes in at index 3, the entries below move down one
        // place and the last, 1, drops out.
        assertArrayEquals(new int[] {9, 7, 5, 4, 3}, HoneycombCanvas.highScores);
        assertArrayEquals(new String[] {"A", "B", "C", "Zed", "D"}, HoneycombCanvas.highScoreNames);
        assertEquals(HIGHSCORE, state());
        // the runtime switches the screen back on its own event thread
        waitUntil(() -> shown() == PNMidlet.game && stateTimer() > 2);
    }

    @Test
    public void continueGoesOnWithTheSameGame() throws Exception {
        press(SELECT);
        GameScreen screen = newGame();
        press(NUM5);
        waitUntil(() -> screen.nextScore == 4);
        press(BACK);
        assertEquals(MAIN_MENU, state());
        // After BACK from a running game, one UP reaches index 0, which the game treats as
        // continue.
        press(UP);
        press(SELECT);
        assertEquals(GAME, state());
        assertSame(screen, screen());
        assertEquals(4, screen.score + screen.nextScore);
        Piece piece = screen.board.getPiece();
        int row = piece.origin.row;
        waitUntil(() -> piece.origin.row < row);
    }

    @Test
    public void helpAndAboutScrollWithinTheirTextAndGoBack() throws Exception {
        press(SELECT);
        press(DOWN);
        press(SELECT);
        assertEquals(HELP, state());
        press(UP);
        // In HELP, stateTimer holds the scroll position: UP at the start leaves it at 1.
        assertEquals(1, stateTimer());
        int lastTop = ((String[]) get("helpLines")).length - 10;
        // One DOWN more than needed shows the scroll stops at helpLines.length - 10; with 25 lines
        // it would stop at 15.
        for (int i = 0; i <= lastTop; i++) press(DOWN);
        assertEquals(lastTop, stateTimer());
        press(BACK);
        assertEquals(MAIN_MENU, state());
        for (int i = 0; i < 4; i++) press(DOWN);
        press(SELECT);
        assertEquals(ABOUT, state());
        press(DOWN);
        assertEquals(1, stateTimer());
        press(BACK);
        assertEquals(MAIN_MENU, state());
    }

    @Test
    public void optionsKeepTheLevelUnlockedAndToggleTheSound() throws Exception {
        // soundF is read reflectively so the test can see whether the menu sound plays.
        Sound menuSound = (Sound) field(SoundManager.class, "soundF").get(null);
        SoundManager.soundEnabled = true;
        press(SELECT);
        press(DOWN);
        press(DOWN);
        press(SELECT);
        assertEquals(OPTIONS, state());
        byte unlocked = (Byte) get("unlockedLevels");
        // One press more than unlockedLevels shows that the selection stops at the highest
        // unlocked level and, below, at 0.
        for (int i = 0; i <= unlocked; i++) press(RIGHT);
        assertEquals(unlocked, get("selectedLevel"));
        for (int i = 0; i <= unlocked; i++) press(LEFT);
        assertEquals((byte) 0, get("selectedLevel"));
        press(DOWN);
        press(LEFT);
        assertFalse(SoundManager.soundEnabled);
        press(BACK);
        // Stops anything already playing, so the check sees only what the next menu move starts.
        SoundManager.instance.stopAll();
        press(DOWN);
        assertFalse(menuSound.getState() == Sound.SOUND_PLAYING);
        press(DOWN);
        press(SELECT);
        press(DOWN);
        press(RIGHT);
        assertTrue(SoundManager.soundEnabled);
        press(BACK);
        SoundManager.instance.stopAll();
        press(DOWN);
        assertTrue(menuSound.getState() == Sound.SOUND_PLAYING);
    }

    @Test
    public void recordsSavedWhenTheRuntimeEndsTheMidletAreReadAtTheNextStart() throws Exception {
        press(SELECT);
        int[] scores = {50, 40, 30, 20, 10};
        String[] names = {"Ann", "Bo", "Cy", "Di", "\u00c9d"};
        setTable(scores, names);
        HoneycombCanvas.reachedLevel = 3;
        // The canvas copies reachedLevel into unlockedLevels itself, so the test waits for that
        // before ending the MIDlet.
        waitUntil(() -> (Byte) get("unlockedLevels") == 3);
        SoundManager.soundEnabled = false;
        // Ends the MIDlet through the runtime's destroyApp, the path on which the records are
        // saved.
        MIDletBridge.getMIDletAccess(PNMidlet.instance).destroyApp(true);
        waitUntil(() -> !looping());
        // A new VM starts with none of it
        setTable(new int[5], new String[] {"", "", "", "", ""});
        // Clearing recordBuffer and the static values makes every value checked after start come
        // from the saved record; the accented name checks that characters beyond ASCII survive.
        Arrays.fill((byte[]) get("recordBuffer"), (byte) 0);
        field(HoneycombCanvas.class, "unlockedLevels").setByte(null, (byte) 0);
        SoundManager.soundEnabled = true;
        start();
        assertArrayEquals(scores, HoneycombCanvas.highScores);
        assertArrayEquals(names, HoneycombCanvas.highScoreNames);
        assertEquals((byte) 3, get("unlockedLevels"));
        assertFalse(SoundManager.soundEnabled);
        // soundEnabled is static and outlives the restart, so it is turned back on for later
        // tests.
        SoundManager.soundEnabled = true;
    }

    @Test
    public void exitAndBackInTheMenuEndTheMidlet() throws Exception {
        press(SELECT);
        // With no game running, UP from index 1 reaches the exit entry at 6.
        press(UP);
        press(SELECT);
        waitUntil(() -> !running());
        start();
        press(SELECT);
        press(BACK);
        waitUntil(() -> !running());
    }

    @Test
    public void whileTheRuntimeHasPausedTheMidletTheGameStands() throws Exception {
        press(SELECT);
        GameScreen screen = newGame();
        MIDletAccess access = MIDletBridge.getMIDletAccess(PNMidlet.instance);
        access.pauseApp();
        // The pause lets any frame already under way finish before the values are sampled.
        Thread.sleep(100);
        int timer = stateTimer();
        long ticks = screen.ticksCount;
        Thread.sleep(300);
        assertEquals(timer, stateTimer());
        assertEquals(ticks, screen.ticksCount);
        access.startApp();
        // After startApp both the tick count and stateTimer move again.
        waitUntil(() -> screen.ticksCount != ticks && stateTimer() > timer);
    }
}
