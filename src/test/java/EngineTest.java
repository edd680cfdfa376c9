import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

import org.junit.Before;
import org.junit.Test;
import org.microemu.midp.media.audio.PCTone;

import sun.misc.Unsafe;

/** Drives GameEngine frame by frame on stage 0 through its key handling. */
public class EngineTest {

    private GameEngine engine;
    private Monster hero;
    private boolean tutorialShown;

    @Before
    public void setUp() {
        Emulator.start();
        Game.mode = 0;
        Game.player = null;
        Game.focus = null;
        Game.partner = null;
        MonsterAI.detected = false;
        Game.eventLock = false;
        engine = new GameEngine();
        hero = Game.player;
        run(60);
        // The stage-0 tutorial starts by itself with message 0; the tests play without it.
        tutorialShown = Game.eventLock && "0".equals(engine.pendingInput);
        Game.closeMessage();
        Game.eventLock = false;
        Game.dialog.commands = null;
        Game.dialog.commandIndex = 0;
        engine.nextState[0] = engine.idleState();
        // No stage-0 monster walks in: each test places the ones it needs.
        Game.enemies = new Monster[Game.enemies.length];
        Game.enemyCount = 0;
        runUntil(1, 200);
    }

    private void run(int frames) {
        for (int i = 0; i < frames; i++) {
            engine.step();
        }
    }

    private void tap(int code) {
        engine.keyPressed(code);
        engine.step();
        engine.keyReleased(code);
    }

    private int runUntil(int state, int max) {
        for (int i = 0; i < max && hero.state != state; i++) {
            engine.step();
        }
        return hero.state;
    }

    private Monster monsterInReach() {
        int dx = hero.facing == 2 ? -30 : 30;
        return new Monster((hero.x >> 7) + dx, hero.y >> 7, (short) 21, (byte) (hero.facing ^ 2), false, 0, 1);
    }

    @Test
    public void startsOnStageZeroWithTheHeroStanding() {
        assertEquals(0, Game.stageId);
        assertTrue(tutorialShown);
        assertNotNull(hero);
        assertSame(hero, Game.focus);
        assertEquals(1, hero.state);
        assertFalse(hero.inAir);
        assertEquals(Game.viewX, Math.max(0, Math.min((Renderer.cameraX >> 7) - 120, Game.mapWidth - 240)));
    }

    @Test
    public void walksBothWays() {
        int x = hero.x;
        engine.keyPressed(-4);
        run(10);
        assertEquals(0, hero.state);
        assertEquals(0, hero.facing);
        assertTrue(hero.x > x);
        engine.keyReleased(-4);
        engine.step();
        assertEquals(1, hero.state);
        x = hero.x;
        engine.keyPressed('4');
        run(10);
        assertEquals(2, hero.facing);
        assertTrue(hero.x < x);
    }

    @Test
    public void jumpsJumpsAgainInTheAirAndLands() {
        int y = hero.y;
        tap(-1);
        assertEquals(18, hero.state);
        assertEquals(2, runUntil(2, 60));
        engine.step();
        assertTrue(hero.y < y);
        tap('2');
        assertTrue(hero.commanded);
        assertEquals(2, hero.state);
        tap('2');
        assertTrue(hero.velocityY >= -Game.toFixed(hero.jumpPower + 5));
        assertEquals(1, runUntil(1, 200));
        assertFalse(hero.inAir);
        assertFalse(hero.commanded);
        assertEquals(y, hero.y);
    }

    /** Stands the hero on map 3's floor (row 13) at column col and runs frames; returns its x in px. */
    private int standOnMapThree(int col, int frames) {
        hero.x = (col * 24 + 12) << 7;
        hero.y = (13 * 24 - hero.halfHeight - 1) << 7;
        hero.setState((byte) 1);
        run(frames);
        return hero.x >> 7;
    }

    @Test
    public void iceSlidesAndConveyorsCarryOnMapThree() {
        Game.loadMap(3);
        hero = Game.player;
        Game.enemies = new Monster[Game.enemies.length];
        Game.enemyCount = 0;
        // Ice (35, columns 6-9): a slide (state 5) in the facing direction that stops past the ice.
        assertEquals(7 * 24 + 12 + 12, standOnMapThree(7, 2));
        assertEquals(5, hero.state);
        assertEquals(252, standOnMapThree(7, 20));
        assertEquals(1, hero.state);
        // Conveyors: 36 (columns 11-13) carries left, 37 (columns 15-17) right, 9 px a frame.
        assertEquals(12 * 24 + 12 - 9 * 3, standOnMapThree(12, 3));
        assertEquals(16 * 24 + 12 + 9 * 3, standOnMapThree(16, 3));
    }

