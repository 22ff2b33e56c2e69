import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Font drawn from a sheet of glyphs: each glyph has its region in the image
 * (x and y offset, width, height). Text is handled as glyph indexes, -1 for a space.
 */
public final class BitmapFont {

    /**
     * Null if the image at path could not be loaded; draw then passes null to drawRegion.
     */
    Image sheet;
    byte lineSpacing;                               // Distance between wrapped lines
    byte[] chars, widths, heights;
    int[] xOffsets, yOffsets;
    byte caseOffset;                                // Index distance from a lowercase glyph to its uppercase one
    byte spaceWidth;
    int screenWidth, screenHeight;                  // Text is kept inside the screen

    public BitmapFont(String path, byte lineSpacing, byte[] chars, byte[] widths, byte[] heights, int[] xOffsets, int[] yOffsets,
                      byte caseOffset, byte spaceWidth, int screenWidth, int screenHeight) {
        try {
            sheet = Image.createImage(path);
        } catch (Exception e) {}
        this.lineSpacing = lineSpacing;
        this.chars = chars;
        this.widths = widths;
        this.heights = heights;
        this.xOffsets = xOffsets;
        this.yOffsets = yOffsets;
        this.caseOffset = caseOffset;
        this.spaceWidth = spaceWidth;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Glyph indexes of a text, -1 for a space or a character the font lacks.
     */
    public final byte[] toCharCodes(String text) {
        byte[] codes = new byte[text.length()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = -1;
            for (int j = 0; j < chars.length; j++) {
                // Compares only the low byte of each character. If chars holds a byte twice, the
                // later index wins.
                if (chars[j] == (byte) text.charAt(i)) codes[i] = (byte) j;
            }
        }
        return codes;
    }

    public final void setLineSpacing(int spacing) {
        lineSpacing = (byte) spacing;
    }

    /**
     * Width in pixels of the glyphs from start to end, one pixel between them.
     */
    final int width(byte[] codes, int start, int end) {
        int w = 0;
        // Each glyph advances its width plus one pixel, and so does the last one: widths 5 and 3
        // give 5+1+3+1 = 10.
        for (int i = start; i < end; i++) w += (codes[i] < 0 ? spaceWidth : widths[codes[i]]) + 1;
        return w;
    }

    public final int stringWidth(String text) {
        byte[] codes = toCharCodes(text);
        return width(codes, 0, codes.length);
    }

    /**
     * Splits the text in lines no wider than maxWidth, breaking at spaces.
     *
     * @return offset of each line's first glyph
     */
    public final int[] wrapLines(byte[] codes, int maxWidth) {
        // A break only comes before a word, so codes.length + 1 entries are always enough.
        // starts[0] stays 0, the first line.
        int[] starts = new int[codes.length + 1];
        int lines = 1;
        int wordStart = 0;
        // Running to codes.length makes the end of the text close the last word, as if a space
        // followed it.
        for (int i = 0; i <= codes.length; i++) {
            if (i == codes.length || codes[i] < 0) {
                // The width runs from the line's start through the word just ended, space
                // included. A line's first word is never moved, so one word wider than maxWidth
                // still gets a line, past the limit.
                if (wordStart > starts[lines - 1] && width(codes, starts[lines - 1], i) > maxWidth) {
                    // The space before the moved word stays at the end of the previous line.
                    starts[lines++] = wordStart;
                }
                // Two spaces in a row give an empty word here.
                wordStart = i + 1;
            }
        }
        int[] result = new int[lines];
        System.arraycopy(starts, 0, result, 0, lines);
        return result;
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor, boolean mixedCase) {
        byte[] codes = toCharCodes(text);
        draw(g, codes, 0, codes.length, x, y, anchor, mixedCase);
    }

    /**
     * Draws count lines of a wrapped text from line first, lineSpacing apart.
     */
    public final void drawWrapped(Graphics g, byte[] codes, int[] lineStarts, int x, int y, int first, int count, int anchor, boolean mixedCase) {
        for (int line = first; line < first + count && line < lineStarts.length; line++) {
            int end = line + 1 < lineStarts.length ? lineStarts[line + 1] : codes.length;
            draw(g, codes, lineStarts[line], end, x, y + (line - first) * lineSpacing, anchor, mixedCase);
        }
    }

    final void draw(Graphics g, byte[] codes, int start, int end, int x, int y, int anchor, boolean mixedCase) {
        int w = width(codes, start, end);
        // HCENTER shifts left by half the width. BOTTOM or BASELINE raises the text by heights[0],
        // which serves as the line's height.
        if ((anchor & Graphics.HCENTER) != 0) x -= w / 2;
        if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) y -= heights[0];
        // Kept on screen. Text wider than the screen starts at x = 0 and runs off the right edge.
        x = Math.max(0, Math.min(x, screenWidth - w));
        y = Math.max(0, Math.min(y, screenHeight - heights[0]));
        for (int i = start; i < end; i++) {
            int c = codes[i];
            if (c >= 0) {
                // Unless mixedCase, the 26 glyphs from caseOffset are drawn as the glyph
                // caseOffset lower.
                if (!mixedCase && c >= caseOffset && c < caseOffset + 26) c -= caseOffset;
                g.drawRegion(sheet, xOffsets[c], yOffsets[c], widths[c], heights[c], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
            // Advances by the width of the glyph actually drawn, so the result matches width()
            // only when the mapped glyph is as wide.
            x += (c < 0 ? spaceWidth : widths[c]) + 1;
        }
    }
}
