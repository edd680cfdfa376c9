/**
 * Runs the per-frame behaviour of monsters, the hero, the partner, two cursor entities and
 * DialogStep triggers. A caller picks the method for an entity; the method reads the entity's
 * state, type and animation frame, moves it, fires effects and switches state when a phase ends.
 * Boss phases and hero special-move data live in static fields, so every caller shares them rather
 * than each monster holding its own. Steering helpers (chaseTo, moveToPoint, moveStepTo) head
 * straight for a goal and snap onto it, while pushForward, moveAlong and applyMomentum shift x
 * only where canMove allows. Tile lookups turn a position into pixels with >> 7 and into a tile
 * index by dividing by 24, and hitboxes and projectiles go out through Game.spawnHitbox and
 * Game.spawnBullet.
 */
public final class MonsterAI {
   /**
    * Set by updateIdle when the player enters a trigger area; while it is true, every updateIdle
    * call returns before testing its area.
    */
   public static boolean detected = false;
   /**
    * Scratch array for heroAct modes 21, 22 and 23. Each mode allocates it on frame 0 and
    * sets it to null when its animation finishes, so only one of these scripts can be running at a
    * time. moveToPoint also reads index 4 as the speed for typeCode 99, which needs a mode-22
    * layout to be in place.
    */
   public static int[] scriptVars;
   /**
    * Phase index of secondBossAct, 0 to 12, which also selects the speedTable row read during that
    * phase.
    */
   public static byte chaseState = 0;
   /**
    * Frame counter for the secondBossAct movement legs. moveToPoint uses it, through toFixed, as
    * the speed of a type-91 monster, so such a monster speeds up by one unit for each frame a leg
    * lasts.
    */
   public static byte stateTimer = 0;
   /**
    * Phase index of thirdBossAct, 0 to 3, also used as its speedTable row.
    */
   public static byte patrolState = 0;
   /**
    * Pixel x that splits the arena; it is compared against toFixed(turnPoint) to pick the second
    * boss's facing and the third boss's attack animations.
    */
   public static int turnPoint = 0;
   /**
    * Phase index of fourthBossAct, 0 to 4, also used as its speedTable row.
    */
   public static byte spawnState = 0;
   /**
    * Speed, before toFixed, that moveToPoint uses for a type-93 monster.
    */
   public static byte wanderRange = 0;
   /**
    * Phase index of firstBossAct, 0 to 7, also used as its speedTable row.
    */
   public static byte bossState = 0;
   /**
    * Speed, before toFixed, that moveToPoint uses for a type-90 monster; firstBossAct sets it per
    * phase (6 for the side dash, 1 and then 2 during the descent, 5 for the second roam).
    */
   public static byte hitRange = 0;
   /**
    * One-shot setup flag reused by several firstBossAct phases. Which value means the setup has
    * already run differs from phase to phase.
    */
   public static boolean bossWaiting = false;
   /**
    * Multi-use value in firstBossAct: a random target x in phases 0, 1 and 6, a retarget counter
    * in phases 2 and 5, the side sign in phase 3, and a step index in phase 4.
    */
   public static int bossTimer = 0;
   /**
    * Pixel goal of the roaming phases in firstBossAct. It is kept between frames, so the random
    * jitter added when the boss leaves the box builds up over several frames.
    */
   public static int targetX = 0;
   public static int targetY = 0;
   /**
    * Step per frame that updateCompanion moves the companion by. It starts at toFixed(2) and can
    * rise to toFixed(23); near the player it is pulled down to at most toFixed(8) and then eases
    * to toFixed(3).
    */
   public static int cameraSpeed = Game.toFixed(2);

   /**
    * Knockback and recovery handling. The grounded branch always returns, so the airborne switch
    * runs only when floating is false.
    */
   public static void updateState(Monster mon) {
      // Floating monsters take this branch and always return at its end. State 1 animates only
      // while hopTimer is negative, state 13 flees, and any other state drifts on momentum until
      // isRecovering turns false.
      if(mon.floating) {
         switch(mon.state) {
         case 1:
            if(mon.hopTimer < 0) {
               mon.walkOrTurn();
               return;
            }
            break;
         case 13: {
            // Flee rule: by default run away from the focus, heading right when mon.x is greater
            // than focus.x. Reaching an edge at exactly 36 or mapWidth - 12 pixels starts a
            // 35-frame timer that forces the opposite direction. chaseTo snaps x onto the edge,
            // and that snap is what lets the == tests match.
            int fleeRight = 0;
            int leftEdge = Game.toFixed(36);
            int rightEdge = Game.toFixed(Game.mapWidth - 12);
            if(mon.x > Game.focus.x) {
               fleeRight = 1;
            }

            if(mon.x == leftEdge) {
               fleeRight = 1;
               mon.timer = 35;
            }

            if(mon.x == rightEdge) {
               fleeRight = 0;
               mon.timer = -35;
            }

            // A positive timer forces right and counts down, and a negative one forces left and
            // counts up. After touching the left edge, for example, the monster heads right for 35
            // frames whatever the focus does.
            if(mon.timer > 0) {
               fleeRight = 1;
               --mon.timer;
            }

            if(mon.timer < 0) {
               fleeRight = 0;
               ++mon.timer;
            }

            // pushForward turns facing 2 into a negative step, so 2 is the left-facing value. A
            // monster heading right while facing 2 turns first, and one heading left while facing
            // 0 turns first.
            if(fleeRight != 0) {
               if(mon.facing == 2) {
                  mon.toggleDirection();
                  mon.setFacing(mon.facing);
               }

               chaseTo(rightEdge, mon.y, mon);
            } else {
               if(mon.facing == 0) {
                  mon.toggleDirection();
                  mon.setFacing(mon.facing);
               }

               chaseTo(leftEdge, mon.y, mon);
            }

            mon.walkOrTurn();
            return;
         }
         default:
            // Momentum drift for every other floating state. Type 30 also moves one unit toward
            // larger y each frame while its y is below the focus's y.
            applyMomentum(mon);
            if(mon.type == 30 && mon.y < Game.focus.y) {
               mon.y += Game.toFixed(1);
            }

            if(mon.isRecovering()) {
               mon.walkOrTurn();
               return;
            }

            if(mon.lastDir != 0) {
               mon.lastDir = 0;
            }

            // Recovered: types 23 and 19 resume fleeing in state 13, and all others return to
            // state 1. lastDir is zeroed first so no leftover momentum carries over.
            if(mon.type != 23 && mon.type != 19) {
               mon.setState((byte)1);
               break;
            }

            mon.setState((byte)13);
            return;
         }

         return;
      }

      // Grounded monsters; states without a case here are left untouched.
      switch(mon.state) {
      case 1:
         if(mon.hopTimer < 0) {
            mon.walkOrTurn();
            return;
         }
         break;
      // Slide. spriteSet counts down the remaining slide frames. Each frame moves 23 - facing
      // pixels in the sign of lastDir (23 when facing 0, 21 when facing 2), but only where canMove
      // allows. When the count reaches zero the monster goes to state 8 if inAir, else to state 5.
      case 4: {
         mon.walkOrTurn();
         if(mon.spriteSet <= 0) {
            if(mon.inAir) {
               mon.setState((byte)8);
               return;
            }

            mon.setState((byte)5);
            return;
         }

         --mon.spriteSet;
         int step = Game.toFixed(23 - mon.facing);
         if(mon.lastDir < 0) {
            if(mon.canMove(-step)) {
               mon.x -= step;
               return;
            }
            break;
         }

         if(mon.canMove(step)) {
            mon.x += step;
         }
         break;
      }
      // Ground recovery after a slide or knockback. Type 96 skips the tile test and stays in state
      // 5 without animating here.
      case 5:
         applyMomentum(mon);
         if(mon.type != 96) {
            // row is the first tile row whose top is at or below the feet: feet at pixel 100 give
            // (100 + 23) / 24 = 5, and feet at pixel 96 give 119 / 24 = 4.
            int row = ((mon.y >> 7) + mon.halfHeight + 23) / 24;
            int col = (mon.x >> 7) / 24;
            int leftCol = ((mon.x >> 7) - mon.halfWidth) / 24;
            int rightCol = ((mon.x >> 7) + mon.halfWidth) / 24;
            // While tile 35 lies under the centre column, or under the side column picked by
            // facing (the right column for facing 2, the left one for facing 0), the monster keeps
            // being pushed along its facing instead of recovering.
            if(Game.tiles[row][col] != 35 && (mon.facing != 2 || Game.tiles[row][rightCol] != 35) && (mon.facing != 0 || Game.tiles[row][leftCol] != 35)) {
               // Off tile 35 it waits for isRecovering to end. It then clears lastDir and fireType
               // and records the stopping x as homeX before returning to state 1.
               if(mon.isRecovering()) {
                  mon.walkOrTurn();
                  break;
               }

               if(mon.lastDir != 0) {
                  mon.lastDir = 0;
               }

               if(mon.fireType != 0) {
                  mon.fireType = 0;
               }

               mon.homeX = mon.x;
               mon.setState((byte)1);
               return;
            }

            // Pushes toFixed(12) >> 7 pixels per frame toward the facing side, subject to the
            // canMove check inside pushForward.
            pushForward(Game.toFixed(12) >> 7, mon);
            mon.walkOrTurn();
         }
         break;
      case 6:
         applyMomentum(mon);
         mon.walkOrTurn();
         return;
      // Stun, split into phases by frameCounter. Counts 0 to 7 drift on momentum while looping
      // frames 0 to 1, and counts 8 up to hitCountLimit hold frame 2. Past hitCountLimit it waits
      // for the animation to finish, then returns to state 1 with the counter at 0 and homeX at
      // the current x.
      case 7:
         if(mon.frameCounter < 8) {
            applyMomentum(mon);
            mon.setFrameRange(0, 1);
         } else if(mon.frameCounter > mon.hitCountLimit) {
            if(mon.isFinished()) {
               if(mon.lastDir != 0) {
                  mon.lastDir = 0;
               }

               if(mon.fireType != 0) {
                  mon.fireType = 0;
               }

               mon.setState((byte)1);
               mon.frameCounter = 0;
               mon.homeX = mon.x;
               if(mon.lastDir != 0) {
                  mon.lastDir = 0;
               }
            }
         } else {
            mon.setFrameRange(2, 2);
         }

         mon.frameCounter++;
         return;
      // Airborne knockback drifts until isRecovering turns false, then hands over to state 3.
      case 8:
         applyMomentum(mon);
         if(mon.isRecovering()) {
            mon.walkOrTurn();
            return;
         }

         mon.setState((byte)3);
         return;
      default:
         break;
      }
   }

   /**
    * Pushes the player and partner toward negative x while they overlap bounds part 1 of this
    * monster. timer cycles 1 to 8 (8 becomes 9 and wraps to 1) and serves as the push distance in
    * pixels, so the push grows over each cycle. moveAlong applies it only where canMove allows.
    */
   public static void swooperAct(Monster mon) {
      ++mon.timer;
      if(mon.timer > 8) {
         mon.timer = 1;
      }

      // Players in state -1, 20, 21, 22 or 23 are not pushed. The partner test sits inside the
      // same check, so the partner is not pushed either while the player is in one of those
      // states.
      if(Game.player != null && Game.player.state != -1 && Game.player.state != 21 && Game.player.state != 23 && Game.player.state != 22 && Game.player.state != 20) {
         int[] bounds = mon.getBounds(1, true, true);
         if(Entity.intersects(bounds, Game.player.getBounds(0, true, true))) {
            moveAlong(-mon.timer, Game.player);
         }

         if(Game.partner != null && Entity.intersects(bounds, Game.partner.getBounds(0, true, true))) {
            moveAlong(-mon.timer, Game.partner);
         }
      }

      mon.walkOrTurn();
   }

   /**
    * spawned marks that the player is attached. It is set when a player in state 3 overlaps the
    * carrier and passes isBehindTarget, and cleared as soon as the two stop overlapping. On
    * capture the player gets zero vertical speed and state 29, and followRail then keeps them
    * pinned to the carrier.
    */
   public static void railCarrierAct(Monster mon) {
      if(Game.player != null && Game.player.state != -1) {
         if(Entity.intersects(mon.getBounds(0, true, true), Game.player.getBounds(0, true, true))) {
            // The !spawned test makes the capture run once per contact, so the player is not
            // snapped again every frame while still overlapping.
            if(!mon.spawned && Game.player.state == 3 && isBehindTarget(mon)) {
               mon.spawned = true;
               Game.player.velocityY = 0;
               Game.player.setState((byte)29);
            }
         } else {
            mon.spawned = false;
         }
      }

      followRail(mon);
   }

   /**
    * True when the player's top edge (y minus halfHeight), moved by this frame's velocityY, would
    * pass below mon.y. In that case the player is snapped so that edge sits exactly on mon.y; with
    * mon.y at 100 and halfHeight 20, player.y becomes 120 in pixels.
    */
   private static boolean isBehindTarget(Monster mon) {
      if(Game.player.y + Game.player.velocityY - Game.toFixed(Game.player.halfHeight) > mon.y) {
         Game.player.y = mon.y + Game.toFixed(Game.player.halfHeight);
         return true;
      }

      return false;
   }

   /**
    * Moves along one axis by raw fixed-point units with no canMove check, unlike the two-argument
    * moveAlong, so rail moves are not stopped by walls.
    */
   private static void moveAlong(int delta, Monster mon, boolean vertical) {
      if(vertical) {
         mon.y += delta;
         return;
      }

      mon.x += delta;
   }

   // Follows rail tiles (31) in the current direction, turning at corners.
   private static void followRail(Monster mon) {
      // col and row locate the tile under the carrier's origin. The four neighbour lookups read
      // one tile in every direction, so the carrier must stay at least one tile inside the map.
      int col = (mon.x >> 7) / 24;
      int row = (mon.y >> 7) / 24;
      boolean railUp = false;
      boolean railRight = false;
      boolean railDown = false;
      boolean railLeft = false;
      if(Game.tiles[row - 1][col] == 31) {
         railUp = true;
      }

      if(Game.tiles[row][col + 1] == 31) {
         railRight = true;
      }

      if(Game.tiles[row + 1][col] == 31) {
         railDown = true;
      }

      if(Game.tiles[row][col - 1] == 31) {
         railLeft = true;
      }

      // wobble holds the travel direction: 0 stopped, 1 right, 2 down, 3 left, 4 up. These match
      // the sign and axis that each case below passes to moveAlong.
      if(mon.wobble == 0) {
         // Stopped off a rail: hop one full tile (24 pixels) onto the first neighbouring rail
         // found in the order up, right, down, left. The new coordinate on that axis is recorded
         // in tileCosts, column 0 for x and row 1 for y.
         if(Game.tiles[row][col] != 31) {
            int snap = Game.toFixed(24);
            if(railUp) {
               moveAlong(-snap, mon, true);
               mon.tileCosts[1][0] = mon.y;
            } else if(railRight) {
               moveAlong(snap, mon, false);
               mon.tileCosts[0][0] = mon.x;
            } else if(railDown) {
               moveAlong(snap, mon, true);
               mon.tileCosts[1][0] = mon.y;
            } else if(railLeft) {
               moveAlong(-snap, mon, false);
               mon.tileCosts[0][0] = mon.x;
            }
         } else {
            // Stopped on a rail: while the carrier is still on the tile recorded in tileCosts, it
            // sets off only once a rider is attached (spawned); on any other tile it sets off at
            // once. Both cases pick the first rail neighbour in the order up, right, down, left.
            int lastCol = (mon.tileCosts[0][0] >> 7) / 24;
            int lastRow = (mon.tileCosts[1][0] >> 7) / 24;
            if(col == lastCol && row == lastRow) {
               if(mon.spawned) {
                  if(railUp) {
                     mon.wobble = 4;
                  } else if(railRight) {
                     mon.wobble = 1;
                  } else if(railDown) {
                     mon.wobble = 2;
                  } else if(railLeft) {
                     mon.wobble = 3;
                  }
               }
            } else if(railUp) {
               mon.wobble = 4;
            } else if(railRight) {
               mon.wobble = 1;
            } else if(railDown) {
               mon.wobble = 2;
            } else if(railLeft) {
               mon.wobble = 3;
            }
         }
      } else {
         // Moving: velX grows by one unit per frame up to toFixed(23), so from rest the carrier
         // reaches full speed after 23 frames.
         if(mon.velX < Game.toFixed(23)) {
            mon.velX += Game.toFixed(1);
            if(mon.velX > Game.toFixed(23)) {
               mon.velX = Game.toFixed(23);
            }
         }

         mon.walkOrTurn();
      }

      // For each direction the carrier keeps going while the next tile ahead is rail. Otherwise it
      // steers onto a perpendicular rail, or stops when there is none, but only once moveToward
      // reports that it has crossed the current tile's centre and snapped onto it. Turning or
      // stopping zeroes velX, so each leg accelerates from rest.
      switch(mon.wobble) {
      case 1:
         if(railRight) {
            moveAlong(mon.velX, mon, false);
            break;
         }

         // A carrier moving right prefers an upward turn over a downward one, and a carrier moving
         // left uses the same order.
         if(railUp) {
            if(moveToward(mon.wobble, mon, row, col)) {
               mon.wobble = 4;
               mon.velX = 0;
               break;
            }

            moveAlong(mon.velX, mon, false);
            break;
         }

         if(railDown) {
            if(moveToward(mon.wobble, mon, row, col)) {
               mon.wobble = 2;
               mon.velX = 0;
               break;
            }

            moveAlong(mon.velX, mon, false);
            break;
         }

         if(moveToward(mon.wobble, mon, row, col)) {
            mon.wobble = 0;
            mon.velX = 0;
            break;
         }

         moveAlong(mon.velX, mon, false);
         break;
      // Carriers moving down or up try a left turn before a right turn.
      case 2:
         if(railDown) {
            moveAlong(mon.velX, mon, true);
            break;
         }

         if(railLeft) {
            if(moveToward(mon.wobble, mon, row, col)) {
               mon.wobble = 3;
               mon.velX = 0;
               break;
            }

            moveAlong(mon.velX, mon, true);
            break;
         }

         if(railRight) {
            if(moveToward(mon.wobble, mon, row, col)) {
               mon.wobble = 1;
               mon.velX = 0;
               break;
            }

            moveAlong(mon.velX, mon, true);
            break;
         }

         if(moveToward(mon.wobble, mon, row, col)) {
            mon.wobble = 0;
            mon.velX = 0;
            break;
         }

         moveAlong(mon.velX, mon, true);
         break;
      case 3:
         if(railLeft) {
            moveAlong(-mon.velX, mon, false);
            break;
         }

         if(railUp) {
            if(moveToward(mon.wobble, mon, row, col)) {
               mon.wobble = 4;
               mon.velX = 0;
               break;
            }

            moveAlong(-mon.velX, mon, false);
            break;
         }

         if(railDown) {
            if(moveToward(mon.wobble, mon, row, col)) {
               mon.wobble = 2;
               mon.velX = 0;
               break;
            }

            moveAlong(-mon.velX, mon, false);
            break;
         }

         if(moveToward(mon.wobble, mon, row, col)) {
            mon.wobble = 0;
            mon.velX = 0;
            break;
         }

         moveAlong(-mon.velX, mon, false);
         break;
      // Up: here the straight-ahead test wraps the turn logic. The final moveAlong therefore runs
      // both when railUp holds and when no turn or stop happened this frame.
      case 4:
         if(!railUp) {
            if(railLeft) {
               if(moveToward(mon.wobble, mon, row, col)) {
                  mon.wobble = 3;
                  mon.velX = 0;
                  break;
               }

               moveAlong(-mon.velX, mon, true);
               break;
            }

            if(railRight) {
               if(moveToward(mon.wobble, mon, row, col)) {
                  mon.wobble = 1;
                  mon.velX = 0;
                  break;
               }

               moveAlong(-mon.velX, mon, true);
               break;
            }

            if(moveToward(mon.wobble, mon, row, col)) {
               mon.wobble = 0;
               mon.velX = 0;
               break;
            }
         }

         moveAlong(-mon.velX, mon, true);
         break;
      default:
         break;
      }

      // While carrying the player, who railCarrierAct put into mode 29, the focus is pinned to the
      // monster every frame.
      if(mon.spawned && Game.focus.state == 29) {
         Game.focus.x = mon.x;
         Game.focus.y = mon.y + Game.toFixed(Game.focus.halfHeight);
      }
   }

