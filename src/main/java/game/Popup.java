package game;

/** A score that rises from where it was earned, in screen coordinates, until it is added. */
final class Popup {
    int amount;
    int x;
    int y;
    int age;
    String text;
}
