import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator, headless, with its app properties from a JAD,
 * and drives it with the handset's keys. One MIDlet a test JVM.
 */
final class Handset {

    /**
     * Key codes as the emulator sends them. Number keys send their character codes, as 50 for 2.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;

    static MainCanvas canvas;

    /** Starts the MIDlet and waits for the main menu. */
    static void start(String scoreServerUrl) throws Exception {
        toTitle(scoreServerUrl);
        press(SELECT);
        // Scene 1 is the title, scene 2 the main menu.
        until(() -> GameCanvas.scene == 2);
    }

    /** Starts the MIDlet and waits for the title screen, after the loading scene. */
    static void toTitle(String scoreServerUrl) throws Exception {
        File jad = File.createTempFile("santa", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            // ScoreLoader reads Score-Server-URL from these app properties.
            w.write("MIDlet-1: Santa Bounce, , SantaMIDlet\nMIDlet-Name: Santa Bounce\nMIDlet-Vendor: Santa Bounce Team\n"
                    + "MIDlet-Version: 1.0\nScore-Server-URL: " + scoreServerUrl + "\n");
        }
        // The system class loader means the MIDlet's static fields are the same ones the tests
        // read and set.
        Headless.main(new String[] {"--appclassloader", "system", "SantaMIDlet", "--propertiesjad", jad.getPath()});
        // The canvas exists only once the MIDlet has started and shown it.
        until(() -> SantaMIDlet.midlet != null && Display.getDisplay(SantaMIDlet.midlet).getCurrent() instanceof MainCanvas);
        canvas = (MainCanvas) Display.getDisplay(SantaMIDlet.midlet).getCurrent();
        until(() -> GameCanvas.scene == 1);
    }

    /** Presses and releases a key, then lets two frames go by. */
    static void press(int key) {
        // The two frames come after the release, not between press and release.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        release(key);
    }

    static void hold(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        // Two frames let the game notice the held key before anything else happens.
        frames(2);
    }

    static void release(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        frames(2);
    }

    /** Runs r between two paints, on the thread that paints and takes the keys. */
    static void serially(Runnable r) {
        // Setting game fields on the display thread keeps them from changing halfway through a
        // paint or key event.
        AtomicBoolean done = new AtomicBoolean();
        Display.getDisplay(SantaMIDlet.midlet).callSerially(() -> {
            r.run();
            done.set(true);
        });
        until(done::get);
    }

    static void frames(int n) {
        // Before the canvas is known, this returns at once.
        int end = canvas == null ? 0 : canvas.menus.frameCounter + n;
        until(() -> canvas == null || canvas.menus.frameCounter >= end);
    }

    static void until(BooleanSupplier condition) {
        // Each wait fails the test after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {}
        }
    }

    /** From a menu screen back to the main menu's first item. */
    static void toMainMenu() {
        // The right soft key goes back from a menu screen.
        press(RIGHT_SOFT);
        while (GameCanvas.selectedItem != 0) press(DOWN);
    }

    /** From the main menu: START, the level chosen in level select, its intro text, and play. */
    static void play(int level) {
        while (GameCanvas.selectedItem != 0) press(DOWN);
        press(SELECT);
        until(() -> BounceCanvas.introMode && GameState.activeScreen == 1);
        // Raised directly, so the level is unlocked without being reached.
        GameState.highestLevel = Math.max(GameState.highestLevel, level);
        while (GameState.currentLevel < level) press(DOWN);
        while (GameState.currentLevel > level) press(UP);
        press(SELECT);
        // The first SELECT picks the level, the second leaves its intro text and starts play.
        press(SELECT);
        // goodieX is checked because play is ready only once it is set.
        until(() -> BounceCanvas.playMode && !BounceCanvas.showResults && canvas.game.goodieX != null);
    }

    /** Keeps the trampoline away from the ball until a life is lost. */
    static void loseBall() {
        int lives = BounceCanvas.lives;
        while (BounceCanvas.lives == lives) {
            // The trampoline is set each frame, since the game may move it between frames.
            serially(() -> canvas.game.paddleX = canvas.game.ballX < 60 ? 100 : -18);
            frames(1);
        }
    }

    /** Keeps the trampoline under the ball until the ball bounces off it. */
    static void bounce() {
        while (canvas.game.resetPosition) {
            serially(Handset::underBall);
            frames(1);
        }
    }

    static void underBall() {
        // Puts the trampoline 20 pixels left of the ball, held between -18 and 100.
        canvas.game.paddleX = Math.max(-18, Math.min(100, canvas.game.ballX - 20));
    }

    /** Ends the game in play with the given score, all lives lost, and leaves the lose screen. */
    static void loseGame(int score) {
        GameState.score = score;
        // With one life, a single lost ball ends the game.
        BounceCanvas.lives = 1;
        loseBall();
        until(() -> BounceCanvas.gameOver && BounceCanvas.showResults);
        press(SELECT);
    }
}
