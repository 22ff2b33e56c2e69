/*
 * Runs the game's screens outside play as a state machine held in the static scene and subScene
 * integers: loading, title, main menu and its sub-screens, pause, game over and high-score name
 * entry. paint draws whatever the current pair selects and also does per-frame work: the staged
 * resource loading, snowflake motion, the multi-tap countdown and the delayed start of the score
 * fetch. onKeyPressed and onKeyReleased change the same static fields, so a key press shows on the
 * next paint. Hand-off to play or exit goes through GameState.nextState, and pause time is
 * corrected through BounceCanvas fields.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screens of the game.
 * Manages the intro, main menu, pause menu, game over and score submission screens,
 * handles their input and rendering.
 */
public final class GameCanvas implements InputHandler {

    // Scene and submenu management
    static int scene = 0;                           // Current scene (loading, title, menu, pause, etc.)
    /**
     * Scene values used here are 0 loading, 1 title, 2 main menu, 3 pause, 4 game over and 5 name
     * entry and submit. In scene 2, subScene 0 is the menu itself and 1 to 7 are the screens
     * reached by selecting the entry at that index; in scene 3, 0 is the pause menu.
     */
    static int subScene = 0;                        // Subscene (main menu, help, about, etc.)

    // Menu selection & state flags used during score list / submit flow
    static int selectedItem = 0;                    // Selected item index in menu
    /**
     * Kept between 0 and 2 by the Up and Down handlers, and set back to 0 by resetCreditsPage on
     * most exits.
     */
    static int creditsPage = 0;                     // Current page of the credits screen
    /**
     * scoresRequested, scoresLoaded and scoreLoaderStarted together step the hall-of-fame fetch:
     * CONTINUE sets the request, paint starts one loader after a short wait, and the list is drawn
     * once loaded. BACK clears all three.
     */
    static boolean scoresRequested;                 // True if player requested to check scores
    static boolean scoresLoaded;                    // True when scores have been loaded
    /**
     * submitRequested, submitSucceeded and submitDone are only read in this class; paint shows the
     * submit result only when submitRequested and submitDone are both true.
     */
    static boolean submitRequested;                 // True when player requests score submission
    static boolean submitSucceeded;                 // True if score submission succeeded
    static boolean submitDone;                      // True when submit process fully completed
    static boolean scoreLoaderStarted;              // True when background loader started
    static int submitState = 0; // 0=input name, 1=ask submit
    
    // Volume and Sound state
    static int volume = 100;                        // Default volume 
    
    // Text input for name
    static String pendingName = "";
    /**
     * Holds at most eight characters, because every append path checks length below 8. It is
     * emptied once the name is copied to pendingName.
     */
    StringBuffer nameInput = new StringBuffer();     // Buffer for entering player name
    /**
     * Counted in paints: it is set to 20 on each letter key and drops by one per paint of the name
     * screen. While above 0, another press of the same key cycles the last character instead of
     * appending.
     */
    static int multiTapTimer = 0;                   // Multi-tap timeout for name input
    /**
     * Compared with the next numeric key to choose between cycling the last character and
     * appending a new one.
     */
    static int lastKeyPressed;                      // Last numeric key pressed for letter input
    /**
     * Index into the pressed key's keyCharsN table. It resets to 0 for each new character and
     * wraps back to 0 after the table's last entry.
     */
    static int charIndex = 0;                       // Current letter index for multi-tap input
    
    // Local animation / rendering state
    int introProgress = 0;                          // Loading bar progress during intro
    /**
     * 0 highlights the volume bars and 1 the mute line. Up and Down move between them, and Select
     * toggles mute only at 1.
     */
    int soundSelection = 0;                         // Selected option in sound settings
    /**
     * Counts paints showing the waiting message; the loader starts once this reaches 5.
     */
    int fetchWaitTicks = 0;                         // Frames waited before fetching the score list
    /**
     * Only its parity is read: on even values the sideways-drifting snowflakes also fall one
     * pixel.
     */
    int frameCounter;                               // Frame counter read by the snowflake animation
    /**
     * Holds a fetch loader (argument 0) or a submit loader (argument 1). It is set to null after
     * the hall-of-fame list is loaded.
     */
    ScoreLoader scoreLoader;                        // Background loader for fetching/submitting scores
    /**
     * Each of the 100 entries moves and draws two flakes, so 200 flakes are animated per frame.
     * The array is static, so all instances share it and each constructor call refills it.
     */
    static Snowflake[] snowflakes = new Snowflake[100]; // Falling snowflakes
    
    //Random generate
    Random random = new Random();

    // UI Arrows
    public Image arrowRed, arrowGreen;              // Arrows for menu selection
    /**
     * Assigned in loading stage 1. The snowflakes draw them, so flakes must not be drawn before
     * that stage has run.
     */
    public Image snowImage1, snowImage2;           // Snowflake images

    // Menu 
    public String[] mainMenuItems = {"START", "INSTRUCTIONS", "CONTROLS", "SOUND SETTINGS", "TOP SCORE", "HALL OF FAME", "ABOUT", "EXIT"};
    /**
     * As with mainMenuItems, where the index becomes subScene in scene 2 and entry 3 is rewritten
     * every frame with the sound state, the order here matches the subScene numbers Select handles
     * in scene 3: 0 resume, 1 new game, 2 main menu.
     */
    public String[] pauseMenuItems = {"RESUME", "NEW GAME", "MAIN MENU"};
    /**
     * Set while Up or Down is held on a menu and cleared on release. While set, paint draws the
     * green arrow over the red one.
     */
    boolean showUpArrow, showDownArrow;

    // Images
    Image menuImage;                                // Menu overlay image
    /**
     * introImage and backgroundImage are assigned in loading stage 1. loadingImage is set to null
     * once loading finishes, since only scene 0 draws it.
     */
    static Image introImage;                        // Intro or splash screen
    static Image loadingImage;                      // Loading screen image
    static Image pressJoystickImage;                // Press Joystick image
    static Image backgroundImage; 
    
    // Text for help screen
    byte[] helpText;                                // Instructions content
    /**
     * Index of the first wrapped help line shown. It moves in steps of textLinesPerPage from 0, so
     * it stays a multiple of that step.
     */
    byte textOffset;
    /**
     * Set to 10 the first time the instructions screen is painted.
     */
    byte textLinesPerPage;
    /**
     * Result of wrapLines for the help text. Its length is taken as the number of wrapped lines
     * when deciding whether another page exists.
     */
    public int[] lineOffsets;
    /**
     * Passed to setLineSpacing on the alternate font before each help-text draw.
     */
    byte textLineSpacing = 15; // adjustable spacing between lines