    @Test
    public void walksUpAndDownTheSlopesAndLandsOnOne() {
        // Map 0's hill: slope 33 in column 19, ground 41 in 20, slope 34 in 21 (row 19).
        hero.x = (15 * 24 + 12) << 7;
        int floor = hero.y >> 7;
        engine.keyPressed(-4);
        run(30);
        engine.keyReleased(-4);
        assertEquals(floor - 24, hero.y >> 7);
        engine.keyPressed(-3);
        run(30);
        engine.keyReleased(-3);
        assertEquals(floor, hero.y >> 7);
        hero.x = (19 * 24 + 12) << 7;
        hero.y = (14 * 24) << 7;
        hero.setState((byte) 3);
        assertEquals(1, runUntil(1, 100));
        assertTrue((hero.y >> 7) < floor && (hero.y >> 7) > floor - 24);
        // A slow fall inside the slope's row stops on the slope (its surface is 11 px down in the
        // middle of column 19), not in it.
        hero.y = (floor - 20) << 7;
        hero.velocityY = 1 << 7;
        hero.setState((byte) 3);
        int lowest = 0;
        for (int i = 0; i < 100 && hero.state != 1; i++) {
            engine.step();
            lowest = Math.max(lowest, hero.y >> 7);
        }
        assertEquals(floor - 12, lowest);
    }

    @Test
    public void theScreenIsDrawnWhileAFlyerIsPastTheMapsEdge() {
        // {0,99} spawns its flyers 40 and 70 px ahead of the hero, who may stand at the border wall.
        hero.x = (27 * 24 + 12) << 7;
        run(30);
        new Monster(Game.mapWidth + 10, hero.y >> 7, (short) 23, (byte) 2, true, 0, 1);
        engine.paint(Image.createImage(240, 320).getGraphics());
    }

    /** Loads map 3 with its bouncer alone, the hero on the floor at column 15; returns the bouncer. */
    private Monster mapThreeBouncer() {
        Monster ball = mapWithOnly(3, 39);
        Renderer.focusOn(hero);
        standOnMapThree(15, 30);
        // Fire closes the message that the map's message gate opens as the view nears it.
        tap(-5);
        return ball;
    }

    /**
     * Walks the hero from the block left of the dip (column 21) onto the slope down into it, where
     * the bouncer comes into view, and waits there up to 100 frames; strike: fire once it is near.
     */
    private void waitOnTheSlope(Monster ball, boolean strike) {
        hero.x = (21 * 24 + 12) << 7;
        hero.y = (12 * 24 - hero.halfHeight - 1) << 7;
        int hp = hero.hp;
        engine.keyPressed(-4);
        for (int i = 0; i < 100 && hero.hp == hp && ball.state >= 0; i++) {
            if (hero.x >= (22 * 24 + 20) << 7) {
                engine.keyReleased(-4);
            }
            if (strike && ball.x - hero.x < Game.toFixed(40)) {
                tap(-5);
                strike = false;
            }
            engine.step();
        }
        engine.keyReleased(-4);
    }

    @Test
    public void mapThreeBouncerRestsOutOfViewThenRollsAtTheHeroAndCanBeStruck() {
        Monster ball = mapThreeBouncer();
        int x = ball.x;
        run(100);
        assertEquals(x, ball.x);
        assertEquals(1, ball.state);
        int hp = hero.hp;
        waitOnTheSlope(ball, false);
        assertTrue(hero.hp < hp);
        assertEquals(0, ball.state);
        assertTrue(ball.x < x);

        ball = mapThreeBouncer();
        hp = hero.hp;
        waitOnTheSlope(ball, true);
        assertEquals(hp, hero.hp);
        assertTrue(ball.state < 0);
    }

    /** Loads a map without its monsters but the one of the given type; returns that one. */
    private Monster mapWithOnly(int map, int type) {
        Game.loadMap(map);
        hero = Game.player;
        Monster kept = null;
        for (int i = 0; i < Game.enemies.length; i++) {
            if (Game.enemies[i] != null && Game.enemies[i].type == type) {
                kept = Game.enemies[i];
            } else {
                Game.enemies[i] = null;
            }
        }
        return kept;
    }