   /**
    * Returns true once this frame's step would carry the carrier past the centre pixel of its tile
    * (24 * col + 12 or 24 * row + 12), and snaps that axis to the centre. The shift applies to the
    * whole sum, since + binds tighter than >>. For example col 3 gives centre 84: moving right
    * (direction 1), a next pixel of 85 snaps x to 84 and returns true, while 84 itself does not.
    */
   private static boolean moveToward(int direction, Monster mon, int row, int col) {
      boolean reached = false;
      switch(direction) {
      case 1: {
         int next = mon.x + mon.velX >> 7;
         int center = 24 * col + 12;
         if(next > center) {
            mon.x = Game.toFixed(center);
            reached = true;
         }
         break;
      }
      case 2: {
         int next = mon.y + mon.velX >> 7;
         int center = 24 * row + 12;
         if(next > center) {
            mon.y = Game.toFixed(center);
            reached = true;
         }
         break;
      }
      case 3: {
         int next = mon.x - mon.velX >> 7;
         int center = 24 * col + 12;
         if(next < center) {
            mon.x = Game.toFixed(center);
            reached = true;
         }
         break;
      }
      case 4: {
         int next = mon.y - mon.velX >> 7;
         int center = 24 * row + 12;
         if(next < center) {
            mon.y = Game.toFixed(center);
            reached = true;
         }
         break;
      }
      default:
         break;
      }

      return reached;
   }

   /**
    * Per-frame logic for gate-like DialogSteps, keyed by flags[0]. It returns true only for kind
    * 8, which fires once and removes itself. Other kinds track contact in ready and interactFlags
    * and animate while the player is at them.
    */
   public static boolean updateGate(DialogStep step) {
      boolean handled = false;
      // Kind 8 opens a message whose text is flags[1] written as a decimal number, then sets state
      // -2 so the step is dropped after this single frame.
      if(step.flags[0] == 8) {
         Game.messageText = new StringBuffer().append(step.flags[1]).append("").toString();
         Game.messageOpen = true;
         step.setState((byte)(-2));
         handled = true;
      } else if(Game.player != null) {
         // Contact is tracked only while the player is alive (state not -1) and inputLock is 0;
         // otherwise ready keeps its last value.
         if(Game.player.state != -1 && Game.inputLock == 0) {
            int[] bounds = step.getBounds(0, true, true);
            int[] targetBounds;
            // Kind 4 tests the partner instead of the player, and only when the focus is type 96
            // and Game.mode is 2. In any other case the method returns false at once, without
            // animating.
            if(step.flags[0] == 4) {
               if(Game.focus.type != 96 || Game.mode != 2) {
                  return false;
               }

               targetBounds = Game.partner.getBounds(0, true, true);
            } else {
               targetBounds = Game.player.getBounds(0, true, true);
            }

            // On contact interactFlags[0] becomes 1 and interactFlags[1] records this gate's kind,
            // so the last gate touched in a frame wins.
            if(Entity.intersects(bounds, targetBounds)) {
               step.ready = true;
               Game.interactFlags[0] = 1;
               Game.interactFlags[1] = (byte)step.flags[0];
            } else {
               step.ready = false;
               // On leaving, the shared flag is cleared only when the count of non-null actors
               // reaches maxSlots with no type-18 actor marked ready. Empty slots are skipped
               // without being counted.
               if(Game.interactFlags[0] == 1) {
                  byte seen = 0;
                  boolean anyReady = false;

                  for(byte slot = 0; slot < Game.actors.length; ++slot) {
                     if(Game.actors[slot] != null) {
                        if(Game.actors[slot].type == 18 && Game.actors[slot].ready) {
                           anyReady = true;
                        }

                        ++seen;
                     }

                     if(seen >= Game.maxSlots) {
                        if(!anyReady) {
                           Game.interactFlags[0] = 0;
                        }
                        break;
                     }
                  }
               }
            }
         }

         // Kinds other than 4 animate only while ready and otherwise sit on frame 0. When
         // countActive(slotIndex) equals 2 they instead animate every frame, like kind 4.
         if(step.flags[0] != 4 && Game.countActive(Game.slotIndex) != 2) {
            if(step.ready) {
               step.walkOrTurn();
            } else if(step.frame != 0) {
               step.frame = 0;
            }
         } else {
            step.walkOrTurn();
         }
      }

      return handled;
   }

   /**
    * Marks this step as the interaction target while the player overlaps it. hasTarget and
    * activeTrigger are set on contact but are not cleared here when the player leaves; only ready
    * is reset. The result is always false.
    */
   public static boolean updateNpc(DialogStep step) {
      if(Game.player != null && Game.player.state != -1) {
         if(Entity.intersects(step.getBounds(0, true, true), Game.player.getBounds(0, true, true))) {
            step.ready = true;
            Game.hasTarget = true;
            Game.activeTrigger = step;
         } else {
            step.ready = false;
         }
      }

      return false;
   }

   /**
    * A breakable container. On the first overlap it rolls its drops and switches to the opening
    * animation (baseAnimation + 2). The step removes itself when that animation finishes, and
    * ready stops the drop table from being rolled again on later frames.
    */
   public static void updateObject(DialogStep step) {
      if(Game.player != null && Game.player.state != -1 && Entity.intersects(step.getBounds(0, true, true), Game.player.getBounds(0, true, true))) {
         if(!step.ready) {
            int baseX = step.x >> 7;
            int baseY = (step.y >> 7) + 8;
            int column = 0;
            int line = 0;

            // Each entry of dropTable[flags[0]] holds an item id at [0] and a chance out of 10000
            // at [1]; a chance of 2500 succeeds for rolls 0 to 2499. Only successful drops advance
            // the layout slot.
            for(int drop = 0; drop < Game.dropTable[step.flags[0]].length; ++drop) {
               int roll = Game.randomRange(0, 9999);
               if(roll < Game.dropTable[step.flags[0]][drop][1]) {
                  int dropX;
                  if(column % 2 == 0) {
                     dropX = baseX + column * 12 + 6;
                  } else {
                     dropX = baseX - column * 12 - 6;
                  }

                  int dropY;
                  if(line % 2 == 1) {
                     dropY = baseY - line * 12 - 6;
                  } else {
                     dropY = baseY + line * 12 + 6;
                  }

                  // Object type 50 carries the dropped item id as its only parameter.
                  Game.spawnObject(dropX, dropY, (short)50, new int[]{(short)Game.dropTable[step.flags[0]][drop][0]});
                  if(++column > 2) {
                     column = 0;
                     line++;
                  }
               }
            }
         }

         // ready is set on every overlapping frame, not just the first. The animation switches
         // only while it still shows baseAnimation.
         step.ready = true;
         if(step.animation == step.baseAnimation) {
            step.setAnimation(step.baseAnimation + 2);
         }
      }

      // After the switch the step no longer calls walkOrTurn here; it only waits for isFinished.
      if(step.animation == step.baseAnimation + 2) {
         if(step.isFinished()) {
            step.setState((byte) -2);
         }
      } else {
         step.walkOrTurn();
      }
   }

   /**
    * A collectible. Touching it tries to add item flags[0] to hud.slots; once added, the item
    * flies to a fixed point on screen and then removes itself with a message that includes the
    * item's name. While it is on screen it bobs up and down.
    */
   public static void updateItem(DialogStep step) {
      if(Game.player != null && Game.player.state != -1 && Entity.intersects(step.getBounds(0, true, true), Game.player.getBounds(0, true, true)) && !step.ready) {
         // Success marks ready, so the add happens only once, and records the id in hud.log.
         if(Game.hud.slots.add(new Message(step.flags[0]))) {
            step.ready = true;
            Game.hud.log.add(step.flags[0]);
         } else {
            // When the add fails the item stays and timer cycles through 1 to 15 (15 resets to 0
            // and is raised back to 1). The message shown at timer 1 therefore repeats once every
            // 15 frames of contact.
            if(step.timer == 1) {
               Game.showMessage((byte)4, 0, 0, 0, "Đầy hòm đồ");
            }

            if(step.timer > 14) {
               step.timer = 0;
            }

            ++step.timer;
         }
      }

      // The target (18, 300) is offset by viewX and viewY, so it stays at the same spot on screen
      // while the view scrolls. moveStepTo covers toFixed(15) per frame and snaps on arrival, and
      // this check already runs in the frame ready is set.
      if(step.ready && moveStepTo(18 + Game.viewX, 300 + Game.viewY, step)) {
         Game.showMessage((byte)6, 0, 0, 0, new StringBuffer().append("Nhận").append(Game.itemName((short)step.flags[0])).toString());
         step.setState((byte) -2);
      }

      // Bob: frameCount % 6 of 3, 4 or 5 increases y by one unit and 0, 1 or 2 decreases it, so
      // over six frames the item returns to where it started.
      if(Game.frameCount % 6 > 2) {
         step.y += Game.toFixed(1);
         return;
      }

      step.y -= Game.toFixed(1);
   }

   /**
    * A one-shot area trigger that starts a dialog. It does nothing while eventLock is set, while
    * branches[0][2] is positive, or once detected has been set by any trigger.
    */
   public static void updateIdle(DialogStep step) {
      if(Game.eventLock) {
         return;
      }

      if(step.branches[0][2] > 0) {
         return;
      }

      if(detected) {
         return;
      }

      if(Game.player != null && Game.player.state != -1) {
         int[] area;
         // Without flags the area starts at step.x and y 24, 48 wide and triggerHeight tall. With
         // flags it is flags[0] tiles wide and flags[1] tiles tall, with its lowest row starting
         // at step.y. flags {2, 3}, for example, start at step.y - 48, 48 wide and 72 tall.
         if(step.flags == null) {
            area = new int[]{step.x, Game.toFixed(24), Game.toFixed(48), Game.toFixed(Game.triggerHeight)};
         } else {
            area = new int[]{step.x, step.y - Game.toFixed(24 * (step.flags[1] - 1)), Game.toFixed(24 * step.flags[0]), Game.toFixed(24 * step.flags[1])};
         }

         // Entering hands this step's branches to the dialog and sets both detected and eventLock,
         // so no idle trigger fires again while they stay set.
         if(Entity.intersects(area, Game.player.getBounds(0, true, true))) {
            detected = true;
            Game.eventLock = true;
            Game.dialog.commands = step.branches;
         }
      }
   }

   /**
    * While the player stands in a column 24 wide and 168 tall that reaches 120 above step.y, the
    * first type-52 actor found is removed, effect 39 spawns 24 pixels above it, and this step
    * removes itself too. Without such an actor the step stays and checks again next frame.
    */
   public static void updateInvisible(DialogStep step) {
      if(Game.player != null && Game.player.state != -1 && Entity.intersects(new int[]{step.x, step.y - Game.toFixed(120), Game.toFixed(24), Game.toFixed(168)}, Game.player.getBounds(0, true, true))) {
         // seen counts non-null actors, and the scan ends the method once it reaches maxSlots
         // without having removed anything.
         byte seen = 0;

         for(byte slot = 0; slot < Game.actors.length; ++slot) {
            if(Game.actors[slot] != null) {
               if(Game.actors[slot].type == 52) {
                  Game.spawnEffectFull(Game.actors[slot].x >> 7, (Game.actors[slot].y >> 7) - 24, (short)39, (byte)2, false, true, 1);
                  Game.actors[slot].setState((byte) -2);
                  step.setState((byte) -2);
                  return;
               }

               ++seen;
            }

            if(seen >= Game.maxSlots) {
               return;
            }
         }
      }
   }

   /**
    * Scans down from the tile row containing y, in the column containing x, for the first tile
    * value above 31, and returns that row's top in screen pixels (world pixels minus viewY). Tiles
    * 34 and 33 add mon.edgeDistance(1) or edgeDistance(0). A plain hit in row 10 with viewY 100
    * returns 240 - 100 = 140; nothing found before mapRows returns 0.
    */
   public static int findGroundY(int x, int y, Monster mon) {
      int col = (x >> 7) / 24;
      int startRow = (y >> 7) / 24;

      for(int row = startRow; row < Game.mapRows; ++row) {
         if(Game.tiles[row][col] > 31) {
            int groundY;
            if(Game.tiles[row][col] == 34) {
               groundY = 24 * row - Game.viewY + mon.edgeDistance(1);
            } else if(Game.tiles[row][col] == 33) {
               groundY = 24 * row - Game.viewY + mon.edgeDistance(0);
            } else {
               groundY = 24 * row - Game.viewY;
            }
            return groundY;
         }
      }

      return 0;
   }

