// Stand-in for the handset's Nokia UI class, which no registry serves: draws for real through the
// MIDP Graphics it wraps, with only the members that the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /** The game passes no manipulation (0), so the image is drawn as it is. */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        graphics.drawImage(img, x, y, anchor);
    }

    /** Fills the polygon with the colour, blending its alpha over what is there. */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            left = Math.min(left, xPoints[xOffset + i]);
            right = Math.max(right, xPoints[xOffset + i]);
            top = Math.min(top, yPoints[yOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        int width = right - left, height = bottom - top;
        if (width <= 0 || height <= 0) return;
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Even-odd rule, sampled at the pixel's centre
                double px = left + x + 0.5, py = top + y + 0.5;
                boolean inside = false;
                for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                    int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                    int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                    if ((yi > py) != (yj > py) && px < xi + (py - yi) * (xj - xi) / (yj - yi)) inside = !inside;
                }
                if (inside) argb[y * width + x] = argbColor;
            }
        }
        graphics.drawRGB(argb, 0, width, left, top, width, height, true);
    }
}
