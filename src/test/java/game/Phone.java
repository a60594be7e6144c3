package game;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.app.Headless;

/**
 * Test helper: MicroEmulator's large touch device without a window (org.microemu.app.Headless,
 * memory RMS), a new start of game.Midlet on it, and its canvas driven by keys, taps and frames
 * painted into an offscreen image.
 */
final class Phone {
    private static boolean emulatorStarted;
    final Midlet midlet;
    final GameCanvas canvas;
    final Image screen;
    private final Graphics g;

    /** Starts the game again; with keepProgress false the record store is wiped first. */
    Phone(boolean keepProgress) {
        if (!emulatorStarted) {
            Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--rms", "memory" });
            emulatorStarted = true;
        }
        if (!keepProgress) {
            try {
                RecordStore.openRecordStore("progress", true).closeRecordStore();
                RecordStore.deleteRecordStore("progress");
            } catch (RecordStoreException e) {
                throw new IllegalStateException(e);
            }
        }
        midlet = new Midlet();
        canvas = midlet.m_pBase;
        canvas.random = new Random(1);
        screen = Image.createImage(240, 320);
        g = screen.getGraphics();
    }

    void frames(int count) {
        for (int i = 0; i < count; i++)
            canvas.paint(g);
    }

    void key(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    int[] pixels() {
        int[] rgb = new int[240 * 320];
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** The logo, No to the sound prompt, the splash past frame 80 and a tap: the start menu. */
    void toStartMenu() {
        frames(41);
        key(-7);
        frames(41);
        tap(120, 160);
    }

    /** From the start menu's left arrow to the menu list. */
    void toMenu() {
        toStartMenu();
        tap(10, 300);
    }

    /** From the start menu's Play to Levels, then Play on the given level. */
    void toLevel(int level) {
        toStartMenu();
        tap(120, 215);
        for (int i = 0; i < level; i++)
            key(-4);
        key(-5);
    }

    /** A private field of the level in play. */
    Object level(String name) throws ReflectiveOperationException {
        Field field = LevelScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas.gameScreen);
    }

    void level(String name, Object value) throws ReflectiveOperationException {
        Field field = LevelScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(canvas.gameScreen, value);
    }

    boolean inLevel(Enemy enemy) throws ReflectiveOperationException {
        for (int i = 0; i < (Integer) level("enemyCount"); i++)
            if (((Enemy[]) level("enemies"))[i] == enemy)
                return true;
        return false;
    }

    /** Adds an enemy of the given kind on level 0's floor at level x, walking right once it lands. */
    Enemy enemyAt(int kind, int x) throws ReflectiveOperationException {
        Enemy enemy = new Enemy(canvas, kind, x);
        enemy.facingRight = false;
        enemy.top = 300 - enemy.height;
        enemy.bottom = 300;
        int count = (Integer) level("enemyCount");
        ((Enemy[]) level("enemies"))[count] = enemy;
        level("enemyCount", count + 1);
        return enemy;
    }
}
