import java.util.Random;

/**
 * The grid has size.row visible rows plus 8 hidden rows above them. Cells hold 0 when empty or a
 * piece type from 1 to 4.
 */
class GameBoard {
    private Random rand = null;
    private Point  size = null;
    private int[][] grid = null;
    Piece currentPiece;
    /**
     * Both sets are shared static arrays from allPieces, so their Piece objects are reused across
     * spawns.
     */
    Piece[] currentRotations;   // rotation set of the current piece
    Piece[] nextRotations;      // rotation set of the next piece
    int rotation;
	boolean pieceLanded;
	int rowsDeleted;
	int piecesSpawned;
    //class constructor 
    public GameBoard( Point dim ) {
        //Retrieve the size of the whole board; need int width to determine how wide the piece can be.
    	size = dim;
    	// This enforces a minimum width of 5 by changing the caller's Point itself.
    	if(size.col < 5) {
    		size.col = 5;
    	}
        // The 8 hidden rows above the board give room to spawn and move pieces.
        grid = new int[ totalRows() ][];
        for( int i = 0; i < totalRows(); i++ ) {
            grid[i] = new int[ size.col ];
        }
        currentPiece = null;
        nextRotations = null;
        currentRotations = null;
        pieceLanded = true;
        initShapes();
        clearGrid();
        rand = new Random();
        rowsDeleted = 0;
        piecesSpawned = 0;
    }
    /**
     * True when anything has settled in either of the top two visible rows; the caller treats that
     * as game over.
     */
    boolean reachesTop() {
    	for(int i = 0; i < size.col; i++)
    	{
    		if(grid[size.row-1][i] != 0) {
    			return true;
    		}
    	}
    	for(int i = 0; i < size.col; i++)
    	{
    		if(grid[size.row-2][i] != 0) {
    			return true;
    		}
    	}
    	return false;
    }
    boolean isPieceLanded() {
        return pieceLanded;
    }
    public final int getRowsDeleted() {
        return this.rowsDeleted;
    }
    public final int getPiecesSpawned() {
        return this.piecesSpawned;
    }
    void spawnPiece() {
    	// Every full line is cleared before the next piece appears, with one sound per pass that
    	// finds any.
    	while(clearFullLines() > 0)
    	{
    		SoundManager.instance.playLineClear();
    	}
    	pieceLanded = false;
    	// The board keeps one set ahead: the set drawn now becomes next, and the previous one
    	// becomes current.
    	currentRotations = nextRotations;
        int next = rand.nextInt() % 4;
        // Folds negative remainders, giving a set index from 0 to 3.
        if( next < 0 ) next = -next;
        nextRotations = allPieces[ next ];
        // on the first call there is no current set yet, so spawn again
        if( currentRotations == null )
        	spawnPiece();         
        rotation = 0;
        currentPiece = currentRotations[ rotation ];
        if( currentPiece == null ) spawnPiece();  
        // With 10 columns this spawns at column 2, just above the visible rows.
        currentPiece.origin.col = size.col / 4;
        currentPiece.origin.row = size.row;
        // Counts pieces spawned since the last clearGrid; it feeds the score bonus.
        ++piecesSpawned;
    } 
    // Moves the current piece one row down, or locks it in place when it cannot move
    void stepDown() {
    	if( currentPiece == null )
    		return;
    	if( canPlace( currentPiece, currentPiece.origin.row - 1, currentPiece.origin.col ) ) {
    		currentPiece.origin.row--;
    	} else {
    		// When the piece cannot move down, it locks in place.
    		SoundManager.instance.playLand();
    		placePiece();
    		pieceLanded = true;
    	}
    }
    void dropToBottom() {
    	if( currentPiece == null )
    		return;
        // Ignore input while the piece is still above the visible board
        if( currentPiece.origin.row >= size.row )
        	return;
        int prevRow;
        do {
            prevRow = currentPiece.origin.row;
            stepDown();
        }  while (prevRow != currentPiece.origin.row && pieceLanded == false);
    }
    void moveLeft() {
    	if( currentPiece == null )
    		return;
        if( currentPiece.origin.row >= size.row )
        	return;
        SoundManager.instance.playMove();
    	// Attempt to shift the current shape left by dropping the current origin column by 1
        --currentPiece.origin.col;
        // Validate the current shift
        if( canPlace( currentPiece, currentPiece.origin.row, currentPiece.origin.col ) == false ) {
        	// The current shift is invalid, move the shape back to its original position
        	currentPiece.origin.col++;
        }
    }
    void moveRight() {
    	if( currentPiece == null )
    		return;
        if( currentPiece.origin.row >= size.row )
        	return;
        SoundManager.instance.playMove();
    	currentPiece.origin.col++;
        if( canPlace( currentPiece, currentPiece.origin.row, currentPiece.origin.col ) == false ) {
        	currentPiece.origin.col--;
        }
    }
    void rotateLeft() {
    	if( currentPiece == null )
    		return;
        if( currentPiece.origin.row >= size.row )
        	return;
        SoundManager.instance.playMove();
        // A rotation set has six steps, so left from step 0 wraps to 5.
        int nRotate = ( rotation < 1 ) ? 5
         : rotation - 1;
        // Check if the shape can be placed without violating any rules
        if( !canPlace(currentRotations[nRotate], currentPiece.origin.row, currentPiece.origin.col) ) {
            return;
        }
        // Rotating swaps in a different Piece object; the old origin is moved onto it so the
        // position is kept.
        Point prevOrigin = currentPiece.origin;
        // If so, rotate the shape
        rotation = nRotate;
        currentPiece = currentRotations[rotation];
        //  preserve the original shape origin
        currentPiece.origin = prevOrigin;
    }
    void rotateRight() {
    	if( currentPiece == null )
    		return;
        if( currentPiece.origin.row >= size.row )
        	return;
        SoundManager.instance.playMove();
        // Right from step 5 wraps to 0.
        int nRotate = ( rotation < 5 ) ? rotation + 1
         : 0;
        // Check if the shape can be placed without violating any rules
        if( !canPlace(currentRotations[nRotate], currentPiece.origin.row, currentPiece.origin.col) ) {
            return;
        }
        Point prevOrigin = currentPiece.origin;
        // If so, rotate the shape
        rotation = nRotate;
        currentPiece = currentRotations[rotation];
        // Preserve the original shape origin
        currentPiece.origin = prevOrigin;
    }
    // Drawing helper
    Piece getPiece() {
        return currentPiece;
    }
    // Drawing helper
    int[][] getGrid() {
        return grid;
    }
    // Optimization helper
    Point getSize() {
        // Returns a copy, so callers cannot resize the board.
        return new Point( size );
    }
    void clearGrid() {
        for( int i = 0; i < totalRows(); i++ ) {
            for(int j = 0; j<size.col; j++) {
            	grid[i][j] = 0;
            }
       }
        // Resets both counters, which ends the level's progress and bonus.
        rowsDeleted = 0;
        piecesSpawned = 0;
    }
    int getRows() {
        return size.row;
    }
    /** Checks whether a shape fits at the given position
      *
      * @param shape shape to check
      * @param origRow original row
      *    
      * @param origCol original column
      *
      * @return true if the shape can be placed at origRow, origCol; false otherwise
      */
    private boolean canPlace(Piece shape, int origRow, int origCol) {
    	
        for( int i = 0; i < shape.size; i++ ) {
             int col = shape.cells[i].col+
                  origCol;
           int row = shape.cells[i].row + origRow;
             // Simple out-of-bounds checks first
             if( col < 0 || row < 0 || col >= size.col || row >= totalRows() ) {
                 return false;
            }
           //*Make sure there is no shape here
             if( grid[ row ][ col ] != 0) {
                return false;
      }
             // even columns cannot use the bottom row
             if (col %2 ==0 && row < 1) {
             	return false;
             }
             // and the cell below must be free
             if( row >= 1 && grid[ row - 1][ col ] != 0) {
                 return false;
            }
        } 
        return true;
   } 
    
