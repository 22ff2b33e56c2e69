/*
 * Stand-in for the Nokia UI API's DirectGraphics (no registry here serves com.nokia.mid.ui).
 * Only what the game calls: drawImage with a vertical flip. Kept out of the MIDlet's jar.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Unlike Nokia's DirectGraphics, this declares no other constants or drawing methods.
 */
public interface DirectGraphics {

    /** Manipulation: mirror the image top to bottom. */
    int FLIP_VERTICAL = 16384;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
