/*
 * Static getters supply the menu fonts, from 20-point bold sans-serif for chapters down to
 * 10-point plain serif, and the menu colours for background, highlight, border and text.
 */
package model;

import java.awt.Color;
import java.awt.Font;

public class Skin
{
    //menu fonts
    public static Font getFontChapter() {
        return new Font("SansSerif",Font.BOLD,20);
    }
    public static Font getFontSection() {
        return new Font("SansSerif",Font.BOLD,14);
    }
    public static Font getFontSubSection() {
        return new Font("Serif",Font.BOLD,12);
    }
    public static Font getFontSubSubSection() {
        return new Font("Serif",Font.PLAIN,10);
    }
    //menu colors
    public static Color getWhite() {
        return Color.WHITE;
    }
    public static Color getGrey() {
        // Each call builds a new Color with the same light grey RGB values.
        return new Color(212, 208, 200);
    }
    public static Color getLightBlue() {
        return new Color(173, 216, 230);
    }
    //menu details
    public static Color getBorderColor() {
        return Color.BLACK;
    }
    public static Color getTextColor() {
        return Color.BLACK;
    }

}
