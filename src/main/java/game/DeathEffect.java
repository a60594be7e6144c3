package game;

/** An enemy flung off the level after its death; age counts its frames. */
final class DeathEffect {
    Enemy enemy;
    boolean movingLeft;
    int age;
}
