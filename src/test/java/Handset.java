import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs PNMidlet in MicroEmulator's headless runtime, sends it keys as the handset does and reads
 * the program's own state.
 */
abstract class Handset {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, BACK = -7;
    static final int NUM2 = '2', NUM4 = '4', NUM5 = '5', NUM6 = '6', NUM8 = '8';
    static final byte TITLE = 1, MAIN_MENU = 2, HELP = 4, ABOUT = 5, GAME = 6, GAME_OVER = 8,
            HIGHSCORE = 11, OPTIONS = 12;

    private static boolean emulatorStarted;

    /** Ends the running MIDlet, if any, then starts PNMidlet anew and waits until its title takes keys. */
    static void start() throws Exception {
        if (!emulatorStarted) {
            emulatorStarted = true;
            Headless.main(new String[] {"--appclassloader", "system", "PNMidlet"});
        } else {
            stop();
            PNMidlet.game = null;
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitUntil(() -> PNMidlet.game != null && state() == TITLE && (Integer) get("stateTimer") > 30);
    }

    /** Ends the game loop as the runtime's destroyApp does, and waits until it has saved and ended. */
    static void stop() throws Exception {
        if (running()) PNMidlet.game.destroy();
        waitUntil(() -> !running() && !looping());
    }

    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() == PNMidlet.instance;
    }

    /** True while a thread is still in the game's main loop. */
    static boolean looping() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("HoneycombCanvas") && frame.getMethodName().equals("run")) return true;
            }
        }
        return false;
    }

    /** Presses and releases a key, and waits until the frame that acts on it has passed. */
    static void press(int keyCode) throws Exception {
        send(keyCode);
        waitUntil(() -> (Integer) get("keyBits") == 0 && (Integer) get("prevKeyBits") == 0);
    }

    /** Presses and releases a key through the runtime's events, and waits until they are delivered. */
    static void send(int keyCode) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(PNMidlet.instance).getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        AtomicBoolean delivered = new AtomicBoolean();
        Display.getDisplay(PNMidlet.instance).callSerially(() -> delivered.set(true));
        waitUntil(delivered::get);
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static byte state() throws Exception {
        return (Byte) get("inputHandlerState");
    }

    static GameScreen screen() throws Exception {
        return (GameScreen) get("gameScreen");
    }

    static Displayable shown() {
        return Display.getDisplay(PNMidlet.instance).getCurrent();
    }

    /** A field of the running HoneycombCanvas, static or not. */
    static Object get(String name) throws Exception {
        return field(HoneycombCanvas.class, name).get(PNMidlet.game);
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** How many cells of the grid hold a settled ball. */
    static int settledCells(int[][] grid) {
        int settled = 0;
        for (int[] cells : grid) {
            for (int cell : cells) {
                if (cell != 0) settled++;
            }
        }
        return settled;
    }

    /** From the main menu, starts a new game and waits until a piece falls in sight. */
    static GameScreen newGame() throws Exception {
        press(SELECT);
        waitUntil(() -> state() == GAME);
        GameScreen screen = screen();
        waitUntil(() -> field(GameScreen.class, "state").getByte(screen) == 2
                && screen.board.getPiece().origin.row < screen.board.getRows());
        return screen;
    }
}
