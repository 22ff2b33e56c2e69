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
        Handset.start("http://localhost:1/scores");
        for (int i = 0; i < 3; i++) {
            final int n = i;
            states[n] = Player.PREFETCHED;
            final VolumeControl volume = (VolumeControl) Proxy.newProxyInstance(SoundTest.class.getClassLoader(), new Class[] {VolumeControl.class},
                    (proxy, method, args) -> method.getName().equals("setLevel") ? levels[n] = (Integer) args[0] : null);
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
    public void a_soundSettingsStepTheVolumeAndMute() {
        assertEquals("SOUND OFF", Handset.canvas.menus.mainMenuItems[3]);
        for (int i = 0; i < 3; i++) Handset.press(Handset.DOWN);
        Handset.press(Handset.SELECT);
        assertEquals(3, GameCanvas.subScene);
        Handset.press(Handset.RIGHT);
        Handset.press(54); // 6
        assertTrue(GameState.soundOff); // sound on
        assertEquals(20, GameCanvas.volume);
        assertEquals(20, levels[1]);
        Handset.press(52); // 4
        assertEquals(10, levels[2]);
        Handset.press(Handset.LEFT);
        assertEquals(0, GameCanvas.volume);
        assertFalse(GameState.soundOff); // volume 0 mutes
        Handset.press(Handset.RIGHT);
        assertTrue(GameState.soundOff);

        Handset.press(Handset.DOWN); // the mute box
        Handset.press(Handset.SELECT);
        assertFalse(GameState.soundOff);
        assertEquals(0, levels[0]);
        Handset.press(53); // 5
        assertTrue(GameState.soundOff);
        assertEquals(10, levels[0]);
        Handset.press(Handset.UP);
        Handset.press(Handset.RIGHT);
        assertEquals(20, GameCanvas.volume);

        Handset.toMainMenu();
        Handset.frames(2);
        assertEquals("SOUND ON", Handset.canvas.menus.mainMenuItems[3]);
    }

    @Test
    public void b_titleMusicStartsOnceAndLoops() {
        int before = starts[1];
        GameCanvas.scene = 1; // the title, as after the loading scene
        Handset.frames(5);
        assertEquals(before + 1, starts[1]);
        Handset.press(Handset.SELECT);
        assertEquals(2, GameCanvas.scene);
    }

    @Test
    public void c_effectsPlayWithSoundOn() {
        Handset.play(1);
        int bounces = starts[0];
        Handset.bounce();
        assertTrue(starts[0] > bounces);
        int catches = starts[2];
        Handset.canvas.game.fallingItems.addElement(new JClosure(Handset.canvas.game, Handset.canvas.game.paddleX + 30, 150));
        Handset.until(() -> starts[2] > catches);
    }

    @Test
    public void d_nothingPlaysWhileMuted() {
        GameState.soundOff = false;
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