    @Test
    public void fallingAgainstWallThirtyNineSlidesAndTurningAwayLetsGo() {
        mapWithOnly(4, 40);
        // The shaft wall 39 is column 21; the hero falls beside it in column 20, pressing right.
        hero.x = (20 * 24 + 12) << 7;
        hero.y = (20 * 24) << 7;
        hero.setState((byte) 3);
        engine.keyPressed(-4);
        run(3);
        assertEquals(28, hero.state);
        int y = hero.y;
        run(5);
        assertEquals(y + 5 * Game.toFixed(3), hero.y);
        engine.keyReleased(-4);
        engine.keyPressed(-3);
        engine.step();
        assertEquals(3, hero.state);
    }

    @Test
    public void jumpingIntoTheRailCarrierHangsOnAndIsCarriedUp() {
        Monster carrier = mapWithOnly(4, 40);
        // The carrier waits on the rail (column 19) two tiles above the floor.
        carrier.y = Game.toFixed(42 * 24 + 12);
        carrier.tileCosts[1][0] = carrier.y;
        hero.x = carrier.x;
        run(5);
        tap(-1);
        assertEquals(29, runUntil(29, 40));
        run(30);
        assertEquals(29, hero.state);
        assertEquals(carrier.y + Game.toFixed(hero.halfHeight), hero.y);
        assertTrue(carrier.y < Game.toFixed(30 * 24));
        assertTrue(Game.viewY < 30 * 24);
        engine.keyPressed(-2);
        engine.step();
        assertEquals(3, hero.state);
    }

    /** Runs until a script message is shown (at most 300 frames); returns it. */
    private Object untilMessage() {
        for (int i = 0; i < 300 && engine.pendingInput == null; i++) {
            engine.step();
        }
        return engine.pendingInput;
    }

    /** Puts the hero on the floor in tile column col and runs a few frames. */
    private void standAt(int col) {
        hero.x = Game.toFixed(col * 24 + 12);
        run(3);
    }

    /** Switches section {group, id} on and loads its map at the first entry. */
    private void sectionOnItsMap(int group, int id) {
        EventScript.findScript(group, id)[0][2] = 0;
        MonsterAI.detected = false;
        Game.mapEntry = 0;
        Game.loadMap(group);
        hero = Game.player;
    }

    @Test
    public void gatesStayShutWhileASectionRunsAndItsOwnMapChangeWorks() {
        sectionOnItsMap(40, 74);
        Game.enemies = new Monster[Game.enemies.length];
        // Map 40's trigger (column 27) starts section {40,74}: message 8, then 200 frames of play.
        standAt(27);
        assertEquals("8", untilMessage());
        tap(-5);
        standAt(2);
        assertEquals(0, Game.interactFlags[0]);
        tap(-5);
        assertEquals(9, hero.state);
        assertEquals("9", untilMessage());
        assertEquals(40, Game.currentMap);
        tap(-5);
        assertEquals(4, Game.currentMap);
        assertFalse(Game.eventLock);
        // With the section over, map 4's gate 0 (column 31 of the upper floor) takes the hero to map 40.
        hero = Game.player;
        standAt(31);
        assertEquals(1, Game.interactFlags[0]);
        tap(-5);
        assertEquals(40, Game.currentMap);
        EventScript.findScript(40, 74)[0][2] = 0;
    }

    @Test
    public void bossArmsThatTakeTheLastHpKillTheHero() {
        Game.mapEntry = 0;
        Game.loadMap(40);
        hero = Game.player;
        Monster boss = Game.enemies[0];
        engine.step();
        hero.hp = 1;
        for (int i = 0; i < 100 && hero.hp > 0; i++) {
            hero.x = Game.leftCursor.x;
            hero.y = Game.leftCursor.y;
            engine.step();
        }
        assertEquals(90, boss.type);
        assertTrue(hero.hp <= 0);
        assertTrue(hero.state != -1);
        engine.step();
        assertEquals(-1, hero.state);
        assertEquals(0, hero.hp);
        // Dead in the air, it falls and lands without getting up (no landing state).
        run(20);
        assertEquals(-1, hero.state);
    }

