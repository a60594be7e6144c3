/*
 * Keeps the menu images, loaded once in the constructor, and the layout sizes taken from them, and
 * handles the keys of every menu state. Most moves between states go through open, which sets the
 * state and then calls reset, so the new state starts with no focus, no scroll and its own items.
 * The hero card and its return use setState alone, so focusId keeps the chosen hero across them.
 * show fills the game-over values from DataStore, and handleKey reads and writes its unlocked
 * levels, unlock flags and chosen hero.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menus: the images and layout numbers that GameCanvas.paint reads, the keys of every menu
 * state, the Heroes grid (paintSubMenu) and the pause panel (paintMenu). y, offsetX and index are
 * scratch values that paint overwrites; reset() readies the state now shown.
 */
public final class MenuScreen {
    /**
     * Item i of MENU opens state MENU_STATES[i], so the two arrays must keep the same length and
     * order.
     */
    private static final String[] MENU = { "Heroes", "Scores", "Help", "About" };
    private static final int[] MENU_STATES = { GameCanvas.HEROES_MENU, GameCanvas.SCORES_MENU, GameCanvas.HELP_MENU, GameCanvas.ABOUT_MENU };
    private static final String[] LEVELS = { "Level 1", "Level 2", "Level 3" };
    /**
     * On game over, focus 0, 1 and 2 pick Retry, Levels and Heroes in handleKey.
     */
    private static final String[] GAME_OVER = { "Retry", "Levels", "Heroes" };

    GameCanvas canvas;
    int screenWidth;
    int screenHeight;
    Image playImage, highlightImage, leftArrow, rightArrow;
    Image itemImage, itemFocusImage;
    Image badgeImage, lockImage, levelOneImage, levelTwoImage, levelThreeImage;
    Image buttonImage, buttonIdleImage, progressBarImage, progressFillImage;
    Image heroFrameImage, heroSprite, backdropImage, aboutImage;
    /**
     * topY is the list's top, firstItem the first row in view, and rowMax how many rows past it
     * are shown.
     */
    int itemWidth, itemHeight, margin, topY, rowMax, firstItem;
    int levelImageWidth, levelImageHeight, badgeWidth, badgeHeight;
    int heroWidth, heroHeight;
    /** The width and the height of a Heroes grid cell. */
    int rowSpacing, columnSpacing;
    int y, offsetX, index, blinkCounter;
    int focusId, pressX, pressY;
    boolean pressed, dragged;
    String[] items;
    /** The game-over values that show() sets. */
    String title, finalMessage;
    /**
     * progress reaches 181 when the coins equal the next hero's cost; buttonCount is the highest
     * focus index on game over.
     */
    int progress, heroIndex, buttonCount;
    /** On the hero card: whether Ok makes the hero the one played. */
    boolean okEnabled;
    int scrollOffset;
    boolean selectionLocked;