   /**
    * Drives the partner according to Game.mode. In mode 0 the partner launches the player: frame 9
    * gives an upward velocity of fuseTimer * 4 units, and frame 15 gives a full jumpPower jump,
    * pauses the Renderer and moves the focus to the player. The partner removes itself when the
    * animation ends.
    */
   public static void partnerAct(Monster mon) {
      rootMode:
      switch(Game.mode) {
      case 0:
         if(mon.frame == 9) {
            Game.player.velocityY = -(Game.fuseTimer << 2);
            Game.player.setState((byte)2);
         }

         if(mon.frame == 15) {
            Game.player.velocityY = -Game.toFixed(mon.jumpPower);
            Game.player.setState((byte)2);
            Renderer.paused = true;
            Game.focus = Game.player;
         }

         if(mon.isFinished()) {
            mon.setState((byte) -2);
            return;
         }
         break;
      case 1:
         // Mode 1: state 1 animates, and state 9 fires effect 13 at frame 7 and returns to state 1
         // when finished. Other states are left alone.
         switch(mon.state) {
         case 1:
            mon.walkOrTurn();
            break rootMode;
         case 9:
            if(mon.frame == 7) {
               playEffect((byte)13, mon, true);
            }

            if(mon.isFinished()) {
               mon.setState((byte)1);
            }
            break;
         default:
            break;
         }
         return;
      case 2:
         // Mode 2: states 0, 2 and 3 are left alone, and state 1 keeps frames in 0 to 11, calling
         // walkOrTurn only if the frame is already past 11. States 9, 11 and 12 fire effects 14,
         // 42 and 43 at frames 6, 3 and 4, and any other state goes through updateState.
         switch(mon.state) {
         case 0:
         case 2:
         case 3:
            return;
         case 1:
            if(mon.frame > 11) {
               mon.walkOrTurn();
               return;
            }

            mon.setFrameRange(0, 11);
            return;
         case 9:
            if(mon.frame == 6) {
               playEffect((byte)14, mon, true);
            }

            if(mon.isFinished()) {
               mon.setState((byte)1);
               return;
            }
            break;
         case 11:
            if(mon.frame == 3) {
               playEffect((byte)42, mon, true);
            }

            if(mon.isFinished()) {
               mon.setState((byte)1);
               return;
            }
            break;
         case 12:
            if(mon.frame == 4) {
               playEffect((byte)43, mon, true);
            }

            if(mon.isFinished()) {
               mon.setState((byte)1);
               return;
            }
            break;
         default:
            updateState(mon);
            break;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Per-state logic for the hero. Most attack states fire an effect on a frame read from that
    * move's animData row, lunge with pushForward, and return to state 1 when the move ends.
    * Knockback states 4 to 8 go to updateState.
    */
   public static void heroAct(Monster mon) {
      // Hold time for combo states 9, 11, 12 and 44. It is replaced by crew member 0's stats.speed
      // when that member exists, and a move ends once timer passes it, which is after 26 frames
      // with the default of 25.
      int limit = 25;
      switch(mon.state) {
      case 0:
         return;
      case 1:
         mon.walkOrTurn();
         return;
      case 2:
         // While charging, the airborne animation is kept between columns 2 and 3 of
         // doubleJumpRow, jumping straight to column 2 if it is behind it.
         if(mon.charging) {
            mon.setFrameRange(mon.animData[mon.doubleJumpRow][2], mon.animData[mon.doubleJumpRow][3]);
            if(mon.frame < mon.animData[mon.doubleJumpRow][2]) {
               mon.frame = mon.animData[mon.doubleJumpRow][2];
               return;
            }
         }
         break;
      case 3:
         mon.walkOrTurn();
         return;
      case 4:
         updateState(mon);
         return;
      case 5:
         updateState(mon);
         return;
      case 6:
         updateState(mon);
         return;
      case 7:
         updateState(mon);
         return;
      case 8:
         updateState(mon);
         return;
      // Combo step 1 fires effect 1 at the frame in column 0, and type 99 also lunges 8 pixels.
      // setFrame receives column 1 every frame while timer runs up to the limit.
      case 9:
         if(mon.frame == mon.animData[mon.combo1Row][0]) {
            if(mon.type == 99) {
               pushForward(8, mon);
            }

            playEffect((byte)1, mon, true);
         }

         ++mon.timer;
         mon.setFrame(mon.animData[mon.combo1Row][1]);
         if(Game.crew.member(0) != null) {
            limit = Game.crew.member(0).stats.speed;
         }

         if(mon.timer > limit) {
            mon.timer = 0;
            mon.setState((byte)1);
            return;
         }
         break;
      // Air attack with three layouts. weaponMode 0 fires effect 6 at column 0 and ends at column
      // 1. The second-variant weapon starts after column 1, fires effect 76 at column 2 and ends
      // at column 3. Any other weapon starts after column 3, fires effect 7 at column 4 and two
      // frames later, and ends on the last frame. In state 10 pushForward ignores facing, so each
      // -2 push moves toward negative x.
      case 10: {
         int endFrame;
         if(Game.weaponMode == 0) {
            endFrame = mon.animData[mon.airAttackRow][1];
            if(mon.frame == mon.animData[mon.airAttackRow][0]) {
               playEffect((byte)6, mon, true);
            }
         } else if(Game.isSecondVariant(Game.crew.member(1).layerIndex)) {
            endFrame = mon.animData[mon.airAttackRow][3];
            if(mon.frame == 0) {
               mon.frame = mon.animData[mon.airAttackRow][1] + 1;
            }

            if(mon.frame == mon.animData[mon.airAttackRow][2]) {
               playEffectAt((byte)76, mon, 2);
               pushForward(-2, mon);
            }
         } else {
            endFrame = mon.getFrameLength() - 1;
            if(mon.frame == 0) {
               mon.frame = mon.animData[mon.airAttackRow][3] + 1;
            }

            if(mon.frame == mon.animData[mon.airAttackRow][4]) {
               playEffectAt((byte)7, mon, 2);
               pushForward(-2, mon);
            }

            if(mon.frame == mon.animData[mon.airAttackRow][4] + 2) {
               playEffectAt((byte)7, mon, 2);
               pushForward(-2, mon);
            }
         }

         // At the end frame the hero stays in rising state 2 if velocityY is still negative,
         // otherwise drops to state 3.
         if(mon.reachedTarget(endFrame)) {
            if(mon.velocityY < 0) {
               mon.setState((byte)2);
               return;
            }

            mon.setState((byte)3);
            return;
         }
         break;
      }
      // Combo step 2 follows the step-1 pattern with combo2Row and effect 2, and every type lunges
      // 8 pixels.
      case 11:
         if(mon.frame == mon.animData[mon.combo2Row][0]) {
            pushForward(8, mon);
            playEffect((byte)2, mon, true);
         }

         ++mon.timer;
         mon.setFrame(mon.animData[mon.combo2Row][1]);
         if(Game.crew.member(0) != null) {
            limit = Game.crew.member(0).stats.speed;
         }

         if(mon.timer > limit) {
            mon.timer = 0;
            mon.setState((byte)1);
            return;
         }
         break;
      // Combo step 3 shares its code with state 44, which fires effect 4 instead of 3; both lunge
      // 12 pixels.
      case 12:
      case 44:
         if(mon.frame == mon.animData[mon.combo3Row][0]) {
            pushForward(12, mon);
            int effect = 3;
            if(mon.state == 44) {
               effect = 4;
            }

            playEffect((byte)effect, mon, true);
         }

         ++mon.timer;
         mon.setFrame(mon.animData[mon.combo3Row][1]);
         if(Game.crew.member(0) != null) {
            limit = Game.crew.member(0).stats.speed;
         }

         if(mon.timer > limit) {
            mon.timer = 0;
            mon.setState((byte)1);
            return;
         }
         break;
      // Charged attack timed against crew member 1's stats.speed. timer is raised before the
      // checks: below duration a wind-up loop plays, at exactly duration the frame jumps past the
      // loop, and above it the release plays to its end before state 1. With duration 20, frames 1
      // to 19 loop and frame 20 jumps.
      case 13: {
         int duration = Game.crew.member(1).stats.speed;
         ++mon.timer;
         if(Game.isSecondVariant(Game.crew.member(1).layerIndex)) {
            if(mon.frame == mon.animData[mon.charge1Row][0]) {
               playEffectAt((byte)76, mon, 2);
            }

            // One pixel of recoil on each of the five frames after the shot frame.
            if(mon.frame > mon.animData[mon.charge1Row][0] && mon.frame < mon.animData[mon.charge1Row][0] + 6) {
               pushForward(-1, mon);
            }

            if(mon.timer > duration) {
               if(mon.reachedTarget(mon.animData[mon.charge1Row][3])) {
                  mon.timer = 0;
                  mon.setState((byte)1);
                  return;
               }
               break;
            }

            if(mon.timer == duration) {
               mon.frame = mon.animData[mon.charge1Row][2] + 1;
               return;
            }

            mon.setFrameRange(mon.animData[mon.charge1Row][1], mon.animData[mon.charge1Row][2]);
            return;
         }

         // The other layout starts after column 3 of charge1Row and fires two effect-7 shots two
         // frames apart, each pushing 5 pixels. It then adds 2 pixels more on each of the next
         // three frames.
         if(mon.frame == 0) {
            mon.frame = mon.animData[mon.charge1Row][3] + 1;
         }

         if(mon.frame == mon.animData[mon.charge1Row][4]) {
            playEffectAt((byte)7, mon, 2);
            pushForward(-5, mon);
         }

         if(mon.frame == mon.animData[mon.charge1Row][4] + 2) {
            playEffectAt((byte)7, mon, 2);
            pushForward(-5, mon);
         }

         if(mon.frame > mon.animData[mon.charge1Row][4] + 2 && mon.frame < mon.animData[mon.charge1Row][4] + 6) {
            pushForward(-2, mon);
         }

         if(mon.timer > duration) {
            if(mon.isFinished()) {
               mon.timer = 0;
               mon.setState((byte)1);
               return;
            }
            break;
         }

         if(mon.timer == duration) {
            mon.frame = mon.animData[mon.charge1Row][6] + 1;
            return;
         }

         mon.setFrameRange(mon.animData[mon.charge1Row][5], mon.animData[mon.charge1Row][6]);
         return;
      }
      // Second charge level: same timing scheme as state 13, but timer is raised after the checks,
      // so every threshold is reached one frame later.
      case 14: {
         int duration = Game.crew.member(1).stats.speed;
         if(Game.isSecondVariant(Game.crew.member(1).layerIndex)) {
            if(mon.frame == mon.animData[mon.charge2Row][0]) {
               playEffectAt((byte)76, mon, 2);
            }

            if(mon.frame > mon.animData[mon.charge2Row][0] && mon.frame < mon.animData[mon.charge2Row][0] + 3) {
               pushForward(-1, mon);
            }

            if(mon.timer > duration) {
               if(mon.reachedTarget(mon.animData[mon.charge2Row][3])) {
                  mon.timer = 0;
                  mon.setState((byte)1);
               }
            } else if(mon.timer == duration) {
               mon.frame = mon.animData[mon.charge2Row][2] + 1;
            } else {
               mon.setFrameRange(mon.animData[mon.charge2Row][1], mon.animData[mon.charge2Row][2]);
            }
         } else {
            if(mon.frame == 0) {
               mon.frame = mon.animData[mon.charge2Row][3] + 1;
            }

            if(mon.frame == mon.animData[mon.charge2Row][4]) {
               playEffectAt((byte)7, mon, 2);
               pushForward(-2, mon);
            }

            if(mon.frame == mon.animData[mon.charge2Row][4] + 2) {
               playEffectAt((byte)7, mon, 2);
               pushForward(-2, mon);
            }

            if(mon.timer > duration) {
               if(mon.isFinished()) {
                  mon.timer = 0;
                  mon.setState((byte)1);
               }
            } else if(mon.timer == duration) {
               mon.frame = mon.animData[mon.charge2Row][6] + 1;
            } else {
               mon.setFrameRange(mon.animData[mon.charge2Row][5], mon.animData[mon.charge2Row][6]);
            }
         }

         mon.timer++;
         return;
      }
      // Third charge level. The second variant fires at columns 0 and 1, with extra recoil for
      // five frames after column 1. The other layout fires five effect-7 shots two frames apart
      // starting at column 5, each pushing 5 pixels.
      case 15: {
         int duration = Game.crew.member(1).stats.speed;
         if(Game.isSecondVariant(Game.crew.member(1).layerIndex)) {
            if(mon.frame == mon.animData[mon.charge3Row][0]) {
               playEffectAt((byte)76, mon, 2);
               pushForward(-2, mon);
            }

            if(mon.frame == mon.animData[mon.charge3Row][1]) {
               playEffectAt((byte)76, mon, 2);
               pushForward(-2, mon);
            }

            if(mon.frame > mon.animData[mon.charge3Row][1] && mon.frame < mon.animData[mon.charge3Row][1] + 6) {
               pushForward(-2, mon);
            }

            if(mon.timer > duration) {
               if(mon.reachedTarget(mon.animData[mon.charge3Row][4])) {
                  mon.timer = 0;
                  mon.setState((byte)1);
               }
            } else if(mon.timer == duration) {
               mon.frame = mon.animData[mon.charge3Row][3] + 1;
            } else {
               mon.setFrameRange(mon.animData[mon.charge3Row][2], mon.animData[mon.charge3Row][3]);
            }
         } else {
            if(mon.frame == 0) {
               mon.frame = mon.animData[mon.charge3Row][4] + 1;
            }

            if(mon.frame == mon.animData[mon.charge3Row][5]) {
               playEffectAt((byte)7, mon, 2);
               pushForward(-5, mon);
            }

            if(mon.frame == mon.animData[mon.charge3Row][5] + 2) {
               playEffectAt((byte)7, mon, 2);
               pushForward(-5, mon);
            }

            if(mon.frame == mon.animData[mon.charge3Row][5] + 4) {
               playEffectAt((byte)7, mon, 2);
               pushForward(-5, mon);
            }

            if(mon.frame == mon.animData[mon.charge3Row][5] + 6) {
               playEffectAt((byte)7, mon, 2);
               pushForward(-5, mon);
            }

            if(mon.frame == mon.animData[mon.charge3Row][5] + 8) {
               playEffectAt((byte)7, mon, 2);
               pushForward(-5, mon);
            }

            if(mon.timer > duration) {
               if(mon.isFinished()) {
                  mon.timer = 0;
                  mon.setState((byte)1);
               }
            } else if(mon.timer == duration) {
               mon.frame = mon.animData[mon.charge3Row][7] + 1;
            } else {
               mon.setFrameRange(mon.animData[mon.charge3Row][6], mon.animData[mon.charge3Row][7]);
            }
         }

         mon.timer++;
         return;
      }
      // Dash: each frame moves velX >> 7 plus cameraState[0] pixels, and cameraState[0] then
      // shrinks by cameraState[2]. Once the sum is 5 or less the dash ends in state 43, with [0]
      // and [3] restored from [1] and [4]. With velX 0, [0] = 10 and [2] = 2 the moves are 10, 8,
      // 6 and 4, ending on the fourth frame.
      case 17: {
         int push = mon.velX >> 7;
         pushForward(push + Game.cameraState[0], mon);
         if(Game.cameraState[0] + push > 5) {
            mon.walkOrTurn();
            Game.cameraState[0] -= Game.cameraState[2];
            return;
         }

         mon.setState((byte)43);
         Game.cameraState[3] = Game.cameraState[4];
         Game.dashing = false;
         Game.cameraState[0] = Game.cameraState[1];
         return;
      }
      // On finishing, an upward velocity of jumpPower and state 2.
      case 18:
         if(mon.isFinished()) {
            mon.velocityY = -Game.toFixed(mon.jumpPower);
            mon.setState((byte)2);
            return;
         }
         break;
      // Special 1 loops columns 1 to 2 and fires effect 16 at column 0. It ends on the 41st frame,
      // when timer passes 40.
      case 20:
         ++mon.timer;
         if(mon.frame == mon.animData[mon.special1Row][0]) {
            playEffectAt((byte)16, mon, 1);
         }

         mon.setFrameRange(mon.animData[mon.special1Row][1], mon.animData[mon.special1Row][2]);
         if(mon.timer > 40) {
            mon.setState((byte)1);
            return;
         }
         break;
      // Special 2 uses scriptVars as {pass count, pass limit 30}. The animation loops between
      // columns 2 and 3 and counts a pass each time column 3 is shown. After more than 30 passes
      // it skips past column 3 and plays out to the end, where scriptVars is cleared.
      case 21:
         if(mon.frame == 0) {
            scriptVars = new int[]{0, 30};
         }

         if(mon.frame == mon.animData[mon.special2Row][0]) {
            playEffectAt((byte)18, mon, 1);
         }

         // At column 1 effect 19 fires and ten frames are skipped.
         if(mon.frame == mon.animData[mon.special2Row][1]) {
            playEffectAt((byte)19, mon, 1);
            mon.frame += 10;
         }

         // Frames 31 to 40 push 41 - frame pixels against the facing, easing from 10 down to 1.
         if(mon.frame > 30 && mon.frame < 41) {
            pushForward(-(41 - mon.frame), mon);
         }

         if(mon.frame >= mon.animData[mon.special2Row][2] && mon.frame <= mon.animData[mon.special2Row][3]) {
            if(scriptVars[0] > scriptVars[1]) {
               mon.frame = mon.animData[mon.special2Row][3] + 1;
            } else {
               mon.setFrameRange(mon.animData[mon.special2Row][2], mon.animData[mon.special2Row][3]);
            }

            if(mon.frame == mon.animData[mon.special2Row][3]) {
               scriptVars[0]++;
               return;
            }
            break;
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            scriptVars = null;
            return;
         }
         break;
      // Special 3 keeps its plan in scriptVars: [0] and [1] a fixed-point spot to jump to, [2] and
      // [3] a pixel goal to glide to, [4] the type-99 speed, and [5] and [6] the point 120 and 160
      // pixels into the view that followers are pulled to. [7] is a counter with limit [8] of 100,
      // and [9] and [10] the hero's start. In [0] and [1], << 7 shifts the whole sum.
      case 22:
         if(mon.frame == 0) {
            scriptVars = new int[]{Game.viewX + 32 + mon.halfWidth + 30 << 7, Game.viewY + 320 - 58 + mon.halfHeight - 60 << 7, Game.viewX + 240 - 32 + mon.halfWidth - 40, Game.viewY + 58 + mon.halfHeight + 10, Game.toFixed(60), Game.viewX + 120, Game.viewY + 160, 0, 100, mon.x, mon.y};
            Game.refreshTargets();
            Game.cameraSprite.frame = 0;
            Game.cutsceneTimer = 10000;
         }

         // The camera sprite is set to frame 6 once the animation is past column 2 + 2 while the
         // counter is below its limit, and stopped once the counter passes 97.
         if(mon.frame > mon.animData[mon.special3Row][2] + 2 && scriptVars[7] < scriptVars[8]) {
            Game.cameraSprite.setFrame(6);
         }

         if(scriptVars[7] > scriptVars[8] - 3) {
            Game.cameraSprite.stop();
         }

         // While the frame is column 0, [7] counts once per call. On counts 11 to 89 it plays
         // sound 6, steps the fader and pulls every follower that is not engaged toward [5] and
         // [6], setting each one to state 6 on count 11. After count 100 it fires effect 15, which
         // playEffect spreads over the whole view, advances one frame and puts the hero back at
         // its start.
         if(mon.frame == mon.animData[mon.special3Row][0]) {
            if(scriptVars[7] > 10 && scriptVars[7] < scriptVars[8] - 10) {
               Game.playSound(6);
               Game.fader.walkOrTurn();
               if(Game.followIds != null) {
                  for(int follower = 0; follower < Game.followIds.length; ++follower) {
                     if(!Game.isEngaged(Game.enemies[Game.followIds[follower]])) {
                        if(scriptVars[7] == 11) {
                           Game.enemies[Game.followIds[follower]].setState((byte)6);
                        }

                        moveToPoint(scriptVars[5], scriptVars[6], Game.enemies[Game.followIds[follower]]);
                     }
                  }
               }
            }

            scriptVars[7]++;
            if(scriptVars[7] > scriptVars[8]) {
               playEffect((byte)15, mon, true);
               mon.frame++;
               mon.x = scriptVars[9];
               mon.y = scriptVars[10];
               return;
            }
            break;
         }

         // At column 1 the hero jumps to [0] and [1]. At column 2 it glides to [2] and [3], and
         // the frame advances only on arrival.
         if(mon.frame == mon.animData[mon.special3Row][1]) {
            mon.x = scriptVars[0];
            mon.y = scriptVars[1];
         }

         if(mon.frame == mon.animData[mon.special3Row][2]) {
            if(moveToPoint(scriptVars[2], scriptVars[3], mon)) {
               mon.frame++;
               return;
            }
            break;
         }

         // The ending resets cutsceneTimer, gives camera follow back to the hero, zeroes velocityY
         // and clears scriptVars.
         if(mon.isFinished()) {
            Game.cutsceneTimer = 0;
            mon.setState((byte)1);
            CameraControl.follow(mon);
            mon.velocityY = 0;
            scriptVars = null;
            return;
         }
         break;
      // Special 4 uses scriptVars as {follower index, jumps so far, jump limit 10, start facing,
      // start x, start y}. At columns 1, 3 and 4 the hero faces a random side and fires effect 8.
      // Five frames later, and at frame 4, it jumps onto the next follower and restarts from a
      // column picked by a roll of 0 to 99: below 33 column 1, below 66 column 3, otherwise column
      // 4.
      case 23:
         if(mon.frame == 0) {
            scriptVars = new int[]{0, 0, 10, mon.facing, mon.x, mon.y};
            Game.refreshTargets();
         }

         if(mon.frame == mon.animData[mon.special4Row][1] || mon.frame == mon.animData[mon.special4Row][3] || mon.frame == mon.animData[mon.special4Row][4]) {
            if(Game.nextRandom() % 2 == 0) {
               mon.facing = 2;
            } else {
               mon.facing = 0;
            }

            mon.setFacing(mon.facing);
            playEffect((byte)8, mon, true);
         }

         if(mon.frame == mon.animData[mon.special4Row][1] + 5 || mon.frame == mon.animData[mon.special4Row][3] + 5 || mon.frame == mon.animData[mon.special4Row][4] + 5 || mon.frame == 4) {
            // After 10 jumps, or with no follower list, the hero returns to its start with its old
            // facing, the frame goes to just before column 2, and the camera returns to the
            // player.
            if(scriptVars[1] < scriptVars[2] && Game.followIds != null) {
               int roll = Game.randomRange(0, 99);
               byte jumpFrame;
               if(roll < 33) {
                  jumpFrame = mon.animData[mon.special4Row][1];
               } else if(roll < 66) {
                  jumpFrame = mon.animData[mon.special4Row][3];
               } else {
                  jumpFrame = mon.animData[mon.special4Row][4];
               }

               // A null follower slot triggers refreshTargets and resets the index to 0. If no
               // followers remain the hero is restored early; otherwise the jump goes ahead. After
               // a jump the index wraps to 0 past the last follower.
               if(Game.enemies[Game.followIds[scriptVars[0]]] == null) {
                  Game.refreshTargets();
                  scriptVars[0] = 0;
                  if(Game.followIds == null) {
                     mon.x = scriptVars[4];
                     mon.y = scriptVars[5];
                     mon.facing = (byte)scriptVars[3];
                     mon.setFacing(mon.facing);
                     mon.frame = mon.animData[mon.special4Row][2] - 1;
                     Renderer.focusOn(Game.player);
                  } else {
                     mon.frame = jumpFrame - 1;
                     mon.x = Game.enemies[Game.followIds[scriptVars[0]]].x;
                     mon.y = Game.enemies[Game.followIds[scriptVars[0]]].y;
                     scriptVars[1]++;
                     scriptVars[0]++;
                     if(scriptVars[0] >= Game.followIds.length) {
                        scriptVars[0] = 0;
                     }
                  }
               } else {
                  mon.frame = jumpFrame - 1;
                  mon.x = Game.enemies[Game.followIds[scriptVars[0]]].x;
                  mon.y = Game.enemies[Game.followIds[scriptVars[0]]].y;
                  scriptVars[1]++;
                  scriptVars[0]++;
                  if(scriptVars[0] >= Game.followIds.length) {
                     scriptVars[0] = 0;
                  }
               }
            } else {
               mon.x = scriptVars[4];
               mon.y = scriptVars[5];
               mon.facing = (byte)scriptVars[3];
               mon.setFacing(mon.facing);
               mon.frame = mon.animData[mon.special4Row][2] - 1;
               Renderer.focusOn(Game.player);
               Renderer.cameraX = Game.focus.x;
               Renderer.cameraY = Game.focus.y;
            }
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            scriptVars = null;
            return;
         }
         break;
      // State 24 ends after 7 frames unless crew member 0 exists and timer has reached 99. Effect
      // 20 fires on frame 3, and effect 9 only on frame 7 with timer above 99.
      case 24:
         ++mon.timer;
         if(mon.frame == 3) {
            playEffect((byte)20, mon, true);
         }

         if(mon.frame == 7 && mon.timer > 99) {
            playEffect((byte)9, mon, true);
         } else if(mon.timer > 6 && (Game.crew.member(0) == null || mon.timer < 99)) {
            mon.setState((byte)1);
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      // On finishing, both the pending script and its count are reset to -1.
      case 25:
         if(mon.isFinished()) {
            Game.pendingScript = -1;
            Game.pendingCount = -1;
            mon.setState((byte)1);
            return;
         }
         break;
      case 26:
         mon.walkOrTurn();
         return;
      // Ladder hang: scans the column beside the hero on the side Game.player faces (col - 1 for
      // facing 2, col + 1 otherwise) for tile 39. With facing 2 the scan starts at the centre row,
      // otherwise at the head row. Without a 39 tile the hero drops to state 3.
      case 28: {
         int bottomRow = ((mon.y >> 7) + mon.halfHeight) / 24;
         boolean onLadder = false;
         if(Game.player.facing == 2) {
            int sideCol = (mon.x >> 7) / 24 - 1;

            for(int row = (mon.y >> 7) / 24; row <= bottomRow; ++row) {
               if(Game.tiles[row][sideCol] == 39) {
                  onLadder = true;
               }
            }
         } else {
            int sideCol = (mon.x >> 7) / 24 + 1;

            for(int row = ((mon.y >> 7) - mon.halfHeight) / 24; row <= bottomRow; ++row) {
               if(Game.tiles[row][sideCol] == 39) {
                  onLadder = true;
               }
            }
         }

         mon.walkOrTurn();
         if(!onLadder) {
            mon.setState((byte)3);
            return;
         }
         break;
      }
      // Held on frame 5 while a rail carrier pins the hero, as set up in railCarrierAct.
      case 29:
         mon.setFrame(5);
         return;
      // States 30, 32, 33, 34 and 36 fire one effect at frame 4 and use up one pendingCount.
      // Reaching 0 or below resets both pending values to -1, so a count of 3 ends after the third
      // cast.
      case 30:
         if(mon.frame == 4) {
            playEffectAt((byte)21, mon, 1);
            --Game.pendingCount;
            if(Game.pendingCount <= 0) {
               Game.pendingCount = -1;
               Game.pendingScript = -1;
            }
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      case 31:
         if(mon.frame == 5) {
            playEffect((byte)22, mon, true);
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      case 32:
         if(mon.frame == 4) {
            playEffectAt((byte)23, mon, 1);
            --Game.pendingCount;
            if(Game.pendingCount <= 0) {
               Game.pendingCount = -1;
               Game.pendingScript = -1;
            }
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      case 33:
         if(mon.frame == 4) {
            playEffectAt((byte)24, mon, 1);
            --Game.pendingCount;
            if(Game.pendingCount <= 0) {
               Game.pendingCount = -1;
               Game.pendingScript = -1;
            }
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      case 34:
         if(mon.frame == 4) {
            playEffectAt((byte)25, mon, 1);
            --Game.pendingCount;
            if(Game.pendingCount <= 0) {
               Game.pendingCount = -1;
               Game.pendingScript = -1;
            }
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      // Loops frames 5 to 9, firing effect 26 every frame. After 19 looped frames (timer above 18)
      // it skips to frame 10 and plays out.
      case 35:
         if(mon.frame > 4 && mon.frame < 10) {
            ++mon.timer;
            mon.setFrameRange(5, 9);
            playEffect((byte)26, mon, true);
            if(mon.timer > 18) {
               mon.frame = 10;
               mon.timer = 0;
               return;
            }
            break;
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      // Same pending-count rule as state 30, plus a 2-pixel push at frame 4 and one more pixel on
      // frame 5.
      case 36:
         if(mon.frame == 4) {
            playEffectAt((byte)27, mon, 1);
            pushForward(-2, mon);
            --Game.pendingCount;
            if(Game.pendingCount <= 0) {
               Game.pendingCount = -1;
               Game.pendingScript = -1;
            }
         }

         if(mon.frame > 4 && mon.frame < 6) {
            pushForward(-1, mon);
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      // Short slide: momentum plus animation for 11 frames, then state 1.
      case 37:
         mon.walkOrTurn();
         applyMomentum(mon);
         ++mon.timer;
         if(mon.timer > 10) {
            mon.timer = 0;
            mon.setState((byte)1);
            return;
         }
         break;
      // Lunges of 5 pixels with effect 28 at frames 3 and 7, 2 pixels every frame after frame 10,
      // and 8 more with effect 29 at frames 15 and 18.
      case 38:
         if(mon.frame == 3) {
            playEffect((byte)28, mon, true);
            pushForward(5, mon);
         }

         if(mon.frame == 7) {
            playEffect((byte)28, mon, true);
            pushForward(5, mon);
         }

         if(mon.frame > 10) {
            pushForward(2, mon);
         }

         if(mon.frame == 15) {
            playEffect((byte)29, mon, true);
            pushForward(8, mon);
         }

         if(mon.frame == 18) {
            playEffect((byte)29, mon, true);
            pushForward(8, mon);
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      // Lunges 8 pixels per frame before frame 11 and 2 per frame after it, with effect 30 at
      // frame 7.
      case 39:
         if(mon.frame == 7) {
            playEffect((byte)30, mon, true);
         }

         if(mon.frame < 11) {
            pushForward(8, mon);
         } else {
            pushForward(2, mon);
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      // A 10-pixel lunge with effect 31 at frame 6, then 2 pixels per frame on frames 7 to 9.
      case 40:
         if(mon.frame == 6) {
            pushForward(10, mon);
            playEffect((byte)31, mon, true);
         }

         if(mon.frame > 6 && mon.frame < 10) {
            pushForward(2, mon);
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      case 41:
         if(mon.frame == 15) {
            playEffect((byte)32, mon, true);
         }

         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      // Landing. While fillCount exceeds fillLimit the hero is marked dying, sound 8 plays and the
      // frame is set just past column 0, so the landing plays on to column 1 instead of ending at
      // column 0. dying is cleared at the end frame.
      case 42: {
         if(Game.fillCount > Game.fillLimit) {
            mon.dying = true;
            Game.playSound(8);
            mon.frame = mon.animData[mon.landingRow][0] + 1;
         }

         byte endFrame = mon.animData[mon.landingRow][0];
         if(mon.dying) {
            endFrame = mon.animData[mon.landingRow][1];
         }

         if(mon.reachedTarget(endFrame)) {
            mon.setState((byte)1);
            mon.dying = false;
            return;
         }
         break;
      }
      // Dash recovery after state 17: 3 pixels per frame until the animation ends.
      case 43:
         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }

         pushForward(3, mon);
         return;
      // Plain animations that return to state 1 when they finish.
      case 45:
         if(mon.isFinished()) {
            mon.setState((byte)1);
         }
         break;
      case 46:
         if(mon.isFinished()) {
            mon.setState((byte)1);
            return;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Fires attack events for monsters in state 9, chosen by type. At the listed frames most types
    * lunge pathData[0] pixels (when nonzero) and spawn effect 1 as a hitbox. Types 24, 27 and 33
    * instead launch effect 10 as a projectile through the non-attached path. Types 19 and 23 fire
    * only when the animation finishes, then set state -1.
    */
   public static void updateSpecial(Monster mon) {
      if(mon.state != -1) {
         switch(mon.state) {
         case 9:
            switch(mon.type) {
            case 19:
            case 23:
               if(mon.isFinished()) {
                  playEffect((byte)1, mon, true);
                  mon.setState((byte) -1);
                  return;
               }
               break;
            case 20:
            case 32:
               if(mon.frame == 6) {
                  if(mon.pathData[0] != 0) {
                     pushForward((int)mon.pathData[0], mon);
                  }

                  playEffect((byte)1, mon, true);
                  return;
               }
               break;
            case 21:
               if(mon.frame == 8) {
                  if(mon.pathData[0] != 0) {
                     pushForward((int)mon.pathData[0], mon);
                  }

                  playEffect((byte)1, mon, true);
                  return;
               }
               break;
            case 24:
               if(mon.frame == 4) {
                  if(mon.pathData[0] != 0) {
                     pushForward((int)mon.pathData[0], mon);
                  }

                  playEffect((byte)10, mon, false);
                  return;
               }
               break;
            case 25:
               if(mon.frame == 10) {
                  if(mon.pathData[0] != 0) {
                     pushForward((int)mon.pathData[0], mon);
                  }

                  playEffect((byte)1, mon, true);
                  return;
               }
               break;
            // Type 26 hits at frames 4 and 12 and finishes at frame 20 with a lunge and effect 2.
            // That lunge runs even when pathData[0] is 0, which moves nothing.
            case 26:
               if(mon.frame == 4) {
                  playEffect((byte)1, mon, true);
               }

               if(mon.frame == 12) {
                  playEffect((byte)1, mon, true);
               }

               if(mon.frame == 20) {
                  pushForward((int)mon.pathData[0], mon);
                  playEffect((byte)2, mon, true);
                  return;
               }
               break;
            case 27:
            case 33:
               if(mon.frame == 3) {
                  if(mon.pathData[0] != 0) {
                     pushForward((int)mon.pathData[0], mon);
                  }

                  playEffect((byte)10, mon, false);
               }

               if(mon.frame == 8) {
                  if(mon.pathData[0] != 0) {
                     pushForward((int)mon.pathData[0], mon);
                  }

                  playEffect((byte)10, mon, false);
                  return;
               }
               break;
            // Type 28 fires at frame 3 and again on every frame after 6, lunging each time.
            case 28:
               if(mon.frame == 3) {
                  if(mon.pathData[0] != 0) {
                     pushForward((int)mon.pathData[0], mon);
                  }

                  playEffect((byte)1, mon, true);
               }

               if(mon.frame > 6) {
                  if(mon.pathData[0] != 0) {
                     pushForward((int)mon.pathData[0], mon);
                  }

                  playEffect((byte)1, mon, true);
                  return;
               }
               break;
            case 29:
               if(mon.frame == 3) {
                  if(mon.pathData[0] != 0) {
                     pushForward((int)mon.pathData[0], mon);
                  }

                  playEffect((byte)1, mon, true);
                  return;
               }
               break;
            // Type 30 fires and lunges on every frame from 6 to 15.
            case 30:
               if(mon.frame > 5 && mon.frame < 16) {
                  if(mon.pathData[0] != 0) {
                     pushForward((int)mon.pathData[0], mon);
                  }

                  playEffect((byte)1, mon, true);
               }
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
      }
   }

   /**
    * Returns {in horizontal range, facing the target}. The target is the player, or the partner in
    * mode 2 when it is strictly closer. flags[0] holds when |dx| is at most tileCosts[0][0].
    * flags[1] holds when the monster faces 2 with the target at or left of it, or faces 0 with the
    * target to its right.
    */
   private static boolean[] computeDirectionFlags(Monster mon) {
      boolean[] flags = new boolean[]{false, false};
      int dx = mon.x - Game.player.x;
      if(Game.partner != null && Game.mode == 2 && Actor.distanceTo(mon.x, mon.y, Game.partner) < Actor.distanceTo(mon.x, mon.y, Game.player)) {
         dx = mon.x - Game.partner.x;
      }

      if(Game.absolute(dx) <= mon.tileCosts[0][0]) {
         flags[0] = true;
      }

      if(dx >= 0 && mon.facing == 2 || dx < 0 && mon.facing == 0) {
         flags[1] = true;
      }

      return flags;
   }

   /**
    * Vertical counterpart: true when |dy| to the same target is at most tileCosts[1][0].
    */
   private static boolean isNearVertically(Monster mon) {
      boolean near = false;
      int dy = mon.y - Game.player.y;
      if(Game.partner != null && Game.mode == 2 && Actor.distanceTo(mon.x, mon.y, Game.partner) < Actor.distanceTo(mon.x, mon.y, Game.player)) {
         dy = mon.y - Game.partner.y;
      }

      if(Game.absolute(dy) <= mon.tileCosts[1][0]) {
         near = true;
      }

      return near;
   }

   /**
    * While Game.isInView reports true for this monster (type 34 excepted), it gets attackMode 1
    * with actionDelay 4 and nothing else runs this frame; otherwise updateCombat drives it.
    */
   public static void walkerAct(Monster mon) {
      if(Game.isInView(mon) && mon.type != 34) {
         mon.attackMode = 1;
         mon.actionDelay = 4;
         return;
      }

      updateCombat(mon);
   }

   /**
    * patrolSeed is a countdown refilled from patrolRoll whenever the monster is in view. Out of
    * view it drops by one per frame; at zero it refills, resets homeX to the current x and
    * switches to attackMode 0. With patrolRoll 30, attackMode holds for 30 frames out of view
    * before that reset.
    */
   public static void hopperAct(Monster mon) {
      if(Game.isInView(mon)) {
         mon.patrolSeed = mon.patrolRoll;
         mon.attackMode = 1;
         mon.actionDelay = 4;
      } else if(mon.patrolSeed > 0) {
         --mon.patrolSeed;
      } else {
         mon.patrolSeed = mon.patrolRoll;
         mon.homeX = mon.x;
         mon.attackMode = 0;
      }

      mon.walkOrTurn();
   }

   /**
    * Engaged monsters run updateCombat; all others are reset to state 1 with attackMode 2.
    */
   public static void chaserAct(Monster mon) {
      if(Game.isEngaged(mon)) {
         updateCombat(mon);
         return;
      }

      mon.setState((byte)1);
      mon.attackMode = 2;
   }

   /**
    * A sliding monster steered by slope tiles under its feet. jumpPower recovers by one per frame
    * up to baseJumpPower. In the foot row or the row above, tile 33 sets slopeRight and otherwise
    * tile 34 sets slopeLeft. State 0, and states 2 and 3 while moving, reach animateBySpeed.
    */
   public static void bouncerAct(Monster mon) {
      if(mon.jumpPower < mon.baseJumpPower) {
         ++mon.jumpPower;
      }

      boolean slopeRight = false;
      boolean slopeLeft = false;
      switch(mon.state) {
      case 0: {
         playEffect((byte)1, mon, true);
         int footRow = ((mon.y >> 7) + mon.halfHeight + 23) / 24;
         int aboveRow = footRow - 1;
         int col = (mon.x >> 7) / 24;
         // Tile 30 above tile 39 brakes: while velX is positive it drops by speedTable[2][0] per
         // frame, and once it is not positive it is zeroed and the bouncer rests in state 1.
         if(Game.tiles[aboveRow][col] == 30 && Game.tiles[footRow][col] == 39) {
            if(mon.velX > 0) {
               mon.velX -= mon.speedTable[2][0];
               pushForward(mon.velX >> 7, mon);
               break;
            }

            mon.velX = 0;
            mon.setStateQuiet((byte)1);
            break;
         }

         pushForward(mon.velX >> 7, mon);
         if(Game.tiles[aboveRow][col] != 33 && Game.tiles[footRow][col] != 33) {
            if(Game.tiles[aboveRow][col] == 34 || Game.tiles[footRow][col] == 34) {
               slopeLeft = true;
            }
         } else {
            slopeRight = true;
         }

         // Facing 2 on a 33 slope, or facing 0 on a 34 slope, accelerates by speedTable[0][0] up
         // to toFixed(23). Anything else decelerates by speedTable[1][0], clamped at 0, and a
         // stopped bouncer rests in state 1.
         if(mon.facing == 2 && slopeRight || mon.facing == 0 && slopeLeft) {
            if(mon.velX < Game.toFixed(23)) {
               mon.velX += mon.speedTable[0][0];
               if(mon.velX > Game.toFixed(23)) {
                  mon.velX = Game.toFixed(23);
               }
            }
            break;
         }

         if(mon.velX > 0) {
            mon.velX -= mon.speedTable[1][0];
            if(mon.velX < 0) {
               mon.velX = 0;
            }
            break;
         }

         mon.velX = 0;
         mon.setStateQuiet((byte)1);
         break;
      }
      // Resting: it starts sliding in state 0 as soon as it is on either slope or still has velX,
      // facing 2 on a 33 slope and 0 otherwise.
      case 1: {
         int footRow = ((mon.y >> 7) + mon.halfHeight + 23) / 24;
         int aboveRow = footRow - 1;
         int col = (mon.x >> 7) / 24;
         if(Game.tiles[aboveRow][col] != 33 && Game.tiles[footRow][col] != 33) {
            if(Game.tiles[aboveRow][col] == 34 || Game.tiles[footRow][col] == 34) {
               slopeLeft = true;
            }
         } else {
            slopeRight = true;
         }

         if(!slopeRight && !slopeLeft && mon.velX == 0) {
            return;
         }

         if(slopeRight) {
            mon.facing = 2;
         } else {
            mon.facing = 0;
         }

         mon.setStateQuiet((byte)0);
         return;
      }
      // States 2 and 3 only re-aim facing from the slope and carry velX; with velX 0 they return
      // without animating.
      case 2:
      case 3: {
         playEffect((byte)1, mon, true);
         int footRow = ((mon.y >> 7) + mon.halfHeight + 23) / 24;
         int aboveRow = footRow - 1;
         int col = (mon.x >> 7) / 24;
         if(Game.tiles[aboveRow][col] != 33 && Game.tiles[footRow][col] != 33) {
            if(Game.tiles[aboveRow][col] == 34 || Game.tiles[footRow][col] == 34) {
               mon.facing = 0;
            }
         } else {
            mon.facing = 2;
         }

         if(mon.velX != 0) {
            pushForward(mon.velX >> 7, mon);
            break;
         }
         return;
      }
      default:
         return;
      }

      animateBySpeed(mon);
   }

   // Slow sliding animates only every other frame.
   private static void animateBySpeed(Monster mon) {
      // The threshold is toFixed(6): above it the monster animates every frame, and at or below it
      // only on even frameCount.
      if(mon.velX > Game.toFixed(6)) {
         mon.walkOrTurn();
         return;
      }

      if(Game.frameCount % 2 == 0) {
         mon.walkOrTurn();
      }
   }

   /**
    * Ground and air AI for ordinary monsters, built on the range flags from computeDirectionFlags
    * and isNearVertically. State 0 approaches, state 1 decides whether to attack, states 2 and 3
    * chase, state 9 runs the attack and state 13 flees. Knockback states 4 to 8 go to updateState,
    * and cases that break rather than return get one walkOrTurn at the end.
    */
   public static void updateCombat(Monster mon) {
      boolean[] flags = computeDirectionFlags(mon);
      boolean nearY = isNearVertically(mon);
      switch(mon.state) {
      case 0:
         // Floating monsters in state 0: in range on both axes, types 23, 30 and 19 start attack
         // state 9. When facing the target they fly toward the focus with a vertical offset (-8 by
         // default, +13 for 23 and 19, -tileCosts[1][0] for 30); otherwise they turn round.
         if(mon.floating) {
            if(flags[0] && nearY) {
               if(mon.type == 23 || mon.type == 30 || mon.type == 19) {
                  mon.timer = 0;
                  mon.setState((byte)9);
               }
            } else if(flags[1]) {
               int offsetY = -Game.toFixed(8);
               if(mon.type == 23 || mon.type == 19) {
                  offsetY = Game.toFixed(13);
               }

               if(mon.type == 30) {
                  offsetY = -mon.tileCosts[1][0];
               }

               chaseTo(Game.focus.x, Game.focus.y + offsetY, mon);
            } else {
               mon.toggleDirection();
            }

            mon.walkOrTurn();
            if(mon.type == 22) {
               playEffect((byte)1, mon, true);
               return;
            }
            return;
         }

         // attackMode 0 patrols, with types 34 and 22 emitting effect 1 each frame. Any other mode
         // goes to state 1 once in horizontal range; otherwise the monster advances while facing
         // the target or turns round.
         if(mon.attackMode == 0) {
            if(mon.type == 34 || mon.type == 22) {
               playEffect((byte)1, mon, true);
            }

            mon.patrol();
            break;
         }

         if(flags[0]) {
            mon.setState((byte)1);
            return;
         }

         if(flags[1]) {
            mon.advance();
         } else {
            mon.toggleDirection();
         }

         mon.walkOrTurn();
         return;
      // In attackMode 1 with the target in horizontal range and faced, a vertically near target
      // means attack, though type 22 never attacks here. A floating monster goes back to state 0,
      // and a grounded one attacks only when its y exceeds the target's, otherwise switching to
      // attackMode 2. Out of range it returns to state 0 whenever nextRandom() is a multiple of
      // 15.
      case 1:
         if(flags[0] && mon.attackMode == 1) {
            if(flags[1]) {
               if(nearY && mon.type != 22) {
                  mon.timer = 0;
                  mon.setState((byte)9);
                  mon.clearAlert();
                  return;
               }

               if(mon.floating) {
                  mon.clearAlert();
                  mon.setState((byte)0);
               } else {
                  int preyY = Game.player.y;
                  if(Game.partner != null && Game.mode == 2 && Actor.distanceTo(mon.x, mon.y, Game.partner) < Actor.distanceTo(mon.x, mon.y, Game.player)) {
                     preyY = Game.partner.y;
                  }

                  if(mon.y - preyY > 0) {
                     mon.timer = 0;
                     mon.setState((byte)9);
                     mon.clearAlert();
                  } else {
                     mon.timer = 0;
                     mon.attackMode = 2;
                  }

                  mon.markAlert();
               }
            } else {
               mon.toggleDirection();
               mon.clearAlert();
            }
         } else {
            mon.clearAlert();
            if(Game.nextRandom() % 15 == 0) {
               mon.setState((byte)0);
            }
         }

         mon.walkOrTurn();
         return;
      // Chase: advances once per frame while facing the target, and a second time when the target
      // is also within both ranges; otherwise it turns round.
      case 2:
      case 3:
         if(flags[0]) {
            if(flags[1]) {
               if(nearY) {
                  mon.advance();
               }

               mon.advance();
            } else {
               mon.toggleDirection();
            }

            mon.walkOrTurn();
            return;
         }

         if(flags[1]) {
            mon.advance();
         } else {
            mon.toggleDirection();
         }

         mon.walkOrTurn();
         return;
      case 4:
         updateState(mon);
         return;
      case 5:
         updateState(mon);
         return;
      case 6:
         updateState(mon);
         return;
      case 7:
         updateState(mon);
         return;
      case 8:
         updateState(mon);
         return;
      // Attack, with wobble serving as the attack length. While timer is at most wobble the
      // monster keeps turning to face the target, and after that it returns to state 1 once the
      // animation finishes. With attackFrames set, passing attackFrames[0] with the target in both
      // ranges and faced chains into state 11. Types 19 and 23 leave all of this to updateSpecial.
      case 9:
         switch(mon.type) {
         case 19:
         case 23:
            if(mon.state != -1) {
               updateSpecial(mon);
               return;
            }
            return;
         default:
            if(mon.state != -1) {
               updateSpecial(mon);
            }

            if(mon.timer > mon.wobble) {
               if(mon.isFinished()) {
                  mon.timer = 0;
                  mon.setState((byte)1);
               }
            } else if(!flags[1]) {
               mon.toggleDirection();
            }

            if(mon.attackFrames != null && mon.frame > mon.attackFrames[0] && flags[0] && flags[1] && nearY) {
               mon.timer = 0;
               mon.setState((byte)11);
            }

            ++mon.timer;
            return;
         }
      // Flee, using the same edge and timer rule as the floating flee in updateState.
      case 13: {
         int fleeRight = 0;
         int leftEdge = Game.toFixed(36);
         int rightEdge = Game.toFixed(Game.mapWidth - 12);
         if(mon.x > Game.focus.x) {
            fleeRight = 1;
         }

         if(mon.x == leftEdge) {
            fleeRight = 1;
            mon.timer = 35;
         }

         if(mon.x == rightEdge) {
            fleeRight = 0;
            mon.timer = -35;
         }

         if(mon.timer > 0) {
            fleeRight = 1;
            --mon.timer;
         }

         if(mon.timer < 0) {
            fleeRight = 0;
            ++mon.timer;
         }

         if(fleeRight != 0) {
            if(mon.facing == 2) {
               mon.toggleDirection();
               mon.setFacing(mon.facing);
            }

            chaseTo(rightEdge, mon.y, mon);
            break;
         }

         if(mon.facing == 0) {
            mon.toggleDirection();
            mon.setFacing(mon.facing);
         }

         chaseTo(leftEdge, mon.y, mon);
         break;
      }
      default:
         return;
      }

      mon.walkOrTurn();
   }

   /**
    * Fires a projectile of type 33, 34 or 35 from the source's anchor; these are the only types
    * that set anchor. Angles are in degrees, and a shot from rightCursor gets direction 2 and
    * angle 180 - a, wrapped into 0 to 359. For type 34, index 0 gives 72 or 108, and index 5 gives
    * 338 or 202 (180 - 338 = -158, plus 360).
    */
   private static void playAttackAnim(byte animType, Monster mon, int frameIndex, Entity source) {
      int[] anchor = null;
      int speed = 0;
      int angle = 0;
      int direction = 0;
      switch(animType) {
      case 33:
         switch(frameIndex) {
         case 0:
            angle = 22;
            break;
         case 1:
            angle = 45;
            break;
         case 2:
            angle = 67;
            break;
         case 3:
            angle = 90;
            break;
         default:
            break;
         }

         if(source == Game.rightCursor) {
            direction = 2;
            angle = 180 - angle;
         }

         anchor = source.anchorFor(frameIndex, true, true);
         speed = Game.toFixed(3);
         break;
      case 34:
         switch(frameIndex) {
         case 0:
            angle = 72;
            break;
         case 1:
            angle = 54;
            break;
         case 2:
            angle = 36;
            break;
         case 3:
            angle = 18;
            break;
         case 4:
            angle = 0;
            break;
         case 5:
            angle = 338;
            break;
         case 6:
            angle = 315;
            break;
         default:
            break;
         }

         if(source == Game.rightCursor) {
            direction = 2;
            if((angle = 180 - angle) < 0) {
               angle = 360 + angle;
            }
         }

         anchor = source.anchorFor(frameIndex, true, true);
         speed = Game.toFixed(2);
         break;
      // Type 35 takes its angle from leftCursor.frame 12 to 18 even when rightCursor is the
      // source.
      case 35:
         switch(Game.leftCursor.frame) {
         case 12:
            angle = 315;
            break;
         case 13:
            angle = 337;
            break;
         case 14:
            angle = 0;
            break;
         case 15:
            angle = 22;
            break;
         case 16:
            angle = 45;
            break;
         case 17:
            angle = 67;
            break;
         case 18:
            angle = 90;
            break;
         default:
            break;
         }

         if(source == Game.rightCursor) {
            direction = 2;
            if((angle = 180 - angle) < 0) {
               angle = 360 + angle;
            }
         }

         anchor = source.anchorFor(frameIndex, true, true);
         speed = Game.toFixed(6);
         break;
      default:
         break;
      }

      Game.spawnBullet(anchor[0], anchor[1], animType, speed, angle, (byte)direction, 0, mon);
   }

   /**
    * Counts speedTable[index][1] down by one per call and returns true once it is already 0,
    * leaving it there until the caller reloads it. A value of 3 returns false three times and true
    * on the fourth call.
    */
   private static boolean tickCooldown(byte index, Monster mon) {
      boolean done = false;
      if(mon.speedTable[index][1] == 0) {
         done = true;
      } else {
         mon.speedTable[index][1]--;
      }

      return done;
   }

   /**
    * Steps straight toward (goalX, goalY) in fixed-point units at jumpPower per frame, doubled for
    * types 23 and 19 while fleeing in state 13. Returns true once both axes sit on the goal. With
    * dx 300 and dy 400 after the shift, distance is 500, so speed 10 gives velX 6 and velocityY 8.
    */
   private static boolean chaseTo(int goalX, int goalY, Monster mon) {
      boolean arrived = false;
      boolean reachedX = false;
      boolean reachedY = false;
      int speed = mon.jumpPower;
      if((mon.type == 23 || mon.type == 19) && mon.state == 13) {
         speed <<= 1;
      }

      // Shifting the deltas right by 3 before squaring keeps dx * dx + dy * dy eight times smaller
      // per axis, while the direction ratio barely changes.
      int dx = goalX - mon.x >> 3;
      int dy = goalY - mon.y >> 3;
      int distance;
      if((distance = Game.sqrt(dx * dx + dy * dy)) == 0) {
         mon.velX = 0;
         mon.velocityY = 0;
      } else {
         mon.velX = (short)(speed * dx / distance);
         mon.velocityY = (short)(speed * dy / distance);
      }

      // An axis snaps onto the goal when the step would reach or pass it, and also when its
      // velocity rounded to 0, so a short remaining distance is covered in one jump.
      if(mon.velX < 0 && mon.x + mon.velX >= goalX || mon.velX > 0 && mon.x + mon.velX <= goalX) {
         mon.x += mon.velX;
      } else {
         mon.x = goalX;
         reachedX = true;
      }

      if(mon.velocityY < 0 && mon.y + mon.velocityY >= goalY || mon.velocityY > 0 && mon.y + mon.velocityY <= goalY) {
         mon.y += mon.velocityY;
      } else {
         mon.y = goalY;
         reachedY = true;
      }

      if(reachedX && reachedY) {
         arrived = true;
      }

      return arrived;
   }

   /**
    * Same stepping as chaseTo, but the goal is in pixels converted with toFixed and the speed
    * depends on type. Type 90 uses hitRange, 91 stateTimer, 93 wanderRange and 99 scriptVars[4];
    * other types use toFixed(2).
    */
   private static boolean moveToPoint(int tileX, int tileY, Monster mon) {
      boolean arrived = false;
      boolean reachedX = false;
      boolean reachedY = false;
      int goalX = Game.toFixed(tileX);
      int goalY = Game.toFixed(tileY);
      int speed = Game.toFixed(2);
      switch(mon.type) {
      case 90:
         speed = Game.toFixed(hitRange);
         break;
      case 91:
         speed = Game.toFixed(stateTimer);
         break;
      case 93:
         speed = Game.toFixed(wanderRange);
         break;
      case 99:
         speed = scriptVars[4];
         break;
      default:
         break;
      }

      int dx = goalX - mon.x >> 3;
      int dy = goalY - mon.y >> 3;
      int distance;
      if((distance = Game.sqrt(dx * dx + dy * dy)) == 0) {
         mon.velX = 0;
         mon.velocityY = 0;
      } else {
         mon.velX = (short)(speed * dx / distance);
         mon.velocityY = (short)(speed * dy / distance);
      }

      if(mon.velX < 0 && mon.x + mon.velX >= goalX || mon.velX > 0 && mon.x + mon.velX <= goalX) {
         mon.x += mon.velX;
      } else {
         mon.x = goalX;
         reachedX = true;
      }

      if(mon.velocityY < 0 && mon.y + mon.velocityY >= goalY || mon.velocityY > 0 && mon.y + mon.velocityY <= goalY) {
         mon.y += mon.velocityY;
      } else {
         mon.y = goalY;
         reachedY = true;
      }

      if(reachedX && reachedY) {
         arrived = true;
      }

      return arrived;
   }

   /**
    * Same stepping for a DialogStep at a fixed toFixed(15) per frame; updateItem uses it to fly a
    * collected item to its screen point.
    */
   private static boolean moveStepTo(int tileX, int tileY, DialogStep step) {
      boolean arrived = false;
      boolean reachedX = false;
      boolean reachedY = false;
      int goalX = Game.toFixed(tileX);
      int goalY = Game.toFixed(tileY);
      int speed = Game.toFixed(15);
      int dx = goalX - step.x >> 3;
      int dy = goalY - step.y >> 3;
      int distance;
      if((distance = Game.sqrt(dx * dx + dy * dy)) == 0) {
         step.velX = 0;
         step.velocityY = 0;
      } else {
         step.velX = (short)(speed * dx / distance);
         step.velocityY = (short)(speed * dy / distance);
      }

      if(step.velX < 0 && step.x + step.velX >= goalX || step.velX > 0 && step.x + step.velX <= goalX) {
         step.x += step.velX;
      } else {
         step.x = goalX;
         reachedX = true;
      }

      if(step.velocityY < 0 && step.y + step.velocityY >= goalY || step.velocityY > 0 && step.y + step.velocityY <= goalY) {
         step.y += step.velocityY;
      } else {
         step.y = goalY;
         reachedY = true;
      }

      if(reachedX && reachedY) {
         arrived = true;
      }

      return arrived;
   }

   private static boolean tickSecondaryCooldown(byte index, Monster mon) {
      boolean done = false;
      if(mon.speedTable[index][3] == 0) {
         done = true;
      } else {
         mon.speedTable[index][3]--;
      }

      return done;
   }

   /**
    * Turns toward the player along x; at equal x the facing is left unchanged.
    */
   private static void faceTarget(Monster mon) {
      if(mon.x > Game.player.x && mon.facing == 0) {
         mon.toggleDirection();
         return;
      }

      if(mon.x < Game.player.x && mon.facing == 2) {
         mon.toggleDirection();
      }
   }

   /**
    * Phase machine on the static chaseState, which also selects the speedTable row for each phase.
    * The boss jumps at the player, lands, pauses, walks a loop of table waypoints, rises and
    * attacks, then jumps again from phase 12 back to phase 1. Pause timers use column 3 through
    * tickSecondaryCooldown and are reloaded from column 2.
    */
   public static void secondBossAct(Monster mon) {
      switch(chaseState) {
      case 0:
         mon.walkOrTurn();
         // Jump: chaseState is set to 1 before velX is computed, so the divisor reads row 1. velX
         // is the player gap divided by speedTable[1][2] + 2; a gap of 1200 units with 10 there
         // gives 100 per frame.
         if(tickSecondaryCooldown(chaseState, mon)) {
            mon.setState((byte)0);
            faceTarget(mon);
            chaseState = 1;
            mon.velocityY = -Game.toFixed(mon.jumpPower);
            mon.velX = (Game.player.x - mon.x) / (mon.speedTable[chaseState][2] + 2);
            return;
         }
         break;
      case 1:
         // Airborne arc with gravity of toFixed(6) per frame, landing clamped to the floor y in
         // speedTable[3][1] pixels. timer counts airborne frames, and once it exceeds
         // speedTable[1][2] - 3, effect 38 fires at frame 2. On finishing, the boss faces toward
         // turnPoint and pauses in phase 2.
         if(mon.y < Game.toFixed(mon.speedTable[3][1]) || mon.velocityY != 0) {
            ++mon.timer;
            mon.y += mon.velocityY;
            mon.x += mon.velX;
            mon.velocityY += Game.toFixed(6);
            if(mon.y > Game.toFixed(mon.speedTable[3][1])) {
               mon.y = Game.toFixed(mon.speedTable[3][1]);
               mon.velocityY = 0;
            }
         }

         if(mon.timer > mon.speedTable[chaseState][2] - 3) {
            if(mon.frame == 2) {
               playEffect((byte)38, mon, true);
            }

            if(mon.isFinished()) {
               mon.timer = 0;
               stateTimer = 0;
               if(mon.x > Game.toFixed(turnPoint)) {
                  mon.facing = 2;
               } else {
                  mon.facing = 0;
               }

               mon.setState((byte)2);
               chaseState = 2;
               return;
            }
         }
         break;
      case 2:
         playEffect((byte)36, mon, true);
         mon.walkOrTurn();
         if(tickSecondaryCooldown(chaseState, mon)) {
            mon.speedTable[chaseState][3] = mon.speedTable[chaseState][2];
            stateTimer = 0;
            chaseState = 3;
            return;
         }
         break;
      // Waypoint legs 3 to 8 read their goal from row chaseState of speedTable, at columns facing
      // and 1 + facing. Each arrival plays sound 8, resets stateTimer and sets a new facing value
      // for the next leg. stateTimer rises by one per frame and is the leg speed for a type-91
      // boss.
      case 3:
         playEffect((byte)36, mon, true);
         mon.walkOrTurn();
         stateTimer++;
         if(moveToPoint(mon.speedTable[chaseState][mon.facing], mon.speedTable[chaseState][1 + mon.facing], mon)) {
            Game.playSound(8);
            stateTimer = 0;
            chaseState = 4;
            if(mon.facing == 2) {
               mon.setFacing((byte)7);
               return;
            }

            mon.setFacing((byte)6);
            return;
         }
         break;
      case 4:
         playEffect((byte)36, mon, true);
         mon.walkOrTurn();
         stateTimer++;
         if(moveToPoint(mon.speedTable[chaseState][mon.facing], mon.speedTable[chaseState][1 + mon.facing], mon)) {
            Game.playSound(8);
            stateTimer = 0;
            chaseState = 5;
            if(mon.facing == 2) {
               mon.setFacing((byte)1);
               return;
            }

            mon.setFacing((byte)3);
            return;
         }
         break;
      case 5:
         playEffect((byte)36, mon, true);
         mon.walkOrTurn();
         stateTimer++;
         if(moveToPoint(mon.speedTable[chaseState][mon.facing], mon.speedTable[chaseState][1 + mon.facing], mon)) {
            Game.playSound(8);
            stateTimer = 0;
            chaseState = 6;
            if(mon.facing == 2) {
               mon.setFacing((byte)4);
               return;
            }

            mon.setFacing((byte)5);
            return;
         }
         break;
      case 6:
         playEffect((byte)36, mon, true);
         mon.walkOrTurn();
         stateTimer++;
         if(moveToPoint(mon.speedTable[chaseState][mon.facing], mon.speedTable[chaseState][1 + mon.facing], mon)) {
            Game.playSound(8);
            stateTimer = 0;
            chaseState = 7;
            mon.setFacing(mon.facing);
            return;
         }
         break;
      case 7:
         playEffect((byte)36, mon, true);
         mon.walkOrTurn();
         stateTimer++;
         if(moveToPoint(mon.speedTable[chaseState][mon.facing], mon.speedTable[chaseState][1 + mon.facing], mon)) {
            Game.playSound(8);
            stateTimer = 0;
            chaseState = 8;
            if(mon.facing == 2) {
               mon.setFacing((byte)7);
               return;
            }

            mon.setFacing((byte)6);
            return;
         }
         break;
      case 8:
         playEffect((byte)36, mon, true);
         mon.walkOrTurn();
         stateTimer++;
         if(moveToPoint(mon.speedTable[chaseState][mon.facing], mon.speedTable[chaseState][1 + mon.facing], mon)) {
            Game.playSound(8);
            stateTimer = 0;
            chaseState = 9;
            if(mon.facing == 2) {
               mon.setFacing((byte)1);
               return;
            }

            mon.setFacing((byte)3);
            return;
         }
         break;
      // Leg 9 ends under the player's current x, then switches to state 3 and pauses in phase 10.
      case 9:
         playEffect((byte)36, mon, true);
         mon.walkOrTurn();
         stateTimer++;
         if(moveToPoint(Game.player.x >> 7, mon.speedTable[chaseState][1 + mon.facing], mon)) {
            stateTimer = 0;
            chaseState = 10;
            mon.setState((byte)3);
            return;
         }
         break;
      // stateTimer restarts at 6 for the rise, so a type-91 boss begins that leg at speed 6 plus 3
      // and gains 3 per frame.
      case 10:
         mon.walkOrTurn();
         if(tickSecondaryCooldown(chaseState, mon)) {
            mon.speedTable[chaseState][3] = mon.speedTable[chaseState][2];
            stateTimer = 6;
            chaseState = 11;
            faceTarget(mon);
            return;
         }
         break;
      // Rises straight up to y speedTable[11][1] pixels, then fires effect 37, faces the player
      // and enters state 4.
      case 11:
         mon.walkOrTurn();
         stateTimer += 3;
         if(moveToPoint(mon.x >> 7, mon.speedTable[chaseState][1], mon)) {
            stateTimer = 0;
            chaseState = 12;
            playEffect((byte)37, mon, true);
            faceTarget(mon);
            mon.setState((byte)4);
            return;
         }
         break;
      // Holds frames 16 to 19 until the pause runs out and the animation ends, then reloads the
      // timer and jumps exactly as in phase 0.
      case 12:
         if(tickSecondaryCooldown(chaseState, mon)) {
            if(mon.isFinished()) {
               mon.speedTable[chaseState][3] = mon.speedTable[chaseState][2];
               mon.setState((byte)0);
               chaseState = 1;
               mon.velocityY = -Game.toFixed(mon.jumpPower);
               mon.velX = (Game.player.x - mon.x) / (mon.speedTable[chaseState][2] + 2);
            }

            faceTarget(mon);
            return;
         }

         mon.setFrameRange(16, 19);
         break;
      default:
         break;
      }
   }

   /**
    * Four-phase cycle on patrolState: idle pause; first attack (animation 4 when the player is
    * right of turnPoint, else 3, effect 40 at frame 10); idle pause; second attack (animation 2 or
    * 0, effect 39 at frame 10 and 41 at frame 28). The second attack loops frames 0 to 5 for
    * speedTable[3][1] frames, then 11 to 17 for speedTable[3][3] frames. Both counts are reloaded
    * from columns 0 and 2 when it finishes.
    */
   public static void thirdBossAct(Monster mon) {
      switch(patrolState) {
      case 0:
         mon.walkOrTurn();
         if(tickSecondaryCooldown(patrolState, mon)) {
            mon.speedTable[patrolState][3] = mon.speedTable[patrolState][2];
            patrolState = 1;
            if(Game.player.x > Game.toFixed(turnPoint)) {
               mon.setAnimation(4);
               return;
            }

            mon.setAnimation(3);
            return;
         }
         break;
      case 1:
         if(mon.frame == 10) {
            playEffectAt((byte)40, mon, 0);
         }

         if(mon.isFinished()) {
            patrolState = 2;
            mon.setAnimation(1);
            return;
         }
         break;
      case 2:
         mon.walkOrTurn();
         if(tickSecondaryCooldown(patrolState, mon)) {
            mon.speedTable[patrolState][3] = mon.speedTable[patrolState][2];
            patrolState = 3;
            if(Game.player.x > Game.toFixed(turnPoint)) {
               mon.setAnimation(2);
               return;
            }

            mon.setAnimation(0);
            return;
         }
         break;
      case 3:
         if(mon.frame == 10) {
            playEffect((byte)39, mon, true);
         }

         if(mon.frame == 28) {
            playEffectAt((byte)41, mon, 0);
         }

         if(mon.speedTable[patrolState][1] > 0) {
            mon.setFrameRange(0, 5);
            mon.speedTable[patrolState][1]--;
            return;
         }

         if(mon.speedTable[patrolState][3] > 0) {
            mon.setFrameRange(11, 17);
            mon.speedTable[patrolState][3]--;
            return;
         }

         if(mon.isFinished()) {
            mon.speedTable[patrolState][3] = mon.speedTable[patrolState][2];
            mon.speedTable[patrolState][1] = mon.speedTable[patrolState][0];
            patrolState = 0;
            mon.setAnimation(1);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Five-phase cycle on spawnState: idle pause; animation 2 with effect 46 on frames 23 to 66;
    * idle pause; animation 0 with effect 45 every frame, effect 44 at frame 19 and sound 8 on
    * every later frame; then a rain phase. Facing is reset to 0 at each change.
    */
   public static void fourthBossAct(Monster mon) {
      switch(spawnState) {
      case 0:
         mon.walkOrTurn();
         if(tickSecondaryCooldown(spawnState, mon)) {
            mon.speedTable[spawnState][3] = mon.speedTable[spawnState][2];
            spawnState = 1;
            mon.setAnimation(2);
            mon.setFacing((byte)0);
            return;
         }
         break;
      case 1:
         if(mon.frame > 22 && mon.frame < 67) {
            playEffect((byte)46, mon, true);
         }

         if(mon.isFinished()) {
            spawnState = 2;
            mon.setAnimation(1);
            mon.setFacing((byte)0);
            return;
         }
         break;
      case 2:
         mon.walkOrTurn();
         if(tickSecondaryCooldown(spawnState, mon)) {
            mon.speedTable[spawnState][3] = mon.speedTable[spawnState][2];
            spawnState = 3;
            mon.setAnimation(0);
            mon.setFacing((byte)0);
            return;
         }
         break;
      case 3:
         playEffect((byte)45, mon, true);
         if(mon.frame == 19) {
            playEffect((byte)44, mon, true);
         }

         if(mon.frame > 19) {
            Game.playSound(8);
         }

         if(mon.isFinished()) {
            spawnState = 4;
            mon.setAnimation(1);
            mon.setFacing((byte)0);
            return;
         }
         break;
      case 4:
         // Rain: three effect-47 shots fall when the phase counter equals its reload value and
         // three more at half of it, so a reload of 40 drops volleys at 40 and 20. playEffectAt
         // places each shot at a random x across the map at y 0.
         if(mon.speedTable[spawnState][3] == mon.speedTable[spawnState][2]) {
            playEffectAt((byte)47, mon, 0);
            playEffectAt((byte)47, mon, 0);
            playEffectAt((byte)47, mon, 0);
         }

         if(mon.speedTable[spawnState][3] == mon.speedTable[spawnState][2] >> 1) {
            playEffectAt((byte)47, mon, 0);
            playEffectAt((byte)47, mon, 0);
            playEffectAt((byte)47, mon, 0);
         }

         mon.walkOrTurn();
         if(tickSecondaryCooldown(spawnState, mon)) {
            mon.speedTable[spawnState][3] = mon.speedTable[spawnState][2];
            spawnState = 0;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Eight-phase fight on bossState, with two cursor entities that follow the boss and deal
    * contact damage. The phases are drift and wait, move to a random spot, roam, a side dash with
    * type-33 shots, and a descent ending in a 14-shot burst. They continue with a second roam,
    * another move, and type-35 sweeps before returning to phase 0. bossWaiting and bossTimer mean
    * different things in each phase.
    */
   public static void firstBossAct(Monster mon) {
      switch(bossState) {
      case 0:
         // State 1 waits on column 3 of row 0, then switches to state 0 and phase 1.
         if(mon.state == 1) {
            mon.walkOrTurn();
            Game.leftCursor.walkOrTurn();
            Game.rightCursor.walkOrTurn();
            if(tickSecondaryCooldown(bossState, mon)) {
               mon.speedTable[bossState][3] = mon.speedTable[bossState][2];
               mon.setState((byte)0);
               bossState = 1;
            }
         }

         // State 0 drifts toward a random x between 144 and 288 at y 344, picked once while
         // bossWaiting is false, until the column-1 countdown ends the phase.
         if(mon.state == 0) {
            if(bossWaiting) {
               moveToPoint(bossTimer, 344, mon);
            } else {
               bossTimer = Game.randomRange(144, 288);
               bossWaiting = true;
            }

            mon.walkOrTurn();
            Game.leftCursor.walkOrTurn();
            Game.rightCursor.walkOrTurn();
            if(tickCooldown(bossState, mon)) {
               mon.speedTable[bossState][1] = mon.speedTable[bossState][0];
               bossState = 1;
               bossWaiting = false;
            }
         }
         break;
      // Picks a random x between 144 and 288 and moves to it at y 272. Arriving starts the roam
      // with bossTimer at 40, so the first roam frame retargets at once.
      case 1:
         if(bossWaiting) {
            if(moveToPoint(bossTimer, 272, mon)) {
               bossState = 2;
               bossTimer = 40;
            }
         } else {
            bossTimer = Game.randomRange(144, 288);
            bossWaiting = true;
         }

         mon.walkOrTurn();
         Game.leftCursor.walkOrTurn();
         Game.rightCursor.walkOrTurn();
         break;
      // Roams until the column-3 countdown ends, then enters attack state 9 and phase 3. Inside
      // the box x 81 to 355, y 250 to 297 (pixels) the target is the player, refreshed every 40
      // frames; a player within 27 pixels horizontally sends the boss 120 pixels the other way at
      // a random height. Outside the box in x, the target x is mirrored around 216 with y jittered
      // by up to 48; outside in y, y is mirrored around 273 with x jittered.
      case 2: {
         if(tickSecondaryCooldown(bossState, mon)) {
            mon.speedTable[bossState][3] = mon.speedTable[bossState][2];
            mon.setState((byte)9);
            bossState = 3;
            break;
         }

         int tileX = mon.x >> 7;
         int tileY = mon.y >> 7;
         int distance = Game.absolute(mon.x - Game.player.x);
         int nearRange = Game.toFixed(27);
         if(tileX > 80 && tileX < 356 && tileY > 249 && tileY < 298) {
            if(bossTimer >= 40) {
               targetX = Game.player.x >> 7;
               targetY = Game.player.y >> 7;
               bossTimer = 0;
               if(distance < nearRange) {
                  if(tileX > 216) {
                     targetX = tileX - 120;
                  } else {
                     targetX = tileX + 120;
                  }

                  targetY = Game.randomRange(249, 298);
               }
            } else {
               bossTimer++;
            }
         } else if(tileY > 249 && tileY < 298) {
            targetX = 216 - tileX + 216;
            targetY += Game.randomRange(-48, 48);
         } else {
            targetY = 273 - tileY + 273;
            targetX += Game.randomRange(-48, 48);
         }

         moveToPoint(targetX, targetY, mon);
         mon.walkOrTurn();
         Game.leftCursor.walkOrTurn();
         Game.rightCursor.walkOrTurn();
         break;
      }
      // Side dash at speed 6 for type 90. On entry (bossWaiting is still true from phase 1) the
      // sign of x minus the player's x picks the side. Positive heads for (356, 249) from frame 32
      // with rightCursor firing; otherwise it heads for (80, 249) from frame 0 with leftCursor
      // firing. Reaching frame 65 or 33 respectively moves on to phase 4.
      case 3:
         hitRange = 6;
         if(bossWaiting) {
            bossTimer = mon.x - Game.player.x;
            bossWaiting = false;
            if(bossTimer > 0) {
               moveToPoint(356, 249, mon);
               mon.frame = 32;
               Game.rightCursor.setAnimation(1);
               Game.rightCursor.setFacing((byte)2);
            } else {
               moveToPoint(80, 249, mon);
               mon.frame = 0;
               Game.leftCursor.setAnimation(1);
            }
         }

         if(bossTimer > 0) {
            moveToPoint(356, 249, mon);
            if(mon.reachedTarget(65)) {
               mon.setState((byte)0);
               bossState = 4;
            }

            if(Game.rightCursor.isFinished()) {
               Game.rightCursor.setAnimation(0);
            }

            Game.leftCursor.walkOrTurn();
            // The firing cursor releases type-33 shots on its frames 15, 18, 21 and 24, at indices
            // 0 to 3, which are 22, 45, 67 and 90 degrees, mirrored for rightCursor.
            switch(Game.rightCursor.frame) {
            case 15:
               playAttackAnim((byte)33, mon, 0, Game.rightCursor);
               break;
            case 18:
               playAttackAnim((byte)33, mon, 1, Game.rightCursor);
               break;
            case 21:
               playAttackAnim((byte)33, mon, 2, Game.rightCursor);
               break;
            case 24:
               playAttackAnim((byte)33, mon, 3, Game.rightCursor);
               break;
            default:
               break;
            }
            break;
         }

         moveToPoint(80, 249, mon);
         if(mon.reachedTarget(33)) {
            mon.setState((byte)0);
            bossState = 4;
         }

         if(Game.leftCursor.isFinished()) {
            Game.leftCursor.setAnimation(0);
         }

         Game.rightCursor.walkOrTurn();
         switch(Game.leftCursor.frame) {
         case 15:
            playAttackAnim((byte)33, mon, 0, Game.leftCursor);
            break;
         case 18:
            playAttackAnim((byte)33, mon, 1, Game.leftCursor);
            break;
         case 21:
            playAttackAnim((byte)33, mon, 2, Game.leftCursor);
            break;
         case 24:
            playAttackAnim((byte)33, mon, 3, Game.leftCursor);
            break;
         default:
            break;
         }
         break;
      // Descent in steps held in bossTimer 0 to 4: to (216, 263); to (216, 264) with state 11 and
      // cursor animation 3; to (216, 277); back up to (216, 253) with state 0; then down to (216,
      // 301). The step tests run in order, so finishing one step starts the next in the same
      // frame, and the first leg still uses the speed left over from phase 3.
      case 4:
         if(!bossWaiting) {
            bossTimer = 0;
            bossWaiting = true;
         }

         if(bossTimer == 0 && moveToPoint(216, 263, mon)) {
            hitRange = 1;
            bossTimer = 1;
         }

         if(bossTimer == 1) {
            if(moveToPoint(216, 264, mon)) {
               mon.setState((byte)11);
               Game.leftCursor.setAnimation(3);
               Game.rightCursor.setAnimation(3);
               Game.rightCursor.setFacing((byte)2);
               bossTimer = 2;
            }

            Game.leftCursor.walkOrTurn();
            Game.rightCursor.walkOrTurn();
            mon.walkOrTurn();
         }

         if(bossTimer == 2) {
            if(moveToPoint(216, 277, mon)) {
               bossTimer = 3;
            }

            Game.leftCursor.walkOrTurn();
            Game.rightCursor.walkOrTurn();
            mon.walkOrTurn();
         }

         if(bossTimer == 3) {
            if(moveToPoint(216, 253, mon)) {
               bossTimer = 4;
               mon.setState((byte)0);
               hitRange = 2;
            }

            Game.leftCursor.walkOrTurn();
            Game.rightCursor.walkOrTurn();
            mon.walkOrTurn();
         }

         // Landing fires all seven type-34 angles from each cursor, then starts the second roam
         // with bossTimer at 20.
         if(bossTimer == 4) {
            mon.walkOrTurn();
            if(moveToPoint(216, 301, mon)) {
               bossTimer = 20;
               bossState = 5;
               playAttackAnim((byte)34, mon, 0, Game.leftCursor);
               playAttackAnim((byte)34, mon, 1, Game.leftCursor);
               playAttackAnim((byte)34, mon, 2, Game.leftCursor);
               playAttackAnim((byte)34, mon, 3, Game.leftCursor);
               playAttackAnim((byte)34, mon, 4, Game.leftCursor);
               playAttackAnim((byte)34, mon, 5, Game.leftCursor);
               playAttackAnim((byte)34, mon, 6, Game.leftCursor);
               playAttackAnim((byte)34, mon, 0, Game.rightCursor);
               playAttackAnim((byte)34, mon, 1, Game.rightCursor);
               playAttackAnim((byte)34, mon, 2, Game.rightCursor);
               playAttackAnim((byte)34, mon, 3, Game.rightCursor);
               playAttackAnim((byte)34, mon, 4, Game.rightCursor);
               playAttackAnim((byte)34, mon, 5, Game.rightCursor);
               playAttackAnim((byte)34, mon, 6, Game.rightCursor);
               Game.leftCursor.setAnimation(0);
               Game.rightCursor.setAnimation(0);
            }
         }
         break;
      // Second roam at speed 5, retargeting every 20 frames instead of 40; its countdown leads to
      // phase 6.
      case 5: {
         hitRange = 5;
         if(tickSecondaryCooldown(bossState, mon)) {
            mon.speedTable[bossState][3] = mon.speedTable[bossState][2];
            bossState = 6;
            break;
         }

         int tileX = mon.x >> 7;
         int tileY = mon.y >> 7;
         int distance = Game.absolute(mon.x - Game.player.x);
         int nearRange = Game.toFixed(27);
         if(tileX > 80 && tileX < 356 && tileY > 249 && tileY < 298) {
            if(bossTimer >= 20) {
               targetX = Game.player.x >> 7;
               targetY = Game.player.y >> 7;
               bossTimer = 0;
               if(distance < nearRange) {
                  if(tileX > 216) {
                     targetX = tileX - 120;
                  } else {
                     targetX = tileX + 120;
                  }

                  targetY = Game.randomRange(249, 298);
               }
            } else {
               bossTimer++;
            }
         } else if(tileY > 249 && tileY < 298) {
            targetX = 216 - tileX + 216;
            targetY += Game.randomRange(-48, 48);
         } else {
            targetY = 273 - tileY + 273;
            targetX += Game.randomRange(-48, 48);
         }

         moveToPoint(targetX, targetY, mon);
         mon.walkOrTurn();
         Game.leftCursor.walkOrTurn();
         Game.rightCursor.walkOrTurn();
         break;
      }
      // Here a true bossWaiting means a target is still needed, and it is true on arrival from
      // phase 4. The boss picks x 144 to 288 and moves there at y 272, then enters state 10 with
      // cursor animation 2 and phase 7.
      case 6:
         if(!bossWaiting) {
            if(moveToPoint(bossTimer, 272, mon)) {
               mon.setState((byte)10);
               Game.leftCursor.setAnimation(2);
               Game.rightCursor.setAnimation(2);
               Game.rightCursor.setFacing((byte)2);
               bossState = 7;
               bossTimer = 0;
            }
         } else {
            bossTimer = Game.randomRange(144, 288);
            bossWaiting = false;
         }

         mon.walkOrTurn();
         Game.leftCursor.walkOrTurn();
         Game.rightCursor.walkOrTurn();
         break;
      // Both cursors fire a type-35 shot on every frame 12 to 18 of their own animations, and
      // finished cursor animations reset to 0. When the boss animation finishes it returns to
      // state 0 and phase 0.
      case 7:
         if(mon.isFinished()) {
            mon.setState((byte)0);
            bossState = 0;
         }

         if(Game.leftCursor.isFinished()) {
            Game.leftCursor.setAnimation(0);
         }

         if(Game.rightCursor.isFinished()) {
            Game.rightCursor.setAnimation(0);
            Game.rightCursor.setFacing((byte)2);
         }

         switch(Game.leftCursor.frame) {
         case 12:
            playAttackAnim((byte)35, mon, 0, Game.leftCursor);
            break;
         case 13:
            playAttackAnim((byte)35, mon, 0, Game.leftCursor);
            break;
         case 14:
            playAttackAnim((byte)35, mon, 0, Game.leftCursor);
            break;
         case 15:
            playAttackAnim((byte)35, mon, 0, Game.leftCursor);
            break;
         case 16:
            playAttackAnim((byte)35, mon, 0, Game.leftCursor);
            break;
         case 17:
            playAttackAnim((byte)35, mon, 0, Game.leftCursor);
            break;
         case 18:
            playAttackAnim((byte)35, mon, 0, Game.leftCursor);
            break;
         default:
            break;
         }

         switch(Game.rightCursor.frame) {
         case 12:
            playAttackAnim((byte)35, mon, 0, Game.rightCursor);
            break;
         case 13:
            playAttackAnim((byte)35, mon, 0, Game.rightCursor);
            break;
         case 14:
            playAttackAnim((byte)35, mon, 0, Game.rightCursor);
            break;
         case 15:
            playAttackAnim((byte)35, mon, 0, Game.rightCursor);
            break;
         case 16:
            playAttackAnim((byte)35, mon, 0, Game.rightCursor);
            break;
         case 17:
            playAttackAnim((byte)35, mon, 0, Game.rightCursor);
            break;
         case 18:
            playAttackAnim((byte)35, mon, 0, Game.rightCursor);
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

      // Every frame, in any phase, leftCursor is placed 35 pixels toward +x and rightCursor 35
      // toward -x of the boss, both 40 above it, before contact is tested.
      Game.leftCursor.x = mon.x + Game.toFixed(35);
      Game.leftCursor.y = mon.y - Game.toFixed(40);
      Game.rightCursor.x = mon.x - Game.toFixed(35);
      Game.rightCursor.y = mon.y - Game.toFixed(40);
      checkArmHits(mon);
   }

   /**
    * Contact damage from every part of both cursors to the focus, skipped for focus type 96.
    * Damage is mon.attack, at least 1, and each overlapping part not stopped by blocksHit (side 0
    * for leftCursor, 2 for rightCursor) knocks back and hits, so several parts can hit in one
    * frame. In bossState 4 only the shield drops, floored at 0; otherwise hp drops. Only
    * left-cursor hits raise hitCount and reset comboTimer.
    */
   private static void checkArmHits(Monster mon) {
      if(Game.focus != null && Game.focus.state != -1) {
         if(Game.focus.type == 96) {
            return;
         }

         int damage;
         if((damage = mon.attack) <= 0) {
            damage = 1;
         }

         int[] focusBounds = Game.focus.getBounds(0, true, true);

         for(int part = 0; part < Game.leftCursor.partCount(); part++) {
            if(Entity.intersects(Game.leftCursor.getBounds(part, true, true), focusBounds) && !Game.blocksHit(Game.focus, (byte)0)) {
               knockBack(Game.focus);
               Game.showMessage((byte)1, Game.focus.x, Game.focus.y, damage, null);
               if(bossState == 4) {
                  if(Game.focus.shield > 0) {
                     Game.focus.shield -= damage;
                     if(Game.focus.shield < 0) {
                        Game.focus.shield = 0;
                     }
                  }
               } else {
                  Game.focus.hp -= damage;
               }

               Game.focus.hit = true;
               Game.focus.hitTimer = 10;
               Game.hitCount++;
               Game.comboTimer = 0;
            }
         }

         for(int part = 0; part < Game.rightCursor.partCount(); part++) {
            if(Entity.intersects(Game.rightCursor.getBounds(part, true, true), focusBounds) && !Game.blocksHit(Game.focus, (byte)2)) {
               Game.showMessage((byte)1, Game.focus.x, Game.focus.y, damage, null);
               knockBack(Game.focus);
               if(bossState == 4) {
                  if(Game.focus.shield > 0) {
                     Game.focus.shield -= damage;
                     if(Game.focus.shield < 0) {
                        Game.focus.shield = 0;
                     }
                  }
               } else {
                  Game.focus.hp -= damage;
               }

               Game.focus.hit = true;
               Game.focus.hitTimer = 10;
            }
         }
      }
   }

   /**
    * Sends the target into airborne knockback 8 (with vertical speed zeroed) or ground knockback
    * 5, then writes 12 straight into the state field, so mon.state reads 12 after the call
    * whichever branch ran.
    */
   private static void knockBack(Monster mon) {
      if(mon.inAir) {
         mon.velocityY = 0;
         mon.setState((byte)8);
      } else {
         mon.setState((byte)5);
      }

      mon.state = 12;
   }

   /**
    * Fills every history slot with the current animation, frame, x, y and facing, so all segments
    * start on the head.
    */
   public static void initTrail(int[][] trail, Monster mon) {
      for(int slot = 0; slot < trail.length; slot++) {
         trail[slot][0] = mon.animation;
         trail[slot][1] = mon.frame;
         trail[slot][2] = mon.x;
         trail[slot][3] = mon.y;
         trail[slot][4] = mon.facing;
      }
   }

   /**
    * Shifts the history back one slot and writes the current pose into slot 0, then places segment
    * i at slot last - i. With 5 slots and 3 segments, the segments read slots 4, 3 and 2, the
    * poses from 4, 3 and 2 frames ago. segments must not outnumber the trail slots.
    */
   public static void updateTrail(int[][] trail, Entity[] segments, Monster mon) {
      int last;
      for(int slot = last = trail.length - 1; slot > 0; slot--) {
         trail[slot][0] = trail[slot - 1][0];
         trail[slot][1] = trail[slot - 1][1];
         trail[slot][2] = trail[slot - 1][2];
         trail[slot][3] = trail[slot - 1][3];
         trail[slot][4] = trail[slot - 1][4];
      }

      trail[0][0] = mon.animation;
      trail[0][1] = mon.frame;
      trail[0][2] = mon.x;
      trail[0][3] = mon.y;
      trail[0][4] = mon.facing;

      for(int segment = 0; segment < segments.length; segment++) {
         segments[segment].x = trail[last - segment][2];
         segments[segment].y = trail[last - segment][3];
         byte direction = (byte)trail[last - segment][4];
         segments[segment].setFacing(direction);
      }
   }

   /**
    * Spawns an effect for a monster. Attached effects become hitboxes: over bounds part 1 by
    * default, part 0 for effect 13 and monster types 34, 22 and 39, part 2 for effects 44 and 46,
    * and the whole view (240 by 320 pixels from viewX, viewY) for effect 15. Unattached ones
    * become projectiles from anchor 2 (anchor 0 for types 24, 27 and 33) aimed straight ahead, and
    * only effect 10 gets a speed, of 8.
    */
   private static void playEffect(byte type, Monster mon, boolean attached) {
      if(attached) {
         int part = 1;
         if(type == 13 || mon.type == 34 || mon.type == 22 || mon.type == 39) {
            part = 0;
         }

         int[] area;
         switch(type) {
         case 15:
            area = new int[]{Game.toFixed(Game.viewX), Game.toFixed(Game.viewY), Game.toFixed(240), Game.toFixed(320)};
            break;
         case 44:
         case 46:
            area = mon.getBounds(2, true, true);
            break;
         default:
            area = mon.getBounds(part, true, true);
            break;
         }

         Game.spawnHitbox(type, area, mon, mon.facing);
         return;
      }

      int anchorIndex = 2;
      switch(mon.type) {
      case 24:
      case 27:
      case 33:
         anchorIndex = 0;
         break;
      default:
         break;
      }

      int[] anchor = mon.anchorFor(anchorIndex, true, true);
      int speed = 0;
      int angle = mirrorAngle(mon.facing, 0);
      switch(type) {
      case 10:
         speed = Game.toFixed(8);
         angle = mirrorAngle(mon.facing, 0);
         break;
      default:
         break;
      }

      Game.spawnBullet(anchor[0], anchor[1], type, speed, angle, mon.facing, 0, mon);
   }

   /**
    * Launches an effect from the given anchor with a per-type speed, angle and gravity.
    * mirrorAngle flips the angles for facing 2, so 0 becomes 180 and effect 24's -55 becomes 235.
    * Effect 47 ignores the anchor and starts at a random x across the map at y 0 and angle 90,
    * effect 41 starts 22 pixels above the anchor at angle 0 for either facing, and effect 18 gets
    * a random vertical offset of up to 10 pixels.
    */
   public static void playEffectAt(byte type, Monster mon, int anchorIndex) {
      int[] anchor;
      if(type == 47) {
         anchor = new int[]{Game.randomRange(Game.toFixed(24), Game.toFixed(Game.mapWidth)), 0};
      } else {
         anchor = mon.anchorFor(anchorIndex, true, true);
      }

      int speed = 0;
      int angle = 0;
      int gravity = 0;
      switch(type) {
      case 7:
         speed = Game.toFixed(15);
         angle = mirrorAngle(mon.facing, 0);
         gravity = 0;
         break;
      case 16:
         speed = 0;
         angle = 0;
         gravity = 0;
         break;
      case 18:
         speed = Game.toFixed(10);
         angle = mirrorAngle(mon.facing, 0);
         gravity = 0;
         anchor[1] += Game.toFixed(Game.randomRange(-10, 10));
         break;
      case 19:
         speed = Game.toFixed(0);
         angle = mirrorAngle(mon.facing, 0);
         gravity = 0;
         break;
      case 21:
         speed = Game.toFixed(10);
         angle = mirrorAngle(mon.facing, 0);
         gravity = 0;
         break;
      case 23:
         speed = Game.toFixed(5);
         angle = mirrorAngle(mon.facing, 0);
         gravity = 0;
         break;
      case 24:
         speed = Game.toFixed(20);
         angle = mirrorAngle(mon.facing, -55);
         gravity = Game.toFixed(4);
         break;
      case 25:
         speed = Game.toFixed(20);
         angle = mirrorAngle(mon.facing, 0);
         gravity = 0;
         break;
      case 27:
         speed = Game.toFixed(10);
         angle = mirrorAngle(mon.facing, 0);
         gravity = 0;
         break;
      case 40:
         speed = Game.toFixed(3);
         angle = mirrorAngle(mon.facing, 0);
         gravity = 0;
         break;
      case 41:
         speed = Game.toFixed(5);
         anchor[1] -= Game.toFixed(22);
         angle = 0;
         gravity = 0;
         break;
      case 47:
         speed = Game.toFixed(16);
         angle = 90;
         gravity = 0;
         break;
      case 76:
         speed = Game.toFixed(18);
         angle = mirrorAngle(mon.facing, 0);
         gravity = 0;
         break;
      default:
         break;
      }

      Game.spawnBullet(anchor[0], anchor[1], type, speed, angle, mon.facing, gravity, mon);
   }

   /**
    * Spawns an effect for a BattleUnit, owned by its spawner. Attached effects become a hitbox
    * over area; otherwise area[0] and area[1] are the start point of a projectile aimed ahead,
    * except type 17, which moves at toFixed(40) at angle 90.
    */
   public static void spawn(byte type, BattleUnit emitter, boolean attached, int[] area) {
      if(attached) {
         Game.spawnHitbox(type, area, emitter.spawner, emitter.facing);
         return;
      }

      int[] anchor = area;
      int speed = 0;
      int angle = mirrorAngle(emitter.facing, 0);
      switch(type) {
      case 17:
         speed = Game.toFixed(40);
         angle = 90;
         break;
      default:
         break;
      }

      Game.spawnBullet(anchor[0], anchor[1], type, speed, angle, emitter.facing, 0, emitter.spawner);
   }

   /**
    * Moves the companion toward a point 40 pixels from mon horizontally (negated when the player
    * faces 0) and 35 above it, stepping cameraSpeed per axis and snapping when a step would pass
    * the point. While companion.matches holds for the 260-pixel square centred on the player,
    * cameraSpeed is capped at toFixed(8) and eases down one unit per frame to toFixed(3).
    * Otherwise it grows one unit per frame up to toFixed(23), and the companion then faces the
    * player.
    */
   public static void updateCompanion(Monster mon) {
      int offsetX = Game.toFixed(40);
      int offsetY = Game.toFixed(-35);
      int companionX = Game.companion.x;
      int companionY = Game.companion.y;
      if(Game.player.facing == 0) {
         offsetX = -offsetX;
      }

      int goalX = mon.x + offsetX;
      int goalY = mon.y + offsetY;
      int[] area = {Game.player.x - Game.toFixed(130), Game.player.y - Game.toFixed(130), Game.toFixed(260), Game.toFixed(260)};
      if(Game.companion.matches(0, area[0], area[1], area[2], area[3], true)) {
         if(cameraSpeed > Game.toFixed(8)) {
            cameraSpeed = Game.toFixed(8);
         }

         if(cameraSpeed > Game.toFixed(3)) {
            cameraSpeed -= Game.toFixed(1);
         }
      } else if(cameraSpeed < Game.toFixed(23)) {
         cameraSpeed += Game.toFixed(1);
      }

      if(companionX > goalX) {
         if(Game.companion.x - cameraSpeed < goalX) {
            Game.companion.x = goalX;
         } else {
            Game.companion.x -= cameraSpeed;
         }
      } else if(companionX < goalX) {
         if(Game.companion.x + cameraSpeed > goalX) {
            Game.companion.x = goalX;
         } else {
            Game.companion.x += cameraSpeed;
         }
      }

      if(companionY > goalY) {
         if(companionY - cameraSpeed < goalY) {
            Game.companion.y = goalY;
         } else {
            Game.companion.y -= cameraSpeed;
         }
      } else if(companionY < goalY) {
         if(companionY + cameraSpeed > goalY) {
            Game.companion.y = goalY;
         } else {
            Game.companion.y += cameraSpeed;
         }
      }

      if(Game.companion.x > Game.player.x) {
         Game.companion.setFacing((byte)2);
      } else {
         Game.companion.setFacing((byte)0);
      }

      Game.companion.walkOrTurn();
   }

   /**
    * Reflects an angle in degrees across the vertical axis for facing 2, so 30 becomes 150.
    */
   private static int mirrorAngle(byte facing, int angle) {
      if(facing == 2) {
         angle = 180 - angle;
      }

      return angle;
   }

   /**
    * Moves x by distance pixels toward the facing side, where facing 2 means negative x, and only
    * if canMove allows. In state 10 facing is ignored, so a positive distance always moves toward
    * positive x.
    */
   public static void pushForward(int distance, Monster mon) {
      int step = Game.toFixed(distance);
      if(mon.facing == 2 && mon.state != 10) {
         step = -step;
      }

      if(mon.canMove(step)) {
         mon.x += step;
      }
   }

   /**
    * Moves on one axis only when isPathClear agrees; a blocked check may still have moved the
    * monster flush against the wall.
    */
   public static void moveIfClear(int delta, Monster mon, boolean horizontal) {
      if(horizontal) {
         if(isPathClear(delta, mon, horizontal)) {
            mon.x += delta;
            return;
         }
      } else if(isPathClear(delta, mon, horizontal)) {
         mon.y += delta;
      }
   }

   /**
    * Returns whether a move of `delta` fixed-point units is free. When it is blocked, this check
    * also moves the monster flush against the blocking tile, or clears floating on a slope.
    * Horizontally, any tile above 32 in the leading column blocks.
    */
   private static boolean isPathClear(int delta, Monster mon, boolean horizontal) {
      if(horizontal) {
         // bottomRow is the row of the feet and col the column of the centre.
         int bottomRow = ((mon.y >> 7) + mon.halfHeight) / 24;
         int col = (mon.x >> 7) / 24;
         if(delta > 0) {
            // Moving right, the leading column is where the right edge will be after the step, and
            // the rows from head to feet are scanned for a blocking tile.
            int aheadCol = ((mon.x >> 7) + mon.halfWidth + (delta >> 7)) / 24;
            int row = ((mon.y >> 7) - mon.halfHeight) / 24;
            while(row <= bottomRow) {
               if(Game.tiles[row][aheadCol] != 38 && Game.tiles[row][aheadCol] != 40 && Game.tiles[row][aheadCol] <= 32) {
                  row++;
                  continue;
               }

               // A 33 tile at the feet in the leading column lets the move through. floating is
               // cleared once the leading edge passes 24 - edgeDistance(0) within that tile: with
               // edgeDistance(0) at 10 the limit is 14, so an edge at offset 15 clears it.
               if(Game.tiles[bottomRow][aheadCol] == 33) {
                  int slopeLimit = 24 - mon.edgeDistance(0);
                  if(((mon.x >> 7) + mon.halfWidth + (delta >> 7)) % 24 > slopeLimit) {
                     mon.floating = false;
                  }

                  return true;
               }

               // Standing on a 33 tile, the move is refused but the position kept. Otherwise the
               // right edge is set one pixel short of the blocking column (column 5 puts it at
               // pixel 119); << 7 applies to the whole difference.
               if(Game.tiles[bottomRow][col] == 33) {
                  mon.floating = false;
               } else {
                  mon.x = aheadCol * 24 - mon.halfWidth - 1 << 7;
               }

               return false;
            }
         } else {
            int aheadCol = ((mon.x >> 7) - mon.halfWidth + (delta >> 7)) / 24;
            int row = ((mon.y >> 7) - mon.halfHeight) / 24;
            while(row <= bottomRow) {
               if(Game.tiles[row][aheadCol] != 38 && Game.tiles[row][aheadCol] != 40 && Game.tiles[row][aheadCol] <= 32) {
                  row++;
                  continue;
               }

               // Mirror image for a left move, using tile 34 and edgeDistance(1).
               if(Game.tiles[bottomRow][aheadCol] == 34) {
                  int slopeLimit = 24 - mon.edgeDistance(1);
                  if(((mon.x >> 7) - mon.halfWidth + (delta >> 7)) % 24 < slopeLimit) {
                     mon.floating = false;
                  }

                  return true;
               }

               if(Game.tiles[bottomRow][col] == 34) {
                  mon.floating = false;
               } else {
                  // Blocked on the left, the left edge is put on the first pixel of the next
                  // column, (aheadCol + 1) * 24.
                  mon.x = (aheadCol + 1) * 24 + mon.halfWidth << 7;
               }

               return false;
            }
         }
      } else {
         int rightCol = ((mon.x >> 7) + mon.halfWidth) / 24;
         if(delta > 0) {
            // Moving down: footY is the feet pixel after the step and offset its depth inside that
            // tile row, scanned across the columns under the body.
            int footY = (mon.y >> 7) + mon.halfHeight + (delta >> 7);
            int row = footY / 24;
            int offset = footY % 24;
            int leftCol;
            int scanCol = leftCol = ((mon.x >> 7) - mon.halfWidth) / 24;
            while(scanCol <= rightCol) {
               if(Game.tiles[row][scanCol] != 38 && Game.tiles[row][scanCol] != 40 && Game.tiles[row][scanCol] <= 32) {
                  scanCol++;
                  continue;
               }

               // A 33 tile under the right edge or a 34 under the left edge lets the fall
               // continue. floating is cleared only once the feet sit deeper in the tile than
               // edgeDistance.
               if(Game.tiles[row][rightCol] == 33) {
                  if(offset > mon.edgeDistance(0)) {
                     mon.floating = false;
                  }

                  return true;
               }

               if(Game.tiles[row][leftCol] == 34) {
                  if(offset > mon.edgeDistance(1)) {
                     mon.floating = false;
                  }

                  return true;
               }

               // Landing puts the feet one pixel above the blocking row (row 10 puts them at pixel
               // 239) and clears floating.
               mon.y = row * 24 - mon.halfHeight - 1 << 7;
               mon.floating = false;
               return false;
            }
         } else {
            // Moving up, only a tile above 34 at either edge of the new head row blocks, and then
            // the head is put on the top pixel of the next row down.
            int row = ((mon.y >> 7) - mon.halfHeight + (delta >> 7)) / 24;
            int rightEdgeCol = ((mon.x >> 7) + mon.halfWidth) / 24;
            int leftEdgeCol = ((mon.x >> 7) - mon.halfWidth) / 24;
            for(int scanCol = ((mon.x >> 7) - mon.halfWidth) / 24; scanCol <= rightCol; scanCol++) {
               if(Game.tiles[row][leftEdgeCol] > 34 || Game.tiles[row][rightEdgeCol] > 34) {
                  mon.y = (row + 1) * 24 + mon.halfHeight << 7;
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * Shifts x by delta pixels, only where canMove allows; swooperAct uses it to push actors.
    */
   public static void moveAlong(int delta, Monster mon) {
      int step = Game.toFixed(delta);
      if(mon.canMove(step)) {
         mon.x += step;
      }
   }

   /**
    * Drifts x by lastDir pixels per frame, with values above 23 capped at 23, and does nothing
    * while stunTime is nonzero. lastDir moves one step toward 0 after each successful move, but
    * only when grounded and not charging, or when floating; a blocked move keeps it. lastDir 5 on
    * the ground moves 5, 4, 3, 2 and 1 pixels over five frames.
    */
   private static void applyMomentum(Monster mon) {
      if(mon.stunTime == 0) {
         if(mon.lastDir > 23) {
            mon.lastDir = 23;
         }

         int step = Game.toFixed(mon.lastDir);
         if(mon.canMove(step)) {
            mon.x += step;
            if(!mon.inAir && !mon.charging || mon.floating) {
               if(mon.lastDir > 0) {
                  mon.lastDir--;
                  return;
               }

               if(mon.lastDir < 0) {
                  mon.lastDir++;
               }
            }
         }
      }
   }
}
