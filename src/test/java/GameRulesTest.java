/*
 * Checks GameBoard's placement, line clearing, rotation and landing on a 10-column board, plus
 * HoneycombCanvas's record encoding of ints and names. Private methods are reached through
 * reflection, and tests write straight into the board's grid to set up a position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the board and the record layout that the jobs rest on. */
public class GameRulesTest extends Handset {
    /**
     * JUnit makes a new instance for each test, so every test gets an empty board.
     */
    private final GameBoard board = new GameBoard(new Point(10, 19));
    /**
     * The same array the board uses, so cells set here are seen by canPlace and spawnPiece.
     */
    private final int[][] grid = board.getGrid();

    /** The board plays its sounds through the running MIDlet's SoundManager. */
    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    @AfterClass
    public static void stopMidlet() throws Exception {
        stop();
    }

    private boolean canPlace(int row, int col) throws Exception {
        Method canPlace = GameBoard.class.getDeclaredMethod("canPlace", Piece.class, int.class, int.class);
        canPlace.setAccessible(true);
        // four cells up one column, two rows apart
        Piece stick = new Piece(1, Point.fromPairs(new int[] {1, 0, 1, 2, 1, 4, 1, 6}));
        // The stick's cells sit one column right of the origin at rows 0, 2, 4 and 6 above it, so
        // canPlace(row, col) tests column col + 1.
        return (Boolean) canPlace.invoke(board, stick, row, col);
    }

    @Test
    public void placementStaysInBoundsOffTheBottomOfEvenColumnsAndAboveFreeCells() throws Exception {
        assertTrue(canPlace(0, 0));
        assertFalse(canPlace(-1, 0));
        assertFalse(canPlace(1, -2));
        assertFalse(canPlace(1, 9));
        // Origin row 20 puts the cells at rows 20 to 26 and is allowed; 21 is not.
        assertTrue(canPlace(20, 0));
        assertFalse(canPlace(21, 0));
        // Column 2 is even and has no cell on row 0, so origin (0, 1) fails while (1, 1) fits.
        assertFalse(canPlace(0, 1));
        assertTrue(canPlace(1, 1));
        grid[3][1] = 1;
        assertFalse(canPlace(1, 0));
        // With a ball at row 3 of column 1, origin 0 fails even though its cells at rows 2 and 4
        // miss it, and only origin 5, above the ball, is allowed.
        assertFalse(canPlace(0, 0));
        assertTrue(canPlace(5, 0));
    }

    @Test
    public void fullLinesOfBothZigzagsClearAndTheRowsAboveFallTwoEach() {
        for (int col = 0; col < 10; col++) {
            grid[1 - col % 2][col] = 1;
            grid[2 + col % 2][col] = 2;
            if (col < 9) grid[7 - col % 2][col] = 3;
        }
        // Clearing happens when the next piece spawns.
        board.spawnPiece();
        assertEquals(2, board.getRowsDeleted());
        assertEquals(9, settledCells(grid));
        assertEquals(3, grid[3][0]);
        // Two lines clear, so each row above falls four rows: the 3 at grid[7][0] lands in
        // grid[3][0] and the one at grid[6][1] in grid[2][1]. The 9 balls of the line that is one
        // short of full stay.
        assertEquals(3, grid[2][1]);
    }

    @Test
    public void rotationWrapsBothWays() {
        board.spawnPiece();
        board.getPiece().origin.row = 5;
        board.rotateLeft();
        assertEquals(5, board.rotation);
        // Rotating swaps in a different Piece from currentRotations, and the origin row 5 carries
        // over to it.
        assertSame(board.currentRotations[5], board.getPiece());
        board.rotateRight();
        assertEquals(0, board.rotation);
        assertEquals(5, board.getPiece().origin.row);
    }

    @Test
    public void aPieceThatCannotFallLocksIntoTheGrid() {
        board.spawnPiece();
        Piece piece = board.getPiece();
        piece.origin.row = 5;
        board.dropToBottom();
        assertTrue(board.isPieceLanded());
        assertEquals(4, settledCells(grid));
        for (int i = 0; i < 4; i++) {
            assertEquals(piece.type, grid[piece.origin.row + piece.cells[i].row][piece.origin.col + piece.cells[i].col]);
        }
    }

    @Test
    public void recordIntsAndTwoByteCharsReadBackAsWritten() throws Exception {
        Method writeInt = HoneycombCanvas.class.getDeclaredMethod("writeInt", int.class, byte[].class, int.class);
        Method readInt = HoneycombCanvas.class.getDeclaredMethod("readInt", byte[].class, int.class);
        writeInt.setAccessible(true);
        readInt.setAccessible(true);
        byte[] record = new byte[22];
        writeInt.invoke(null, 0x01020304, record, 0);
        writeInt.invoke(null, -2, record, 4);
        // Ints are written with the high byte first, so 0x01020304 puts 4 in the last byte.
        assertEquals(4, record[3]);
        assertEquals(0x01020304, readInt.invoke(null, record, 0));
        assertEquals(-2, readInt.invoke(null, record, 4));
        byte[] name = new byte[20];
        assertEquals(8, HoneycombCanvas.writeString("Zo\u00eb\u0141", name, 0));
        assertEquals("Zo\u00eb\u0141", HoneycombCanvas.readString(name, 0, 8));
        assertEquals(0, HoneycombCanvas.writeString("", name, 0));
    }
}
