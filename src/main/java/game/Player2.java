package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The chosen hero in play. x is on screen; y, centerX and centerY are in the level. action: 0
 * stands, 7 / 8 walk left / right, 1 / 2 / 3 jump up / right / left and then fall as 4 / 5 / 6
 * until a ground top stops the fall. pose is what draw shows: the action, or 9 while firing.
 */
final class Player2 {
    /** The coins that unlock each hero; the first is open from the start. */
    static final int[] costs = { 0, 3, 6, 10, 15, 20, 30, 40 };
    private static final int JUMP_FRAMES = 14;
    private static final int JUMP_STEP = 6;
    private static final int FALL_STEP = 8;

    GameCanvas game;
    Image image;
    int x;
    int y;
    int width;
    int height;
    int centerX;
    int centerY;
    int gunOffsetY;
    int lives = 3;
    int weapon;
    int action;
    int pose;
    int animIndex;
    /** game.scrollX when the hero took off as a kind 7 shot. */
    int spawnX;
    boolean faceRight = true;

    /** Stands the chosen hero on the start tile at screen x and tile row row. */
    Player2(GameCanvas game, int x, int row) {
        this.game = game;
        weapon = game.dataStore.chosenHero;
        game.dataStore.unlockCount[weapon]++;
        try {
            image = Image.createImage("/heroes.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        width = image.getWidth() / 8;
        height = image.getHeight();
        gunOffsetY = height / 3;
        this.x = x;
        y = row * 30 - height;
        centerX = Math.abs(game.scrollX) + x + width / 2;
        centerY = y + height / 2;
    }

    /** One frame of movement: walk or drift, jump or fall, then scroll the view past mid-screen. */
    final void update() {
        int step = 0;
        if (action == 7 || action == 3 || action == 6)
            step = -game.scrollStep;
        else if (action == 8 || action == 2 || action == 5)
            step = game.scrollStep;
        int levelX = Math.abs(game.scrollX) + x;
        if (step != 0 && !isBlocked(step > 0 ? levelX + width - 1 + step : levelX + step))
            x += step;
        if (action >= 1 && action <= 3) {
            y -= JUMP_STEP;
            animIndex++;
            if (animIndex >= JUMP_FRAMES)
                setAction(action + 3);
        } else {
            boolean falling = action >= 4 && action <= 6;
            int ground = findGround(y + height, falling ? y + height + FALL_STEP : y + height);
            if (ground >= 0) {
                y = ground - height;
                if (falling)
                    setAction(0);
            } else if (falling) {
                y += FALL_STEP;
            } else {
                // Walking off a ledge falls on the way it went.
                setAction(action == 7 ? 6 : action == 8 ? 5 : 4);
            }
        }
        int middle = (game.gameScreen.viewWidth - width) / 2;
        if (x > middle && game.scrollX > -game.maxScrollX) {
            int shift = Math.min(x - middle, game.maxScrollX + game.scrollX);
            game.scrollX -= shift;
            x -= shift;
        } else if (x < middle && game.scrollX < 0) {
            int shift = Math.min(middle - x, -game.scrollX);
            game.scrollX += shift;
            x += shift;
        }
        centerX = Math.abs(game.scrollX) + x + width / 2;
        centerY = y + height / 2;
    }

    /** The first tile top from from to to, in level y, that the hero can stand on; -1 if none. */
    private int findGround(int from, int to) {
        int column = (Math.abs(game.scrollX) + x + width / 2) / 30;
        for (int top = (from + 29) / 30 * 30; top <= to; top += 30) {
            if (top / 30 >= game.gameScreen.rowCount)
                return top;
            switch (LevelData.tiles[game.gameScreen.levelIndex][top / 30][column]) {
                case 1: case 2: case 3: case 22: case 23: case 36: case 37: case 38:
                case 4: case 5: case 6: case 9: case 10: case 11: case 12: case 17: case 18: case 19: case 34: case 39: case 40:
                    return top;
            }
        }
        return -1;
    }

    /** Whether a wall stands in level column levelX / 30 on any row that the hero's body covers. */
    private boolean isBlocked(int levelX) {
        for (int row = Math.max(0, y / 30); row <= (y + height - 1) / 30 && row < game.gameScreen.rowCount; row++) {
            switch (LevelData.tiles[game.gameScreen.levelIndex][row][levelX / 30]) {
                case 1: case 2: case 3: case 22: case 23: case 36: case 37: case 38:
                    return true;
            }
        }
        return false;
    }

    final void setAction(int action) {
        this.action = action;
        pose = action;
    }

    final void setPose(int pose) {
        this.pose = pose;
    }

    final void resetPose() {
        pose = action;
    }

    final void pushLeft() {
        x -= 5;
    }

    final void pushRight() {
        x += 5;
    }

    final void draw(Graphics g) {
        game.drawImageClipped(g, x, y + game.scrollY, image, width * weapon, 0, width, height);
        if (pose == 9) {
            // The firing pose: a flash at the gun on the side the hero faces.
            g.setColor(255, 255, 0);
            g.fillRect(faceRight ? x + width : x - 4, y + game.scrollY + gunOffsetY, 4, 4);
        }
    }
}
