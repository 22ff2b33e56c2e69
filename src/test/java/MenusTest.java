/*
 * Drives one MIDlet through Handset, started once for the whole class, and checks the loading
 * scene, the main menu's wrapping and its screens, the instructions' line wrapping, the controls'
 * width, the about pages and EXIT. Every test shares that running MIDlet, so NAME_ASCENDING keeps
 * them in letter order. Each test leaves the main menu on its first item, as the next one expects,
 * and the z_ test runs last because it ends the MIDlet.
 */
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * Start, the main menu and its information screens, and EXIT.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

    @BeforeClass
    public static void start() throws Exception {
        Handset.start("http://localhost:1/scores");
    }

    /** Opens the main menu item that many items down. */
    static void open(int down) {
        // The item expected after moving down, modulo the 8 main menu items; for example, from
        // item 7, open(1) expects item 0.
        int item = (GameCanvas.selectedItem + down) % 8;
        for (int i = 0; i < down; i++) Handset.press(Handset.DOWN);
        Handset.press(Handset.SELECT);
        // When a screen opens, subScene holds the number of the chosen item.
        assertEquals(item, GameCanvas.subScene);
    }

    @Test
    public void a_startLoadsTheResourcesThenTitleThenMenu() {
        // start() went through the loading scene, the title and 5/select
        assertEquals(20, Handset.canvas.menus.introProgress);
        assertNotNull(GameState.menuFontAlt.sheet);
        assertNotNull(GameState.lockImage);
        assertNotNull(Sound.players[1]);
        assertEquals(2, GameCanvas.scene);
        assertEquals(0, GameCanvas.subScene);
        // frameCounter rises once for each pass of MainCanvas's loop, so a rise shows the loop
        // still runs.
        int frame = Handset.canvas.menus.frameCounter;
        Handset.frames(3);
        assertTrue(Handset.canvas.menus.frameCounter > frame);
    }

    @Test
    public void b_mainMenuWrapsAndEachScreenGoesBack() {
        // UP from the first item wraps to the last, item 7.
        Handset.press(Handset.UP);
        assertEquals(7, GameCanvas.selectedItem);
        Handset.press(Handset.DOWN);
        assertEquals(0, GameCanvas.selectedItem);
        // Opens items 1 to 7 in turn and backs out of each with the right soft key. The selection
        // must stay on the item just opened, so the next open(1) reaches the item after it.
        for (int item = 1; item <= 7; item++) {
            open(1);
            Handset.press(Handset.RIGHT_SOFT);
            assertEquals(0, GameCanvas.subScene);
            assertEquals(2, GameCanvas.scene);
            assertEquals(item, GameCanvas.selectedItem);
        }
        // DOWN from item 7 wraps to 0, leaving the menu as the next test expects.
        Handset.press(Handset.DOWN);
        assertEquals(0, GameCanvas.selectedItem);
    }

    @Test
    public void c_instructionsAreWrappedInTheScreenWidth() {
        open(1);
        // Lets two frames be painted before the wrapped lines are read.
        Handset.frames(2);
        BitmapFont font = GameState.menuFontAlt;
        GameCanvas menus = Handset.canvas.menus;
        int[] lines = menus.lineOffsets;
        assertTrue(lines.length > 1);
        for (int i = 0; i < lines.length; i++) {
            // A line ends one glyph before the next line starts, leaving out the space it was
            // broken at. The last line ends with the text.
            int end = i + 1 < lines.length ? lines[i + 1] - 1 : menus.helpText.length;
            // width counts one pixel after every glyph, so the bound includes the trailing gap.
            assertTrue(font.width(menus.helpText, lines[i], end) <= 172);
            if (i > 0) assertEquals(-1, menus.helpText[lines[i] - 1]); // broken at a space
        }
        Handset.press(Handset.DOWN); // one page: nothing to page to
        assertEquals(0, menus.textOffset);
        Handset.toMainMenu();
    }

    @Test
    public void d_controls() {
        open(2);
        Handset.frames(2);
        for (int i = 0; i < InputHandler.controlsText.length; i++) {
            byte[] line = GameState.menuFontAlt.toCharCodes(InputHandler.controlsText[i]);
            // Each controls line, plus a 10-pixel margin, must fit in 176 pixels.
            assertTrue(10 + GameState.menuFontAlt.width(line, 0, line.length) <= 176);
        }
        Handset.toMainMenu();
    }

    @Test
    public void e_aboutHasThreePages() {
        // From item 0, open(6) reaches the about screen.
        open(6);
        Handset.press(Handset.DOWN);
        assertEquals(1, GameCanvas.creditsPage);
        // Key codes 56 and 50 are the digits 8 and 2. The asserts show the page held between 0 and
        // 2.
        Handset.press(56); // 8
        Handset.press(Handset.DOWN);
        assertEquals(2, GameCanvas.creditsPage);
        Handset.press(Handset.UP);
        assertEquals(1, GameCanvas.creditsPage);
        Handset.press(50); // 2
        Handset.press(50);
        assertEquals(0, GameCanvas.creditsPage);
        // Leaves the page at 1, so the last assert shows that leaving the screen resets it to 0.
        Handset.press(Handset.DOWN);
        Handset.toMainMenu();
        assertEquals(0, GameCanvas.creditsPage);
    }

    @Test
    public void z_exitAsksThenEndsTheMIDlet() {
        open(7);
        Handset.press(Handset.RIGHT_SOFT); // NO
        assertEquals(0, GameCanvas.subScene);
        // The selection is still on EXIT, so SELECT opens it again.
        Handset.press(Handset.SELECT); // EXIT again
        MIDlet midlet = SantaMIDlet.midlet;
        // This key is pressed directly, not through press, which would wait for two more frames.
        // After YES the canvas loop returns and frameCounter stops rising.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Handset.LEFT_SOFT); // YES
        // Ends when running is false and the emulator no longer reports this MIDlet as current.
        Handset.until(() -> !Handset.canvas.running && MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
