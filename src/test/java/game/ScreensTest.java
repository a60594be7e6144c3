/*
 * Walks the screens outside play from a fresh Phone, checking the GameCanvas.state reached after
 * each tap, key code or run of frames. Key -7 goes back and -5 selects on most screens. Taps at
 * (10, 310) and (230, 310) act on the bottom-left and bottom-right buttons. Because the state is
 * static, each assertion depends on the steps taken before it in the same test.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The screens outside play and where their keys and taps lead, from a start of game.Midlet. */
public class ScreensTest {

    @Test
    public void startShowsTheLogoThenAsksForSound() throws Exception {
        Phone phone = new Phone(false);
        // Starts the midlet for real and waits, in wall-clock time and for at most 15 seconds, for
        // the loading screen to end. It then pauses before asserting, so the frame count holds at
        // 40.
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        long end = System.currentTimeMillis() + 15000;
        while (GameCanvas.state == GameCanvas.INTRO_LOADING_SCREEN && System.currentTimeMillis() < end)
            Thread.sleep(20);
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        assertEquals(GameCanvas.INTRO_SOUND_SCREEN, GameCanvas.state);
        assertEquals(40, phone.canvas.splashScreen.frameCount);
        // The bottom-left tap turns sound on and moves on to the splash.
        phone.tap(10, 310);
        assertTrue(phone.canvas.soundEnabled);
        assertEquals(GameCanvas.SHOW_SPLASH, GameCanvas.state);
        MIDletBridge.getMIDletAccess(phone.midlet).destroyApp(true);
    }

    @Test
    public void splashGoesToTheStartMenuOnATapAfterFrame80() {
        Phone phone = new Phone(false);
        // After 41 frames the sound prompt is up, and the bottom-right tap declines sound. A tap
        // in the middle is then ignored until 40 more frames have passed frame 80.
        phone.frames(41);
        phone.tap(230, 310);
        assertFalse(phone.canvas.soundEnabled);
        assertEquals(GameCanvas.SHOW_SPLASH, GameCanvas.state);
        phone.tap(120, 160);
        assertEquals(GameCanvas.SHOW_SPLASH, GameCanvas.state);
        phone.frames(40);
        phone.tap(120, 160);
        assertEquals(GameCanvas.START_MENU, GameCanvas.state);
    }

    @Test
    public void menuListOpensHeroesScoresHelpAndAbout() {
        Phone phone = new Phone(false);
        phone.toMenu();
        assertEquals(GameCanvas.GAME_MENU, GameCanvas.state);
        int[] opens = { GameCanvas.HEROES_MENU, GameCanvas.SCORES_MENU, GameCanvas.HELP_MENU, GameCanvas.ABOUT_MENU };
        // The list rows sit 40 apart, from y 100 to 220, and open heroes, scores, help and about
        // in that order. Back returns to GAME_MENU each time.
        for (int row = 0; row < opens.length; row++) {
            phone.frames(1);
            phone.tap(120, 100 + 40 * row);
            assertEquals(opens[row], GameCanvas.state);
            phone.frames(1);
            phone.key(-7);
            assertEquals(GameCanvas.GAME_MENU, GameCanvas.state);
        }
        phone.key(-7);
        assertEquals(GameCanvas.START_MENU, GameCanvas.state);
    }

    @Test
    public void scoresListEachHeroWithItsPointsAndScroll() {
        Phone phone = new Phone(false);
        phone.canvas.dataStore.weaponStats[7] = 42;
        phone.toMenu();
        phone.key(-2);
        phone.key(-5);
        assertEquals(GameCanvas.SCORES_MENU, GameCanvas.state);
        MenuScreen menu = phone.canvas.menuScreen;
        // Each scores row reads the hero's name, a colon and its weaponStats entry.
        assertEquals(ItemNames.names[7] + ": 42", menu.items[7]);
        for (int i = 0; i < 7; i++)
            phone.key(-2);
        assertEquals(7, menu.focusId);
        // Seven more downs put the focus on row 7 with firstItem 2, so the list has scrolled by
        // two rows.
        assertEquals(2, menu.firstItem);
        phone.frames(1);
        // A drag up by more than half a row sends Canvas.UP.
        phone.canvas.pointerPressed(120, 200);
        phone.canvas.pointerDragged(120, 180);
        phone.canvas.pointerReleased(120, 180);
        // A 20-pixel drag up moves the focus from 7 back to 6.
        assertEquals(6, menu.focusId);
        phone.key(-7);
        assertEquals(GameCanvas.GAME_MENU, GameCanvas.state);
    }

