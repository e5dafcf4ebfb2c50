class Piece {
	// fields
    protected Point   origin;    // current origin in game board
    /**
     * Each piece owns its own copies of these points, so moving one piece never changes the offset
     * table it was built from.
     */
    protected Point[] cells;     // this piece's cells relative to origin
    protected int type; // this piece's type and color
    /**
     * The board code always loops over exactly four cells.
     */
    public final int size = 4; // number of cells in a piece

    // constructor, initialize a piece
    protected Piece( int t, Point[] c ) {  
        type = t;
        //copy the pieces
        cells = new Point[ c.length ];
        for( int i = 0; i < c.length; i++ ) { 
            // Copies each cell so the caller's array can be reused without changing this piece.
            cells[i] = new Point(c[i]);
        }
        // The board sets the real spawn position later.
        origin = new Point( 0, 0 );
    }
}
