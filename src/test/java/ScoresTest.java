/*
 * Drives the game through the emulated handset in fixed name order, because each test starts from
 * the scene, local score table and server state that the one before left. A score server runs in
 * its own JVM on a free port for the whole class. The early tests submit to it and read it back.
 * Test d kills it so that both submitting and loading fail. The local top five in ScoreStore
 * builds up across the tests and is reopened to show that it lasts.
 */
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * High-score name entry, submission to the score server (its stand-in, started here),
 * the Hall of Fame, and the local top five.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {

    static Process server;

    @BeforeClass
    public static void start() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed at once so the server
        // process can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the java binary of the JVM running the tests, with the scoreServer system property
        // as its first argument and the port after it.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, System.getProperty("scoreServer"), "" + port).inheritIO().start();
        // The lambda needs an effectively final copy of port.
        final int p = port;
        // Polls until a TCP connect succeeds, so the game is not started before the server
        // listens.
        Handset.until(() -> {
            try (Socket s = new Socket("localhost", p)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        Handset.start("http://localhost:" + port + "/scores");
    }

    @AfterClass
    public static void stop() {
        // After test d the process has already exited.
        server.destroy();
    }

    /** Plays level 1 and loses it with that score. */
    static void endGame(int score) {
        Handset.play(1);
        Handset.loseGame(score);
    }

    /** Types on a number key, as many times as given in a row. */
    static void tap(int key, int times) {
        // Each press moves through the key's letters; for example, key 2 pressed twice gives B.
        for (int i = 0; i < times; i++) Handset.press(key);
        GameCanvas.multiTapTimer = 0; // the pause before the next letter
    }

    @Test
    public void a_nameEntryThenYesSubmitsAndSaves() {
        endGame(150);
        // A score that reaches the table leads to scene 5, and submitState stays 0 until a
        // non-empty name is confirmed.
        assertEquals(5, GameCanvas.scene);
        assertEquals(0, GameCanvas.submitState);
        Handset.press(Handset.LEFT_SOFT); // OK with an empty name stays
        assertEquals(5, GameCanvas.scene);
        assertEquals(0, GameCanvas.submitState);

        // Key 2 twice gives B, key 6 three times gives O, and key 9 five times passes W, X, Y and
        // Z to reach 9.
        tap(50, 2);
        tap(54, 3);
        tap(50, 2);
        tap(57, 5);
        assertEquals("BOB9", Handset.canvas.menus.nameInput.toString());
        // Keys 3 to 8 would add D, G, J, M, P and T, but only the first four fit.
        for (int key = 51; key <= 56; key++) tap(key, 1);
        assertEquals("BOB9DGJM", Handset.canvas.menus.nameInput.toString()); // 8 letters at most
        // Five clears remove M, J, G, D and 9, leaving BOB.
        for (int i = 0; i < 5; i++) Handset.press(Handset.CLEAR);
        assertEquals("BOB", Handset.canvas.menus.nameInput.toString());
        Handset.press(Handset.LEFT_SOFT); // OK
        assertEquals(1, GameCanvas.submitState);
        assertEquals("BOB", GameCanvas.pendingName);

        Handset.press(Handset.LEFT_SOFT); // YES
        // Submission finishes asynchronously, so the test waits on submitDone.
        Handset.until(() -> GameCanvas.submitDone);
        assertTrue(GameCanvas.submitSucceeded);
        // The table was empty, so 150 lands in the first slot.
        assertEquals("BOB", ScoreStore.names[0]);
        assertEquals(150, ScoreStore.scores[0]);
        Handset.press(Handset.LEFT_SOFT); // OK
        assertEquals(2, GameCanvas.scene);
        assertEquals(0, GameCanvas.subScene);
    }

    @Test
    public void b_hallOfFameListsTheServersPlayers() {
        // Five steps down reach the menu entry with subScene 5.
        for (int i = 0; i < 5; i++) Handset.press(Handset.DOWN);
        Handset.press(Handset.SELECT);
        assertEquals(5, GameCanvas.subScene);
        Handset.press(Handset.LEFT_SOFT); // CONTINUE
        assertTrue(GameCanvas.scoresRequested);
        Handset.until(() -> GameCanvas.scoresLoaded);
        // Each entry is one "score name" line from the server.
        assertArrayEquals(new String[] {"150 BOB"}, ScoreStore.hallOfFame);
        Handset.frames(2);
        assertNull(ScoreLoader.connection);
        Handset.toMainMenu();
        // Leaving clears both flags, so the next visit loads again.
        assertFalse(GameCanvas.scoresRequested || GameCanvas.scoresLoaded);
    }

    @Test
    public void c_noSavesOnlyLocallyAndCancelSavesNothing() {
        endGame(90);
        // Key 2 once gives A, and key 5 three times gives L.
        tap(50, 1);
        tap(53, 3);
        Handset.press(Handset.LEFT_SOFT); // OK
        Handset.press(Handset.RIGHT_SOFT); // NO
        assertEquals(2, GameCanvas.scene);
        // The score 90 ranks below 150, so it takes slot 1.
        assertEquals("AL", ScoreStore.names[1]);

        endGame(80);
        tap(50, 1);
        // The first press removes the only letter; the second press, with the name empty, leaves
        // without saving.
        Handset.press(Handset.RIGHT_SOFT); // deletes
        Handset.press(Handset.RIGHT_SOFT); // cancels
        assertEquals(2, GameCanvas.scene);
        // Slot 2 still holds the empty marker, so 80 was not stored.
        assertEquals("---", ScoreStore.names[2]);
    }

    @Test
    public void d_submissionFailsWithoutTheServer() throws Exception {
        server.destroy();
        // Waiting for the exit makes sure the connection is refused.
        server.waitFor();
        endGame(70);
        tap(56, 1);
        Handset.press(Handset.LEFT_SOFT); // OK
        Handset.press(Handset.LEFT_SOFT); // YES
        Handset.until(() -> GameCanvas.submitDone);
        assertFalse(GameCanvas.submitSucceeded);
        // The failed submission still keeps the score locally: 70 goes after 150 and 90.
        assertEquals("T", ScoreStore.names[2]);
        Handset.press(Handset.LEFT_SOFT); // OK
        assertEquals(2, GameCanvas.scene);

        for (int i = 0; i < 5; i++) Handset.press(Handset.DOWN);
        Handset.press(Handset.SELECT);
        Handset.press(Handset.LEFT_SOFT); // CONTINUE
        Handset.until(() -> GameCanvas.scoresLoaded);
        // Loading still finishes, just with no entries.
        assertEquals(0, ScoreStore.hallOfFame.length);
        Handset.toMainMenu();
    }

    @Test
    public void e_topScoresAreKeptInTheRecordStore() {
        for (int i = 0; i < 4; i++) Handset.press(Handset.DOWN);
        Handset.press(Handset.SELECT);
        assertEquals(4, GameCanvas.subScene);
        // Blanking the arrays in memory first means that any values found afterwards came from
        // open.
        ScoreStore.names = new String[] {"", "", "", "", ""};
        ScoreStore.scores = new int[5];
        ScoreStore.open(); // as at the next start
        assertArrayEquals(new String[] {"BOB", "AL", "T", "---", "---"}, ScoreStore.names);
        assertArrayEquals(new int[] {150, 90, 70, 0, 0}, ScoreStore.scores);
        Handset.toMainMenu();
    }

    @Test
    public void f_theTableKeepsTheFiveBestInOrder() {
        // Trace: E 100 goes between BOB 150 and AL 90. F 200 then goes first and pushes one empty
        // slot out. G 60 falls below the fifth best, 70.
        ScoreStore.saveScore("E", 100);
        ScoreStore.saveScore("F", 200);
        ScoreStore.saveScore("G", 60);
        assertArrayEquals(new String[] {"F", "BOB", "E", "AL", "T"}, ScoreStore.names); // G and the sixth dropped
        assertArrayEquals(new int[] {200, 150, 100, 90, 70}, ScoreStore.scores);

        // This also shows that an equal score does not count as higher.
        endGame(60); // under the fifth best: no name entry
        assertEquals(2, GameCanvas.scene);
        assertEquals(0, GameState.activeScreen);
    }
}
