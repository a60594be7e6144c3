/*
 * Runs one level of a side-scrolling shooter. loadLevel resets all per-level state and builds the
 * level from LevelData tiles. handleKey and handlePointerDragged turn input into player actions
 * and the firing flags. paint both advances the game by one tick and draws it. Shots, enemies,
 * sparks, death effects and popups live in fixed arrays with separate counts, and removal shifts
 * later entries down so each array stays packed from index 0. Objects keep level coordinates and
 * the game's scroll offsets are added only when drawing; points and coins flow into
 * game.dataStore, where checkUnlocks can switch the game to the unlock screen in the middle of
 * play.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen {
    /**
     * Image for the unlock screen, set by checkUnlocks to the menu's level-two or level-three
     * image when that level unlocks.
     */
    Image unlockImage;
    private Image levelImage;
    private Image backgroundImage;
    /**
     * Seven on-screen button images, loaded by loadLevel only when game.hasPointer. The width of
     * index 4 also sets the drag threshold in handlePointerDragged.
     */
    Image[] buttonImages = new Image[7];
    GameCanvas game;
    Player2 player;
    /**
     * The collectible the player picks up. loadLevel creates it and loads its image, and
     * tryLandVine moves it to a new spot after each pickup.
     */
    private Vine vine = new Vine();
    /**
     * Holds live shots at indexes 0 to shotCount - 1. The shot-creating paths don't check capacity
     * before writing at shotCount.
     */
    private Shot[] shots = new Shot[100];
    private Spark[] sparks = new Spark[100];
    /**
     * Slots are reused across deaths; addDeathEffect fills at most 19 of the 100.
     */
    private DeathEffect[] deathEffects = new DeathEffect[100];
    private Enemy[] enemies = new Enemy[100];
    /**
     * Floating score labels. Each one's amount goes into points and dataStore.weaponStats when it
     * expires in paint, or when the player's fall ends the level.
     */
    private Popup[] popups = new Popup[100];
    /**
     * Selects the level grid in LevelData.tiles. loadLevel configures only 0, 1 and 2.
     */
    int levelIndex;
    private int sparkCount;
    private int deathEffectCount;
    private int enemyCount;
    /**
     * Raised by one each time a death begins in paint.
     */
    int hitCount;
    /**
     * Begins as the sum of dataStore.weaponStats in loadLevel and grows by each expired popup's
     * amount. checkUnlocks compares it with 650 and 1700.
     */
    int points;
    /**
     * Row count of the tile grid. Each tile is 30 px square, so rows times 30 gives the level
     * height in pixels.
     */
    int rowCount;
    private int shotCount;
    /**
     * Copied from the screen size in the constructor and not updated afterward.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Loop counter shared by paint, loadLevel and checkUnlocks. Each loop sets it afresh, so any
     * call made inside a loop that also uses it would disturb the caller's loop.
     */
    int loopIndex;
    private int innerIndex;
    /**
     * Column count of the tile grid. With a 240-px view, viewWidth + maxScrollX equals the level's
     * pixel width: 20 × 30 = 600 = 240 + 360 for level 0.
     */
    int columnCount;
    /**
     * Kind picked for the next spawn attempt in paint. A spawn is dropped when a live enemy
     * already has that kind.
     */
    private int nextEnemyType;
    private int nextEnemyX;
    /**
     * Counts spawnShot calls for weapons 4 and 5. handleKey resets it to 0 when fire is pressed.
     */
    private int dropTimer;
    /**
     * Number of vine pickups in the current level; loadLevel clears it.
     */
    private int coinHitCount;
    /**
     * Caps live enemies. For levels 0 and 1 it also bounds the enemy kind, and for weapon 3 it
     * bounds the number of kind 3 shots out at once.
     */
    private int maxEnemies;
    /**
     * The player's hit box for enemy contact, recomputed each tick in paint and narrowed by a
     * quarter of the player's size.
     */
    private int playerLeft;
    private int playerTop;
    private int playerRight;
    private int playerBottom;
    /**
     * Frames since the last hit. paint ends invulnerability once it reaches 15.
     */
    private int invulnerableTicks;
    /**
     * Centre of the vine image, set by tryLandVine. The spinning rays in paint start from here.
     */
    private int vineCenterX;
    private int vineCenterY;
    /**
     * Index of the item checkUnlocks last unlocked. loadLevel sets it to 10, a value the item loop
     * (0 to 7) never produces.
     */
    int unlockIndex;
    /**
     * Frames since death began. The death fall rises for the first 6 frames and drops after that.
     */
    private int hitFrame;
    /**
     * 7 or 8, taken from the direction of the enemy that killed the player. It chooses pushLeft or
     * pushRight during the death fall.
     */
    private int hitKind;
    private int popupCount;
    int tickCounter;
    /**
     * Pointer position compared against drag positions in handlePointerDragged.
     */
    int touchX;
    int touchY;
    /**
     * Angle in degrees for the rays behind the vine. It grows by 460 each drawn frame and returns
     * to 0 past 1.296E6.
     */
    private double spinAngle;
    /**
     * While set, paint skips the whole update and only draws, and the drawing plays the death
     * fall.
     */
    boolean playerDead;
    private boolean spawnAllowed;
    /**
     * Held direction flags. handleKey sets them, and paint turns them into a walking action
     * whenever the player is back at action 0.
     */
    private boolean moveLeft;
    private boolean moveRight;
    /**
     * While set, enemy contact is ignored and the player blinks; paint clears it after 15 ticks.
     */
    private boolean invulnerable;
    /**
     * spawnShot creates shots only while firing is set; single-shot weapons clear it together with
     * fireQueued after one shot.
     */
    boolean firing;
    /**
     * While set, paint calls spawnShot each tick. For weapon 3, paint clears it once too many kind
     * 3 shots are out.
     */
    boolean fireQueued;
    /**
     * Cleared when weapon 7 fires and set again by onPlayerHit. While clear, paint doesn't draw
     * the player and vine pickup is blocked.
     */
    boolean cameraFollowing;
    /**
     * Index 0 is raised for a level unlock and index 1 for an item unlock. loadLevel clears both.
     */
    boolean[] announceFlags = new boolean[2];
    /**
     * Text of the score box, "Points:- " plus points. checkUnlocks also uses it for the unlock
     * message.
     */
    String scoreText;

    /**
     * Applies one shot hitting one enemy. A kind 7 shot carries a hit budget in timer: each hit
     * sends one enemy into a death effect, and the shot is removed when the budget reaches 0. For
     * example, timer 2 survives its first hit and is removed on the second. A kind 3 shot kills
     * outright with a spark and a popup. Any other shot adds timer to the enemy's damage in
     * frameTimer and kills it once that damage reaches health. For example, health 10 and timer 4
     * kill on the third hit, at 12.
     */
    private void resolveShotHit(Shot shot, Enemy enemy, boolean fromAbove) {
        if (shot.kind == 7) {
            // A spent kind 7 shot does nothing and is kept.
            if (shot.timer <= 0) return;
            shot.timer--;
            addDeathEffect(enemy, fromAbove);
            // The shot stays out while hits remain. At 0 it falls through to removeShot, which
            // calls onPlayerHit because the kind is 7.
            if (shot.timer > 0) return;
        } else if (shot.kind == 3) {
            // The first Spark argument depends on timer (1 → 15, 2 → 17, 3 → 19, 8 → 21), and the
            // spark is centred on the shot. Any other timer value adds no spark.
            switch (shot.timer) {
                case 1 -> {
                    sparks[sparkCount] = new Spark(15, 0, 0, 0, shot.left + shot.width / 2, shot.top + shot.height / 2);
                    sparkCount++;
                }
                case 2 -> {
                    sparks[sparkCount] = new Spark(17, 0, 0, 0, shot.left + shot.width / 2, shot.top + shot.height / 2);
                    sparkCount++;
                }
                case 3 -> {
                    sparks[sparkCount] = new Spark(19, 0, 0, 0, shot.left + shot.width / 2, shot.top + shot.height / 2);
                    sparkCount++;
                }
                case 8 -> {
                    sparks[sparkCount] = new Spark(21, 0, 0, 0, shot.left + shot.width / 2, shot.top + shot.height / 2);
                    sparkCount++;
                }
            }
            // Kind 3 kills skip the falling death effect. The 5-point popup is added here instead,
            // at the enemy's position.
            addPopup(enemy, null);
            removeEnemy(enemy);
        } else {
            if (shot.kind == 3 || shot.kind == 7) return;
            // frameTimer builds up damage across hits. Setting dead starts the red flash in
            // paint's next enemy pass; that pass clears the flag again and does not remove the
            // enemy.
            enemy.frameTimer += shot.timer;
            enemy.dead = true;
            if (enemy.frameTimer >= enemy.health) {
                addDeathEffect(enemy, fromAbove);
            }
        }
        removeShot(shot);
    }

    /**
     * Grants unlocks from the current score and coin total. The else-if lets at most one level
     * unlock per call, so a score of 1700 with level two still locked unlocks level two first and
     * level three on a later call. A level unlock and an item unlock can both happen in the same
     * call, and each one switches the game to the unlock screen.
     */
    private void checkUnlocks() {
        if (!this.game.dataStore.unlocked[1] && this.points >= 650) {
            // Music stops before the state change to the unlock screen.
            this.game.stopMusic();
            this.game.dataStore.unlocked[1] = true;
            this.announceFlags[0] = true;
            GameCanvas.setState(GameCanvas.UNLOCK_SCREEN);
            this.unlockImage = this.game.menuScreen.levelTwoImage;
        } else if (!this.game.dataStore.unlocked[2] && this.points >= 1700) {
            this.game.stopMusic();
            this.game.dataStore.unlocked[2] = true;
            this.announceFlags[0] = true;
            GameCanvas.setState(GameCanvas.UNLOCK_SCREEN);
            this.unlockImage = this.game.menuScreen.levelThreeImage;
        }
        // Item unlocks stop once bonusTotal reaches 7.
        if (this.game.dataStore.bonusTotal < 7) {
            // Scans items 0 to 7 in order. The first item still locked whose cost coinsEarned
            // covers is bought, and the break limits it to one item per call. For example, with 12
            // coins and a cost of 10, coinsEarned drops to 2.
            for (this.loopIndex = 0; this.loopIndex < 8; this.loopIndex++) {
                if (!this.game.dataStore.unlockFlags[this.loopIndex] && this.game.dataStore.coinsEarned >= Player2.costs[this.loopIndex]) {
                    this.game.stopMusic();
                    this.game.dataStore.unlockFlags[this.loopIndex] = true;
                    // unlockCount[6] starts again at 0 here. spawnShot fires only a single shot
                    // for weapon 6 while this count is below 3.
                    this.game.dataStore.unlockCount[this.loopIndex] = 0;
                    this.announceFlags[1] = true;
                    this.game.dataStore.bonusTotal++;
                    this.game.dataStore.coinsEarned -= Player2.costs[this.loopIndex];
                    GameCanvas.setState(GameCanvas.UNLOCK_SCREEN);
                    this.unlockIndex = this.loopIndex;
                    this.scoreText = "Congratulation you have unlocked " + ItemNames.names[this.loopIndex];
                    this.game.menuController.showStore(this.scoreText);
                    break;
                }
            }
        }
    }

    /**
     * Reports whether a tile cell can be entered. Ten tile values always block. Any other value
     * blocks only when the cell is at or past columnCount or rowCount. The array is read before
     * the bounds test, so column and row must already index into LevelData.tiles for the level of
     * game.gameScreen.
     */
    private boolean isPassable(int column, int row) {
        boolean passable = true;
        switch (LevelData.tiles[this.game.gameScreen.levelIndex][row][column]) {
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 22:
            case 23:
            case 36:
            case 37:
            case 38:
                passable = false;
                break;
            default:
                // Cells on or past the right or bottom edge of the grid count as solid.
                if (column >= this.columnCount || row >= this.rowCount) {
                    passable = false;
                    break;
                }
                break;
        }

        return passable;
    }

    /**
     * Tries one random spot for the vine and reports whether it landed. x runs from 30 to the
     * level's right edge (viewWidth + game.maxScrollX) minus 30 and the vine width. The tile tested
     * is the one under the vine's center, at row bottom / 30.
     */
    private boolean tryLandVine() {
        boolean landed = false;
        // Candidate x keeps a 30-px margin at both ends of the level.
        this.vine.left = this.game.randomInRange(30, this.viewWidth + this.game.maxScrollX - 30 - this.vine.image.getWidth());
        // bottom is a random height within the view plus the vine's height.
        this.vine.bottom = this.game.randomInRange(0, this.viewHeight) + this.vine.image.getHeight();
        // Keeps the tile lookup inside the grid. A candidate outside the grid simply fails, and
        // the caller tries again.
        if (this.vine.bottom / 30 < this.rowCount && (this.vine.left + this.vine.image.getWidth() / 2) / 30 < this.columnCount) {
            // The vine may only rest on these ground tiles
            switch (LevelData.tiles[this.levelIndex][this.vine.bottom / 30][(this.vine.left + this.vine.image.getWidth() / 2) / 30]) {
                case 4:
                case 5:
                case 6:
                case 9:
                case 10:
                case 11:
                case 12:
                case 17:
                case 18:
                case 19:
                case 34:
                case 39:
                case 40:
                    // Snaps the vine so its lower edge sits on the top of that tile row. For
                    // example, bottom 95 gives row 3, so with a 20-px image top becomes 90 - 20 =
                    // 70. vine.bottom keeps the random value.
                    this.vine.top = this.vine.bottom / 30 * 30 - this.vine.image.getHeight();
                    this.vine.right = this.vine.left + this.vine.image.getWidth();
                    this.vineCenterX = this.vine.left + this.vine.image.getWidth() / 2;
                    this.vineCenterY = this.vine.top + this.vine.image.getHeight() / 2;
                    // Restarts the ray animation at the new spot.
                    this.spinAngle = 0.0;
                    landed = true;
            }
        }

        return landed;
    }

    /**
     * phase 0 acts on a pressed key. phase 1 ends held movement and held firing;
     * handlePointerDragged also sends phase 1 to cancel fire.
     */
    final void handleKey(int phase, int keyCode) {
        switch (phase) {
            case 0:
                switch (keyCode) {
                    // Key -7 stops music, leaves the level for the levels menu and resets that
                    // menu.
                    case -7:
                        this.game.stopMusic();
                        GameCanvas.setState(GameCanvas.LEVELS_MENU);
                        this.game.menuScreen.reset();
                        return;
                    // Fire keys -5, 53 and 103.
                    case -5:
                    case 53:
                    case 103:
                        // Weapon 7 fires only from action 0 or the 7/8 actions used for walking
                        // left and right. It hides the player by clearing cameraFollowing until
                        // the shot ends in onPlayerHit. From any other action the press does
                        // nothing.
                        if (this.player.weapon == 7) {
                            if (this.player.action == 0 || this.player.action == 8 || this.player.action == 7) {
                                this.cameraFollowing = false;
                                this.fireQueued = true;
                                this.firing = true;
                                this.dropTimer = 0;
                                this.player.setPose(9);
                                return;
                            }
                        } else {
                            // Single-shot weapons queue only when no shot is already queued.
                            // Weapon 4 keeps its current pose instead of switching to pose 9.
                            if (!this.fireQueued) {
                                this.fireQueued = true;
                                this.firing = true;
                                if (this.player.weapon != 4) {
                                    this.player.setPose(9);
                                }
                            }

                            // Weapons 4 and 5 stay queued for as long as fire is held. Resetting
                            // dropTimer makes the first shot come on the fourth tick, as worked
                            // through in spawnShot.
                            if (this.player.weapon == 4 || this.player.weapon == 5) {
                                this.fireQueued = true;
                                this.firing = true;
                                this.dropTimer = 0;
                            }
                            return;
                        }
                        break;
                    case -4:
                    case 54:
                    case 104:
                        // Right movement cancels firing and maps the current action: 0 → 8, 1 → 2,
                        // 4 → 5, 6 → 5. Any other action keeps its state.
                        this.player.faceRight = true;
                        this.moveLeft = false;
                        this.moveRight = true;
                        this.fireQueued = false;
                        this.firing = false;
                        if (this.player.action == 0) {
                            this.player.setAction(8);
                            return;
                        }

                        if (this.player.action == 1) {
                            this.player.setAction(2);
                            return;
                        }

                        if (this.player.action == 4) {
                            this.player.setAction(5);
                            return;
                        }

                        if (this.player.action == 6) {
                            this.player.setAction(5);
                            return;
                        }
                        break;
                    case -3:
                    case 52:
                    case 102:
                        // Left movement mirrors the right case: 0 → 7, 1 → 3, 4 → 6, 5 → 6.
                        this.player.faceRight = false;
                        this.moveLeft = true;
                        this.moveRight = false;
                        this.fireQueued = false;
                        this.firing = false;
                        if (this.player.action == 0) {
                            this.player.setAction(7);
                            return;
                        }

                        if (this.player.action == 1) {
                            this.player.setAction(3);
                            return;
                        }

                        if (this.player.action == 4) {
                            this.player.setAction(6);
                            return;
                        }

                        if (this.player.action == 5) {
                            this.player.setAction(6);
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                    case 116:
                        // Keys -1, 50 and 116 start action 1 from the ground actions 0, 7 and 8,
                        // and restart its animation.
                        if (this.player.action == 0 || this.player.action == 7 || this.player.action == 8) {
                            this.player.setAction(1);
                            this.player.animIndex = 0;
                            return;
                        }
                        break;
                    case 49:
                    case 114:
                        // Keys 49 and 114 start action 3 facing left. This is the same state a
                        // left press produces from action 1.
                        if (this.player.action == 0 || this.player.action == 7 || this.player.action == 8) {
                            this.player.setAction(3);
                            this.player.animIndex = 0;
                            this.player.faceRight = false;
                            return;
                        }
                        break;
                    case 51:
                    case 121:
                        // Keys 51 and 121 start action 2 facing right, matching the right-press
                        // mapping from action 1.
                        if (this.player.action == 0 || this.player.action == 7 || this.player.action == 8) {
                            this.player.setAction(2);
                            this.player.animIndex = 0;
                            this.player.faceRight = true;
                            return;
                        }
                        break;
                    default:
                        return;
                }
                break;
            case 1:
                // Release stops movement. Walking returns to action 0. For the held-fire weapons
                // 4, 5 and 7, release restores the pose, stops firing and shows the player again.
                this.moveLeft = false;
                this.moveRight = false;
                if (this.player.action == 7 || this.player.action == 8) {
                    this.player.setAction(0);
                } else if (this.firing && (this.player.weapon == 4 || this.player.weapon == 5 || this.player.weapon == 7)) {
                    this.player.setPose(this.player.action);
                    this.firing = false;
                    this.fireQueued = false;
                    this.cameraFollowing = true;
                }

                // Every kind 7 shot still out is ended on release. removeShot calls onPlayerHit
                // for each one, so the player moves to where the shot was.
                for (int index = 0; index < this.shotCount; ++index) {
                    if (this.shots[index].kind == 7) {
                        this.removeShot(this.shots[index]);
                    }
                }
        }
    }

    /**
     * Starts the knocked-back fall of a killed enemy. The enemy leaves the enemies array but stays
     * referenced by the effect, which paint animates for 6 frames up and then downward. When 19
     * effects are already active, nothing happens and the enemy stays alive. The caller's
     * fromAbove flag is stored as movingLeft and picks the sideways direction.
     */
    private void addDeathEffect(Enemy enemy, boolean movingLeft) {
        if (this.deathEffectCount < 19) {
            // Effect objects are created once and reused, since paint's compaction leaves them in
            // their slots.
            if (this.deathEffects[this.deathEffectCount] == null) {
                this.deathEffects[this.deathEffectCount] = new DeathEffect();
            }

            this.deathEffects[this.deathEffectCount].enemy = enemy;
            this.deathEffects[this.deathEffectCount].movingLeft = movingLeft;
            this.deathEffects[this.deathEffectCount].age = 0;
            ++this.deathEffectCount;
            this.removeEnemy(enemy);
        }
    }

    /**
     * Cancels fire when a drag moves more than half the width of buttonImages[4] from touchX or
     * touchY on either axis. For example, with a 40-px button that is more than 20 px. It needs
     * the button images, which loadLevel loads only when game.hasPointer.
     */
    final void handlePointerDragged(int x, int y) {
        if (Math.abs(this.touchX - x) > this.buttonImages[4].getWidth() / 2 || Math.abs(this.touchY - y) > this.buttonImages[4].getWidth() / 2) {
            this.handleKey(1, -5);
        }
    }

    /**
     * Given a shot, removes it by identity. Given null, drops every shot past the level's right
     * edge (viewWidth + game.maxScrollX), left of 0, or with top at 400 or more.
     */
    private void removeShot(Shot shot) {
        if (shot != null) {
            for (int i = 0; i < this.shotCount; ++i) {
                if (this.shots[i] == shot) {
                    // Ending a kind 7 shot moves the player to it through onPlayerHit.
                    if (shot.kind == 7) {
                        this.onPlayerHit(shot);
                    }
                    // The slot is cleared and then closed up by shifting the later shots down.
                    this.shots[i] = null;
                    removeShotAt(i);
                }
            }
        } else {
            for (int i = 0; i < this.shotCount; ++i) {
                if (this.shots[i].right > this.viewWidth + this.game.maxScrollX || this.shots[i].right < 0 || this.shots[i].top >= 400) {
                    this.shots[i] = null;
                    removeShotAt(i);
                }
            }
        }
    }

    /**
     * Given null, drops enemies that are below the view once the vertical offset game.scrollY is
     * added.
     */
    private void removeEnemy(Enemy enemy) {
        // Given an enemy, removes it by identity and closes the gap.
        if (enemy != null) {
            for (int i = 0; i < this.enemyCount; ++i) {
                if (this.enemies[i] == enemy) {
                    this.enemies[i] = null;
                    removeEnemyAt(i);
                }
            }
        } else {
            for (int i = 0; i < this.enemyCount; ++i) {
                // enemy.top is in level coordinates, so scrollY is added to compare it with the
                // view's height.
                if (this.enemies[i].top + this.game.scrollY > this.viewHeight) {
                    this.enemies[i] = null;
                    removeEnemyAt(i);
                }
            }
        }

    }

    /**
     * Resets all per-level state and loads level levelIndex. Only indexes 0, 1 and 2 set the tile
     * counts, game.maxScrollX, background, maxEnemies and scrollStep; any other index keeps the
     * previous values.
     */
    final void loadLevel(int levelIndex) {
        // Drops references to the old level's objects and images before System.gc below.
        this.vine = null;
        this.player = null;
        this.backgroundImage = null;
        this.levelImage = null;

        for (this.loopIndex = 0; this.loopIndex < 7; ++this.loopIndex) {
            if (this.buttonImages[this.loopIndex] != null) {
                this.buttonImages[this.loopIndex] = null;
            }
        }

        // Only the counted prefix of shots and enemies is cleared. The counts are then set to 0
        // further down.
        for (this.loopIndex = 0; this.loopIndex < this.shotCount; ++this.loopIndex) {
            if (this.shots[this.loopIndex] != null) {
                this.shots[this.loopIndex] = null;
            }
        }

        for (this.loopIndex = 0; this.loopIndex < this.enemyCount; ++this.loopIndex) {
            if (this.enemies[this.loopIndex] != null) {
                this.enemies[this.loopIndex] = null;
            }
        }

        for (this.loopIndex = 0; this.loopIndex < this.deathEffectCount; ++this.loopIndex) {
            if (this.deathEffects[this.loopIndex].enemy != null) {
                this.deathEffects[this.loopIndex].enemy = null;
            }
        }

        // 20 slots cover all death effects, since addDeathEffect stops at 19.
        for (this.loopIndex = 0; this.loopIndex < 20; ++this.loopIndex) {
            if (this.deathEffects[this.loopIndex] != null) {
                this.deathEffects[this.loopIndex] = null;
            }
        }

        for (this.loopIndex = 0; this.loopIndex < 25; ++this.loopIndex) {
            if (this.popups[this.loopIndex] != null) {
                this.popups[this.loopIndex] = null;
            }
        }

        for (this.loopIndex = 0; this.loopIndex < 100; ++this.loopIndex) {
            if (this.sparks[this.loopIndex] != null) {
                this.sparks[this.loopIndex] = null;
            }
        }

        // A slower frame delay applies while loading. The end of this method replaces it with 30
        // or 50.
        this.game.frameDelay = 75;
        System.gc();
        this.levelIndex = levelIndex;
        this.game.scrollX = 0;
        this.shotCount = 0;
        this.enemyCount = 0;
        this.invulnerable = false;
        this.invulnerableTicks = 0;
        // Per-level grid size, scroll range, background, enemy cap and scrollStep. For all three
        // levels columnCount × 30 equals 240 + maxScrollX: 600, 540 and 780.
        if (this.levelIndex == 0) {
            this.columnCount = 20;
            this.rowCount = 14;
            this.game.maxScrollX = 360;

            try {
                this.backgroundImage = Image.createImage("/bg1.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            this.maxEnemies = 3;
            this.game.scrollStep = 5;
        } else if (this.levelIndex == 1) {
            this.columnCount = 18;
            this.rowCount = 15;
            this.game.maxScrollX = 300;

            try {
                this.backgroundImage = Image.createImage("/bg2.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            this.maxEnemies = 5;
            this.game.scrollStep = 10;
        } else if (this.levelIndex == 2) {
            this.columnCount = 26;
            this.rowCount = 14;
            this.game.maxScrollX = 540;

            try {
                this.backgroundImage = Image.createImage("/bg3.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            this.maxEnemies = 8;
            this.game.scrollStep = 5;
        }

        try {
            this.levelImage = Image.createImage("/leve.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Place the player on the first start tile found
        for (this.loopIndex = 0; this.loopIndex < this.columnCount; ++this.loopIndex) {
            for (this.innerIndex = 0; this.innerIndex < this.rowCount; ++this.innerIndex) {
                if ((LevelData.tiles[this.levelIndex][this.innerIndex][this.loopIndex] == 5 || LevelData.tiles[this.levelIndex][this.innerIndex][this.loopIndex] == 34 || LevelData.tiles[this.levelIndex][this.innerIndex][this.loopIndex] == 17) && this.player == null) {
                    this.player = new Player2(this.game, 30 * this.loopIndex, this.innerIndex);
                }
            }
        }

        // The vine image must be loaded before tryLandVine, which reads its width and height.
        this.vine = new Vine();

        try {
            this.vine.image = Image.createImage("/vine.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Retries random spots until one lands. The level needs at least one landing tile within
        // the vine's reachable range, or this loop does not end.
        while(!this.tryLandVine()) {
        }

        this.firing = false;
        this.fireQueued = false;
        // The player starts visible, with vine pickup enabled.
        this.cameraFollowing = true;
        GameCanvas.setState(GameCanvas.GAME_PLAY);
        this.coinHitCount = 0;

        for (this.loopIndex = 0; this.loopIndex < 2; ++this.loopIndex) {
            this.announceFlags[this.loopIndex] = false;
        }

        this.playerDead = false;
        this.moveLeft = false;
        this.moveRight = false;
        if (this.game.hasPointer) {
            try {
                this.buttonImages[0] = Image.createImage("/arrowL.png");
                this.buttonImages[1] = Image.createImage("/arrowR.png");
                this.buttonImages[2] = Image.createImage("/aerowLJ.png");
                this.buttonImages[3] = Image.createImage("/aerowRJ.png");
                this.buttonImages[4] = Image.createImage("/jump.png");
                this.buttonImages[5] = Image.createImage("/power.png");
                this.buttonImages[6] = Image.createImage("/home.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        this.game.scrollY = 0;
        this.sparkCount = 0;
        this.deathEffectCount = 0;
        this.popupCount = 0;
        this.points = 0;

        // Starting points are the sum of all eight weaponStats entries.
        for (this.loopIndex = 0; this.loopIndex < 8; ++this.loopIndex) {
            this.points += this.game.dataStore.weaponStats[this.loopIndex];
        }

        this.scoreText = "Points:- " + this.points;
        this.unlockIndex = 10;
        // Taller screens get the shorter frame delay.
        if (this.game.screenHeight >= 400) {
            this.game.frameDelay = 30;
        } else {
            this.game.frameDelay = 50;
        }

    }

    /**
     * Updates and draws one frame. While playerDead, the update is skipped and only drawing runs,
     * which carries the death fall. Objects keep level coordinates; game.scrollX is added to x and
     * game.scrollY to y when drawing.
     */
    final void paint(Graphics g) {
        if (!this.playerDead) {
            // frameSize is the row limit for upward scrolling. touchX is cleared on every update
            // frame.
            switch (this.game.gameScreen.levelIndex) {
                case 0:
                    this.game.touchX = 0;
                    this.game.frameSize = 9;
                    break;
                case 1:
                    this.game.touchX = 0;
                    this.game.frameSize = 12;
                    break;
                case 2:
                    this.game.touchX = 0;
                    this.game.frameSize = 9;
            }

            // Scroll the view vertically to keep the player on screen
            if (this.game.gameScreen.player.y + this.game.scrollY <= 60) {
                this.game.scrollingUp = false;
                this.game.scrollingDown = true;
            } else if (this.game.gameScreen.player.centerY + this.game.scrollY >= this.game.screenHeight - 90) {
                this.game.scrollingUp = true;
                this.game.scrollingDown = false;
            }

            // Player's row on screen. For example, y 100 with scrollY -30 gives 70 / 30 = row 2.
            this.game.count = (this.game.gameScreen.player.y + this.game.scrollY) / 30;
            // The view scrolls 5 px a frame. Downward scrolling continues while the player is
            // above screen row (screenHeight / 2 - 63) / 30, which is 3 on a 320-px screen. It
            // stops once scrollY is within 29 of 10, that is, between -19 and 39.
            if (this.game.scrollingDown) {
                if (this.game.count < (this.game.screenHeight / 2 - 63) / 30 && Math.abs(this.game.scrollY - 10) / 30 > 0) {
                    this.game.scrollY += 5;
                } else {
                    this.game.scrollingUp = false;
                    this.game.scrollingDown = false;
                }
            }

            // Upward scrolling goes 5 px a frame. It continues while the player's screen row is
            // below screenHeight / 2 / 30 (5 on a 320-px screen) and (centerY + |scrollY|) / 30 is
            // below frameSize, and stops otherwise.
            if (this.game.scrollingUp) {
                if (this.game.count > this.game.screenHeight / 2 / 30 && (this.game.gameScreen.player.centerY + Math.abs(this.game.scrollY)) / 30 < this.game.frameSize) {
                    this.game.scrollY -= 5;
                } else {
                    this.game.scrollingUp = false;
                    this.game.scrollingDown = false;
                }
            }

            this.loopIndex = 0;

            // The loop first visits each enemy and tests it against every shot. Once loopIndex
            // reaches enemyCount, the branch below runs the rest of the tick and breaks out.
            while (true) {
                if (this.loopIndex >= this.enemyCount) {
                    this.player.update();
                    if (this.fireQueued) {
                        int activeEnemies;
                        // Weapon 3 may fire only while at most maxEnemies kind 3 shots are out.
                        // With maxEnemies 3, a new one is allowed at 0 to 3 existing, so up to
                        // four can be out. Past that the queued fire is dropped. activeEnemies
                        // counts shots, not enemies.
                        if (this.player.weapon == 3) {
                            activeEnemies = 0;

                            for (this.loopIndex = 0; this.loopIndex < this.shotCount; ++this.loopIndex) {
                                if (this.shots[this.loopIndex].kind == 3) {
                                    ++activeEnemies;
                                }
                            }

                            if (activeEnemies <= this.maxEnemies) {
                                this.spawnShot();
                            } else {
                                this.fireQueued = false;
                            }
                        } else {
                            this.spawnShot();
                        }
                    }

                    // Shots that have left the level are dropped before the survivors move.
                    this.removeShot(null);

                    for (this.loopIndex = 0; this.loopIndex < this.shotCount; ++this.loopIndex) {
                        // A kind 7 shot ends on the first solid tile it meets. A falling shot
                        // tests its left edge and any other kind 7 shot tests its right edge, both
                        // at the tile row of its bottom.
                        if (this.shots[this.loopIndex].kind == 7) {
                            this.shots[this.loopIndex].update();
                            if (this.shots[this.loopIndex].falling) {
                                if (!this.isPassable(this.shots[this.loopIndex].left / 30, this.shots[this.loopIndex].bottom / 30)) {
                                    // game.scrollX must be reset before onPlayerHit, which adds it
                                    // to the player's new x. The shot is removed with removeShotAt
                                    // rather than removeShot, because removeShot would call
                                    // onPlayerHit a second time for kind 7.
                                    this.game.scrollX = this.game.gameScreen.player.spawnX;
                                    this.shots[this.loopIndex].left = this.shots[this.loopIndex].resetX;
                                    this.onPlayerHit(this.shots[this.loopIndex]);
                                    this.shots[this.loopIndex] = null;
                                    this.removeShotAt(this.loopIndex);
                                }
                            } else if (!this.isPassable((this.shots[this.loopIndex].left + this.shots[this.loopIndex].width) / 30, this.shots[this.loopIndex].bottom / 30)) {
                                this.game.scrollX = this.game.gameScreen.player.spawnX;
                                this.shots[this.loopIndex].left = this.shots[this.loopIndex].resetX;
                                this.onPlayerHit(this.shots[this.loopIndex]);
                                this.shots[this.loopIndex] = null;
                                this.removeShotAt(this.loopIndex);
                            }
                        } else {
                            this.shots[this.loopIndex].update();
                        }
                    }

                    // Enemies that have fallen below the view are dropped before spawning and
                    // moving.
                    this.removeEnemy(null);
                    // Spawn a new enemy now and then, then advance all enemies
                    enemyStep: {
                        // Spawns when below the cap and two random draws pass, or always when no
                        // enemy is left. For maxEnemies 3 the draws need the first to be at least
                        // 1 and the second at most 3: 49/50 × 4/50, about 7.8% per tick. For level
                        // 2, with maxEnemies 8, the chance is 46/50 × 9/50, about 16.6%.
                        if (this.enemyCount < this.maxEnemies && this.game.random.nextInt(50) >= this.maxEnemies / 2 && this.game.random.nextInt(50) <= this.maxEnemies || this.enemyCount <= 0) {
                            // spawnAllowed starts true. It is cleared below
                            // when an existing enemy already has this kind or the new x is within
                            // 50 px of the last enemy's x.
                            this.spawnAllowed = true;
                            // Level 2 picks kinds 0 to 4. Levels 0 and 1 pick from 0 to maxEnemies
                            // - 1, which is 0 to 2 and 0 to 4.
                            if (this.levelIndex != 0 && this.levelIndex != 1) {
                                this.nextEnemyType = this.game.random.nextInt(5);
                            } else {
                                this.nextEnemyType = this.game.random.nextInt(this.maxEnemies);
                            }

                            // Each kind may be alive at most once at a time.
                            for (this.loopIndex = 0; this.loopIndex < this.enemyCount; ++this.loopIndex) {
                                if (this.nextEnemyType == this.enemies[this.loopIndex].kind) {
                                    this.spawnAllowed = false;
                                }
                            }

                            // Spawn x ranges: 200–400 for level 0, 200–340 for level 1 and 230–610
                            // for level 2.
                            if (this.levelIndex == 0) {
                                this.nextEnemyX = this.game.randomInRange(200, 400);
                            } else if (this.levelIndex == 1) {
                                this.nextEnemyX = this.game.randomInRange(200, 340);
                            } else if (this.levelIndex == 2) {
                                this.nextEnemyX = this.game.randomInRange(230, 610);
                                // Level 2 keeps x only in 230–299 or 451–549. Any other x leaves
                                // the labelled block, which also skips moving the enemies for this
                                // tick.
                                if ((this.nextEnemyX <= 200 || this.nextEnemyX >= 300) && (this.nextEnemyX <= 450 || this.nextEnemyX >= 550)) {
                                    break enemyStep;
                                }
                            }

                            // A new enemy may not start within 50 px of the x of the most recently
                            // spawned enemy. Only the last array entry is checked.
                            if (this.enemyCount > 0 && this.nextEnemyX < this.enemies[this.enemyCount - 1].x + 50 && this.nextEnemyX > this.enemies[this.enemyCount - 1].x - 50) {
                                this.spawnAllowed = false;
                            }

                            if (this.spawnAllowed) {
                                this.enemies[this.enemyCount] = new Enemy(this.game, this.nextEnemyType, this.nextEnemyX);
                                ++this.enemyCount;
                            }
                        }

                        for (this.loopIndex = 0; this.loopIndex < this.enemyCount; ++this.loopIndex) {
                            Enemy enemy = this.enemies[this.loopIndex];
                            // Cycles the animation frame from 0 to frameCount - 1.
                            if (enemy.frame < enemy.frameCount - 1) {
                                enemy.frame++;
                            } else {
                                enemy.frame = 0;
                            }

                            // Starts the hit flash. It records the enemy's position at the moment
                            // of the hit in spawnDelay and moveCounter, where the drawing pass
                            // scatters red dots for 10 frames.
                            if (enemy.dead) {
                                enemy.dead = false;
                                enemy.visible = true;
                                enemy.spawnDelay = enemy.x;
                                enemy.moveCounter = enemy.top;
                                enemy.hitTimer = 0;
                            }

                            // State 4 falls 4 px a tick and keeps drifting in its prevState
                            // direction. State 7 moves left and state 8 moves right, 4 px each.
                            switch (enemy.state) {
                                case 4:
                                    enemy.top += 4;
                                    if (enemy.prevState == 7) {
                                        enemy.x -= 4;
                                    } else if (enemy.prevState == 8) {
                                        enemy.x += 4;
                                    }
                                    break;
                                case 7:
                                    enemy.x -= 4;
                                    break;
                                case 8:
                                    enemy.x += 4;
                            }

                            // The tile column uses x when facingRight and the right edge
                            // otherwise. With the row of bottom, it feeds isBlocked.
                            if (enemy.facingRight) {
                                enemy.lane = enemy.x / 30;
                            } else {
                                enemy.lane = enemy.right / 30;
                            }

                            enemy.bottom = enemy.top + enemy.height;
                            enemy.row = enemy.bottom / 30;
                            if (enemy.isBlocked(enemy.lane, enemy.row)) {
                                enemy.bottom = enemy.top + enemy.height;
                                enemy.right = enemy.x + enemy.width;
                            }
                        }
                    }

                    // May switch the game to the unlock screen partway through play.
                    this.checkUnlocks();
                    // A held direction resumes walking once the player is back at action 0.
                    if (this.player.action == 0) {
                        if (this.moveLeft) {
                            this.player.setAction(7);
                        } else if (this.moveRight) {
                            this.player.setAction(8);
                        }
                    }

                    // playerLeft comes from centerX and playerRight from |scrollX| + x, each
                    // offset by a quarter of the player's width. The enemy's box is narrowed by a
                    // quarter of its width on each side.
                    this.playerLeft = this.player.centerX - this.player.width / 4;
                    this.playerRight = Math.abs(this.game.scrollX) + this.player.x + this.player.width / 4;
                    this.playerTop = this.player.centerY - this.player.height / 4;
                    this.playerBottom = this.player.y + this.player.height / 2;
                    if (!this.invulnerable) {
                        // Only the first enemy touched counts. It costs a life and starts
                        // invulnerability, which also ends the scan. With no lives left the death
                        // fall begins instead. hitKind takes the enemy's current or previous
                        // direction and otherwise keeps its earlier value.
                        for (this.loopIndex = 0; this.loopIndex < this.enemyCount && !this.invulnerable; ++this.loopIndex) {
                            if ((this.playerTop >= this.enemies[this.loopIndex].top && this.playerTop <= this.enemies[this.loopIndex].bottom || this.playerBottom <= this.enemies[this.loopIndex].bottom && this.playerBottom >= this.enemies[this.loopIndex].top) && (this.playerLeft >= this.enemies[this.loopIndex].x + this.enemies[this.loopIndex].width / 4 && this.playerLeft <= this.enemies[this.loopIndex].right - this.enemies[this.loopIndex].width / 4 || this.playerRight <= this.enemies[this.loopIndex].right - this.enemies[this.loopIndex].width / 4 && this.playerRight >= this.enemies[this.loopIndex].x + this.enemies[this.loopIndex].width / 4)) {
                                if (this.player.lives > 0) {
                                    this.player.lives--;
                                    this.invulnerable = true;
                                    this.invulnerableTicks = 0;
                                } else if (!this.playerDead) {
                                    this.playerDead = true;
                                    ++this.hitCount;
                                    this.hitFrame = 0;
                                    if (this.enemies[this.loopIndex].state == 7 || this.enemies[this.loopIndex].prevState == 7) {
                                        this.hitKind = 7;
                                    } else if (this.enemies[this.loopIndex].state == 8 || this.enemies[this.loopIndex].prevState == 8) {
                                        this.hitKind = 8;
                                    }
                                }
                            }
                        }
                    }

                    // Collecting the vine needs a vertical overlap with the band from player.y to
                    // centerY, a horizontal overlap with |scrollX| + x to centerX, and a visible
                    // player. It gives a 10-point popup, moves the vine, and adds one coin.
                    if ((this.vine.top >= this.player.y && this.vine.bottom <= this.player.centerY || this.vine.top >= this.player.y && this.vine.top <= this.player.centerY || this.vine.top >= this.player.y && this.vine.bottom <= this.player.centerY || this.vine.top <= this.player.y && this.vine.bottom >= this.player.centerY) && (this.vine.right >= Math.abs(this.game.scrollX) + this.player.x && this.vine.right <= this.player.centerX || this.vine.left >= Math.abs(this.game.scrollX) + this.player.x && this.vine.left <= this.player.centerX || this.vine.left >= Math.abs(this.game.scrollX) + this.player.x && this.vine.right <= this.player.centerX || this.vine.left <= Math.abs(this.game.scrollX) + this.player.x && this.vine.right >= this.player.centerX) && this.cameraFollowing) {
                        this.addPopup(null, this.vine);

                        while(!this.tryLandVine()) {
                        }

                        ++this.coinHitCount;
                        this.game.dataStore.coinsEarned++;
                        // Once any item has been unlocked, a pickup also calls the player's
                        // resetPose.
                        if (this.game.dataStore.bonusTotal > 0) {
                            this.player.resetPose();
                        }
                    }
                    break;
                }

                if (this.enemies[this.loopIndex] != null) {
                    this.innerIndex = 0;

                    // Tests every shot against this enemy. The scan stops early when a hit has
                    // removed the enemy, leaving this slot null.
                    while (this.innerIndex < this.shotCount && this.shots[this.innerIndex] != null && this.enemies[this.loopIndex] != null) {
                        // Vertical overlap holds when the shot's top or bottom lies within the
                        // enemy's span, or the shot lies fully inside it.
                        if (this.shots[this.innerIndex].top >= this.enemies[this.loopIndex].top && this.shots[this.innerIndex].top <= this.enemies[this.loopIndex].bottom || this.shots[this.innerIndex].bottom >= this.enemies[this.loopIndex].top && this.shots[this.innerIndex].bottom <= this.enemies[this.loopIndex].bottom || this.shots[this.innerIndex].top > this.enemies[this.loopIndex].top && this.shots[this.innerIndex].bottom < this.enemies[this.loopIndex].bottom) {
                            // A hit needs the shot to span the enemy's centre x. Falling shots
                            // pass fromAbove true, which resolveShotHit hands on as the death
                            // effect's direction.
                            if (this.shots[this.innerIndex].falling) {
                                if (this.shots[this.innerIndex].left <= this.enemies[this.loopIndex].x + this.enemies[this.loopIndex].width / 2 && this.shots[this.innerIndex].right >= this.enemies[this.loopIndex].x + this.enemies[this.loopIndex].width / 2) {
                                    this.resolveShotHit(this.shots[this.innerIndex], this.enemies[this.loopIndex], true);
                                }
                            } else if (this.shots[this.innerIndex].right >= this.enemies[this.loopIndex].x + this.enemies[this.loopIndex].width / 2 && this.shots[this.innerIndex].left <= this.enemies[this.loopIndex].x + this.enemies[this.loopIndex].width / 2) {
                                this.resolveShotHit(this.shots[this.innerIndex], this.enemies[this.loopIndex], false);
                            }
                        }

                        ++this.innerIndex;
                    }
                }

                ++this.loopIndex;
            }
        }

        // The background scrolls at one sixth of the tile layer's speed.
        g.drawImage(this.backgroundImage, this.game.scrollX / 6, 0, 0);
        this.loopIndex = 0;

        while (this.loopIndex < this.columnCount) {
            this.innerIndex = 0;

            while (this.innerIndex < this.rowCount) {
                // Tile value v is drawn from the 30-px strip at source x (v - 1) × 30 in
                // levelImage. For example, tile 5 reads from x 120.
                this.game.drawImageClipped(g, this.game.scrollX + 30 * this.loopIndex, 30 * this.innerIndex + this.game.scrollY, this.levelImage, (LevelData.tiles[this.levelIndex][this.innerIndex][this.loopIndex] - 1) * 30, 0, 30, 30);
                ++this.innerIndex;
            }

            ++this.loopIndex;
        }

        this.loopIndex = 0;

        while (true) {
            if (this.loopIndex < this.enemyCount) {
                Enemy enemy = this.enemies[this.loopIndex];
                // top is moved into screen space for drawing and moved back at the end of this
                // pass. Without the undo an enemy would drift by scrollY every frame. Sparks, the
                // vine and the dying player follow the same shift-and-undo pattern.
                enemy.top += enemy.game.scrollY;
                g.setColor(0, 0, 0);
                // Health bar: the outline is health / speed + 3 px wide and the fill shows health
                // - frameTimer, divided by speed. It turns red once the damage reaches half of
                // health.
                g.drawRect(enemy.x + enemy.game.scrollX - 2, enemy.top + enemy.game.scrollStep - 7, (int) (enemy.health / enemy.speed) + 3, 7);
                if (enemy.frameTimer >= enemy.health / 2) {
                    g.setColor(255, 0, 0);
                } else {
                    g.setColor(0, 255, 0);
                }

                g.fillRect(enemy.x + enemy.game.scrollX, enemy.top + enemy.game.scrollStep - 5, (int) ((enemy.health - enemy.frameTimer) / enemy.speed), 4);
                // Off-screen enemies are shown as a marker at the screen edge
                if (enemy.x - Math.abs(enemy.game.scrollX) > enemy.game.screenWidth) {
                    g.setColor(255, 0, 0);
                    if (enemy.top <= 0) {
                        enemy.game.drawDitherPattern(g, enemy.game.screenWidth - 20, 0, 20, enemy.height);
                    } else {
                        enemy.game.drawDitherPattern(g, enemy.game.screenWidth - 20, enemy.top, 20, enemy.height);
                    }
                } else if (enemy.x - Math.abs(enemy.game.scrollX) < 0) {
                    g.setColor(255, 0, 0);
                    if (enemy.top <= 0) {
                        enemy.game.drawDitherPattern(g, 0, 0, 20, enemy.height);
                    } else {
                        enemy.game.drawDitherPattern(g, 0, enemy.top, 20, enemy.height);
                    }
                } else {
                    g.setColor(255, 0, 0);
                    if (enemy.top <= 0) {
                        enemy.game.drawDitherPattern(g, enemy.x + enemy.game.scrollX, 0, 20, enemy.height);
                    } else {
                        enemy.game.drawImageClipped(g, enemy.x + enemy.game.scrollX, enemy.top + enemy.game.scrollStep, enemy.image, enemy.width * enemy.frame, 0, enemy.width, enemy.height);
                        if (enemy.visible) {
                            g.setColor(255, 0, 0);

                            // Draws five red dots of 1–3 px at random points inside the box where
                            // the hit happened. The flash stops after 10 drawn frames. attackTimer
                            // serves as the loop counter.
                            for (enemy.attackTimer = 0; enemy.attackTimer < 5; ++enemy.attackTimer) {
                                int size = enemy.game.randomInRange(1, 3);
                                g.fillArc(enemy.spawnDelay + enemy.game.random.nextInt(enemy.width) + enemy.game.scrollX, enemy.moveCounter + enemy.game.random.nextInt(enemy.height) + enemy.game.scrollY, size, size, 0, 360);
                            }

                            ++enemy.hitTimer;
                            if (enemy.hitTimer >= 10) {
                                enemy.visible = false;
                            }
                        }
                    }
                }

                enemy.top -= enemy.game.scrollY;
                ++this.loopIndex;
                continue;
            }

            // Each shot draws itself.
            for (this.loopIndex = 0; this.loopIndex < this.shotCount; ++this.loopIndex) {
                this.shots[this.loopIndex].draw(g);
            }

            // Sparks: frame advances once every 3 ticks, and the spark is dropped once frame
            // passes 3. While drawn, its radius grows by 3 per frame until it passes size.
            if (this.sparkCount > 0) {
                this.loopIndex = 0;

                while (this.loopIndex < this.sparkCount) {
                    this.sparks[this.loopIndex].y += this.game.scrollY;
                    if (this.sparks[this.loopIndex].tick >= 3) {
                        this.sparks[this.loopIndex].tick = 0;
                        this.sparks[this.loopIndex].frame++;
                    }

                    if (this.sparks[this.loopIndex].frame > 3) {
                        // Removes this spark by shifting the later ones down.
                        --this.sparkCount;
                        this.innerIndex = this.loopIndex;

                        while (this.innerIndex < this.sparkCount) {
                            this.sparks[this.innerIndex] = this.sparks[this.innerIndex + 1];
                            ++this.innerIndex;
                        }
                        // The spark now at loopIndex is the next one, still to be moved and drawn.
                        continue;
                    }

                    this.sparks[this.loopIndex].tick++;
                    g.setColor(255, 255, 0);
                    g.drawLine(this.sparks[this.loopIndex].x + this.game.scrollX - (this.sparks[this.loopIndex].radius << 1) + 5, this.sparks[this.loopIndex].y + this.game.scrollStep - 1, this.sparks[this.loopIndex].x + this.game.scrollX + (this.sparks[this.loopIndex].radius << 1) - 5, this.sparks[this.loopIndex].y + this.game.scrollStep - 1);
                    g.setColor(255, 0, 0);
                    g.drawLine(this.sparks[this.loopIndex].x + this.game.scrollX - (this.sparks[this.loopIndex].radius << 1), this.sparks[this.loopIndex].y + this.game.scrollStep, this.sparks[this.loopIndex].x + this.game.scrollX + (this.sparks[this.loopIndex].radius << 1), this.sparks[this.loopIndex].y + this.game.scrollStep);
                    g.setColor(255, 255, 0);
                    g.drawLine(this.sparks[this.loopIndex].x + this.game.scrollX - (this.sparks[this.loopIndex].radius << 1) + 5, this.sparks[this.loopIndex].y + this.game.scrollStep + 1, this.sparks[this.loopIndex].x + this.game.scrollX + (this.sparks[this.loopIndex].radius << 1) - 5, this.sparks[this.loopIndex].y + this.game.scrollStep + 1);
                    g.fillArc(this.sparks[this.loopIndex].x - this.sparks[this.loopIndex].radius + this.game.scrollX, this.sparks[this.loopIndex].y - this.sparks[this.loopIndex].radius + this.game.scrollStep, (this.sparks[this.loopIndex].radius << 1) - 5, (this.sparks[this.loopIndex].radius << 1) - 5, 0, 360);
                    Spark spark = this.sparks[this.loopIndex];
                    this.innerIndex = 0;

                    while (true) {
                        if (this.innerIndex >= this.enemyCount) {
                            this.sparks[this.loopIndex].y -= this.game.scrollY;
                            if (this.sparks[this.loopIndex].radius <= this.sparks[this.loopIndex].size) {
                                this.sparks[this.loopIndex].radius += 3;
                            }

                            ++this.loopIndex;
                            break;
                        }

                        // An enemy is hit when either vertical edge of the spark (y ± size, plus
                        // scrollStep) lies within the enemy's span and its centre x is within size
                        // × 3 / 2 of the spark. For example, size 15 gives ±22 px. Otherwise this
                        // empty branch leaves the enemy alone.
                        if ((spark.y + this.game.scrollStep - spark.size < this.enemies[this.innerIndex].top || spark.y + this.game.scrollStep - spark.size > this.enemies[this.innerIndex].bottom) && (spark.y + this.game.scrollStep + spark.size < this.enemies[this.innerIndex].top || spark.y + this.game.scrollStep + spark.size > this.enemies[this.innerIndex].bottom) && (spark.y + this.game.scrollStep - spark.size <= this.enemies[this.innerIndex].top || spark.y + this.game.scrollStep + spark.size >= this.enemies[this.innerIndex].bottom)) {
                            ;
                        } else if (spark.x - spark.size * 3 / 2 <= this.enemies[this.innerIndex].x + this.enemies[this.innerIndex].width / 2 && spark.x + spark.size * 3 / 2 >= this.enemies[this.innerIndex].x + this.enemies[this.innerIndex].width / 2) {
                            this.removeEnemy(this.enemies[this.innerIndex]);
                        }

                        ++this.innerIndex;
                    }
                }
            }

            // The vine uses the same off-screen markers as enemies, in green.
            this.vine.top += this.game.scrollY;
            if (this.vine.left - Math.abs(this.game.scrollX) >= this.game.screenWidth) {
                g.setColor(0, 255, 0);
                if (this.vine.top <= 0) {
                    this.game.drawDitherPattern(g, this.viewWidth - 20, 0, 20, this.vine.image.getHeight());
                } else {
                    this.game.drawDitherPattern(g, this.viewWidth - 20, this.vine.top, 20, this.vine.image.getHeight());
                }
            } else if (this.vine.left - Math.abs(this.game.scrollX) < 0) {
                g.setColor(0, 255, 0);
                if (this.vine.top <= 0) {
                    this.game.drawDitherPattern(g, 0, 0, 20, this.vine.image.getHeight());
                } else {
                    this.game.drawDitherPattern(g, 0, this.vine.top, 20, this.vine.image.getHeight());
                }
            } else if (this.vine.top <= 0) {
                g.setColor(0, 255, 0);
                this.game.drawDitherPattern(g, this.vine.left + this.game.scrollX, 0, 20, this.vine.image.getHeight());
            } else {
                // Spinning rays behind the vine; 0.01746 converts degrees to radians
                g.setColor(255, 255, 255);
                this.loopIndex = 0;

                // Ten groups of ten rays, each one degree apart, with a 36-degree jump after each
                // group. That advances spinAngle 460 degrees per frame. The wrap at 1.296E6 comes
                // after 3600 full turns.
                while (this.loopIndex < 10) {
                    this.innerIndex = 0;

                    while (this.innerIndex < 10) {
                        g.drawLine(this.vineCenterX + this.game.scrollX, this.vineCenterY + this.game.scrollY + 10, (int) (20.0 * Math.cos(this.spinAngle * 0.01746) + this.vineCenterX + this.game.scrollX), (int) (20.0 * Math.sin(this.spinAngle * 0.01746) + this.vineCenterY + this.game.scrollY));
                        ++this.spinAngle;
                        ++this.innerIndex;
                    }

                    this.spinAngle += 36.0;
                    ++this.loopIndex;
                }

                if (this.spinAngle > 1.296E6) {
                    this.spinAngle = 0.0;
                }

                g.drawImage(this.vine.image, this.vine.left + this.game.scrollX, this.vine.top + this.game.scrollStep, 0);
            }

            this.vine.top -= this.game.scrollY;
            if (this.invulnerable) {
                // Blink the player while invulnerable
                if (this.invulnerableTicks >= 15) {
                    // Invulnerability ends on tick 15. The player is drawn on ticks 0, 3, 6, 9, 12
                    // and 15, which makes it blink.
                    this.invulnerable = false;
                }

                if (this.invulnerableTicks % 3 == 0) {
                    this.player.draw(g);
                }

                ++this.invulnerableTicks;
            } else if (this.playerDead) {
                // Death fall: for 6 frames the player is pushed sideways and rises 5 px, then
                // drops 10 px a frame. y is shifted to screen space for this and shifted back
                // below.
                this.player.y += this.game.scrollY;
                if (this.hitFrame < 6) {
                    if (this.hitKind == 7) {
                        this.player.pushLeft();
                    } else if (this.hitKind == 8) {
                        this.player.pushRight();
                    }

                    this.player.y += -5;
                } else {
                    this.player.y += 10;
                }

                // Once the player falls past the view, the game goes to the game-over menu. The
                // penalties are one coin and 5 from the current weapon's stat. Popups still
                // pending are credited, and both totals are clamped at 0.
                if (this.player.y + this.player.height > this.viewHeight) {
                    this.game.stopMusic();
                    GameCanvas.setState(GameCanvas.GAME_OVER_MENU);
                    this.game.dataStore.coinsEarned--;
                    this.game.dataStore.weaponStats[this.player.weapon] -= 5;

                    for (this.loopIndex = 0; this.loopIndex < this.popupCount; ++this.loopIndex) {
                        this.game.dataStore.weaponStats[this.player.weapon] += this.popups[this.loopIndex].amount;
                    }

                    if (this.game.dataStore.weaponStats[this.player.weapon] < 0) {
                        this.game.dataStore.weaponStats[this.player.weapon] = 0;
                    }

                    if (this.game.dataStore.coinsEarned < 0) {
                        this.game.dataStore.coinsEarned = 0;
                    }

                    this.game.menuScreen.reset();
                    this.game.menuScreen.scrollOffset = 0;
                    this.game.menuScreen.selectionLocked = false;
                    this.game.playMusic(GameCanvas.state);
                    this.game.menuScreen.show();
                }

                ++this.hitFrame;
                this.player.y += -this.game.scrollY;
                this.player.draw(g);
            } else if (this.cameraFollowing) {
                this.player.draw(g);
            }

            this.loopIndex = 0;

            while (true) {
                if (this.loopIndex >= this.deathEffectCount) {
                    g.setColor(0, 0, 0);
                    // The score box is sized to the measured text plus 6 px of padding.
                    g.fillRect(0, 0, TextRenderer.measureText(this.scoreText, this.game.fontHeight) + 6, this.game.fontHeight + 6);
                    g.setColor(254, 254, 254);
                    g.drawRect(0, 0, TextRenderer.measureText(this.scoreText, this.game.fontHeight) + 6, this.game.fontHeight + 6);
                    TextRenderer.drawText(g, this.scoreText, 3, 4, 0, this.game.fontHeight, 3);

                    for (this.loopIndex = 0; this.loopIndex < this.popupCount; ++this.loopIndex) {
                        // Popups rise 1 px a frame for 51 frames. After that their amount goes
                        // into the weapon's stat and into points, and the score text is rebuilt.
                        if (this.popups[this.loopIndex].age <= 50) {
                            this.popups[this.loopIndex].y--;
                            ++this.popups[this.loopIndex].age;
                        } else {
                            this.game.dataStore.weaponStats[this.player.weapon] += this.popups[this.loopIndex].amount;
                            this.points += this.popups[this.loopIndex].amount;
                            this.scoreText = "Points:- " + this.points;
                            --this.popupCount;

                            // Removal copies the next popup's fields down rather than moving
                            // objects, so the Popup objects stay in their slots for addPopup to
                            // reuse.
                            for (this.innerIndex = this.loopIndex; this.innerIndex < this.popupCount; ++this.innerIndex) {
                                this.popups[this.innerIndex].amount = this.popups[this.innerIndex + 1].amount;
                                this.popups[this.innerIndex].x = this.popups[this.innerIndex + 1].x;
                                this.popups[this.innerIndex].y = this.popups[this.innerIndex + 1].y;
                                this.popups[this.innerIndex].age = this.popups[this.innerIndex + 1].age;
                                this.popups[this.innerIndex].text = this.popups[this.innerIndex + 1].text;
                            }
                        }

                        TextRenderer.drawText(g, this.popups[this.loopIndex].text, this.popups[this.loopIndex].x, this.popups[this.loopIndex].y, 0, this.game.fontHeight, 3);
                    }

                    // Lays out the touch controls: the arrow buttons at bottom left, the buttons
                    // at indexes 4 and 5 at bottom right, and index 6 at top right.
                    if (this.game.hasPointer) {
                        g.drawImage(this.buttonImages[0], 0, this.viewHeight - this.buttonImages[0].getHeight(), 0);
                        g.drawImage(this.buttonImages[1], this.buttonImages[1].getWidth() + 10, this.viewHeight - this.buttonImages[1].getHeight(), 0);
                        g.drawImage(this.buttonImages[2], 0, this.viewHeight - 2 * this.buttonImages[2].getHeight(), 0);
                        g.drawImage(this.buttonImages[3], this.buttonImages[1].getWidth() + 10, this.viewHeight - 2 * this.buttonImages[3].getHeight(), 0);
                        g.drawImage(this.buttonImages[4], this.viewWidth - this.buttonImages[4].getWidth(), this.viewHeight - this.buttonImages[4].getHeight(), 0);
                        g.drawImage(this.buttonImages[5], this.viewWidth - 2 * this.buttonImages[4].getWidth() - 10, this.viewHeight - this.buttonImages[5].getHeight(), 0);
                        g.drawImage(this.buttonImages[6], this.viewWidth - this.buttonImages[6].getWidth(), 0, 0);
                    }
                    return;
                }

                if (this.deathEffects[this.loopIndex].enemy != null) {
                    // Effects younger than 6 frames drift 5 px sideways and rise 5 px per frame,
                    // then fall 10 px per frame.
                    if (this.deathEffects[this.loopIndex].age < 6) {
                        if (this.deathEffects[this.loopIndex].movingLeft) {
                            this.deathEffects[this.loopIndex].enemy.x -= 5;
                        } else {
                            this.deathEffects[this.loopIndex].enemy.x += 5;
                        }

                        this.deathEffects[this.loopIndex].enemy.top -= 5;
                    } else {
                        this.deathEffects[this.loopIndex].enemy.top += 10;
                    }

                    this.game.drawImageClipped(g, this.deathEffects[this.loopIndex].enemy.x + this.game.scrollX, this.deathEffects[this.loopIndex].enemy.top + this.game.scrollY, this.deathEffects[this.loopIndex].enemy.image, 0, 0, this.deathEffects[this.loopIndex].enemy.width, this.deathEffects[this.loopIndex].enemy.height);
                    this.deathEffects[this.loopIndex].age++;
                    // The 5-point popup appears exactly once, when the rise ends.
                    if (this.deathEffects[this.loopIndex].age == 6) {
                        this.addPopup(this.deathEffects[this.loopIndex].enemy, null);
                    }

                    // An effect ends when its enemy drops past screenHeight. The later effects'
                    // fields are copied down, and the last slot's object is kept for reuse.
                    if (this.deathEffects[this.loopIndex].enemy.top > this.game.screenHeight) {
                        this.deathEffects[this.loopIndex].enemy = null;

                        for (this.innerIndex = this.loopIndex; this.innerIndex < this.deathEffectCount - 1; ++this.innerIndex) {
                            this.deathEffects[this.innerIndex].enemy = this.deathEffects[this.innerIndex + 1].enemy;
                            this.deathEffects[this.innerIndex].age = this.deathEffects[this.innerIndex + 1].age;
                            this.deathEffects[this.innerIndex].movingLeft = this.deathEffects[this.innerIndex + 1].movingLeft;
                        }

                        --this.deathEffectCount;
                    }
                }

                ++this.loopIndex;
            }
        }
    }

    /**
     * Moves the player to where a kind 7 shot ended, at action 4 and 3 px above the shot's top,
     * and shows it again. Near the level edges x is held in: 32 at the left, and viewWidth +
     * maxScrollX - 62 + scrollX at the right, e.g. 538 + scrollX with viewWidth 240 and maxScrollX
     * 360.
     */
    private void onPlayerHit(Shot shot) {
        this.cameraFollowing = true;
        if (shot.left <= 30) {
            this.player.x = 32;
        } else if (shot.right >= this.viewWidth + this.game.maxScrollX - 30) {
            this.player.x = this.viewWidth + this.game.maxScrollX - 60 + this.game.scrollX - 2;
        } else {
            // player.x is kept relative to the view, so the shot's level x is shifted by scrollX.
            this.player.x = shot.left + this.game.scrollX;
        }

        // Action 4 is one of the states that the left and right keys map to 6 and 5.
        this.player.setAction(4);
        this.player.y = shot.top - 3;
    }

    /**
     * Queues a score label with text equal to its amount: 5 at an enemy, or 10 at the vine when
     * enemy is null. Its position is stored in screen coordinates, so the label stays fixed on
     * screen while the view scrolls. No capacity check is made before writing at popupCount.
     */
    private void addPopup(Enemy enemy, Vine vine) {
        if (this.popups[this.popupCount] == null) {
            this.popups[this.popupCount] = new Popup();
        }

        if (enemy != null) {
            this.popups[this.popupCount].amount = 5;
            this.popups[this.popupCount].x = enemy.x + this.game.scrollX;
            this.popups[this.popupCount].y = enemy.top + this.game.scrollY;
        } else {
            this.popups[this.popupCount].amount = 10;
            this.popups[this.popupCount].x = vine.left + this.game.scrollX;
            this.popups[this.popupCount].y = vine.top + this.game.scrollY;
        }

        this.popups[this.popupCount].text = String.valueOf(this.popups[this.popupCount].amount);
        this.popups[this.popupCount].age = 0;
        ++this.popupCount;
    }

    private void spawnShot() {
        // Nothing fires unless firing is set. Shots start at the player's centre in level
        // coordinates (|scrollX| + x + width / 2), at gun height.
        if (this.firing) {
            switch (this.player.weapon) {
                case 0:
                case 1:
                case 2:
                case 3:
                    this.shots[this.shotCount] = new Shot(this.game, this.player.x + this.player.width / 2 + Math.abs(this.game.scrollX), this.player.y + this.player.gunOffsetY, false);
                    ++this.shotCount;
                    // After a single shot the pose returns to the current action, except in
                    // actions 4, 5 and 6.
                    if (this.player.action != 4 && this.player.action != 6 && this.player.action != 5) {
                        this.player.setPose(this.player.action);
                    }

                    this.firing = false;
                    this.fireQueued = false;
                    break;
                case 4:
                case 5:
                    // Rapid-fire weapons shoot every third tick
                    if (this.dropTimer >= 3) {
                        this.shots[this.shotCount] = new Shot(this.game, this.player.x + this.player.width / 2 + Math.abs(this.game.scrollX), this.player.y + this.player.gunOffsetY, false);
                        ++this.shotCount;
                        this.dropTimer = 0;
                    }

                    ++this.dropTimer;
                    break;
                case 6:
                    // Weapon 6 adds a second shot, built with true as its last argument, once
                    // unlockCount[6] reaches 3.
                    if (this.game.dataStore.unlockCount[6] < 3) {
                        this.shots[this.shotCount] = new Shot(this.game, this.player.x + this.player.width / 2 + Math.abs(this.game.scrollX), this.player.y + this.player.gunOffsetY, false);
                        ++this.shotCount;
                    } else {
                        this.shots[this.shotCount] = new Shot(this.game, this.player.x + this.player.width / 2 + Math.abs(this.game.scrollX), this.player.y + this.player.gunOffsetY, false);
                        ++this.shotCount;
                        this.shots[this.shotCount] = new Shot(this.game, this.player.x + this.player.width / 2 + Math.abs(this.game.scrollX), this.player.y + this.player.gunOffsetY, true);
                        ++this.shotCount;
                    }

                    if (this.player.action != 4 && this.player.action != 6 && this.player.action != 5) {
                        this.player.setPose(this.player.action);
                    }

                    this.firing = false;
                    this.fireQueued = false;
                    break;
                case 7:
                    // Weapon 7 starts its shot at the player's left edge rather than the centre.
                    // cameraFollowing stays cleared from handleKey until the shot ends.
                    this.shots[this.shotCount] = new Shot(this.game, this.player.x + Math.abs(this.game.scrollX), this.player.y + this.player.gunOffsetY, false);
                    ++this.shotCount;
                    this.firing = false;
                    this.fireQueued = false;
            }
        }

    }

    LevelScreen(GameCanvas game) {
        this.game = game;
        // The view size is captured once from the screen size.
        this.viewWidth = this.game.screenWidth;
        this.viewHeight = this.game.screenHeight;
    }

    /**
     * Closes the gap at index by shifting later shots down one slot. The slot just past the new
     * count keeps its old reference, and only indexes below shotCount are read.
     */
    private void removeShotAt(int index) {
        for (int idx = index; idx < this.shotCount - 1; ++idx) {
            this.shots[idx] = this.shots[idx + 1];
        }

        --this.shotCount;
    }

    /**
     * Closes the gap at index by shifting later enemies down one slot and lowering enemyCount.
     */
    private void removeEnemyAt(int index) {
        for (int idx = index; idx < this.enemyCount - 1; ++idx) {
            this.enemies[idx] = this.enemies[idx + 1];
        }

        --this.enemyCount;
    }
}
