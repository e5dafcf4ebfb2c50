import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
	int level = 0;
	/**
	 * Screen state: 0 is the blank pause, 1 is loading, 2 is play or level change, 3 is clearing,
	 * 4 is game over and 5 is closing.
	 */
	private byte state = 0;
	private int waitTime = 0;  // frames to pause, animate, etc.
    GameBoard board;
    // State & scoring fields
    int score = 0;
    int nextScore = 0;
    // Timing and difficulty
    long ticksCount = 0;
	/**
	 * A piece falls one row each time this many milliseconds of play have passed.
	 */
	int ticksDroptime = 1000;
	
	/**
	 * Rows to clear for each level; level is capped at 6, so it always indexes inside these seven
	 * entries.
	 */
	int rowsToNext[] = {5, 10, 15, 20, 25, 30, 35};
	int remainingRows;
	// Graphics and resources 
	Image[] backgroundBricks = { null, null, null, null };
    Image footer_down;
    Image footer_middle;
    Image gbmask;
    Image backgroundTiles1;
    /**
     * Corners of the full 176x208 screen, used to darken the whole level mask.
     */
    int[] screenCornersX = {0, 176, 176, 0};
    int[] screenCornersY = {0, 0, 208, 208};

    boolean showLevelChange;

    GameScreen() {
		state = 0;
        waitTime = 0; //"Wait for X frames, then go to next state
        showLevelChange = false;
    }
    // Checks for the clearing state
    public final boolean isClearing() {
        return state == 3;
    }
    // Checks whether the game is over
    public final boolean isGameOver() {
        return state == 4;
    }
    // Checks whether the view is closing
    public final boolean isClosing() {
        return state == 5;
    }
    // True while loading or playing (states 0 to 2)
    public final boolean isPlaying() {
        // A single check covers states 0, 1 and 2.
        return state <= 2;
    }
    // Starts over from the first state at the given level
    public final void reset( int level ) { 
        state = 0;
        waitTime = 0;
        this.level = level;
        score = 0;
        nextScore = 0;
        ticksCount = 0;
    }
    public final int getScore() {
        return score;
    }
    public final void resetScore() {
        score = 0;
    }
    // start of the level function
    private final void initLevel() {
    	if( board == null ) {
    		board = new GameBoard( new Point( 10, 19 ) );  
        }
        // reset the board
    	board.spawnPiece();
        board.clearGrid();
        ticksCount = 0;
        // Level 0 gives 1000 ms per row and level 6 gives 1000 - 900 = 100 ms.
        ticksDroptime = 1000 - level * 150;
    } 
    // refresh function
    // this function handles various tasks realted to game updates like: moving items
    // keypad input, spawns new items.
    public final void refresh( int timePassed, int keys, int lastButton ) {
    	switch( state ) {
    	    case 0:
    	        ++waitTime;
    	        // Shows a blank screen for 11 frames before loading starts.
    	        if(waitTime > 10)
    	        {
    	             state = 1;
    	             waitTime = 0;
    	        }
    	    break;
    	    case 1:
	    	    ++waitTime;
	    	    // Loading happens once, on the tenth frame of state 1, so that "Loading..." has
	    	    // been painted first.
	    	    if( waitTime == 10 )
	    	    {
	    	    	for( int i = 0; i < backgroundBricks.length; i++ ) { 
	    	            // The brick images are loaded only once; index i holds the brick for grid
	    	            // value i + 1.
	    	            if( backgroundBricks[i] == null ) {      
	    	                backgroundBricks[i] = HoneycombCanvas.loadImage(new StringBuffer().append("bg4/b0").append(i).toString());
			       }
	    	    }
	    	        if( footer_down == null ) {
	    	            footer_down = HoneycombCanvas.loadImage("bg4/empty_bot3");
	    	    }
	    	    if( footer_middle == null ) {
	    	    	footer_middle = HoneycombCanvas.loadImage("bg4/empty_mid3");
	    	    }
	    	        // The mask is reloaded on every level because its name depends on the level.
	    	        gbmask = HoneycombCanvas.loadImage(new StringBuffer().append("bg4/g00")
	    	            .append(level + 1).toString());

	    	        Image img = Image.createImage( 176, 208 );
			        DirectGraphics gFast = DirectUtils.getDirectGraphics( img.getGraphics() );
	    	        gFast.drawImage( gbmask, 0, 0, Graphics.TOP | Graphics.LEFT, 0 );
	    	        // Draws a semi-transparent black layer over the mask, so the play background
	    	        // is a darkened copy of it.
	    	        gFast.fillPolygon( screenCornersX, 0, screenCornersY, 0, 4, 0x9f000000 /* alpha */ );
	    	        gFast.drawImage( footer_down, 0, 208/* height */, ( Graphics.BOTTOM | Graphics.LEFT ), 0 );
	    	        int offsetY = 208 - footer_down.getHeight();
	    	        // Tiles the middle footer upward from just above the bottom footer until it
	    	        // passes the top edge.
	    	        while( offsetY >= 0 ) {
		                gFast.drawImage( footer_middle, 0, offsetY, Graphics.BOTTOM | Graphics.LEFT, 0 );
		                offsetY -= footer_middle.getHeight();
		               }
	    	        // Makes an immutable copy so the whole background can be drawn in one call
	    	        // each frame.
	    	        backgroundTiles1 = Image.createImage( img );
	    	        //Start the next level
	    	        initLevel();
	    	        // Setting 99 means the next frame reaches 100 and the one after moves to play.
	    	        this.waitTime = 99;
	    	    	 }
	    	    if( this.waitTime > 100 ) {
	    	       this.state = 2;
	    	       this.waitTime = 0;
	    	    }
	    	        break;
	    	   case 2:
	    			// Recomputed every frame, because the board counts cleared rows as they
	    			// happen.
	    			remainingRows = rowsToNext[level] - board.getRowsDeleted();
		    	   if(remainingRows > 0)
		    	   {
		    	       //if not cleared, simulate things
		    		   // key bit masks as passed in by HoneycombCanvas
		    		   boolean left = ((keys & (HoneycombCanvas.NUM4 | HoneycombCanvas.LEFT)) != 0);
		    		   boolean right = ((keys & (HoneycombCanvas.NUM6 | HoneycombCanvas.RIGHT)) != 0);
		    		   boolean rotUp = ((keys & (HoneycombCanvas.NUM2 | HoneycombCanvas.UP)) != 0);
		    		   boolean rotDown = ((keys & (HoneycombCanvas.NUM8 | HoneycombCanvas.DOWN)) != 0);
		    		   boolean bottom = ((keys & (HoneycombCanvas.NUM5 | HoneycombCanvas.SELECT)) != 0);
		    		   simulate(timePassed, left, right, rotUp, rotDown, bottom);
		    	   }
		    	   else {
			    	   if(showLevelChange == false)
			    	   {
			    		   // Plays only on the first frame of the level-change screen.
			    		   SoundManager.instance.playLevelUp();
			    	   }
			    	   showLevelChange = true;
			    	   // Needs a key press, and at least 51 frames on the level-change screen so a
			    	   // held key cannot skip it.
			    	   if(keys!=0 && waitTime > 50)
			    	   {
			    		   // Level 6 is the last entry of rowsToNext, so play stays on it.
			    		   if (level < 6) { 
				    		   level++;
				    	       HoneycombCanvas.reachedLevel = (byte) level;
			    		   }
			    		   // The piece bonus is banked only here or at game over; until then it is
			    		   // shown as part of the live score.
			    		   score += nextScore;
			    		   nextScore = 0;
			    		   // Going back to state 1 reloads the mask for the new level and resets
			    		   // the board.
			    		   this.state=1;
			    		   this.waitTime = 0;
			    		   showLevelChange = false;
			    	   }
			    	   else
			    	   {
			    		   waitTime+=1;
			    	   }
		    	   }
		    	   // The bonus is 4 points for each piece spawned since the grid was last cleared.
		    	   nextScore = board.getPiecesSpawned()*4;
		    	   break;
    	}
    }
   // call for the input keys functions as well as the game over check and gravity
   public void simulate(int timePassed, boolean left, boolean right, 
           boolean rotUp, boolean rotDown, boolean bottom)
   {
	   // True when either of the top two visible rows holds a cell, which ends the game.
	   if(board.reachesTop())
	   {
	       state = 4;
	       score += nextScore;
	       nextScore = 0;
	       SoundManager.instance.playGameOver();
	       return; 
	   }
	   // A new piece appears only after the previous one has locked.
	   if( board.isPieceLanded() ) {
		   board.spawnPiece();
		   // drop the new piece four rows right away
		   for(int i = 0; i < 4; i++){
			  board.stepDown();
		   }
	   }
       // Increment elapsed time
       ticksCount += timePassed;
       // If enough time has passed, apply "gravity"
       if( ticksCount > ticksDroptime ) {
           // Keep the fractional part of the time
           ticksCount %= ticksDroptime;
           board.stepDown();
      } // End of if statement for having enough time for "gravity"
       // Now let's take care of any player movement
       // We will check if a key that performs a particular action has been pressed.
       if (left)
           board.moveLeft();
       else if (right)
           board.moveRight();
       else if (rotUp)
           board.rotateLeft();
       else if (rotDown)
           board.rotateRight();
       else if (bottom) {
	       board.dropToBottom();
       }
   // End of function that simulates a game tick
   }
   // Draws the settled cells and the falling piece
   public void drawBoard(Graphics g)
   {
       // Nothing is drawn before the first level has been set up.
       if(board == null) return;
       int [][] grid = board.getGrid();
       Point size = board.getSize();
       for(int row = 0; row < size.row; row++)
       { 
           for( int col = 0; col< size.col; col++)
           {
        	   if( grid[row][col] != 0) {
        		   // Screen x is col*16+7. Screen y counts up from the bottom: row 0 is drawn at
        		   // 208 - brick height - 2.
        		   g.drawImage( backgroundBricks[ grid[row][col] - 1 ], /* col: offsetX=7, size_x=16*/ col * 16 + 7, /* row: offsetY=2, size_y=11 */ 208 - row * 11 - backgroundBricks[0].getHeight()-2, Graphics.TOP | Graphics.LEFT );
        	   }
           }
           
       }
       Piece p = board.getPiece();
       // Piece types are 1 to 4, so type - 1 picks a brick image from 0 to 3.
       int type = p.type-1;
       // A piece still above the visible rows is not drawn at all.
       if(p.origin.row >= board.getRows()) return;
       for(int i = 0; i < p.size; i++)
       {
           int row = p.cells[i].row + p.origin.row;
           int col = p.cells[i].col + p.origin.col;
           g.drawImage( backgroundBricks[ type ], /* col: offsetX=7, size_x=16*/ col * 16 + 7, /* row: offsetY=2, size_y=11 */ 208 - row * 11 - backgroundBricks[0].getHeight()-2, Graphics.TOP | Graphics.LEFT );
       }
   }
   // paint function
   public final void paint( Graphics g ) {
   	g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
    switch( state ) {
    // case 0 is to just wait 10 frames to show the background screen without any text.
       case 0: {
           g.setColor( HoneycombCanvas.backgroundColor );
           g.fillRect( 0, 0, 176, 208 );
           break;
       }
       case 1: {
           g.setColor( HoneycombCanvas.backgroundColor );
           g.fillRect( 0, 0, 176, 208 );
           g.setColor( 0x000000 );
           // Drawn in black one pixel up and left of the yellow text to give it a shadow.
           g.drawString( "Loading...", 87, 103, Graphics.TOP | Graphics.HCENTER );

           g.setColor( 0xfee000 );
           g.drawString( "Loading...", 88, 104, Graphics.TOP | Graphics.HCENTER );
           break;
       }
       case 2: {
    	   	 g.setClip( 0, 0, 176, 208 );
    	   
    	   	if(showLevelChange)
    	   	{
	   	        g.drawImage( gbmask, 0, 0, Graphics.TOP | Graphics.LEFT );
	   		    
    	   	}
    	   	else
    	   	{
		   	       // draw background
		   	       g.drawImage( backgroundTiles1, 0, 0, Graphics.TOP | Graphics.LEFT );
		
		           drawBoard(g);
				   g.setColor( HoneycombCanvas.backgroundColor );
				   String str = String.valueOf(this.score + this.nextScore);
				   String str2 = String.valueOf(remainingRows);    	   
				   Font font = g.getFont();
				   int sw = font.stringWidth(str);
				   int sh = font.getHeight();
				   int sw2 = font.stringWidth(str2);
				   int arcSize = 10;
				   
				   // The boxes start above and past the screen edges, so only their inner corners
				   // show as rounded.
				   g.fillRoundRect(176 - sw - 5, - 11, 8 + sw + 6, 6 + sh + 6, arcSize, arcSize);
				   g.fillRoundRect(- 9, - 11, 8 + sw2 + 6, 6 + sh + 6, arcSize, arcSize);
				   g.setColor(0xffffff);
				   g.drawRoundRect(176 - sw - 5, - 11, 8 + sw + 6, 6 + sh + 6, arcSize, arcSize);
				   g.drawRoundRect(- 9, - 11, 8 + sw2 + 6, 6 + sh + 6, arcSize, arcSize);
				   
				   g.setColor( 0x000000 );
				   
				   // Black text one pixel off the white text gives it a shadow.
				   g.drawString(str, 174, 1, Graphics.TOP | Graphics.RIGHT );
				   g.drawString(str2, 1, 2, Graphics.TOP | Graphics.LEFT );
				   
				   g.setColor( 0xffffff );
				   g.drawString(str, 175, 1, Graphics.TOP | Graphics.RIGHT );
				   g.drawString(str2, 2, 2, Graphics.TOP | Graphics.LEFT );
    	   	}
		   break;
		 } //case2: end
       }  //switch end  
   } // paint function end
}
