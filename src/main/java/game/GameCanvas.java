/*
 * Runs a full-screen MIDP canvas as a state machine: the static state, changed through setState,
 * decides what paint draws and where key, pointer and command events go. Keys go to MenuController
 * for the intro, exit, help and about screens, to MenuScreen for the menu screens and to
 * LevelScreen during play. The pointer handlers hit-test touches against the same rectangles paint
 * draws, set focus and press flags on those objects, and send key codes on release. Once run is
 * first invoked it re-queues itself with callSerially and repaints at most once per frameDelay
 * milliseconds. Music is started from paint and released by stopMusic.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    // --- Sound ---
    private Player player;

    // --- State flags ---
    boolean paused;
    /**
     * True from a start attempt in playMusic until stopMusic clears it; while true, neither paint
     * nor playMusic creates a new player, so a state change on its own does not switch tracks.
     */
    private boolean soundPlaying;
    /**
     * Read by paint and playMusic; while false no player is ever created.
     */
    boolean soundEnabled;
    /**
     * Starts as whether the device reports both pointer presses and pointer motion, and becomes
     * true on any pointerPressed; paint uses it to leave out key-only hints, arrows and soft keys
     * that touch users reach another way.
     */
    boolean hasPointer;
    boolean scrollingUp, scrollingDown;
    /**
     * Screen identifiers held in state; paint, keyPressed and the pointer handlers each switch on
     * them, so a new screen has to be added to every switch that should react to it.
     */
    public final static int    INTRO_LOADING_SCREEN    = 0;
    public final static int    INTRO_SOUND_SCREEN      = 1;
    public final static int    SHOW_SPLASH             = 2;
    public final static int    START_MENU              = 3;
    public final static int    INFO_PANEL              = 4;
    public final static int    ON_EXIT                 = 5;
    public final static int    HELP_MENU               = 6;
    public final static int    ABOUT_MENU              = 8;
    public final static int    GAME_PLAY               = 9;

    /**
     * keyPressed sends these states, START_MENU and INFO_PANEL to MenuScreen, and pointerReleased
     * clears MenuScreen's pressed and dragged flags after a release in any of them.
     */
    public final static int SCORES_MENU = 12;
    public final static int LEVELS_MENU = 13;
    public final static int GAME_OVER_MENU = 14;
    public final static int GAME_MENU = 15;
    public final static int HEROES_MENU = 16;
    public final static int PAUSE_MENU = 17;
    public final static int UNLOCK_SCREEN = 18;

    boolean reservedFlag;
    boolean spareFlag;
    /**
     * Set by pointerDragged once a touch during play moves more than 10 pixels from the press
     * point.
     */
    boolean dragging;
    /**
     * Static, so it is shared by every instance and readable from other classes; change it through
     * setState so previousState stays in step.
     */
    public static int state;
    /**
     * The state before the latest setState call; INFO_PANEL paint checks it for HEROES_MENU to
     * pick its layout.
     */
    public static int previousState;

    // --- Color & pattern ---
    private int stripeX, stripeY;

    // --- Input & timing ---
    private int lastDragY;
    /**
     * Time in milliseconds of the last repaint request issued by run.
     */
    private long lastRepaint;
    private long now;
    public int scrollX;
    int touchX, scrollY;
    /**
     * Minimum gap in milliseconds between repaints in run; with 75 from the constructor at least
     * 76 ms must pass, so about 13 repaints a second at most.
     */
    public int frameDelay;
    int frameSize;
    int count;

    // --- Core objects ---
    public Display display;
    /**
     * Passed to Display.getDisplay in the constructor; the resulting display is what run uses for
     * callSerially.
     */
    Midlet midlet;
    Thread thread;
    /**
     * The generator behind randomInRange.
     */
    public Random random = new Random();

    // --- Images ---
    private Image background, softKey;
    /**
     * Full-screen splash drawn after frame 40 of the intro sequence and behind START_MENU.
     */
    Image splash;

    // --- Layout helpers ---
    public int screenHeight,screenWidth;
    /**
     * Text height passed to every TextRenderer call in this class; the constructor fixes it at 12.
     */
    public int fontHeight;
    /**
     * yOffset is added to the fixed y positions of the menus and the play button so that layout
     * sits vertically centred; see the constructor for how it is derived.
     */
    public int scrollStep, maxScrollX, yOffset;

    // --- Menus ---

    private Command backCommand;
    /**
     * Helper screens built in the constructor with this canvas; paint and the pointer handlers
     * read and write their fields directly rather than through methods.
     */
    SplashScreen      splashScreen;
    DataStore         dataStore;
    public MenuScreen menuScreen;
    MenuController    menuController;
    LevelScreen       gameScreen;


    /**
     * Order matters here: timing and state are set first, full-screen mode before the size is
     * read, the size before the helper screens are built, and dataStore.load before any paint can
     * read the unlocked flags.
     */
    GameCanvas(Midlet midlet) {
        this.midlet = midlet;
        display     = Display.getDisplay(midlet);
        now         = System.currentTimeMillis();
        lastRepaint = now;
        frameDelay  = 75;
        setState(INTRO_LOADING_SCREEN);
        // Full-screen mode is set before getHeight and getWidth are read below, so screenHeight
        // and screenWidth describe the whole display.
        setFullScreenMode(true);
        // Reset here and recomputed from the device's pointer support after the images load.
        hasPointer =false;
        paused      = false;
        setState(INTRO_LOADING_SCREEN);
        // Pins previousState to the intro state. INFO_PANEL paint reads previousState to choose its
        // layout.
        previousState = INTRO_LOADING_SCREEN;
        // Cached screen size used by every layout calculation; the helper screens built next are
        // given this canvas and can read it.
        screenHeight = getHeight();
        screenWidth  = getWidth();
        fontHeight = 12;
        splashScreen = new SplashScreen(this);
        menuScreen     = new MenuScreen(this);
        menuController = new MenuController(this);
        gameScreen = new LevelScreen(this);
        // Loading here, before the first frame, means LEVELS_MENU paint can consult the unlocked
        // flags as soon as it is shown.
        dataStore      = new DataStore();
        dataStore.load();
        TextRenderer.init();
        // If any createImage throws, the stack trace is printed and the images after it in this
        // block stay null.
        try {
            softKey         = Image.createImage("/softKey.png");
            background      = Image.createImage("/background.png");
            splash = Image.createImage("/splash.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Half the difference between the real height and 320: a 400-pixel screen gives 40, and a
        // 240-pixel screen gives -40, which shifts the fixed layout upward.
        yOffset = screenHeight - 320;
        yOffset = (yOffset / 2);
        // Requires both press and motion events; such devices get a Back command, which
        // commandAction turns into keyPressed(-7), in place of the drawn Back key during play.
        hasPointer = hasPointerEvents() && hasPointerMotionEvents();
        if (hasPointer) {
            backCommand = new Command("Back", Command.BACK, 1);
            this.addCommand(backCommand);
            this.setCommandListener(this);
        }
    }

    /** Draw background image centered on the screen */
    final void drawBackground(Graphics g) {
        // Centres the image; a background larger than the screen gets negative offsets and is
        // cropped on both sides by about the same amount. An anchor of 0 is treated by MIDP as
        // top-left.
        g.drawImage(background, (screenWidth - background.getWidth()) / 2, (screenHeight - background.getHeight()) / 2, 0);
    }

    /** Draw sound prompt box and soft keys */
    final void drawSoundPrompt(Graphics g) {
        drawBackground(g);
        g.setColor(255, 255, 0);
        // A 120 by 50 yellow box centred on screen; drawRect covers width plus one pixels, so 117
        // by 47 puts the black outline one pixel inside each edge of the box.
        g.fillRect((screenWidth - 120) / 2, (screenHeight - 50) / 2, 120, 50);
        g.setColor(0, 0, 0);
        g.drawRect((screenWidth - 120) / 2 + 1, (screenHeight - 50) / 2 + 1, 117, 47);
        // The label is centred horizontally by its measured width and vertically in the box: with
        // fontHeight 12 it starts (50 - 12) / 2 = 19 pixels below the box top.
        TextRenderer.drawText(g, "Enable Sound ?", (screenWidth - TextRenderer.measureText("Enable Sound ?", fontHeight)) / 2, (screenHeight - 50) / 2 + (50 - fontHeight) / 2, 0, fontHeight, 5);
        drawSoftKeys(g, "Yes", "No");
    }

    /** Handle pointer press events */

    public final void pointerPressed(int x, int y) {
        // Any touch marks the device as pointer-capable, even if the constructor found no motion
        // events, and paint hides the key-only hints from then on.
        hasPointer = true;
        // Drags are measured from here.
        lastDragY = y;
        switch (state) {
            case START_MENU:
            case SCORES_MENU:
            case LEVELS_MENU:
            case GAME_OVER_MENU:
            case GAME_MENU:
            case HEROES_MENU:
            case PAUSE_MENU:
                // Each gesture starts unpressed and undragged; the cases below set pressed only
                // when the touch lands on a control, and pointerReleased acts on it only if no
                // drag followed.
                menuScreen.pressX   = x;
                menuScreen.pressY   = y;
                menuScreen.dragged  = false;
                menuScreen.pressed  = false;
                switch (state) {
                    case START_MENU:
                        // The play button sits at x 103 and y 201 plus yOffset, the same spot
                        // START_MENU paint draws it, so the hit box and the image move together.
                        if (menuScreen.pressX>= 103 && menuScreen.pressX<=103+menuScreen.playImage.getWidth() && menuScreen.pressY>=201+menuScreen.canvas.yOffset && menuScreen.pressY<=(201+menuScreen.playImage.getHeight()+menuScreen.canvas.yOffset)) {
                            menuScreen.focusId = 0;
                            menuScreen.pressed  = true;
                            break;
                        }
                        // Bottom-left arrow. The right arrow has no press test, so a press there
                        // leaves pressed false and the release does nothing for START_MENU.
                        if (menuScreen.pressX>= 0 && menuScreen.pressX<=menuScreen.leftArrow.getWidth() && menuScreen.pressY>=(menuScreen.canvas.screenHeight-menuScreen.leftArrow.getHeight()) && menuScreen.pressY<=menuScreen.canvas.screenHeight) {
                            menuScreen.focusId = 1;
                            menuScreen.pressed  = true;
                            break;
                        }
                        break;
                    case LEVELS_MENU:
                        // The first band is the badge image's height starting at 80 plus yOffset,
                        // centred horizontally; pressed is set without touching focusId, which
                        // keeps naming the level page on show. The second band is the 64 by 26
                        // left soft-key zone.
                        if (menuScreen.pressY>=80+menuScreen.canvas.yOffset && menuScreen.pressY<=menuScreen.badgeImage.getHeight()+80+menuScreen.canvas.yOffset) {

                            if (menuScreen.pressX>=(menuScreen.screenWidth-menuScreen.badgeImage.getWidth())/2 && menuScreen.pressX<=(menuScreen.screenWidth-menuScreen.badgeImage.getWidth())/2+menuScreen.badgeImage.getWidth()) {
                                menuScreen.pressed  = true;
                                break;
                            }
                        } else if (menuScreen.pressY>=(menuScreen.screenHeight-26) && menuScreen.pressY<=(menuScreen.screenHeight)) {
                            if (menuScreen.pressX>=0 && menuScreen.pressX<=64) {
                                menuScreen.pressed  = true;
                                break;
                            }
                        }
                        break;
                    case GAME_OVER_MENU:
                        // Button 0 is centred at y 200 plus yOffset; buttons 1 and 2 share y 240
                        // and are shifted 50 pixels left and right. With a 240-wide screen and an
                        // 80-wide button the base x is 80, so button 1 spans 30 to 110 and button
                        // 2 spans 130 to 210.
                        if (menuScreen.pressY>=200+menuScreen.canvas.yOffset && menuScreen.pressY<=(200+menuScreen.canvas.yOffset+menuScreen.buttonImage.getHeight())) {
                            if (menuScreen.pressX>=((menuScreen.screenWidth-menuScreen.buttonImage.getWidth())/2) && menuScreen.pressX<=(menuScreen.screenWidth-menuScreen.buttonImage.getWidth())/2+menuScreen.buttonImage.getWidth()) {
                                menuScreen.focusId = 0;
                                menuScreen.pressed  = true;
                                break;
                            }
                        }
                        else if (menuScreen.pressY>=(240+menuScreen.canvas.yOffset) && menuScreen.pressY<=(240+menuScreen.canvas.yOffset+menuScreen.buttonImage.getHeight())) {
                            if (menuScreen.pressX>=((menuScreen.screenWidth-menuScreen.buttonImage.getWidth())/2)-50 && menuScreen.pressX<=(menuScreen.screenWidth-menuScreen.buttonImage.getWidth())/2+menuScreen.buttonImage.getWidth()-50) {
                                menuScreen.focusId = 1;
                                menuScreen.pressed  = true;
                                break;
                            } else if (menuScreen.pressX>=((menuScreen.screenWidth-menuScreen.buttonImage.getWidth())/2)+50 && menuScreen.pressX<=(menuScreen.screenWidth-menuScreen.buttonImage.getWidth())/2+menuScreen.buttonImage.getWidth()+50) {
                                menuScreen.focusId = 2;
                                menuScreen.pressed  = true;
                                break;
                            }
                        }
                        break;
                    case GAME_MENU:
                        // focusId becomes the row counted from the top of the list: with topY 50,
                        // yOffset 0, itemHeight 30 and margin 10, a touch at y 125 gives (125 -
                        // 50) / 40 = 1.
                        if (menuScreen.pressY>=menuScreen.topY+menuScreen.canvas.yOffset && menuScreen.pressY<=menuScreen.topY+(menuScreen.rowMax+1)*(menuScreen.itemHeight+menuScreen.margin)+menuScreen.margin+menuScreen.canvas.yOffset) {
                            if (menuScreen.pressX>=(menuScreen.screenWidth-menuScreen.itemWidth)/2 && menuScreen.pressX<=(menuScreen.screenWidth-menuScreen.itemWidth)/2+menuScreen.itemWidth) {
                                menuScreen.focusId = (menuScreen.pressY-(menuScreen.topY+menuScreen.canvas.yOffset))/(menuScreen.itemHeight+menuScreen.margin);
                                menuScreen.pressed = true;
                                break;
                            }
                        }
                        break;
                    case HEROES_MENU:
                        // A 3 by 3 grid: the column is the x distance from offsetX over rowSpacing
                        // plus margin, the row is the y distance from menuScreen.y over
                        // columnSpacing plus margin, and focusId is column + row * 3. With offsetX
                        // 20, y 60, both spacings 50 and margin 10, a touch at (95, 135) gives
                        // column 1, row 1, focusId 4.
                        if(y>=menuScreen.y+menuScreen.margin && y<=menuScreen.y+menuScreen.margin+(menuScreen.columnSpacing+menuScreen.margin)*3) {
                            if(x>=menuScreen.offsetX && x<=menuScreen.offsetX+(menuScreen.rowSpacing+menuScreen.margin)*3) {
                                menuScreen.focusId  = (x-menuScreen.offsetX)/(menuScreen.rowSpacing+menuScreen.margin)+((y-menuScreen.y)/(menuScreen.columnSpacing+menuScreen.margin))*3;
                                menuScreen.pressed  = true;
                            }
                        }
                        break;
                }
                break;

            case GAME_PLAY:
                // Touches are ignored once the player is dead; otherwise tickCounter records which
                // on-screen button was hit, with -1 meaning none.
                if(!gameScreen.playerDead) {
                    gameScreen.tickCounter = -1;
                    gameScreen.touchX = x;
                    gameScreen.touchY = y;
                    // Two stacked rows at the bottom-left: the lowest holds buttons 0 and 1, the
                    // row above holds 2 and 3, and the second button of each row starts 10 pixels
                    // past the first one's width. The top-right corner is button 6.
                    if (gameScreen.touchY >= gameScreen.viewHeight - gameScreen.buttonImages[0].getHeight() && gameScreen.touchY <= gameScreen.viewHeight) {
                        if (gameScreen.touchX >= 0 && gameScreen.touchX <= gameScreen.buttonImages[0].getWidth())
                            gameScreen.tickCounter = 0;
                        else if (gameScreen.touchX >= gameScreen.buttonImages[1].getWidth() + 10 && gameScreen.touchX <= gameScreen.buttonImages[1].getWidth() * 2 + 10)
                            gameScreen.tickCounter = 1;
                    } else if (gameScreen.touchY >= gameScreen.viewHeight - 2 * gameScreen.buttonImages[2].getHeight() && gameScreen.touchY <= gameScreen.viewHeight - gameScreen.buttonImages[2].getHeight()) {
                        if (gameScreen.touchX >= 0 && gameScreen.touchX <= gameScreen.buttonImages[0].getWidth())
                            gameScreen.tickCounter = 2;
                        else if (gameScreen.touchX >= gameScreen.buttonImages[1].getWidth() + 10 && gameScreen.touchX <= gameScreen.buttonImages[1].getWidth() * 2 + 10)
                            gameScreen.tickCounter = 3;
                    } else if (gameScreen.touchY >= 0 && gameScreen.touchY <= gameScreen.buttonImages[0].getHeight() && gameScreen.touchX >= gameScreen.viewWidth - gameScreen.buttonImages[0].getWidth() && gameScreen.touchX <= gameScreen.viewWidth) {
                        gameScreen.tickCounter = 6;
                    }
                    // This test is not chained to the ones above, so if the bottom-right buttons 4
                    // and 5 overlap a left button on a narrow screen, the later value wins.
                    if (gameScreen.touchY >= gameScreen.viewHeight - gameScreen.buttonImages[4].getHeight() && gameScreen.touchY <= gameScreen.viewHeight) {
                        if (gameScreen.touchX >= gameScreen.viewWidth - gameScreen.buttonImages[4].getWidth() && gameScreen.touchX <= gameScreen.viewWidth)
                            gameScreen.tickCounter = 4;
                        else if (gameScreen.touchX >= gameScreen.viewWidth - (gameScreen.buttonImages[4].getWidth() * 2) && gameScreen.touchX <= gameScreen.viewWidth - gameScreen.buttonImages[4].getWidth())
                            gameScreen.tickCounter = 5;
                    }
                    // Translate the touched on-screen button into a key code
                    switch (gameScreen.tickCounter) {
                        // Presses go to handleKey with 0 as the first argument and pointerReleased
                        // sends releases with 1, the same pairing that keyPressed and keyReleased
                        // use. A touch outside every button sends nothing here.
                        case 0:
                            gameScreen.handleKey(0, -3);
                            break;
                        case 1:
                            gameScreen.handleKey(0, -4);
                            break;
                        case 2:
                            gameScreen.handleKey(0, 49);
                            break;
                        case 3:
                            gameScreen.handleKey(0, 51);
                            break;
                        case 4:
                            gameScreen.handleKey(0, -1);
                            break;
                        case 5:
                            gameScreen.handleKey(0, -5);
                            break;
                        case 6:
                            gameScreen.handleKey(0, -7);
                            break;
                    }
                }
                break;
        }
    }

    /** Handle pointer drag events */

    public final void pointerDragged(int x, int y) {
        switch (state) {
            case HELP_MENU:
            case ABOUT_MENU:
            {
                // The reference point moves only when a step is sent, so every 21 pixels of travel
                // sends one scroll code: a slow 65-pixel upward drag sends -2 three times.
                if (y < lastDragY) {
                    // Dragging up (scroll down)
                    if (Math.abs(lastDragY - y) > 20) {
                        menuController.handleKey(-2);
                        lastDragY = y;
                    }
                } else if (y > lastDragY) {
                    // Dragging down (scroll up)
                    if (Math.abs(y - lastDragY) > 20) {
                        menuController.handleKey(-1);
                        lastDragY = y;
                    }
                }
            }
            break;

            case GAME_PLAY:
                // lastDragY is not updated in this case, so distance is measured from the press
                // row and from gameScreen.touchX; once the touch is more than 10 pixels away on
                // either axis, each further move is forwarded and the dragging flag is set.
                if ((Math.abs(y-lastDragY)>10) || (Math.abs(x-gameScreen.touchX)>10)) {
                    gameScreen.handlePointerDragged(x, y);
                    dragging = true;
                }
                break;

            case START_MENU:
            case SCORES_MENU:
            case LEVELS_MENU:
            case GAME_OVER_MENU:
            case GAME_MENU:
            case HEROES_MENU:
            case PAUSE_MENU:
                // LEVELS_MENU is left out because its swipe uses a larger 30-pixel threshold
                // below, counted only after a press on a control.
                if (state != LEVELS_MENU) {
                    if (Math.abs(menuScreen.pressX-x)>10 || Math.abs(menuScreen.pressY-y)>10)
                        menuScreen.dragged  = true;
                }
                switch (state) {
                    case START_MENU:
                        // Sliding onto a bottom arrow or the play button moves the focus there;
                        // the right arrow can gain focus this way even though pointerPressed has
                        // no test for it.
                        if (y>=(menuScreen.screenHeight-menuScreen.leftArrow.getHeight()) && y<=menuScreen.screenHeight) {
                            if (x>=0 && x<=menuScreen.leftArrow.getWidth()) {
                                menuScreen.focusId = 1;
                                break;
                            } else if (x<=menuScreen.screenWidth && x>=(menuScreen.screenWidth-menuScreen.leftArrow.getWidth())) {
                                menuScreen.focusId = 2;
                                break;
                            }
                        } else if (y>=201+menuScreen.canvas.yOffset && y<=201+menuScreen.canvas.yOffset+menuScreen.playImage.getHeight()) {
                            if (x>=103 && x<=103+menuScreen.playImage.getWidth()) {
                                menuScreen.focusId  = 0;
                                break;
                            }
                        }
                        break;
                    case SCORES_MENU:
                        // Moving more than half an item height from the last reference sends one
                        // UP or DOWN and resets the reference: with itemHeight 30, every 16 pixels
                        // scrolls one row, and a finger moving up sends UP.
                        if (y>=menuScreen.topY && y<=(menuScreen.topY+(menuScreen.rowMax)*(menuScreen.itemHeight+menuScreen.margin))) {
                            if ((menuScreen.pressY-y)>(menuScreen.itemHeight/2)) {
                                menuScreen.handleKey(UP);
                                menuScreen.pressY = y;
                                break;
                            } else if ((y-menuScreen.pressY)>(menuScreen.itemHeight/2)) {
                                menuScreen.handleKey(DOWN);
                                menuScreen.pressY = y;
                                break;
                            }
                        }
                        break;
                    case LEVELS_MENU:
                        if (menuScreen.pressed) {
                            // offsetX follows the finger, and LEVELS_MENU paint shifts all the
                            // level pages by it, so the neighbouring pages slide in during the
                            // drag.
                            menuScreen.offsetX  = x-menuScreen.pressX;
                            if ((Math.abs(menuScreen.pressX-x)>30) || (Math.abs(menuScreen.pressY-y)>30)) {
                                menuScreen.dragged  = true;
                                break;
                            }
                        }
                        break;
                    case GAME_OVER_MENU:
                        break;
                    case GAME_MENU:
                        // Focus follows the finger down the list, using the same row arithmetic as
                        // the press.
                        if (y>=menuScreen.topY+menuScreen.canvas.yOffset && y<=menuScreen.topY+(menuScreen.rowMax+1)*(menuScreen.itemHeight+menuScreen.margin)+menuScreen.margin+menuScreen.canvas.yOffset) {
                            if (x>=(menuScreen.screenWidth-menuScreen.itemWidth)/2 && x<=(menuScreen.screenWidth-menuScreen.itemWidth)/2+menuScreen.itemWidth) {
                                menuScreen.focusId = (y-(menuScreen.topY+menuScreen.canvas.yOffset))/(menuScreen.itemHeight+menuScreen.margin);
                                System.out.println("focusId = " + menuScreen.focusId);
                                break;
                            }
                        }
                        break;
                    case HEROES_MENU:
                        if(y>=menuScreen.y+menuScreen.margin && y<=menuScreen.y+menuScreen.margin+(menuScreen.columnSpacing+menuScreen.margin)*3) {
                            // Same grid arithmetic as in pointerPressed, so dragging across the
                            // grid moves the focused cell.
                            if(x>=menuScreen.offsetX && x<=menuScreen.offsetX+(menuScreen.rowSpacing+menuScreen.margin)*3) {
                                menuScreen.focusId  = (x-menuScreen.offsetX)/(menuScreen.rowSpacing+menuScreen.margin)+((y-menuScreen.y)/(menuScreen.columnSpacing+menuScreen.margin))*3;
                                menuScreen.pressed  = true;
                            }
                        }
                        break;
                }
                break;
        }
    }// pointerDragged

    /** Handle pointer release events */

    public final void pointerReleased(int x, int y) {
        switch (state) {
            case INTRO_SOUND_SCREEN:
            case ON_EXIT:
                // The 64 by 26 zones in the bottom corners are where drawSoftKeys puts its keys; a
                // release in the left one is passed to MenuController as -5 and in the right one
                // as -7.
                if(y>=(screenHeight-26) && y<=screenHeight) {
                    if(x>=0 && x<=64) {
                        menuController.handleKey(-5);
                        break;
                    } else if(x>=screenWidth-64 && x<=screenWidth) {
                        menuController.handleKey(-7);
                        break;
                    }
                }
                break;

            case SHOW_SPLASH:
                // Any release on SHOW_SPLASH sends -5, wherever it lands; INTRO_LOADING_SCREEN has
                // no case and ignores touches.
                menuController.handleKey(-5);
                break;

            case HELP_MENU:
            case ABOUT_MENU:
                // Only the left zone is checked, which is where ABOUT_MENU draws its Ok key.
                if(y>=(screenHeight-26) && y<=screenHeight) {
                    if(x>=0 && x<=64) {
                        menuController.handleKey(-5);
                        break;
                    }
                }
                break;

            case GAME_PLAY:
                // When the last press hit button 6 and the dragging flag read through
                // gameScreen.game is clear, the release is sent as -7; every other release during
                // play is sent as -5, both with 1 as the first argument.
                if ((!gameScreen.game.dragging) && (gameScreen.tickCounter == 6))
                    gameScreen.handleKey(1, -7);
                else
                    gameScreen.handleKey(1, -5);
                break;

            case START_MENU:
            case INFO_PANEL:
            case SCORES_MENU:
            case LEVELS_MENU:
            case GAME_OVER_MENU:
            case GAME_MENU:
            case HEROES_MENU:
            case PAUSE_MENU:
            case UNLOCK_SCREEN:
                // A drag cancels the tap: only an undragged release triggers an action, judged
                // either on pressed from pointerPressed or on the soft-key zones.
                if (!menuScreen.dragged) {
                    switch (state) {
                        case START_MENU:
                            if(menuScreen.pressed)
                                menuScreen.handleKey(-5);
                            break;
                        case INFO_PANEL:
                            if(y>(menuScreen.screenHeight-26)) {
                                if(x>menuScreen.screenWidth-64) {
                                    menuScreen.handleKey(-7);
                                    break;
                                } else if(x<64) {
                                    menuScreen.handleKey(-5);
                                }
                            }
                            break;
                        case SCORES_MENU:
                        case LEVELS_MENU:
                        case GAME_OVER_MENU:
                        case GAME_MENU:
                        case HEROES_MENU:
                            // The right soft-key zone is tested first and wins over a pressed
                            // control; otherwise -5 is sent only if the press landed on a control.
                            if(y>(menuScreen.screenHeight-26) && x>(menuScreen.screenWidth-64)) {
                                menuScreen.handleKey(-7);
                                break;
                            } else if(menuScreen.pressed)
                                menuScreen.handleKey(-5);
                            break;
                        case PAUSE_MENU:
                        case UNLOCK_SCREEN:
                            if(y>(menuScreen.screenHeight-26)) {
                                // Only PAUSE_MENU takes the right key, since UNLOCK_SCREEN
                                // draws no right soft key.
                                if(x>(menuScreen.screenWidth-64) && state==PAUSE_MENU) {
                                    menuScreen.handleKey(-7);
                                    break;
                                } else if(x<64) {
                                    menuScreen.handleKey(-5);
                                }
                            }
                            break;
                    }
                }
                else {
                    // A horizontal swipe on the levels screen moves to the neighbouring level
                    if(state == LEVELS_MENU) {
                        // The threshold is half a badge width: with badgeWidth 100, a swipe ending
                        // 60 pixels right sends -3, one ending 60 pixels left sends -4, and one of
                        // 40 either way sends nothing. offsetX is then zeroed so the pages snap
                        // back.
                        if(menuScreen.offsetX>=menuScreen.badgeWidth/2)
                            menuScreen.handleKey(-3);
                        else if(-menuScreen.offsetX>=menuScreen.badgeWidth/2)
                            menuScreen.handleKey(-4);
                        menuScreen.offsetX  = 0;
                    }
                }
                // Clearing both flags here lets the next gesture start clean, including on
                // INFO_PANEL and UNLOCK_SCREEN, which pointerPressed does not reset.
                menuScreen.pressed  = false;
                menuScreen.dragged  = false;
                break;
        }
    }

    /** Get random number in given range */
    final int randomInRange(int min, int max) {
        // Returns a value from min to max - 1, each as likely. max must be larger than min, or
        // nextInt throws. For min 2 and max 10, nextInt gives 0–7, and the result is 2–9.
        return random.nextInt(max - min) + min;
    }

    /** Play background music for different modes and screens */
    final void playMusic(int state) {
        // Whether this state's music was started is tracked by soundPlaying, not by the player.
        // While it is true, no second player is created.
        if (!soundEnabled || soundPlaying) return;
        // GAME_PLAY gets GamePlay.mid and every other state except the two intro ones gets
        // Splash.mid; setLoopCount(-1) repeats the track until it is stopped. If creation throws,
        // the method returns with soundPlaying still false, so the next paint tries again.
        try {
            switch (state) {
                case GAME_PLAY:
                    player = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/GamePlay.mid")), "audio/midi");
                    player.setLoopCount(-1); break;
                case INTRO_LOADING_SCREEN:
                case INTRO_SOUND_SCREEN: break;
                default:
                    player = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/Splash.mid")), "audio/midi");
                    player.setLoopCount(-1); break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (MediaException e) {
            e.printStackTrace();
            return;
        }
        try {
            // The 750 ms sleep runs on the calling thread; when called from paint, it holds up
            // that frame.
            Thread.sleep(750);
            player.start();
            // soundPlaying turns true only after start returns, which stops paint from calling
            // again.
            soundPlaying = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
            // A failed start keeps its player until stopMusic closes it at the next switch, where
            // the next state tries again; no new player is made over it meanwhile.
            soundPlaying = true;
        }
    }

    /** Stop and release currently playing music */
    final void stopMusic() {
        // A failure in stop is printed, but deallocate and close still run and soundPlaying is
        // cleared, so the next paint outside the intro states starts music for whatever state is
        // current then. Without a player nothing changes.
        if (player != null) {
            try { player.stop(); } catch (MediaException e) { e.printStackTrace(); }
            player.deallocate();
            player.close();
            player = null;
            soundPlaying = false;
        }
    }

    public final void drawImageClipped(Graphics g, int x, int y, Image img, int srcX, int srcY, int sw, int sh) {
        try {
            // Clips to the target rectangle and draws the image shifted left by srcX, so only
            // columns srcX to srcX + sw - 1 show: frame 2 of a strip of 30-pixel frames uses srcX
            // 60. The clip is then reset to the whole canvas, not to the caller's earlier clip,
            // and any exception is swallowed.
            g.setClip(x, y, sw, sh);
            g.drawImage(img, x - srcX, y, 0);
            g.setClip(0,0,getWidth(),getHeight());
        } catch(Exception e) { return; }
    }

    /** Draw left and right soft keys at bottom of the screen */
    final void drawSoftKeys(Graphics g, String left, String right) {
        // A null label skips that key, which is how screens hide one side. Each key occupies a
        // 64-pixel-wide zone at the bottom edge, the same zones the pointer handlers test; labels
        // are centred in it and sit (26 - 12) / 2 = 7 pixels into the bottom 26 rows with
        // fontHeight 12.
        if (left != null) {
            g.drawImage(softKey, 0, screenHeight - softKey.getHeight(), 0);
            TextRenderer.drawText(g, left, (64 - TextRenderer.measureText(left, fontHeight)) / 2, screenHeight - 26 + (26 - fontHeight) / 2, 0, fontHeight, 3);
        }
        if (right != null) {
            g.drawImage(softKey, screenWidth - 64, screenHeight - softKey.getHeight(), 0);
            TextRenderer.drawText(g, right, screenWidth - 64 + (64 - TextRenderer.measureText(right, fontHeight)) / 2, screenHeight - 26 + (26 - fontHeight) / 2, 0, fontHeight, 3);
        }
    }

    /** Handle keypress events */
    public final void keyPressed(int keyCode) {
        // The intro, exit, help and about screens go to MenuController and every menu-family
        // screen goes to MenuScreen; during play, keys reach LevelScreen with 0 as the first
        // argument unless the player is dead. commandAction also enters here, with -7.
        switch (state) {
            case INTRO_LOADING_SCREEN:
            case INTRO_SOUND_SCREEN:
            case SHOW_SPLASH:
            case ON_EXIT:
            case HELP_MENU:
            case ABOUT_MENU:
                menuController.handleKey(keyCode);
                break;

            case START_MENU:
            case INFO_PANEL:
            case SCORES_MENU:
            case LEVELS_MENU:
            case GAME_OVER_MENU:
            case GAME_MENU:
            case HEROES_MENU:
            case PAUSE_MENU:
            case UNLOCK_SCREEN:
                menuScreen.handleKey(keyCode);
                break;

            case GAME_PLAY:
                if(!gameScreen.playerDead)
                    gameScreen.handleKey(0, keyCode);
                break;
        }
    }

    /** Handle key release events */
    public final void keyReleased(int keyCode) {
        // Releases are forwarded with 1 during play even when the player is dead, unlike presses;
        // other states ignore key releases.
        if (state == GAME_PLAY) {
            gameScreen.handleKey(1, keyCode);
        }
    }

    /** Main paint method called for all drawing */
    public final void paint(Graphics g) {
        // Music starts from paint: while sound is enabled and nothing is marked playing, each
        // frame outside the two intro states calls playMusic, so the track begins on the first
        // such frame.
        if (soundEnabled && !soundPlaying) {
            switch (state) {
                case INTRO_LOADING_SCREEN:
                case INTRO_SOUND_SCREEN: break;
                default: playMusic(state);
            }
        }
        switch (state) {
            case INTRO_LOADING_SCREEN:
            case SHOW_SPLASH:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, splashScreen.canvas.getWidth(), splashScreen.canvas.getHeight());
                // frameCount counts frames drawn in this case: below 40 the logo shows, at 40 the
                // sound prompt takes over, above 40 the splash and play button show, and above 80
                // the continue hint is added.
                if (splashScreen.frameCount < 40) {
                    g.drawImage(splashScreen.logoImage, (splashScreen.canvas.screenWidth - splashScreen.logoImage.getWidth()) / 2, (splashScreen.canvas.screenHeight - splashScreen.logoImage.getHeight()) / 2, 0);
                } else {
                    // After the logo, ask once whether sound should be enabled
                    if (splashScreen.frameCount == 40) {
                        splashScreen.canvas.drawSoundPrompt(g);
                        setState(INTRO_SOUND_SCREEN);
                        // This break also skips the frameCount increment below, so the counter
                        // stays at 40 after the switch to INTRO_SOUND_SCREEN.
                        break;
                    }
                    g.drawImage(splashScreen.canvas.splash, (splashScreen.canvas.screenWidth - splashScreen.canvas.splash.getWidth()) / 2, (splashScreen.canvas.screenHeight - splashScreen.canvas.splash.getHeight()) / 2, 0);
                    g.drawImage(splashScreen.canvas.menuScreen.playImage, 103, 201 + splashScreen.canvas.yOffset, 0);
                    if (splashScreen.frameCount > 80) {
                        if (splashScreen.canvas.hasPointer) {
                            // Blinking hint: visible for 6 frames, hidden for 6 frames
                            if (splashScreen.blinkCount < 6) {
                                g.setColor(0, 0, 0);
                                g.fillRect((splashScreen.canvas.screenWidth - TextRenderer.measureText("Tap Screen to Continue   ", splashScreen.canvas.fontHeight)) / 2,
                                        splashScreen.canvas.screenHeight - 2 * splashScreen.canvas.fontHeight,
                                        TextRenderer.measureText("Tap Screen to Continue   ", splashScreen.canvas.fontHeight), splashScreen.canvas.fontHeight);
                                TextRenderer.drawText(g, "Tap Screen to Continue",
                                        (splashScreen.canvas.screenWidth - TextRenderer.measureText("Tap Screen to Continue   ", splashScreen.canvas.fontHeight)) / 2,
                                        splashScreen.canvas.screenHeight - 2 * splashScreen.canvas.fontHeight, 0, splashScreen.canvas.fontHeight, 3);
                                splashScreen.blinkCount++;
                            } else if (splashScreen.blinkCount < 12) {
                                splashScreen.blinkCount++;
                            } else {
                                splashScreen.blinkCount = 0;
                            }
                        } else {
                            // Devices without pointer support get a Select soft key instead of the
                            // tap hint.
                            splashScreen.canvas.drawSoftKeys(g, "Select", null);
                        }
                    }
                }
                splashScreen.frameCount++;
                break;

            case INTRO_SOUND_SCREEN:
                drawSoundPrompt(g);
                break;

            case START_MENU:
                g.drawImage(menuScreen.canvas.splash, (menuScreen.screenWidth - menuScreen.canvas.splash.getWidth()) / 2, (menuScreen.screenHeight - menuScreen.canvas.splash.getHeight()) / 2, 0);
                // menuScreen.y and offsetX are scratch positions here, overwritten for each
                // control.
                menuScreen.y = 201;
                menuScreen.offsetX = 103;
                g.drawImage(menuScreen.playImage, menuScreen.offsetX, menuScreen.y + menuScreen.canvas.yOffset, 0);
                // The focus highlight blinks: shown for 4 frames, hidden for 4 frames
                menuScreen.blinkCounter++;
                // blinkCounter rises once per frame: at 1 to 3 the highlight shows, at 4 to 7 it
                // does not, and at 8 it resets to 0. Because the reset happens in this first
                // block, the arrow blocks below see 0 in that same frame and draw their highlight.
                if (menuScreen.blinkCounter < 4) {
                    if (menuScreen.focusId == 0)
                        g.drawImage(menuScreen.highlightImage, menuScreen.offsetX, menuScreen.y + menuScreen.canvas.yOffset, 0);
                } else if (menuScreen.blinkCounter > 7) {
                    menuScreen.blinkCounter = 0;
                }
                // Both arrows share one row on the bottom edge, its height taken from the
                // highlight image so the highlight covers the arrow exactly.
                menuScreen.y = menuScreen.screenHeight - menuScreen.highlightImage.getHeight();
                menuScreen.offsetX = 0;
                g.drawImage(menuScreen.leftArrow, menuScreen.offsetX, menuScreen.y, 0);
                if (menuScreen.blinkCounter < 4) {
                    if (menuScreen.focusId == 1)
                        g.drawImage(menuScreen.highlightImage, menuScreen.offsetX, menuScreen.y, 0);
                } else if (menuScreen.blinkCounter > 7) {
                    menuScreen.blinkCounter = 0;
                }
                // The right arrow is drawn only without pointer support; pointerPressed has no hit
                // box for it.
                if (!menuScreen.canvas.hasPointer) {
                    menuScreen.offsetX = menuScreen.screenWidth - menuScreen.highlightImage.getWidth();
                    g.drawImage(menuScreen.rightArrow, menuScreen.offsetX, menuScreen.y, 0);
                    if (menuScreen.blinkCounter < 4) {
                        if (menuScreen.focusId == 2)
                            g.drawImage(menuScreen.highlightImage, menuScreen.offsetX, menuScreen.y, 0);
                    } else if (menuScreen.blinkCounter > 7) {
                        menuScreen.blinkCounter = 0;
                    }
                }
                break;

            case INFO_PANEL:
                // previousState decides whether the panel shows over the sub menu or the normal
                // one, so the order of setState calls matters.
                if (previousState == HEROES_MENU) {
                    menuScreen.paintSubMenu(g);
                    menuScreen.canvas.menuController.paint(g);
                } else {
                    menuScreen.paintMenu(g);
                    menuScreen.canvas.menuController.paint(g);
                }
                // okEnabled decides whether the left key shows Ok; pointerReleased still sends -5
                // for a tap in the left zone either way.
                if (menuScreen.okEnabled)
                    menuScreen.canvas.drawSoftKeys(g, "Ok", "Back");
                else
                    menuScreen.canvas.drawSoftKeys(g, null, "Back");
                break;

            case ON_EXIT:
                drawBackground(g);
                TextRenderer.drawText(g, "Do you want to exit?", (screenWidth - TextRenderer.measureText("Do you want to exit?", fontHeight)) / 2, (screenHeight - fontHeight) / 2, 0, fontHeight, 3);
                drawSoftKeys(g, "Yes", "No");
                break;

            case HELP_MENU:
                drawBackground(g);
                menuController.paint(g);
                break;

            case ABOUT_MENU:
            {
                // Loaded on first use and kept until SCORES_MENU or GAME_MENU paint drops
                // it. If loading fails, only the Ok key is drawn.
                if(menuScreen.aboutImage ==null) {
                    try {
                        menuScreen.aboutImage =Image.createImage("/about_us.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(menuScreen.aboutImage !=null) {
                    menuScreen.canvas.drawBackground(g);
                    g.drawImage(menuScreen.aboutImage, (menuScreen.screenWidth-menuScreen.aboutImage.getWidth())/2, ((menuScreen.screenHeight-menuScreen.aboutImage.getHeight())/2), 0);
                }
                menuScreen.canvas.drawSoftKeys(g, "Ok", null);
            }
            break;

            case GAME_PLAY:
                gameScreen.paint(g);

                // Pointer devices reach Back through the command added in the constructor, so the
                // drawn key is left out for them.
                if (!hasPointer)
                    drawSoftKeys(g, null, "Back");
                break;

            case SCORES_MENU:
            case GAME_MENU:
                // Showing either of these menus drops the about image reference, so the next
                // ABOUT_MENU paint finds it null and loads it again.
                if (menuScreen.aboutImage != null)
                    menuScreen.aboutImage = null;
                menuScreen.canvas.drawBackground(g);
                // Draws rowMax + 1 rows, from firstItem through firstItem + rowMax, so items needs
                // at least that many entries. Row y is topY + row * (itemHeight + margin) + margin
                // + yOffset: with topY 50, itemHeight 30, margin 10 and yOffset 0, the third row
                // starts at 140.
                menuScreen.index = menuScreen.firstItem;
                while (menuScreen.index <= menuScreen.firstItem + menuScreen.rowMax) {
                    int itemY = menuScreen.topY + (menuScreen.index - menuScreen.firstItem) * (menuScreen.itemHeight + menuScreen.margin) + menuScreen.margin + menuScreen.canvas.yOffset;
                    Image itemBg;
                    // With a pointer the focus image marks only a row while it is pressed; with
                    // keys it marks the focused row whenever it has focus.
                    if (menuScreen.canvas.hasPointer)
                        itemBg = (menuScreen.pressed && menuScreen.focusId == menuScreen.index) ? menuScreen.itemFocusImage : menuScreen.itemImage;
                    else
                        itemBg = (menuScreen.focusId == menuScreen.index) ? menuScreen.itemFocusImage : menuScreen.itemImage;
                    g.drawImage(itemBg, (menuScreen.screenWidth - menuScreen.itemWidth) / 2, itemY, 0);
                    TextRenderer.drawText(g, menuScreen.items[menuScreen.index], (menuScreen.screenWidth - TextRenderer.measureText(menuScreen.items[menuScreen.index], menuScreen.canvas.fontHeight)) / 2,
                            menuScreen.topY + (menuScreen.index - menuScreen.firstItem) * (menuScreen.itemHeight + menuScreen.margin) + (menuScreen.itemHeight - menuScreen.canvas.fontHeight) / 2 + menuScreen.margin + menuScreen.canvas.yOffset,
                            0, menuScreen.canvas.fontHeight, 3);
                    menuScreen.index++;
                }
                if (menuScreen.canvas.hasPointer)
                    menuScreen.canvas.drawSoftKeys(g, null, "Back");
                else
                    menuScreen.canvas.drawSoftKeys(g, "Select", "Back");
                break;

            case LEVELS_MENU:
            {
                menuScreen.canvas.drawBackground(g);
                menuScreen.y = 80 + menuScreen.canvas.yOffset;
                // The three page dots sit at dotX - 10, dotX and dotX + 10, each 6 pixels square
                // and 10 pixels below the centred badge's bottom edge; focusId 0, 1 and 2 outline
                // the left, middle and right dot in green.
                int dotX = (menuScreen.screenWidth - 12) / 2;
                int dotY = (menuScreen.screenHeight + menuScreen.badgeHeight) / 2 + 10;
                // Page indicator dots, the current one is outlined in green below
                g.setColor(255, 0, 0);
                menuScreen.index = 0;
                while (menuScreen.index < 3) {
                    g.fillRect(dotX + 10 * (menuScreen.index - 1), dotY, 6, 6);
                    menuScreen.index++;
                }
                TextRenderer.drawText(g, "Levels", (menuScreen.screenWidth - TextRenderer.measureText("Levels", menuScreen.canvas.fontHeight)) / 2, menuScreen.canvas.fontHeight + menuScreen.canvas.yOffset, 0, menuScreen.canvas.fontHeight, 3);
                // Each page draws the focused level at offsetX and its neighbours one screen width
                // to either side: with offsetX -80 on a 240-wide screen the next page starts 160
                // pixels in. Level 0 never gets a lock; levels 1 and 2 get the lock image while
                // their unlocked flag is false.
                if (menuScreen.focusId == 0) {
                    TextRenderer.drawText(g, menuScreen.items[0], menuScreen.offsetX + (menuScreen.screenWidth - TextRenderer.measureText(menuScreen.items[0], menuScreen.canvas.fontHeight)) / 2, menuScreen.y, 0, menuScreen.canvas.fontHeight, 3);
                    g.drawImage(menuScreen.levelOneImage, (menuScreen.screenWidth - menuScreen.levelImageWidth) / 2 + menuScreen.offsetX, (menuScreen.screenHeight - menuScreen.levelImageHeight) / 2, 0);
                    g.drawImage(menuScreen.badgeImage, (menuScreen.screenWidth - menuScreen.badgeWidth) / 2 + menuScreen.offsetX, (menuScreen.screenHeight - menuScreen.badgeHeight) / 2, 0);
                    TextRenderer.drawText(g, menuScreen.items[1], menuScreen.offsetX + (menuScreen.screenWidth - TextRenderer.measureText(menuScreen.items[1], menuScreen.canvas.fontHeight)) / 2 + menuScreen.screenWidth, menuScreen.y, 0, menuScreen.canvas.fontHeight, 3);
                    g.drawImage(menuScreen.levelTwoImage, menuScreen.screenWidth + (menuScreen.screenWidth - menuScreen.levelImageWidth) / 2 + menuScreen.offsetX, (menuScreen.screenHeight - menuScreen.levelImageHeight) / 2, 0);
                    if (!menuScreen.canvas.dataStore.unlocked[1])
                        g.drawImage(menuScreen.lockImage, menuScreen.screenWidth + (menuScreen.screenWidth - menuScreen.lockImage.getWidth()) / 2 + menuScreen.offsetX, (menuScreen.screenHeight - menuScreen.lockImage.getHeight()) / 2, 0);
                    g.drawImage(menuScreen.badgeImage, menuScreen.screenWidth + (menuScreen.screenWidth - menuScreen.badgeWidth) / 2 + menuScreen.offsetX, (menuScreen.screenHeight - menuScreen.badgeHeight) / 2, 0);
                    g.setColor(0, 255, 0);
                    g.drawRect(dotX - 10, dotY, 6, 6);
                } else if (menuScreen.focusId == 1) {
                    TextRenderer.drawText(g, menuScreen.items[1], menuScreen.offsetX + (menuScreen.screenWidth - TextRenderer.measureText(menuScreen.items[1], menuScreen.canvas.fontHeight)) / 2, menuScreen.y, 0, menuScreen.canvas.fontHeight, 3);
                    g.drawImage(menuScreen.levelTwoImage, (menuScreen.screenWidth - menuScreen.levelImageWidth) / 2 + menuScreen.offsetX, (menuScreen.screenHeight - menuScreen.levelImageHeight) / 2, 0);
                    if (!menuScreen.canvas.dataStore.unlocked[1])
                        g.drawImage(menuScreen.lockImage, (menuScreen.screenWidth - menuScreen.lockImage.getWidth()) / 2 + menuScreen.offsetX, (menuScreen.screenHeight - menuScreen.lockImage.getHeight()) / 2, 0);
                    g.drawImage(menuScreen.badgeImage, (menuScreen.screenWidth - menuScreen.badgeWidth) / 2 + menuScreen.offsetX, (menuScreen.screenHeight - menuScreen.badgeHeight) / 2, 0);
                    TextRenderer.drawText(g, menuScreen.items[0], menuScreen.offsetX + (menuScreen.screenWidth - TextRenderer.measureText(menuScreen.items[0], menuScreen.canvas.fontHeight)) / 2 - menuScreen.screenWidth, menuScreen.y, 0, menuScreen.canvas.fontHeight, 3);
                    g.drawImage(menuScreen.levelOneImage, menuScreen.offsetX + (menuScreen.screenWidth - menuScreen.levelImageWidth) / 2 - menuScreen.screenWidth, (menuScreen.screenHeight - menuScreen.levelImageHeight) / 2, 0);
                    g.drawImage(menuScreen.badgeImage, menuScreen.offsetX + (menuScreen.screenWidth - menuScreen.badgeWidth) / 2 - menuScreen.screenWidth, (menuScreen.screenHeight - menuScreen.badgeHeight) / 2, 0);
                    TextRenderer.drawText(g, menuScreen.items[2], menuScreen.offsetX + (menuScreen.screenWidth - TextRenderer.measureText(menuScreen.items[2], menuScreen.canvas.fontHeight)) / 2 + menuScreen.screenWidth, menuScreen.y, 0, menuScreen.canvas.fontHeight, 3);
                    g.drawImage(menuScreen.levelThreeImage, menuScreen.offsetX + menuScreen.screenWidth + (menuScreen.screenWidth - menuScreen.levelImageWidth) / 2, (menuScreen.screenHeight - menuScreen.levelImageHeight) / 2, 0);
                    if (!menuScreen.canvas.dataStore.unlocked[2])
                        g.drawImage(menuScreen.lockImage, menuScreen.screenWidth + (menuScreen.screenWidth - menuScreen.lockImage.getWidth()) / 2 + menuScreen.offsetX, (menuScreen.screenHeight - menuScreen.lockImage.getHeight()) / 2, 0);
                    g.drawImage(menuScreen.badgeImage, menuScreen.offsetX + menuScreen.screenWidth + (menuScreen.screenWidth - menuScreen.badgeWidth) / 2, (menuScreen.screenHeight - menuScreen.badgeHeight) / 2, 0);
                    g.setColor(0, 255, 0);
                    g.drawRect(dotX, dotY, 6, 6);
                } else if (menuScreen.focusId == 2) {
                    TextRenderer.drawText(g, menuScreen.items[2], menuScreen.offsetX + (menuScreen.screenWidth - TextRenderer.measureText(menuScreen.items[2], menuScreen.canvas.fontHeight)) / 2, menuScreen.y, 0, menuScreen.canvas.fontHeight, 3);
                    g.drawImage(menuScreen.levelThreeImage, (menuScreen.screenWidth - menuScreen.levelImageWidth) / 2 + menuScreen.offsetX, (menuScreen.screenHeight - menuScreen.levelThreeImage.getHeight()) / 2, 0);
                    if (!menuScreen.canvas.dataStore.unlocked[2])
                        g.drawImage(menuScreen.lockImage, (menuScreen.screenWidth - menuScreen.lockImage.getWidth()) / 2 + menuScreen.offsetX, (menuScreen.screenHeight - menuScreen.lockImage.getHeight()) / 2, 0);
                    g.drawImage(menuScreen.badgeImage, (menuScreen.screenWidth - menuScreen.badgeWidth) / 2 + menuScreen.offsetX, (menuScreen.screenHeight - menuScreen.badgeHeight) / 2, 0);
                    TextRenderer.drawText(g, menuScreen.items[1], menuScreen.offsetX + (menuScreen.screenWidth - TextRenderer.measureText(menuScreen.items[1], menuScreen.canvas.fontHeight)) / 2 - menuScreen.screenWidth, menuScreen.y, 0, menuScreen.canvas.fontHeight, 3);
                    g.drawImage(menuScreen.levelTwoImage, menuScreen.offsetX + (menuScreen.screenWidth - menuScreen.levelImageWidth) / 2 - menuScreen.screenWidth, (menuScreen.screenHeight - menuScreen.levelImageHeight) / 2, 0);
                    if (!menuScreen.canvas.dataStore.unlocked[1])
                        g.drawImage(menuScreen.lockImage, (menuScreen.screenWidth - menuScreen.lockImage.getWidth()) / 2 + menuScreen.offsetX - menuScreen.screenWidth, (menuScreen.screenHeight - menuScreen.lockImage.getHeight()) / 2, 0);
                    g.drawImage(menuScreen.badgeImage, menuScreen.offsetX + (menuScreen.screenWidth - menuScreen.badgeWidth) / 2 - menuScreen.screenWidth, (menuScreen.screenHeight - menuScreen.badgeHeight) / 2, 0);
                    g.setColor(0, 255, 0);
                    g.drawRect(dotX + 10, dotY, 6, 6);
                }
                menuScreen.canvas.drawSoftKeys(g, "Play", "Back");
            }
            break;

            case GAME_OVER_MENU:
                menuScreen.canvas.drawBackground(g);
                TextRenderer.drawText(g, menuScreen.title, (menuScreen.screenWidth - TextRenderer.measureText(menuScreen.title, menuScreen.canvas.fontHeight)) / 2, menuScreen.topY + menuScreen.canvas.yOffset, 0, menuScreen.canvas.fontHeight, 3);
                // Progress bar frame, then its fill (at most 181 pixels wide)
                menuScreen.y = 70;
                menuScreen.offsetX = (menuScreen.screenWidth - menuScreen.progressBarImage.getWidth()) / 2;
                g.drawImage(menuScreen.progressBarImage, menuScreen.offsetX, menuScreen.y + menuScreen.canvas.yOffset, 0);
                menuScreen.y = 73;
                menuScreen.offsetX = (menuScreen.screenWidth - menuScreen.progressBarImage.getWidth()) / 2 + 3;
                menuScreen.index = 0;
                // The fill image is drawn once per pixel column, up to 181 columns: a progress of
                // 250 still draws 181, and a progress of zero or less draws none.
                while (menuScreen.index < (menuScreen.progress <= 181 ? menuScreen.progress : 181)) {
                    g.drawImage(menuScreen.progressFillImage, menuScreen.offsetX + menuScreen.index, menuScreen.y + menuScreen.canvas.yOffset, 0);
                    menuScreen.index++;
                }
                // heroIndex 9 swaps the next-hero preview for finalMessage. Otherwise the preview
                // draws the top 45 rows of the frame image, then frame heroIndex of the hero
                // sprite strip through drawImageClipped.
                if (menuScreen.heroIndex != 9) {
                    menuScreen.canvas.drawImageClipped(g, (menuScreen.screenWidth - menuScreen.heroFrameImage.getWidth()) / 2, (menuScreen.screenHeight - menuScreen.heroFrameImage.getHeight()) / 2, menuScreen.heroFrameImage, 0, 0,
                            menuScreen.heroFrameImage.getWidth(), 45);
                    menuScreen.canvas.drawImageClipped(g, (menuScreen.screenWidth - menuScreen.heroWidth) / 2, (menuScreen.screenHeight - menuScreen.heroHeight) / 2, menuScreen.heroSprite, menuScreen.heroWidth * menuScreen.heroIndex, 0,
                            menuScreen.heroWidth, menuScreen.heroHeight);
                    TextRenderer.drawText(g, "Next Hero", (menuScreen.screenWidth - TextRenderer.measureText("Next Hero", menuScreen.canvas.fontHeight)) / 2, 110 + menuScreen.canvas.yOffset, 0, menuScreen.canvas.fontHeight, 3);
                } else {
                    TextRenderer.drawText(g, menuScreen.finalMessage, (menuScreen.screenWidth - TextRenderer.measureText(menuScreen.finalMessage, menuScreen.canvas.fontHeight)) / 2, 110 + menuScreen.canvas.yOffset, 0, menuScreen.canvas.fontHeight, 3);
                }
                menuScreen.index = 0;
                // Runs up to buttonCount inclusive, and positions exist only for indices 0 to 2,
                // the same three rectangles pointerPressed tests; a higher index would keep the
                // position of the last one set.
                while (menuScreen.index <= menuScreen.buttonCount) {
                    // First button centered, the other two side by side below it
                    if (menuScreen.index == 0) {
                        menuScreen.y = 200 + menuScreen.canvas.yOffset;
                        menuScreen.offsetX = 0;
                    } else if (menuScreen.index == 1) {
                        menuScreen.y = 240 + menuScreen.canvas.yOffset;
                        menuScreen.offsetX = -50;
                    } else if (menuScreen.index == 2) {
                        menuScreen.y = 240 + menuScreen.canvas.yOffset;
                        menuScreen.offsetX = 50;
                    }
                    Image buttonBg;
                    // Same rule as the list menus: with a pointer only a pressed button is
                    // highlighted, with keys the focused one.
                    if (menuScreen.canvas.hasPointer)
                        buttonBg = (menuScreen.pressed && menuScreen.focusId == menuScreen.index) ? menuScreen.buttonImage : menuScreen.buttonIdleImage;
                    else
                        buttonBg = (menuScreen.focusId == menuScreen.index) ? menuScreen.buttonImage : menuScreen.buttonIdleImage;
                    g.drawImage(buttonBg, (menuScreen.screenWidth - menuScreen.buttonImage.getWidth()) / 2 + menuScreen.offsetX, menuScreen.y, 0);
                    TextRenderer.drawText(g, menuScreen.items[menuScreen.index], menuScreen.offsetX + (menuScreen.screenWidth - TextRenderer.measureText(menuScreen.items[menuScreen.index], menuScreen.canvas.fontHeight)) / 2,
                            menuScreen.y + (menuScreen.buttonImage.getHeight() - menuScreen.canvas.fontHeight) / 2, 0, menuScreen.canvas.fontHeight, 3);
                    menuScreen.index++;
                }
                if (menuScreen.canvas.hasPointer)
                    menuScreen.canvas.drawSoftKeys(g, null, "Menu");
                else
                    menuScreen.canvas.drawSoftKeys(g, "Select", "Menu");
                break;

            case HEROES_MENU:
                menuScreen.paintSubMenu(g);
                if (hasPointer)
                    drawSoftKeys(g, null, "Back");
                else
                    drawSoftKeys(g, "Select", "Back");
                break;

            case PAUSE_MENU:
                // Nothing is drawn after paintMenu here, yet pointerReleased still answers taps in
                // both bottom corner zones for PAUSE_MENU.
                menuScreen.paintMenu(g);
                break;

            case UNLOCK_SCREEN:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, gameScreen.viewWidth, gameScreen.viewHeight);
                g.drawImage(gameScreen.game.menuScreen.backdropImage, (gameScreen.viewWidth - gameScreen.game.menuScreen.backdropImage.getWidth()) / 2,
                        (gameScreen.viewHeight - gameScreen.game.menuScreen.backdropImage.getHeight()) / 2, 0);
                // The two announce flags are independent: flag 0 shows the new-level banner with
                // the unlocked level image and badge, flag 1 shows the hero frame and sprite frame
                // unlockIndex and then lets menuController paint, and both can appear on the same
                // frame.
                gameScreen.loopIndex = 0;
                while (gameScreen.loopIndex < 2) {
                    if (gameScreen.announceFlags[gameScreen.loopIndex]) {
                        if (gameScreen.loopIndex == 0) {
                            TextRenderer.drawText(g, "New Level unlocked...!",
                                    (gameScreen.viewWidth - TextRenderer.measureText("New Level unlocked...!", gameScreen.game.fontHeight)) / 2, 80 + gameScreen.game.yOffset, 0,
                                    gameScreen.game.fontHeight, 5);
                            g.drawImage(gameScreen.unlockImage, (gameScreen.game.menuScreen.screenWidth - gameScreen.game.menuScreen.levelImageWidth) / 2,
                                    (gameScreen.game.menuScreen.screenHeight - gameScreen.game.menuScreen.levelImageHeight) / 2, 0);
                            g.drawImage(gameScreen.game.menuScreen.badgeImage, (gameScreen.game.menuScreen.screenWidth - gameScreen.game.menuScreen.badgeWidth) / 2,
                                    (gameScreen.game.menuScreen.screenHeight - gameScreen.game.menuScreen.badgeHeight) / 2, 0);
                        } else {
                            int frameX = (gameScreen.viewWidth - gameScreen.game.menuScreen.rowSpacing) / 2;
                            gameScreen.game.drawImageClipped(g, frameX, 60, gameScreen.game.menuScreen.heroFrameImage, 0, 0, gameScreen.game.menuScreen.heroFrameImage.getWidth(), 45);
                            gameScreen.game.drawImageClipped(g, (gameScreen.viewWidth - gameScreen.game.menuScreen.heroWidth) / 2, 60 + (45 - gameScreen.game.menuScreen.heroHeight) / 2,
                                    gameScreen.game.menuScreen.heroSprite, gameScreen.unlockIndex * gameScreen.game.menuScreen.heroWidth, 0, gameScreen.game.menuScreen.heroWidth, gameScreen.game.menuScreen.heroHeight);
                            gameScreen.game.menuController.paint(g);
                        }
                    }
                    gameScreen.loopIndex++;
                }
                // Play sits on the left key, which pointerReleased turns into -5 for
                // UNLOCK_SCREEN; no right key is drawn.
                gameScreen.game.drawSoftKeys(g, "Play", null);
                break;
        }
    }

    /** Main game loop thread */
    public final void run() {
        // callSerially queues this same Runnable to run again after pending repaints are serviced,
        // so once started the loop keeps itself going; while paused it keeps re-queuing but skips
        // the repaint.
        display.callSerially(this);
        if (!paused) {
            now = System.currentTimeMillis();
            // Repaints only after more than frameDelay ms have passed since the last request; with
            // 75 that means at least 76 ms between frames.
            if (now - lastRepaint > frameDelay){
                lastRepaint = now;
                repaint();
            }
        }
    }

    /** Called when canvas is shown */
    public final void showNotify() { paused = false; }

    /** Called when canvas is hidden */
    public final void hideNotify() { paused = true; stopMusic(); }

    /** Called from pauseApp: stops the music and, during play, shows the pause panel */
    final void pause() {
        // Stopping clears soundPlaying; switching play to PAUSE_MENU records GAME_PLAY as
        // previousState, and the next paint restarts music with Splash.mid because PAUSE_MENU is
        // not GAME_PLAY.
        stopMusic();
        if (state == GAME_PLAY)
            setState(PAUSE_MENU);
    }

    /** Handles command actions */
    public final void commandAction(Command cmd, Displayable d) {
        // The Back command exists only on devices found pointer-capable in the constructor and is
        // treated like a press of -7, routed by the current state.
        if(cmd== backCommand) {
            keyPressed(-7);
        }
    }

    /** Draw dot pattern (dithering) at given area */
    final void drawDitherPattern(Graphics g, int x, int y, int width, int height) {
        // Sets one pixel on every second column for 20 pixels from x and on every second row down
        // to y + height, in the current colour; a height of 6 gives rows y, y + 2 and y + 4, 30
        // dots in all.
        stripeX = x;
        for (stripeX = x; stripeX < x + 20; stripeX += 2) {
            stripeY = y;
            for (stripeY = y; stripeY < y + height; stripeY += 2) {
                g.fillRect(stripeX, stripeY, 1, 1);
            }
        }
    }

    /**
     * The outgoing state is saved first on every call, so calling this twice with the same value
     * leaves previousState equal to state, and INFO_PANEL paint would then no longer see
     * HEROES_MENU.
     */
    public static void setState(int state1) {
        previousState = state;
        state = state1;
    }
}//GameCanvas
