/*
 * Drives level play through a Phone helper, feeding it taps, key codes and whole frames, and
 * checks the hero, enemies, shots, sparks, points and stored progress. Each test builds its own
 * Phone. GameCanvas.state is read and set as a static, so the screen expected after each step
 * follows from the calls made earlier in the same test. Some tests enter play with toLevel. Others
 * call gameScreen.loadLevel directly, after setting dataStore fields such as chosenHero or
 * unlockCount, so that the level starts with those settings.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** A level in play, started from game.Midlet's Levels screen. */
public class PlayTest {

    @Test
    public void heroWalksFiresScoresAndJumpsOntoAPlatform() throws Exception {
        // The hero starts at y 270. Holding a press at (60, 300) for ten frames moves centerX by
        // 50, which is 5 pixels a frame.
        Phone phone = new Phone(false);
        phone.toLevel(0);
        Player2 hero = phone.canvas.gameScreen.player;
        assertEquals(270, hero.y);
        int startX = hero.centerX;
        phone.canvas.pointerPressed(60, 300);
        phone.frames(10);
        phone.canvas.pointerReleased(60, 300);
        assertEquals(startX + 50, hero.centerX);

        // The enemy is placed 40 pixels ahead of the hero. After the first tap and 15 frames, its
        // frameTimer reads 25.
        Enemy enemy = phone.enemyAt(1, hero.centerX + 40);
        phone.tap(190, 300);
        phone.frames(15);
        assertEquals(25, enemy.frameTimer);
        // The second tap kills the enemy. The 80 frames that follow let its 5 points reach both
        // the level's points and weaponStats[0], the entry for the default hero 0.
        phone.tap(190, 300);
        phone.frames(20);
        phone.frames(60);
        assertEquals(5, phone.canvas.gameScreen.points);
        assertEquals(5, phone.canvas.dataStore.weaponStats[0]);

        // Up from under the platform of row 8, whose top is at 240.
        phone.key(-1);
        // Five frames in, the hero is rising. Thirty frames later he rests on the platform, with
        // its top at 240 and his y at 210, 30 above it. His action is back to 0.
        phone.frames(5);
        assertTrue(hero.y < 270);
        phone.frames(30);
        assertEquals(210, hero.y);
        assertEquals(0, hero.action);
    }

    @Test
    public void vineGivesACoinAndTenPoints() throws Exception {
        Phone phone = new Phone(false);
        phone.toLevel(0);
        Player2 hero = phone.canvas.gameScreen.player;
        Vine vine = (Vine) phone.level("vine");
        // The vine's box is moved onto the hero's feet: 20 wide around centerX, with its bottom at
        // y + height. One frame of overlap is then enough to collect it.
        vine.left = hero.centerX - 10;
        vine.right = vine.left + 20;
        vine.bottom = hero.y + hero.height;
        vine.top = vine.bottom - 20;
        phone.frames(1);
        assertEquals(1, phone.canvas.dataStore.coinsEarned);
        // A collected vine is moved away, so left no longer holds the value set above.
        assertNotEquals(hero.centerX - 10, vine.left);
        phone.frames(60);
        // The 10 points take more frames to appear than the coin does.
        assertEquals(10, phone.canvas.gameScreen.points);
    }

    @Test
    public void enemiesDropInLandAndTurnAtWalls() throws Exception {
        Phone phone = new Phone(false);
        phone.toLevel(0);
        // Lives are raised to 1000 so that enemy touches cannot end the game during up to 1500
        // frames.
        phone.canvas.gameScreen.player.lives = 1000;
        boolean landed = false, turned = false;
        for (int frame = 0; frame < 1500 && !turned; frame++) {
            phone.frames(1);
            Enemy[] enemies = (Enemy[]) phone.level("enemies");
            // Only the first enemyCount slots of the array are checked, and the count is re-read
            // on each pass.
            for (int i = 0; i < (Integer) phone.level("enemyCount"); i++) {
                landed |= enemies[i].state == 7 || enemies[i].state == 8;
                // States 7 and 8 count as landed. A turn is a landed state whose sum with
                // prevState is 15, so the enemy went from 7 to 8 or from 8 to 7.
                turned |= (enemies[i].state == 7 || enemies[i].state == 8) && enemies[i].prevState + enemies[i].state == 15;
            }
        }
        assertTrue(landed);
        assertTrue(turned);
    }

