import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * State shared by the menu screens (GameCanvas), the game (BounceCanvas) and the MIDlet's canvas.
 */
public final class GameState {

    /**
     * All fields are static, so they keep their values across screens and games. The tests also
     * set them directly.
     */
    static int currentLevel = 1;                    // Level played or chosen in level select
    static int highestLevel = 1;                    // Highest level reached: levels above it are locked
    static int score;
    static boolean paused;                          // Game paused (right soft or pause menu)
    static int gameMode;                            // 1 while a game is in progress, 0 when none is
    static boolean soundOn = true;                  // false: muted
    /**
     * MainCanvas.run reads this once a frame and resets it to 0, so each request acts once.
     */
    static int nextState;                           // Request to the canvas: 1 show the game, 2 exit
    static int activeScreen;                        // Screen shown by the canvas: 0 the menus, 1 the game

    // Images loaded by the menus' loading scene
    static Image arrowUp, arrowDown, arrowRight, lockImage;

    // Fonts
    static BitmapFont menuFont, menuFontAlt;
    /**
     * Device fonts, taken when the class loads.
     */
    static Font hudFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
