// Stand-in for the handset's Nokia UI class, which no registry serves: hands out a
// DirectGraphics that draws through the given Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
