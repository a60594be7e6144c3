package game;

/** The blast that a kind 3 shot leaves: it grows by 3 px a frame up to size and kills what it reaches. */
final class Spark {
    int size;
    int tick;
    int frame;
    int radius;
    int x;
    int y;

    Spark(int size, int tick, int frame, int radius, int x, int y) {
        this.size = size;
        this.tick = tick;
        this.frame = frame;
        this.radius = radius;
        this.x = x;
        this.y = y;
    }
}