    @Test
    public void aDeadHeroStartsItsMapAgainAndItsSectionFromTheTop() {
        EventScript.findScript(0, 98)[0][2] = 0;
        MonsterAI.detected = false;
        assertEquals("0", untilMessage());
        tap(-5);
        run(5);
        assertEquals(1, Game.hint);
        hero.x = Game.toFixed(12 * 24 + 12);
        Game.damage(hero, hero.hp + 10, null);
        assertEquals(-1, hero.state);
        int frames = 0;
        for (; frames < 200 && Game.player == hero; frames++) {
            engine.step();
        }
        assertTrue(frames > GameEngine.RESTART);
        Monster again = Game.player;
        assertNotSame(hero, again);
        assertEquals(again.maxHp, again.hp);
        assertEquals(0, Game.currentMap);
        assertEquals(3 * 24 + 12, again.x >> 7);
        assertEquals(3, Game.enemyCount);
        assertEquals(-1, Game.hint);
        // The tutorial's trigger at the entry starts it again with its first message.
        assertEquals("0", untilMessage());
        engine.keyPressed(-5);
        run(5);
        assertEquals(1, Game.hint);
    }

    /** Runs until the script shows hint h, takes `read` frames to read it, then taps key. */
    private void answer(int h, int read, int key) {
        for (int i = 0; i < 400 && Game.hint != h; i++) {
            engine.step();
        }
        assertEquals(h, Game.hint);
        run(read);
        tap(key);
    }

    /** Hint 7: walks up to the nearest of the map's monsters and strikes it, until none is left. */
    private void fightTheWalkers() {
        for (int i = 0; i < 3000 && Game.hint == 7; i++) {
            Monster target = null;
            for (int k = 0; k < Game.enemies.length; k++) {
                Monster m = Game.enemies[k];
                if (m != null && m.state >= 0 && (target == null || Math.abs(m.x - hero.x) < Math.abs(target.x - hero.x))) {
                    target = m;
                }
            }
            int dx = target == null ? 0 : (target.x - hero.x) >> 7;
            int toward = dx > 0 ? -4 : -3;
            engine.keyReleased(-3);
            engine.keyReleased(-4);
            if (Math.abs(dx) > 30) {
                engine.keyPressed(toward);
            } else if (target != null && (dx > 0) != (hero.facing == 0)) {
                tap(toward);
            } else if (hero.state == 1 && i % 10 == 0) {
                tap(-5);
            }
            engine.step();
        }
        engine.keyReleased(-3);
        engine.keyReleased(-4);
    }

    /** Taps key every 100 frames while hint h shows. */
    private void repeat(int h, int key) {
        for (int i = 0; i < 10 && Game.hint == h; i++) {
            run(100);
            tap(key);
        }
    }

    @Test
    public void aPlayerWhoTakesHisTimeFinishesTheTutorialOnMapOne() {
        EventScript.findScript(0, 99)[0][2] = 0;
        sectionOnItsMap(0, 98);
        Renderer.focusOn(hero);
        assertEquals("0", untilMessage());
        tap(-5);
        // 5 s a hint, as a new player takes.
        answer(1, 100, -3);
        answer(0, 100, -4);
        answer(2, 100, -1);
        answer(3, 100, -1);
        run(4);
        tap(-1);
        answer(4, 100, -2);
        assertEquals("1", untilMessage());
        tap(-5);
        // Hint 5: the flyer spawned in front of the hero is still there 5 s on; the hit makes it
        // flee (state 13) and the tutorial goes on to message 2.
        answer(5, 100, -5);
        assertEquals("2", untilMessage());
        tap(-5);
        answer(7, 100, -5);
        fightTheWalkers();
        // Hints 8 (party mode, '0') and 9 (the next special, '9') in turn, then 6.
        for (int i = 0; i < 20 && Game.hint != 6; i++) {
            run(100);
            tap(Game.hint == 9 ? '9' : '0');
        }
        // Hint 6: on to the second section's trigger.
        engine.keyPressed(-4);
        run(300);
        assertEquals("3", untilMessage());
        engine.keyReleased(-4);
        tap(-5);
        answer(10, 100, '7');
        repeat(11, '7');
        answer(12, 100, '*');
        assertEquals("4", untilMessage());
        tap(-5);
        for (int i = 0; i < 100 && Game.currentMap == 0; i++) {
            engine.step();
        }
        assertEquals(1, Game.currentMap);
        assertSame(hero, Game.player);
        assertTrue(hero.hp > 0);
    }

