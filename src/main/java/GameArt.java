import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sprite sheets and shared drawing entities, reached as Game.effectSprites, Game.shadow and
 * so on (Game extends this class through GameScreen and GameWorld).
 *
 * Every sheet is a placeholder: one image filled with one colour per kind of sprite, drawn
 * centred on the entity's point, with boxes and anchors around it (see Sprite). Animation lengths
 * are those of Animations; a few sheets need more steps because the code waits for a later frame
 * (noted where they are made).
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

    /** Actor sheets have one animation per state number. */
    private static final int STATES = 48;
    /** Rows of frameInfo: the hero's step numbers stay below this. */
    private static final int STEPS = 128;

    private static Sprite heroSprite;
    private static Sprite partnerSprite;
    private static Sprite monsterSheet;

    /** Makes every sheet and shared entity. Called once at start, before any map is loaded. */
    public static void load() {
        heroSprite = make(20, 40, 0x2040FF, STATES, Animations.HERO);
        partnerSprite = make(20, 40, 0x40A0FF, STATES, Animations.HERO);
        // The jump crouch (state 18) only has to end before the jump starts: 4 steps.
        lengthen(heroSprite, 18, 4);
        lengthen(partnerSprite, 18, 4);
        monsterSheet = make(24, 24, 0xE02020, STATES, Animations.MONSTER);

        // 0-3 the bodies of bosses 90-93; 4 the type-11 hazard (an animation per facing value);
        // 5 the type-12 swinging hazard (animations 0 and 1).
        // Each body is as big as the boss's halfWidth and halfHeight (MonsterData) make it.
        bossSprites = new Sprite[6];
        int[][] bossSizes = { { 60, 60 }, { 48, 48 }, { 60, 80 }, { 60, 80 } };
        for (int i = 0; i < 4; i++) {
            bossSprites[i] = make(bossSizes[i][0], bossSizes[i][1], 0x901010, STATES, Animations.MONSTER);
        }
        // Boss 92 fires shots 40 and 41 from anchor 0: its front, 20 px above its feet, where a
        // standing hero is.
        short[] mouth = new short[bossSprites[2].anchors[0].length];
        System.arraycopy(bossSprites[2].anchors[0], 0, mouth, 0, mouth.length);
        mouth[0] = 30;
        mouth[1] = 20;
        for (int i = 0; i < bossSprites[2].anchors.length; i++) {
            bossSprites[2].anchors[i] = mouth;
        }
        // Boss 92 fires its second shot at frame 28 of animations 0 and 2 (29 steps); boss 93
        // keeps up its blast over frames 23 to 66 of animation 2 (68 steps).
        lengthen(bossSprites[2], 0, 29);
        lengthen(bossSprites[2], 2, 29);
        lengthen(bossSprites[3], 2, 68);
        bossSprites[4] = make(24, 24, 0xA04000, 8, Animations.MONSTER);
        bossSprites[5] = make(48, 48, 0xA04000, 2, Animations.MONSTER);

        // effectSprites[14] turns through animations 0-32 by heading (BattleUnit types 33-35).
        // [4] has 18 steps: BattleUnit type 19 hurts until its frame 17.
        effectSprites = new Sprite[17];
        for (int i = 0; i < effectSprites.length; i++) {
            effectSprites[i] = make(12, 12, 0xFFE000, 33, i == 4 ? 18 : Animations.EFFECT);
        }
        // shotSprites[11] uses animation 13 (BattleUnit type 24).
        shotSprites = new Sprite[12];
        for (int i = 0; i < shotSprites.length; i++) {
            shotSprites[i] = make(12, 12, 0xFF8000, 14, Animations.EFFECT);
        }
        burstSprites = new Sprite[9];
        for (int i = 0; i < burstSprites.length; i++) {
            burstSprites[i] = make(16, 16, 0xFFFFFF, 1, Animations.EFFECT);
        }
        deathSprites = new Sprite[4];
        for (int i = 0; i < deathSprites.length; i++) {
            deathSprites[i] = make(24, 24, 0x808080, 1, Animations.EFFECT);
        }

        // npcAnims[1] is the switch prop: animation 1 plays once when it is pressed.
        npcAnims = new Sprite[9];
        for (int i = 0; i < npcAnims.length; i++) {
            npcAnims[i] = make(20, 40, 0xFF80C0, 2, Animations.PROP);
        }
        npcAnims[1] = make(24, 12, 0x808000, 2, Animations.PROP);
        itemAnim = make(12, 12, 0x20C020, 1, Animations.PROP);
        // The chest: animation 0 closed, 2 opening (DialogStep.baseAnimation and + 2).
        objectAnim = make(24, 24, 0x8B5A2B, 3, Animations.PROP);
        portalAnim = make(24, 48, 0x00C0C0, 1, Animations.PROP);
        gateAnim = make(24, 48, 0x8040C0, 1, Animations.PROP);

        bladeImages = new Image[12];
        staffImages = new Image[14];
        Image weapon = fill(12, 12, 0xC0C0C0);
        for (int i = 0; i < staffImages.length; i++) {
            staffImages[i] = weapon;
            if (i < bladeImages.length) {
                bladeImages[i] = weapon;
            }
        }

        // Animation 0 under ordinary monsters, 1 under the big ones.
        shadow = entity(make(20, 6, 0x202020, 2, Animations.PROP));
        // overlays[0]: hit sparks (animations 1 and 2); [1], [2], the head, face and arm layers:
        // one row per pose set the hero may ask for.
        overlays = new Entity[3];
        for (int i = 0; i < overlays.length; i++) {
            overlays[i] = entity(make(12, 12, 0xFFFFA0, 16, Animations.EFFECT));
        }
        headLayer = entity(make(12, 12, 0xFFC080, 16, Animations.EFFECT));
        faceLayer = entity(make(12, 12, 0xFFC080, 16, Animations.EFFECT));
        heroArms = entity(make(12, 12, 0x2040FF, 16, Animations.EFFECT));
        // The cutscene opens it up to frame 6.
        cameraSprite = entity(make(24, 24, 0x000000, 1, Animations.EFFECT));
        fader = entity(make(240, 320, 0x000000, 1, Animations.EFFECT));
        // The arms of boss 90: animations 0-3; animation 1 fires at frames 15, 18, 21 and 24, so
        // it has 26 steps.
        leftCursor = entity(make(24, 48, 0xB03030, 4, 26));
        rightCursor = entity(make(24, 48, 0xB03030, 4, 26));
        companion = entity(make(16, 16, 0x00A080, 1, Animations.PROP));
    }

    /**
     * The sheet for a monster type (99 hero, 96 partner, 90-93 bosses, any other type the plain
     * monster), for Monster.setSprite. Each call gives a sprite of its own (see Sprite.copy).
     */
    public static Sprite monsterSprite(int type) {
        Sprite s;
        if (type == 99) {
            s = heroSprite;
        } else if (type == 96) {
            s = partnerSprite;
        } else if (type >= 90 && type <= 93) {
            s = bossSprites[type - 90];
        } else {
            s = monsterSheet;
        }
        return s.copy();
    }

    /** A one-frame sheet over one image, with rows enough for any pose (Entity.load). */
    static Sprite single(Image image) {
        return sheet(image, 16, 1);
    }

    private static Entity entity(Sprite s) {
        Entity e = new Entity();
        e.setSprite(s);
        return e;
    }

    private static Image fill(int w, int h, int color) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        return image;
    }

    private static Sprite make(int w, int h, int color, int animations, int length) {
        return sheet(fill(w, h, color), animations, length);
    }

    /** Gives animation a of s length steps (frame ids 0 to length - 1, like the others). */
    private static void lengthen(Sprite s, int a, int length) {
        short[] steps = new short[length];
        for (short i = 0; i < length; i++) {
            steps[i] = i;
        }
        s.animations[a] = steps;
        s.frameParts = grow(s.frameParts, length);
        s.boxes = grow(s.boxes, length);
        s.anchors = grow(s.anchors, length);
    }

    private static short[][] grow(short[][] rows, int length) {
        if (rows.length >= length) {
            return rows;
        }
        short[][] more = new short[length][];
        for (int i = 0; i < length; i++) {
            more[i] = rows[i < rows.length ? i : 0];
        }
        return more;
    }

    /** animations animations of length steps each, all showing the same frame data. */
    private static Sprite sheet(Image image, int animations, int length) {
        int w = image.getWidth();
        int h = image.getHeight();
        Sprite s = new Sprite();
        s.image = image;
        short[] steps = new short[length];
        for (int i = 0; i < length; i++) {
            steps[i] = (short) i;
        }
        s.animations = new short[animations][];
        for (int a = 0; a < animations; a++) {
            s.animations[a] = steps;
        }
        s.frameInfo = new short[STEPS][];
        for (int i = 0; i < STEPS; i++) {
            s.frameInfo[i] = new short[] { (short) i, 0 };
        }
        short[] parts = { 1, (short) w, (short) h, 30, 0, 0, 0 };
        short[] boxes = { (short) (-w / 2), (short) (-h / 2), (short) w, (short) h,
                0, (short) (-h / 2), (short) w, (short) h,
                (short) -w, (short) -h, (short) (2 * w), (short) (2 * h) };
        short[] anchors = { 0, (short) (-h / 2), 0, 0, (short) (w / 2), 0,
                (short) (w / 2), (short) (-h / 2), (short) (w / 2), (short) (-h / 6),
                (short) (w / 2), (short) (h / 6), (short) (w / 2), (short) (h / 2) };
        s.frameParts = new short[length][];
        s.boxes = new short[length][];
        s.anchors = new short[length][];
        for (int i = 0; i < length; i++) {
            s.frameParts[i] = parts;
            s.boxes[i] = boxes;
            s.anchors[i] = anchors;
        }
        return s;
    }
}
