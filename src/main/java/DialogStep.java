/*
 * Game actor whose numeric type code decides its setup, drawing and per-frame behaviour. The first
 * constructor calls configure, which fills sprites, flags and the animation for the type; the
 * second stores the given branches and flags and sets up nothing more. draw and update then switch
 * on the same type: draw paints the actor and, for type 18, an on-screen prompt, while update
 * hands each frame to a MonsterAI routine and reports whether the gate or NPC routine returned
 * true. addFlag and removeFlag add or remove the value 1 in flags.
 */
import javax.microedition.lcdui.Graphics;

public final class DialogStep extends Actor {

    public int      stage;

    public      boolean     ready = false;

    public    short currentSprite;
    public short[] sprites;
    public      int[]       flags;
    // The chest's closed animation; baseAnimation + 2 is its opening one.
    public int baseAnimation;
    //khoi tao nhan vat
    public DialogStep(int i, int j, short act, int[] flags) {
        type = act;
        x = i;
        y = j;
        configure(flags);
    }

    public DialogStep(int i, int j, short act, int[][] branches, int[] flags) {
    	this.flags = flags;
        type = act;
        x = i;
        y = j;
        this.branches = branches;
    }


    public int[][] branches = null;


    /**
     * Types 10 to 13 ignore the passed flags and use fixed arrays with one sprite each. Types 41,
     * 50, 51 and 18 keep the passed array, so it must be non-null for those. Type 42 leaves flags
     * null.
     */
    private void configure(int[] flags) {
        switch (type) {
            case 10:
                sprites = new short[]{100};
                this.flags = new int[]{0, 1, 5, 6};
                break;
            case 11:
                sprites = new short[]{103};
                this.flags = new int[]{0, 1, 7, 4};
                break;
            case 12:
                sprites = new short[]{101};
                this.flags = new int[]{0, 1, 2};
                break;
            case 13:
                sprites = new short[]{102};
                this.flags = new int[]{0, 1, 3, 8};
                break;
            case 41:
                this.flags = flags;
                setAnimation(Game.npcAnims[8]);
                break;
            case 42:
                setAnimation(Game.npcAnims[1]);
                break;
            case 50:
                this.flags = flags;
                // Item frame index is the stored code minus 100, so a code of 103 shows frame 3 of
                // itemAnim.
                stage = this.flags[0] - 100;
                setAnimation(Game.itemAnim);
                setFrame(stage);
                break;
            case 51:
                this.flags = flags;
                stage = this.flags[0];
                setAnimation(Game.objectAnim);
                setFrame(stage);
                break;
            case 18:
                this.flags = flags;
                stage = 0;
                // Portal art is used on maps of type 2 or when flags[0] is 4; any other case gets
                // the gate art.
                if (Game.mapType(Game.currentMap) == 2 ||  this.flags[0] == 4) {
                    setAnimation(Game.portalAnim);
                }
                else {
                    setAnimation(Game.gateAnim);
                }
                break;
        }
    }

    public final void draw(Graphics g) {
        int sx = screenX(), sy = screenY();

        switch (type) {
            case 0:
                break;
            case 18:
                // A type 18 actor whose flags[0] is 8 is not drawn at all.
                if (flags[0] != 8) {
                    paint(g, sx, sy);
                    if (Game.interactFlags[0] == 1) {
                        // Clip is reset to the whole 240x320 area so the prompt, centred at (120,
                        // 160), can be drawn anywhere on screen.
                        g.setClip(0, 0, 240, 320);
                        // Text depends on the target in interactFlags[1]: 4 asks to confirm
                        // entering a new world, an exit whose first entry is 99 asks only to
                        // confirm, and any other exit says to press 5 to go on.
                        if (Game.interactFlags[1] == 4)
                            Game.drawBorderedText(g, "Ấn xác nhận để vào thế giới mới", 120, 160, Graphics.TOP | Graphics.HCENTER, Game.WHITE, Game.BLUE);
                        else if (Game.findExit(Game.currentMap, Game.interactFlags[1])[0] == 99)
                            Game.drawBorderedText(g, "Ấn xác nhận", 120, 160, Graphics.TOP | Graphics.HCENTER, Game.WHITE, Game.BLUE);
                        else
                            Game.drawBorderedText(g, "Ấn 5 để đi tiếp", 120, 160, Graphics.TOP | Graphics.HCENTER, Game.WHITE, Game.BLUE);
                    }
                    break;
                }
                break;
            case 52:
            case 53:
                break;
            default:

                paint(g, sx, sy);
        }
    }
    
    public final boolean update() {
   
  
        // Only the gate (18) and NPC (41) routines can make update return true.
        boolean flag = false;
        // State -1 waits for the animation to finish, then moves to -2. Until then it returns
        // false without running any type logic.
        if (state == -1) {
            if (isFinished()) {
                setState((byte) -2);
            }
            return false;
        }
        if (!Game.isActive(this)) {
            return false;
        }
        switch (type) {
            case 0:
                MonsterAI.updateIdle(this);
                break;
            case 18:


                if (MonsterAI.updateGate(this)) {
                    flag = true;
                }

                break;
           case 41:
                if (MonsterAI.updateNpc(this)) {
                    flag = true;
                }


                break;
            case 42:
                if (animation == 1) {
                    isFinished();
                }
              
                break;
            case 50:
                MonsterAI.updateItem(this);
                break;
            case 51:
                MonsterAI.updateObject(this);
                break;
            case 53:
                MonsterAI.updateInvisible(this);
                break;
        }
        return flag;
    }

   
    public final void setState(byte state) {
        this.state = state;
    }

    public final void pickSprite(Monster states) {
            // Needs a non-null sprites array, which only types 10 to 13 get from configure. Picks
            // an index in 0 to sprites.length - 1 through Game.randomRange, then starts effect 5
            // and puts the given Monster into state 16.
            currentSprite = sprites[Game.randomRange(0, sprites.length - 1)];
            Game.effects.start(5);
            states.setState((byte) 16);
    }

    // them gia tri 1 vao cuoi neu chua co
    public final void addFlag() {
        // Scans the whole array for a 1 before growing it, so calling this twice adds only one:
        // {0, 5} becomes {0, 5, 1}.
        boolean found = false;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i] == 1) {
                found = true;
            }
        }
        if (!found) {
        	int[] flag_old = flags;
            flags = new int[flags.length + 1];
            for (int i = 0; i < flag_old.length; i++) {
            	flags[i] = flag_old[i];
            }
            flags[flags.length - 1] = 1;
        }
    }

  // bo gia tri 1 ra khoi mang neu co
  public final void removeFlag() {
        boolean found = false;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i] == 1) {
                found = true;
            }
        }
        if (found) {
        	int[] flag_old = flags;
            // Copies into an array one shorter, with s stepping over a 1 when it reaches one. For
            // {0, 1, 5, 6}: i=0 copies 0, i=1 skips to index 2 and copies 5, i=2 copies 6, giving
            // {0, 5, 6}.
            flags = new int[flags.length - 1];
            int s = 0;
            for (int i = 0; i < flags.length; i++) {
            	
                if (flag_old[s] == 1) {
                    s++;
                }
                flags[i] = flag_old[s];
                s++;
            }
        }
    }
}