    // Constructor
    public GameCanvas() {
        // Loading screen image
        try {
			// Only the loading image is loaded here, because scene 0 draws it before any loading
			// stage runs. A failure is ignored and leaves it null.
			loadingImage = Image.createImage("/loading.png");
		} catch (Exception e1) {}
        // Initialize snowflakes 
        for (int i = 0; i < snowflakes.length; i++) {
            // Each anonymous Snowflake reads the enclosing canvas's random, snowImage1, snowImage2
            // and frameCounter, so it is tied to the instance that created it.
            snowflakes[i] = new Snowflake() {
                // Holds two independent flakes at (x1, y1) and (x2, y2). pattern is redrawn every
                // few frames and mapped to motion 1 fall, 2 drift right or 3 drift left.
                int ticks, x1, y1, x2, y2, pattern, motion;

                {
                    ticks = 0;
                    // Flakes start above the top edge. The remainder of nextInt by 205 has
                    // magnitude 0 to 204, so y starts between -204 and 0 and x between 0 and 174,
                    // which staggers their entry over many frames.
                    y1 = -Math.abs(random.nextInt() % 205);
                    x1 = Math.abs(random.nextInt() % 175);
                    y2 = -Math.abs(random.nextInt() % 205);
                    x2 = Math.abs(random.nextInt() % 175);
                }

                /**
                 * Draw snowflakes with animation
                 */
                final void draw(Graphics g) {
                    // Drawn at the current position before moving, so each call shows the movement
                    // made by the previous call.
                    g.drawImage(snowImage1, x1, y1, Graphics.HCENTER|Graphics.VCENTER);
                    g.drawImage(snowImage2, x2, y2, Graphics.HCENTER|Graphics.VCENTER);

                    // ticks counts calls. When it reaches 5, a new pattern from 0 to 2 is drawn
                    // and the count restarts, so direction changes about every five calls. The
                    // default pattern 0 makes new flakes fall straight at first.
                    if (ticks >= 5) {
                        pattern = Math.abs(random.nextInt() % 3);
                        ticks = 0;
                    }
                    if (pattern == 0) motion = 1;
                    else if (pattern == 1) motion = 2;
                    else if (pattern == 2) motion = 3;

                    // Straight fall: each flake drops 1 to 3 pixels, chosen separately for each
                    // flake on each call.
                    if (motion == 1) {
                        y1 += 1 + Math.abs(random.nextInt() % 3);
                        y2 += 1 + Math.abs(random.nextInt() % 3);
                    } else if (motion == 2) {
                        if (Math.abs(random.nextInt() % 2) == 0) { if (frameCounter % 2 == 0) { y1++; y2++; } }
                        else { if (frameCounter % 2 == 0) { y1++; y2++; } }
                        // Drift right one pixel per call, stopping at x 174 so flakes stay within
                        // the 176-pixel width. The fall is one pixel on even frameCounter values.
                        if (x1 < 174) x1++;
                        if (x2 < 174) x2++;
                    } else if (motion == 3) {
                        if (Math.abs(random.nextInt() % 2) == 0) { if (frameCounter % 2 == 0) { y1++; y2++; } }
                        else { if (frameCounter % 2 == 0) { y1++; y2++; } }
                        // Drift left one pixel per call, stopping at x 2.
                        if (x1 > 2) x1--;
                        if (x2 > 2) x2--;
                    }

                    ticks++;
                    // A flake more than 200 pixels down goes back above the top at a new random
                    // column, so flakes are recycled, not reallocated.
                    if (y1 > 200) { y1 = -Math.abs(random.nextInt() % 205); x1 = Math.abs(random.nextInt() % 175); }
                    if (y2 > 200) { y2 = -Math.abs(random.nextInt() % 205); x2 = Math.abs(random.nextInt() % 175); }
                }
            };
        }
    }
    

