package game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** The intro's logo and the counters that GameCanvas.paint advances while showing it. */
final class SplashScreen {
    GameCanvas canvas;
    int frameCount;
    int blinkCount;
    Image logoImage;

    SplashScreen(GameCanvas canvas) {
        this.canvas = canvas;
        try {
            logoImage = Image.createImage("/logo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
