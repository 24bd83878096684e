/*
 * Builds a SwingX painter that fills an area with a diagonal gradient, from the first color at the
 * top-left to the second at the bottom-right.
 */
package model.utils;

import java.awt.Color;
import java.awt.LinearGradientPaint;

import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;

public class PainterModell {

    /**
     * Zero width and height put both gradient points at the origin, which LinearGradientPaint
     * rejects with an IllegalArgumentException.
     */
    public Painter<?> getPainter(int width, int height, Color colorBlue, Color colorWhite) {

        // Painter fuer Hintergrundgrafik definieren
        LinearGradientPaint gradientPaint = new LinearGradientPaint(
                0, 0, width, height, new float[] {0, 1}, new Color[] {colorBlue, colorWhite});

        return new MattePainter(gradientPaint);
        } // getPainter
} // PainterModell