    @Test
    public void helpScrollsItsTextAndReturns() {
        Phone phone = new Phone(false);
        phone.toMenu();
        phone.tap(120, 180);
        assertEquals(GameCanvas.HELP_MENU, GameCanvas.state);
        phone.frames(1);
        int[] top = phone.pixels();
        phone.canvas.pointerPressed(120, 200);
        phone.canvas.pointerDragged(120, 175);
        phone.frames(1);
        // A 25-pixel drag up scrolls the help text, so the frame differs from the first one. The
        // up key (-1) brings back the exact first frame.
        assertFalse(Arrays.equals(top, phone.pixels()));
        phone.key(-1);
        phone.frames(1);
        assertArrayEquals(top, phone.pixels());
        phone.tap(10, 310);
        assertEquals(GameCanvas.GAME_MENU, GameCanvas.state);
    }

    @Test
    public void aboutShowsItsImageAndReturns() {
        Phone phone = new Phone(false);
        phone.toMenu();
        phone.tap(120, 220);
        phone.frames(1);
        assertEquals(GameCanvas.ABOUT_MENU, GameCanvas.state);
        assertNotNull(phone.canvas.menuScreen.aboutImage);
        phone.tap(10, 310);
        assertEquals(GameCanvas.GAME_MENU, GameCanvas.state);
    }

    @Test
    public void exitPromptGoesBackOnNoAndEndsTheGameOnYes() {
        Phone phone = new Phone(false);
        phone.toStartMenu();
        phone.key(-7);
        assertEquals(GameCanvas.ON_EXIT, GameCanvas.state);
        // On the exit prompt, the right button answers no and the left button answers yes. Yes
        // leaves the state at 7 and clears menuScreen.
        phone.tap(230, 310);
        assertEquals(GameCanvas.START_MENU, GameCanvas.state);
        phone.key(-7);
        phone.tap(10, 310);
        assertEquals(7, GameCanvas.state);
        assertNull(phone.canvas.menuScreen);
    }

    @Test
    public void levelsStartAnOpenLevelAndKeepALockedOne() {
        Phone phone = new Phone(false);
        phone.toStartMenu();
        // A drag from the left arrow onto Play moves the focus there.
        phone.frames(1);
        phone.canvas.pointerPressed(10, 300);
        phone.canvas.pointerDragged(120, 215);
        phone.canvas.pointerReleased(120, 215);
        assertEquals(0, phone.canvas.menuScreen.focusId);
        phone.tap(120, 215);
        assertEquals(GameCanvas.LEVELS_MENU, GameCanvas.state);
        phone.frames(1);
        // Key -4 moves the focus to level 1. A tap on that locked level keeps the Levels screen
        // open.
        phone.key(-4);
        phone.tap(120, 150);
        assertEquals(GameCanvas.LEVELS_MENU, GameCanvas.state);
        assertEquals(1, phone.canvas.menuScreen.focusId);
        // A swipe to the right goes back to the first level.
        phone.canvas.pointerPressed(100, 150);
        // An 80-pixel swipe to the right moves the focus from level 1 to level 0, and a tap there
        // starts it.
        phone.canvas.pointerDragged(180, 150);
        phone.canvas.pointerReleased(180, 150);
        assertEquals(0, phone.canvas.menuScreen.focusId);
        phone.tap(120, 150);
        assertEquals(GameCanvas.GAME_PLAY, GameCanvas.state);
        assertEquals(0, phone.canvas.gameScreen.levelIndex);
    }

    @Test
    public void heroesGridOpensACardWhoseOkChoosesAnOpenHero() {
        Phone phone = new Phone(false);
        // unlockFlags[2] opens hero 2. The card for hero 0 has OK disabled, while the card reached
        // after -4 has it enabled.
        phone.canvas.dataStore.unlockFlags[2] = true;
        phone.toMenu();
        phone.tap(120, 100);
        phone.frames(1);
        phone.tap(120, 70);
        assertEquals(GameCanvas.INFO_PANEL, GameCanvas.state);
        assertFalse(phone.canvas.menuScreen.okEnabled);
        phone.frames(1);
        phone.key(-5);
        assertEquals(GameCanvas.HEROES_MENU, GameCanvas.state);
        assertEquals(0, phone.canvas.dataStore.chosenHero);
        phone.key(-4);
        phone.key(-5);
        assertTrue(phone.canvas.menuScreen.okEnabled);
        phone.tap(10, 310);
        assertEquals(GameCanvas.HEROES_MENU, GameCanvas.state);
        assertEquals(2, phone.canvas.dataStore.chosenHero);
        // Choosing hero 2 gives the player weapon 2 when a level loads, and that load counts once
        // in unlockCount[2].
        phone.canvas.gameScreen.loadLevel(0);
        assertEquals(2, phone.canvas.gameScreen.player.weapon);
        assertEquals(1, phone.canvas.dataStore.unlockCount[2]);
    }
}
