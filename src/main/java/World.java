/**
 * Puts new monsters into the Game lists.
 */
public final class World {

    /**
     * Loads the monster's per-type data, then lists it: type 99 is the hero (and the controlled
     * actor while none is set), type 96 the partner, any other type an enemy.
     */
    public static void register(Monster m) {
        Game.loadStats(m);
        if (m.type == 99) {
            Game.player = m;
            if (Game.focus == null) {
                Game.focus = m;
            }
        } else if (m.type == 96) {
            Game.partner = m;
        } else {
            for (int i = 0; i < Game.enemies.length; i++) {
                if (Game.enemies[i] == null) {
                    Game.enemies[i] = m;
                    Game.enemyCount++;
                    return;
                }
            }
        }
    }
}