    @Test
    public void eachWeaponKindHitsByItsRule() throws Exception {
        // Each of the 8 kinds gets a fresh Phone. chosenHero is set before loadLevel so the level
        // starts with that hero.
        for (int kind = 0; kind < 8; kind++) {
            Phone phone = new Phone(false);
            phone.canvas.dataStore.chosenHero = kind;
            phone.canvas.gameScreen.loadLevel(0);
            Player2 hero = phone.canvas.gameScreen.player;
            Enemy enemy = phone.enemyAt(4, hero.centerX + 60);
            phone.canvas.keyPressed(-5);
            int frames = 0;
            // Fire stays held. The loop stops at the first sign of a hit: a nonzero frameTimer, a
            // death effect, or the enemy gone from the level. Because frames++ is compared before
            // it grows, at most 20 frames run.
            while (enemy.frameTimer == 0 && (Integer) phone.level("deathEffectCount") == 0 && phone.inLevel(enemy) && frames++ < 20)
                phone.frames(1);
            // The hit count and spark count are taken at the first hit. Twelve more frames of held
            // fire then show whether the hits keep adding up.
            int firstHit = enemy.frameTimer;
            int sparks = (Integer) phone.level("sparkCount");
            phone.frames(12);
            phone.canvas.keyReleased(-5);
            if (kind == 3) {
                // A kill outright, with a spark where it hit.
                assertFalse("kind 3", phone.inLevel(enemy));
                assertEquals("kind 3", 1, sparks);
            } else if (kind == 7) {
                // The hero himself flies as the shot and flings the enemy off.
                assertEquals("kind 7", 1, phone.level("deathEffectCount"));
            } else if (kind == 4 || kind == 5) {
                // Held fire keeps hitting.
                assertTrue("kind " + kind, firstHit > 0 && enemy.frameTimer >= 3 * firstHit);
            } else {
                // The remaining kinds hit once: frameTimer is unchanged after the twelve extra
                // frames.
                assertTrue("kind " + kind, firstHit > 0 && enemy.frameTimer == firstHit);
            }
        }
    }

    @Test
    public void aFinishedSparkIsTheOneRemovedAndTheOthersStayPut() throws Exception {
        Phone phone = new Phone(false);
        phone.canvas.gameScreen.loadLevel(0);
        phone.canvas.scrollY = -10;
        // Three sparks are placed by hand. Only the middle one, built with different second and
        // third arguments, is expected to finish within one frame.
        Spark young = new Spark(15, 0, 0, 0, 60, 200), done = new Spark(15, 3, 3, 0, 120, 200), next = new Spark(15, 0, 0, 0, 180, 200);
        Spark[] sparks = (Spark[]) phone.level("sparks");
        sparks[0] = young;
        sparks[1] = done;
        sparks[2] = next;
        // The count is set through the same named-field access, so the level treats all three
        // slots as live.
        phone.level("sparkCount", 3);
        phone.frames(1);
        // Removal keeps order: next slides into slot 1. With scrollY at -10, both sparks still
        // read y 200 afterwards.
        assertEquals(2, phone.level("sparkCount"));
        assertSame(young, sparks[0]);
        assertSame(next, sparks[1]);
        assertEquals(200, young.y);
        assertEquals(200, next.y);
    }