    MenuScreen(GameCanvas canvas) {
        this.canvas = canvas;
        screenWidth = canvas.screenWidth;
        screenHeight = canvas.screenHeight;
        try {
            playImage = Image.createImage("/play.png");
            highlightImage = Image.createImage("/highlight.png");
            leftArrow = Image.createImage("/arrowL.png");
            rightArrow = Image.createImage("/arrowR.png");
            itemImage = Image.createImage("/item.png");
            itemFocusImage = Image.createImage("/itemFocus.png");
            badgeImage = Image.createImage("/badge.png");
            lockImage = Image.createImage("/lock.png");
            levelOneImage = Image.createImage("/level1.png");
            levelTwoImage = Image.createImage("/level2.png");
            levelThreeImage = Image.createImage("/level3.png");
            buttonImage = Image.createImage("/button.png");
            buttonIdleImage = Image.createImage("/buttonIdle.png");
            progressBarImage = Image.createImage("/progressBar.png");
            progressFillImage = Image.createImage("/progressFill.png");
            heroFrameImage = Image.createImage("/heroFrame.png");
            heroSprite = Image.createImage("/heroes.png");
            backdropImage = Image.createImage("/backdrop.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        itemWidth = itemImage.getWidth();
        itemHeight = itemImage.getHeight();
        margin = 10;
        levelImageWidth = levelOneImage.getWidth();
        levelImageHeight = levelOneImage.getHeight();
        badgeWidth = badgeImage.getWidth();
        badgeHeight = badgeImage.getHeight();
        // heroes.png holds eight frames of equal width side by side, one per hero index.
        heroWidth = heroSprite.getWidth() / 8;
        heroHeight = heroSprite.getHeight();
        rowSpacing = heroFrameImage.getWidth();
        columnSpacing = heroFrameImage.getHeight();
    }

    /** Clears focus, press and scroll state and sets the items of the state now shown. */
    final void reset() {
        // Every field a press, drag, focus or scroll leaves behind is cleared, so no state starts
        // with the last one's focus.
        focusId = 0;
        firstItem = 0;
        offsetX = 0;
        pressed = false;
        dragged = false;
        scrollOffset = 0;
        selectionLocked = false;
        // States not listed keep the items, rowMax and topY last set.
        switch (GameCanvas.state) {
            case GameCanvas.GAME_MENU:
                items = MENU;
                rowMax = MENU.length - 1;
                // Centres the list in 320 pixels of height: with 40-pixel items and the 10-pixel
                // margin, (320 - 4 * 50 - 10) / 2 = 55.
                topY = (320 - MENU.length * (itemHeight + margin) - margin) / 2;
                break;
            case GameCanvas.SCORES_MENU:
                items = new String[8];
                for (index = 0; index < 8; index++)
                    items[index] = ItemNames.names[index] + ": " + canvas.dataStore.weaponStats[index];
                // Six score rows, firstItem to firstItem + 5, are in view out of the eight heroes.
                rowMax = 5;
                topY = 20;
                break;
            case GameCanvas.LEVELS_MENU:
                items = LEVELS;
                break;
            case GameCanvas.GAME_OVER_MENU:
                items = GAME_OVER;
                topY = 20;
                break;
        }
    }

    /** Sets the game-over values: the next locked hero and the coins toward it. */
    final void show() {
        title = "Game Over";
        buttonCount = 2;
        heroIndex = 0;
        // The scan stops at the first locked hero, whatever the later flags hold.
        while (heroIndex < 8 && canvas.dataStore.unlockFlags[heroIndex])
            heroIndex++;
        if (heroIndex == 8) {
            // heroIndex 9 marks that no hero is left to unlock.
            heroIndex = 9;
            finalMessage = "All heroes are open";
            progress = 181;
        } else {
            // With heroes 0 and 1 open, heroIndex is 2, and 3 coins toward its cost of 6 give 3 *
            // 181 / 6 = 90; integer division drops any remainder.
            progress = canvas.dataStore.coinsEarned * 181 / Player2.costs[heroIndex];
        }
    }

    /** Drops the images at exit. */
    final void release() {
        // Nulling the fields lets the images be collected once nothing else refers to them.
        playImage = highlightImage = leftArrow = rightArrow = itemImage = itemFocusImage = null;
        badgeImage = lockImage = levelOneImage = levelTwoImage = levelThreeImage = null;
        buttonImage = buttonIdleImage = progressBarImage = progressFillImage = null;
        heroFrameImage = heroSprite = backdropImage = aboutImage = null;
    }

    /**
     * Used for moves that need the new state's items and a cleared focus; plain setState keeps
     * both.
     */
    private void open(int state) {
        GameCanvas.setState(state);
        reset();
    }

    /** Keys of the menu states; Canvas.UP and Canvas.DOWN, sent by drags, count as up and down. */
    final void handleKey(int keyCode) {
        // Mapping the drag directions onto -1 / -2 lets them share the key paths below.
        if (keyCode == Canvas.UP)
            keyCode = -1;
        else if (keyCode == Canvas.DOWN)
            keyCode = -2;
        switch (GameCanvas.state) {
            case GameCanvas.START_MENU:
                // Focus 0 opens Levels, 1 the menu list and 2 the exit prompt; -3 and -4 move
                // focus to 1 and 2, and -1 / -2 bring it back to 0.
                if (keyCode == -1 || keyCode == -2)
                    focusId = 0;
                else if (keyCode == -3)
                    focusId = 1;
                else if (keyCode == -4)
                    focusId = 2;
                else if (keyCode == -5)
                    open(focusId == 0 ? GameCanvas.LEVELS_MENU : focusId == 1 ? GameCanvas.GAME_MENU : GameCanvas.ON_EXIT);
                else if (keyCode == -7)
                    GameCanvas.setState(GameCanvas.ON_EXIT);
                break;
            case GameCanvas.GAME_MENU:
            case GameCanvas.SCORES_MENU:
                if (keyCode == -1 && focusId > 0)
                    focusId--;
                else if (keyCode == -2 && focusId < items.length - 1)
                    focusId++;
                else if (keyCode == -7)
                    open(GameCanvas.state == GameCanvas.SCORES_MENU ? GameCanvas.GAME_MENU : GameCanvas.START_MENU);
                else if (keyCode == -5 && GameCanvas.state == GameCanvas.GAME_MENU && focusId < MENU.length) {
                    // The Help text is set before the state opens, so the panel starts at its
                    // first line.
                    if (MENU_STATES[focusId] == GameCanvas.HELP_MENU)
                        canvas.menuController.showStore(MenuController.HELP);
                    open(MENU_STATES[focusId]);
                }
                // Scrolls the rows so that the focused one stays in view.
                if (focusId < firstItem)
                    firstItem = focusId;
                else if (focusId > firstItem + rowMax)
                    firstItem = focusId - rowMax;
                break;
            case GameCanvas.LEVELS_MENU:
                if (keyCode == -3 && focusId > 0)
                    focusId--;
                else if (keyCode == -4 && focusId < 2)
                    focusId++;
                else if (keyCode == -5 && canvas.dataStore.unlocked[focusId]) {
                    canvas.stopMusic();
                    canvas.gameScreen.loadLevel(focusId);
                } else if (keyCode == -7)
                    open(GameCanvas.START_MENU);
                break;
            case GameCanvas.GAME_OVER_MENU:
                // Up and left, and down and right, both step the focus within 0 to buttonCount.
                if ((keyCode == -1 || keyCode == -3) && focusId > 0)
                    focusId--;
                else if ((keyCode == -2 || keyCode == -4) && focusId < buttonCount)
                    focusId++;
                else if (keyCode == -5 && focusId == 0) {
                    canvas.stopMusic();
                    // Retry loads the level just played again, by its levelIndex.
                    canvas.gameScreen.loadLevel(canvas.gameScreen.levelIndex);
                } else if (keyCode == -5)
                    open(focusId == 1 ? GameCanvas.LEVELS_MENU : GameCanvas.HEROES_MENU);
                else if (keyCode == -7)
                    open(GameCanvas.START_MENU);
                break;
            case GameCanvas.HEROES_MENU:
                // The grid has three columns: -3 / -4 step one cell and run on across rows, -1 /
                // -2 step one row. Down is taken only from cells 0 to 4, so focus never passes 7
                // and cell 5 cannot move to the empty cell 8.
                if (keyCode == -3 && focusId > 0)
                    focusId--;
                else if (keyCode == -4 && focusId < 7)
                    focusId++;
                else if (keyCode == -1 && focusId > 2)
                    focusId -= 3;
                else if (keyCode == -2 && focusId < 5)
                    focusId += 3;
                else if (keyCode == -5 && focusId < 8) {
                    okEnabled = canvas.dataStore.unlockFlags[focusId];
                    // The card shows the hero's points and either the Ok offer or its cost from
                    // Player2.costs.
                    canvas.menuController.showStore(ItemNames.names[focusId] + "\nPoints: " + canvas.dataStore.weaponStats[focusId] + "\n"
                            + (okEnabled ? "Open: Ok to play this hero" : "Opens at " + Player2.costs[focusId] + " coins"));
                    // setState without reset keeps focusId on this hero for the card's Ok.
                    GameCanvas.setState(GameCanvas.INFO_PANEL);
                } else if (keyCode == -7)
                    open(GameCanvas.GAME_MENU);
                break;
            case GameCanvas.INFO_PANEL:
                if (keyCode == -5 && okEnabled)
                    canvas.dataStore.chosenHero = focusId;
                if (keyCode == -5 || keyCode == -7)
                    GameCanvas.setState(GameCanvas.HEROES_MENU);
                break;
            case GameCanvas.PAUSE_MENU:
                if (keyCode == -7) {
                    open(GameCanvas.LEVELS_MENU);
                    // Leaving here keeps -7 from reaching the unlock screen's keys below.
                    break;
                }
                // falls through: -5 resumes play as on the unlock screen
            case GameCanvas.UNLOCK_SCREEN:
                if (keyCode == -5) {
                    canvas.stopMusic();
                    GameCanvas.setState(GameCanvas.GAME_PLAY);
                }
                break;
        }
    }

    /** The Heroes grid: 3 x 3 cells, the heroes in cells 0-7, a lock over each locked one. */
    final void paintSubMenu(Graphics g) {
        canvas.drawBackground(g);
        TextRenderer.drawText(g, "Heroes", (screenWidth - TextRenderer.measureText("Heroes", canvas.fontHeight)) / 2, canvas.fontHeight, 0, canvas.fontHeight, 3);
        y = 30;
        // Centres three cells of width rowSpacing with two margin gaps: on a 240-pixel screen with
        // 60-pixel cells, (240 - 3 * 70 + 10) / 2 = 20.
        offsetX = (screenWidth - 3 * (rowSpacing + margin) + margin) / 2;
        for (index = 0; index < 8; index++) {
            // The column is index % 3 and the row index / 3: hero 4 sits in column 1, row 1, at x
            // = offsetX + 70 with those sizes.
            int cellX = offsetX + index % 3 * (rowSpacing + margin);
            int cellY = y + margin + index / 3 * (columnSpacing + margin);
            g.drawImage(heroFrameImage, cellX, cellY, 0);
            // The hero's frame is cut from heroSprite at x = heroWidth * index and centred in its
            // cell.
            canvas.drawImageClipped(g, cellX + (rowSpacing - heroWidth) / 2, cellY + (columnSpacing - heroHeight) / 2, heroSprite, heroWidth * index, 0, heroWidth, heroHeight);
            if (!canvas.dataStore.unlockFlags[index])
                g.drawImage(lockImage, cellX + (rowSpacing - lockImage.getWidth()) / 2, cellY + (columnSpacing - lockImage.getHeight()) / 2, 0);
            if (index == focusId) {
                g.setColor(0, 255, 0);
                // drawRect covers one pixel more than its width and height, so 1 is taken off to
                // keep the outline inside the cell.
                g.drawRect(cellX, cellY, rowSpacing - 1, columnSpacing - 1);
            }
        }
    }

    /** The pause panel. */
    final void paintMenu(Graphics g) {
        canvas.drawBackground(g);
        g.drawImage(backdropImage, (screenWidth - backdropImage.getWidth()) / 2, (screenHeight - backdropImage.getHeight()) / 2, 0);
        TextRenderer.drawText(g, "Paused", (screenWidth - TextRenderer.measureText("Paused", canvas.fontHeight)) / 2, (screenHeight - canvas.fontHeight) / 2, 0, canvas.fontHeight, 3);
        // The two labels match the pause keys in handleKey: -5 resumes play and -7 opens Levels.
        canvas.drawSoftKeys(g, "Play", "Levels");
    }
}
