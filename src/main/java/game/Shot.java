package game;

import javax.microedition.lcdui.Graphics;

/**
 * A shot of the hero's weapon, kind 0-7, in level coordinates. It flies the way the hero faces, or
 * the other way for weapon 6's second shot; falling is true while it moves left. timer is what one
 * hit does: the damage, kind 3's spark size, or kind 7's hits left. Kind 7 is the hero himself in
 * flight; resetX is its last x clear of walls, where LevelScreen sets him down.
 */
final class Shot {
    private static final int[] DAMAGE = { 25, 35, 50, 0, 10, 15, 30, 3 };
    /** Kind 3's spark grows with the levels that its hero has started. */
    private static final int[] SPARKS = { 1, 2, 3, 8 };

    GameCanvas game;
    int kind;
    int timer;
    int left;
    int right;
    int top;
    int bottom;
    int width;
    int height;
    int resetX;
    boolean falling;
    private int speed;

    /** A shot leaving level point (x, y); second is weapon 6's extra shot, fired behind the hero. */
    Shot(GameCanvas game, int x, int y, boolean second) {
        this.game = game;
        Player2 player = game.gameScreen.player;
        kind = player.weapon;
        falling = player.faceRight == second;
        timer = kind == 3 ? SPARKS[Math.min(game.dataStore.unlockCount[3], SPARKS.length) - 1] : DAMAGE[kind];
        if (kind == 7) {
            player.spawnX = game.scrollX;
            width = player.width;
            height = player.height;
            top = y - player.gunOffsetY;
            speed = 12;
        } else {
            width = 8;
            height = 4;
            top = y;
            speed = 10;
        }
        if (falling)
            speed = -speed;
        left = x;
        resetX = x;
        right = left + width;
        bottom = top + height;
    }

    final void update() {
        resetX = left;
        left += speed;
        right = left + width;
    }

    final void draw(Graphics g) {
        if (kind == 7) {
            game.drawImageClipped(g, left + game.scrollX, top + game.scrollY, game.gameScreen.player.image, width * kind, 0, width, height);
        } else {
            g.setColor(255, 255, 0);
            g.fillRect(left + game.scrollX, top + game.scrollY, width, height);
        }
    }
}
