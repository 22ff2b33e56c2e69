/*
 * Runs one gameplay scene of a trampoline-and-ball game on a fixed 176 by 208 drawing area, and
 * paint both draws each frame and advances all game state. Static mode flags pick the screen paint
 * shows: the level-select intro, a results screen (level message, score summary, lost or won), a
 * staged resource load, live play, or a pause bar. keyPressed and keyReleased only flip those
 * flags, set the paddle direction and adjust timers, so the visible effect of a key appears on the
 * next paint. The order of calls is fixed: a select press on the intro calls resetGame and opens
 * the level message, the next press calls loadLevel, and the following paints load images one
 * stage per frame before play starts. The class shares score, level, pause and font state with
 * GameState, and scene and snowflake state with GameCanvas.
 */
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ball-bounce gameplay canvas scene.
 */
public final class BounceCanvas implements InputHandler
{
    // UI and gameplay images
    Image introBackground;
    /**
     * Every image field is filled by loading stages 1 to 3 in paint and set back to null when a
     * game-over screen is dismissed, so each must be loaded again before play can draw.
     */
    Image scorePanel;
    Image heartImage;
    Image timeImage;
    Image iconImage;
    Image trampolineUp;
    Image trampolineDown;
    Image trampolineBounce;
    Image shadowImage;
    Image shadowAltImage;
    Image ballImage;
    Image star1Image;
    Image star2Image;

    // Goodie and effect animation frames
    Image[] goodieImages = new Image[6];
    /**
     * Seven burst frames played over a collected goodie, each frame held for two paints by the
     * hitFrame counter.
     */
    Image[] effectImages = new Image[7];
    /**
     * Only the first three slots are filled, by loading stage 2; ballFrame picks one of them while
     * the ball is drawn in play.
     */
    Image[] playerFrames = new Image[7];

    // Game object positions and motion state
    int ballX = 10;
    int ballY = 50;
    int paddleX = 10;
    /**
     * Per-frame velocity in pixels, set by the bounce state machine in paint and added to ballX
     * and ballY only when the ball is not exploding.
     */
    int ballDx;
    int ballDy;
    /**
     * Top edge of the trampoline sprite; its hit areas start 13 pixels below this value.
     */
    int paddleY = 178;
    /**
     * Set to 1 (left), 2 (right) or 0 (idle) by the key handlers; paint moves the paddle or
     * scrolls the level 6 pixels per frame in that direction.
     */
    int moveDirection;
    /**
     * Chosen by the paddle handling late in a frame and used by the ball movement switch early in
     * the next one: 1 and 2 shift the ball 6 pixels so it keeps pace with a scrolling level, 0
     * adds nothing extra, and 4 matches no movement case.
     */
    int paddleMoveMode = 0;
    /**
     * goodieTypes, goodieX, goodieY, goodieActive and goodieCollected are parallel arrays built by
     * loadLevel and indexed by the same goodie number; a type selects the image in goodieImages.
     */
    int[] goodieTypes;
    int[] goodieX;
    int[] goodieY;
    /**
     * World offset added to every goodie, falling item and bonus heart x, so objects stored in
     * level coordinates move with the scrolling background.
     */
    int scrollX;
    /**
     * Starts at the goodie count in loadLevel and drops by one per pickup; the level is complete
     * once it reaches zero or below.
     */
    int remainingGoodies;
    int ballFrame = 0;
    int idleFrame;
    /**
     * 0 rises up and to the right, 1 rises straight up, 2 rises up and to the left, and 3 has no
     * case in the switch, so the ball keeps its current velocity and falls.
     */
    int bounceState = 3;
    /**
     * Counts paints of the burst after the ball hits the floor; at 14 the ball respawns and a life
     * is taken.
     */
    int explodeFrame;

    // Scene, level, and collision state
    int[] levelTimeLimits = new int[]
    {
        0, 20, 30, 40, 50, 60, 40, 60, 150
    }; // 0 padding to index properly..
    int backgroundOffset = 0;
    /**
     * Horizontal offset of the background tiles, kept between 0 and -176 times one less than the
     * level's tile count.
     */
    int tileOffset = 0;
    /**
     * Set to a random value from 0 to 2 on each goodie pickup; only the value 1 makes paint add a
     * falling item, about one pickup in three.
     */
    int spawnPending;
    boolean bounced;
    /**
     * Background width of each level in 176-pixel tiles, indexed by level minus one; levels 5 to 8
     * span three tiles, 528 pixels.
     */
    int[] levelTileCounts = new int[]
    {
        1, 1, 2, 2, 3, 3, 3, 3
    };
    /**
     * On levels 1 to 7 a goodie turns inactive when taken; on level 8 these flags instead record
     * which goodies have already been picked to appear.
     */
    boolean[] goodieActive;
    boolean[] goodieCollected;

    // Randomized gameplay and effect timing state
    static Random random = new Random();
    /**
     * Holds FallingItem objects created at pickups; paint moves, draws, catches and removes them
     * each frame.
     */
    Vector fallingItems = new Vector();
    FallingItem currentItem;
    int spawnX;
    int itemsCaught = 0;
    /**
     * Index of the single goodie shown on level 8; it stays fixed until that goodie's burst ends
     * and randomPicked is cleared.
     */
    int randomIndex;
    boolean randomPicked;
    /**
     * Char codes of the current level message, built once by paint and cached; set to null to
     * force a rebuild the next time the message is shown.
     */
    byte[] messageText;
    byte messageLinesPerPage;
    byte messageOffset;
    byte messageLineSpacing = 15;
    /**
     * Line start offsets in messageText for a wrap width of 172 pixels, computed together with
     * messageText.
     */
    public int[] messageLineStarts;

    // Top-level gameplay mode flags
    static boolean introMode = true;
    /**
     * The static flags form a state machine read by paint and keyPressed: introMode marks level
     * select, showResults marks any results screen, and levelStarting, gameOver and gameWon pick
     * which one; with showResults off, playMode separates loading from live play.
     */
    static boolean playMode = false;
    static boolean showResults = true;
    static boolean levelStarting = true;
    static boolean gameOver = false;
    static boolean gameWon = false;

    // Player and timing counters
    static int lives = 3;
    /**
     * Zero means the level clock has not started; the first play frame stores the current time,
     * and resuming from pause moves it forward by the paused time.
     */
    static long levelStartTime = 0L;
    static long elapsedSeconds;
    /**
     * Time the pause began, used to shift levelStartTime on resume so paused time is not counted
     * against the level limit.
     */
    static long pauseStartTime;
    /**
     * Time the current move key went down; its offset modulo 400 ms decides which trampoline
     * sprite is drawn.
     */
    static long moveStartTime;
    int bannerFrame = 0;
    /**
     * Vertical position of the score panel, which starts hidden at -18 and is moved in and out by
     * the banner cycle in paint.
     */
    int bannerY = -18;
    /**
     * Second of level time at which the bonus heart appears; loadLevel sets it only on levels 5 to
     * 8, to a value from 25 to 34.
     */
    int bonusSpawnSecond;
    int bonusX;
    int bonusY = -18;
    /**
     * Loading step advanced once per paint while loadMode is 0; stages 0 to 3 create or drop
     * images, and reaching 20 starts play.
     */
    int loadStage;
    int unloadStage;
    /**
     * 0 runs the staged image load; 1 only cycles unloadStage.
     */
    int loadMode;
    /**
     * A single counter shared by every collected goodie's burst, so two bursts in the same frame
     * each advance it.
     */
    int hitFrame = 0;

    // Gameplay event and visibility flags
    boolean showingMessage = true;
    /**
     * True while the ball waits to be launched after a level load or an explosion; pickups are
     * ignored and the score banner is started while it holds.
     */
    boolean resetPosition = true;
    boolean bonusActive;
    /**
     * True from the moment the ball touches the floor until its burst finishes; during that time
     * ball movement and paddle collisions are skipped.
     */
    boolean exploding;
    boolean bannerActive;

