/*
 * Loads three MIDI players once through init, then starts, rewinds and stops them by their index
 * in files. play restarts a sound from its beginning; playMusic leaves a running one alone;
 * setVolume sets every player's level. A player whose creation fails stays null, and each catch
 * block swallows the resulting exception, so calls on that index do nothing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound effects: 0 the bounce, 1 the music, 2 the catch.
 * Nothing plays while GameState.soundOn is false.
 */
public final class Sound {

    static String[] files = {"/bounce.mid", "/music.mid", "/catch.mid"};
    static Player[] players = new Player[files.length];

    static void init() {
        for (int i = 0; i < files.length; i++) {
            try {
                players[i] = Manager.createPlayer(Sound.class.getResourceAsStream(files[i]), "audio/midi");
                players[i].realize();
                players[i].prefetch();
            } catch (Exception e) {}
        }
        try {
            // A loop count of -1 repeats the music until it is stopped.
            players[1].setLoopCount(-1);
        } catch (Exception e) {}
    }

    /**
     * Starts sound i from its beginning.
     */
    static void play(int i) {
        // Muting is checked only here, so stop and setVolume still act while sound is off.
        if (!GameState.soundOn) return;
        try {
            // Stopping and rewinding first makes a sound that is still playing start over, which
            // start alone would not do.
            players[i].stop();
            players[i].setMediaTime(0);
            players[i].start();
        } catch (Exception e) {}
    }

    /**
     * Starts the music unless it plays already.
     */
    static void playMusic(int i) {
        // Unlike play, this does not rewind music that is already started.
        if (!isPlaying(i)) play(i);
    }

    static boolean isPlaying(int i) {
        // A player that was never created counts as not playing.
        return players[i] != null && players[i].getState() == Player.STARTED;
    }

    static void stop(int i) {
        try {
            players[i].stop();
        } catch (Exception e) {}
    }

    static void stop() {
        for (int i = 0; i < players.length; i++) stop(i);
    }

    static void setVolume(int v) {
        for (int i = 0; i < players.length; i++) {
            try {
                ((VolumeControl) players[i].getControl("VolumeControl")).setLevel(v);
            } catch (Exception e) {}
        }
    }
}
