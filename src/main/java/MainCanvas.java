import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The MIDlet's full-screen canvas. Shows the menus (GameCanvas) or the game (BounceCanvas),
 * as GameState.activeScreen says, hands them paint and the keys, and runs the loop that repaints them.
 */
public final class MainCanvas extends Canvas implements Runnable {

    SantaMIDlet midlet;
    GameCanvas menus = new GameCanvas();
    BounceCanvas game = new BounceCanvas();
    boolean running = true;

    public MainCanvas(SantaMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // The loop starts as soon as the canvas is built.
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            // Screen changes happen only here on the loop thread, at most a frame after a request.
            if (GameState.nextState == 1) { // Menus ask for the game
                GameState.nextState = 0;
                GameState.activeScreen = 1;
            } else if (GameState.nextState == 2) { // EXIT, YES
                GameState.nextState = 0;
                // Returning ends this loop. No later frame runs, so frameCounter stops.
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
                return;
            }
            // Counted on every frame, in the game as well as the menus. The tests time their waits
            // with it.
            menus.frameCounter++;
            repaint();
            // Waits until paint has finished, so each frame paints once before the 60 ms sleep.
            serviceRepaints();
            try {
                Thread.sleep(60);
            } catch (Exception e) {}
        }
    }

    protected void paint(Graphics g) {
        if (GameState.activeScreen == 0) menus.paint(g);
        else game.paint(g);
    }

    protected void keyPressed(int keyCode) {
        if (GameState.activeScreen == 0) menus.onKeyPressed(keyCode);
        else game.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        if (GameState.activeScreen == 0) menus.onKeyReleased(keyCode);
        else game.keyReleased(keyCode);
    }
}