    /**
     * Paint routine
     */
    public final void paint(Graphics g) {
        // Nokia DirectGraphics view of the same Graphics. It is used only to draw the arrow images
        // flipped vertically, so one image serves for both up and down.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // Drawing and per-frame updates happen together here, so the rate of paint calls sets the
        // speed of loading, snowflakes, the multi-tap countdown and the fetch delay.
        switch (scene) {

            // Loading scene
            case 0:
                // Loading is spread over successive paints: the stage equal to introProgress runs,
                // then the bar is drawn and introProgress advances. An exception skips the
                // increment, so a failing stage is tried again on the next paint.
                try {                
                    // Draw loading screen
                    g.drawImage(loadingImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                    // Load resources step by step
                    if (introProgress == 0) {
                        // Stage 0 opens score storage and initialises sound before any image is
                        // needed.
                        ScoreStore.open();

                        // Initialize Sound 
                        Sound.init();
                    }else if (introProgress == 1) {
                        // Load images 
                        introImage = Image.createImage("/intro.png");
                        pressJoystickImage = Image.createImage("/pressjoystick.png");
                        menuImage = Image.createImage("/menu.png");
                        backgroundImage = Image.createImage("/menu_1.png");
                        arrowGreen = Image.createImage("/arrow_g.png");
                        arrowRed = Image.createImage("/arrow_r.png");
                        // Snowflake images are loaded in this stage, before scene 1 first animates
                        // the flakes.
                        snowImage1 = Image.createImage("/snow1.png");
                        snowImage2 = Image.createImage("/snow2.png");
                    } else if (introProgress == 2) {
                        // Stage 2 fills the shared GameState arrow and lock images; the
                        // instructions and credits screens draw the up and down arrows.
                        GameState.arrowUp = Image.createImage("/au.png");
                        GameState.arrowDown = Image.createImage("/ad.png");
                        Image.createImage("/al.png");
                        GameState.arrowRight = Image.createImage("/ar.png");
                        GameState.lockImage = Image.createImage("/lock.png");
                    } else if (introProgress == 3) {
                        // Load fonts
                        byte[] chars = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','?','&','!','/','(',')','*','-','#','%','$',':',';',',','_','\'','.',(byte) '\u00A9','@','`','|'};
                        // One pixel width per glyph, in the same order as chars. The two arrays
                        // must keep equal length and order, because x offsets below are added up
                        // from these widths.
                        byte[] widths = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                                5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 5, 4, 5, 5, 1, 3, 4, 1, 5, 5, 5, 5, 5, 5, 5, 5,
                                5, 5, 5, 5, 5, 5, 5, 5, 1, 5, 2, 2, 5, 5, 5, 5, 5, 1, 2, 2, 5, 3, 1, 7, 7, 1, 1};
                        byte[] heights = new byte[chars.length];
                        int[] xOffsets = new int[chars.length];
                        int[] yOffsets = new int[chars.length];
                        // Last glyph index of each of the four rows, so the rows cover indices
                        // 0-19, 20-39, 40-61 and 62-82 of chars.
                        int[] rowEnds = {19,39,61,82};

                        // First glyph of each row in the font image
                        int start = 0;
                        // Only each row's first glyph is seeded: heights 8, 8, 10 and 8, x 0, and
                        // y 0, 8, 16 and 26. The loop copies height and y from that glyph to the
                        // rest of its row.
                        heights[0] = 8; heights[20] = 8; heights[40] = 10; heights[62] = 8;
                        xOffsets[62] = 0; xOffsets[40] = 0; xOffsets[20] = 0; xOffsets[0] = 0;
                        yOffsets[0] = 0; yOffsets[20] = 8; yOffsets[40] = 16; yOffsets[62] = 26;

                        // Within a row, each x is the previous glyph's x plus its width plus one
                        // spacing pixel. For example, row 2 starts at 'e' at x 0 with width 5, so
                        // 'f' is at 0+5+1 = 6; 'f' has width 4, so 'g' is at 6+4+1 = 11. All three
                        // have y 16 and height 10.
                        for (int i = 0; i < rowEnds.length; i++) {
                            for (int j = start + 1; j <= rowEnds[i]; j++) {
                                // The index expression picks the row's first glyph, which is the
                                // same index as start.
                                heights[j] = heights[i - 1 >= 0 ? rowEnds[i - 1] + 1 : 0];
                                xOffsets[j] = xOffsets[j - 1] + widths[j - 1] + 1;
                                yOffsets[j] = yOffsets[i - 1 >= 0 ? rowEnds[i - 1] + 1 : 0];
                            }
                            // The next row begins right after this row's last index.
                            start = rowEnds[i] + 1;
                        }

                        // Both fonts share the same metrics but load different images. menuFont
                        // draws the highlighted menu entry, and menuFontAlt draws all other screen
                        // text.
                        GameState.menuFont = new BitmapFont("/menufont.png", (byte)12, chars, widths, heights, xOffsets, yOffsets, (byte)36,(byte)2, 176, 208);
                        GameState.menuFontAlt = new BitmapFont("/menufont1.png", (byte)12, chars, widths, heights, xOffsets, yOffsets, (byte)36,(byte)2, 176, 208);
                    }

                    // Draw progress bar frame
                    g.setColor(255, 255, 255);
                    g.drawLine(9, 195, 161, 195);   // top
                    g.drawLine(9, 195, 9, 199);     // left
                    g.drawLine(9, 199, 161, 199);   // bottom
                    g.drawLine(161, 195, 161, 199); // right
                    
                    g.setColor(0, 0, 0);
                    // The inner line is first drawn black across x 10 to 160, then redrawn white
                    // through a clip 10 * introProgress pixels wide, so the white part grows ten
                    // pixels per stage. At introProgress 5 the clip ends at x 49, so white runs
                    // from 10 to 49; from 17 on the whole line is white.
                    g.drawLine(10, 197, 160, 197);
                    g.setColor(255, 255, 255);
                    g.setClip(0, 197, 10 * introProgress, 1);
                    g.drawLine(10, 197, 160, 197);

                    // Increment intro progress
                    if (introProgress < 20) {
                        // introProgress runs from 0 to 20, so loading takes 21 paints. Stages
                        // above 3 load nothing and only advance the bar; the paint that sees 20
                        // switches to the title.
                        introProgress++;
                    } else {
                        // Proceed to title screen
                        loadingImage = null;
                        scene = 1;
                        Sound.playMusic(1); // background music 
                    }
                } catch (Exception e) {
                    System.out.println("intro scene = " + scene + " Error = " + e);
                }
                break;

            // Background img + snowflakes
            case 1:                    	
                Sound.playMusic(1); // background music

                // Draw background image
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Draw snowflakes
                try {
                    // Exceptions from drawing flakes are swallowed so the title image is still
                    // drawn. A failure part way skips the remaining flakes for this frame only.
                    for (int i = 0; i < snowflakes.length; i++) snowflakes[i].draw(g);
                } catch (Exception e) {}
                // Draw intro or splash screen
                g.drawImage(introImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                break;

            // Main menu / Submenu
            case 2:
                // Fills the whole 176 x 208 screen in red before the sub-screen draws.
                g.setColor(212, 12, 0); // background color
                g.fillRect(0, 0, 176, 208);

                switch (subScene) {
                    // Main menu
                    case 0:

                        // Draw background image
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                        // Draw snowflakes
                        try {
                            for (int i = 0; i < snowflakes.length; i++) snowflakes[i].draw(g);
                        } catch (Exception e) {}

                        // Draw menu 
                        g.drawImage(menuImage, 0, 8, Graphics.TOP|Graphics.LEFT);
                        
                        // The red arrows above and below the entry are the idle state; the lower
                        // one is the same image flipped.
                        g.drawImage(arrowRed, 87, 124, Graphics.TOP|Graphics.LEFT);
                        dg.drawImage(arrowRed, 87, 166, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);

                        // Entry 3 is relabelled every frame from GameState.soundOn, so its text
                        // follows the sound state and not the initial array value.
                        if (!GameState.soundOn) {
                        	mainMenuItems[3] = "SOUND OFF";
                        } else {
                            mainMenuItems[3] = "SOUND ON";
                        }
                        // Menu items
                        drawMenu(g, mainMenuItems, 93, 143, selectedItem);

                        // The green arrows cover the red ones only while the matching key is held,
                        // because onKeyReleased clears the flags.
                        if (showDownArrow) g.drawImage(arrowGreen, 87, 166, Graphics.TOP|Graphics.LEFT);
                        if (showUpArrow) dg.drawImage(arrowGreen, 87, 124, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
                        break;

                    case 1: // Instructions screen
                        g.setColor(255, 255, 0);
                        // Draw background image
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                        // Draw snowflakes
                        try {
                            for (int i = 0; i < snowflakes.length; i++) snowflakes[i].draw(g);
                        } catch (Exception e) {}
                        // Initialize help text
                        GameState.menuFontAlt.drawString(g, "INSTRUCTIONS", 88, 10,  Graphics.BOTTOM | Graphics.HCENTER, true);
                        // The help text is converted and wrapped once, on the first paint of this
                        // screen, and reused afterward. Because the paging state is reset only
                        // here, coming back to the screen shows the last page viewed.
                        if (helpText == null) {
                            textOffset = 0;
                            textLinesPerPage = 10;
                            helpText = GameState.menuFontAlt.toCharCodes("Santa Claus is in big trouble this winter! He is running out of time and needs to collect gifts and candies for the children before it's too late. Control the bouncing Santa and help him collect as many gifts as possible!");
                            // Wrapped to 172 pixels so lines fit the 176-pixel screen when drawn
                            // from x 3.
                            lineOffsets = GameState.menuFontAlt.wrapLines(helpText, 172);
                        }
                        GameState.menuFontAlt.setLineSpacing(textLineSpacing);
                        GameState.menuFontAlt.drawWrapped(g, helpText, lineOffsets, 3, 36, textOffset, textLinesPerPage,  Graphics.BOTTOM | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, "INSTRUCTIONS", 88, 10,  Graphics.BOTTOM | Graphics.HCENTER, true);
                        GameState.menuFontAlt.drawString(g, "BACK", 146, 193,  Graphics.BOTTOM | Graphics.VCENTER, true);
                        // The up arrow shows on any page after the first, and the down arrow shows
                        // while wrapped lines remain past this page. These match the limits the Up
                        // and Down keys apply.
                        if (textOffset != 0) g.drawImage(GameState.arrowUp, 88, 189, Graphics.TOP | Graphics.HCENTER);
                        if ((textOffset + textLinesPerPage) < lineOffsets.length) g.drawImage(GameState.arrowDown, 88, 198, Graphics.TOP | Graphics.HCENTER);
                        break;

                    case 2: // Controls screen
                        // Draw background image
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                        // Draw snowflakes
                        try {
                            for (int i = 0; i < snowflakes.length; i++) snowflakes[i].draw(g);
                        } catch (Exception e) {}
                        GameState.menuFontAlt.drawString(g, "CONTROLS", 88, 10,  Graphics.BOTTOM | Graphics.HCENTER, true);
                        for (int i = 0; i < InputHandler.controlsText.length; i++) {
                            GameState.menuFontAlt.drawString(g, InputHandler.controlsText[i], 10, 40 + (i * 16),  Graphics.BOTTOM | Graphics.VCENTER, true);
                        }
                        GameState.menuFontAlt.drawString(g, "BACK", 146, 193,  Graphics.BOTTOM | Graphics.VCENTER, true);
                        break;

                    case 3: // Sound settings screen
                        g.setColor(255, 255, 255);
                        // Draw background image
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                        // Draw snowflakes
                        try {
                            for (int i = 0; i < snowflakes.length; i++) snowflakes[i].draw(g);
                        } catch (Exception e) {}

                        // Draw volume bar (10x5)
                        for (int volumeIndex = 1; volumeIndex <= 10; volumeIndex++) {
                            // One bar per 10 percent: bar i is filled when i <= volume / 10, sits
                            // at x 20 + 12i and rises 5i pixels up to y 100. At volume 70, bars 1
                            // to 7 are red and 8 to 10 are empty outlines; every bar gets a black
                            // outline.
                            if (volumeIndex <= (volume / 10)) {
                                g.setColor(255, 0, 0);
                                g.fillRect(20 + (volumeIndex * 12), 100 - (volumeIndex * 5), 10, (volumeIndex * 5));
                            }
                            g.setColor(0, 0, 0);
                            g.drawRect(20 + (volumeIndex * 12), 100 - (volumeIndex * 5), 10, (volumeIndex * 5));
                        }
                        GameState.menuFontAlt.drawString(g, "Volume (" + volume + "%)", 88, 110,  Graphics.BOTTOM | Graphics.HCENTER, true);

                        //Draw Rectangle
                        g.setColor(0, 0, 0);
                        // The black box marks the selected option: the volume area for 0 or the
                        // mute line for 1.
                        if (soundSelection == 0) {
                            g.drawRect(10, 40, 156, 90);
                        } else if (soundSelection == 1) {
                            g.drawRect(10, 140, 156, 30);
                        }

                        //Mute
                        if (GameState.soundOn) {
                        	// The label reads from the mute side, so sound on shows "Mute OFF".
                        	GameState.menuFontAlt.drawString(g, "Mute OFF", 88, 150,  Graphics.BOTTOM | Graphics.HCENTER, true);
                        } else {
                            GameState.menuFontAlt.drawString(g, "Mute ON", 88, 150,  Graphics.BOTTOM | Graphics.HCENTER, true);
                        }
                       //Sound Settings
                        GameState.menuFontAlt.drawString(g, "SOUND SETTINGS", 88, 10,  Graphics.BOTTOM | Graphics.HCENTER, true);
                        //Back
                        GameState.menuFontAlt.drawString(g, "BACK", 146, 193,  Graphics.BOTTOM | Graphics.VCENTER, true);
                        break;
                   // Top Score screen
                    case 4:
                        // Draw background image
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                        // Draw snowflakes
                        try {
                            for (int i = 0; i < snowflakes.length; i++) snowflakes[i].draw(g);
                        } catch (Exception e) {}
                        // Draw Top score
                        ScoreStore.drawTopScores(g);
                        GameState.menuFontAlt.drawString(g, "TOP SCORE", 88, 10,  Graphics.BOTTOM | Graphics.HCENTER, true);
                        GameState.menuFontAlt.drawString(g, "BACK", 146, 193,  Graphics.BOTTOM | Graphics.VCENTER, true);
                        break;
                    case 5: // Hall of fame
                        // Draw background image
                        g.setColor(255, 255, 0);
                    	g.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                        // Draw snowflakes
                        try {
                            for (int i = 0; i < snowflakes.length; i++) snowflakes[i].draw(g);
                        } catch (Exception e) {}
                        
                        //Hall of fame
                 		if(!scoresLoaded) {
	                 		// The title and the CONTINUE prompt show until the list is loaded.
	                 		// CONTINUE sits over the left soft key, which sets scoresRequested.
	                 		GameState.menuFontAlt.drawString(g, "HALL OF FAME", 88, 10,  Graphics.BOTTOM | Graphics.HCENTER, true);
	                 		GameState.menuFontAlt.drawString(g, "CONTINUE", 5, 193,  Graphics.BOTTOM | Graphics.VCENTER, true);
                 		}
                 	   
                        // Three stages follow from the two flags: the prompt with its notes, a
                        // waiting message while the fetch runs, then the list.
                        if (!scoresRequested && !scoresLoaded) {
                        	GameState.menuFontAlt.drawString(g, "List Of Top 10 Players", 10, 55,  Graphics.BOTTOM | Graphics.VCENTER, true);
                        	GameState.menuFontAlt.drawString(g, "& Their Score.", 10, 70,  Graphics.BOTTOM | Graphics.VCENTER, true);
                        	GameState.menuFontAlt.drawString(g, "May Take Some Time...", 10, 85,  Graphics.BOTTOM | Graphics.VCENTER, true);
                            GameState.menuFontAlt.drawString(g, "(Note:This function is ", 15, 100,  Graphics.BOTTOM | Graphics.VCENTER, true);
                            GameState.menuFontAlt.drawString(g, "available only with ", 15, 115,  Graphics.BOTTOM | Graphics.VCENTER, true);
                            GameState.menuFontAlt.drawString(g, "compatible handsets", 15, 130,  Graphics.BOTTOM | Graphics.VCENTER, true);
                            GameState.menuFontAlt.drawString(g, "&operator networks.) ", 15, 145,  Graphics.BOTTOM | Graphics.VCENTER, true);
                        } else if (scoresRequested && !scoresLoaded) {
                            // Loading 
                        	GameState.menuFontAlt.drawString(g, "Getting Score ...", 88, 104,  Graphics.BOTTOM | Graphics.HCENTER, true);
                            //Delay before actual fetch
                            if (fetchWaitTicks < 5) {
                                fetchWaitTicks++;
                            } else if (!scoreLoaderStarted) {
                                // Argument 0 is used for the fetch; the submit path creates
                                // ScoreLoader(1).
                                scoreLoader = new ScoreLoader(0);
                                scoreLoader.start();
                                scoreLoaderStarted = true;
                            }
                        } else if (scoresRequested && scoresLoaded) {
                            // Runs on every paint while the list is shown, clearing the loader and
                            // dropping this reference to it.
                            ScoreLoader.clear();
                            scoreLoader = null;
                            // Display scores
                            g.setFont(GameState.hudFont);
                            g.setColor(0, 0, 0);
                            ScoreStore.drawScoreList(g);
                        } 
                        

                        // Draw title only if scores not loaded
                        if (!scoresLoaded) {
                        	GameState.menuFontAlt.drawString(g, "HALL OF FAME", 88, 10,  Graphics.BOTTOM | Graphics.HCENTER, true);
                        }
                      // Back button (always visible)
                        GameState.menuFontAlt.drawString(g, "BACK", 146, 193,  Graphics.BOTTOM | Graphics.VCENTER, true);
                        break;

                    case 6: // Credits
                        g.setColor(255, 255, 0);
                        // Draw background image
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                        // Draw snowflakes
                        try {
                            for (int i = 0; i < snowflakes.length; i++) snowflakes[i].draw(g);
                        } catch (Exception e) {}
                        // creditsPage stays between 0 and 2, and each page shows arrows only for
                        // the directions still possible.
                        if (creditsPage == 0) {
                            for (int i = 0; i < InputHandler.creditsLines0.length; i++) GameState.menuFontAlt.drawString(g, InputHandler.creditsLines0[i], 5, 40 + (i * 16),  Graphics.BOTTOM | Graphics.VCENTER, true);
                            g.drawImage(GameState.arrowDown, 88, 193, Graphics.TOP | Graphics.HCENTER);
                        } else if (creditsPage == 1) {
                            for (int i = 0; i < InputHandler.creditsLines1.length; i++) GameState.menuFontAlt.drawString(g, InputHandler.creditsLines1[i], 5, 40 + (i * 16),  Graphics.BOTTOM | Graphics.VCENTER, true);
                            g.drawImage(GameState.arrowUp, 88, 183, Graphics.TOP | Graphics.HCENTER);
                            g.drawImage(GameState.arrowDown, 88, 193, Graphics.TOP | Graphics.HCENTER);
                        } else if (creditsPage == 2) {
                            for (int i = 0; i < InputHandler.creditsLines2.length; i++) GameState.menuFontAlt.drawString(g, InputHandler.creditsLines2[i], 5, 40 + (i * 16),  Graphics.BOTTOM | Graphics.VCENTER, true);
                            g.drawImage(GameState.arrowUp, 88, 193, Graphics.TOP | Graphics.HCENTER);
                        }
                        GameState.menuFontAlt.drawString(g, "CREDITS", 88, 10,  Graphics.BOTTOM | Graphics.HCENTER, true);
                        GameState.menuFontAlt.drawString(g, "BACK", 146, 193,  Graphics.BOTTOM | Graphics.VCENTER, true);
                        break;

                    case 7: // Quit 
                        // Draw background image
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                        // Draw snowflakes
                        try {
                            for (int i = 0; i < snowflakes.length; i++) snowflakes[i].draw(g);
                        } catch (Exception e) {}
                        GameState.menuFontAlt.drawString(g, "DO YOU WANT TO EXIT ?", 88, 94,  Graphics.BOTTOM | Graphics.HCENTER, true);
                        // YES sits over the left soft key, which sets GameState.nextState to 2. NO
                        // sits over the right soft key, which returns to the main menu.
                        GameState.menuFontAlt.drawString(g, "YES", 2, 206,  Graphics.BASELINE | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, "NO", 174, 206,  Graphics.BASELINE | Graphics.LEFT, true);
                        break;
                    default:
                        break;
                }
                break;

            // Pause 
            case 3:
                switch (subScene) {
                    case 0:
                        // Draw background image
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                        // Draw snowflakes
                        try {
                            for (int i = 0; i < snowflakes.length; i++) snowflakes[i].draw(g);
                        } catch (Exception e) {}
                        // Pause reuses the main menu layout and the shared selectedItem. Choosing
                        // main menu from pause resets selectedItem to 0.
                        g.drawImage(menuImage, 0, 8, Graphics.TOP|Graphics.LEFT);

                        // Arrows
                        g.drawImage(arrowRed, 87, 124, Graphics.TOP|Graphics.LEFT);
                        dg.drawImage(arrowRed, 87, 166, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
                        drawMenu(g, pauseMenuItems, 93, 143, selectedItem);
                        if (showDownArrow) g.drawImage(arrowGreen, 87, 166, Graphics.TOP|Graphics.LEFT);
                        if (showUpArrow) dg.drawImage(arrowGreen, 87, 124, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
                        break;
                    default:
                        break;
                }
                break;

            // Game over 
            case 4:
                g.drawImage(menuImage, 0, 8, Graphics.TOP|Graphics.LEFT);
                // Game over shows only this text over the menu image; no key case here handles
                // scene 4.
                GameState.menuFontAlt.drawString(g, "Game Over", 88, 104,  Graphics.BOTTOM | Graphics.HCENTER, true);
                break;

            // Submit 
            case 5:
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);

                // submitState picks the sub-step: 0 is name entry, 1 is the submit question, and
                // any other value shows the result when submitRequested and submitDone are both
                // true.
                if (submitState == 0) { // Input
                    // The multi-tap window is counted in paints here. At eight characters the
                    // countdown stops, so the timer keeps its value while the name is full.
                    if (nameInput.length() < 8 && multiTapTimer > 0) multiTapTimer--;
                    // The caret follows the entered text at 50 (where the text starts) plus the
                    // text width plus a 2-pixel gap. For a name 30 pixels wide, the caret is at x
                    // 82.
                    GameState.menuFontAlt.drawString(g, "|", 50 + GameState.menuFontAlt.stringWidth(nameInput.toString()) + 2, 105,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    g.drawRect(40, 100, 100, 24);
                    GameState.menuFontAlt.drawString(g, nameInput.toString(), 50, 105,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    GameState.menuFontAlt.drawString(g, "You have a new high score ...", 2, 30,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    GameState.menuFontAlt.drawString(g, "Enter your name", 30, 80,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    GameState.menuFontAlt.drawString(g, "OK", 2, 193,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    GameState.menuFontAlt.drawString(g, "CANCEL", 126, 193,  Graphics.BOTTOM | Graphics.VCENTER, true);
                } else if (submitState == 1) { // Ask to submit                
                    GameState.menuFontAlt.drawString(g, "Wanna compete with other", 10, 55,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    GameState.menuFontAlt.drawString(g, "gamers ? Submit your score", 10, 70,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    GameState.menuFontAlt.drawString(g, "now...", 10, 85,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    GameState.menuFontAlt.drawString(g, "(Note:This function is ", 15, 100,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    GameState.menuFontAlt.drawString(g, "available only with ", 15, 115,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    GameState.menuFontAlt.drawString(g, "compatible handsets", 15, 130,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    GameState.menuFontAlt.drawString(g, "&operator networks.) ", 15, 145,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    GameState.menuFontAlt.drawString(g, "YES", 2, 193,  Graphics.BOTTOM | Graphics.VCENTER, true);
                    GameState.menuFontAlt.drawString(g, "NO", 156, 193,  Graphics.BOTTOM | Graphics.VCENTER, true);
                } else if (submitRequested && submitDone) { // Submit
                    if (submitSucceeded) {
                        GameState.menuFontAlt.drawString(g, "Score successfully submitted.", 88, 104,  Graphics.BOTTOM | Graphics.HCENTER, true);
                    } else {
                        GameState.menuFontAlt.drawString(g, "Score not submitted", 88, 104,  Graphics.BOTTOM | Graphics.HCENTER, true);
                    	GameState.menuFontAlt.drawString(g, "Try Again", 2, 206,  Graphics.BASELINE | Graphics.VCENTER, true);
                    }
                    // OK sits over the left soft key, which returns to the main menu once
                    // submitDone is true.
                    GameState.menuFontAlt.drawString(g, "OK", 0, 192,  Graphics.BOTTOM | Graphics.VCENTER, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handle key press events for navigation, input, sound toggling,
     * and multi-tap name entry.
     *
     * @param keyCode Code of the pressed key (game key or keypad)
     */
    public final void onKeyPressed(int keyCode) {
        // Dispatches first on the key code, then on scene and subScene; a key with no meaning in
        // the current state does nothing. Numeric keys act as navigation on menu screens and as
        // multi-tap letters on the name screen.
        switch (keyCode) {
            case -6: // Left Soft Key
                if (scene == 2) {
                    if (subScene == 5) {
                        // Only the first press counts; later presses do nothing until BACK clears
                        // the request.
                        if (!scoresRequested) {
                            scoresRequested = true;
                        }
                    } else if (subScene == 7) {
                        // nextState 2 is set only here, for exit; paths back into play set 1.
                        GameState.nextState = 2; // Exit
                    }
                } else if (scene == 3) {
                    if (subScene == 7) {
                        GameState.nextState = 2; // Exit
                    }
                } else if (scene == 5) {
                	// On scene 5 the left soft key is OK during name entry, YES on the submit
                	// question and OK on the result view.
                	if (submitState == 0) {
                		// A non-empty name is copied to pendingName and the buffer emptied before
                		// moving to the question. With an empty name only gameMode and the credits
                		// page are reset, and the screen stays as it is.
                		if (nameInput.length() > 0) {                    		
                			pendingName = nameInput.toString();
                            nameInput.setLength(0);
                			submitState = 1;
                		} else {
                			GameState.gameMode = 0;
                            resetCreditsPage();
                		}
                	} else if (submitState == 1) { // YES
                		// YES saves the score locally under the pending name before the background
                		// loader starts the submission. gameMode 0 makes a later START begin a new
                		// game with the intro.
                		try {
                            ScoreStore.saveScore(pendingName, GameState.score);
                            scoreLoader = new ScoreLoader(1);
                            scoreLoader.start();
                            GameState.gameMode = 0;
                            resetCreditsPage();
                        } catch (Exception e) {
                    	System.out.println("Softkey1 error " + e);
                        }
                	} else if (submitDone) { // OK
                        scene = 2;
                        subScene = 0;
                    }
                }
                break;

            case -7: // Right Soft Key
                if (scene == 2) {
                    if (subScene == 5) {
                        // Leaving the hall of fame resets the wait counter and all three fetch
                        // flags, so the next visit starts again from the prompt.
                        fetchWaitTicks = 0;
                        scoresLoaded = false;
                        scoreLoaderStarted = false;
                        scoresRequested = false;
                    }
                    // On every menu sub-screen the right soft key is BACK: it returns to the main
                    // menu and resets the sound selection and the credits page.
                    soundSelection = 0;
                    subScene = 0;
                    resetCreditsPage();
                } else if (scene == 5) {
                    if (submitState == 0) {
                        // During name entry it deletes the last character, or cancels to the menu
                        // when the name is already empty.
                        if (nameInput.length() > 0) {
                            nameInput.setLength(nameInput.length() - 1);
                        } else {
                            // Cancel name entry
                            scene = 2;
                            subScene = 0;
                            GameState.gameMode = 0;
                            resetCreditsPage();
                        }
                        break;
                    } else if (submitState == 1) {
                        //NO
                        ScoreStore.saveScore(pendingName, GameState.score);
                        scene = 2;
                        subScene = 0;
                        GameState.gameMode = 0;
                        resetCreditsPage();
                    }
                }
                break;

            case -5: // Select key
                if (scene == 1) {
                    // On the title, Select or 5 moves to the main menu with a sound cue.
                    scene = 2;
                    Sound.play(1);
                } else if (scene == 2) {
                	// On the mute line, Select toggles sound. Muting stops playback and applies
                	// volume 0 but leaves the stored volume unchanged, so unmuting restores it.
                	if (subScene == 3 && soundSelection == 1) {
                        if (GameState.soundOn) {
                            GameState.soundOn = false; // Sound muted
                            Sound.stop(); 
                            Sound.setVolume(0);
                        } else {
                            GameState.soundOn = true;  // Sound enabled
                            Sound.setVolume(volume);    // Restore last volume level
                        }
                    } else {
                        // The highlighted index becomes subScene, so the order of mainMenuItems
                        // must match the subScene cases in paint.
                        subScene = selectedItem;    // Select menu item
                        GameState.paused = false;
                        
                        if (subScene == 0) {
                            // Start new game or continue
                            if (GameState.gameMode == 0) {
                                BounceCanvas.introMode = true;
                            } else {
                            	System.out.println("after game");
                                // Adds the time since pauseStartTime to levelStartTime. For
                                // example, paused at 10000 ms and resumed at 13000 ms moves
                                // levelStartTime 3000 ms later. The shift is skipped when
                                // pauseStartTime is 0.
                                if(BounceCanvas.pauseStartTime != 0) {
                                	BounceCanvas.levelStartTime += System.currentTimeMillis() - BounceCanvas.pauseStartTime;
                                }
                            }
                            GameState.paused = false;
                            // nextState 1 is set on every path that returns to play.
                            GameState.nextState = 1;
                        }   
                    }
                } else if (scene == 3) {
                    // In pause, the index maps to 0 resume, 1 new game and 2 main menu.
                    subScene = selectedItem;
                    if (subScene == 0) { // Resume
                        GameState.paused = false;
                        GameState.nextState = 1;
                        
                        // Resume shifts the level timer by the pause length, the same way START
                        // does for a game in progress.
                        if(BounceCanvas.pauseStartTime != 0) {
                            BounceCanvas.levelStartTime += System.currentTimeMillis() - BounceCanvas.pauseStartTime;
                        }
                    } else if (subScene == 1) { // New game
                        // A new game from pause requests the intro and leaves the level timer
                        // untouched.
                        BounceCanvas.introMode = true;
                        GameState.paused = false;
                        GameState.nextState = 1;
                        
                    } else if (subScene == 2) { // Main menu
                        // selectedItem goes back to 0 so the main menu opens on its first entry.
                        selectedItem = 0;
                        subScene = 0;
                        scene = 2;
                        
                    }
                }
                break;

            case -4: // Right
            	// Right raises volume by 10, up to 100, and turns sound on if it was off. For
            	// example, after Left brought volume to 0, one Right press gives 10 with sound on.
            	if (scene == 2 && subScene == 3 && soundSelection == 0) {
                    if (!GameState.soundOn) GameState.soundOn = true;
                    if (volume < 100) volume += 10;
                    Sound.setVolume(volume);
                }
                break;

            case -3: // Left
            	if (scene == 2 && subScene == 3 && soundSelection == 0) {
                    if (!GameState.soundOn) GameState.soundOn = true;
                    // Left lowers volume by 10. Reaching 0 stops playback and marks sound off, and
                    // setVolume still receives the new value. For example, from 10 one press gives
                    // 0 with sound off.
                    if(volume > 0) volume -= 10;
                    if (volume <= 0) {
                        Sound.stop();
                        GameState.soundOn = false;
                    }
                    Sound.setVolume(volume);
                }
                break;

            case Canvas.KEY_NUM1:
                if (scene == 5 && submitState == 0) {
                    // Multi-tap: a new character is appended when the name has room and either a
                    // different key was pressed last or the timer has run out. Otherwise the last
                    // character cycles to the next entry of this key's table, wrapping to the
                    // first. For example, pressing 1 twice within the timer appends keyChars1[0]
                    // and then replaces it with keyChars1[1]. Every press restarts the timer at
                    // 20.
                    if ((nameInput.length() < 8) && ((lastKeyPressed != 1) || (lastKeyPressed == 1 && multiTapTimer == 0))) {
                        lastKeyPressed = 1;
                        charIndex = 0;
                        nameInput.append(InputHandler.keyChars1[charIndex]);
                    } else if (nameInput.length() < 8 || nameInput.length() == 8 && multiTapTimer > 0) {
                        // Cycling is also allowed at the full eight characters while the timer is
                        // running; it changes only the last character.
                        if (charIndex < InputHandler.keyChars1.length - 1) charIndex++;
                        else charIndex = 0;
                        nameInput.setCharAt(nameInput.length() - 1, InputHandler.keyChars1[charIndex]);
                    }
                    multiTapTimer = 20;
                }
                break;

            case Canvas.KEY_NUM2:
                // On menus, 2 acts as Up for the credits pages and the sound selection. On name
                // entry it is a multi-tap key.
                if (scene == 2) {
                    if (subScene == 0) {
                    } else if (subScene == 6) {
                        if (creditsPage > 0) creditsPage--;
                    } else if (subScene == 3 && soundSelection == 1) {
                        soundSelection = 0;
                    }
                } else if (scene == 3) {
                    if (subScene == 0) {
                    }
                } else if (scene == 5 && submitState == 0) {
                    // Same multi-tap rule as key 1, using keyChars2.
                    if ((nameInput.length() < 8) && ((lastKeyPressed != 2) || (lastKeyPressed == 2 && multiTapTimer == 0))) {
                        lastKeyPressed = 2;
                        charIndex = 0;
                        nameInput.append(InputHandler.keyChars2[charIndex]);
                    } else if (nameInput.length() < 8 || nameInput.length() == 8 && multiTapTimer > 0) {
                        if (charIndex < InputHandler.keyChars2.length - 1) charIndex++;
                        else charIndex = 0;
                        nameInput.setCharAt(nameInput.length() - 1, InputHandler.keyChars2[charIndex]);
                    }
                    multiTapTimer = 20;
                }
                break;

            case Canvas.KEY_NUM3:
                if (scene == 5 && submitState == 0) {
                    // Same multi-tap rule, using keyChars3.
                    if ((nameInput.length() < 8) && ((lastKeyPressed != 3) || (lastKeyPressed == 3 && multiTapTimer == 0))) {
                        lastKeyPressed = 3;
                        charIndex = 0;
                        nameInput.append(InputHandler.keyChars3[charIndex]);
                    } else if (nameInput.length() < 8 || nameInput.length() == 8 && multiTapTimer > 0) {
                        if (charIndex < InputHandler.keyChars3.length - 1) charIndex++;
                        else charIndex = 0;
                        nameInput.setCharAt(nameInput.length() - 1, InputHandler.keyChars3[charIndex]);
                    }
                    multiTapTimer = 20;
                }
                break;

            case Canvas.KEY_NUM4:
            	// In sound settings, 4 acts as Left on the volume. On name entry it is a multi-tap
            	// key.
            	if (scene == 2 && subScene == 3 && soundSelection == 0) {
                    if (!GameState.soundOn) GameState.soundOn = true;
                    if(volume > 0) volume -= 10;
                    if (volume <= 0) {
                        Sound.stop();
                        GameState.soundOn = false;
                    }
                    Sound.setVolume(volume);
                } else if (scene == 5 && submitState == 0) {
                    if ((nameInput.length() < 8) && ((lastKeyPressed != 4) || (lastKeyPressed == 4 && multiTapTimer == 0))) {
                        lastKeyPressed = 4;
                        charIndex = 0;
                        nameInput.append(InputHandler.keyChars4[charIndex]);
                    } else if (nameInput.length() < 8 || nameInput.length() == 8 && multiTapTimer > 0) {
                        if (charIndex < InputHandler.keyChars4.length - 1) charIndex++;
                        else charIndex = 0;
                        nameInput.setCharAt(nameInput.length() - 1, InputHandler.keyChars4[charIndex]);
                    }
                    multiTapTimer = 20;
                }
                break;

            case Canvas.KEY_NUM5:
                // 5 acts as Select on the title, main menu and pause menu, and is a multi-tap key
                // on name entry.
                if (scene == 1) {
                    scene = 2;
                    Sound.play(1);
                } else if (scene == 2) {
                	if (subScene == 3 && soundSelection == 1) {
                        if (GameState.soundOn) {
                            GameState.soundOn = false;
                            Sound.stop();
                            Sound.setVolume(0);
                        } else {
                            GameState.soundOn = true;
                            Sound.setVolume(volume);
                        }
                    } else {
                        subScene = selectedItem;
                        GameState.paused = false;
                        if (subScene == 0) {
                            if (GameState.gameMode == 0) {
                                BounceCanvas.introMode = true;
                            } else {
                                if(BounceCanvas.pauseStartTime != 0) {
                                 BounceCanvas.levelStartTime += System.currentTimeMillis() - BounceCanvas.pauseStartTime;
                                }
                            }
                            GameState.paused = false;
                            GameState.nextState = 1;
                           
                        }  
                    }
                } else if (scene == 3) {
                    subScene = selectedItem;
                    if (subScene == 0) { // Resume
                        GameState.paused = false;
                        GameState.nextState = 1;
                        if(BounceCanvas.pauseStartTime != 0) {
                        	BounceCanvas.levelStartTime += System.currentTimeMillis() - BounceCanvas.pauseStartTime;
                        }
                   
                    } else if (subScene == 1) { // New game
                        BounceCanvas.introMode = true;
                        GameState.paused = false;
                        GameState.nextState = 1;
                        
                    } else if (subScene == 2) { // Main menu
                        selectedItem = 0;
                        subScene = 0;
                        scene = 2;
                        
                    } 
                    
                } else if (scene == 5 && submitState == 0) {
                    if ((nameInput.length() < 8) && ((lastKeyPressed != 5) || (lastKeyPressed == 5 && multiTapTimer == 0))) {
                        lastKeyPressed = 5;
                        charIndex = 0;
                        nameInput.append(InputHandler.keyChars5[charIndex]);
                    } else if (nameInput.length() < 8 || nameInput.length() == 8 && multiTapTimer > 0) {
                        if (charIndex < InputHandler.keyChars5.length - 1) charIndex++;
                        else charIndex = 0;
                        nameInput.setCharAt(nameInput.length() - 1, InputHandler.keyChars5[charIndex]);
                    }
                    multiTapTimer = 20;
                }
                break;

            case Canvas.KEY_NUM6:
            	// In sound settings, 6 acts as Right on the volume. On name entry it is a
            	// multi-tap key.
            	if (scene == 2 && subScene == 3 && soundSelection == 0) {
                    if (!GameState.soundOn) GameState.soundOn = true;
                    if (volume < 100) volume += 10;
                    Sound.setVolume(volume);
                } else if (scene == 5 && submitState == 0) {
                    if ((nameInput.length() < 8) && ((lastKeyPressed != 6) || (lastKeyPressed == 6 && multiTapTimer == 0))) {
                        lastKeyPressed = 6;
                        charIndex = 0;
                        nameInput.append(InputHandler.keyChars6[charIndex]);
                    } else if (nameInput.length() < 8 || nameInput.length() == 8 && multiTapTimer > 0) {
                        if (charIndex < InputHandler.keyChars6.length - 1) charIndex++;
                        else charIndex = 0;
                        nameInput.setCharAt(nameInput.length() - 1, InputHandler.keyChars6[charIndex]);
                    }
                    multiTapTimer = 20;
                }
                break;

            case Canvas.KEY_NUM7:
                if (scene == 5 && submitState == 0) {
                    // Same multi-tap rule, using keyChars7.
                    if ((nameInput.length() < 8) && ((lastKeyPressed != 7) || (lastKeyPressed == 7 && multiTapTimer == 0))) {
                        lastKeyPressed = 7;
                        charIndex = 0;
                        nameInput.append(InputHandler.keyChars7[charIndex]);
                    } else if (nameInput.length() < 8 || nameInput.length() == 8 && multiTapTimer > 0) {
                        if (charIndex < InputHandler.keyChars7.length - 1) charIndex++;
                        else charIndex = 0;
                        nameInput.setCharAt(nameInput.length() - 1, InputHandler.keyChars7[charIndex]);
                    }
                    multiTapTimer = 20;
                }
                break;

            case Canvas.KEY_NUM8:
                // On menus, 8 acts as Down for the credits pages and the sound selection.
                if (scene == 2) {
                    if (subScene == 0) {
                    } else if (subScene == 6) {
                        if (creditsPage < 2) creditsPage++;
                    } else if (subScene == 3) {
                        if (soundSelection == 0) soundSelection = 1;
                    }
                } else if (scene == 3) {
                    if (subScene == 0) {
                    }
                } else if (scene == 5 && submitState == 0) {
                    if ((nameInput.length() < 8) && ((lastKeyPressed != 8) || (lastKeyPressed == 8 && multiTapTimer == 0))) {
                        lastKeyPressed = 8;
                        charIndex = 0;
                        nameInput.append(InputHandler.keyChars8[charIndex]);
                    } else if (nameInput.length() < 8 || nameInput.length() == 8 && multiTapTimer > 0) {
                        if (charIndex < InputHandler.keyChars8.length - 1) charIndex++;
                        else charIndex = 0;
                        nameInput.setCharAt(nameInput.length() - 1, InputHandler.keyChars8[charIndex]);
                    }
                    multiTapTimer = 20;
                }
                break;

            case Canvas.KEY_NUM9:
                if (scene == 5 && submitState == 0 && nameInput.length() < 8) {
                    // Same multi-tap rule, using keyChars9.
                    if ((nameInput.length() < 8) && ((lastKeyPressed != 9) || (lastKeyPressed == 9 && multiTapTimer == 0))) {
                        lastKeyPressed = 9;
                        charIndex = 0;
                        nameInput.append(InputHandler.keyChars9[charIndex]);
                    } else if (nameInput.length() < 8 || nameInput.length() == 8 && multiTapTimer > 0) {
                        if (charIndex < InputHandler.keyChars9.length - 1) charIndex++;
                        else charIndex = 0;
                        nameInput.setCharAt(nameInput.length() - 1, InputHandler.keyChars9[charIndex]);
                    }
                    multiTapTimer = 20;
                }
                break;

            case Canvas.KEY_NUM0:
                if (scene == 5 && submitState == 0) {
                    // lastKeyPressed starts at 0, so the first press of 0 appends only because the
                    // timer also starts at 0.
                    if ((nameInput.length() < 8) && ((lastKeyPressed != 0) || (lastKeyPressed == 0 && multiTapTimer == 0))) {
                        lastKeyPressed = 0;
                        charIndex = 0;
                        nameInput.append(InputHandler.keyChars0[charIndex]);
                    } else if (nameInput.length() < 8 || nameInput.length() == 8 && multiTapTimer > 0) {
                        if (charIndex < InputHandler.keyChars0.length - 1) charIndex++;
                        else charIndex = 0;
                        nameInput.setCharAt(nameInput.length() - 1, InputHandler.keyChars0[charIndex]);
                    }
                    multiTapTimer = 20;
                }
                break;

            case -1: // Up
                if (scene == 2) {
                    if (subScene == 0) {
                        selectedItem--;
                        // Up wraps from the first entry to the last, so from 0 it goes to 7 in the
                        // main menu.
                        if (selectedItem < 0) selectedItem = mainMenuItems.length - 1;
                        showUpArrow = true;
                    } else if (subScene == 1) {
                        // Help paging goes back one page of ten lines and stops at the first page.
                        if (textOffset > 0) textOffset -= textLinesPerPage;
                    } else if (subScene == 6) {
                        if (creditsPage > 0) creditsPage--;
                    } else if (subScene == 3 && soundSelection == 1) {
                        soundSelection = 0;
                    }
                } else if (scene == 3) {
                    if (subScene == 0) {
                        selectedItem--;
                        // The pause list wraps from 0 to 2.
                        if (selectedItem < 0) selectedItem = pauseMenuItems.length - 1;
                        showUpArrow = true;
                    }
                }
                break;

            case -2: // Down
                if (scene == 2) {
                	if (subScene == 0) {
                        selectedItem++;
                        // Down wraps from the last entry back to 0.
                        if (selectedItem >= mainMenuItems.length) selectedItem = 0;
                        showDownArrow = true;
                    } else if (subScene == 1) {
                        // Moves forward one page only if wrapped lines remain beyond it. For
                        // example, with 23 lines the offset goes 0, 10, 20 and stops, since 30 is
                        // not below 23.
                        if ((textOffset + textLinesPerPage) < lineOffsets.length) textOffset += textLinesPerPage;
                    } else if (subScene == 3) {
                        if (soundSelection == 0) soundSelection = 1;
                    } else if (subScene == 6) {
                        if (creditsPage < 2) creditsPage++;
                    }
                } else if (scene == 3) {
                    if (subScene == 0) {
                        selectedItem++;
                        if (selectedItem >= pauseMenuItems.length) selectedItem = 0;
                        showDownArrow = true;
                    }
                }
                break;
            case -8: // Clear key
                // Clear deletes one character during name entry.
                if (scene == 5 && submitState == 0) {
                    if (nameInput.length() > 0) nameInput.setLength(nameInput.length() - 1);
                }
                // In every scene, Clear also sets the credits screen back to its first page.
                resetCreditsPage();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the menu arrow highlights when the up/down keys are released.
     *
     * @param keyCode The key that was released
     */
    public final void onKeyReleased(int keyCode) {
        // Only Up and Down are handled. Releasing them hides the green arrow on the main or pause
        // menu, so it shows only while the key is held.
        switch (keyCode) {
            case -1: // Up
                if (scene == 2) {
                	if (subScene == 0) {
                        showUpArrow = false;
                    }
                } else if (scene == 3 && subScene == 0) {
                    showUpArrow = false;
                }
            case -2: // Down
                if (scene == 2) {
                    if (subScene == 0) showDownArrow = false;
                } else if (scene == 3 && subScene == 0) {
                    showDownArrow = false;
                }
        }
    }

    /**
     * Draws the selected menu item
     */
    final void drawMenu(Graphics g, String[] items, int x, int y, int selected) {
    	// Only the highlighted entry is drawn, centred at (x+1, y+1) between the two arrows; the
    	// other entries are not shown.
    	GameState.menuFont.drawString(g, items[selected], x + 1, y + 1,  Graphics.HCENTER, true);
    }

    /**
     * Reset credits page
     */
    final static void resetCreditsPage() {
        // Called on most paths that leave a screen or end a run, so the credits screen reopens on
        // its first page.
        creditsPage = 0;
    }

    /**
     * A pair of falling snowflakes.
     */
    abstract static class Snowflake {
        /**
         * Implemented by the anonymous classes built in the constructor. draw both paints and
         * moves the pair, so calling it once per frame sets the animation speed.
         */
        abstract void draw(Graphics g);
    }
}