    private void placePiece() {
        for( int i = 0; i < currentPiece.size; i++ ) {
            int col = currentPiece.cells[i].col + currentPiece.origin.col;
            int row = currentPiece.cells[i].row + currentPiece.origin.row;
            // Writes the piece type into the grid; callers check the position with canPlace first.
            grid[ row ][ col ] = currentPiece.type;
       }
      
   }
  // Clears every full zigzag row pair and returns how many were cleared
    private int clearFullLines() {
      
      int cleared = 0;
      for( int row = 0; row < size.row; row++ ) {
          boolean filledRow = true;
          for( int col = 0; col < size.col; col++ ) {
              // A line zigzags over two grid rows. In the first pattern, even columns use row + 1
              // and odd columns use row.
              if( grid[ row + 1 - col % 2 ][ col ] == 0) {
                  filledRow = false;
                  break; 
             }
        }
        if( filledRow == false ) {
            filledRow = true;
            for( int col = 0; col < size.col; col++ ) {
                 // The second pattern is the other way round: even columns use row and odd columns
                 // use row + 1.
                 if( grid[ row + 1 - (col + 1) % 2 ][ col ] == 0) {
                     filledRow = false;
                     break;
                }
          }
       }
          if( filledRow ) {
         // Row is full, shift down all rows above.
             // To make it faster, we will instead swap grid rows instead of copying.
             for( int col = 0; col < size.col; col++ ) {
                // Empties both rows of the full line.
                grid[ row + 1 ][ col ] = 0;
                grid[ row ][ col ] = 0;
            }
             int[] tmp = grid[ row ];
             int[] next = grid[ row +1];
             // Shifts everything above down by two rows, then reuses the two emptied arrays as the
             // top rows.
             for( int row2 = row; row2 < totalRows() - 2; row2++ ) {
                 grid[ row2 ] = grid[ row2 + 2 ];
            }
          grid[ totalRows() - 1 ] = tmp;
      grid[ totalRows() - 2 ] = next;
           cleared++;
      }
   }
      // Counts cleared lines, which drive the level goal.
      rowsDeleted += cleared;
      return cleared;
    }
    // Board rows plus 8 extra rows above
    private int totalRows() {
     // Example: 19 visible rows give 27 grid rows.
     return size.row + 8;
    }
    // Cell offsets as (col, row) pairs, one line per rotation
    private static final int boxShapes[][] = {
    	{0, 1,   0, 3,   1, 0,   1, 2},
    	{0, 1,   1, 0,   1, 2,   2, 1},
    	{0, 0,   0, 2,   1, 1,   1, 3},  
    };
    private static final int hookShapes[][] = {
    	{1, 0,   1, 2,   1, 4,   2, 1},
    	{0, 2,   1, 1,   2, 0,   2, 2},
    	{0, 0,   1, 1,   1, 3,   2, 2},
    	{1, 0,   1, 2,   1, 4,   0, 3},
    	{0, 0,   0, 2,   1, 1,   2, 0},
    	{0, 1,   1, 0,   1, 2,   2, 3},
    };
    private static final int stickShapes[][] = {
    	{1, 0,   1, 2,   1, 4,   1, 6},  
    	{0, 1,   1, 2,   2, 3,   3, 4},
    	{0, 3,   1, 2,   2, 1,   3, 0},  
    };
    private static final int mirroredHookShapes[][] = {
    	{1, 0,   1, 2,   1, 4,   2, 3},
    	{0, 2,   1, 1,   2, 0,   1, 3},
    	{0, 0,   1, 1,   2, 2,   0, 2},
    	{1, 0,   1, 2,   1, 4,   0, 1},
    	{0, 3,   1, 2,   2, 1,   1, 0},
    	{0, 0,   1, 1,   2, 2,   2, 0},
    };
    
