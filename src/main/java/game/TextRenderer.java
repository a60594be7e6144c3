package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws and measures all the game's text in one phone font. Colour 3 is white, 5 a dark blue. */
final class TextRenderer {
    private static Font font;

    static void init() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    static void drawText(Graphics g, String text, int x, int y, int anchor, int fontHeight, int colour) {
        g.setFont(font);
        g.setColor(colour == 5 ? 0x000080 : 0xFFFFFF);
        g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    static int measureText(String text, int fontHeight) {
        return font.stringWidth(text);
    }
}
