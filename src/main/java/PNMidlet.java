import javax.microedition.midlet.MIDlet;

// Main entry point for the MIDlet — instantiated and started by the Java Midlet runtime. It creates and initializes the HoneycombCanvas instance
public class PNMidlet extends MIDlet {
    /**
     * Set before anything else is built, so the rest of the program can reach this MIDlet through
     * this static field.
     */
    static PNMidlet instance;
    static HoneycombCanvas game;

    public PNMidlet() {
        instance = this;
        // SoundManager needs this MIDlet to load its resources, and it is created before the canvas so
        // that SoundManager.instance is already set when the board plays sounds.
        SoundManager.getInstance(this);
        game = new HoneycombCanvas();
    }

    public final void startApp() {     /*startApp() and pauseApp() delegate lifecycle events to the HoneycombCanvas object, while destroyApp() 
    calls game.destroy() and then notifies the platform that the MIDlet has been destroyed*/
        game.resume();
    }

    public final void pauseApp() {
        game.pause();
    }

    public final void destroyApp(boolean unconditional) {
        game.destroy();
        notifyDestroyed();
    }
}
