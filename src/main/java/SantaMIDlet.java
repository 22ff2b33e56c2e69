/*
 * Shows the game by building a single MainCanvas on the first startApp and making it current,
 * reusing that canvas on later starts; destroyApp clears the canvas's running flag and stops the
 * sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game's full-screen canvas.
 */
public final class SantaMIDlet extends MIDlet {

    static SantaMIDlet midlet;
    MainCanvas canvas;

    public SantaMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        if (canvas == null) canvas = new MainCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.running = false;
        Sound.stop();
    }
}
