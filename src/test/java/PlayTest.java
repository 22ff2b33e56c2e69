/*
 * Plays through level select, a level, falling items, hearts, lost balls, time running out, pause,
 * and the win and lose screens, all on one MIDlet started for the class. Play is steered by
 * writing BounceCanvas fields directly. Trampoline and goodie positions go through
 * Handset.serially, so they change between two paints, and levelStartTime is moved back to run the
 * clock out. NAME_ASCENDING keeps the tests in order, because each one starts where the last left
 * the game, with its level, score and lives.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * Level select, play with its results, win and lose screens, and pause.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    /**
     * The game canvas is held for the whole class, since one MIDlet serves every test.
     */
    static BounceCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        Handset.start("http://localhost:1/scores");
        game = Handset.canvas.game;
    }

    /** Moves the goodies shown onto the ball, frame after frame, the trampoline under it, until the level ends. */
    static void collectAll() {
        while (!BounceCanvas.showResults) {
            // Moves run on the painting thread, so no frame sees only some of the goodies moved.
            Handset.serially(() -> {
                Handset.underBall();
                for (int i = 0; i < game.goodieX.length; i++) {
                    boolean shown = GameState.currentLevel != 8 || i == game.randomIndex; // level 8: one at a time
                    // goodieX is stored with scrollX taken off, so the goodie lands on the ball.
                    // For example, ballX 80 with scrollX 30 stores 50.
                    game.goodieX[i] = game.ballX - game.scrollX;
                    // -100 puts hidden goodies out of the ball's reach.
                    game.goodieY[i] = shown ? game.ballY : -100;
                }
            });
            Handset.frames(1);
        }
    }

    /** The level's time went on by at most a second since elapsed was read, the pauses left out. */
    static void assertPauseNotCounted(long elapsed) {
        // Two frames let the game update elapsedSeconds.
        Handset.frames(2);
        long gone = BounceCanvas.elapsedSeconds - elapsed;
        // Up to one second is allowed, since a second may turn over while the test runs. Each
        // 2.5-second pause would add 2 or more if it were counted.
        assertTrue("time counted: " + gone, gone >= 0 && gone <= 1);
    }

    @Test
    public void a_levelSelectLocksLevelsAboveTheHighestReached() {
        // START from the main menu opens level select inside the game canvas.
        Handset.press(Handset.SELECT); // START
        assertTrue(BounceCanvas.introMode);
        assertEquals(1, GameState.activeScreen);
        // With highestLevel 1, DOWN leaves level 1, because the higher levels are locked.
        Handset.press(Handset.DOWN);
        assertEquals(1, GameState.currentLevel);
        // Unlocks levels up to 3 by writing the field.
        GameState.highestLevel = 3;
        Handset.press(Handset.DOWN);
        Handset.press(56); // 8
        Handset.press(Handset.DOWN);
        // After three presses the level has not passed 3, the highest reached.
        assertEquals(3, GameState.currentLevel);
        Handset.press(50); // 2
        Handset.press(Handset.UP);
        Handset.press(Handset.UP);
        // Key code 50 is the digit 2; after it and two UPs, the level is back at 1 and stays
        // there.
        assertEquals(1, GameState.currentLevel);

        Handset.press(Handset.RIGHT_SOFT); // BACK
        assertEquals(0, GameState.activeScreen);
        assertEquals(2, GameCanvas.scene);

        Handset.press(Handset.SELECT); // START
        Handset.press(Handset.SELECT); // the level's intro text
        // SELECT on level select shows the level's intro text as a message, with showResults and
        // levelStarting set.
        assertTrue(BounceCanvas.showResults && BounceCanvas.levelStarting);
        assertNotNull(game.messageText);
        Handset.press(Handset.SELECT); // load and play
        // gameMode 1 marks a game in progress.
        Handset.until(() -> BounceCanvas.playMode && GameState.gameMode == 1);
    }

    @Test
    public void b_playMovesBouncesScoresAndEndsTheLevel() {
        int x = game.paddleX;
        Handset.hold(Handset.RIGHT);
        Handset.frames(3);
        Handset.release(Handset.RIGHT);
        // Holding RIGHT over three frames moves the trampoline right. Key 52, the digit 4, moves
        // it left.
        assertTrue(game.paddleX > x);
        x = game.paddleX;
        Handset.hold(52); // 4
        Handset.release(52);
        assertTrue(game.paddleX < x);

        Handset.bounce();
        // Waits for the ball to rise before putting goodie 0 on it.
        Handset.until(() -> game.ballDy < 0);
        Handset.serially(() -> {
            game.goodieX[0] = game.ballX;
            game.goodieY[0] = game.ballY;
        });
        Handset.until(() -> GameState.score == 20);
        // A goodie is worth 20, and five of the level's six goodies remain.
        assertEquals(5, game.remainingGoodies);

        collectAll();
        // Six goodies at 20 each, plus 100 added when the level ends, gives 220.
        assertEquals(6 * 20 + 100, GameState.score);
        assertEquals(2, GameState.currentLevel);
        assertTrue(BounceCanvas.levelStarting && !BounceCanvas.gameOver);
        Handset.press(Handset.SELECT); // results, then level 2
        assertFalse(BounceCanvas.showResults);
        // Level 2 starts with 10 goodies.
        assertEquals(10, game.remainingGoodies);
    }

    @Test
    public void c_fallingItemsHeartsAndLostBalls() {
        int score = GameState.score;
        // An item put 30 pixels right of the trampoline's x, at y 150, falls onto it; a catch adds
        // 100.
        game.fallingItems.addElement(new FallingItem(game, game.paddleX + 30, 150));
        Handset.until(() -> game.itemsCaught == 1);
        assertEquals(score + 100, GameState.score);

        int lives = BounceCanvas.lives;
        Handset.until(() -> BounceCanvas.elapsedSeconds > 0); // the heart of second 0 is gone
        Handset.serially(() -> {
            // A heart placed on the trampoline at y 185 adds a life when it is caught.
            game.bonusX = game.paddleX + 30;
            game.bonusY = 185;
            game.bonusActive = true;
        });
        Handset.until(() -> BounceCanvas.lives == lives + 1);

        Handset.loseBall();
        // Losing a ball takes back the life just gained.
        assertEquals(lives, BounceCanvas.lives);
    }

    @Test
    public void d_timeUpWithLivesLeftGoesBackToLevelSelect() {
        // Moving the start a minute back runs the level's time out at once. Lives remain, so
        // SELECT leads back to level select.
        BounceCanvas.levelStartTime -= 60000;
        Handset.until(() -> BounceCanvas.gameOver);
        Handset.press(Handset.SELECT);
        assertTrue(BounceCanvas.introMode);
    }

    @Test
    public void e_bonusLevelEndsWhenTheTimeRunsOut() {
        // RIGHT_SOFT leaves level select for the main menu, where play starts level 3.
        Handset.press(Handset.RIGHT_SOFT);
        Handset.play(3);
        // When level 3's time runs out it ends without game over, and level 4 becomes the current
        // and highest level.
        BounceCanvas.levelStartTime -= 60000;
        Handset.until(() -> BounceCanvas.showResults);
        assertFalse(BounceCanvas.gameOver);
        assertEquals(4, GameState.currentLevel);
        assertEquals(4, GameState.highestLevel);
        assertEquals(100, GameState.score);
    }

    @Test
    public void f_pauseAndThePauseMenu() throws Exception {
        // SELECT goes on from the results to level 4.
        Handset.press(Handset.SELECT); // level 4
        Handset.press(Handset.RIGHT_SOFT);
        assertTrue(GameState.paused);
        long elapsed = BounceCanvas.elapsedSeconds;
        Thread.sleep(2500);
        // The clock stays still for the 2.5 seconds of pause.
        assertEquals(elapsed, BounceCanvas.elapsedSeconds);
        Handset.press(Handset.RIGHT_SOFT);
        assertFalse(GameState.paused);
        assertPauseNotCounted(elapsed);

        Handset.press(Handset.LEFT_SOFT); // pause menu
        assertEquals(3, GameCanvas.scene);
        assertEquals(0, GameState.activeScreen);
        // Time spent in the pause menu must not be counted either.
        Thread.sleep(2500);
        Handset.press(Handset.SELECT); // RESUME
        assertEquals(1, GameState.activeScreen);
        assertFalse(GameState.paused);
        assertPauseNotCounted(elapsed);

        Handset.press(Handset.LEFT_SOFT);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.DOWN);
        // Two DOWNs from RESUME reach MAIN MENU.
        Handset.press(Handset.SELECT); // MAIN MENU
        assertEquals(2, GameCanvas.scene);
        assertEquals(0, GameState.activeScreen);
        int goodies = game.remainingGoodies;
        Handset.press(Handset.SELECT); // START resumes the game
        assertEquals(1, GameState.activeScreen);
        assertFalse(BounceCanvas.introMode);
        assertFalse(GameState.paused);
        // An unchanged goodie count shows the same level goes on, not a new one.
        assertEquals(goodies, game.remainingGoodies);

        Handset.press(Handset.LEFT_SOFT);
        // One DOWN reaches NEW GAME, which opens level select.
        Handset.press(Handset.DOWN);
        Handset.press(Handset.SELECT); // NEW GAME
        assertEquals(1, GameState.activeScreen);
        assertTrue(BounceCanvas.introMode);
    }

    @Test
    public void g_levelEightClearedShowsTheWinScreen() {
        Handset.press(Handset.RIGHT_SOFT);
        Handset.play(8);
        Handset.bounce();
        collectAll();
        // Clearing level 8 wins the game and sets the level back to 1.
        assertTrue("goodies left " + game.remainingGoodies, BounceCanvas.gameWon);
        assertEquals(1, GameState.currentLevel);
        Handset.press(Handset.SELECT);
        assertEquals(0, GameState.activeScreen);
        assertEquals(5, GameCanvas.scene); // a new high score: name entry
        Handset.press(Handset.RIGHT_SOFT); // cancel
        assertEquals(2, GameCanvas.scene);
    }

    @Test
    public void h_noLivesLeftShowsTheLoseScreen() {
        Handset.play(1);
        // loseGame sets the score to 40 and lives to one, then loses the ball.
        Handset.loseGame(40);
        assertEquals(0, BounceCanvas.lives);
        assertEquals(0, GameState.activeScreen);
        // A score of 40 reaches the local table, so name entry, scene 5, follows.
        assertEquals(5, GameCanvas.scene);
    }
}
