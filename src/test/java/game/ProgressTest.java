/*
 * Checks the progress held in DataStore. A Phone(false) starts from the defaults of a first start,
 * with only level 0 and hero 0 open. A Phone(true) built afterwards reads back the fields that an
 * earlier Phone in the same test changed.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The progress kept in the record store. */
public class ProgressTest {

    @Test
    public void aFirstStartHasTheFirstLevelAndHeroOpen() {
        DataStore progress = new Phone(false).canvas.dataStore;
        assertArrayEquals(new boolean[] { true, false, false }, progress.unlocked);
        assertArrayEquals(new boolean[] { true, false, false, false, false, false, false, false }, progress.unlockFlags);
        assertEquals(0, progress.coinsEarned);
        assertEquals(0, progress.chosenHero);
    }

    @Test
    public void progressIsKeptAcrossARestart() {
        Phone phone = new Phone(false);
        DataStore earned = phone.canvas.dataStore;
        earned.coinsEarned = 4;
        earned.unlocked[2] = true;
        earned.weaponStats[5] = 77;
        earned.unlockFlags[3] = true;
        earned.bonusTotal = 1;
        earned.chosenHero = 3;
        // unlockCount is never set here, yet it comes back as 1 for hero 3, the hero chosen when
        // level 0 was entered. The back and fire keys then leave play through the menus.
        phone.toLevel(0);
        phone.key(-7);
        phone.key(-7);
        phone.key(-7);
        phone.key(-5);

        DataStore kept = new Phone(true).canvas.dataStore;
        assertEquals(4, kept.coinsEarned);
        assertArrayEquals(earned.unlocked, kept.unlocked);
        assertArrayEquals(earned.weaponStats, kept.weaponStats);
        assertArrayEquals(earned.unlockFlags, kept.unlockFlags);
        assertArrayEquals(new int[] { 0, 0, 0, 1, 0, 0, 0, 0 }, kept.unlockCount);
        assertEquals(1, kept.bonusTotal);
        assertEquals(3, kept.chosenHero);
    }
}
