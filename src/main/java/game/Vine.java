package game;

import javax.microedition.lcdui.Image;

/** The vine that the hero picks up for points and a coin; its box is in level coordinates. */
final class Vine {
    Image image;
    int left;
    int right;
    int top;
    int bottom;
}
