import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

class NameEntryBox extends TextBox implements CommandListener {
	private final Command okCommand;

	private int score;
	NameEntryBox(int score) {
        // Input is limited to 10 characters.
        super("Enter your name:", "", 10, TextField.ANY);
        this.score = score;
        setString( "" ); 
        okCommand = new Command( "OK", Command.OK, 1 );
        this.addCommand( okCommand );
        this.setCommandListener( this );
        // Upon success, call game.showScores()
    }
	// Handles the OK command
        public void commandAction( Command c, Displayable d ) {
            if( c == okCommand ) {
           	    // Tell game to save the topscore
           	    PNMidlet.game.addHighScore( this.getString(), score );
           	    // Reset the box for next highscore
           	    setString( "" );
                // Press OK during name entry, here we come.
                PNMidlet.game.showScores();
                PNMidlet.game.resume();
            }
        }
 	}