    @Test
    public void mapOneFlyerLeavesThePartnerFreeDuringItsSection() {
        sectionOnItsMap(1, 99);
        Monster partner = Game.partner;
        assertEquals("6", untilMessage());
        tap(-5);
        answer(16, 10, '0');
        answer(15, 10, '#');
        // Hint 19: the partner under control climbs onto the row-72 platform at once and waits.
        for (int i = 0; i < 20 && Game.hint != 19; i++) {
            engine.step();
        }
        engine.keyPressed(-4);
        for (int i = 0; i < 100 && partner.x < Game.toFixed(11 * 24 + 12); i++) {
            engine.step();
        }
        tap(-1);
        run(6);
        tap(-1);
        for (int i = 0; i < 80 && partner.inAir; i++) {
            engine.step();
        }
        engine.keyReleased(-4);
        assertEquals(72 * 24 - partner.halfHeight - 1, partner.y >> 7);
        int hp = partner.hp;
        run(400);
        assertEquals(hp, partner.hp);
        assertEquals(19, Game.hint);
        EventScript.findScript(1, 99)[0][2] = 0;
    }

    @Test
    public void poundEndsSectionFourOneFifteenThatHoldsItBack() {
        sectionOnItsMap(4, 115);
        Monster partner = Game.partner;
        Game.enemies = new Monster[Game.enemies.length];
        standAt(33);
        run(60);
        tap(-5);
        answer(39, 10, '#');
        assertSame(partner, Game.focus);
        // Hint 40 holds '#' back and waits for it: the press ends the section without switching.
        answer(40, 10, '#');
        run(12);
        assertFalse(Game.eventLock);
        assertEquals(1, EventScript.findScript(4, 115)[0][2]);
        assertSame(partner, Game.focus);
        tap('#');
        assertSame(hero, Game.focus);
    }

    @Test
    public void aHitSlidesTheHeroBackThenSparesItUntilItsRecoveryEnds() {
        Game.damage(hero, 20, null);
        int hp = hero.hp;
        assertEquals(5, hero.state);
        run(16);
        assertEquals(1, hero.state);
        Game.damage(hero, 20, null);
        assertEquals(hp, hero.hp);
        run(16);
        Game.damage(hero, 20, null);
        assertTrue(hero.hp < hp);
    }

    @Test
    public void comboReachesNineElevenTwelveAndHurtsAMonster() {
        Monster m = monsterInReach();
        int hp = m.hp;
        tap(-5);
        assertEquals(9, hero.state);
        int[] next = { 11, 12 };
        for (int i = 0; i < next.length; i++) {
            for (int f = 0; f < 40 && hero.state != next[i]; f++) {
                tap('5');
            }
            assertEquals(next[i], hero.state);
        }
        run(10);
        assertTrue(m.hp < hp);
    }

    @Test
    public void chargedAttackByHoldTime() {
        engine.keyPressed(-5);
        run(2 * GameEngine.CHARGE);
        engine.keyReleased(-5);
        engine.step();
        assertEquals(14, hero.state);
        assertEquals(1, runUntil(1, 300));
        engine.keyPressed('5');
        run(GameEngine.CHARGE);
        engine.keyReleased('5');
        engine.step();
        assertEquals(13, hero.state);
    }

    @Test
    public void dashPushesForwardThenEnds() {
        Game.cameraState = new int[] { 20, 20, 3, 0, 0 };
        int x = hero.x;
        tap('3');
        assertEquals(17, hero.state);
        assertTrue(Game.dashing);
        assertEquals(43, runUntil(43, 100));
        assertTrue(hero.x > x);
        assertFalse(Game.dashing);
    }

    @Test
    public void nineStartsTheSpecialsInTurnAndSevenCastsTheSpell() {
        for (int s = 20; s <= 22; s++) {
            tap('9');
            assertEquals(s, hero.state);
            for (int i = 0; i < 400 && hero.state == s; i++) {
                engine.step();
            }
            // Each special runs to its own end, which stands the hero (22 also ends the cutscene).
            assertEquals(1, hero.state);
            assertEquals(0, Game.cutsceneTimer);
            engine.step();
            assertEquals(1, runUntil(1, 400));
        }
        Game.pendingScript = 32;
        Game.pendingCount = 1;
        tap('7');
        assertEquals(32, hero.state);
        assertEquals(1, runUntil(1, 100));
        assertEquals(-1, Game.pendingScript);
        hero.timer = 0;
        hero.setState((byte) 37);
        assertEquals(1, runUntil(1, 100));
    }

