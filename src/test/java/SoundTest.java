/*
 * Replaces each of Sound's three players with a reflection proxy that counts starts, tracks the
 * player state and records the level set through its VolumeControl, so the tests can check what
 * the game asks of audio. Judged by the assertions, index 1 carries the music, 0 the bounce effect
 * and 2 the catch effect. The tests run in name order and share the sound settings each one
 * leaves.
 */
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * SOUND SETTINGS, and the music and effects that they switch.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {

    /** Starts, volume level and state of each of Sound's players, recorded by a fake Player. */
    static int[] starts = new int[3], levels = new int[3], states = new int[3];

    @BeforeClass
    public static void start() throws Exception {
        // No score server is started for these tests, so the URL only has to be well formed.
        Handset.toTitle("http://localhost:1/scores");
        for (int i = 0; i < 3; i++) {
            final int n = i;
            // The fake takes over the real player's state, so a player that was already started
            // stays STARTED.
            states[n] = Sound.players[n].getState(); // MicroEmulator's player, as the loading scene left it
            // Only setLevel is recorded, and it returns the stored level; every other call returns
            // null.
            final VolumeControl volume = (VolumeControl) Proxy.newProxyInstance(SoundTest.class.getClassLoader(), new Class[] {VolumeControl.class},
                    (proxy, method, args) -> method.getName().equals("setLevel") ? levels[n] = (Integer) args[0] : null);
            // getControl answers any control name with that player's volume proxy, and
            // setMediaTime reports position 0.
            Sound.players[n] = (Player) Proxy.newProxyInstance(SoundTest.class.getClassLoader(), new Class[] {Player.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "start": starts[n]++; states[n] = Player.STARTED; return null;
                    case "stop": states[n] = Player.PREFETCHED; return null;
                    case "getState": return states[n];
                    case "getControl": return volume;
                    case "setMediaTime": return 0L;
                    default: return null;
                }
            });
        }
    }

    @Test
    public void a_soundStartsOnWithTheTitleMusic() {
        assertEquals(Player.STARTED, states[1]); // started as the loading bar ended
        assertEquals(Player.PREFETCHED, states[0]);
        Handset.frames(5);
        // Starts are counted only since the players were replaced, so 0 means the playing music
        // was not restarted.
        assertEquals(0, starts[1]); // the title asks for it again, and it plays on
        assertTrue(Sound.isPlaying(1));
        Handset.press(Handset.SELECT);
        assertEquals(2, GameCanvas.scene);
        assertTrue(Sound.isPlaying(1));
        Handset.frames(2);
        // The label is read only after a couple of frames have redrawn the menu.
        assertEquals("SOUND ON", Handset.canvas.menus.mainMenuItems[3]);
    }

    @Test
    public void b_soundSettingsStepTheVolumeAndMute() {
        // Three steps down open subScene 3.
        for (int i = 0; i < 3; i++) Handset.press(Handset.DOWN);
        Handset.press(Handset.SELECT);
        assertEquals(3, GameCanvas.subScene);
        assertEquals(100, GameCanvas.volume);
        // Each press lowers the volume by 10, and key 4 does the same as LEFT: 90 by LEFT, 80 by
        // key 4, 70 by LEFT, and so on down to 10.
        for (int v = 90; v > 0; v -= 10) {
            Handset.press(v % 20 == 0 ? 52 : Handset.LEFT); // 4 or left
            assertEquals(v, levels[1]);
        }
        assertTrue(GameState.soundOn);
        assertTrue(Sound.isPlaying(1));
        Handset.press(Handset.LEFT);
        assertEquals(0, GameCanvas.volume);
        assertFalse(GameState.soundOn); // volume 0 mutes
        assertFalse(Sound.isPlaying(1));
        Handset.press(Handset.RIGHT);
        // RIGHT and key 6 each raise the volume by 10, giving 20, and the new level reaches player
        // 2 as well.
        Handset.press(54); // 6
        assertTrue(GameState.soundOn);
        assertEquals(20, levels[2]);

        Handset.press(56); // 8: the mute box
        // SELECT toggles the mute box, setting level 0.
        Handset.press(Handset.SELECT);
        assertFalse(GameState.soundOn);
        assertEquals(0, levels[0]);
        Handset.press(53); // 5
        assertTrue(GameState.soundOn);
        assertEquals(20, levels[0]); // the last volume, restored
        // This mutes again, so the menu shows SOUND OFF.
        Handset.press(Handset.SELECT);
        Handset.toMainMenu();
        Handset.frames(2);
        assertEquals("SOUND OFF", Handset.canvas.menus.mainMenuItems[3]);
        for (int i = 0; i < 3; i++) Handset.press(Handset.DOWN);
        Handset.press(Handset.SELECT);
        // One step down from the first row reaches the mute box.
        Handset.press(Handset.DOWN);
        Handset.press(53); // 5
        assertTrue(GameState.soundOn);
        assertEquals(20, levels[0]); // muted through the main menu, the last volume is still restored
        Handset.toMainMenu();
        Handset.frames(2);
        assertEquals("SOUND ON", Handset.canvas.menus.mainMenuItems[3]);
    }

    @Test
    public void c_effectsPlayWithSoundOn() {
        Handset.play(1);
        int bounces = starts[0];
        // A bounce must start player 0 at least once more.
        Handset.bounce();
        assertTrue(starts[0] > bounces);
        int catches = starts[2];
        // Drops an item 30 pixels right of paddleX at y 150, then waits for the catch effect on
        // player 2.
        Handset.canvas.game.fallingItems.addElement(new FallingItem(Handset.canvas.game, Handset.canvas.game.paddleX + 30, 150));
        Handset.until(() -> starts[2] > catches);
    }

    @Test
    public void d_nothingPlaysWhileMuted() {
        GameState.soundOn = false;
        // With soundOn false, neither play nor playMusic may start any player.
        Sound.stop();
        for (int i = 0; i < 3; i++) {
            int before = starts[i];
            Sound.play(i);
            Sound.playMusic(i);
            assertEquals(before, starts[i]);
            assertFalse(Sound.isPlaying(i));
        }
    }
}
