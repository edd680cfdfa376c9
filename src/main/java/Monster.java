/*
 * Models one map actor: an ordinary monster, a boss (types 90 to 93), a breakable obstacle (types
 * 35 to 37) or the hero body (type 99). Positions are fixed point, with x >> 7 giving pixels, and
 * the map is a grid of 24-pixel tiles read from Game.tiles. Each frame tick picks an AI routine
 * from type and attackMode while actionDelay is zero, then runs decideAction for gravity and tile
 * collision, then counts its timers down. Once state is -1 and the death animation ends, tick pays
 * rewards or rewrites tiles and moves to state -2. setState and setStateQuiet keep state, the
 * airborne flags and the animation in step.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor {

    public int hp;
    public int maxHp;
    public int attack;
    public int defense;
    public int level;
    public int agility;
    public int accuracy;
    public int evasion;
    public int critRate;
    public int magic;
    public int magicDefense;
    public int reward;
    public int expValue;
    public int goldValue;
    public int dropChance;
    public int dropItem;
    /**
     * Gates the AI in tick: zero runs the type's routine, a negative value sends the actor to
     * MonsterAI.updateState instead, and a positive value is only decremented once per tick.
     */
    public int actionDelay = 0;
    /**
     * Fixed-point x at construction; patrol turns the actor round once it is more than 60 pixels
     * from this point.
     */
    public int homeX;
    public String name = null;
    public byte[] skills = null;
    public byte[] resistances = null;
    public byte[][] animData = null;
    public byte element;
    public byte race;
    public byte size;
    public byte rank;
    public byte behavior;
    public byte aggression;
    public byte sightRange;
    public byte attackRange;
    public byte moveType;
    public byte spawnGroup;
    /**
     * Row of animData whose entries [1] and [3], each plus 5, split the frames of state 23 into
     * the three overlay rows chosen in drawItems.
     */
    public byte special4Row;
    public byte comboCount;
    public byte skillCount;
    public byte palette;
    public int halfWidth;
    public int halfHeight;
    public int gravity;
    public int jumpPower;
    public int baseJumpPower;
    /**
     * Runs from 10 down to 1 across calls to drawHealthBar. It restarts at 10 and clears hit each
     * time it reaches 0.
     */
    public int hitTimer = 10;
    public boolean hit = false;
    public boolean stunned = false;
    public boolean flying;
    /**
     * While above zero, decideAction does nothing, so the actor neither falls nor checks
     * collisions. tick lowers it by one each frame.
     */
    public byte stunTime = 0;
    public int groupId;
    public int deathEffect;
    public boolean floating;
    public boolean inAir = false;
    public boolean charging = false;
    /**
     * Set at the end of every tick, so during the next tick it holds the state the actor ended the
     * last frame in. setState(5) and the type 99 dash handling read it.
     */
    public byte previousState;
    public int recoverLimit;
    /**
     * isRecovering reports true while this is above recoverLimit. tick lowers it only while it is
     * above the limit, so it settles at recoverLimit and never goes below it.
     */
    public int recoverTimer = 0;
    public byte hitCount;
    public int comboTimer;
    public byte targetIndex;
    public int attackTimer;
    public byte poisonTime = 0;
    public byte slowTime = 0;
    public byte frameCounter = 0;
    public boolean knockback = false;
    public boolean dying = false;
    /**
     * draw reads element 0 for every live, non-obstacle actor other than types 90 and 99, so the
     * array has to be assigned before the first draw. markAlert sets that element and clearAlert
     * clears it.
     */
    public boolean[] tauntFlags = null;
    /**
     * Number of markAlert calls the caption waits for: with 20, it shows from the 21st call
     * onward.
     */
    public int tauntDelay = 20;
    public int tauntTicks = 0;
    /**
     * The full constructor adds a random value from -3 to 3 to it.
     */
    public int speedJitter = 0;
    public int[][] hitBoxes = null;
    /**
     * resolveCollision(3) subtracts entry [3][0] from jumpPower on every landing of type 39, so
     * each bounce is weaker than the one before.
     */
    public short[][] speedTable = null;
    public boolean dropped = false;
    public byte[] itemSlots;
    /**
     * Chooses the ground AI in tick: 0 walker, 1 chaser, 2 hopper, and any other value runs no
     * ground routine. On stage 76 the constructor sets 1 for every type except 34.
     */
    public byte attackMode = 0;
    public byte patrolSeed;
    /**
     * Random value from 10 to 50, rolled once in the full constructor and copied into patrolSeed.
     */
    public byte patrolRoll;
    /**
     * Lowered by one each tick while above zero.
     */
    public byte cooldown;
    /**
     * Spark animation frame picked at random from 0 to 7 when a hit cycle starts in drawHealthBar.
     */
    public byte sparkStyle = 0;
    /**
     * Frame of the facing-dependent spark. drawHealthBar cycles it 0 to 3 and holds it at 0 once
     * hitTimer drops below 6.
     */
    public byte sparkFrame = 0;
    // Members the AI, BattleUnit and EventScript read: the per-type data loaded by Game.loadStats,
    // the rows of animData that each attack uses, and counters of the AI's own.
    public byte combo1Row;
    public byte doubleJumpRow;
    public byte combo2Row;
    public byte combo3Row;
    public byte charge1Row;
    public byte charge2Row;
    public byte charge3Row;
    public byte special2Row;
    public byte special1Row;
    public byte special3Row;
    public byte landingRow;
    public byte airAttackRow;
    public byte[] pathData;
    public int[][] tileCosts;
    public byte[] attackFrames;
    public int hitCountLimit;
    public int hopTimer;
    public int spriteSet;
    public int lastDir;
    public int wobble;
    public int fireType;
    public boolean spawned;
    public int shield;
    public int stance;
    public boolean commanded;
    public int rewardChance;
    public int curMap;
    public int formID;
    public int shotCount;
    public int shotRange;
    public int lx;

    /**
     * Builds a live monster at the given position. It registers with World, then, unless
     * Game.isObstacle says otherwise, starts in state 1 with random jitter and patrol values. Last
     * it fetches the display name. Any hp set here replaces the value that the type's stats give.
     */
    public Monster(final int tileX, final int tileY, short monsterType, byte startFacing, boolean flying, int groupId,
            final int level) {
        this.flying = flying;
        this.groupId = groupId;
        type = monsterType;
        x = Game.toFixed(tileX);
        homeX = x;
        y = Game.toFixed(tileY);
        facing = startFacing;
        this.level = level;
        // Registration comes before the obstacle test, so obstacles are registered too but never
        // get a state here.
        World.register(this);
        if (!Game.isObstacle(this)) {
            setState((byte) 1);
            speedJitter += Game.randomRange(-3, 3);
            // Copying the new state means the first setState(5) sees a previous state of 1, not 0.
            previousState = state;
            patrolRoll = (byte) Game.randomRange(10, 50);
            patrolSeed = patrolRoll;
            // Type 20 gets 20000 HP on stage 0 and one HP on stage 4. On other stages its HP is
            // left as it was.
            if (type == 20) {
                if (Game.stageId == 0) {
                    maxHp = 20000;
                    hp = maxHp;
                } else if (Game.stageId == 4) {
                    maxHp = 1;
                    hp = maxHp;
                }
            }
            // On stage 0 these four types get one HP, so any hit that deals damage defeats them.
            if ((type == 24 || type == 22 || type == 33 || type == 25) && Game.stageId == 0) {
                maxHp = 1;
                hp = maxHp;
            }
            if (Game.stageId == 76 && type != 34) {
                attackMode = (byte) 1;
            }
        }
        name = Game.monsterName(type);
        // Type 93 always starts facing 0, whatever startFacing was passed.
        if (type == 93) {
            this.setFacing((byte) 0);
        }
    }

    /**
     * Builds a bare type 99 actor with two zeroed item slots. It sets no state, no name and no
     * patrol values, so the caller has to set these before tick or drawHealthBar uses them.
     */
    public Monster(final int tx, final int ty) {
        this.itemSlots = (new byte[] { 0, 0 });
        this.x = Game.toFixed(tx);
        this.y = Game.toFixed(ty);
        this.type = 99;
        World.register(this);
    }

    /**
     * Builds a typed actor with a name but no state, random values or stage adjustments. Unlike
     * the full constructor, it also skips the obstacle test.
     */
    public Monster(final int tx, final int ty, short monsterType) {
        this.itemSlots = (new byte[] { 0, 0 });
        this.x = Game.toFixed(tx);
        this.y = Game.toFixed(ty);
        this.type = monsterType;
        World.register(this);
        name = Game.monsterName(type);
    }

    /**
     * Paints the actor at its screen position. Live non-obstacles first get a shadow on the ground
     * below them. Bosses 90 and 93, and types 20, 24 and 91, use the larger shadow animation 1.
     * Type 90 also draws a cursor on each side, and type 99 is drawn layer by layer. Dead actors
     * and obstacles are painted plainly.
     */
    public final void draw(final Graphics g) {
        int sx = this.screenX();
        int sy = this.screenY();
        if (state != -1 && !Game.isObstacle(this)) {
            // The shadow is drawn at this ground height, not at sy, so it stays on the floor while
            // the actor is in the air.
            int groundY = MonsterAI.findGroundY(x, y, this);
            switch (type) {
            case 20:
            case 24:
            case 90:
            case 91:
            case 93:
                Game.shadow.setAnimation(1);
                break;

            default:
                Game.shadow.setAnimation(0);
                break;
            }
            // State 22 hides the shadow. applyStateRefresh also leaves the facing alone in that
            // state.
            if (state != 22) {
                Game.shadow.setFacing(facing);
                Game.shadow.paint(g, sx, groundY + Game.groundOffset + Game.scrollY);
            }
            switch (type) {
            case 90:
                this.paint(g, sx, sy);
                // The cursors sit 35 pixels (24 + 11) either side of the centre and 40 pixels
                // above it. The right cursor is drawn on the left and the left cursor on the
                // right.
                Game.leftCursor.paint(g, sx + 24 + 11,
                        sy - 40);
                Game.rightCursor.paint(g, sx - 24 - 11,
                        sy - 40);
                return;

            case 99:
                drawItems(g, sx, sy);
                return;

            default:
                // The caption appears only while the alert flag is set and tauntTicks has passed
                // tauntDelay. It is drawn before the body, 43 pixels above sy, so the body paints
                // over any overlap.
                if (tauntFlags[0] && tauntTicks > tauntDelay) {
                    Game.drawBorderedText(
                            g,
                            "Coi thường chạy nhanh hơn tôi",
                            sx,
                            sy - 48
                                    + 5, Graphics.TOP | Graphics.HCENTER, Game.WHITE, Game.BLUE);
                }
                this.paint(g, sx, sy);
                return;
            }
        }
        this.paint(g, sx, sy);
    }

    /**
     * Draws the hero's current frame part by part. The parameters are screen coordinates that hide
     * the x and y fields. Each part takes four shorts, starting at index 3. The first short is a
     * layer code and the fourth picks a row of Animations.frameTable. Codes below 30 select an
     * equipment layer, and 30 or more draw the sprite's own piece.
     */
    private void drawItems(final Graphics g, final int x, final int y) {
        if (!this.shown) {
            this.shown = true;
        }
        short pose;
        // frameOverrides, when present, replaces the pose column stored in the sprite's frame
        // table for every part of the frame.
        if (this.frameOverrides == null) {
            pose = this.sprite.frameInfo[this.frame][1];
        } else {
            pose = this.frameOverrides[this.frame];
        }
        final int part = this.currentFrame();
        final short partCount = this.sprite.frameParts[part][0];
        int j = 3;
        int layer;
        short anim;
        for (int i = 0; i < partCount; i++) {
            // Layer ranges: 0 to 6 head, 7 to 10 face, 11 to 14 overlay 1, 15 and 16 overlay 2, 17
            // to 24 arms, 25 to 29 weapon. Subtracting each range's first code gives the index
            // inside that layer.
            layer = this.sprite.frameParts[part][(0 + j)] & 0xff;
            anim = this.sprite.frameParts[part][3 + j];
            if (layer < 30) {
                if (layer < 7) {
                    // The head is drawn only while equipment slot 0 is filled. With nothing
                    // equipped, head parts are skipped.
                    if (Game.profile.getEquipped(0) != null) {
                        final int[] arrayCoordinate = this
                                .anchorFor(0, true,
                                        true);
                        Game.headLayer.x = arrayCoordinate[0];
                        Game.headLayer.y = arrayCoordinate[1];
                        Game.headLayer
                                .setPose(0, layer - 0, Animations.frameTable[anim][pose]);
                        Game.headLayer.paint(g, Game.headLayer.screenX(),
                                Game.headLayer.screenY());
                    }
                } else if (layer < 11) {
                    // The face is placed from the head layer's position: its own position is never
                    // set, and it paints at the head layer's screen coordinates.
                    final int[] arrayCoordinate = this
                            .anchorFor(0, true,
                                    true);
                    Game.headLayer.x = arrayCoordinate[0];
                    Game.headLayer.y = arrayCoordinate[1];
                    Game.faceLayer.setPose(0, layer - 7, Animations.frameTable[anim][pose]);
                    Game.faceLayer.paint(g, Game.headLayer.screenX(),
                            Game.headLayer.screenY());
                } else if (layer < 15) {
                    final int[] arrayCoordinate = this
                            .anchorFor(1, false, false);
                    int row = 0;
                    // States 10, 11 and 24 use overlay row 1, states 12 and 44 use row 2, and
                    // every other state uses row 0, except state 23.
                    switch (this.state) {
                    case 10:
                    case 11:
                    case 24:
                        row = 1;
                        break;

                    case 12:
                    case 44:
                        row = 2;
                        break;

                    case 23:
                        // Example: with entries [1] = 2 and [3] = 6 in that row, frames 0 to 6 use
                        // row 2, frames 7 to 10 use row 1, and frame 11 onward uses row 0.
                        if (this.frame < this.animData[this.special4Row][1] + 5) {
                            row = 2;
                            break;
                        }
                        if (this.frame < this.animData[this.special4Row][3] + 5) {
                            row = 1;
                            break;
                        }
                        row = 0;
                        break;

                    default:
                        break;
                    }
                    Game.overlays[1].setPose(row, layer - 11,
                            Animations.frameTable[anim][pose]);
                    Game.overlays[1].paint(g, arrayCoordinate[0]
                            + x, arrayCoordinate[1]
                            + y);
                } else if (layer < 17) {
                    final int[] arrayCoordinate = this
                            .anchorFor(1, false, false);
                    Game.overlays[2].setPose(0, layer - 15,
                            Animations.frameTable[anim][pose]);
                    Game.overlays[2].paint(g, arrayCoordinate[0]
                            + x, arrayCoordinate[1]
                            + y);
                } else if (layer < 25) {
                    final int[] arrayCoordinate = this
                            .anchorFor(2, false, false);
                    int row = 0;
                    // States 31 and 35 to 40 each pick their own arm row. Any other state uses row
                    // 0.
                    switch (this.state) {
                    case 31:
                        row = 5;
                        break;

                    case 35:
                        row = 6;
                        break;

                    case 36:
                        row = 7;
                        break;

                    case 37:
                        row = 2;
                        break;

                    case 38:
                        row = 4;
                        break;

                    case 39:
                        row = 3;
                        break;

                    case 40:
                        row = 1;
                        break;

                    default:
                        break;
                    }
                    Game.heroArms.setPose(row, layer - 17,
                            Animations.frameTable[anim][pose]);
                    Game.heroArms.paint(g, arrayCoordinate[0]
                            + x, arrayCoordinate[1] + y);
                } else if (Game.weaponId != -1) {
                    final int[] arrayCoordinate = this
                            .anchorFor(1, false, false);
                    // By default the weapon is drawn from heroArms in row 8. Ids 0, 2, 3 and 4
                    // instead build a new Entity from a blade or staff image for each part drawn.
                    // The other ids keep heroArms and only change the row.
                    int row = 8;
                    Entity weapon = Game.heroArms;
                    switch (Game.weaponId) {
                    case 0:
                        row = 1;
                        weapon = new Entity();
                        weapon.load(Game.bladeImages[0]);
                        break;

                    case 1:
                        row = 13;
                        break;

                    case 2:
                        row = 0;
                        weapon = new Entity();
                        weapon.load(Game.staffImages[8]);
                        break;

                    case 3:
                        row = 13;
                        weapon = new Entity();
                        weapon.load(Game.bladeImages[11]);
                        break;

                    case 4:
                        row = 0;
                        weapon = new Entity();
                        weapon.load(Game.staffImages[13]);
                        break;

                    case 5:
                        row = 14;
                        break;

                    case 6:
                        row = 15;
                        break;

                    case 7:
                        row = 10;
                        break;

                    case 8:
                        row = 12;
                        break;

                    case 9:
                        row = 11;
                        break;

                    case 10:
                        row = 9;
                        break;

                    default:
                        break;
                    }
                    weapon.setPose(row, layer - 25,
                            Animations.frameTable[anim][pose]);
                    weapon.paint(g, arrayCoordinate[0]
                            + x, arrayCoordinate[1]
                            + y);
                }
            } else if (this.sprite.mirrored) {
                this.sprite.drawPartMirrored(g, x, y, part, pose,
                        j);
            } else {
                this.sprite.drawPart(g, x, y, part, pose,
                        j);
            }
            j += 4;
        }
    }

    /**
     * Draws the health bar, the name and the hit sparks. It also advances the hit-spark cycle one
     * step per call. The clip is reset to the whole 240 by 320 area so the bar is not cut off by
     * an earlier clip.
     */
    public final void drawHealthBar(final Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(255, 0, 0);
        int health;
        int max;
        // Type 99 gets a 22-pixel red bar 35 pixels above the actor. Every other type gets a
        // 30-pixel yellow bar 40 pixels above it, and only they have a name shown. Both branches
        // replace the colour set just before.
        switch (type) {
        case 99:
            health = 22;
            max = 35;
            g.setColor(16711680);
            break;
        default:
            health = 30;
            max = 40;
            g.setColor(16776960);
            break;

        }
        // The width uses integer division and maxHp must not be zero. Example: hp 50 of 200 on a
        // 30-pixel bar gives 30 * 50 / 200 = 7 pixels.
        final int barHealth = health * hp / maxHp;
        final int centerPos = screenX() - (health >> 1);
        g.fillRect(centerPos, this.screenY() - max,
                barHealth, 5);
        g.setColor(0);
        g.drawRect(centerPos, this.screenY() - max,
                health, 5);
        if (type != 99) {
            g.setColor(26163);
            g.drawString(name, centerPos,
                    this.screenY() - max - 1, Graphics.BOTTOM | Graphics.LEFT);
        }
        // One hit lasts 10 calls. At 10 a new spark style is rolled. At 8 to 10, animation 1 plays
        // frames 0 to 2. At 6 to 9, the facing-dependent animation 2 plays.
        if (hitTimer == 10) {
            sparkStyle = (byte) Game.randomRange(0, 7);
        }
        if (hitTimer > 5 && hitTimer < 10) {
            this.drawBadge(g, 2, facing, sparkFrame);
        }
        if (hitTimer > 7) {
            this.drawBadge(g, 1, sparkStyle, 10
                    - hitTimer);
        }
        ++sparkFrame;
        // sparkFrame loops 0 to 3. It is pinned to 0 once hitTimer is below 6, so the next hit
        // starts its directional spark from frame 0.
        if (sparkFrame > 3 || hitTimer < 6) {
            sparkFrame = 0;
        }
        --hitTimer;
        if (hitTimer <= 0) {
            hitTimer = 10;
            hit = false;
        }
    }

    /**
     * Shows one frame of overlays[0] on the actor. The overlay is shared, so every call sets the
     * animation, flip and frame again before painting.
     */
    private void drawBadge(final Graphics g, final int animation, final byte flip, final int frameIndex) {
        Game.overlays[0].setAnimation(animation);
        Game.overlays[0].setFacing(flip);
        Game.overlays[0].setFrame(frameIndex);
        Game.overlays[0].paint(g, this.screenX(),
                this.screenY());
    }

    /**
     * Advances the actor by one frame. It returns false once the actor is finished with (state -2)
     * or Game.isRemoved reports it gone, and true otherwise. Dying, the AI and the countdown
     * timers are all handled here.
     */
    public final boolean tick() {
        if (state == -2) {
            return false;
        }
        if (state == -1) {
            // Death results are applied once: the death animation must finish first, and both
            // branches then set state -2, which makes later calls return at once.
            if (this.isFinished()) {
                if (!Game.isObstacle(this)) {
                    Game.profile.killCounter.add(type);
                    // Each kill adds its type to the kill counter and grants reward times
                    // Game.rewardRate. The drop is rolled before the type switch, even for bosses,
                    // which always drop their own item.
                    Game.award(reward * Game.rewardRate);
                    this.setState((byte) -2);
                    final int dropId = Game.rollDrop(Game.stageId);
                    switch (type) {
                    case 90: {
                        if (Party.members[1].status == 3) {
                            Game.triggerEvent(20);
                        }
                        Game.spawnDrop(12, x, y);
                        // Bosses 90 and 93 place object 18 near the bottom-right corner of the map
                        // and write code 39 into two cells. Example: with a 480 by 240 map, bx =
                        // 400 and by = 171, which is cell column 16 and row 7, so tiles[6][17] and
                        // tiles[6][18] are set.
                        final int bx = Game.mapWidth
                                - 72
                                - 8;
                        final int by = Game.mapHeight
                                - 72 + 3;
                        Game.spawnObject(bx, by, (short) 18, new int[] { 0 });
                        final int indexY = by / 24;
                        final int indexX = bx / 24;
                        Game.tiles[indexY - 1][indexX + 1] = 39;
                        Game.tiles[indexY - 1][indexX + 2] = 39;
                        break;
                    }

                    case 91:
                        Game.spawnDrop(13, x, y);
                        break;

                    case 92:
                        Game.spawnDrop(14, x, y);
                        break;

                    case 93: {
                        if (Party.members[5].status == 3) {
                            Game.triggerEvent(22);
                        }
                        Game.spawnDrop(15, x, y);
                        final int bx = Game.mapWidth
                                - 72
                                - 8;
                        final int by = Game.mapHeight
                                - 72 + 3;
                        Game.spawnObject(bx, by, (short) 18, new int[] { 0 });
                        final int indexY = by / 24;
                        final int indexX = bx / 24;
                        Game.tiles[indexY - 1][indexX + 1] = 39;
                        Game.tiles[indexY - 1][indexX + 2] = 39;
                        break;
                    }

                    default:
                        if (!Game.dropsDisabled()) {
                            Game.spawnDrop(dropId, x, y);
                        }
                        break;

                    }
                } else {
                    // A destroyed obstacle writes code 30 into the cells around it. Type 35 fills
                    // two columns by three rows above it, type 36 fills two columns by four rows
                    // around it, and type 37 fills the three cells straight above it. isPathClear
                    // turns patrolling monsters at stacks of code 30.
                    switch (type) {
                    case 35: {
                        final int indexY = (this.y >> 7) / 24;
                        final int indexX = (this.x >> 7) / 24;
                        Game.tiles[indexY - 1][indexX] = 30;
                        Game.tiles[indexY - 1][indexX - 1] = 30;
                        Game.tiles[indexY - 2][indexX] = 30;
                        Game.tiles[indexY - 2][indexX - 1] = 30;
                        Game.tiles[indexY - 3][indexX] = 30;
                        Game.tiles[indexY - 3][indexX - 1] = 30;
                        break;
                    }

                    case 36: {
                        final int indexY = (this.y >> 7) / 24;
                        final int indexX = (this.x >> 7) / 24;
                        Game.tiles[indexY + 1][indexX] = 30;
                        Game.tiles[indexY][indexX] = 30;
                        Game.tiles[indexY + 1][indexX + 1] = 30;
                        Game.tiles[indexY][indexX + 1] = 30;
                        Game.tiles[indexY - 1][indexX] = 30;
                        Game.tiles[indexY - 1][indexX + 1] = 30;
                        Game.tiles[indexY - 2][indexX] = 30;
                        Game.tiles[indexY - 2][indexX + 1] = 30;
                        break;
                    }

                    case 37: {
                        final int indexY = (this.y >> 7) / 24;
                        final int indexX = (this.x >> 7) / 24;
                        Game.tiles[indexY - 1][indexX] = 30;
                        Game.tiles[indexY - 2][indexX] = 30;
                        Game.tiles[indexY - 3][indexX] = 30;
                        break;
                    }

                    default:
                        break;
                    }

                    this.setState((byte) -2);
                }
            }
            return !Game.isRemoved(this);
        }
        // The AI and physics run only in game mode 0. In every mode the timers below still count
        // down and previousState is updated.
        if (Game.gameMode == 0) {
            if (floating) {
                // Floating types skip decideAction and knockback. Types 19, 22, 23 and 30 follow
                // the actionDelay rule like walkers do. The four bosses act only when actionDelay
                // is zero. Types 38 and 40 act every tick.
                switch (type) {
                case 19:
                case 22:
                case 23:
                case 30:
                    if (actionDelay == 0) {
                        MonsterAI.updateCombat(this);
                        break;
                    }
                    if (actionDelay < 0) {
                        MonsterAI.updateState(this);
                    }
                    break;

                case 38:
                    MonsterAI.swooperAct(this);
                    break;

                case 40:
                    MonsterAI.railCarrierAct(this);
                    break;

                case 90:
                    if (actionDelay == 0) {
                        MonsterAI.firstBossAct(this);
                    }
                    break;

                case 91:
                    if (actionDelay == 0) {
                        MonsterAI.secondBossAct(this);
                    }
                    break;

                case 92:
                    if (actionDelay == 0) {
                        MonsterAI.thirdBossAct(this);
                    }
                    break;

                case 93:
                    if (actionDelay == 0) {
                        MonsterAI.fourthBossAct(this);
                    }
                    break;

                default:
                    break;
                }
            } else {
                // Ground actors run their AI first, then decideAction applies gravity and
                // collision to whatever velocities the AI set. Type 39 always uses bouncerAct,
                // whatever its attackMode.
                if (actionDelay == 0) {
                    switch (type) {
                    case 39:
                        MonsterAI.bouncerAct(this);
                        break;
                    default:
                        switch (attackMode) {
                        case 0:
                            MonsterAI.walkerAct(this);
                            break;
                        case 1:
                            MonsterAI.chaserAct(this);
                            break;
                        case 2:
                            MonsterAI.hopperAct(this);
                            break;
                        default:
                            break;
                        }
                        break;
                    }
                } else if (actionDelay < 0) {
                    MonsterAI.updateState(this);
                }
                this.decideAction();
                // Knockback is used once: one wander step, then the flag is cleared.
                if (knockback) {
                    this.wander();
                    knockback = false;
                }
            }
        }
        // Saved after the AI and physics have run, so the next tick's setState calls compare
        // against the state this frame ended in.
        this.previousState = this.state;
        if (this.stunTime > 0) {
            -- this.stunTime;
        }
        if (this.actionDelay > 0) {
            -- this.actionDelay;
        }
        if (this.cooldown > 0) {
            -- this.cooldown;
        }
        if (this.recoverTimer > this.recoverLimit) {
            -- this.recoverTimer;
        }
        return !Game.isRemoved(this);
    }

    /**
     * Pushes the actor 5 pixels away from the player and 5 pixels up. x is kept between 24 +
     * halfWidth + 1 and mapWidth - halfWidth - 1, and y is kept at or below 24 + halfHeight. Type
     * 99 only moves up.
     */
    public final void wander() {
        final int meX = x - Game.player.x;
        final int defaultY = Game.toFixed(24) + Game.toFixed(halfHeight);
        final int moveAmnt = Game.toFixed(5);
        final int backBoundary = Game.toFixed(Game.mapWidth - halfWidth - 1);
        final int forwardBoundary = Game.toFixed(24 + halfWidth
                + 1);
        if (type != 99) {
            // An actor left of the player, or at the same x when meX is not negative, moves right.
            if (meX < 0) {
                this.x -= moveAmnt;
                if (this.x <= forwardBoundary) {
                    this.x = forwardBoundary;
                }
            } else {
                this.x += moveAmnt;
                if (this.x >= backBoundary) {
                    this.x = backBoundary;
                }
            }
        }
        this.y -= moveAmnt;
        if (this.y < defaultY) {
            this.y = defaultY;
        }
    }

    /**
     * Each call sets the alert flag and counts one more tick toward the caption delay in draw.
     */
    public final void markAlert() {
        tauntFlags[0] = true;
        tauntTicks++;
    }

    public final void clearAlert() {
        tauntFlags[0] = false;
        tauntTicks = 0;
    }

    /**
     * Switches facing between 0 and 2. Any facing other than 2 becomes 2. It uses setStateQuiet so
     * the current animation is reapplied with the new facing without resetting stateTime.
     */
    public final void toggleDirection() {
        if (this.facing == 2) {
            this.facing = 0;
            this.setStateQuiet(this.state);
            return;
        }
        this.facing = 2;
        this.setStateQuiet(this.state);
    }

    public final boolean isRecovering() {
        if (this.recoverTimer > recoverLimit) {
            return true;
        }
        return false;
    }

    /**
     * Handles vertical movement and landing for one tick, switching states as the actor rises,
     * falls, lands or walks off an edge. It does nothing while stunned. resolveCollision also
     * snaps y to the floor or ceiling it finds.
     */
    public final void decideAction() {
        if (this.stunTime == 0) {
            if (this.inAir) {
                // Rising: gravity first, then the ceiling test with the new speed. A bump stops
                // the rise. Otherwise the actor moves, and when the speed reaches zero or turns
                // downward it switches to falling state 3, unless it is in state 6 or 10.
                if (this.velocityY < 0) {
                    this.charging();
                    if (this.resolveCollision(2)) {
                        this.velocityY = 0;
                        if (this.state != 6 && this.state != 10) {
                            if (this.type == 39) {
                                this.setStateQuiet((byte) 3);
                                return;
                            }
                            this.setState((byte) 3);
                            return;
                        }
                    } else {
                        this.y += this.velocityY;
                        if (this.velocityY >= 0 && this.state != 6 && this.state != 10) {
                            if (this.type == 39) {
                                this.setStateQuiet((byte) 3);
                                return;
                            }
                            this.setState((byte) 3);
                            return;
                        }
                    }
                } else {
                    // Falling: gravity, then the landing test. If nothing is under the feet within
                    // this tick's fall, the actor just drops by velocityY.
                    this.charging();
                    if (!this.resolveCollision(3)) {
                        this.y += this.velocityY;
                        return;
                    }
                    // Landing: from state 5 the actor stays in 5 and only clears the flags, state
                    // 6 becomes 7, and state 8 becomes 5. Type 99 goes to 42, type 39 bounces or
                    // stops, and every other actor goes to state 1.
                    switch (this.state) {
                    case 5:
                        this.inAir = false;
                        this.charging = false;
                        break;

                    case 6:
                        this.setState((byte) 7);
                        break;

                    case 8:
                        this.setState((byte) 5);
                        this.inAir = false;
                        this.charging = false;
                        break;

                    default:
                        if (this.type == 99) {
                            this.setState((byte) 42);
                            break;
                        }
                        if (this.type == 39) {
                            // Bounce height scales with impact speed. Example: jumpPower 10
                            // falling at 23 pixels per tick gives 10 pixels, and at 7 pixels per
                            // tick gives 10 * 7 / 23 = 3. The bouncer jumps again only if this is
                            // more than stepHeight plus 3 pixels.
                            final int dx = Game.toFixed(this.jumpPower
                                    * (this.velocityY >> 7) / 23);
                            if (dx > Game.stepHeight + Game.toFixed(3)) {
                                this.velocityY = -Game.toFixed(
                                        this.jumpPower);
                                this.setStateQuiet((byte) 2);
                                break;
                            }
                            this.velocityY = 0;
                            if (this.velX > 0) {
                                this.setStateQuiet((byte) 0);
                            } else {
                                this.setStateQuiet((byte) 1);
                            }
                            // Once the bouncer settles, its jumpPower, which shrinks on each
                            // landing, is restored to the base value for the next jump.
                            this.jumpPower = this.baseJumpPower;
                            break;
                        }
                        this.setState((byte) 1);
                        break;
                    }
                    // Type 39 keeps the vertical speed set above, so a bounce launches on the next
                    // tick. Everyone else stops vertically.
                    if (this.type != 39) {
                        this.velocityY = 0;
                        return;
                    }
                }
            } else {
                switch (this.state) {
                case 4:
                    // States 4 and 5 turn into falling state 8 when the ground disappears, and
                    // state 7 turns into 6. Other states follow the default rules below.
                    if (!this.resolveCollision(0)) {
                        this.setState((byte) 8);
                        return;
                    }
                    break;

                case 5:
                    if (!this.resolveCollision(0)) {
                        this.setState((byte) 8);
                        return;
                    }
                    break;

                case 7:
                    if (!this.resolveCollision(0)) {
                        this.frameCounter = 0; // walked off the ledge
                        this.setState((byte) 6);
                        return;
                    }
                    break;

                default:
                    if (!this.resolveCollision(0)) {
                        if (this.type == 99) {
                            // Type 99 hands its horizontal speed to the camera scroll when it
                            // walks off an edge. It adds 3 pixels when the previous state was the
                            // current form's state 0 and the frame is past 9 - 4 * heroForm, for
                            // example past frame 9 in form 0 or past frame 5 in form 1.
                            Game.scrollX = this.velX;
                            if (this.previousState == Game.stateMap[Game.heroForm][0]
                                    && this.frame > 9 - (Game.heroForm << 2)) {
                                Game.scrollX += Game.toFixed(3);
                            }
                        }
                        if (this.type == 39) {
                            this.setStateQuiet((byte) 3);
                            return;
                        }
                        if (this.gravity > 0) {
                            this.setState((byte) 3);
                            return;
                        }
                        // without gravity the monster floats instead of falling
                        this.floating = true;
                    }
                    break;

                }
            }
        }
    }

    /**
     * Moves the actor by velX in its facing direction: facing 0 moves right, any other facing
     * moves left. canMove may already have pushed x against a wall when it refuses.
     */
    public final void advance() {
        if (this.facing == 0) {
            if (this.canMove(this.velX)) {
                this.x += this.velX;
                return;
            }
        } else if (this.canMove(-this.velX)) {
            this.x -= this.velX;
        }
    }

    /**
     * Looks at the cell under the leading edge after one step, reading the row below the feet
     * pushed down by gravity's pixels. It reports blocked only when that cell and the one beneath
     * it are both code 30.
     */
    private boolean isPathClear() {
        boolean moveOK = true;
        final int feet = ((this.y >> 7) + this.halfHeight + (this.gravity >> 7)) / 24;
        int moveAmnt = this.velX >> 7;
        if (this.facing == 2) {
            moveAmnt = -moveAmnt;
        }
        final int front = ((this.x >> 7) + this.halfWidth + moveAmnt) / 24;
        final int back = ((this.x >> 7) - this.halfWidth + moveAmnt) / 24;
        if (this.facing == 2) {
            if (Game.tiles[feet][back] == 30) {
                if (Game.tiles[feet + 1][back] == 30) {
                    moveOK = false;
                }
            }
        } else {
            if (Game.tiles[feet][front] == 30) {
                if (Game.tiles[feet + 1][front] == 30) {
                    moveOK = false;
                }
            }
        }

        return moveOK;
    }

    /**
     * Walks at half of velX and turns round at a wall, at a blocked path from isPathClear, or past
     * 60 pixels from homeX. 480 << 4 is 7680 in fixed point, which is 60 pixels.
     */
    public final void patrol() {
        final int walkDist = this.x - this.homeX;
        boolean lessThanMax = true;
        if (this.facing == 0) {
            if (walkDist > 480 << 4) {
                lessThanMax = false;
            }
            if (this.canMove(this.velX)
                    && lessThanMax && this.isPathClear()) {
                this.x += this.velX >> 1;
            } else {
                this.toggleDirection();
            }
        } else {
            if (walkDist < -480 << 4) {
                lessThanMax = false;
            }
            if (this.canMove(-this.velX)
                    && lessThanMax && this.isPathClear()) {
                this.x -= this.velX >> 1;
            } else {
                this.toggleDirection();
            }
        }
    }

    private void charging() {
        // accelerate downwards, capping the fall speed
        if (this.state == 28) {
            if (this.velocityY < Game.toFixed(3)) {
                this.velocityY += gravity;
                if (this.velocityY > Game.toFixed(3)) {
                    this.velocityY = Game.toFixed(3);
                }
            }
        } else {
            if (this.velocityY < Game.toFixed(23)) {
                this.velocityY += gravity;
                if (this.velocityY > Game.toFixed(23)) {
                    this.velocityY = Game.toFixed(23);
                }
            }
        }
    }

    /**
     * Returns whether a horizontal move of moveAmnt is free of walls. It checks every row from
     * head to feet in the column the leading edge would enter, and any code above 34 blocks the
     * move. A zero move takes the leftward branch. When blocked, x is snapped flush against the
     * wall cell.
     */
    public final boolean canMove(final int moveAmnt) {

        final int feet = ((this.y >> 7) + this.halfHeight) / 24;
        final int middle = (this.x >> 7) / 24;
        int back;
        int front;

        if (moveAmnt > 0) {
            front = ((this.x >> 7) + this.halfWidth + (moveAmnt >> 7)) / 24;
            for (int verticalTile = ((this.y >> 7) - this.halfHeight) / 24;
                    verticalTile <= feet; verticalTile++) {
                if (Game.tiles[verticalTile][front] == 38
                        || Game.tiles[verticalTile][front] == 40
                        || Game.tiles[verticalTile][front] > 34) {
                    // A slope under the middle of the feet (33 moving right, 34 moving left) lets
                    // the move through, so climbing a slope is not treated as hitting a wall.
                    if (Game.tiles[feet][middle] == 33) {
                        return true;
                    }
                    // Snaps the right edge one pixel short of the wall cell. Example: wall column
                    // 10 with halfWidth 8 puts x at pixel 231.
                    this.x = (front * 24 - this.halfWidth - 1) << 7;
                    // The bouncer loses half its horizontal speed and turns to face away from the
                    // wall.
                    if (this.type == 39) {
                        this.velX >>= 1;
                        this.facing = 2;
                    }
                    if (Game.tiles[feet][middle] != 39) {
                        this.triggerTrap(feet);
                    }
                    return false;
                }
            }
        } else {
            back = ((this.x >> 7) - this.halfWidth + (moveAmnt >> 7))
                    / 24;
            for (int verticalTile = ((this.y >> 7) - this.halfHeight) / 24;
                    verticalTile <= feet; verticalTile++) {
                if (Game.tiles[verticalTile][back] == 38
                        || Game.tiles[verticalTile][back] == 40
                        || Game.tiles[verticalTile][back] > 34) {
                    if (Game.tiles[feet][middle] == 34) {
                        return true;
                    }
                    this.x = (back + 1) * 24 + this.halfWidth << 7;
                    if (this.type == 39) {
                        this.velX >>= 1;
                        this.facing = 0;
                    }
                    if (Game.tiles[feet][middle] != 39) {
                        this.triggerTrap(feet);
                    }
                    return false;
                }
            }
        }

        return true; // valid movement
    }

    /**
     * For type 99 falling in state 3 only. It scans the column beside it on the facing side, one
     * left for facing 2 and one right otherwise, from head to feet. Any code 39 there switches it
     * to state 28, which clears its vertical speed and falls at the slower cap.
     */
    private void triggerTrap(final int feet) {
        // a monster of type 99 walking into a trap tile changes state
        if (this.type == 99) {
            if (this.state == 3) {
                if (this.facing == 2) {
                    final int middle = (this.x >> 7) / 24 - 1;
                    for (int verticalTile = ((this.y >> 7) - this.halfHeight) / 24;
                            verticalTile <= feet;
                            verticalTile++) {
                        if (Game.tiles[verticalTile][middle] == 39) {

                            this.setState((byte) 28);
                        }
                    }
                    return;
                }
                final int middle = (this.x >> 7) / 24 + 1;
                for (int verticalTile = ((this.y >> 7) - this.halfHeight) / 24;
                        verticalTile <= feet;
                        verticalTile++) {
                    if (Game.tiles[verticalTile][middle] == 39) {

                        this.setState((byte) 28);
                    }
                }
            }
        }
    }

    /**
     * Checks the tiles around the actor and snaps y onto a floor, slope or ceiling. Modes 0, 1 and
     * 17 test the ground, 2 tests the ceiling while rising, and 3 tests for a landing while
     * falling. It returns true only when a surface was found; codes below 32 count as empty.
     */
    private boolean resolveCollision(final int mode) {
        switch (mode) {
        case 0:
        case 1:
        case 17: {
            // walking on the ground
            int feet = ((this.y >> 7) + this.halfHeight + 23) / 24;
            int centreVertical = ((this.y >> 7) + this.halfHeight) / 24;
            final int endHorizontal = ((this.x >> 7) + this.halfWidth)
                    / 24;
            final int startHorizontal = ((this.x >> 7) - this.halfWidth)
                    / 24;
            final int middleTile = (this.x >> 7) / 24;

            // Sunk into a solid cell: with a slope cell above, the actor rises a full tile.
            // Otherwise, if a neighbouring slope leads in and the cell above is open, it is lifted
            // to rest on top of this cell.
            if (Game.tiles[centreVertical][middleTile] > 34) {
                if (Game.tiles[centreVertical - 1][middleTile] != 33
                        && Game.tiles[centreVertical - 1][middleTile] != 34) {
                    if ((Game.tiles[centreVertical][middleTile - 1] == 33
                            || Game.tiles[centreVertical][middleTile + 1] == 34)
                            && Game.tiles[centreVertical - 1][middleTile] < 32) {
                        this.y = Game.toFixed(centreVertical * 24 - this.halfHeight
                                - 1);
                        feet = ((this.y >> 7) + this.halfHeight + (Game.stepHeight >> 7))
                                / 24;
                        centreVertical = ((this.y >> 7) + this.halfHeight)
                                / 24;
                    }
                } else {
                    this.y -= Game.toFixed(24);
                    feet = ((this.y >> 7) + this.halfHeight + (Game.stepHeight >> 7))
                            / 24;
                    centreVertical = ((this.y >> 7) + this.halfHeight)
                            / 24;
                }
            }

            // Both foot corners over empty cells means no ground. Code 32 counts as ground here.
            if (Game.tiles[feet][startHorizontal] <= 32 && Game.tiles[feet][endHorizontal] <= 32
                    && Game.tiles[feet][startHorizontal] != 32 && Game.tiles[feet][endHorizontal] != 32) {
                break;
            }

            // Slopes are tried before flat ground, and the middle column wins over the corners.
            // Tile 33 uses edgeDistance 0 or 2 and tile 34 uses 1 or 3, so the feet follow the
            // slope surface at the actor's x.
            if (Game.tiles[centreVertical][middleTile] == 33) {
                this.y = Game.toFixed(centreVertical * 24 - this.halfHeight
                        + edgeDistance(0));
            } else if (Game.tiles[feet][middleTile] == 33) {
                this.y = Game.toFixed(feet * 24 - this.halfHeight
                        + edgeDistance(0));
            } else if (Game.tiles[centreVertical][middleTile] == 34) {
                this.y = Game.toFixed(centreVertical * 24 - this.halfHeight
                        + edgeDistance(1));
            } else if (Game.tiles[feet][middleTile] == 34) {
                this.y = Game.toFixed(feet * 24 - this.halfHeight
                        + edgeDistance(1));
            } else if (Game.tiles[feet][startHorizontal] < 32
                    && Game.tiles[feet][endHorizontal] == 33) {
                this.y = Game.toFixed(feet * 24 - this.halfHeight
                        + edgeDistance(2));
            } else if (Game.tiles[feet][endHorizontal] < 32
                    && Game.tiles[feet][startHorizontal] == 34) {
                this.y = Game.toFixed(feet * 24 - this.halfHeight
                        + edgeDistance(3));
            } else {
                // normal ground, 1 pixel below feet
                this.y = Game.toFixed(feet * 24 - this.halfHeight - 1);

                // Types 39 and 96 ignore special floors. Code 35 at the middle, at the right edge
                // when facing 2, or at the left edge when facing 0 starts state 5 unless already
                // in 5, 6 or 7. Otherwise code 36 at either edge shifts the actor by -9 and code
                // 37 by 9 through MonsterAI.moveAlong.
                if (this.type != 39 && this.type != 96) {
                    if (Game.tiles[feet][middleTile] != 35
                            && (this.facing != 2 || Game.tiles[feet][endHorizontal] != 35)
                            && (this.facing != 0 || Game.tiles[feet][startHorizontal] != 35)) {
                        if (Game.tiles[feet][endHorizontal] != 36
                                && Game.tiles[feet][startHorizontal] != 36) {
                            if (Game.tiles[feet][endHorizontal] == 37
                                    || Game.tiles[feet][startHorizontal] == 37) {
                                MonsterAI.moveAlong(9, this);
                            }
                        } else {
                            MonsterAI.moveAlong(-9, this);
                        }
                    } else if (this.state != 5 && this.state != 6 && this.state != 7) {
                        this.setState((byte) 5);
                    }
                }
            }
            return true;
        }

        case 2: {
            // moving upwards: check the ceiling
            final int centreVertical = ((this.y >> 7) + this.halfHeight)
                    / 24;
            final int middleTile = (this.x >> 7) / 24;
            if (Game.tiles[centreVertical][middleTile] > 34
                    && (Game.tiles[centreVertical - 1][middleTile] == 33
                            || Game.tiles[centreVertical - 1][middleTile] == 34)) {
                this.y -= Game.toFixed(24);
            }
            // reach is this tick's rise in pixels. A multiple of 24 is cut by one so the loop does
            // not test a row beyond the one the head actually enters. Example: a rise of 10 pixels
            // tests only the row 10 pixels above the head.
            int reach = Game.absolute(this.velocityY >> 7);
            if (reach % 24 == 0) {
                reach--;
            }
            final int endHorizontal = ((this.x >> 7) + this.halfWidth)
                    / 24;
            final int startHorizontal = ((this.x >> 7) - this.halfWidth)
                    / 24;
            for (int offset = 0; offset <= reach; offset += 24) {
                int ceiling;
                if (offset + 24 > reach) {
                    ceiling = ((this.y >> 7) - this.halfHeight - reach) / 24;
                } else {
                    ceiling = ((this.y >> 7) - this.halfHeight - (offset + 24)) / 24;
                }
                // Only codes above 32 stop a rise, so code 32 holds up a falling actor but lets a
                // rising one pass through.
                if (Game.tiles[ceiling][startHorizontal] > 32 || Game.tiles[ceiling][endHorizontal] > 32) {
                    this.y = Game.toFixed((ceiling + 1) * 24 + this.halfHeight);
                    return true;
                }
            }
            break;
        }

        case 3: {
            // falling: find a landing position
            boolean onSlope = true;
            int startVertical = ((this.y >> 7) + this.halfHeight)
                    / 24;
            final int fall = Game.absolute(this.velocityY >> 7);
            int endVertical = ((this.y >> 7) + this.halfHeight + fall) / 24;
            final int middleTile = (this.x >> 7) / 24;

            if (Game.tiles[startVertical][middleTile] > 34) {
                if (Game.tiles[startVertical - 1][middleTile] != 33
                        && Game.tiles[startVertical - 1][middleTile] != 34) {
                    if ((Game.tiles[startVertical][middleTile - 1] == 33
                            || Game.tiles[startVertical][middleTile + 1] == 34)
                            && Game.tiles[startVertical - 1][middleTile] < 32) {
                        this.y = Game.toFixed(startVertical * 24 - this.halfHeight - 1);
                        startVertical = ((this.y >> 7) + this.halfHeight) / 24;
                        endVertical = ((this.y >> 7) + this.halfHeight + fall) / 24;
                    }
                } else {
                    this.y -= Game.toFixed(24);
                    startVertical = ((this.y >> 7) + this.halfHeight) / 24;
                    endVertical = ((this.y >> 7) + this.halfHeight + fall) / 24;
                }
            }

            // When the fall stays inside one tile row, only a slope under the actor's middle can
            // catch it; otherwise the caller moves the actor by speedY itself.
            if (startVertical == endVertical && Game.tiles[startVertical][middleTile] != 33
                    && Game.tiles[startVertical][middleTile] != 34) {
                return false;
            }

            final int endHorizontal = ((this.x >> 7) + this.halfWidth)
                    / 24;
            final int startHorizontal = ((this.x >> 7) - this.halfWidth)
                    / 24;
            final byte leftTile = Game.tiles[endVertical][startHorizontal];
            final byte rightTile = Game.tiles[endVertical][endHorizontal];
            if (leftTile <= 32 && rightTile <= 32 && leftTile != 32 && rightTile != 32) {
                break;
            }

            // A slope catches the actor only when its surface lies within this tick's fall. If it
            // is further down, false is returned and decideAction keeps the actor falling.
            if (Game.tiles[startVertical][middleTile] == 33) {
                if (edgeDistance(0) + (startVertical - 1) * 24 > (this.y >> 7)
                        + this.halfHeight + fall) {
                    return false;
                }
                this.y = Game.toFixed(startVertical * 24 - this.halfHeight + edgeDistance(0));
            } else if (Game.tiles[endVertical][middleTile] == 33) {
                if (edgeDistance(2) + startVertical * 24 > (this.y >> 7)
                        + this.halfHeight + fall) {
                    return false;
                }
                this.y = Game.toFixed(startVertical * 24 - this.halfHeight + edgeDistance(2));
            } else if (Game.tiles[startVertical][middleTile] == 34) {
                if (edgeDistance(1) + (startVertical - 1) * 24 > (this.y >> 7)
                        + this.halfHeight + fall) {
                    return false;
                }
                this.y = Game.toFixed(startVertical * 24 - this.halfHeight + edgeDistance(1));
            } else if (Game.tiles[endVertical][middleTile] == 34) {
                if (edgeDistance(3) + startVertical * 24 > (this.y >> 7)
                        + this.halfHeight + fall) {
                    return false;
                }
                this.y = Game.toFixed(startVertical * 24 - this.halfHeight + edgeDistance(3));
            } else {
                // With a 33 or 34 slope at the corners, landing is put off by returning false. The
                // actor keeps falling until a slope cell lies under its middle.
                if (Game.tiles[endVertical][startHorizontal] < 32 && Game.tiles[endVertical][endHorizontal] == 33
                        || Game.tiles[endVertical][startHorizontal] == 33 && Game.tiles[startVertical][endHorizontal] == 33) {
                    return false;
                }
                if (Game.tiles[endVertical][endHorizontal] < 32 && Game.tiles[endVertical][startHorizontal] == 34
                        || Game.tiles[endVertical][endHorizontal] == 34 && Game.tiles[startVertical][startHorizontal] == 34) {
                    return false;
                }
                onSlope = false;
                this.y = Game.toFixed(endVertical * 24 - this.halfHeight - 1);
                // A flat landing on code 35 starts state 5, using the same edge rule as ground
                // mode. Types 39 and 96 are exempt.
                if (this.type != 39 && this.type != 96
                        && (Game.tiles[endVertical][middleTile] == 35
                                || this.facing == 2 && Game.tiles[startVertical][endHorizontal] == 35
                                || this.facing == 0 && Game.tiles[startVertical][startHorizontal] == 35)
                        && this.state != 5 && this.state != 6
                        && this.state != 7) {
                    this.setState((byte) 5);
                }
            }

            // Landing on a slope also speeds the bouncer up horizontally, by one eighth of the
            // bounce amount computed in decideAction.
            if (this.type == 39) {
                if (onSlope) {
                    this.velX += Game.toFixed(this.jumpPower * (this.velocityY >> 7)
                            / 23) >> 3;
                }
                this.jumpPower -= this.speedTable[3][0];
            }
            return true;
        }

        default:
            break;
        }

        return false;
    }

    /**
     * Returns how many pixels into a tile the slope surface lies at the actor's x. Mode 0 falls
     * from 23 to 0 across a tile, mode 1 rises from 0 to 23, and modes 2 and 3 add a tile for the
     * row below. Example: at pixel x 50, mode 0 gives 23 - 2 = 21.
     */
    public final int edgeDistance(final int mode) {
        int val = 0;
        switch (mode) {
        case 0:
            val = 23 - (this.x >> 7) % 24;
            break;
        case 1:
            val = (this.x >> 7) % 24;
            break;
        case 2:
            val = 23 - (this.x >> 7) % 24 + 24;
            break;
        case 3:
            val = ((this.x >> 7) % 24) + 24;
            break;
        default:
            break;
        }
        // Values on a tile boundary are moved one pixel inward: 0 becomes 1, and 24 or 48 become
        // 23 or 47, so a snapped y never sits exactly on a row edge.
        if (val % 24 == 0) {
            // this value should not be 0
            if (val == 0) {
                val++;
            } else {
                val--;
            }
        }
        return val;
    }

    /**
     * Starts a jump at jumpPower pixels per tick upward, or 5 more while charging. State 2 then
     * marks the actor airborne.
     */
    public final void jump() {
        if (this.charging) {
            this.velocityY = -Game.toFixed(this.jumpPower + 5);
        } else {
            this.velocityY = -Game.toFixed(this.jumpPower);
        }
        this.setState((byte) 2);
    }

    /**
     * Changes state and restarts its animation. It resets stateTime, updates the airborne and
     * charging flags and handles the special states. For type 99 a non-negative state is first
     * mapped through Game.stateMap for the current hero form, so the cases below test the mapped
     * value.
     */
    public final void setState(final byte newState) {
        this.stateTime = 0;

        if (this.type == 99 && newState >= 0) {
            this.state = Game.stateMap[Game.heroForm][newState];
        } else {
            this.state = newState;
        }
        // Only state 42 keeps the dying flag. Entering any other state clears it.
        if (this.state != 42) {
            this.dying = false;
        }

        switch (this.state) {
        case -2:
            break;

        case -1:
            // Obstacles 35 to 37 play animation 1 of their own sprite. Every other type switches
            // to the death sprite chosen by deathEffect.
            switch (this.type) {
            case 35:
            case 36:
            case 37:
                this.setAnimation(1);
                break;
            default:
                this.setAnimation(0);
                this.setSprite(Game.deathSprites[this.deathEffect]);
                break;
            }
            break;

        // Jump and fall states set inAir, which sends decideAction into its airborne branch on the
        // next tick.
        case 2:
        case 3:
        case 6:
        case 8:
            this.inAir = true;
            this.applyStateRefresh();
            break;

        case 4:
        case 10:
        case 18:
            this.applyStateRefresh();
            break;

        case 5:
            if (this.previousState == 5) {
                // allow for sequential passes
                this.applyState();
                break;
            }
            this.applyStateRefresh();
            break;

        // Entering any of states 20 to 23 sets Game.alertRaised.
        case 20:
        case 21:
        case 22:
        case 23:
            Game.alertRaised = true;
            this.applyStateRefresh();
            break;

        // State 28 stops vertical motion. charging() then caps the fall at 3 pixels per tick.
        case 28:
            this.charging = false;
            this.velocityY = 0;
            this.applyStateRefresh();
            break;

        default:
            this.inAir = false; // not falling
            this.charging = false; // not charging
            this.applyStateRefresh();
            break;
        }

        // Leaving dash state 17 ends Game.dashing for the hero. On the first change after the
        // dash, cameraState[3] takes the value in cameraState[4].
        if (this.type == 99 && this.state != 17) {
            Game.dashing = false;
            if (this.previousState == 17) {
                Game.cameraState[3] = Game.cameraState[4];
            }
        }
    }

    /**
     * Starts the state's animation through setAnimation and reapplies facing, except in state 22.
     */
    private void applyStateRefresh() {
        this.setAnimation(this.state);
        if (this.state != 22) {
            this.setFacing(this.facing);
        }
    }

    /**
     * Uses changeAnimation in place of setAnimation. It is used for a repeated state 5 and by
     * setStateQuiet.
     */
    private void applyState() {
        this.changeAnimation(this.state);
        this.setFacing(this.facing);
    }

    /**
     * Changes the state number without resetting stateTime or the charging and dying flags. States
     * 0 to 3 update inAir, and only states 0 to 3 and 9 reapply the animation. For type 99
     * newState goes through Game.stateMap for the current hero form.
     */
    public final void setStateQuiet(final byte newState) {
        if (this.type == 99) {
            this.state = Game.stateMap[Game.heroForm][newState];
        } else {
            this.state = newState;
        }
        switch (this.state) {
        case 0:
        case 1:
            this.inAir = false; // not falling
            this.applyState();
            break;
        case 2:
        case 3:
            this.inAir = true;
            this.applyState();
            break;
        case 9:
            this.applyState();
            break;
        default:
            break;
        }
        // Type 91 always reapplies its animation, even in states the switch leaves alone.
        if (this.type == 91) {
            this.applyState();
        }
    }
}