    @Test
    public void twinShotFiresBehindFromItsThirdLevel() throws Exception {
        Phone phone = new Phone(false);
        phone.canvas.dataStore.chosenHero = 6;
        // With unlockCount[6] at 2 and the hero facing left, one fire press gives two shots: the
        // first falling, the second not.
        phone.canvas.dataStore.unlockCount[6] = 2;
        phone.canvas.gameScreen.loadLevel(0);
        phone.canvas.gameScreen.player.faceRight = false;
        phone.key(-5);
        phone.frames(1);
        Shot[] shots = (Shot[]) phone.level("shots");
        assertEquals(2, phone.level("shotCount"));
        assertTrue(shots[0].falling);
        assertFalse(shots[1].falling);
    }

    @Test
    public void flyingHeroIsSetDownAtTheWall() throws Exception {
        Phone phone = new Phone(false);
        phone.canvas.dataStore.chosenHero = 7;
        phone.canvas.gameScreen.loadLevel(0);
        Player2 hero = phone.canvas.gameScreen.player;
        phone.canvas.keyPressed(-5);
        // After 60 frames of held fire, the camera is following and there is no Shot object. Kind
        // 7 travels itself instead of firing a shot.
        phone.frames(60);
        assertTrue(phone.canvas.gameScreen.cameraFollowing);
        assertEquals(0, phone.level("shotCount"));
        phone.frames(10);
        assertEquals(0, hero.action);
        assertEquals(270, hero.y);
        // Once set down, the hero is on the ground at y 270. centerX / 30 == 18 means centerX lies
        // in 540..569.
        assertEquals(18, hero.centerX / 30);
        phone.canvas.keyReleased(-5);
    }

    @Test
    public void touchesCostLivesAndTheLastEndsInGameOver() throws Exception {
        Phone phone = new Phone(false);
        phone.canvas.dataStore.coinsEarned = 2;
        phone.canvas.dataStore.weaponStats[0] = 3;
        phone.toLevel(0);
        Player2 hero = phone.canvas.gameScreen.player;
        // An enemy 15 pixels behind the hero touches him at once, and one frame leaves 2 lives.
        phone.enemyAt(4, hero.centerX - 15);
        phone.frames(1);
        assertEquals(2, hero.lives);
        hero.lives = 0;
        phone.frames(20);
        phone.enemyAt(4, hero.centerX - 15);
        phone.frames(1);
        assertTrue(phone.canvas.gameScreen.playerDead);
        // Game over must arrive within 100 frames. The loop stops as soon as the state leaves
        // GAME_PLAY.
        for (int i = 0; i < 100 && GameCanvas.state == GameCanvas.GAME_PLAY; i++)
            phone.frames(1);
        assertEquals(GameCanvas.GAME_OVER_MENU, GameCanvas.state);
        // At game over, coinsEarned has gone from 2 to 1 and weaponStats[0] from 3 to 0.
        assertEquals(1, phone.canvas.dataStore.coinsEarned);
        assertEquals(0, phone.canvas.dataStore.weaponStats[0]);
        MenuScreen menu = phone.canvas.menuScreen;
        assertEquals(1, menu.heroIndex);
        // The panel shows hero 1, with progress computed by integer division by that hero's cost.
        assertEquals(181 / Player2.costs[1], menu.progress);
        phone.frames(1);

        // Each tap leaves the game-over panel, so the state is set back to GAME_OVER_MENU before
        // every one of the three buttons is tried.
        int[][] buttons = { { 120, 215 }, { 70, 255 }, { 170, 255 } };
        int[] leads = { GameCanvas.GAME_PLAY, GameCanvas.LEVELS_MENU, GameCanvas.HEROES_MENU };
        for (int i = 0; i < 3; i++) {
            GameCanvas.setState(GameCanvas.GAME_OVER_MENU);
            phone.tap(buttons[i][0], buttons[i][1]);
            assertEquals(leads[i], GameCanvas.state);
        }
        GameCanvas.setState(GameCanvas.GAME_OVER_MENU);
        phone.key(-7);
        assertEquals(GameCanvas.START_MENU, GameCanvas.state);
    }

