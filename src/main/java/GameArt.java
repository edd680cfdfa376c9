import javax.microedition.lcdui.Image;

/**
 * The sprite sheets and shared drawing entities, reached as Game.effectSprites, Game.shadow and
 * so on (Game extends this class through GameScreen and GameWorld).
 */
public class GameArt {

    public static Sprite[] effectSprites;
    public static Sprite[] bossSprites;
    public static Sprite[] shotSprites;
    public static Sprite[] burstSprites;
    public static Sprite[] deathSprites;
    public static Sprite[] npcAnims;
    public static Sprite itemAnim;
    public static Sprite objectAnim;
    public static Sprite portalAnim;
    public static Sprite gateAnim;
    public static Image[] bladeImages;
    public static Image[] staffImages;
    public static Entity shadow;
    public static Entity[] overlays;
    public static Entity headLayer;
    public static Entity faceLayer;
    public static Entity heroArms;
    public static Entity cameraSprite;
    public static Entity fader;
    public static Entity leftCursor;
    public static Entity rightCursor;
    public static Entity companion;
}
