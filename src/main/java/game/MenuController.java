/*
 * Routes the keys of the intro, splash, exit prompt, Help and About to GameCanvas.setState, and
 * keeps one shared panel of wrapped text. showStore fills lines and sets firstLine back to 0, so a
 * caller sets the text first and then switches state, as MenuScreen does for Help and the hero
 * card. paint then draws from firstLine on, and the panel's top and height depend on the state
 * shown when paint or a scroll key runs.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The keys of the intro, the sound prompt, the splash, the exit prompt, Help and About, and the
 * text panel that Help, the hero card and the unlock screen show: showStore sets its text, paint
 * draws it wrapped to the panel, and -1 / -2 scroll it a line.
 */
final class MenuController {
    /**
     * Each "\n\n" becomes one empty panel line, because showStore ends a line at every line break,
     * even when that line is empty.
     */
    static final String HELP = "How to play\n\n"
            + "Walk: Left / Right, 4 / 6 or F / H.\n"
            + "Jump: Up, 2 or T. Jump left: 1 or R. Jump right: 3 or Y.\n"
            + "Fire: Select, 5 or G. Some heroes keep firing while the key is held; the last one flies as his own shot.\n"
            + "Back: the right soft key goes back to the levels.\n\n"
            + "On the touch screen the arrows at the bottom left walk, the arrows above them jump left and right, "
            + "the buttons at the bottom right jump and fire, and the button at the top right goes back.\n\n"
            + "Shoot the enemies that drop in for points, pick up the vine for points and a coin. "
            + "A touch costs a life. Points open new levels, coins open new heroes.";

    private GameCanvas canvas;
    private Vector lines = new Vector();
    private int firstLine;

    MenuController(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Sets the panel's text, wrapped to the panel's width at spaces and at line breaks. */
    final void showStore(String text) {
        lines.removeAllElements();
        firstLine = 0;
        String line = "";
        int start = 0;
        // Words end at a space or a line break; the loop runs while start <= length, so an empty
        // text or one ending in a break still adds one empty last line.
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n')
                end++;
            String word = text.substring(start, end);
            String longer = line.length() == 0 ? word : line + " " + word;
            // The limit keeps 5 pixels clear on each side of the text inside the panel that paint
            // fills; on a 240-pixel screen it is 210. A word wider than that still gets a line of
            // its own, since a line only breaks once it already holds text.
            if (line.length() > 0 && TextRenderer.measureText(longer, canvas.fontHeight) > canvas.screenWidth - 30) {
                lines.addElement(line);
                longer = word;
            }
            line = longer;
            if (end >= text.length() || text.charAt(end) == '\n') {
                lines.addElement(line);
                line = "";
            }
            start = end + 1;
        }
    }

    private int panelTop() {
        return GameCanvas.state == GameCanvas.HELP_MENU ? 20 : 110;
    }

    private int shownLines() {
        // With a 320-pixel screen and a 12-pixel font, Help shows (320 - 40 - 20) / 16 = 16 lines
        // and the other panels (320 - 40 - 110) / 16 = 10.
        return (canvas.screenHeight - 40 - panelTop()) / (canvas.fontHeight + 4);
    }

    final void paint(Graphics g) {
        int top = panelTop();
        int shown = shownLines();
        int lineHeight = canvas.fontHeight + 4;
        g.setColor(0, 0, 0);
        g.fillRect(10, top, canvas.screenWidth - 20, shown * lineHeight + 10);
        for (int i = 0; i < shown && firstLine + i < lines.size(); i++)
            TextRenderer.drawText(g, (String) lines.elementAt(firstLine + i), 15, top + 5 + i * lineHeight, 0, canvas.fontHeight, 3);
        if (GameCanvas.state == GameCanvas.HELP_MENU)
            canvas.drawSoftKeys(g, "Ok", null);
    }

    final void handleKey(int keyCode) {
        switch (GameCanvas.state) {
            case GameCanvas.INTRO_SOUND_SCREEN:
                if (keyCode == -5 || keyCode == -7) {
                    canvas.soundEnabled = keyCode == -5;
                    // The splash starts from frame 41, and Ok is ignored there until its counter
                    // passes 80.
                    canvas.splashScreen.frameCount = 41;
                    GameCanvas.setState(GameCanvas.SHOW_SPLASH);
                }
                break;
            case GameCanvas.SHOW_SPLASH:
                if (keyCode == -5 && canvas.splashScreen.frameCount > 80) {
                    GameCanvas.setState(GameCanvas.START_MENU);
                    canvas.menuScreen.reset();
                }
                break;
            case GameCanvas.ON_EXIT:
                if (keyCode == -5)
                    canvas.midlet.destroyApp(true);
                else if (keyCode == -7)
                    GameCanvas.setState(GameCanvas.previousState);
                break;
            case GameCanvas.HELP_MENU:
                // Scrolling stops once the last line sits at the panel's bottom: 20 lines with 16
                // shown let firstLine run from 0 to 4.
                if (keyCode == -1 && firstLine > 0)
                    firstLine--;
                else if (keyCode == -2 && firstLine + shownLines() < lines.size())
                    firstLine++;
                // falls through: -5 and -7 leave Help as they leave About
            case GameCanvas.ABOUT_MENU:
                if (keyCode == -5 || keyCode == -7) {
                    // Both keys lead to the menu list, with its focus cleared by reset.
                    GameCanvas.setState(GameCanvas.GAME_MENU);
                    canvas.menuScreen.reset();
                }
                break;
        }
    }
}
