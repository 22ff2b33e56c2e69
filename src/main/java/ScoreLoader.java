import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the score server over HTTP, at the URL in the JAD's Score-Server-URL property.
 * Mode 0 fetches the Hall of Fame: "score name" lines, best first.
 * Mode 1 submits the player's name and score as one such line.
 */
public final class ScoreLoader extends Thread {

    static HttpConnection connection;               // Open request, let go by clear()
    int mode;

    public ScoreLoader(int mode) {
        this.mode = mode;
    }

    public void run() {
        // Set before connecting, so the menus show the submission as under way while the request
        // runs.
        if (mode == 1) {
            GameCanvas.submitDone = false;
            GameCanvas.submitRequested = true;
            GameCanvas.submitState = 2;
        }
        Vector lines = new Vector();
        boolean ok = false;
        InputStream in = null;
        try {
            // The URL comes from the Score-Server-URL property in the JAD.
            connection = (HttpConnection) Connector.open(SantaMIDlet.midlet.getAppProperty("Score-Server-URL"));
            if (mode == 1) {
                connection.setRequestMethod(HttpConnection.POST);
                OutputStream out = connection.openOutputStream();
                // The body is one line, "score name". A score of 150 and the name BOB give "150
                // BOB\n".
                out.write((GameState.score + " " + GameCanvas.pendingName + "\n").getBytes());
                out.close();
            }
            // The response code is what sends the request and waits for the server's reply.
            ok = connection.getResponseCode() == HttpConnection.HTTP_OK;
            if (ok && mode == 0) {
                in = connection.openInputStream();
                StringBuffer line = new StringBuffer();
                // Each byte becomes one char, so only single-byte text comes through as sent.
                for (int c = in.read(); c != -1; c = in.read()) {
                    if (c != '\n') {
                        line.append((char) c);
                    } else {
                        // A line is kept only when a space comes after its first character. Empty
                        // lines and lines starting with a space are dropped.
                        if (line.toString().indexOf(' ') > 0) lines.addElement(line.toString());
                        line.setLength(0);
                    }
                }
                // A last line without a closing newline is kept too.
                if (line.toString().indexOf(' ') > 0) lines.addElement(line.toString());
                in.close();
            }
        } catch (Exception e) {
            try {
                in.close();
            } catch (Exception e2) {}
        }
        if (mode == 0) {
            // The array is filled before scoresLoaded is set, so whoever sees the flag finds the
            // list.
            ScoreStore.hallOfFame = new String[lines.size()];
            lines.copyInto(ScoreStore.hallOfFame);
            GameCanvas.scoresLoaded = true;
        } else {
            // Only mode 1 closes here. After mode 0 the connection stays in the field until
            // clear() is called.
            clear();
            GameCanvas.submitSucceeded = ok;
            // Set last, so submitSucceeded is already set when submitDone turns true.
            GameCanvas.submitDone = true;
        }
    }

    /**
     * Closes the connection of the last request.
     */
    static void clear() {
        try {
            // A null or already closed connection throws here and is ignored.
            connection.close();
        } catch (Exception e) {}
        connection = null;
    }
}