    public static Piece [][] allPieces = {null, null, null, null};
    // Builds the six-step rotation set of each piece type
    void initShapes() {
        Piece t1 = new Piece( 1, Point.fromPairs(boxShapes[0]) );
        Piece t2 = new Piece( 1, Point.fromPairs(boxShapes[1]) );
        Piece t3 = new Piece( 1, Point.fromPairs(boxShapes[2]) );
        // The three rotations are repeated to fill six steps, so the same Piece objects and their
        // origins are shared.
        Piece[] box = new Piece[] {
        		t1,t2,t3,t1,t2,t3
        };
        // The rotations are listed in reverse table order.
        Piece[] hook = new Piece[] {
        		new Piece( 2, Point.fromPairs(hookShapes[5]) ),
        		new Piece( 2, Point.fromPairs(hookShapes[4]) ),
        		new Piece( 2, Point.fromPairs(hookShapes[3]) ),
                new Piece( 2, Point.fromPairs(hookShapes[2]) ),
        		new Piece( 2, Point.fromPairs(hookShapes[1]) ),
        		new Piece( 2, Point.fromPairs(hookShapes[0]) ),
        };
        Piece[] mirroredHook = new Piece[] {
        		new Piece( 3, Point.fromPairs(mirroredHookShapes[5]) ),
        		new Piece( 3, Point.fromPairs(mirroredHookShapes[4]) ),
        		new Piece( 3, Point.fromPairs(mirroredHookShapes[3]) ),
                new Piece( 3, Point.fromPairs(mirroredHookShapes[2]) ),
        		new Piece( 3, Point.fromPairs(mirroredHookShapes[1]) ),
        		new Piece( 3, Point.fromPairs(mirroredHookShapes[0]) ),
        };
        Piece l1 = new Piece( 4, Point.fromPairs(stickShapes[0]) );
        Piece l2 = new Piece( 4, Point.fromPairs(stickShapes[1]) );
        Piece l3 = new Piece( 4, Point.fromPairs(stickShapes[2]) );
        Piece[] stick = new Piece[] {
           		l1,l2,l3,l1,l2,l3
           };
        //*The size of this array defines the numeber of different Pieces
        allPieces[0] = stick;
        allPieces[1] = box;
        allPieces[2] = hook;
        allPieces[3] = mirroredHook;
        }
    // end of class GameBoard
}