    // Cached loading and resource state
    Image looseBackground;
    Image looseTimeImage;
    Image lostImage;
    Image winImage;
    /**
     * Blink counter shared by the "press joystick" prompt and the bonus level notice; each is
     * hidden when the counter is a multiple of 5, and the counter resets once it passes 10.
     */
    int blinkFrame;

    /**
     * Called once per frame; the branch taken follows the static mode flags, and in play it both
     * advances and draws the game, so the order of steps inside that branch decides which state
     * each draw shows.
     */
    public final void paint(Graphics g)
    {
        // The DirectGraphics wrapper is requested for this Graphics, but the returned object is
        // not kept.
        DirectUtils.getDirectGraphics(g);
        // Level select screen: background, snowflakes, blinking prompt and one line for each of
        // the eight levels; it returns early so none of the game state below changes.
        if (introMode)
        {
            // Clears the whole 176 by 208 area to black before the background is drawn over it.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(GameCanvas.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // An exception from any of the 100 snowflakes is swallowed, so the rest of the frame
            // is still painted.
            try
            {
                for (int i = 0; i < 100; i++)
                {
                    GameCanvas.snowflakes[i].draw(g);
                }

            }
            catch (Exception e) {}
            // Trace of the blink: values 1 to 4 draw the prompt, 5 hides it, 6 to 9 draw it, 10
            // hides it, 11 draws it and resets to 0.
            blinkFrame++;
            if (blinkFrame % 5 != 0)
            {
                g.drawImage(GameCanvas.pressJoystickImage, 88, 188, Graphics.TOP | Graphics.HCENTER);
            }
            if (blinkFrame > 10)
            {
                blinkFrame = 0;
            }

            // Rows 1 to 8 are placed 20 pixels apart; level 3, for example, puts its label at y =
            // 10 + 60 - 3 = 67.
            for (int i = 1; i < 9; i++)
            {
                // Levels up to highestLevel show only their label; higher ones also get a lock
                // icon to the left of it.
                if (i <= GameState.highestLevel)
                {
                    GameState.menuFontAlt.drawString(g, "LEVEL" + i, 88, 10 + i * 20 - 3, Graphics.HCENTER, true);
                }
                else
                {
                    g.drawImage(GameState.lockImage, 48, 10 + i * 20 - 4, Graphics.TOP | Graphics.LEFT);
                    GameState.menuFontAlt.drawString(g, "LEVEL" + i, 88, 10 + i * 20 - 3, Graphics.HCENTER, true);
                }
                // The arrow marks the level that a select press will start.
                if (i == GameState.currentLevel)
                {
                    g.drawImage(GameState.arrowRight, 58, 5 + i * 20, Graphics.TOP | Graphics.LEFT);
                }
            }

            GameState.menuFontAlt.drawString(g, "BACK", 146, 193, Graphics.BOTTOM | Graphics.VCENTER, true);
            return;
        }

        // Results screens; each branch that draws returns before the play code.
        if (showResults)
        {
            if (!gameOver && !gameWon)
            {
                // levelStarting covers both the first level's intro message and the summary shown
                // between levels.
                if (levelStarting)
                {
                    g.drawImage(GameCanvas.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    try
                    {
                        for (int i = 0; i < 100; i++)
                        {
                            GameCanvas.snowflakes[i].draw(g);
                        }

                    }
                    catch (Exception e) {}
                    g.drawImage(GameCanvas.pressJoystickImage, 88, 188, Graphics.TOP | Graphics.HCENTER);

                    // showingMessage is set by resetGame and cleared by the first select press, so
                    // the message appears only before the first level of a new game.
                    if (showingMessage)
                    {
                        // Builds and wraps the text only when nothing is cached; keyPressed clears
                        // the cache when the message is dismissed or the scene changes.
                        if (messageText == null)
                        {
                            messageOffset = 0;
                            messageLinesPerPage = 10;
                            messageText = GameState.menuFontAlt.toCharCodes(InputHandler.levelMessages[GameState.currentLevel - 1]);
                            messageLineStarts = GameState.menuFontAlt.wrapLines(messageText, 172);
                        }
                        GameState.menuFontAlt.drawString(g, "LEVEL " + GameState.currentLevel, 88, 10, Graphics.BOTTOM | Graphics.HCENTER, true);
                        GameState.menuFontAlt.setLineSpacing(messageLineSpacing);
                        // Draws up to messageLinesPerPage wrapped lines starting at line
                        // messageOffset, spaced by messageLineSpacing pixels.
                        GameState.menuFontAlt.drawWrapped(g, messageText, messageLineStarts, 88, 36, messageOffset, messageLinesPerPage, Graphics.BOTTOM | Graphics.HCENTER, true);
                        return;
                    }
                    else
                    {
                        // Between-level summary; by now currentLevel has already been advanced but
                        // loadLevel has not yet run, so the goodie arrays and counters still
                        // belong to the finished level.
                        g.drawImage(iconImage, 20, 48, Graphics.TOP | Graphics.LEFT);
                        GameState.menuFontAlt.drawString(g, " :  " + itemsCaught + "  * 100", 40, 50, Graphics.BOTTOM | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, " -   " + itemsCaught * 100, 120, 50, Graphics.BOTTOM | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, " -   ", 120, 52, Graphics.BOTTOM | Graphics.VCENTER, true);
                        // Goodies taken is the array length minus remainingGoodies; on level 2,
                        // with 10 goodies and 3 left, it shows 7 and 140 points.
                        g.drawImage(goodieImages[4], 20, 70, Graphics.TOP | Graphics.LEFT);
                        GameState.menuFontAlt.drawString(g, " :  " + (goodieX.length - remainingGoodies) + "  * 20", 40, 72, Graphics.BOTTOM | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, " -   " + (goodieX.length - remainingGoodies) * 20, 120, 72, Graphics.BOTTOM | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, " -   ", 120, 74, Graphics.BOTTOM | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, "Level Bonus ", 20, 92, Graphics.BOTTOM | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, " -   100", 120, 92, Graphics.BOTTOM | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, " -   ", 120, 94, Graphics.BOTTOM | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, "Total", 20, 120, Graphics.BOTTOM | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, " -   " + GameState.score, 120, 120, Graphics.BOTTOM | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, " -   ", 120, 122, Graphics.BOTTOM | Graphics.VCENTER, true);
                        g.drawImage(heartImage, 65, 150, Graphics.TOP | Graphics.LEFT);
                        GameState.menuFontAlt.drawString(g, " -  " + lives, 85, 150, Graphics.BOTTOM | Graphics.VCENTER, true);
                        GameState.menuFontAlt.drawString(g, " -   ", 85, 152, Graphics.BOTTOM | Graphics.VCENTER, true);
                        // The finished level is currentLevel - 1 because completion advances
                        // currentLevel before this screen is shown.
                        GameState.menuFontAlt.drawString(g, "Level " + (GameState.currentLevel - 1) + " completed", 88, 18, Graphics.BOTTOM | Graphics.HCENTER, true);
                        GameState.menuFontAlt.drawString(g, "successfully.", 88, 32, Graphics.BOTTOM | Graphics.HCENTER, true);
                        // Levels 3 and 6, which are about to start, end by surviving the time
                        // limit instead of failing, and a blinking notice announces them.
                        if (GameState.currentLevel == 3 || GameState.currentLevel == 6)
                        {
                            g.setFont(GameState.smallFont);
                            blinkFrame++;
                            if (blinkFrame % 5 != 0)
                            {
                                g.drawString("LEVEL " + GameState.currentLevel + " -  BONUS LEVEL", 88, 173, Graphics.TOP | Graphics.HCENTER);
                            }
                            if (blinkFrame > 10)
                            {
                                blinkFrame = 0;
                            }
                        }
                        return;
                    }
                }
            }
            else if (gameOver)
            {
                // Game-over screen: with no lives left a full-screen image is drawn, otherwise the
                // time ran out and the lost and time images are drawn instead.
                g.drawImage(GameCanvas.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                try
                {
                    for (int i = 0; i < 100; i++)
                    {
                        GameCanvas.snowflakes[i].draw(g);
                    }

                }
                catch (Exception e) {}
                // lives decides which ending is drawn, the same test keyPressed uses to choose
                // between level select and leaving the scene.
                if (lives <= 0)
                {
                    g.drawImage(looseBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                else
                {
                    g.drawImage(lostImage, 15, 2, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(looseTimeImage, 4, 162, Graphics.TOP | Graphics.LEFT);
                    return;
                }
            }
            else if (gameWon)
            {
                // The win image is created from its resource each time this screen is painted; a
                // failed load is ignored and the draw uses whatever winImage holds.
                try
                {
                    winImage = Image.createImage("/win.png");
                }
                catch (Exception e) {}
                g.drawImage(GameCanvas.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                try
                {
                    for (int i = 0; i < 100; i++)
                    {
                        GameCanvas.snowflakes[i].draw(g);
                    }

                }
                catch (Exception e) {}
                g.drawImage(winImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }
        }
        else
        {
            // Reached only with both introMode and showResults off: either loading (playMode
            // false) or live play.
            if (!introMode && !showResults)
            {
                // Loading screen with a progress bar; each paint performs one loading stage.
                if (!playMode)
                {
                    g.drawImage(GameCanvas.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, 208);
                    // Mode 0 draws the bar and the snowflakes; mode 1 draws only the black screen.
                    if (loadMode == 0)
                    {
                        g.drawImage(GameCanvas.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(255, 255, 0);
                        g.setFont(GameState.smallFont);
                        g.setColor(255, 255, 255);
                        // Draws a white rectangle outline spanning x 9 to 161 and y 195 to 199,
                        // then a black line through its middle.
                        g.drawLine(9, 195, 161, 195);
                        g.drawLine(9, 195, 9, 199);
                        g.drawLine(9, 199, 161, 199);
                        g.drawLine(161, 195, 161, 199);
                        g.setColor(0, 0, 0);
                        g.drawLine(10, 197, 160, 197);
                        g.setColor(255, 255, 255);
                        // The clip limits the white fill to 10 * loadStage pixels; at stage 5 the
                        // fill covers x 10 to 49, and from stage 16 on the whole bar is white.
                        g.setClip(0, 197, 10*loadStage, 1);
                        g.drawLine(10, 197, 160, 197);
                        g.setClip(0, 0, 176, 208);
                        try
                        {
                            for (int i = 0; i < 100; i++)
                            {
                                GameCanvas.snowflakes[i].draw(g);
                            }

                        }
                        catch (Exception e) {}
                    }
                    else
                    {
                        // Both clips are set and replaced at once, so nothing is drawn through the
                        // first one.
                        g.setClip(0, 195, 7 * unloadStage, 8);
                        g.setClip(0, 0, 176, 208);
                    }
                    if (loadMode == 0)
                    {
                        try
                        {
                            // Resources are loaded one stage per frame
                            switch (loadStage)
                            {
                            // Stage 0 drops the lose and win images so they can be released before
                            // the play images are created.
                            case 0:
                                looseBackground = null;
                                winImage = null;
                                lostImage = null;
                                looseTimeImage = null;
                                break;

                            case 1:
                                // Stage 1 creates the background, HUD, trampoline, shadow and
                                // burst star images.
                                introBackground = Image.createImage("/introbg.png");
                                heartImage = Image.createImage("/heart.png");
                                timeImage = Image.createImage("/time.png");
                                iconImage = Image.createImage("/g_7.png");
                                scorePanel = Image.createImage("/scorepanel.gif");
                                trampolineUp = Image.createImage("/trampoline_01.png");
                                trampolineDown = Image.createImage("/trampoline_02.png");
                                trampolineBounce = Image.createImage("/trampoline_03.png");
                                shadowImage = Image.createImage("/shadow1.png");
                                shadowAltImage = Image.createImage("/shadow2.png");
                                ballImage = Image.createImage("/f_01.png");
                                star1Image = Image.createImage("/star1.png");
                                star2Image = Image.createImage("/star2.png");
                                break;

                            case 2:
                                // ballFrame serves as the loop counter that loads the three player
                                // frames and ends at 3; loadLevel and the launch state set it back
                                // to 0 before a frame is drawn.
                                ballFrame = 0;
                                while (ballFrame < 3)
                                {
                                    playerFrames[ballFrame] = Image.createImage("/" + (ballFrame + 1) + ".png");
                                    ballFrame++;
                                }
                                for (int i = 0; i < 6; i++)
                                {
                                    goodieImages[i] = Image.createImage("/g_" + (i + 1) + ".png");
                                }
                                for (int i = 0; i < 7; i++)
                                {
                                    effectImages[i] = Image.createImage("/fx" + (i + 1) + ".png");
                                }
                                break;

                            case 3:
                                // Stage 3 loads the game-over images back in, because stage 0
                                // dropped them.
                                looseBackground = Image.createImage("/loose.png");
                                lostImage = Image.createImage("/loose_lost.png");
                                looseTimeImage = Image.createImage("/loose_time.png");
                                break;
                            }
                            // Stages 4 to 19 do no work and only fill the bar; the paint after
                            // stage 20 turns on play and clears pause, so a full load takes 21
                            // paints.
                            if (loadStage < 20)
                            {
                                loadStage++;
                            }
                            else
                            {
                                playMode = true;
                                GameState.paused = false;
                                loadStage = 0;
                            }
                            return;
                        }
                        catch (Exception e)
                        {
                            // A failed stage is reported and loadStage is not advanced, so the
                            // next paint retries the same stage.
                            System.out.println("Error in canvaschange=0, creating = " + loadStage);
                        }
                        return;
                    }
                    if (loadMode == 1)
                    {
                        try
                        {
                            // Counts unloadStage from 0 to 10 and then wraps it to 0; the counter
                            // does nothing else here.
                            if (unloadStage < 10)
                            {
                                unloadStage++;
                            }
                            else
                            {
                                if (unloadStage == 10)
                                {
                                    unloadStage = 0;
                                }
                            }
                            return;
                        }
                        catch (Exception e)
                        {
                            System.out.println("Error in canvaschange=1, nulling = " + unloadStage);
                        }
                    }
                }
                else if (playMode)
                {
                    // One frame of play, in this order: background, timer, paddle hit test, bounce
                    // state, floor check, ball move or burst, goodies, paddle, banner, falling
                    // items, bonus heart, HUD, and end-of-level checks.
                    if (!GameState.paused)
                    {
                        // Tells GameState that play is running each frame it is drawn.
                        GameState.gameMode = 1;
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, 176, 208);
                        // Draws the level's background tiles side by side, each 176 pixels to the
                        // right of the previous one and shifted by tileOffset.
                        for (int i = 0; i < levelTileCounts[GameState.currentLevel - 1]; i++)
                        {
                            g.drawImage(introBackground, backgroundOffset + tileOffset + i * 176, 0, Graphics.TOP | Graphics.LEFT);
                        }

                        try
                        {
                            for (int i = 0; i < 100; i++)
                            {
                                GameCanvas.snowflakes[i].draw(g);
                            }

                        }
                        catch (Exception e) {}
                        // Starts the clock on the first play frame after loadLevel, so load time
                        // and results screens are not counted.
                        if (levelStartTime == 0L)
                        {
                            levelStartTime = System.currentTimeMillis();
                        }
                        // Integer division truncates, so 2999 ms gives 1 second and 3000 ms gives
                        // 2 for a clock that began 1000 ms earlier.
                        elapsedSeconds = (System.currentTimeMillis() - levelStartTime) / 1000L;

                        // The paddle is split into three side-by-side hit zones tested against a
                        // 15 by 5 box at the ball's foot (ballX + 9, ballY + 21); the first zone
                        // that overlaps picks the bounce direction.
                        if (!exploding)
                        {
                            // Left zone: x from paddleX + 25 with width 20. The center zone starts
                            // 14 pixels further right, at paddleX + 39, and the right zone at
                            // paddleX + 59 with width 17.
                            if (collides(ballX + 9, ballY + 21, 15, 5, paddleX + 19 + 6, paddleY + 13, 20, 28))
                            {
                                System.out.println("collided left");
                                // Stops sound 2 (played when an item is caught) before the bounce
                                // sound starts.
                                if (Sound.isPlaying(2))
                                {
                                    Sound.stop(2);
                                }
                                Sound.play(0);
                                bounceState = 0;
                                bounced = true;
                                ballFrame = 1;
                            }
                            else if (collides(ballX + 9, ballY + 21, 15, 5, paddleX + 19 + 20, paddleY + 13, 20, 28))
                            {
                                System.out.println("collided center");
                                if (Sound.isPlaying(2))
                                {
                                    Sound.stop(2);
                                }
                                Sound.play(0);
                                bounceState = 1;
                                bounced = true;
                                ballFrame = 0;
                            }
                            else if (collides(ballX + 9, ballY + 21, 15, 5, paddleX + 19 + 40, paddleY + 13, 17, 28))
                            {
                                System.out.println("collided right");
                                if (Sound.isPlaying(2))
                                {
                                    Sound.stop(2);
                                }
                                Sound.play(0);
                                bounceState = 2;
                                bounced = true;
                                ballFrame = 2;
                            }
                        }
                        // While waiting to launch, the ball drops straight down at 5 pixels per
                        // frame and the score banner is started.
                        if (resetPosition)
                        {
                            bannerActive = true;
                            ballDy = 5;
                            ballFrame = 0;
                        }
                        // States 0 to 2 rise and then turn into state 3, a fall at 9 pixels per
                        // frame, when the ball reaches the top (ballY <= 0).
                        switch (bounceState)
                        {
                        // Up-right: rises 7 per frame and moves right 3 per frame until its right
                        // edge, ballX + 25, reaches 176; then it rises at 5 and switches to
                        // up-left.
                        case 0:
                            resetPosition = false;
                            if (ballY > 0)
                            {
                                ballDy = -7;
                            }
                            if (ballX + 25 < 176)
                            {
                                ballDx = 3;
                            }
                            if (ballX + 25 >= 176)
                            {
                                ballDy = -5;
                                bounceState = 2;
                                ballFrame = 2;
                            }
                            // Reaching the top: from ballY 3, one frame at -7 gives -4; the next
                            // frame sees ballY <= 0, sets velocity to (3, 9) and falls in state 3.
                            if (ballY <= 0)
                            {
                                if (ballX >= 0)
                                {
                                    ballDx = 3;
                                }
                                if (ballY <= 0)
                                {
                                    ballDy = 9;
                                }
                                ballFrame = 0;
                                bounceState = 3;
                            }
                            break;

                        // Straight up at 6 per frame with no sideways motion; at the top it falls
                        // at 9 with a drift of 1 pixel per frame to the right.
                        case 1:
                            resetPosition = false;
                            ballFrame = 0;
                            if (ballY > 0)
                            {
                                ballDy = -6;
                            }
                            ballDx = 0;
                            if (ballX + 25 >= 176)
                            {
                                bounceState = 2;
                            }
                            if (ballY <= 0)
                            {
                                if (ballX >= 0)
                                {
                                    ballDx = 1;
                                }
                                if (ballY <= 0)
                                {
                                    ballDy = 9;
                                }
                                bounceState = 3;
                            }
                            break;

                        // Up-left mirrors state 0: 3 per frame leftwards until ballX reaches 0,
                        // then it switches to up-right.
                        case 2:
                            resetPosition = false;
                            if (ballX > 0)
                            {
                                ballDx = -3;
                            }
                            if (ballY > 0)
                            {
                                ballDy = -7;
                            }
                            if (ballX <= 0)
                            {
                                ballDy = -5;
                                bounceState = 0;
                                ballFrame = 1;
                            }
                            if (ballY <= 0)
                            {
                                if (ballX >= 0)
                                {
                                    ballDx = -3;
                                }
                                if (ballY <= 0)
                                {
                                    ballDy = 9;
                                }
                                ballFrame = 0;
                                bounceState = 3;
                            }
                            break;
                        }

                        // A fall to the right that meets the right edge turns to a fall to the
                        // left; for example, ballX 152 with dx 3 satisfies 152 + 25 >= 176, so dx
                        // becomes -3.
                        if (ballDx == 3 && ballDy == 9 && ballX + 25 >= 176)
                        {
                            // We went too far, bounce back the other way
                            ballFrame = 0;
                            if (ballX >= 0)
                            {
                                ballDx = -3;
                            }
                            if (ballY <= 0)
                            {
                                ballDy = 9;
                            }
                        }

                        // A fall to the left that reaches ballX 0 turns back to the right; dy
                        // becomes 8 only when the ball is also at the top.
                        if (ballDx == -3 && ballDy == 9 && ballX <= 0)
                        {
                            ballFrame = 0;
                            if (ballX + 25 < 176)
                            {
                                ballDx = 3;
                            }
                            if (ballY <= 0)
                            {
                                ballDy = 8;
                            }
                        }

                        // The ball's bottom (ballY + 26) has reached the floor at 208; the burst
                        // starts and the bounce state is reset to falling.
                        if (ballY + 26 >= 208)
                        {
                            paddleMoveMode = 4;
                            exploding = true;
                            resetPosition = true;
                            bounceState = 3;
                        }
                        // The velocity is applied before the draw, so the ball appears at its new
                        // position this frame.
                        if (!exploding)
                        {
                            switch (paddleMoveMode)
                            {
                            case 0:
                                ballX += ballDx;
                                ballY += ballDy;
                                break;

                            // Mode 1 is left from a frame that scrolled the level right by 6, so
                            // the ball shifts 6 pixels with the scenery.
                            case 1:
                                ballX += ballDx + 6;
                                ballY += ballDy;
                                break;

                            case 2:
                                ballX += ballDx - 6;
                                ballY += ballDy;
                                break;
                            }
                            // ballFrame picks the pose: 0 straight, 1 after a left-zone bounce, 2
                            // after a right-zone bounce.
                            g.drawImage(playerFrames[ballFrame], ballX, ballY, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (exploding)
                        {
                            // Stops the bounce sound so it does not play over the burst.
                            if (Sound.isPlaying(0))
                            {
                                Sound.stop(0);
                            }
                            g.drawImage(ballImage, ballX, ballY, Graphics.TOP | Graphics.LEFT);
                            // The counter is raised before its tests, so the star stages match on
                            // the even values 2 to 12, each shown for one paint.
                            explodeFrame++;


                            if (explodeFrame == 0 && explodeFrame < 2)
                            {
                                g.drawImage(ballImage, ballX, ballY, Graphics.TOP | Graphics.LEFT);
                            }
                            else if (explodeFrame == 2 && explodeFrame < 4)
                            {
                                g.drawImage(star1Image, ballX + 13, ballY + 1, Graphics.TOP | Graphics.LEFT);
                            }
                            else if (explodeFrame == 4 && explodeFrame < 6)
                            {
                                g.drawImage(star1Image, ballX + 14, ballY, Graphics.TOP | Graphics.LEFT);
                            }
                            else if (explodeFrame == 6 && explodeFrame < 8)
                            {
                                g.drawImage(star1Image, ballX + 15, ballY - 1, Graphics.TOP | Graphics.LEFT);
                            }
                            else if (explodeFrame == 8 && explodeFrame < 10)
                            {
                                g.drawImage(star2Image, ballX + 21, ballY - 4, Graphics.TOP | Graphics.LEFT);
                            }
                            else if (explodeFrame == 10 && explodeFrame < 12)
                            {
                                g.drawImage(star1Image, ballX + 22, ballY - 3, Graphics.TOP | Graphics.LEFT);
                            }
                            else if (explodeFrame == 12 && explodeFrame < 14)
                            {
                                g.drawImage(star2Image, ballX + 23, ballY - 2, Graphics.TOP | Graphics.LEFT);
                            }
                            else if (explodeFrame >= 14)
                            {
                                // Respawns the ball at a random x from 0 to 149 at height 50,
                                // waiting for launch again, and only then takes the life.
                                explodeFrame = 0;
                                resetPosition = true;
                                ballX = Math.abs(random.nextInt()) % 150;
                                ballY = 50;
                                ballDx = 0;
                                ballDy = 0;

                                // The life is taken only when the burst finishes, so the HUD and
                                // the zero-lives check below see the lower count in the same
                                // frame.
                                lives--;
                                exploding = false;
                            }
                        }
                        // Levels 1 to 7 draw every active goodie and test each against the ball;
                        // level 8 handles its single goodie once per frame through the i == 0
                        // branch.
                        for (int i = 0; i < goodieX.length; i++)
                        {
                            if (GameState.currentLevel != 8) // all goodies shown at once
                            {
                                // Only active, untaken goodies are drawn and can be hit.
                                if (goodieActive[i] && !goodieCollected[i])
                                {
                                    g.drawImage(goodieImages[goodieTypes[i]], goodieX[i] + scrollX, goodieY[i], Graphics.TOP | Graphics.LEFT);
                                    // The ball's box is 25 by 26 and the goodie's box is the size
                                    // of its image; no pickup happens while the ball waits to
                                    // launch.
                                    if (collides(ballX, ballY, 25, 26, goodieX[i] + scrollX, goodieY[i], goodieImages[goodieTypes[i]].getWidth(), goodieImages[goodieTypes[i]].getHeight()) && !resetPosition)
                                    {
                                        goodieActive[i] = false;
                                        goodieCollected[i] = true;
                                        remainingGoodies--;
                                        GameState.score += 20;
                                        // Level 1 never sets spawnPending, so pickups there never
                                        // drop a falling item.
                                        if (GameState.currentLevel > 1)
                                        {
                                            spawnPending = randomBetween(3, 0);
                                        }
                                        // Drop position 0 to 159 in level coordinates; scrollX is
                                        // added when the item is drawn.
                                        spawnX = Math.abs(random.nextInt()) % 160;
                                    }
                                }
                                if (goodieCollected[i])
                                {
                                    // Shows burst frame hitFrame / 2 over the goodie: hitFrame 1
                                    // shows frame 0, 3 shows frame 1, up to 13 showing frame 6.
                                    hitFrame++;
                                    if (hitFrame < 2)
                                    {
                                        g.drawImage(effectImages[0], goodieX[i] + scrollX, goodieY[i], Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (hitFrame < 4)
                                    {
                                        g.drawImage(effectImages[1], goodieX[i] + scrollX, goodieY[i], Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (hitFrame < 6)
                                    {
                                        g.drawImage(effectImages[2], goodieX[i] + scrollX, goodieY[i], Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (hitFrame < 8)
                                    {
                                        g.drawImage(effectImages[3], goodieX[i] + scrollX, goodieY[i], Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (hitFrame < 10)
                                    {
                                        g.drawImage(effectImages[4], goodieX[i] + scrollX, goodieY[i], Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (hitFrame < 12)
                                    {
                                        g.drawImage(effectImages[5], goodieX[i] + scrollX, goodieY[i], Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (hitFrame < 14)
                                    {
                                        g.drawImage(effectImages[6], goodieX[i] + scrollX, goodieY[i], Graphics.TOP | Graphics.LEFT);
                                    }

                                    // After 14 steps the burst ends and the collected flag is
                                    // cleared; goodieActive stays false, so the goodie does not
                                    // return.
                                    if (hitFrame >= 14)
                                    {
                                        hitFrame = 0;
                                        goodieCollected[i] = false;
                                    }
                                }
                            }
                            else if (i == 0)  // level 8: one randomly picked goodie at a time, once a frame
                            {
                                // Draws indices from 0 to 11 and retries while the drawn goodie
                                // has already appeared, up to 12 tries, after which the last draw
                                // is kept even if it was shown before.
                                if (!randomPicked)
                                {
                                    int safety = 0;
                                    do
                                    {
                                        safety++;
                                        randomIndex = randomBetween(12, 0);
                                    }
                                    while (goodieActive[randomIndex] && safety <= 11);
                                    randomPicked = true;
                                }
                                // Marking it active records that this goodie has appeared, which
                                // steers the next random pick away from it.
                                goodieActive[randomIndex] = true;
                                if (goodieActive[randomIndex] && !goodieCollected[randomIndex])
                                {
                                    g.drawImage(goodieImages[goodieTypes[randomIndex]], goodieX[randomIndex] + scrollX, goodieY[randomIndex], Graphics.TOP | Graphics.LEFT);
                                    if (collides(ballX, ballY, 25, 26, goodieX[randomIndex] + scrollX, goodieY[randomIndex], goodieImages[goodieTypes[randomIndex]].getWidth(), goodieImages[goodieTypes[randomIndex]].getHeight()) && !resetPosition)
                                    {
                                        // Unlike levels 1 to 7, the goodie is not deactivated
                                        // here; the collected flag alone keeps it hidden during
                                        // its burst.
                                        goodieCollected[randomIndex] = true;
                                        remainingGoodies--;
                                        GameState.score += 20;
                                        spawnPending = randomBetween(3, 0);
                                        spawnX = Math.abs(random.nextInt()) % 160;
                                    }
                                }
                                if (goodieCollected[randomIndex])
                                {
                                    hitFrame++;
                                    if (hitFrame < 2)
                                    {
                                        g.drawImage(effectImages[0], goodieX[randomIndex] + scrollX, goodieY[randomIndex], Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (hitFrame < 4)
                                    {
                                        g.drawImage(effectImages[1], goodieX[randomIndex] + scrollX, goodieY[randomIndex], Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (hitFrame < 6)
                                    {
                                        g.drawImage(effectImages[2], goodieX[randomIndex] + scrollX, goodieY[randomIndex], Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (hitFrame < 8)
                                    {
                                        g.drawImage(effectImages[3], goodieX[randomIndex] + scrollX, goodieY[randomIndex], Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (hitFrame < 10)
                                    {
                                        g.drawImage(effectImages[4], goodieX[randomIndex] + scrollX, goodieY[randomIndex], Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (hitFrame < 12)
                                    {
                                        g.drawImage(effectImages[5], goodieX[randomIndex] + scrollX, goodieY[randomIndex], Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (hitFrame < 14)
                                    {
                                        g.drawImage(effectImages[6], goodieX[randomIndex] + scrollX, goodieY[randomIndex], Graphics.TOP | Graphics.LEFT);
                                    }

                                    if (hitFrame >= 14)
                                    {
                                        hitFrame = 0;
                                        goodieCollected[randomIndex] = false;
                                        // Once the burst ends, the next frame picks a new goodie.
                                        randomPicked = false;
                                    }
                                }
                            }
                        }
                        // Moving left: the level scrolls instead of the paddle while the paddle is
                        // near the left edge (paddleX - 6 < 58) and the background is not yet back
                        // at offset 0.
                        if (moveDirection == 1)
                        {
                            paddleMoveMode = 0;
                            // For example, at tileOffset -12 two left frames scroll to -6 and then
                            // 0; after that the paddle itself moves.
                            if (paddleX - 6 < 58 && tileOffset < 0)
                            {
                                paddleMoveMode = 1;
                                tileOffset += 6;
                                scrollX += 6;
                                if (tileOffset > 0)
                                {
                                    tileOffset = 0;
                                }
                            }
                            else
                            {
                                paddleX -= 6;
                                // The paddle stops at x = -18; its hit zones begin 19 and more
                                // pixels to its right, so they stay on screen.
                                if (paddleX - 6 < -18)
                                {
                                    paddleX = -18;
                                }
                            }
                            // Alternates the pressed and raised trampoline sprites every 200 ms
                            // from the key press; the pressed sprite sits 1 pixel higher.
                            if ((System.currentTimeMillis() - moveStartTime) % 400L < 200L)
                            {
                                g.drawImage(trampolineDown, paddleX, paddleY - 1, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(shadowImage, paddleX + 11, (paddleY - 1) + 26, Graphics.TOP | Graphics.LEFT);
                            }
                            else
                            {
                                g.drawImage(trampolineUp, paddleX, paddleY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(shadowImage, paddleX + 11, paddleY + 26, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        else if (moveDirection == 2)
                        {
                            paddleMoveMode = 0;
                            // Moving right scrolls the level while the paddle is past x 58 and
                            // background remains to the right; with three tiles, offset -300 still
                            // leaves 528 - 300 = 228 > 176.
                            if (paddleX + 6 > 58 && 176 * levelTileCounts[GameState.currentLevel - 1] + tileOffset > 176)
                            {
                                paddleMoveMode = 2;
                                tileOffset -= 6;
                                scrollX -= 6;
                                // The background stops at its last tile: -176 for two tiles, -352
                                // for three.
                                if (tileOffset < -176 * (levelTileCounts[GameState.currentLevel - 1] - 1))
                                {
                                    tileOffset = -176 * (levelTileCounts[GameState.currentLevel - 1] - 1);
                                }
                            }
                            else
                            {
                                paddleX += 6;
                                // Without scrolling the paddle stops at x = 100.
                                if (paddleX + 6 > 100)
                                {
                                    paddleX = 100;
                                }
                            }
                            if ((System.currentTimeMillis() - moveStartTime) % 400L < 200L)
                            {
                                g.drawImage(trampolineDown, paddleX, paddleY - 1, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(shadowImage, paddleX + 11, (paddleY - 1) + 26, Graphics.TOP | Graphics.LEFT);
                            }
                            else
                            {
                                g.drawImage(trampolineUp, paddleX, paddleY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(shadowImage, paddleX + 11, paddleY + 26, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        // Idle: the raised sprite is drawn, and idleFrame cycles from 0 to 4.
                        if (moveDirection == 0)
                        {
                            paddleMoveMode = 0;
                            g.drawImage(trampolineUp, paddleX, paddleY, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(shadowImage, paddleX + 11, paddleY + 26, Graphics.TOP | Graphics.LEFT);
                            idleFrame++;
                            if (idleFrame == 5)
                            {
                                idleFrame = 0;
                            }
                        }
                        // A hit draws the bounce sprite and its shadow for this single frame, then
                        // clears the flag.
                        if (bounced)
                        {
                            g.drawImage(trampolineBounce, paddleX + 25, paddleY + 19, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(shadowAltImage, paddleX + 25 + 11, paddleY + 19 + 26, Graphics.TOP | Graphics.LEFT);
                            bounced = false;
                        }
                        // Banner cycle of 71 frames: frames 1 to 19 lower the panel from -18 to 1,
                        // frames 20 to 40 hold it, frames 41 to 70 raise it to -29, and frame 71
                        // puts it back at -18.
                        if (bannerActive)
                        {
                            bannerFrame++;
                            if (bannerFrame <= 19)
                            {
                                bannerY += 1;
                            }
                            else if (bannerFrame > 40 && bannerFrame <= 70)
                            {
                                bannerY -= 1;
                            }
                            else if (bannerFrame > 70)
                            {
                                bannerFrame = 0;
                                bannerY = -18;
                            }
                        }

                        // Creates at most one falling item per frame, starting at y 50 at the
                        // chosen spawnX.
                        if (spawnPending == 1)
                        {
                            fallingItems.addElement(new FallingItem(this, spawnX, 50));
                            spawnPending = 0;
                        }
                        // Catching tests a 15 by 18 item box against a 60 by 28 area starting at
                        // paddleX + 19, paddleY + 13, which covers all three hit zones.
                        for (int i = 0; i < fallingItems.size(); i++)
                        {
                            currentItem = (FallingItem)fallingItems.elementAt(i);
                            if (collides(currentItem.itemX + scrollX, currentItem.itemY, 15, 18, paddleX + 19, paddleY + 13, 60, 28))
                            {
                                if (Sound.isPlaying(0))
                                {
                                    Sound.stop(0);
                                }
                                Sound.play(2);
                                GameState.score += 100;
                                // Moving the item to 198 makes the next loop remove it, so each
                                // item scores only once.
                                currentItem.itemY = 198;
                                itemsCaught++;
                            }
                        }
                        // Items fall 4 pixels per frame on levels 1 and 2 and 5 on later levels,
                        // and are removed once they reach y 188.
                        for (int i = 0; i < fallingItems.size(); i++)
                        {
                            currentItem = (FallingItem)fallingItems.elementAt(i);
                            if (currentItem.itemY < 188)
                            {
                                if (GameState.currentLevel < 3)
                                {
                                    currentItem.itemY += 4;
                                }
                                else
                                {
                                    currentItem.itemY += 5;
                                }
                                g.drawImage(iconImage, currentItem.itemX + scrollX, currentItem.itemY, Graphics.VCENTER | Graphics.LEFT);
                            }
                            else
                            {
                                // Stepping i back keeps the element that slides into this slot
                                // from being skipped.
                                fallingItems.removeElementAt(i);
                                i--;
                            }
                        }
                        // The heart starts only during the one second of level time equal to
                        // bonusSpawnSecond, at a random x from 0 to 159.
                        if (bonusSpawnSecond == elapsedSeconds && !bonusActive)
                        {
                            bonusActive = true;
                            bonusX = Math.abs(random.nextInt()) % 160;
                        }
                        // Catching the heart with the paddle area adds a life; a heart that
                        // reaches y 188 or is caught is deactivated.
                        if (bonusActive && bonusY < 188)
                        {
                            if (collides(bonusX + scrollX, bonusY, 13, 12, paddleX + 19, paddleY + 13, 60, 28))
                            {
                                lives++;
                                Sound.play(2);
                                bonusActive = false;
                            }
                            // The heart falls 4 pixels per frame on levels 5 and 6 and 5 on levels
                            // 7 and 8; on other levels it does not move.
                            if (GameState.currentLevel > 4 && GameState.currentLevel < 7)
                            {
                                bonusY += 4;
                            }
                            else if (GameState.currentLevel >= 7)
                            {
                                bonusY += 5;
                            }
                            g.drawImage(heartImage, bonusX + scrollX, bonusY, Graphics.VCENTER | Graphics.LEFT);
                        }
                        else
                        {
                            bonusActive = false;
                        }
                        // HUD elements are drawn relative to bannerY, so they slide in and out
                        // with the score panel.
                        g.setColor(0, 0, 0);
                        g.setFont(GameState.hudFont);
                        g.drawImage(scorePanel, 5, bannerY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(goodieImages[4], 2, bannerY + 3, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(goodieImages[4], 157, bannerY + 3, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(goodieImages[0], 65, bannerY + 3, Graphics.TOP | Graphics.LEFT);
                        g.drawString("" + remainingGoodies, 85, bannerY + 3, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(timeImage, 100, bannerY + 1, Graphics.TOP | Graphics.LEFT);
                        // Shows the seconds left; levelTimeLimits is indexed by the level number
                        // itself, so level 3 shows 30 minus the elapsed seconds.
                        g.drawString("" + (levelTimeLimits[GameState.currentLevel] - elapsedSeconds), 128, bannerY + 4, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(heartImage, 30, bannerY + 3, Graphics.TOP | Graphics.LEFT);
                        g.drawString("" + lives, 48, bannerY + 3, Graphics.TOP | Graphics.LEFT);
                        // No lives left ends the game; the results screen then draws the full lose
                        // image.
                        if (lives <= 0)
                        {
                            showResults = true;
                            gameOver = true;
                        }
                        // Time running out ends levels other than 3 and 6 as a game over; on 3 and
                        // 6 it counts as finishing the level, with the 100-point bonus.
                        if (elapsedSeconds >= levelTimeLimits[GameState.currentLevel])
                        {
                            if (lives > 0 && GameState.currentLevel != 3 && GameState.currentLevel != 6)
                            {
                                gameOver = true;
                            }
                            // A timeout with lives left ends up with gameOver set, so the results
                            // screen draws the lost and time images.
                            if (GameState.currentLevel != 3 && GameState.currentLevel != 6)
                            {
                                showResults = true;
                                gameOver = true;
                            }
                            else
                            {
                                // Completing a level sets the results screen to the between-level
                                // summary and unlocks the next level in highestLevel.
                                showResults = true;
                                levelStarting = true;
                                GameState.score += 100;
                                GameState.currentLevel++;
                                if (GameState.highestLevel <= GameState.currentLevel)
                                {
                                    GameState.highestLevel = GameState.currentLevel;
                                }
                            }
                        }
                        // Clearing every goodie gives 100 points and advances the level; after
                        // level 8 the game is won and the level selection returns to 1.
                        if (remainingGoodies <= 0) // level 8 can take a goodie twice
                        {
                            showResults = true;
                            levelStarting = true;
                            GameState.score += 100;
                            if (GameState.currentLevel < 8)
                            {
                                GameState.currentLevel++;
                                if (GameState.highestLevel <= GameState.currentLevel)
                                {
                                    GameState.highestLevel = GameState.currentLevel;
                                }
                            }
                            else
                            {
                                // Sets the won screen; keyPressed then leaves this scene when it
                                // is dismissed.
                                if (GameState.currentLevel == 8)
                                {
                                    showResults = true;
                                    gameWon = true;
                                    GameState.currentLevel = 1;
                                }
                            }
                        }
                    }
                    else if (GameState.paused)
                    {
                        // While paused only a black bar with "PAUSED" is drawn over the last
                        // frame, and no game state changes.
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 94, 176, 20);
                        g.setFont(GameState.hudFont);
                        g.setColor(255, 255, 255);
                        g.drawString("PAUSED", 88, 99, Graphics.TOP | Graphics.HCENTER);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Key codes handled here are device codes together with the standard number keys; each case
     * only changes state and leaves the visible result to the next paint.
     */
    public final void keyPressed(int keyCode)
    {
        switch (keyCode)
        {
        // Select: starts a game from the intro, dismisses the level message or summary, or leaves
        // a game-over or won screen.
        case -5:
        case Canvas.KEY_NUM5:
            // playMode is cleared so paint runs the loading stages again, which recreates images a
            // game-over screen may have released.
            if (introMode)
            {
                playMode = false;
                introMode = false;
                showResults = true;
                levelStarting = true;
                resetGame();
            }
            else if (showResults)
            {
                if (!gameOver && !gameWon)
                {
                    // loadLevel runs here, after the summary has been shown, because the summary
                    // reads the finished level's counters.
                    if (levelStarting)
                    {
                        if (GameState.highestLevel <= GameState.currentLevel)
                        {
                            GameState.highestLevel = GameState.currentLevel;
                        }
                        loadLevel();
                    }
                    showResults = false;
                    levelStarting = false;
                    // Clearing the flag and the cache means later level starts show the summary
                    // instead of the message.
                    if (showingMessage)
                    {
                        showingMessage = false;
                        messageText = null;
                    }
                }
                else if (gameOver)
                {
                    // Releases every gameplay image; the next game has to pass through the loading
                    // stages to create them again.
                    introBackground = null;
                    heartImage = null;
                    timeImage = null;
                    iconImage = null;
                    scorePanel = null;
                    trampolineUp = null;
                    trampolineDown = null;
                    trampolineBounce = null;
                    shadowImage = null;
                    shadowAltImage = null;
                    ballImage = null;
                    star1Image = null;
                    star2Image = null;
                    ballFrame = 0;
                    while (ballFrame < 3)
                    {
                        playerFrames[ballFrame] = null;
                        ballFrame++;
                    }
                    for (int i = 0; i < 6; i++)
                    {
                        goodieImages[i] = null;
                    }
                    for (int i = 0; i < 7; i++)
                    {
                        effectImages[i] = null;
                    }

                    // With lives left (a timeout), the game returns to level select; with none it
                    // leaves the scene, keeping the lives at zero so resetGame restores three.
                    if (lives > 0)
                    {
                        introMode = true;
                    }
                    else
                    {
                        gameOver = false;
                        showResults = false;
                        levelStarting = false;
                        GameState.activeScreen = 0;
                        // The score is compared with the fifth entry of ScoreStore.scores to
                        // choose between scene 5 and scene 2.
                        if (GameState.score >= ScoreStore.scores[4])
                        {
                            GameCanvas.submitState = 0;
                            GameCanvas.scene = 5;
                        }
                        else
                        {
                            GameCanvas.scene = 2;
                            GameState.gameMode = 0;
                        }
                        Sound.stop(1);
                    }
                }
                else if (gameWon)
                {
                    // The won screen leaves the scene the same way as a game over with no lives,
                    // with the same score check.
                    gameWon = false;
                    showResults = false;
                    levelStarting = false;
                    GameState.activeScreen = 0;
                    if (GameState.score >= ScoreStore.scores[4])
                    {
                        GameCanvas.submitState = 0;
                        GameCanvas.scene = 5;
                    }
                    else
                    {
                        GameCanvas.scene = 2;
                        GameState.gameMode = 0;
                    }
                    Sound.stop(1);
                }
            }
            break;

        // Down key: on level select moves to the next level, never past highestLevel.
        case Canvas.KEY_NUM8:
        case -2:
            if (introMode && GameState.currentLevel < GameState.highestLevel)
            {
                GameState.currentLevel++;
            }
            break;

        // Up key: on level select moves to the previous level, never below 1.
        case Canvas.KEY_NUM2:
        case -1:
            if (introMode && GameState.currentLevel > 1)
            {
                GameState.currentLevel--;
            }
            break;

        // Soft key -7 leaves level select for scene 2, or toggles pause during play.
        case -7:
            if (introMode)
            {
                GameCanvas.scene = 2;
                GameCanvas.subScene = 0;
                GameCanvas.selectedItem = 0;
                GameState.activeScreen = 0;
            }
            else if (!introMode && playMode)
            {
                // Toggling works even while loading, because playMode is still set during the load
                // that follows a finished level.
                GameState.paused = !GameState.paused;
                if (GameState.paused)
                {
                    pauseStartTime = System.currentTimeMillis();
                }
                else
                {
                    // Shifts the start time by the paused duration, so a 5000 ms pause moves
                    // levelStartTime 5000 ms later and elapsedSeconds continues from where it
                    // stopped.
                    levelStartTime += (System.currentTimeMillis() - pauseStartTime);
                    pauseStartTime = 0L;
                }
            }
            break;

        // Soft key -6 pauses and switches to scene 3; when already paused the earlier pause start
        // is kept.
        case -6:
            if (!introMode)
            {
                if (!GameState.paused)
                {
                    pauseStartTime = System.currentTimeMillis();
                }
                messageText = null;
                GameState.paused = true;
                GameCanvas.scene = 3;
                GameCanvas.subScene = 0;
                GameCanvas.selectedItem = 0;
                GameState.activeScreen = 0;
            }
            break;

        // Key code -8 is ignored.
        case -8:
            return;

        // Right: the paddle moves on the next paint; the start time sets the phase of the
        // trampoline animation.
        case -4:
        case Canvas.KEY_NUM6:
            if (playMode && !GameState.paused)
            {
                moveDirection = 2;
                moveStartTime = System.currentTimeMillis();
            }
            break;

        case -3:
        case Canvas.KEY_NUM4:
            if (playMode && !GameState.paused)
            {
                moveDirection = 1;
                moveStartTime = System.currentTimeMillis();
            }
            break;

        }
    }

    /**
     * Releasing either direction key stops the paddle, whichever direction is held; a release
     * while paused is ignored, so the direction set before the pause remains.
     */
    public final void keyReleased(int keyCode)
    {
        switch (keyCode)
        {
        case -3:
        case Canvas.KEY_NUM4:
            if (playMode && !GameState.paused)
            {
                moveDirection = 0;
                moveStartTime = 0L;
            }
            break;

        case -4:
        case Canvas.KEY_NUM6:
            if (playMode && !GameState.paused)
            {
                moveDirection = 0;
                moveStartTime = 0L;
            }
            break;

        default:
            return;
        }
    }
    // Collision and gameplay support methods

    public final boolean collides(int srcX, int srcY, int srcW, int srcH, int targetX, int targetY, int targetW, int targetH)
    {
        // Inclusive overlap of two boxes, so touching edges count as a hit: a box at x 0 with
        // width 10 collides with one starting at x 10.
        return srcX + srcW >= targetX && srcX <= targetX + targetW && srcY + srcH >= targetY && srcY <= targetY + targetH;
    }

    /**
     * The remainder of nextInt() % range lies between -(range - 1) and range - 1, and Math.abs
     * folds it to 0 through range - 1 before base is added; randomBetween(10, 25) gives 25 to 34,
     * and a range of 0 throws ArithmeticException.
     */
    public static final int randomBetween(int range, int base)
    {
        return Math.abs(random.nextInt() % range) + base;
    }

    /**
     * Prepares a new game from level select: score zero, the intro message enabled, the ball
     * waiting to launch at a random x.
     */
    public final void resetGame()
    {
        GameState.score = 0;
        gameWon = false;
        gameOver = false;
        showingMessage = true;
        bonusActive = false;
        exploding = false;
        bounceState = 3;
        resetPosition = true;
        ballX = Math.abs(random.nextInt()) % 150;
        ballY = 50;
        ballDx = 0;
        ballDy = 0;
        explodeFrame = 0;
        // Lives are restored only when exhausted, so a game started after a timeout keeps the
        // lives left over.
        if (lives <= 0)
        {
            lives = 3;
        }
    }
    // Level loading and gameplay setup

    public final void loadLevel()
    {
        // Resets per-level state and builds the goodie arrays for currentLevel; it has to run
        // before play, because paint indexes those arrays every frame.
        ballX = Math.abs(random.nextInt()) % 150;
        ballY = 50;
        ballDx = 0;
        ballDy = 0;
        ballFrame = 0;
        resetPosition = true;
        paddleX = 10;
        paddleY = 178;
        backgroundOffset = 0;
        tileOffset = 0;
        itemsCaught = 0;
        bonusX = 0;
        bonusY = -18;
        scrollX = 0;
        bannerY = -18;
        gameOver = false;
        gameWon = false;
        bounced = false;
        // A zero start time makes paint restart the level clock on the first play frame.
        levelStartTime = 0L;
        elapsedSeconds = 0L;
        bounceState = 3;
        // Each level block replaces all five parallel arrays; x positions may exceed 176 on
        // multi-tile levels, up to 506 within level 7's 528 pixels.
        if (GameState.currentLevel == 1)
        {
            // Type values 0 to 5 index goodieImages, which holds six images.
            goodieTypes = new int[]
            {
                0, 1, 2, 3, 4, 5
            };
            goodieX = new int[]
            {
                18, 40, 66, 98, 105, 154
            };
            goodieY = new int[]
            {
                23, 56, 10, 56, 23, 5
            };
            goodieActive = new boolean[]
            {
                true, true, true, true, true, true
            };
            goodieCollected = new boolean[]
            {
                false, false, false, false, false, false
            };
            // The goodie count sets remainingGoodies, which the play frame counts down to zero to
            // finish the level.
            remainingGoodies = goodieX.length;
        }
        if (GameState.currentLevel == 2)
        {
            goodieTypes = new int[]
            {
                0, 1, 2, 3, 4, 5, 0, 1, 4, 5
            };
            goodieX = new int[]
            {
                7, 101, 61, 151, 53, 18, 123, 37, 151, 135
            };
            goodieY = new int[]
            {
                53, 47, 2, 66, 45, 9, 2, 86, 31, 86
            };
            goodieActive = new boolean[]
            {
                true, true, true, true, true, true, true, true, true, true
            };
            goodieCollected = new boolean[]
            {
                false, false, false, false, false, false, false, false, false, false
            };
            remainingGoodies = goodieX.length;
        }
        if (GameState.currentLevel == 3)
        {
            goodieTypes = new int[]
            {
                0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0, 1, 2
            };
            goodieX = new int[]
            {
                7, 101, 61, 151, 53, 18, 123, 183, 277, 237, 315, 229, 213, 327, 311
            };
            goodieY = new int[]
            {
                53, 47, 2, 66, 45, 9, 2, 53, 47, 2, 8, 30, 60, 22, 70
            };
            goodieActive = new boolean[]
            {
                true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true
            };
            goodieCollected = new boolean[]
            {
                false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false
            };
            remainingGoodies = goodieX.length;
        }
        if (GameState.currentLevel == 4)
        {
            goodieTypes = new int[]
            {
                0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0, 1
            };
            goodieX = new int[]
            {
                28, 32, 93, 110, 163, 212, 226, 292, 329, 120, 5, 280, 321, 305
            };
            goodieY = new int[]
            {
                15, 57, 11, 52, 32, 62, 8, 23, 55, 13, 11, 42, 21, 62
            };
            goodieActive = new boolean[]
            {
                true, true, true, true, true, true, true, true, true, true, true, true,
                true, true
            };
            goodieCollected = new boolean[]
            {
                false, false, false, false, false, false, false, false, false, false, false, false,
                false, false
            };
            remainingGoodies = goodieX.length;
        }
        if (GameState.currentLevel == 5)
        {
            goodieTypes = new int[]
            {
                0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0, 1, 2, 3,
                4, 5
            };
            goodieX = new int[]
            {
                16, 26, 90, 87, 141, 70, 220, 200, 260, 296, 321, 361,
                395, 409, 451, 492, 500, 149
            };
            goodieY = new int[]
            {
                12, 61, 11, 45, 57, 86, 15, 92, 64, 18, 67, 43,
                95, 19, 55, 23, 88, 21
            };
            goodieActive = new boolean[]
            {
                true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true
            };
            goodieCollected = new boolean[]
            {
                false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false
            };
            remainingGoodies = goodieX.length;
            // Only levels 5 to 8 set a bonus heart time, 25 to 34 seconds into the level.
            bonusSpawnSecond = randomBetween(10, 25);
        }
        if (GameState.currentLevel == 6)
        {
            goodieTypes = new int[]
            {
                0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0, 1, 2
            };
            goodieX = new int[]
            {
                5, 50, 95, 140, 195, 240, 285, 330, 280, 325, 370, 415,
                460, 490, 500
            };
            goodieY = new int[]
            {
                70, 60, 50, 40, 30, 20, 55, 5, 10, 20, 30, 40,
                50, 60, 70
            };
            goodieActive = new boolean[]
            {
                true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true
            };
            goodieCollected = new boolean[]
            {
                false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false
            };
            remainingGoodies = goodieX.length;
            bonusSpawnSecond = randomBetween(10, 25);
        }
        if (GameState.currentLevel == 7)
        {
            goodieTypes = new int[]
            {
                0, 0, 0, 0, 5, 5, 5, 5, 4, 4, 4, 3,
                3, 3, 2, 2, 1, 1, 1, 1
            };
            goodieX = new int[]
            {
                129, 162, 506, 295, 150, 340, 176, 272, 449, 440, 192, 120,
                352, 404, 300, 232, 484, 397, 310, 225
            };
            goodieY = new int[]
            {
                20, 96, 78, 31, 58, 8, 12, 60, 8, 64, 59, 60,
                69, 12, 80, 84, 24, 109, 58, 8
            };
            goodieActive = new boolean[]
            {
                true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true
            };
            goodieCollected = new boolean[]
            {
                false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false
            };
            remainingGoodies = goodieX.length;
            bonusSpawnSecond = randomBetween(10, 25);
        }
        if (GameState.currentLevel == 8)
        {
            goodieTypes = new int[]
            {
                0, 0, 0, 1, 1, 1, 2, 3, 3, 4, 4, 5
            };
            goodieX = new int[]
            {
                129, 162, 506, 295, 340, 176, 272, 249, 404, 232, 397, 225
            };
            goodieY = new int[]
            {
                8, 96, 78, 31, 8, 12, 60, 8, 12, 84, 109, 8
            };
            // Level 8 starts with every goodie inactive; paint activates them one at a time as it
            // picks each.
            goodieActive = new boolean[]
            {
                false, false, false, false, false, false, false, false, false, false, false, false
            };
            goodieCollected = new boolean[]
            {
                false, false, false, false, false, false, false, false, false, false, false, false
            };
            // Clearing the flag makes the first play frame choose the first goodie.
            randomPicked = false;
            remainingGoodies = goodieX.length;
            bonusSpawnSecond = randomBetween(10, 25);
        }
    }
}