    @Test
    public void pointsOpenLevelsAndCoinsOpenHeroesOnTheUnlockScreen() {
        Phone phone = new Phone(false);
        // weaponStats[1] at 650 is enough, on the first frame, to open level 1 and show
        // UNLOCK_SCREEN with its image. Level 2 stays locked.
        phone.canvas.dataStore.weaponStats[1] = 650;
        phone.canvas.gameScreen.loadLevel(0);
        phone.frames(1);
        assertEquals(GameCanvas.UNLOCK_SCREEN, GameCanvas.state);
        assertTrue(phone.canvas.dataStore.unlocked[1]);
        assertFalse(phone.canvas.dataStore.unlocked[2]);
        assertSame(phone.canvas.menuScreen.levelTwoImage, phone.canvas.gameScreen.unlockImage);
        phone.frames(1);
        // A tap on the bottom-left button closes the unlock screen and play resumes.
        phone.tap(10, 310);
        assertEquals(GameCanvas.GAME_PLAY, GameCanvas.state);

        // Points of 1700 and coins one over costs[1] open level 2 and hero 1 in a single frame.
        // The cost is taken, leaving 1 coin, and bonusTotal becomes 1.
        phone.canvas.gameScreen.points = 1700;
        phone.canvas.dataStore.coinsEarned = Player2.costs[1] + 1;
        phone.frames(1);
        assertTrue(phone.canvas.dataStore.unlocked[2]);
        assertSame(phone.canvas.menuScreen.levelThreeImage, phone.canvas.gameScreen.unlockImage);
        assertTrue(phone.canvas.dataStore.unlockFlags[1]);
        assertFalse(phone.canvas.dataStore.unlockFlags[2]);
        assertEquals(1, phone.canvas.dataStore.coinsEarned);
        assertEquals(1, phone.canvas.dataStore.bonusTotal);
        assertEquals(1, phone.canvas.gameScreen.unlockIndex);
        assertTrue(phone.canvas.gameScreen.announceFlags[0] && phone.canvas.gameScreen.announceFlags[1]);
        phone.frames(1);
        // The fire key also closes the unlock screen.
        phone.key(-5);
        assertEquals(GameCanvas.GAME_PLAY, GameCanvas.state);
    }

    @Test
    public void pauseShowsThePanelThatResumesOrGoesToLevels() throws Exception {
        Phone phone = new Phone(false);
        phone.toLevel(0);
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        // Pausing through the emulator's MIDletAccess shows PAUSE_MENU and sets paused.
        access.pauseApp();
        assertEquals(GameCanvas.PAUSE_MENU, GameCanvas.state);
        assertTrue(phone.canvas.paused);
        // A resume starts the repaints again.
        access.startApp();
        assertFalse(phone.canvas.paused);
        access.pauseApp();
        // Fire on the pause panel resumes play. A tap at (230, 310) instead goes to the Levels
        // screen.
        phone.key(-5);
        assertEquals(GameCanvas.GAME_PLAY, GameCanvas.state);
        access.pauseApp();
        phone.frames(1);
        phone.tap(230, 310);
        assertEquals(GameCanvas.LEVELS_MENU, GameCanvas.state);
        access.destroyApp(true);
    }

    @Test
    public void backLeavesPlayForLevels() {
        Phone phone = new Phone(false);
        phone.toLevel(0);
        // Back (-7) leaves play for the Levels screen. Fire there starts play again, and a tap at
        // (225, 15) leaves it once more.
        phone.key(-7);
        assertEquals(GameCanvas.LEVELS_MENU, GameCanvas.state);
        phone.key(-5);
        assertEquals(GameCanvas.GAME_PLAY, GameCanvas.state);
        phone.tap(225, 15);
        assertEquals(GameCanvas.LEVELS_MENU, GameCanvas.state);
    }
}
