package game;

/** The heroes' names, by hero index. */
final class ItemNames {
    static final String[] names = { "Ranger", "Gunner", "Sniper", "Blaster", "Stormer", "Flamer", "Twin Shot", "Rocket" };
}
