import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The five best local scores with their names, kept in the handset's record store,
 * and the Hall of Fame list that ScoreLoader fetches from the score server.
 */
public final class ScoreStore {

    static String[] names = {"---", "---", "---", "---", "---"}; // Best first
    static int[] scores = new int[5];
    static String[] hallOfFame = new String[0];                // "score name" lines, best first
    static RecordStore store;

    /**
     * Opens the record store and reads the table kept in it.
     */
    static void open() {
        try {
            store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < scores.length; i++) {
                    names[i] = in.readUTF();
                    scores[i] = in.readInt();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Puts the name and score in their place in the table, if they reach it, and stores the table.
     */
    static void saveScore(String name, int score) {
        for (int i = 0; i < scores.length; i++) {
            if (score >= scores[i]) {
                for (int j = scores.length - 1; j > i; j--) {
                    names[j] = names[j - 1];
                    scores[j] = scores[j - 1];
                }
                names[i] = name;
                scores[i] = score;
                break;
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < scores.length; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            byte[] data = bytes.toByteArray();
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(1, data, 0, data.length);
        } catch (Exception e) {}
    }

    /**
     * TOP SCORE: a name and score a row.
     */
    static void drawTopScores(Graphics g) {
        for (int i = 0; i < scores.length; i++) {
            GameState.menuFontAlt.drawString(g, (i + 1) + ". " + names[i], 20, 60 + i * 20, Graphics.BOTTOM | Graphics.VCENTER, true);
            GameState.menuFontAlt.drawString(g, "" + scores[i], 120, 60 + i * 20, Graphics.BOTTOM | Graphics.VCENTER, true);
        }
    }

    /**
     * HALL OF FAME: the players and scores from the server, in the Graphics' font and colour.
     */
    static void drawScoreList(Graphics g) {
        g.drawString("HALL OF FAME", 88, 4, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < hallOfFame.length; i++) {
            int space = hallOfFame[i].indexOf(' ');
            g.drawString((i + 1) + ". " + hallOfFame[i].substring(space + 1), 10, 24 + i * 16, Graphics.TOP | Graphics.LEFT);
            g.drawString(hallOfFame[i].substring(0, space), 166, 24 + i * 16, Graphics.TOP | Graphics.RIGHT);
        }
        if (hallOfFame.length == 0) g.drawString("No scores", 88, 90, Graphics.TOP | Graphics.HCENTER);
    }
}
