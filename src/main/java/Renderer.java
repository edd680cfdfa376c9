import javax.microedition.lcdui.Graphics;

/**
 * The camera and the view of the world. cameraX/cameraY are the fixed-point point the camera
 * centres on; Game.viewX/viewY (pixels, top-left) follow from them, the script's pan offset
 * (Game.panX/panY) and the map edges.
 */
public final class Renderer {

    /** While set, the camera stays where it is; focusOn clears it. */
    public static boolean paused;
    public static int cameraX;
    public static int cameraY;

    GameEngine engine;

    /** Centres the camera on the actor at once and drops the script's pan offset. */
    public static void focusOn(Monster m) {
        if (m != null) {
            cameraX = m.x;
            cameraY = m.y;
        }
        Game.panX = 0;
        Game.panY = 0;
        paused = false;
        placeView();
    }

    /** Releases the keys held by the player or by a script task. */
    public void flush() {
        engine.releaseKeys();
    }

    /** The sprite a script unit of this monster type uses. */
    public Sprite spriteFor(short type) {
        return GameArt.monsterSprite(type);
    }

    /** Moves the camera a quarter of the way to the controlled actor each frame. */
    void moveCamera() {
        Monster m = Game.focus;
        if (m != null && !paused) {
            cameraX += (m.x - cameraX) >> 2;
            cameraY += (m.y - cameraY) >> 2;
        }
        placeView();
    }

    private static void placeView() {
        Game.viewX = clamp((cameraX >> 7) - 120 + Game.panX, Game.mapWidth - 240);
        Game.viewY = clamp((cameraY >> 7) - 180 + Game.panY, Game.mapHeight - 320);
    }

    private static int clamp(int v, int max) {
        if (v > max) {
            v = max;
        }
        return v < 0 ? 0 : v;
    }

    /** Tiles, map elements, monsters, units, the partner and hero, then the HUD. */
    void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x80C8F0);
        g.fillRect(0, 0, 240, 320);
        drawTiles(g);
        DialogStep[] actors = Game.actors;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                actors[i].draw(g);
            }
        }
        drawMonsters(g, Game.enemies);
        drawMonsters(g, Game.units);
        BattleUnit[] shots = Game.shots;
        for (int i = 0; i < shots.length; i++) {
            if (shots[i] != null) {
                shots[i].draw(g);
            }
        }
        if (Game.partner != null) {
            drawMonster(g, Game.partner);
        }
        if (Game.player != null) {
            drawMonster(g, Game.player);
        }
        if (Game.companion != null) {
            Game.companion.paint(g, Game.companion.screenX(), Game.companion.screenY());
        }
        g.setClip(0, 0, 240, 320);
        Game.drawHud(g);
        Game.drawOverlay(g);
    }

    private static void drawMonsters(Graphics g, Monster[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                drawMonster(g, list[i]);
            }
        }
    }

    private static void drawMonster(Graphics g, Monster m) {
        g.setClip(0, 0, 240, 320);
        m.draw(g);
        if (m.hit && m.maxHp != 0) {
            m.drawHealthBar(g);
        }
    }

    /** Each tile is a plain rectangle coloured by its code. */
    private static void drawTiles(Graphics g) {
        byte[][] tiles = Game.tiles;
        if (tiles == null) {
            return;
        }
        int row0 = Game.viewY / 24;
        int col0 = Game.viewX / 24;
        for (int row = row0; row <= row0 + 14 && row < tiles.length; row++) {
            for (int col = col0; col <= col0 + 10 && col < tiles[row].length; col++) {
                int code = tiles[row][col];
                if (code == 0) {
                    continue;
                }
                int px = col * 24 - Game.viewX;
                int py = row * 24 - Game.viewY;
                switch (code) {
                case 31:
                    g.setColor(0x404040);
                    g.fillRect(px, py + 10, 24, 4);
                    break;
                case 33:
                    g.setColor(0x8B5A2B);
                    g.fillTriangle(px, py + 24, px + 24, py + 24, px + 24, py);
                    break;
                case 34:
                    g.setColor(0x8B5A2B);
                    g.fillTriangle(px, py, px, py + 24, px + 24, py + 24);
                    break;
                case 39:
                    g.setColor(0x6B8E23);
                    g.fillRect(px, py, 24, 24);
                    g.setColor(0x2F4F2F);
                    g.drawLine(px + 4, py, px + 4, py + 23);
                    g.drawLine(px + 19, py, px + 19, py + 23);
                    break;
                default:
                    g.setColor(tileColour(code));
                    g.fillRect(px, py, 24, 24);
                    g.setColor(0x000000);
                    g.drawRect(px, py, 23, 23);
                    break;
                }
            }
        }
    }

    private static int tileColour(int code) {
        switch (code) {
        case 30:
            return 0x808080;
        case 32:
            return 0xC0A060;
        case 35:
            return 0xC0F0FF;
        case 36:
        case 37:
            return 0x505070;
        case 38:
        case 40:
            return 0x606060;
        default:
            return code < 30 ? 0xA0A0A0 : 0x8B5A2B;
        }
    }
}