    /** MicroEmulator's tone player on a host where Java finds no audio line and says so. */
    static final class NoAudioLine extends PCTone {
        public void play(double note, double duration, double volume) {
            throw new IllegalArgumentException("No line matching interface SourceDataLine is supported.");
        }
    }

    @Test
    public void specialPlaysOnWhereTheDeviceHasNoAudioLine() throws Exception {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        // Initialized first, so that its own start does not put the host's player back.
        Class.forName(Manager.class.getName());
        Field tone = Manager.class.getDeclaredField("pcTone");
        Object base = unsafe.staticFieldBase(tone);
        long offset = unsafe.staticFieldOffset(tone);
        Object host = unsafe.getObject(base, offset);
        unsafe.putObject(base, offset, new NoAudioLine());
        try {
            // Special 22 plays sound 6 while it pulls.
            for (int s = 20; s <= 22; s++) {
                tap('9');
                assertEquals(s, hero.state);
                assertEquals(1, runUntil(1, 400));
            }
        } finally {
            unsafe.putObject(base, offset, host);
        }
    }

    @Test
    public void zeroSetsThePartyModeOfTheOpenPanelOrTogglesOneAndZero() {
        Game.selectedSlot = -1;
        Game.mode = 0;
        tap('0');
        assertEquals(1, Game.mode);
        tap('0');
        assertEquals(0, Game.mode);
        Game.selectedSlot = 2;
        tap('0');
        assertEquals(2, Game.mode);
        Game.selectedSlot = -1;
        Game.mode = 0;
    }

    @Test
    public void scriptHoldsKeysBackAndLetsAskedOnesThrough() {
        engine.nextState[0] = engine.busyState();
        engine.pressKey(-4, (byte) 12, engine.nextState[0]);
        int x = hero.x;
        engine.keyPressed(-3);
        run(5);
        assertEquals(x, hero.x);
        engine.keyPressed(-4);
        assertEquals(12, Game.dialog.selectedUnit);
        run(5);
        assertTrue(hero.x > x);
        engine.view.flush();
        engine.step();
        assertEquals(1, hero.state);
        engine.queueAction(-3, 1);
        run(3);
        assertEquals(2, hero.facing);
        assertEquals(0, hero.state);
    }

    @Test
    public void poundSwitchesToThePartnerWhoCanBeHit() {
        Game.mode = 2;
        Monster partner = new Monster((hero.x >> 7) + 40, hero.y >> 7, (short) 96);
        assertSame(partner, Game.partner);
        tap('#');
        assertSame(partner, Game.focus);
        // The partner jumps at once (no crouch 18) and lands; fire starts its attack 9.
        tap(-1);
        assertEquals(2, partner.state);
        run(30);
        assertEquals(1, partner.state);
        tap(-5);
        assertEquals(9, partner.state);
        for (int i = 0; i < 60 && partner.state != 1; i++) {
            engine.step();
        }
        int x = partner.x;
        engine.keyPressed(-4);
        run(5);
        engine.keyReleased(-4);
        assertTrue(partner.x > x);
        Monster m = new Monster((partner.x >> 7) + 30, partner.y >> 7, (short) 21, (byte) 2, false, 0, 1);
        int hp = partner.hp;
        m.setState((byte) 9);
        run(40);
        assertTrue(partner.hp < hp);
        tap(35);
        assertSame(hero, Game.focus);
    }

    @Test
    public void thePartnersSecondJumpWorksOnEveryJump() {
        Game.mode = 1;
        Monster partner = new Monster((hero.x >> 7) + 40, hero.y >> 7, (short) 96);
        tap('#');
        for (int jump = 0; jump < 2; jump++) {
            int y = partner.y;
            tap(-1);
            run(3);
            tap(-1);
            assertTrue(partner.commanded);
            int top = partner.y;
            for (int i = 0; i < 100 && partner.inAir; i++) {
                engine.step();
                top = Math.min(top, partner.y);
            }
            assertTrue(y - top > (60 << 7));
            assertFalse(partner.commanded);
        }
    }
}
