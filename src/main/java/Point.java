// Integer point used for positions, offsets, or origins.
class Point {
	// Public field that store x-cord and y-cord  
	public int col;
    /**
     * Row 0 is the bottom row of the board; a higher row is higher on the screen.
     */
    public int row;
    //If we have a source object of the same type (for copying), we call constructor that copies from another Point.
    public Point(Point src) {  //Copy constructor for Point objects. Copies the X and Y coordinates 
                               //from another Point (src) into the new object.
    	if( src != null ) {
            col = src.col;
            row = src.row;
            //*if the input is null it sets both X and Y to 0 (safe default)
        } else {
            // A null source gives (0, 0).
            row = col = 0;
        }
    }
    //*If no source object is provided, we call constructor that initializes X and Y explicitly.
    public Point(int x, int y) {
        col = x;
        row = y;
    }
    //  converts an array of integers into an array of Point objects.
    // Each Point is made by taking two consecutive numbers from the array — the first is x and the second is y.
    public static Point[] fromPairs( int[] pts ) {
        if( pts != null ) {
            // An odd-length array drops its last value; for example {1,0, 1,2, 1} gives two
            // points.
            Point[] points = new Point[ pts.length / 2 ];
            for( int i = 0; i < points.length; i++ ) {
            	                // x      // y
                points[i] = new Point( pts[i + i], pts[i + i + 1] ); // no need for multi,  it is x2 = i + i
             } 
            return points;  //Finally, the method returns an array of Point objects. 
        }
        // A null input returns null, not an empty array.
        return null;
    }
}
/* In short it is about the input defining a shape — making a list of Point objects from flat coordinate data.*/

// All this class is doing is constructing Point objects (x, y pairs) in various ways — from other Points, from coordinate pairs, or from arrays — 
//basically setting up location data for game pieces and board layouts.
