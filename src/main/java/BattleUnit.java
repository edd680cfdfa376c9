/*
 * Runs the short-lived attack objects that monsters spawn: hit zones that stay put, and
 * projectiles that move. A constructor copies damage and speed data from the spawning Monster and
 * picks whether the unit strikes the enemies array (multiTarget) or the player and partner. It
 * then calls initStats, which sets the sprite, velocity and flags for each type code. The game
 * calls update once per tick to move the unit, run its type's hit logic and animate it.
 * setState((byte) -1) starts a burst animation, and update turns that into state -2 once the
 * animation finishes.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleUnit extends Actor {

	/**
	 * When set, setState(-1) rebuilds footprint from bounds set 1 and calls attackNearby, so the
	 * unit deals area damage as it bursts; types 18 and 24 set it.
	 */
	public boolean stealthed = false;
	/**
	 * Chooses Game.isInsideWide over Game.isInside as the off-screen test in update for units that
	 * move.
	 */
	public boolean alternate = false;
	/**
	 * Flying units skip the tile test in isBlocked and are stopped only by the map edges.
	 */
	public boolean flying = false;
	/**
	 * True makes the hit routines scan Game.enemies; false makes them test only Game.player and
	 * Game.partner.
	 */
	public boolean multiTarget;
	/**
	 * Amount passed to Game.damage; healTarget uses it as the heal amount, with 0 raised to 1.
	 */
	public int power;
	/**
	 * Added to velocityY each tick by accelerate; isBlocked also reads it to decide whether a unit
	 * above the map's top row is blocked.
	 */
	public int acceleration;
	/**
	 * Rectangle tested with Entity.intersects by attackNearby and triggerSpawns; it is either
	 * passed in or taken from getBounds.
	 */
	public int[] footprint;
	/**
	 * Fixed units skip the off-screen test, the tile test and all movement in update.
	 */
	public boolean fixed = false;
	/**
	 * Keeps the first update after construction from moving the unit; update clears it at the end
	 * of every tick.
	 */
	public boolean justSpawned;
	/**
	 * Speed magnitude handed to setVelocity and aimAt.
	 */
	public int range;
	/**
	 * Angle in degrees, fed to Game.cos/Game.sin and turned into an animation frame by
	 * snapHeading.
	 */
	public int heading;
	/**
	 * Full speed saved by types 17, 21 and 41 so update can restore or compare it; type 33 uses it
	 * as a tick counter instead.
	 */
	public int maxRange;
	/**
	 * Index into Game.burstSprites chosen when the unit enters state -1.
	 */
	public int animIndex;
	/**
	 * Passed to animate every tick while the unit has a weapon; types 40 and 41 set it to 4.
	 */
	public int stage = 0;
	public int targetX;
	public int targetY;
	public int sightRange;
	public boolean reversed;
	public boolean lockHeading;
	public boolean autoAim;
	public boolean active = false;
	public boolean aggressive = false;
	public boolean leader = false;
	/**
	 * Source Monster for power, baseSpeed and baseRange; several initStats branches also read its
	 * shot fields.
	 */
	public Monster spawner = null;
	public int baseSpeed = 0;
	public int baseRange = 0;
	public byte kind = 0;
	/**
	 * Makes update call animate(stage) each tick while the unit is not bursting.
	 */
	public boolean hasWeapon = false;

	static
	{
		int[] colors = {0xFFFFFF, 0xAFBDFF, 0x2348FF};
	}

	/**
	 * Places a fixed unit at x,y with no spawner, so power keeps its default of 0 unless initStats
	 * sets it.
	 */
	public BattleUnit(int x, int y, byte lightCycle, byte facing, boolean multiTarget)
	{
		super();
		type = lightCycle;
		this.multiTarget = multiTarget;
		this.x = x;
		this.y = y;
		fixed = true;
		this.facing = facing;

		initStats();
	}

	/**
	 * Builds a fixed hit zone from a footprint given by the caller. It sets no position, so it is
	 * meant for units whose damage is done through footprint overlap.
	 */
	public BattleUnit(byte actor, int[] footprint, Monster spawner, byte facing)
	{
		super();

		type = actor;
		this.spawner = spawner;

		//dmg type
		switch(type)
		{
		case 5:
		case 7:
		case 16:
		case 17:
		case 18:
		case 19:
		case 21:
		case 23:
		case 24:
		case 25:
		case 27:
		case 76:
			// These types take their damage from the spawner's rewardChance and not from its
			// attack.
			power = this.spawner.rewardChance;
			break;
		case 6:
			// Type 6 follows Game.weaponMode; initStats uses the same switch to choose crew member
			// 0 or 1.
			if (Game.weaponMode == 0)
				power = this.spawner.attack;
			else
				power = this.spawner.rewardChance;
			break;
		default:
			power = this.spawner.attack;
			break;
		}

		baseSpeed = this.spawner.curMap;
		baseRange = this.spawner.formID;

		//multiple targets
		if (this.spawner.type == 99)
		{
			multiTarget = true;
		}
		else if (this.spawner.type == 96)
		{
			// This runs after the damage switch, so in Game.mode 2 a spawner of type 96 ends up
			// dealing the player's attack value whatever the type chose.
			if (Game.mode == 2)
				power = Game.player.attack;
			multiTarget = true;
		}
		else
		{
			multiTarget = false;
		}

		this.footprint = footprint;

		this.fixed = true;

		this.facing = facing;

		initStats();
	}

	/**
	 * Builds a projectile that moves. initStats runs after x and y are assigned because types 40
	 * and 41 compare x with the player's x to aim and to pick their facing.
	 */
	public BattleUnit(int x, int y, byte actor, int range, int heading, byte facing, int acceleration, Monster spawner)
	{
		super();

		// Set here only, so the moving constructor is the only one that delays movement by a tick.
		justSpawned = true;
		type = actor;
		this.spawner = spawner;

		//dmg type
		switch(type)
		{
		case 5:
		case 7:
		case 16:
		case 17:
		case 18:
		case 19:
		case 21:
		case 23:
		case 24:
		case 25:
		case 27:
		case 76:
			power = this.spawner.rewardChance;
			break;
		case 6:
			if (Game.weaponMode == 0)
				power = this.spawner.attack;
			else
				power = this.spawner.rewardChance;
			break;
		default:
			power = this.spawner.attack;
			break;
		}

		baseSpeed = this.spawner.curMap;
		baseRange = this.spawner.formID;
		this.acceleration = acceleration;

		//multiple targets
		if (this.spawner.type == 99 || this.spawner.type == 96)
			multiTarget = true;
		else
			multiTarget = false;

		this.facing = facing;
		this.range = range;
		this.heading = heading;

		// Velocity is set before initStats, and many types set it again there; type 17 later
		// zeroes range, which leaves it stationary.
		setVelocity(this.range, this.heading);

		this.x = x;
		this.y = y;

		initStats();
	}

	/**
	 * Sets per-type targeting values, flags, sprite, velocity and facing. Where crew member 0 is
	 * null, the fields that depend on it keep their previous values, which are the field defaults
	 * for a new unit.
	 */
	private void initStats()
	{
		switch(type)
		{
		case 1:
			// For type 1 the spawner's own type picks the set of values.
			switch(spawner.type)
			{
			case 19:
			case 23:
				active = true;
				targetX = spawner.shotCount;
				targetY = 10;
				sightRange = 50;
				reversed = false;
				lockHeading = true;
				autoAim = true;
				break;
			case 26:
				active = true;
				targetX = spawner.shotCount;
				targetY = -2;
				sightRange = spawner.shotRange;
				reversed = false;
				lockHeading = false;
				autoAim = false;
				break;
			case 39:
				active = true;
				aggressive = true;
				targetX = spawner.shotCount;
				targetY = 0;
				sightRange = 25;
				reversed = false;
				lockHeading = true;
				autoAim = true;
				break;
			case 99:
				// Spawner type 99 copies offsets and range from crew member 0 and, unlike the
				// other cases, leaves active false.
				if (Game.crew.member(0) != null)
				{
					targetX = Game.crew.member(0).stats.offsetX;
					targetY = Game.crew.member(0).stats.offsetY;
					sightRange = Game.crew.member(0).stats.range;
				}
				reversed = false;
				lockHeading = false;
				autoAim = false;
				break;
			default:
				targetX = spawner.shotCount;
				targetY = spawner.lx;
				sightRange = spawner.shotRange;
				reversed = false;
				lockHeading = false;
				autoAim = false;
				break;
			}
			break;
		case 2:
			if (spawner.type == 26)
			{
				active = true;
				targetX = spawner.shotCount;
				targetY = spawner.lx;
				sightRange = spawner.shotRange;
				reversed = true;
				lockHeading = false;
				autoAim = false;
			}
			else
			{
				if (Game.crew.member(0) != null)
				{
					targetX = Game.crew.member(0).stats.offsetX;
					targetY = Game.crew.member(0).stats.offsetY;
					sightRange = Game.crew.member(0).stats.range;
				}
				reversed = false;
				lockHeading = false;
				autoAim = false;
			}
			break;
		case 3:
			active = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			// The sight value grows with the scroll position, for example scrollX 1280 gives (1280
			// >> 7) + 30 = 40.
			sightRange = (Game.scrollX >> 7) + 30;
			targetY = 5;
			reversed = false;
			lockHeading = true;
			autoAim = true;
			break;
		case 4:
			active = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			sightRange = (Game.scrollX >> 7) + 25;
			targetY = 5;
			reversed = false;
			lockHeading = true;
			autoAim = true;
			break;
		case 5:
			aggressive = true;
			active = true;
			targetX = Game.crew.member(1).stats.offsetX;
			targetY = 16;
			sightRange = 0;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			break;
		case 6:
			int index;
			// Picks the same crew member index that the constructors' type 6 damage choice
			// implies.
			if (Game.weaponMode == 0)
				index = 0;
			else
				index = 1;
			if (Game.crew.member(index) != null)
			{
				targetX = Game.crew.member(index).stats.offsetX;
				targetY = Game.crew.member(index).stats.offsetY;
				sightRange = Game.crew.member(index).stats.range;
			}
			reversed = false;
			lockHeading = false;
			autoAim = false;
			break;
		case 7:
			active = true;
			hasWeapon = true;
			setSprite(Game.effectSprites[0]);
			animIndex = 6;
			setVelocity(range, heading);
			targetX = Game.crew.member(1).stats.offsetX;
			targetY = 5;
			sightRange = 30;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			setFacing(facing);
			break;
		case 8:
			active = true;
			aggressive = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			sightRange = (Game.scrollX >> 7) * 4;
			targetY = 1;
			reversed = false;
			lockHeading = true;
			autoAim = true;
			break;
		case 9:
			active = true;
			aggressive = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			sightRange = 40;
			targetY = 5;
			reversed = false;
			lockHeading = true;
			autoAim = false;
			break;
		case 10:
			hasWeapon = true;
			targetX = spawner.shotCount;
			targetY = spawner.lx;
			sightRange = spawner.shotRange;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			switch (spawner.type)
			{
			case 24:
				setSprite(Game.effectSprites[8]);
				animIndex = 8;
				break;
			case 27:
				setSprite(Game.effectSprites[6]);
				animIndex = 4;
				break;
			case 33:
				setSprite(Game.effectSprites[6]);
				animIndex = 4;
				break;
			default:
				break;
			}
			setVelocity(range, heading);
			setFacing(facing);
			break;
		case 11:
			power = 5;
			leader = true;
			aggressive = true;
			active = true;
			hasWeapon = true;
			targetX = 0;
			targetY = 0;
			sightRange = 50;
			reversed = false;
			lockHeading = true;
			autoAim = false;
			// setSprite runs before getBounds so that the footprint is measured on the boss
			// sprite.
			setSprite(Game.bossSprites[4]);
			this.footprint = getBounds(0, true, true);
			setAnimation(facing);
			break;
		case 12:
			power = 50;
			aggressive = true;
			leader = true;
			active = true;
			hasWeapon = true;
			targetX = 0;
			targetY = 0;
			sightRange = 50;
			reversed = false;
			lockHeading = true;
			autoAim = false;
			setSprite(Game.bossSprites[5]);
			break;
		case 13:
			aggressive = true;
			break;
		case 14:
			if (Game.crew.member(0) != null)
			{
				targetX = Game.crew.member(0).stats.offsetX;
				targetY = Game.crew.member(0).stats.offsetY;
				sightRange = Game.crew.member(0).stats.range;
			}
			else
			{
				targetX = 0;
				targetY = 0;
				sightRange = 0;
			}
			reversed = false;
			lockHeading = false;
			autoAim = false;
			break;
		case 15:
			active = true;
			aggressive = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			sightRange = 30;
			targetY = 5;
			reversed = false;
			lockHeading = true;
			autoAim = true;
			break;
		case 16:
			active = true;
			flying = true;
			aggressive = true;
			hasWeapon = true;
			setSprite(Game.effectSprites[4]);
			animIndex = 0;
			setVelocity(range, heading);
			targetX = Game.crew.member(1).stats.offsetX;
			targetY = 0;
			sightRange = 30;
			reversed = false;
			lockHeading = true;
			autoAim = true;
			setFacing((byte) 6);
			break;
		case 17:
			// Stores the launch speed and zeroes range, so the second setVelocity leaves the unit
			// still. The random timer, 101 to 150, is the hidden delay that update counts down to
			// 100; power is replaced with the player's rewardChance.
			maxRange = range;
			range = 0;
			timer = Game.randomRange(101, 150);
			power = Game.player.rewardChance;
			active = true;
			flying = true;
			aggressive = true;
			hasWeapon = true;
			setSprite(Game.effectSprites[2]);
			animIndex = 5;
			setVelocity(range, heading);
			targetX = Game.crew.member(1).stats.offsetX;
			targetY = 0;
			sightRange = 20;
			reversed = false;
			lockHeading = false;
			autoAim = true;
			setFacing((byte) 7);
			break;
		case 18:
			stealthed = true;
			active = true;
			hasWeapon = true;
			setSprite(Game.effectSprites[1]);
			animIndex = 7;
			setVelocity(range, heading);
			targetX = Game.crew.member(1).stats.offsetX;
			targetY = 1;
			sightRange = 25;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			setFacing(facing);
			break;
		case 19:
			flying = true;
			active = true;
			aggressive = true;
			hasWeapon = true;
			setSprite(Game.effectSprites[4]);
			animIndex = 7;
			setVelocity(range, heading);
			targetX = Game.crew.member(1).stats.offsetX;
			targetY = 0;
			sightRange = 30;
			reversed = false;
			lockHeading = false;
			autoAim = true;
			setFacing(facing);
			break;
		case 20:
			active = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			sightRange = 20;
			targetY = -5;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			break;
		case 21:
			// Keeps the full speed so update can restore it after engageTargets slows the unit on
			// a hit.
			maxRange = range;
			active = true;
			flying = true;
			hasWeapon = true;
			setSprite(Game.shotSprites[0]);
			setAnimation(1);
			animIndex = 4;
			setVelocity(range, heading);
			targetX = Game.crew.member(1).stats.offsetX;
			targetY = 3;
			sightRange = 20;
			reversed = false;
			lockHeading = false;
			autoAim = true;
			setFacing(facing);
			break;
		case 22:
			active = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			sightRange = 20;
			targetY = 0;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			break;
		case 23:
			active = true;
			hasWeapon = true;
			setSprite(Game.effectSprites[8]);
			animIndex = 8;
			setVelocity(range, heading);
			targetX = Game.crew.member(1).stats.offsetX;
			targetY = 5;
			sightRange = 20;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			setFacing(facing);
			break;
		case 24:
			active = true;
			stealthed = true;
			aggressive = true;
			hasWeapon = true;
			setSprite(Game.shotSprites[11]);
			animIndex = 4;
			setAnimation(13);
			setVelocity(range, heading);
			targetX = Game.crew.member(1).stats.offsetX;
			targetY = -3;
			sightRange = 30;
			reversed = false;
			lockHeading = true;
			autoAim = true;
			setFacing(facing);
			break;
		case 25:
			active = true;
			hasWeapon = true;
			setSprite(Game.effectSprites[13]);
			animIndex = 4;
			setVelocity(range, heading);
			targetX = Game.crew.member(1).stats.offsetX;
			targetY = 0;
			sightRange = 20;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			setFacing(facing);
			break;
		case 26:
			active = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			sightRange = 20;
			targetY = Game.randomRange(-2, 2);
			reversed = false;
			lockHeading = false;
			autoAim = false;
			break;
		case 27:
			active = true;
			hasWeapon = true;
			setSprite(Game.effectSprites[6]);
			animIndex = 4;
			setVelocity(range, heading);
			targetX = Game.crew.member(1).stats.offsetX;
			targetY = 5;
			sightRange = 25;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			setFacing(facing);
			break;
		case 28:
			active = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			sightRange = 20;
			targetY = 2;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			break;
		case 29:
			active = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			sightRange = 35;
			targetY = 5;
			reversed = false;
			lockHeading = true;
			autoAim = false;
			break;
		case 30:
			active = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			sightRange = 40;
			targetY = 5;
			reversed = false;
			lockHeading = true;
			autoAim = false;
			break;
		case 31:
			active = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			sightRange = 20;
			targetY = 20;
			reversed = false;
			lockHeading = true;
			autoAim = false;
			break;
		case 32:
			Game.playSound(8);
			active = true;
			if (Game.crew.member(0) != null)
				targetX = Game.crew.member(0).stats.offsetX;
			sightRange = (Game.scrollX >> 7) + 40;
			targetY = 10;
			reversed = false;
			lockHeading = true;
			autoAim = true;
			break;
		case 33:
			hasWeapon = true;
			setSprite(Game.effectSprites[14]);
			animIndex = 1;
			setVelocity(range, heading);
			// Chooses the starting frame from the heading right after velocity is set.
			snapHeading();
			targetX = spawner.shotCount;
			targetY = spawner.lx;
			sightRange = spawner.shotRange;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			break;
		case 34:
			hasWeapon = true;
			setSprite(Game.effectSprites[14]);
			animIndex = 1;
			setVelocity(range, heading);
			targetX = spawner.shotCount;
			targetY = spawner.lx;
			sightRange = spawner.shotRange;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			break;
		case 35:
			hasWeapon = true;
			setSprite(Game.effectSprites[14]);
			animIndex = 1;
			setVelocity(range, heading);
			targetX = spawner.shotCount;
			targetY = spawner.lx;
			sightRange = spawner.shotRange;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			break;
		case 36:
			active = true;
			targetX = spawner.shotCount;
			sightRange = 18;
			targetY = 0;
			reversed = false;
			lockHeading = true;
			autoAim = true;
			break;
		case 37:
			Game.playSound(8);
			active = true;
			targetX = spawner.shotCount;
			sightRange = 30;
			targetY = 10;
			reversed = false;
			lockHeading = true;
			autoAim = true;
			break;
		case 38:
			Game.playSound(8);
			active = true;
			targetX = spawner.shotCount;
			sightRange = 40;
			targetY = 0;
			reversed = false;
			lockHeading = true;
			autoAim = true;
			break;
		case 39:
			active = true;
			targetX = spawner.shotCount;
			Game.playSound(8);
			sightRange = 40;
			targetY = 0;
			reversed = false;
			lockHeading = true;
			autoAim = true;
			break;
		case 40:
			active = true;
			hasWeapon = true;
			setSprite(Game.effectSprites[15]);
			animIndex = 4;
			// aimAt points velocity straight at the player with magnitude range but leaves heading
			// unchanged.
			aimAt(range, Game.player);
			targetX = spawner.shotCount;
			targetY = 5;
			sightRange = 20;
			reversed = false;
			lockHeading = false;
			autoAim = true;
			if (x > Game.player.x)
				facing = 2;
			else
				facing = 0;
			setFacing(facing);
			stage = 4;
			break;
		case 41:
			maxRange = range;
			active = true;
			flying = true;
			hasWeapon = true;
			// Sends the unit horizontally toward the player: heading 180 with facing 2 when it
			// starts to the player's right, otherwise heading 0 with facing 0.
			if (x > Game.player.x)
			{
				facing = 2;
				heading = 180;
			}
			else
			{
				facing = 0;
				heading = 0;
			}
			setSprite(Game.effectSprites[16]);
			animIndex = 4;
			setVelocity(range, heading);
			targetX = spawner.shotCount;
			targetY = 0;
			sightRange = 30;
			reversed = false;
			lockHeading = true;
			autoAim = true;
			setFacing(facing);
			stage = 4;
			break;
		case 42:
			active = true;
			if (Game.crew.member(0) != null)
			{
				targetX = Game.crew.member(0).stats.offsetX;
				targetY = -3;
				sightRange = 25;
			}
			else
			{
				targetX = 0;
				targetY = 0;
				sightRange = 0;
			}
			reversed = false;
			lockHeading = true;
			autoAim = false;
			break;
		case 43:
			active = true;
			if (Game.crew.member(0) != null)
			{
				targetX = Game.crew.member(0).stats.offsetX;
				targetY = 15;
				sightRange = 20;
			}
			else
			{
				targetX = 0;
				targetY = 0;
				sightRange = 0;
			}
			reversed = false;
			lockHeading = false;
			autoAim = false;
			break;
		case 44:
			active = true;
			targetX = spawner.shotCount;
			sightRange = 40;
			targetY = 5;
			reversed = false;
			lockHeading = true;
			autoAim = false;
			break;
		case 45:
			active = true;
			targetX = spawner.shotCount;
			sightRange = 40;
			targetY = 10;
			reversed = false;
			lockHeading = true;
			autoAim = false;
			break;
		case 46:
			Game.playSound(6);
			active = true;
			targetX = spawner.shotCount;
			sightRange = 20;
			targetY = 10;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			break;
		case 47:
			active = true;
			hasWeapon = true;
			setSprite(Game.effectSprites[3]);
			animIndex = 4;
			targetX = spawner.shotCount;
			targetY = 0;
			sightRange = 20;
			reversed = false;
			lockHeading = true;
			autoAim = false;
			// Random starting animation and facing, so units of type 47 do not all look the same.
			setAnimation(Game.randomRange(0, 1));
			setFacing((byte) Game.randomRange(0, 7));
			break;
		case 76:
			active = true;
			hasWeapon = true;
			setSprite(Game.effectSprites[2]);
			animIndex = 5;
			setVelocity(range, heading);
			targetX = Game.crew.member(1).stats.offsetX;
			targetY = 5;
			sightRange = 18;
			reversed = false;
			lockHeading = false;
			autoAim = false;
			setFacing(facing);
			break;
		default:
			break;
		}
	}

	private void setVelocity(int range, int heading)
	{
		// Java multiplies before shifting, so this is (cos(heading) * range) >> 14; the arithmetic
		// shift rounds negative results toward negative infinity.
		velX = Game.cos(heading) * range >> 14;
		velocityY = Game.sin(heading) * range >> 14;
	}

	public final void draw(Graphics g)
	{
		// Resets the clip to the full 240 by 320 area on every call, so a clip left by earlier
		// drawing cannot cut off the unit.
		g.setClip(0, 0, 240, 320);
		switch (type)
		{
		case 17:
			// Type 17 stays invisible for its whole countdown, including the tick on which timer
			// equals 100.
			if (timer >= 100)
				return;
			break;
		default:
			break;
		}

		paint(g, screenX(), screenY());
	}

	/**
	 * Advances the unit one tick. It returns true only when a moving unit has just left its area,
	 * or when a fixed type 11 or 12 is outside the wide area; every other path returns false.
	 */
	public final boolean update()
	{
		// State -1 is the burst animation; the unit moves to -2 only when the animation ends and
		// is neither moved nor checked for hits meanwhile.
		if (state == -1)
		{
			if (isFinished())
				setState((byte) -2);
			return false;
		}

		if (!this.fixed)
		{
			if (alternate)
			{
				if (!Game.isInsideWide(this))
				{
					setState((byte) -1);
					return true;
				}
			}
			else
			{
				if (!Game.isInside(this))
				{
					setState((byte) -1);
					return true;
				}
			}

			if (state != -1 && isBlocked())
			{
				// A blocked type 25 stops moving sideways instead of bursting; its update branch
				// then expires it after a delay.
				if (type != 25)
				{
					setState((byte) -1);
					return false;
				}
				else
				{
					velX = 0;
				}
			}
		}
		else
		{
			switch(type)
			{
			case 11:
			case 12:
				if (!Game.isInsideWide(this))
					return true;
				break;
			default:
				break;
			}
		}

		// Gravity is applied before the position step, so the new vertical speed is used on the
		// same tick.
		if (!fixed && !justSpawned)
		{
			accelerate();
			applyVelocity();
		}

		switch(type)
		{
		case 7:
		case 47:
			attackTarget();
			break;
		case 10:
		case 27:
			attackTarget();
			break;
		case 11:
			engageTargets();
			break;
		case 12:
			// Timer counts up to 41, then resets and starts animation 1. While that animation
			// plays, the footprint is rebuilt and engageTargets runs each tick; the timer does not
			// advance until the unit returns to animation 0.
			if (timer > 40)
			{
				timer = 0;
				setAnimation(1);
			}

			if (animation == 1)
			{
				footprint = getBounds(0, true, true);
				engageTargets();
				if (isFinished())
					setAnimation(0);
				break;
			}
			timer++;
			break;
		case 13:
			// A trigger zone acts once and is then removed with no burst.
			triggerSpawns();
			setState((byte) -2);
			break;
		case 16:
			engageTargets();
			if (isFinished())
			{
				// + and - bind tighter than <<, so startX is (viewX - 10) << 7. For example viewX
				// 100 gives 90 << 7 = 11520.
				int startX = Game.viewX + 10 - 20 << 7;
				int startY = Game.viewY - 20 << 7;
				// 30720 is 240 << 7, the clip width in shifted units; adding the margin and
				// dividing by 40 spreads the 40 spawned type-17 units across the row above the
				// view.
				int spacing = (30720 + Game.toFixed(20)) / 40;
				for (int index = 0; index < 40; index++)
				{
					MonsterAI.spawn((byte) 17, this, false, new int[]{startX + spacing * index, startY});
				}
				setState((byte) -2);
			}
			break;
		case 17:
			// During the hidden delay the timer only counts down. On the tick it reaches 100 it
			// resets to 0 and the unit launches at maxRange; a start of 120 therefore gives 20
			// waiting ticks and a launch on the 21st.
			if (timer > 100)
			{
				timer--;
				break;
			}
			if (timer == 100)
			{
				timer = 0;
				range = maxRange;
				setVelocity(range, heading);
				break;
			}
			engageTargets();
			// range falls below maxRange only after engageTargets slowed the unit on a hit. Once
			// the post-launch timer passes 10 the full speed returns and the heading locks.
			if (range < maxRange)
			{
				if (timer > 10)
				{
					range = maxRange;
					setVelocity(range, heading);
					lockHeading = true;
				}
				timer++;
			}
			break;
		case 18:
			scanForTargets();
			break;
		case 19:
			// At frame 7 the hit values change, and damage applies only while frame is below 17.
			if (frame == 7)
			{
				this.targetY = 15;
				sightRange = 20;
				lockHeading = true;
			}
			if (frame < 17)
				engageTargets();

			// While the player is in state 21 the unit is pinned to the player's anchor point each
			// tick.
			if (Game.player.state == 21)
			{
				int[] anchor = Game.player.anchorFor(1, true, true);
				x = anchor[0];
				y = anchor[1];
			}

			if (isFinished())
				setState((byte) -2);
			break;
		case 21:
			engageTargets();
			if (range < maxRange)
			{
				if (timer > 10)
				{
					range = maxRange;
					setVelocity(range, heading);
					lockHeading = true;
					targetY = 10;
				}
				timer++;
			}
			break;
		case 23:
			attackTarget();
			break;
		case 24:
			scanForTargets();
			break;
		case 25:
			engageTargets();
			// velX becomes 0 when the unit is blocked or hits an enemy; after that the timer runs,
			// and the unit bursts once it passes 50.
			if (velX == 0)
			{
				if (timer > 50)
					setState((byte) -1);
				timer++;
			}
			break;
		case 33:
			// maxRange counts the ticks alive here
			if (maxRange > 35)
			{
				range = 0;
				setVelocity(0, 0);
				// After 35 ticks the unit stops and its heading turns 18 degrees per tick, one
				// frame step, until it bursts past 150 ticks.
				heading += 18;
				if (maxRange > 150)
				{
					setState((byte) -1);
					return false;
				}
			}
			else
			{
				// For the first 36 ticks the unit runs a 20-tick cycle: it holds still while timer
				// is below 5, then aims at the player with an offset. Because the timer resets to
				// 0 and is then incremented, later cycles hold for only 4 ticks.
				if (timer < 5)
				{
					range = 0;
					setVelocity(0, 0);
				}

				if (timer == 5)
				{
					range = Game.toFixed(5);
					aimAt(range, Game.player);
					// heading is rebuilt from the aimed velocity through Game.angle, so the random
					// ±45 turn is applied to the direction toward the player.
					heading = Game.angle(range, true, velocityY, velX);

					switch(Game.randomRange(0, 1))
					{
					case 0:
						heading += 45;
						break;
					case 1:
						heading -= 45;
						break;
					default:
						break;
					}

					setVelocity(range, heading);
				}
				if (timer >= 20)
					timer = 0;
			}
			snapHeading();
			attackTarget();

			maxRange++;
			timer++;
			break;
		case 34:
			// Only these exact headings choose an animation; any other heading keeps the current
			// one.
			switch (heading)
			{
			case 0:
				setAnimation(29);
				break;
			case 18:
				setAnimation(30);
				break;
			case 36:
				setAnimation(31);
				break;
			case 54:
				setAnimation(32);
				break;
			case 72:
				setAnimation(32);
				break;
			case 108:
				setAnimation(32);
				break;
			case 126:
				setAnimation(32);
				break;
			case 144:
				setAnimation(31);
				break;
			case 162:
				setAnimation(30);
				break;
			case 180:
				setAnimation(29);
				break;
			case 202:
				setAnimation(28);
				break;
			case 225:
				setAnimation(27);
				break;
			case 315:
				setAnimation(27);
				break;
			case 338:
				setAnimation(28);
				break;
			default:
				break;
			}
			// Headings from 108 to 225 inclusive turn the unit to facing 2.
			if (heading <= 225 && heading >= 108)
				setFacing((byte) 2);
			// Type 34 restores the player's health on contact instead of doing damage.
			healTarget();
			break;
		case 35:
			switch (heading)
			{
			case 0:
			case 180:
				setAnimation(22);
				break;
			case 22:
			case 158:
				setAnimation(23);
				break;
			case 45:
			case 135:
				setAnimation(24);
				break;
			case 67:
			case 113:
				setAnimation(25);
				break;
			case 90:
				setAnimation(26);
				break;
			case 203:
			case 337:
				setAnimation(21);
				break;
			case 225:
			case 315:
				setAnimation(20);
				break;
			default:
				break;
			}
			if (heading <= 225 && heading >= 113)
				setFacing((byte) 2);
			attackTarget();
			break;
		case 40:
			attackTarget();
			break;
		case 41:
			//reposition
			if (range == maxRange && (x >> 7 > this.spawner.speedTable[1][1] || x >> 7 < this.spawner.speedTable[1][0]))
			{
				// Turns once at the spawner's horizontal limits from speedTable[1]. Raising range
				// above maxRange stops the condition from firing again; 180 - heading mirrors the
				// direction, 0 to 180 and 180 to 0.
				range += Game.toFixed(5);
				heading = 180 - heading;
				setVelocity(range, heading);
				if (facing == 2)
					facing = 0;
				else
					facing = 2;
				setFacing(facing);
			}
			attackTarget();
			break;
		case 76:
			engageTargets();
			break;
		default:
			// Types with no branch of their own deal one round of area damage through footprint
			// and are removed with no burst.
			attackNearby();
			setState((byte) -2);
			break;
		}

		if (hasWeapon && state != -1)
		{
			// Types 12, 16 and 19 are excluded from the animate call.
			switch(type)
			{
			case 12:
			case 16:
			case 19:
				break;
			default:
				animate(stage);
				break;
			}
		}

		justSpawned = false;

		return false;
	}

	private void snapHeading()
	{
		// normalise to 0..359 and pick one of the 18-degree frames
		int angle;
		// The +6 offset moves the frame boundaries. For example heading 350 gives 356/18 = frame
		// 19, and heading -30 gives 360 - 24 = 336, which is frame 18.
		if ((angle = heading + 6) >= 360)
			angle %= 360;
		else if (angle < 0)
			angle = 360 - -angle % 360;
		setAnimation(angle / 18);
	}

	/**
	 * Damages every target whose bounds overlap footprint, without ending the unit. The enemy loop
	 * counts non-null slots, dead ones included, and stops when the count reaches Game.enemyCount
	 * so that it does not scan empty slots at the end of the array.
	 */
	private void attackNearby()
	{
		if (multiTarget)
		{
			byte counter = 0;
			for (byte index = 0; index < Game.enemies.length; index++)
			{
				if (Game.enemies[index] != null)
				{
					if (Game.enemies[index].state != -1)
					{
						int[] pos = Game.enemies[index].getBounds(0, true, true);
						if (Entity.intersects(this.footprint, pos))
							Game.damage(Game.enemies[index], power, this);
					}

					counter++;
				}

				if (counter >= Game.enemyCount)
					return;
			}
			return;
		}

		if (Game.player != null && Game.player.state != -1)
		{
			int[] pos = Game.player.getBounds(0, true, true);
			if (Entity.intersects(this.footprint, pos))
				Game.damage(Game.player, power, this);
		}

		if (Game.partner != null && Game.partner.state != -1)
		{
			int[] pos = Game.partner.getBounds(0, true, true);
			if (Entity.intersects(this.footprint, pos))
				Game.damage(Game.partner, power, this);
		}
	}

	/**
	 * For each live type-42 actor in animation 0 that overlaps footprint, the actor is switched to
	 * animation 1, so it fires only once, and every live type-37 enemy is put into state -1 with a
	 * sound. The scan stops after Game.maxSlots non-null actors.
	 */
	private void triggerSpawns()
	{
		byte counter = 0;
		for (byte index = 0; index < Game.actors.length; index++)
		{
			if (Game.actors[index] != null)
			{
				if (Game.actors[index].state != -1 &&
						Game.actors[index].type == 42 &&
						Game.actors[index].animation == 0)
				{
					int[] pos = Game.actors[index].getBounds(0, true, true);
					if (Entity.intersects(this.footprint, pos))
					{
						Game.actors[index].setAnimation(1);

						byte enemiesSeen = 0;
						for (byte other = 0; other < Game.enemies.length; other++)
						{
							if (Game.enemies[other] != null)
							{
								if (Game.enemies[other].state != -1 &&
										Game.enemies[other].type == 37)
								{
									Game.enemies[other].setState((byte) -1);
									Game.playSound(8);
								}
								enemiesSeen++;
							}

							if (enemiesSeen >= Game.enemyCount)
								break;
						}
					}
				}
				counter++;
			}

			if (counter >= Game.maxSlots)
				return;
		}
	}

	private void accelerate()
	{
		// velocityY rises by acceleration each tick up to toFixed(23); a speed already at or above
		// that limit is left as it is.
		if (velocityY < Game.toFixed(23))
		{
			velocityY += acceleration;
			if (velocityY > Game.toFixed(23))
				velocityY = Game.toFixed(23);
		}
	}

	/**
	 * Hits only the first target that collides, then bursts. Enemies in state 7 are passed over,
	 * and shielded enemies are passed over unless the unit is type 27. The player is tested before
	 * the partner.
	 */
	private void attackTarget()
	{
		if (multiTarget)
		{
			byte counter = 0;
			for (byte index = 0; index < Game.enemies.length; index++)
			{
				if (Game.enemies[index] != null)
				{
					if (Game.enemies[index].state != -1 &&
							Game.enemies[index].state != 7 &&
							(!Game.isShielded(Game.enemies[index]) || type == 27) &&
							collides(0, Game.enemies[index], 0))
					{
						Game.damage(Game.enemies[index], power, this);

						setState((byte) -1);
						return;
					}

					counter++;
				}

				if (counter >= Game.enemyCount)
					return;
			}
			return;
		}

		if (Game.player != null && Game.player.state != -1 && collides(0, Game.player, 0))
		{
			Game.damage(Game.player, power, this);

			setState((byte) -1);
			return;
		}

		if (Game.partner != null && Game.partner.state != -1 && collides(0, Game.partner, 0))
		{
			Game.damage(Game.partner, power, this);

			setState((byte) -1);
			return;
		}
	}

	/**
	 * Only the player is healed. The message shows the full recoup even when the clamp to maxHp
	 * cuts the actual gain, and state -2 removes the unit with no burst.
	 */
	private void healTarget()
	{
		if (Game.player != null && Game.player.state != -1 && collides(0, Game.player, 0))
		{
			int recoup;
			if ((recoup = this.power) == 0)
				recoup = 1;

			Game.player.hp += recoup;
			Game.showMessage((byte) 2, Game.player.x, Game.player.y, recoup, null);

			if (Game.player.hp > Game.player.maxHp)
				Game.player.hp = Game.player.maxHp;

			setState((byte) -2);
			return;
		}
	}

	/**
	 * Deals no damage directly. Contact only starts the burst, and for the stealthed types 18 and
	 * 24 setState then applies the area damage through attackNearby.
	 */
	private void scanForTargets()
	{
		if (multiTarget)
		{
			byte counter = 0;
			for (byte index = 0; index < Game.enemies.length; index++)
			{
				if (Game.enemies[index] != null)
				{
					if (Game.enemies[index].state != -1 &&
							Game.enemies[index].state != 7 &&
							!Game.isShielded(Game.enemies[index]) &&
							collides(0, Game.enemies[index], 0))
					{
						setState((byte) -1);
						return;
					}

					counter++;
				}

				if (counter >= Game.enemyCount)
					return;
			}
			return;
		}

		if (Game.player != null && Game.player.state != -1 && collides(0, Game.player, 0))
		{
			setState((byte) -1);
			return;
		}

		if (Game.partner != null && Game.partner.state != -1 && collides(0, Game.partner, 0))
		{
			setState((byte) -1);
			return;
		}
	}

	/**
	 * Damages every colliding target on every tick without ending the unit, so a target that stays
	 * in contact takes repeated damage.
	 */
	private void engageTargets()
	{
		if (multiTarget)
		{
			byte counter = 0;
			for (byte index = 0; index < Game.enemies.length; index++)
			{
				if (Game.enemies[index] != null)
				{
					if (Game.enemies[index].state != -1 &&
							collides(0, Game.enemies[index], 0))
					{
						switch(type)
						{
						case 17:
						case 21:
							if (timer < 10)
							{
								range = Game.toFixed(3);
								setVelocity(range, heading);
							}
							break;
						case 25:
							velX = 0;
							break;
						default:
							break;
						}

						Game.damage(Game.enemies[index], power, this);
					}

					counter++;
				}

				if (counter >= Game.enemyCount)
					return;
			}
			return;
		}

		if (Game.player != null && Game.player.state != -1 && collides(0, Game.player, 0))
		{
			Game.damage(Game.player, power, this);
		}
		if (Game.partner != null && Game.partner.state != -1 && collides(0, Game.partner, 0))
		{
			Game.damage(Game.partner, power, this);
		}
	}

	private void applyVelocity()
	{
		x += velX;
		y += velocityY;
	}

	public final void setState(byte state)
	{
		this.state = state;
		// The state is stored before the switch, so attackNearby and later checks see the unit as
		// bursting.
		switch(state)
		{
		case -1:
			if (stealthed)
			{
				// Area damage for stealthed units uses bounds set 1 and is taken before the sprite
				// is changed to the burst.
				this.footprint = getBounds(1, true, true);
				attackNearby();

				if (type == 24)
					Game.playSound(8);
			}
			setAnimation(0);
			setSprite(Game.burstSprites[animIndex]);
			break;
		default:
			break;
		}
	}

	private void aimAt(int range, Entity target)
	{
		// Shifting the deltas right by 3 keeps their squares inside int range. For example deltas
		// 3840 and 5120 become 480 and 640; the sum of squares is 640000 and the root 800, so velX
		// = range*480/800 and velocityY = range*640/800.
		int x = target.x - this.x >> 3;
		int y = target.y - this.y >> 3;
		int hypotenuse;
		// A target at the same spot gives zero velocity instead of a division by zero.
		if ((hypotenuse = Game.sqrt(x * x + y * y)) == 0)
		{
			velX = 0;
			velocityY = 0;
			return;
		}

		// The short cast cuts the result to 16 bits.
		velX = (short)(range * x / hypotenuse);
		velocityY = (short)(range * y / hypotenuse);
	}

	private boolean isBlocked()
	{
		// Converts the shifted position to a tile index on a 24-pixel grid, for example x 6144
		// gives 48 >> tile column 2.
		int y = (this.y >> 7) / 24;
		int x = (this.x >> 7) / 24;

		// Leaving the map sideways or below counts as blocked.
		if (x > Game.tiles[0].length - 1)
			return true;
		if (x < 0)
			return true;
		if (y > Game.tiles.length - 1)
			return true;
		// Above the top the row is clamped to 0, and the unit is blocked only when acceleration is
		// 0 or less; a unit with positive acceleration passes and is tested against row 0.
		if (y < 0)
		{
			y = 0;
			if (acceleration <= 0)
				return true;
		}

		// Tile values above 32, except 38 and 40, block units that do not fly.
		if (!flying && Game.tiles[y][x] > 32 && Game.tiles[y][x] != 38 && Game.tiles[y][x] != 40)
		{
			return true;
		}

		return false;
	}
}
