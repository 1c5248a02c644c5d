/*
 * Implements every enemy variety in one class. The constructor stores spawn data, the target, the
 * world and the projectile type, then reset() uses typeId to pick a behaviour group (kind), frame
 * counts per phase, stats and scaled attack points. Each update() first advances the shared frame
 * animation, then runs the state machine for the kind, which changes phase through setState() and
 * fires through spawnProjectile(). tick() finishes enemies the screen has passed. takeHit() lowers
 * hit points, moves the enemy into its last phase and adds its points to the score, and isDone()
 * reports when it may be dropped. draw() and getHitBox() both read bounds; the hit box is cached
 * until the next update().
 */
import javax.microedition.lcdui.Graphics;

final class Enemy extends Drawable implements Entity {

	/**
	 * Half of unit, set in reset(); caps the horizontal speed of the kind 3 lobbed shot.
	 */
	protected int	maxSpeed;
	public boolean	enabled;
	public boolean	alive;
	/**
	 * Timer reading taken at defeat; 0 while alive. update() sets finished once 750 timer units
	 * have passed since this reading.
	 */
	public long		deathTime;
	/**
	 * Behaviour group chosen from typeId in reset(). It picks the branch in update() and indexes
	 * the state table in allocateFrames(), so it must stay within 0..13.
	 */
	public int		kind;
	/**
	 * When true, the animation stops on the phase's last frame instead of wrapping back to the
	 * phase's first frame.
	 */
	public boolean	holdLastFrame;
	/**
	 * Phase index that means defeated; takeHit() moves the enemy here and isDead() compares phase
	 * against it.
	 */
	public byte		lastState;
	
	/**
	 * Hit-box adjustment used by getHitBox(): the offsets are subtracted from the position and
	 * added back to the size, so negative values trim the box.
	 */
	public int		offsetX;
	public int		offsetY;
	public int		overrideWidth;
	public int		overrideHeight;
	
	/**
	 * Walking limits for the kind 6 boss; an x of -1 marks it as not yet taken from the level's
	 * exit zone.
	 */
	public Rect		arena;
	
	/**
	 * Attack points per aiming phase, written in sixteenths of unit and scaled in reset(); when
	 * facing left they are measured back from the right edge.
	 */
	public int[]	xOffsets = new int[5];
	public int[]	yOffsets = new int[5];
	
	/**
	 * Hit box built lazily by getHitBox(); update() clears it on every call, so it follows the
	 * latest bounds.
	 */
	public Rect		cachedBounds;
	
	protected SideScrollingState	world;
	
	/* Animation data */
	protected byte			unit;
	/**
	 * Absolute frame index across all phases of the strip; -1 draws nothing.
	 */
	protected int			frame;
	/**
	 * Current state of the kind's state machine; also indexes frameCounts.
	 */
	protected byte 			phase;
	protected long			lastTick;
	/**
	 * Timer units between animation steps; 100 unless the case in reset() sets another value.
	 */
	protected long			stepDelay;
	protected int			moveSpeed;
	/**
	 * Number of frames in each phase; the frames of phase p start at the sum of the counts before
	 * p.
	 */
	protected byte			frameCounts[];
	protected SpriteStrip	sprite;
	
	/* 
	 * 0 - Drone
	 * 1 - Ejected pilot 
	 * 2 - Auto-turret
	 * 3 - Mech
	 * 4 - Flying saucer
	 * 5 - Seeker probe
	 * 6 - Super-Soldier
	 * 7 - Smasher
	 * 8 - Walker
	 * 9 - Walker w/ reflect shield
	 * 10 - Grenadier
	 * 11 - Flying biomech
	 * 12 - Helper robot
	 * 13 - Sticky smasher
	 * 14 - Upside down smasher
	 * 15 - Tsunami Mech (Modified Mech)
	 * 16 - Blockhead
	 * 17 - Shield grunt 
	 * 18 - Super turret
	 * 19 - Missle Drone
	 * 20 - Final boss
	 * 21 - Laser drone
	 * 22 - Boss turret
	 * 23 - Fiona final boss
	 */
	protected byte			typeId;
	protected int			attackPower;
	/**
	 * Wait before a kind 11 enemy tries to spawn again; left at 0 for other types.
	 */
	protected int			waitDelay;
	protected long			pointValue;
	protected Rect			spawnArea;
	/**
	 * Once true, isDone() reports the enemy may be removed. Death, offscreen cleanup, tick() and
	 * despawn() all set it.
	 */
	protected boolean		finished;
	protected Player2		target;
	protected boolean		loops;
	/**
	 * Comes from the constructor's active flag; typeIds 2, 19 and 21 force it off in reset().
	 */
	protected boolean		persistent;
	protected boolean		hidden;
	protected int			hitPoints;
	/**
	 * Timer reading when the current flash began; -1 when not flashing, which is also what lets
	 * takeHit() apply damage again.
	 */
	protected long			flashStart;
	/**
	 * Flipped on each draw() during a flash, so the sprite is drawn on every other call.
	 */
	protected boolean		flashOn;
	/**
	 * Used only by typeId 23: set when it fires, and 500 timer units later update() defeats it.
	 */
	protected boolean 		fleeing;
	/**
	 * Chooses the projectile that spawnProjectile() builds; a value outside 0..5 fires nothing.
	 */
	protected byte			attackType;
	
	/**
	 * True only while draw() runs.
	 */
	public boolean			painting;
	public boolean			busy;
	/* Bursts into a blast when it dies; keeps its slot once finished; drawn over the boss; waits off screen */
	public boolean			explodes = true, lingering, foreground, wasOffscreen;
		
	/* Temp values */
	protected long	timer;
	/**
	 * Random extra wait of 500..1500 from randomInRange, added to the kind 1 and kind 2 fire
	 * intervals; kind 1 draws a new value after each shot.
	 */
	protected int	randomDelay;
	/**
	 * Velocity the kind 6 boss had before it stopped to attack; restored after the volley.
	 */
	protected int	lastDirection;

	/**
	 * Sets all type-specific state from typeId. It relies on sprite, typeId and the bounds
	 * position being set first, because it reads frame sizes and shifts bounds.x and bounds.y
	 * relative to the spawn point. Each case sets kind before calling allocateFrames(), because
	 * the array size depends on kind, and writes frameCounts only after that call. stopOnDeath,
	 * persistent and hidden keep their constructor values unless a case overrides them.
	 */
	private void reset() {
		
		this.frame = 0;
		this.waitDelay = 0;
		// Starting lastTick now makes the first animation step wait a full stepDelay.
		this.lastTick = GameHelper.getTimerElapsed(1);
		
		// Clears all attack points, so types that set only index 0 leave the others at 0.
		for (int a = 0; a < 5; a++) {
			this.xOffsets[a] = this.yOffsets[a] = 0;
		}
		
		this.stepDelay = 100L;
		// unit is the frame height of sprite strip 93 and is the size base for speeds, offsets and
		// probes. Stored as a byte, so it holds heights up to 127. With unit 16, maxSpeed is 8 and
		// the usual moveSpeed is 16*2/5 = 6.
		this.unit = (byte)GameHelper.getSpriteStrip(93).getFrameHeight();
		this.maxSpeed = this.unit / 2;
		// Bounds take the size of this enemy's own sprite frame.
		this.bounds.width = this.sprite.getFrameWidth();
		this.bounds.height = this.sprite.getFrameHeight();
		this.holdLastFrame = false;
		this.offsetX = this.offsetY = this.overrideWidth = this.overrideHeight = 0;
		this.phase = 0;
		this.loops = false;
		
		switch (this.typeId) {
		
			case 0:
				/*
				 * Drone
				 */				
				this.kind = 0;				
				// Drone phases: walk (6 frames), jump (5) and fall (1, the death phase). These
				// counts put the jump frames at 6..10 and the death frame at 11.
				allocateFrames();				
				this.frameCounts[0] = 6;
				this.frameCounts[1] = 5;
				this.frameCounts[2] = 1;
				this.lastState = 2;
				this.moveSpeed = unit * 2 / 5;
				this.hitPoints = 1;
				this.attackPower = 1;
				this.pointValue = 25L;
				// Trims 3/8 of a unit from the left: with unit 16, offsetX -6 moves the hit box's
				// x right by 6 and narrows it by 6.
				setOffset((-this.unit * 3) / 8, 0, 0, 0);
				break;
			
			case 1:
				/*
				 * Ejected Pilot
				 */
				this.bounds.y += this.unit / 8;
				// kind 1 has six phases: five aiming directions (0..4) plus phase 5 for death.
				this.kind = 1;
				allocateFrames();				
				this.frameCounts[0] = 1;
				this.frameCounts[1] = 1;
				this.frameCounts[2] = 1;
				this.frameCounts[3] = 1;
				this.frameCounts[4] = 1;
				this.frameCounts[5] = 1;
				this.lastState = 5;
				this.moveSpeed = this.unit * 2 / 5;
				this.hitPoints = 2;
				this.attackPower = 8;
				this.pointValue = 100L;
				setOffset((-this.unit * 3) / 8, -this.unit, 0, 0);
				// -1 tells update() to start the fire timer on its first call rather than at
				// construction.
				this.timer = -1;
				this.xOffsets[0] = 41;
				this.xOffsets[1] = 24;
				this.xOffsets[2] = 39;
				this.xOffsets[3] = 37;
				this.xOffsets[4] = 20;
				this.yOffsets[0] = 22;
				this.yOffsets[1] = 55;
				this.yOffsets[2] = 46;
				this.yOffsets[3] = 5;
				this.yOffsets[4] = 0;
				break;
			
			case 2:
				/*
				 * Auto-Turret
				 */
				this.bounds.x += this.unit - this.bounds.width / 2;
				// Together with the x shift above, centres the turret's frame on a point one unit
				// right of and one unit below the spawn point.
				this.bounds.y += this.unit - this.bounds.height / 2;
				this.kind = 1;
				allocateFrames();				
				this.frameCounts[0] = 1;
				this.frameCounts[1] = 1;
				this.frameCounts[2] = 1;
				this.frameCounts[3] = 1;
				this.frameCounts[4] = 1;
				// The death phase has no frames, so after defeat the frame becomes -1 and nothing
				// is drawn.
				this.frameCounts[5] = 0;
				this.lastState = 5;
				this.moveSpeed = 0;
				this.hitPoints = 6;
				this.attackPower = 8;
				this.pointValue = 400L;
				// Defeat finishes this type at once instead of waiting through the 750-unit death
				// delay.
				this.stopOnDeath = true;
				this.persistent = false;
				this.timer = -1;
				this.xOffsets[0] = 24;
				this.xOffsets[1] = 11;
				this.xOffsets[2] = 21;
				this.xOffsets[3] = 21;
				this.xOffsets[4] = 11;
				this.yOffsets[0] = 12;
				this.yOffsets[1] = 24;
				this.yOffsets[2] = 21;
				this.yOffsets[3] = 3;
				this.yOffsets[4] = 0;
				break;
						
			case 3:
				/*
				 * Mech
				 */
				this.bounds.y += this.unit / 2;
				// kind 2 fires only horizontally and has three phases: idle, firing and death.
				this.kind = 2;
				allocateFrames();				
				this.frameCounts[0] = 1;
				this.frameCounts[1] = 1;
				this.frameCounts[2] = 1;
				this.lastState = 2;
				this.moveSpeed = this.unit * 2 / 5;
				this.hitPoints = 6;
				this.attackPower = 8;
				this.pointValue = 400L;
				// Trims 1.25 units off the top of the hit box.
				setOffset(0, -this.unit * 5 / 4, 0, 0);
				this.timer = -1;
				this.xOffsets[0] = 64;
				this.yOffsets[0] = 22;
				break;
				
			case 4:
				/*
				 * Flying Saucer
				 */
				this.kind = 3;
				// The saucer uses kind 3, the lobbing attack. Phase 1's five frames are frames
				// 1..5, and update() fires when frame 2 is reached.
				allocateFrames();				
				this.frameCounts[0] = 1;
				this.frameCounts[1] = 5;
				this.frameCounts[2] = 1;
				this.lastState = 2;
				this.moveSpeed = this.unit * 2 / 5;
				this.hitPoints = 3;
				this.attackPower = 8;
				this.pointValue = 100L;
				this.timer = -1;
				this.xOffsets[0] = 44;
				this.yOffsets[0] = 0;
				setOffset((-this.unit * 3) / 8, -this.unit, 0, 0);
				break;
				
			case 5:
				/*
				 * Seeker Drone
				 */
				this.bounds.x -= this.unit;
				// kind 4 phases: wait until blocked, rise, move, and death (phase 3).
				this.kind = 4;
				
				allocateFrames();				
				this.frameCounts[0] = 2;
				this.frameCounts[1] = 2;
				this.frameCounts[2] = 4;
				this.frameCounts[3] = 1;
				this.lastState = 3;
				this.moveSpeed = this.unit * 4 / 5;
				this.hitPoints = 1;
				this.attackPower = 1;
				this.pointValue = 25L;
				this.timer = GameHelper.getTimerElapsed(1);
				setOffset((-this.unit * 3) / 8, (-this.unit * 3) / 8, 0, 0);
				break;
				
			case 6:
				/*
				 * Super-Soldier
				 */
				this.kind = 5;
				// kind 5: phase 0 walks, phase 1 fires a burst, and phase 2, which is also the
				// death phase, finishes it.
				allocateFrames();				
				this.frameCounts[0] = 2;
				this.frameCounts[1] = 1;
				this.frameCounts[2] = 1;
				// Starts the fire clock now, so the first burst comes no sooner than 2000 after
				// construction.
				this.timer = GameHelper.getTimerElapsed(1);
				// Animates at one step per 500 timer units.
				this.stepDelay = 500L;
				this.lastState = 2;
				this.moveSpeed = 1;
				this.hitPoints = 6;
				this.attackPower = 1;
				this.pointValue = 400L;
				this.xOffsets[0] = 16;
				this.yOffsets[0] = 16;
				break;
				
			case 7:
				/*
				 * Beefy smasher with projectile attack (same as smasher, but with offset)
				 */
				this.bounds.y += this.unit / 2;				
				// kind 13 alternates between hidden and shown; it starts hidden (set below).
				this.kind = 13;				
				
				allocateFrames();				
				this.frameCounts[0] = 1;
				this.frameCounts[1] = 1;
				this.frameCounts[2] = 1;
				this.lastState = 2;
				this.moveSpeed = this.unit * 2 / 5;
				this.hitPoints = 2;
				this.attackPower = 8;
				this.pointValue = 400L;
				setOffset(0, -this.unit, 0, 0);
				this.timer = GameHelper.getTimerElapsed(1);
				this.xOffsets[0] = 64;
				this.yOffsets[0] = 22;
				this.stopOnDeath = true;
				// Stays hidden until update() reveals it for each volley.
				this.hidden = true;
				break;
			
			case 8:
				/*
				 * Final boss
				 */
				this.kind = 1;
				// Shares kind 1 aiming with typeIds 1, 2 and 23, but starts its fire timer now
				// instead of on the first update.
				allocateFrames();				
				this.frameCounts[0] = 1;
				this.frameCounts[1] = 1;
				this.frameCounts[2] = 1;
				this.frameCounts[3] = 1;
				this.frameCounts[4] = 1;
				this.frameCounts[5] = 1;
				this.lastState = 5;
				this.moveSpeed = this.unit * 2 / 5;
				this.hitPoints = 20;
				this.attackPower = 8;
				this.pointValue = 800L;
				setOffset((-this.unit * 3) / 8, -this.unit, 0, 0);
				this.timer = GameHelper.getTimerElapsed(1);
				this.xOffsets[0] = 41;
				this.xOffsets[1] = 24;
				this.xOffsets[2] = 39;
				this.xOffsets[3] = 37;
				this.xOffsets[4] = 20;
				this.yOffsets[0] = 22;
				this.yOffsets[1] = 55;
				this.yOffsets[2] = 46;
				this.yOffsets[3] = 5;
				this.yOffsets[4] = 0;
				break;
				
			case 9:
				/*
				 * Mech
				 */
				this.bounds.y += this.unit / 4;
				// Same kind and frames as typeId 3, but with 8 hit points and a different attack
				// point.
				this.kind = 2;
				allocateFrames();				
				this.frameCounts[0] = 1;
				this.frameCounts[1] = 1;
				this.frameCounts[2] = 1;
				this.lastState = 2;
				this.moveSpeed = this.unit * 2 / 5;
				this.hitPoints = 8;
				this.attackPower = 8;
				this.pointValue = 400L;
				this.timer = -1;
				this.xOffsets[0] = 42;
				this.yOffsets[0] = 17;
				break;
			
			case 10:
				/*
				 * Grenadier
				 */
				this.bounds.y -= this.unit / 8;
				// frameCounts[2] is 0, so the death phase draws nothing.
				this.kind = 7;
				allocateFrames();				
				this.frameCounts[0] = 5;
				this.frameCounts[1] = 3;
				this.frameCounts[2] = 0;
				this.timer = GameHelper.getTimerElapsed(1);
				// Animates at one step per 150 timer units.
				this.stepDelay = 150L;
				this.lastState = 2;
				this.moveSpeed = this.unit * 2 / 5;
				this.hitPoints = 2;
				this.attackPower = 8;
				this.pointValue = 400L;
				break;
				
			case 11:
				/*
				 * Flying Mech
				 */
				this.kind = 8;
				// kind 8 phases: drop, pause after shooting, walk, and death.
				allocateFrames();				
				this.frameCounts[0] = 2;
				this.frameCounts[1] = 1;
				this.frameCounts[2] = 4;
				this.frameCounts[3] = 1;
				this.lastState = 3;
				this.moveSpeed = this.unit * 2 / 5;
				this.hitPoints = 1;
				this.attackPower = 8;
				this.pointValue = 100L;
				this.xOffsets[0] = 35;
				this.yOffsets[0] = 40;
				break;
			
			case 12:
				/*
				 * Helper Walker
				 */
				this.kind = 9;
				allocateFrames();				
				// kind 9 phases: 0 waits, 1 holds, 2 walks, 3 is death.
				this.frameCounts[1] = this.frameCounts[0] = 2;
				this.frameCounts[2] = 4;
				this.frameCounts[3] = 1;
				// Hidden and stopOnDeath stay set until the target gets far enough ahead; update()
				// then clears both.
				this.hidden = true;
				this.stopOnDeath = true;
				this.lastState = 3;
				this.moveSpeed = this.unit * 2 / 5;
				this.hitPoints = 2;
				this.attackPower = 8;
				this.pointValue = 200L;
				break;
			
			// Both typeIds use kind 10; only 14 changes the start frame and forces stopOnDeath.
			case 13:
			case 14:
				/*
				 * Smasher
				 */
				
				if (this.typeId == 14) {	// Upside down smasher
					// Frame 3 is the first frame of phase 1, given counts 3, 3, 1.
					this.frame = 3;
					this.stopOnDeath = true;
				}
				this.bounds.y -= this.unit / 8;
				this.kind = 10;
				allocateFrames();				
				this.frameCounts[0] = 3;
				this.frameCounts[1] = 3;
				this.frameCounts[2] = 1;
				this.lastState = 2;
				this.moveSpeed = this.unit * 1 / 10;
				// unit*1/10 is 0 for any unit below 10; the floor of 1 keeps the smasher moving.
				if (this.moveSpeed == 0) {
					this.moveSpeed = 1;
				}
				this.hitPoints = 1;
				this.attackPower = 8;
				this.pointValue = 25L;
				break;
			
			case 15:
				/*
				 * Rifle turret
				 */
				this.bounds.y += this.unit / 4;
				// kind 11 repeatedly asks the world to spawn another enemy at its position.
				this.kind = 11;
				allocateFrames();
				this.timer = GameHelper.getTimerElapsed(1);
				this.frameCounts[0] = 1;
				this.frameCounts[1] = 3;
				this.frameCounts[2] = 1;
				// Because timer is set now, the first spawn attempt comes 3000 after construction.
				this.waitDelay = 3000;
				// Holds the last frame of the cooldown animation.
				this.holdLastFrame = true;
				this.lastState = 2;
				this.moveSpeed = 0;
				this.hitPoints = 8;
				this.attackPower = 8;
				this.pointValue = 200L;
				break;
				
			case 16:
				/*
				 * Blockhead
				 */
				
				this.kind = 0;
				// Starting with velocityY -unit in phase 1 puts it in the kind 0 jump phase: it
				// rises, and it returns to walking once it lands (blocked).
				allocateFrames();				
				this.frameCounts[0] = 2;
				this.frameCounts[1] = 1;
				this.frameCounts[2] = 1;
				
				this.velocityY = -this.unit;
				this.phase = 1;
				
				this.lastState = 2;
				this.moveSpeed = this.unit * 2 / 5;
				this.hitPoints = 1;
				this.attackPower = 8;
				this.pointValue = 25L;
				break;
				
			case 17:
				/*
				 * Shield grunt 
				 */
				this.kind = 0;				
				// Runs the kind 0 walk-and-jump logic with two-frame walk and jump animations and
				// 2 hit points.
				allocateFrames();				
				this.frameCounts[0] = 2;
				this.frameCounts[1] = 2;
				this.frameCounts[2] = 1;
				this.lastState = 2;
				this.moveSpeed = this.unit * 2 / 5;
				this.hitPoints = 2;
				this.attackPower = 8;
				this.pointValue = 200L;
				break;
				
			case 18:
				/*
				 * Super-Turret
				 */
				this.kind = 11;
				// update() spawns from this turret with 34 and 19; the empty death phase draws
				// nothing.
				allocateFrames();
				this.timer = GameHelper.getTimerElapsed(1);
				this.frameCounts[0] = 1;
				this.frameCounts[1] = 1;
				this.frameCounts[2] = 0;
				this.waitDelay = 3000;
				this.holdLastFrame = true;
				this.stopOnDeath = true;
				this.lastState = 2;
				this.moveSpeed = 0;
				this.hitPoints = 12;
				this.attackPower = 8;
				this.pointValue = 400L;
				break;
				
			case 19:
				/*
				 * Missle Drone
				 */
				this.kind = 12;
				// kind 12 has only two states: phase 0 chases and phase 1 is death.
				allocateFrames();
				this.frameCounts[0] = 2;
				this.frameCounts[1] = 1;
				this.stopOnDeath = true;
				this.persistent = false;
				this.lastState = 1;
				this.moveSpeed = (this.unit * 1) / 10;
				// Same floor of 1 as the smashers, for small values of unit.
				if (this.moveSpeed == 0) {
					this.moveSpeed = 1;
				}
				this.hitPoints = 1;
				this.attackPower = 8;
				this.pointValue = 25L;
				break;
			
			case 20:
				/*
				 * Final boss (Big Bilken)
				 */
				this.bounds.y += this.unit / 2;
				// kind 6 boss phases: 0 walks toward the target, 1 charges, 2 recovers, 3 is
				// death.
				this.kind = 6;
				this.despawnable = false;
				allocateFrames();
				this.frameCounts[0] = 1;
				// Phases 1..3 have no frames. Because loops is set true below, setState() and
				// update() show frame 0 in those phases instead of -1.
				this.frameCounts[1] = 0;
				
				this.frameCounts[2] = 0;
				this.frameCounts[3] = 0;
				this.lastState = 3;
				this.moveSpeed = this.unit / 2;
				this.hitPoints = 50;
				this.attackPower = 8;
				this.pointValue = 10000L;
				this.timer = GameHelper.getTimerElapsed(1);
				
				this.xOffsets[0] = 56;
				this.yOffsets[0] = 112;
				
				this.stopOnDeath = true;
				// Starts it walking left. Phase 0 movement in update() needs a nonzero velocity,
				// so this makes it active from the first frame.
				this.velocityX = -this.moveSpeed;
				this.loops = true;
								
				break;
				
			case 21:
				/*
				 * Laser Drone
				 */
				this.kind = 12;
				// Shares kind 12 with typeId 19, but animates more slowly and keeps drifting
				// vertically in update().
				allocateFrames();
				this.frameCounts[0] = 2;
				this.frameCounts[1] = 1;
				this.stepDelay = 300L;
				this.stopOnDeath = true;
				this.persistent = false;
				this.lastState = 1;
				this.moveSpeed = (this.unit * 2) / 10;
				this.hitPoints = 2;
				this.attackPower = 8;
				this.pointValue = 200L;
				break;
				
			case 22:
				/*
				 * Boss turret
				 */
				this.bounds.y += this.unit / 4;
				// Uses the kind 2 horizontal fire and starts facing left.
				this.kind = 2;
				allocateFrames();				
				this.frameCounts[0] = 1;
				this.frameCounts[1] = 1;
				this.frameCounts[2] = 1;
				this.lastState = 2;
				this.moveSpeed = 0;
				this.hitPoints = 25;
				this.attackPower = 8;
				this.pointValue = 200L;
				this.facingRight = false;
				this.stopOnDeath = true;
				this.timer = -1;
				this.xOffsets[0] = 24;
				this.yOffsets[0] = 16;
				
				// With no random extra, the kind 2 fire interval is a flat 3500.
				this.randomDelay = 0;		// rapid fire
				break;
			
			case 23:
				/*
				 * Fiona final boss
				 */
				this.kind = 1;
				// Uses kind 1 aiming but flees after one shot: update() defeats it 500 after it
				// fires.
				allocateFrames();				
				this.frameCounts[0] = 1;
				this.frameCounts[1] = 1;
				this.frameCounts[2] = 1;
				this.frameCounts[3] = 1;
				this.frameCounts[4] = 1;
				this.frameCounts[5] = 1;
				this.lastState = 5;
				this.moveSpeed = this.unit * 2 / 5;
				this.hitPoints = 50;
				this.attackPower = 8;
				this.pointValue = 0L;
				setOffset((-this.unit * 3) / 8, -this.unit, 0, 0);
				// The timer is backdated by 3500 and is not -1, so update() fires as soon as
				// 2500+randomDelay has passed. For example, randomDelay 1200 gives a threshold of
				// 3700, so the first shot comes 200 after spawn; any randomDelay below 1000 fires
				// on the first update.
				this.timer = GameHelper.getTimerElapsed(1) - 3500L;
				this.fleeing = false;
				this.xOffsets[0] = 41;
				this.xOffsets[1] = 24;
				this.xOffsets[2] = 39;
				this.xOffsets[3] = 37;
				this.xOffsets[4] = 20;
				this.yOffsets[0] = 22;
				this.yOffsets[1] = 55;
				this.yOffsets[2] = 46;
				this.yOffsets[3] = 5;
				this.yOffsets[4] = 0;
				break;
		} 
	
		/* Adjust attack points to fit current sprite scaling */
		for (int a = 0; a < 5; a++) {
			// Scales attack points from sixteenths of unit: with unit 32, an xOffset of 41 becomes
			// 41*32/16 = 82. Integer division rounds down.
			this.xOffsets[a] = (this.xOffsets[a] * this.unit) / 16;	
			this.yOffsets[a] = (this.yOffsets[a] * this.unit) / 16;
		}
		
		GameHelper.getTimerElapsed(1);
		this.finished = false;		
	}
		
	/**
	 * Stores the spawn data and then calls reset(), which needs sprite, bounds position, typeId
	 * and stopOnDeath to be set here first. limitAction becomes stopOnDeath, which some types
	 * force to true; active becomes persistent.
	 */
	public Enemy(final int resID, final int x, final int y, final boolean directionRight, 
					final boolean active, final Player2 target, final SideScrollingState world, 
					final byte type, byte projectileType, final int tweak, final boolean limitAction, final boolean enabled) {
		
		this.sprite = GameHelper.getSpriteStrip(resID);
		this.painting = false;
		this.busy = false;
		this.enabled = enabled;
		
		this.spawnArea = new Rect();
		// spawnArea keeps the original position, because reset() may shift bounds away from it.
		this.spawnArea.x = this.bounds.x = x;
		this.spawnArea.y = this.bounds.y = y;
		this.facingRight = directionRight;
		this.target = target;
		this.typeId = type;
		this.world = world;
		this.attackType = projectileType;
		this.persistent = active;
		// Drawn before reset() so that typeId 22 can override it to 0.
		this.randomDelay = GameHelper.randomInRange(500, 1500);
		this.hidden = false;		
		
		this.flashStart = -1;
		this.flashOn = false;
		// Every case in reset() then sets its own point value.
		this.pointValue = 0;
		
		this.arena = new Rect();
		// -1 marks the arena as not yet loaded; kind 6 fills it on its first update.
		this.arena.x = -1;		
		this.stopOnDeath = limitAction;
		this.deathTime = 0;
		this.despawnable = true;
		this.alive = true;
		reset();
	}
	
	/**
	 * Sizes frameCounts by the state count for kind. For example, kind 1 gets 6 entries and kind
	 * 12 gets 2; every index later used by setState() must be below this length.
	 */
	private void allocateFrames() {
		
		byte statesPerKind[] = {
		
			3, 6, 3, 3, 4, 3, 4, 3, 4, 4, 3, 3, 2, 3
		};
	
		this.frameCounts = new byte[statesPerKind[this.kind]];
	}
	
	/**
	 * Draws the current frame at the given offset plus bounds, mirrored when facing left. During a
	 * flash the flashOn toggle skips every other call, and the flash ends on the first call made
	 * more than 200 timer units after flashStart.
	 */
	@Override
	public void draw(final Graphics g, final int x, final int y) {
		
		final int flashDuration = 200;
		boolean allowPaint = true;
		
		this.painting = true;
		
		/* Flash if injured */
		if (this.flashStart > 0) {
			
			// The toggle is read before it is flipped, so the first draw after a hit shows
			// nothing.
			allowPaint = this.flashOn;
			this.flashOn = !this.flashOn;
			
			if (GameHelper.getTimerElapsed(1) - this.flashStart > flashDuration) {
				this.flashStart = -1;
			}
		}
		
		// A frame of -1 marks a phase with no frames.
		if (allowPaint == true && this.frame != -1) {
			if (this.facingRight) {
				
				this.sprite.drawFrame(g, x + this.bounds.x, y + this.bounds.y, 
									this.frame, Graphics.TOP | Graphics.LEFT);
				
			} else {
				
				this.sprite.drawMirrored(g, x +this.bounds.x, y + this.bounds.y, 
									this.frame, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		this.painting = false;
	}

	@Override
	public void onHit(final int hitFlags) {
		/* Not implemented */
	}
	
	/**
	 * Only records the contact; update() reads blocked to jump, turn or land.
	 */
	@Override
	public void hitWall() {
		
		/* Hit a wall */
		this.blocked = true;
	}

	/**
	 * Only typeId 0 reacts. It is marked dead and finished at once, without takeHit()'s score,
	 * death hop or death phase.
	 */
	@Override
	public void kill() {
		
		switch (this.typeId) {
		
			case 0:
				this.alive = false;
				this.finished = true;
				break;
		}
	}
	
	/**
	 * Reverses velocity and facing only for typeIds 0, 6, 10, 12 and 13; other types ignore the
	 * call.
	 */
	@Override
	public void turnAround() {
		
		switch (this.typeId) {
		
			case 0:
			case 6:
			case 10:
			case 12:
			case 13:
				this.velocityX *= -1;
				this.facingRight = !this.facingRight;
				break;
		}
	}	
	
	/**
	 * Builds one projectile chosen by attackType and adds it to the world. In most cases x and y
	 * are the intended centre: half of the sprite frame size is subtracted so the projectile's
	 * sprite is centred on that point. The direction values are passed on unchanged.
	 */
	private void spawnProjectile(final int x, final int y, int directionX, int directionY) {

		/* Projectile shared settings */
		final byte damage = 12;
		final int lifetime = 5000;
		Entity2 projectile;
		
		final int spriteSize;
		
		projectile = null;
		
		switch (this.attackType) {
		
			/* Black energy cloud */
			case 0:
				// Half the frame width of strip 76, used to centre the shot horizontally.
				spriteSize = GameHelper.getSpriteStrip(76).getFrameWidth() / 2;
				
				projectile = new Entity2(x - spriteSize, 
						y - GameHelper.getSpriteStrip(76).getFrameHeight() / 2, 
						20, true, directionX, directionY, true, false, this.facingRight,
						lifetime, false, 0, 76, (byte)0, false, damage, 
						this.world, 0, false, false);
				break;
				
			/* Sticky laser */
			case 1:
				spriteSize = GameHelper.getSpriteStrip(77).getFrameWidth() / 2;
				
				projectile = new Entity2(x - spriteSize, 
						y - GameHelper.getSpriteStrip(77).getFrameHeight() / 2, 
						20, true, directionX, directionY, false, false, this.facingRight,
						lifetime - 1500, false, 0, 77, (byte)12, true, damage, 
						this.world, 0, false, false);
				break;
				
			/* Lava blob */ 
			case 2:
				spriteSize = GameHelper.getSpriteStrip(78).getFrameWidth() / 2;
				
				projectile = new Entity2(x - spriteSize, 
						y - GameHelper.getSpriteStrip(78).getFrameHeight() / 2, 
						250, true, directionX, directionY, true, false, this.facingRight,
						lifetime, false, 0, 78, (byte)0, false, damage, 
						this.world, 0, false, false);
				break;
				
			/* Laser */
			case 3:
				spriteSize = GameHelper.getSpriteStrip(44).getFrameWidth() / 2;
				
				// Passes 20 where the other cases pass the shared damage value, and true where
				// they pass facingRight.
				projectile = new Entity2(x - spriteSize, 
						y - GameHelper.getSpriteStrip(44).getFrameHeight() / 2, 
						50, false, directionX, directionY, true, false, true,
						lifetime, false, 0, 44, (byte)12, true, 
						20, this.world, 0, false, false);
				break;
				
			/* Energy Ball */
			case 4:
				spriteSize = (GameHelper.getSpriteStrip(247).getFrameWidth() / 2);
				
				projectile = new Entity2(x - spriteSize, 
						y - (GameHelper.getSpriteStrip(247).getFrameHeight() / 2), 
						20, true, directionX, directionY, false, false, this.facingRight,
						lifetime - 1500, false, 0, 247, (byte)0, false, damage, 
						this.world, 0, false, false);
				break;
				
			/* Grenade */
			case 5:
				// The grenade is placed left of x by its full frame width plus 2.5 units, a
				// quarter unit below centre, and passes 0, 0 where the other cases pass the
				// direction.
				projectile = new Entity2(x - GameHelper.getSpriteStrip(249).getFrameWidth() - (this.unit * 5) / 2, 
							y - GameHelper.getSpriteStrip(249).getFrameHeight() / 2 + this.unit / 4, 
							20, true, 0, 0, true, false, 
							this.facingRight, lifetime - 3800, false, 0, 249, 
							(byte)0, false, damage, this.world, 0, false, false);
				break;			
		}
		
		// An attackType outside 0..5 leaves projectile null, so nothing is added.
		if (projectile != null) {
			this.world.addEntity(projectile);
		}
	}

	/**
	 * Each call runs three steps in order: the death-delay check, the animation step, then the
	 * state machine for kind. Kinds 0, 4, 7 and 12 set finished and return early once they are
	 * past the screen edge they face.
	 */
	@Override
	public void update() {
		
		int centerX, targetX;
		long delta;
		int frameCount;
		boolean animCycle;
		boolean animStep;
		
		// Clears the cached hit box so getHitBox() rebuilds it from bounds that may have moved.
		this.cachedBounds = null;
		delta = GameHelper.getTimerElapsed(1) - this.lastTick;
		// Centre x of the enemy and of the target; kind 3 uses both to face and aim.
		centerX = this.bounds.x + (this.bounds.width / 2);
		targetX = this.target.getHitBox().x + (this.target.getHitBox().width / 2);
		this.world.level.getScreenRect();
		
		
		/* Remove deceased enemies after fixed interval */
		if (this.finished == false && this.deathTime != 0 && 
				GameHelper.getTimerElapsed(1) - this.deathTime > 750) {
			
			// Finishes the enemy 750 timer units after takeHit() stored deathTime.
			this.finished = true;
		}
		
		animCycle = false;
		animStep = false;
		
		/* Animate */
		if (delta > this.stepDelay) {

			// One animation step: move to the next frame and restart the step clock.
			this.lastTick = GameHelper.getTimerElapsed(1);
			this.frame++;
			animStep = true;
			
			frameCount = 0;
			
			// frameCount becomes one past the current phase's last frame; for the drone in phase 1
			// it is 6+5 = 11.
			for (int a = 0; a <= this.phase; a++) {
				frameCount += this.frameCounts[a];
			}
			
			if (this.frame >= frameCount) {
				if (this.holdLastFrame == true) {
					// Holding stays on frameCount-1, which is frame 10 in the drone example.
					this.frame = frameCount - 1;
				} else {
					// Wraps to the phase's first frame: with counts 6, 5 in phase 1, frame 11
					// becomes 11-5 = 6.
					this.frame = frameCount - this.frameCounts[this.phase];
				}
				// animCycle tells the state machines below that the phase's animation has
				// completed a loop.
				animCycle = true;
			}
			
			// A phase with no frames shows frame 0 for looping types, or nothing otherwise.
			if (this.frameCounts[this.phase] == 0) {
				this.frame = (this.loops? 0 : -1);	// -1 draws nothing
			}
		}
		
		switch (this.kind) {
		
			// Runs for typeIds 0, 16 and 17.
			case 0:
				// Generic drone
				Rect droneScreen = this.world.level.getScreenRect();
				
				/* Cleanup offscreen */
				if ((this.facingRight && this.bounds.x >= droneScreen.x + droneScreen.width) ||
					(!this.facingRight && this.bounds.x + this.bounds.width <= droneScreen.x)) {
					
					this.finished = true;
					return;
				}
				
				switch (this.phase) {
				
					/* Walking */
					case 0:
						this.velocityX = (this.facingRight ? this.moveSpeed : -this.moveSpeed);
						
						// ahead is a one-unit square just below the feet. Facing right it starts
						// one unit past the right edge; facing left it covers the unit just left
						// of the left edge.
						Rect ahead = new Rect();
						ahead.y = this.bounds.y + this.bounds.height;
						ahead.height = this.unit;
						
						if (this.facingRight) {
							ahead.x = this.bounds.x + this.bounds.width + this.unit;
						} else {
							ahead.x = this.bounds.x - this.unit;
						}
						
						ahead.width = this.unit;
						
						/* Hit a wall, jump */
						if (this.blocked == true && 
								this.world.level.hasTileFlag(ahead, (byte)24) == false) 
						{
							
							// Jump speed is 1.5 times moveSpeed, upward: moveSpeed 6 gives
							// velocityY -9.
							this.velocityY = -(this.moveSpeed * 3) / 2;
							this.blocked = false;
							// Keeps the last jump frame for the rest of the time in the air.
							this.holdLastFrame = true;
							setState((byte)1);
						}
						break;
				
					/* Jumping */
					case 1:
						// Being blocked again means it has landed, so it returns to walking.
						if (this.blocked == true) {
							
							this.holdLastFrame = false;
							setState((byte)0);
						}
						break;
						
					/* Falling */
					case 2:
						// In the death phase it finishes once falling faster than a quarter unit
						// per update.
						if (this.velocityY > this.unit / 4) {
							this.finished = true;
						}
						break;	
				}
				break;
			
			// Runs for typeIds 1, 2, 8 and 23. Each call picks an aiming phase from
			// getDirection(), then fires from that phase's attack point once the interval has
			// passed.
			case 1:
				/*
				 * Robot Pilot
				 */
				
				if (this.timer == -1) {
					// Backdating by 1250 makes the first shot come 1250+randomDelay after the
					// first update; randomDelay 800 gives 2050.
					this.timer = GameHelper.getTimerElapsed(1) - 1250;
				}
				
				if (this.typeId == 23) {
					if (this.fleeing == true) {
						if (GameHelper.getTimerElapsed(1) - this.timer > 500) {
							// 999 is more than any hit points set in reset(). Because fleeing
							// stays set and timer is unchanged, this repeats on every update until
							// takeHit() applies it.
							takeHit(999);
							return;
						}
					}
				}
								
				// A dead enemy (phase 5) no longer changes its aim.
				if (this.phase != 5) {
				
					switch (getDirection()) {
					
						case 0:		// up
							setState((byte)4);
							break;
							
						case 1:		// up right
							setState((byte)3);
							this.facingRight = true;
							break;
							
						case 2:		// right
							setState((byte)0);
							this.facingRight = true;
							break;
							
						case 3:		// down right
							setState((byte)2);
							this.facingRight = true;
							break;
							
						case 4:		// down
							setState((byte)1);
							break;
							
						case 5:		// down left
							setState((byte)2);
							this.facingRight = false;
							break;
							
						case 6:		// left
							setState((byte)0);
							this.facingRight = false;
							break;
							
						case 7:		// up left
							setState((byte)3);
							this.facingRight = false;
							break;
					}
				}
				
				// Shot origin and push default to the top-left corner and no motion; every firing
				// phase below overrides them.
				int angledXAdjust = this.bounds.x;
				int angledYAdjust = this.bounds.y;
				int xPush = 0;
				int yPush = 0;
				
				switch (this.phase) {
				
					case 0:
						// Facing left mirrors the attack point: x is the right edge minus the
						// offset.
						angledXAdjust = (this.facingRight ? 
								this.bounds.x + this.xOffsets[0] : 
								this.bounds.x + this.bounds.width - this.xOffsets[0]);
						angledYAdjust = this.bounds.y + this.yOffsets[0];
						
						// Shots move a third of a unit per update along the aimed axis; diagonal
						// phases combine both axes.
						xPush = (this.facingRight ? this.unit / 3 : -this.unit / 3);
						yPush = 0;
						break;
					
					case 1:
						angledXAdjust = (this.facingRight ? 
								this.bounds.x + this.xOffsets[1] : 
								this.bounds.x + this.bounds.width - this.xOffsets[1]);
						angledYAdjust = this.bounds.y + this.yOffsets[1];
						xPush = 0;
						yPush = this.unit / 3;
						break;
					
					case 2:
						angledXAdjust = (this.facingRight ? 
								this.bounds.x + this.xOffsets[2] : 
								this.bounds.x + this.bounds.width - this.xOffsets[2]);
						angledYAdjust = this.bounds.y + this.yOffsets[2];
						xPush = (this.facingRight ? this.unit / 3 : -this.unit / 3);
						yPush = this.unit / 3;
						break;
					
					case 3:
						angledXAdjust = (this.facingRight ? 
								this.bounds.x + this.xOffsets[3] : 
								this.bounds.x + this.bounds.width - this.xOffsets[3]);
						angledYAdjust = this.bounds.y + this.yOffsets[3];
						xPush = (this.facingRight ? this.unit / 3 : -this.unit / 3);
						yPush = -this.unit / 3;
						break;
					
					case 4:
						angledXAdjust = (this.facingRight ? 
								this.bounds.x + this.xOffsets[4] : 
								this.bounds.x + this.bounds.width - this.xOffsets[4]);
						angledYAdjust = this.bounds.y + this.yOffsets[4];
						xPush = 0;
						yPush = -this.unit / 3;
						break;
						
					case 5:
						// typeIds 2 and 23 finish as soon as they are dead; the others finish once
						// falling faster than a quarter unit.
						if (this.typeId == 2 || this.typeId == 23 || this.velocityY > this.unit / 4) {
							this.finished = true;
						}
						break;
				}			
				
				// Fires once 2500 plus the random extra has passed, unless dead.
				if (GameHelper.getTimerElapsed(1) - this.timer > 2500 + this.randomDelay && this.phase != 5) {
				
					
					if (this.typeId == 23) {
						// typeId 23 fires at triple speed and then starts fleeing.
						xPush *= 3;
						yPush *= 3;
						this.fleeing = true;
					}
					
					spawnProjectile(angledXAdjust, angledYAdjust, xPush, yPush);
					
					this.timer = GameHelper.getTimerElapsed(1);
					// Draws a new random extra for the next interval.
					this.randomDelay = GameHelper.randomInRange(500, 1500);
				}
				break;
				
				
			// Runs for typeIds 3, 9 and 22, which fire horizontal shots only.
			case 2:
				/*
				 * Auto-turret
				 */
				
				if (this.timer == -1) {
					// Backdating by 2200 makes the first shot come 3500+randomDelay-2200 =
					// 1300+randomDelay after the first update.
					this.timer = GameHelper.getTimerElapsed(1) - 2200;
				}
				
				switch (this.phase) {
					
					case 0:
						if (GameHelper.getTimerElapsed(1) - this.timer > 3500 + this.randomDelay) {
							
							angledXAdjust = (this.facingRight ? 
									this.bounds.x + this.xOffsets[0] : 
									this.bounds.x + this.bounds.width - this.xOffsets[0]);
							angledYAdjust = this.bounds.y + this.yOffsets[0];
							
							xPush = (this.facingRight ? this.unit / 3 : -this.unit / 3);
							yPush = 0;
								
							spawnProjectile(angledXAdjust, angledYAdjust, xPush, 0);
							this.timer = GameHelper.getTimerElapsed(1);

							// Phase 1 shows the firing frame until the next animation step.
							setState((byte)1);
						}
						break;
							
					case 1:
						if (animStep == true) {
							setState((byte)0);
						}
						break;
						
					case 2:
						if (this.velocityY > this.unit / 4) {
							this.finished = true;
						}
						break;
				}
				break;
			
			// Runs for typeId 4, which lobs a shot in an arc toward the target.
			case 3:
				/*
				 * Mech
				 */
				
				if (this.timer == -1) {
					// The first lob is allowed 1200 after the first update, and only while the
					// enemy is fully inside the level's containsRect area.
					this.timer = GameHelper.getTimerElapsed(1) - 1800;
				}
				
				// Turns to face the target on every update, even while firing.
				if (targetX > centerX) {
					this.facingRight = true;
				} else {
					this.facingRight = false;
				}
				
				switch (this.phase) {
				
					case 0:
						if (this.world.level.containsRect(this.bounds) == true &&
								GameHelper.getTimerElapsed(1) - this.timer > 3000) {
							
							this.timer = GameHelper.getTimerElapsed(1);
							setState((byte)1);
						}
						
						break;
							
					case 1:
						// Fires once per cycle: on the step that lands on frame 2, the second
						// frame of phase 1.
						if (frame == 2 && animStep == true) {
							
							angledXAdjust = (this.facingRight ? 
									this.bounds.x + this.xOffsets[0] : 
									this.bounds.x + this.bounds.width - this.xOffsets[0]);
							angledYAdjust = this.bounds.y + this.yOffsets[0];
								
							int centerY = this.bounds.y + this.bounds.height/2;
							int targetCenterY = this.target.getHitBox().y + this.target.getHitBox().height/2;
							
							int directionX;
							int flightSteps = 0;
							directionX = targetX - centerX;
							
							// Estimates the flight length from the vertical gap. With unit 16 and
							// the target 40 lower: 40/10 + 12 = 16 steps, so a dx of 160 gives 10,
							// which is then capped to maxSpeed 8. A target above makes the step
							// count smaller.
							flightSteps = ((targetCenterY - centerY) / ((this.unit * 5) / 8)) + (this.unit*3)/4;
							
							// A floor of 3 also keeps the division below from dividing by zero or
							// by a negative count.
							if (flightSteps < 3) {
								flightSteps = 3;
							}
								
							directionX = directionX/flightSteps;
														
							if (directionX > 0 && directionX > this.maxSpeed) {
								directionX = this.maxSpeed;
							}
							
							if (directionX < 0 && directionX < -this.maxSpeed) {
								directionX = -this.maxSpeed;
							}
							
							// Launch speed is 3/4 of a unit, sent with a negative y, the same sign
							// the kind 1 upward shots use.
							int directionY = (this.unit*3) / 4;
							spawnProjectile(angledXAdjust, angledYAdjust, directionX, -directionY);
						}
							
						// Returns to idle once the firing animation has looped.
						if (animCycle == true) {
							setState((byte)0);
						}
						break;
						
					case 2:
						if (this.velocityY > this.unit / 4) {
							this.finished = true;
						}
						break;
				}
				
				if (GameHelper.getTimerElapsed(1) - this.timer > 3000 && this.phase == 1) {
					return;
				}
				break;
			
			// Runs for typeId 5.
			case 4:
				/*
				 * Seeker Drone
				 */
				Rect seekerScreen = this.world.level.getScreenRect();
				
				/* Cleanup offscreen */
				if ((this.facingRight && this.bounds.x >= seekerScreen.x + seekerScreen.width) ||
					(!this.facingRight && this.bounds.x + this.bounds.width <= seekerScreen.x)) {
					
					this.finished = true;
					return;
				}
					
				switch (this.phase) {
				
					case 0:
						if (this.blocked == true) {
							// Trims a full unit off the top of the hit box while rising; phase 2
							// trims 13/8 of a unit.
							setOffset((-this.unit * 3) / 8, -this.unit, 0, 0);
							setState((byte)1);
						}
						
						break;
							
					case 1:
						if (animCycle == true) {
							setOffset(0, (-this.unit * 13) / 8, 0, 0);
							setState((byte)2);
						}
						break;
					
					case 2:
						// Turns right once it has moved past the left edge of the world's view.
						if (this.facingRight == false && this.bounds.x < this.world.getViewRect().x) {
							this.facingRight = true;
						}
						
						this.velocityX = (this.facingRight ? this.moveSpeed : -this.moveSpeed);
						
						// When no longer blocked it goes back to phase 0 and waits for hitWall()
						// to set blocked again.
						if (this.blocked == false) {
							setState((byte)0);
						}
						
						break;
						
					case 3:
						if (this.velocityY > this.unit / 4) {
							this.finished = true;
						}
						break;
				}
				break;
			
			// Runs for typeId 6.
			case 5:
				/*
				 * Super Soldier
				 */
					
				switch (this.phase) {
				
					case 0:
						// Stops to fire when the centres are less than 50 apart horizontally.
						if (axisDistance(0) < 50) {
							setState((byte)1);
						} else {
							
							this.velocityX = (this.facingRight ? this.moveSpeed : -this.moveSpeed);
							
							Rect ahead = new Rect();
							ahead.y = this.bounds.y + this.bounds.height;
							ahead.height = this.unit;
							
							if (this.facingRight) {
								ahead.x = this.bounds.x + this.bounds.width + this.unit;
							} else {
								ahead.x = this.bounds.x - this.unit;
							}
							
							ahead.width = this.unit;
							this.world.level.getScreenRect();
							
							/* Hit a wall, head out in other direction */
							/* Making him stupid (doesnt check for future obstacles) */
							if (this.blocked == true && 
									this.world.level.hasTileFlag(ahead, (byte)24) == false) 
							{
								
								// Reverses at a blocked wall that has no tile flag 24 ahead.
								this.facingRight = !this.facingRight;
							}
						}
							
						break;
						
					case 1:
						
						if (GameHelper.getTimerElapsed(1) - this.timer > 2000) {
							
							// randomInRange(0, 1) picks the diagonal or the straight four-shot
							// pattern; the burst comes 2000 after timer.
							final int rand = GameHelper.randomInRange(0, 1);
							
							if (rand == 0) {
								spawnProjectile(this.bounds.x + this.xOffsets[0], this.bounds.y + this.yOffsets[0], 2, 2);
								spawnProjectile(this.bounds.x + this.xOffsets[0], this.bounds.y + this.yOffsets[0], -2, -2);
								spawnProjectile(this.bounds.x + this.xOffsets[0], this.bounds.y + this.yOffsets[0], -2, 2);
								spawnProjectile(this.bounds.x + this.xOffsets[0], this.bounds.y + this.yOffsets[0], 2, -2);
							} else {
								spawnProjectile(this.bounds.x + this.xOffsets[0], this.bounds.y + this.yOffsets[0], 3, 0);
								spawnProjectile(this.bounds.x + this.xOffsets[0], this.bounds.y + this.yOffsets[0], 0, 3);
								spawnProjectile(this.bounds.x + this.xOffsets[0], this.bounds.y + this.yOffsets[0], -3, 0);
								spawnProjectile(this.bounds.x + this.xOffsets[0], this.bounds.y + this.yOffsets[0], 0, -3);
							}
							
							this.timer = GameHelper.getTimerElapsed(1);
							// Phase 2 is this type's last state, so a single burst leaves it dead,
							// and the next update finishes it.
							setState((byte)2);
						}
						break;
					
					case 2:
						this.finished = true;
						break;
				}			
				break;
			
			// Runs for typeId 20.
			case 6:
				/*
				 * Big Bilken  
				 */				
				switch (this.phase) {
				
					/* Move to Alice then play typing flurry */
					case 0:
						
						/* Predict Alice's movement */
						int futureX = 0;
						if (this.target.velocityX > 0) {
							// When the target moves right, it aims 3.5 target widths ahead: a
							// width of 20 gives 70.
							futureX = this.target.bounds.width * 7 / 2;
						}
						
						final int myCenterX = this.bounds.x + this.bounds.width / 2;
						// The stop window runs from one target width left of the target's x to two
						// widths right of it. Target x 100 and width 20 give 80..140, or 150..210
						// when predicting.
						final int targetLocationX = this.target.bounds.x - this.target.bounds.width;
						final int targetSpanLocationX = this.target.bounds.x + this.target.bounds.width * 2;
						
						/* Look up dimensions from the exit zone on first update */
						if (this.arena.x == -1) {
							// Takes the exit zone's rect as the arena on the first update.
							this.arena = this.world.level.exitZone.rect;
						}
						
						/* Keep moving while Alice is out of range, or shortly after the last attack */
						if ((this.velocityX != 0 && 
								(myCenterX < targetLocationX + futureX || 
								myCenterX > targetSpanLocationX + futureX)) 
								|| GameHelper.getTimerElapsed(1) - this.timer <= 100) 
						{
						
							/* Prevent sprite from walking too far */
							if ((this.velocityX < 0 && this.bounds.x <= this.arena.x) || 
									(this.velocityX > 0 && this.bounds.x + this.bounds.width >= this.arena.x + this.arena.width)) 
							{
								
								// At an arena edge it stops and adds dust 1.5 units in from its
								// left side when moving right, or half a unit in from its right
								// side when moving left, four units below its top.
								this.world.getEffects().addDust(this.bounds.x + 
										(this.velocityX > 0 ? (this.unit * 3) / 2 : this.bounds.width - this.unit / 2), 
										this.bounds.y + this.unit * 4);
								
								// While velocityX is 0, the keep-moving test passes only within
								// 100 of timer, so the next update attacks unless phase 2 has just
								// reset the timer.
								this.velocityX = 0;
								
							} else {
							
								/* Direction adjustments */
								if (myCenterX < targetLocationX + futureX) {
									this.velocityX = this.moveSpeed;
									
									if (this.target.velocityX > 0) {
										// Doubles its speed to keep up with a target moving right.
										this.velocityX *= 2;
									}
									
									// Stops rather than step past the arena's right edge.
									if (this.bounds.x + this.velocityX >= this.arena.x + this.arena.width) {
										this.velocityX = 0;
									}
									
								} else if (myCenterX > targetSpanLocationX + futureX) {
									this.velocityX = -this.moveSpeed;
									
									if (this.bounds.x + this.velocityX <= this.arena.x) {
										this.velocityX = 0;
									}
								}
							}
							
						/* Alice in range, stop and attack */
						} else {
							
							/* Remember direction before we stop */
							this.lastDirection = this.velocityX;
							
							/* Switch to attack mode */
							this.velocityX = 0;
							// timer marks the start of the charge; phase 1 fires 750 later.
							this.timer = GameHelper.getTimerElapsed(1);
							setState((byte)1);
						}
						break;
						
					/* Attack Charge */
					case 1:
						
						/* Boot into next animated phase */
						if (GameHelper.getTimerElapsed(1) - this.timer > 750) {
							
							// Three shots fall straight down at speed unit: half a unit left and
							// half a unit right of the attack point, and one at the point, a
							// quarter unit lower.
							for (int a = 0; a < 3; a ++) {
								
								int shotSpeedY = this.unit;
								
								switch (a) {
								
									case 0:
										spawnProjectile(this.bounds.x + this.xOffsets[0] - this.unit / 2, this.bounds.y + this.yOffsets[0], 0, shotSpeedY);
										break;
										
									case 1:
										spawnProjectile(this.bounds.x + this.xOffsets[0] + this.unit / 2, this.bounds.y + this.yOffsets[0], 0, shotSpeedY);
										break;
										
									case 2:
										
										spawnProjectile(this.bounds.x + this.xOffsets[0], this.bounds.y + this.yOffsets[0] +this.unit / 4, 0, shotSpeedY);
										break;
								}
							}
							// Resumes the direction it had before stopping; this is 0 if it
							// attacked while standing still.
							this.velocityX = this.lastDirection;
							this.timer = GameHelper.getTimerElapsed(1);
							setState((byte)2);
						}					
						break;
					
					/* Animate key movement, then restart */
					case 2:
						
						// Returns to phase 0 after 800. The fresh timer gives phase 0 its 100-unit
						// window to choose a direction again.
						if (GameHelper.getTimerElapsed(1) - this.timer > 800) {
							this.timer = GameHelper.getTimerElapsed(1);
							setState((byte)0);
						}
						
						/* Prevent sprite from walking too far */
						if (this.bounds.x < this.arena.x || 
									(this.bounds.x + this.bounds.width > this.arena.x + this.arena.width)) 
						{
								
							// Stops if it is outside the arena during recovery.
							this.velocityX = 0;
						}
						break;
					
					/* Zone cleaned, sprite defeated */
					case 3:
						this.finished = true;
						break;
				}
				break;
				
			// Runs for typeId 10: the same walk and jump as kind 0, but its death phase finishes
			// at once instead of waiting for a fall.
			case 7:
				/*
				 * Grenadier
				 */
				Rect grenadierScreen = this.world.level.getScreenRect();
				
				/* Cleanup offscreen */
				if ((this.facingRight && this.bounds.x >= grenadierScreen.x + grenadierScreen.width) ||
					(!this.facingRight && this.bounds.x + this.bounds.width <= grenadierScreen.x)) {
					
					this.finished = true;
					return;
				}
					
				switch (this.phase) {
				
					case 0:
						this.velocityX = (this.facingRight ? this.moveSpeed : -this.moveSpeed);
						
						Rect ahead = new Rect();
						ahead.y = this.bounds.y + this.bounds.height;
						ahead.height = this.unit;
						
						if (this.facingRight) {
							ahead.x = this.bounds.x + this.bounds.width + this.unit;
						} else {
							ahead.x = this.bounds.x - this.unit;
						}
						
						ahead.width = this.unit;
						
						/* Hit a wall, jump */
						if (this.blocked == true && 
								this.world.level.hasTileFlag(ahead, (byte)24) == false) 
						{
							
							if (this.phase == 0) {
								this.velocityY = -(this.moveSpeed * 3) / 2;
								this.blocked = false;
								this.holdLastFrame = true;
								setState((byte)1);
								
							} else {
								this.facingRight = !this.facingRight;
							}
						}
						break;
				
					case 1:
						if (this.blocked == true) {
							
							this.holdLastFrame = false;
							setState((byte)0);
						}
						break;
						
					// The death phase finishes it on the first update after defeat.
					case 2:
						this.finished = true;
						break;			
				}
				break;
				
			// Runs for typeId 11.
			case 8:
				/*
				 * Final Boss
				 */
				switch (this.phase) {
				
					/* Jump down to floor */
					case 0:
						// Landing ends the drop and starts the walk.
						if (this.blocked == true) {
							
							this.holdLastFrame = false;
							setState((byte)2);
						}
						break;
					
					/* Pause after shooting */
					case 1:
						// Resumes walking 2000 after the shot.
						if (GameHelper.getTimerElapsed(1) - this.timer > 2000) {
							setState((byte)2);
						}
						break;
							
					/* Walking */
					case 2:
						this.velocityX = (this.facingRight ? this.moveSpeed : -this.moveSpeed);
						
						Rect ahead = new Rect();
						ahead.y = this.bounds.y + this.bounds.height;
						ahead.height = this.unit;
						
						if (this.facingRight) {
							ahead.x = this.bounds.x + this.bounds.width + this.unit;
						} else {
							ahead.x = this.bounds.x - this.unit;
						}
						
						ahead.width = this.unit;
						
						/* No floor ahead, or at random: drop down */
						if ((this.blocked == true && 
								this.world.level.hasTileFlag(ahead, (byte)24) == false) || 
								GameHelper.randomInRange(0, 100) > 90) 
						{
							
							/* Jumping off edge */
							this.bounds.y += 2;
							// Moves down 2 and clears blocked, so phase 0 waits for the next
							// landing.
							this.velocityX = 0;
							this.blocked = false;
							this.holdLastFrame = true;
							setState((byte)0);
						
						/* Shooting */
						} else if (Math.abs(this.target.bounds.x - this.bounds.x) < this.unit / 2 && GameHelper.randomInRange(0, 100) > 90) {
							
							// Shoots only when nearly overhead, within half a unit horizontally,
							// and only when the random draw exceeds 90.
							this.velocityY = 0;
							this.velocityX = 0;
							this.timer = GameHelper.getTimerElapsed(1);
							// The shot goes straight down at a third of a unit per update.
							spawnProjectile(this.bounds.x + this.xOffsets[0], this.bounds.y + this.yOffsets[0], 0, this.unit / 3);
							setState((byte)1);
						}
						break;
						
					/* Death */
					case 3:
						this.finished = true;				
				}
				break;		
				
			// Runs for typeId 12.
			case 9:
				/*
				 * Helper walker
				 */
				switch (this.phase) {
				
					/* Wait for Alice then change to active walker */
					case 0:
						// While the target is within 3 units horizontally, it repeats the hold
						// animation every 1000.
						if (Math.abs(this.target.bounds.x - this.bounds.x) < this.unit * 3) {
							
							/* Adjusting animation cycle until next attack */
							if (GameHelper.getTimerElapsed(1) - this.timer > 1000) {
								
								this.holdLastFrame = true;
								setState((byte)1);
								this.timer = GameHelper.getTimerElapsed(1);
							}
							
						} else if (this.target.bounds.x - this.bounds.x > this.unit * 5) {
							
							// Once the target is more than 5 units to the right, it shows itself,
							// clears stopOnDeath so defeat waits for the death delay, and walks
							// right.
							this.facingRight = true;
							this.hidden = false;
							this.stopOnDeath = false;
							setState((byte)2);
						}
						break;
					
					/* Move to next enemy animation until next attack */
					case 1:
						// Goes back to waiting after 2500.
						if (GameHelper.getTimerElapsed(1) - this.timer > 2500) {
							this.timer = GameHelper.getTimerElapsed(1);
							this.holdLastFrame = false;
							setState((byte)0);
						}
						break;
						
					/* Physics-based movement */
					case 2:
						this.velocityX = (this.facingRight ? this.moveSpeed : -this.moveSpeed);
						
						Rect ahead = new Rect();
						ahead.y = this.bounds.y + this.bounds.height;
						ahead.height = this.unit;
						
						if (this.facingRight) {
							
							ahead.x = this.bounds.x + this.bounds.width + this.unit;
							
						} else {
							
							ahead.x = this.bounds.x - this.unit;
						}
						
						ahead.width = this.unit;
						
						/* Hit a wall, making him stupid (doesnt check for future obstacles) */
						if (this.blocked == true && 
								this.world.level.hasTileFlag(ahead, (byte)24) == false) 
						{
							
							this.facingRight = !this.facingRight;
						}
						break;
					
					/* Falling */
					case 3:
						if (this.velocityY > this.unit / 4) {
							this.finished = true;
						}
						break;
				}
				break;		
				
			// Runs for typeIds 13 and 14. Phases 0 and 1 both reach the shared walking code after
			// the switch; phase 1 also turns at the edges of its background zone.
			case 10:
				/*
				 * Smasher A
				 */
				
				switch (this.phase) {
				
					case 0:
						break;
					
					case 1:
						
						/* Turn around at the edges of the zone it stands in */
						Rect tempRect = new Rect(this.bounds);
						// The probe is a unit-tall strip at the top of bounds, used to find the
						// background zone the smasher is in.
						tempRect.height = this.unit;
						
						// Null slots are skipped, and the first zone that matches decides.
						for (int a = 0; a < this.world.level.bgZones.length; a ++) {
							if (this.world.level.bgZones[a] == null) {
								continue;
							}
							
							if (LevelScene.intersects(this.world.level.bgZones[a].rect, tempRect) == true) {
							
								// Turns right within one unit of the zone's left edge, and left
								// within two units of its right edge, both measured from bounds.x.
								if (this.bounds.x < this.world.level.bgZones[a].rect.x + this.unit) {
									facingRight = true;
									
								} else if (this.bounds.x  > this.world.level.bgZones[a].rect.x + this.world.level.bgZones[a].rect.width - this.unit *2) {
									facingRight = false;
								}
								break;
							}
						}
						break;
						
					case 2:
						// With stopOnDeath false the body stays until it falls faster than a
						// quarter unit; otherwise it finishes now. Both paths return, so a dead
						// smasher never reaches the walking code.
						if (this.stopOnDeath == false && this.velocityY <= this.unit / 4) {
							return;
						}
						this.finished = true;
						return;
						
					// Any other phase does nothing.
					default:
						return;
				}
				
				// stopOnDeath also moves a smasher from free walking in phase 0 into zone-bounded
				// walking on its first update.
				if (this.stopOnDeath == true && this.phase == 0) {
					setState((byte)1);
				}
				
				this.velocityX = (this.facingRight ? this.moveSpeed : -this.moveSpeed);
				
				Rect ahead = new Rect();
				ahead.y = this.bounds.y + this.bounds.height;
				ahead.height = this.unit;
				
				if (this.facingRight) {
					ahead.x = this.bounds.x + this.bounds.width + this.unit;
				} else {
					ahead.x = this.bounds.x - this.unit;
				}
				
				ahead.width = this.unit;
				
				/* Hit a wall, change directions */
				if (this.blocked == true && 
						this.world.level.hasTileFlag(ahead, (byte)24) == false) 
				{
					// Reverses at a blocked wall that has no tile flag 24 ahead.
					this.facingRight = !this.facingRight;
				}
				return;
			
			// Runs for typeIds 15 and 18.
			case 11:
				/*
				 * Rifle turret
				 */
				switch (this.phase) {
				
					/* Spawn an enemy after the wait delay */
					case 0:
						if (GameHelper.getTimerElapsed(1) - this.timer > this.waitDelay) {
							
							// The timer resets even when spawning fails, so the next attempt waits
							// another waitDelay.
							this.timer = GameHelper.getTimerElapsed(1);
							
							switch (this.typeId) {
							
								case 15:
									// Spawns at its own bounds; only a successful spawn moves it
									// to the cooldown phase.
									if (this.world.trySpawnAt(31, this.bounds.x, this.bounds.y, this.bounds, (byte) 16, 
													(byte) -1, false, false, false)) 
									{
										setState((byte)1);
									}
									break;
									
								case 18:
									if (this.world.trySpawnAt(34, this.bounds.x, this.bounds.y, this.bounds, (byte) 19, 
											(byte) -1, false, false, false)) 
									{
										setState((byte)1);
									}									
									break;
							}
						}
						break;
						
					case 1:
						
						// After a cooldown of 1000 it goes back to waiting.
						if (GameHelper.getTimerElapsed(1) - this.timer > 1000) {
							this.timer = GameHelper.getTimerElapsed(1);
							setState((byte)0);
						}
						break;
				
					case 2:
						this.finished = true;
						break;
				}
				break;
				
			// Runs for typeIds 19 and 21.
			case 12:
				/*
				 * Missle Drone
				 */
				Rect missileScreen = this.world.level.getScreenRect();
				
				/* Cleanup offscreen */
				if ((this.facingRight && this.bounds.x >= missileScreen.x + missileScreen.width) ||
					(!this.facingRight && this.bounds.x + this.bounds.width <= missileScreen.x)) {
					
					this.finished = true;
					return;
				}
					
				switch (this.phase) {
				
					case 0:
						// Faces the target on every update.
						this.facingRight = (this.target.bounds.x - this.bounds.x > 0);
						
						// Counts as level when target.y is within one unit of bounds.y + unit; it
						// then flies horizontally toward the target.
						if (Math.abs(this.target.bounds.y - this.bounds.y - this.unit) < this.unit) {
							
							this.holdLastFrame = false;
							
							// typeId 21 keeps a vertical drift of moveSpeed in the sign it already
							// had (upward if velocityY was 0 or less); typeId 19 stops vertical
							// movement.
							this.velocityY = (this.typeId != 21 ? 0 : (this.velocityY > 0 ? this.moveSpeed : -this.moveSpeed));
							this.velocityX = (this.target.bounds.x - this.bounds.x > 0 ? this.moveSpeed : -this.moveSpeed);
							
						} else {
							
							this.holdLastFrame = true;
							// When not level, it climbs or dives at twice moveSpeed and holds the
							// last frame.
							this.velocityY = (this.target.bounds.y - this.bounds.y > 0 ? this.moveSpeed * 2 : -this.moveSpeed * 2);
						}
						break;
								
					case 1:
						this.finished = true;
						break;
				}
				break;
				
			// Runs for typeId 7.
			case 13:
				/*
				 * Sticky Smasher
				 */
				switch (this.phase)	{
				
					case 0:
						// Fires only while fully inside the level rect and at least 3000 after the
						// last volley.
						if (this.world.level.containsRect(this.bounds) == true && 
								GameHelper.getTimerElapsed(1) - this.timer > 3000) {
						
							int centerXshot = this.bounds.x;
							int centerYshot = this.bounds.y - this.unit / 2;
								
							// Three shots go upward at speed unit, fanned a quarter unit left,
							// straight and a quarter unit right, from half a unit above the
							// top-left corner.
							spawnProjectile(centerXshot, centerYshot, -this.unit/4, -this.unit);
							spawnProjectile(centerXshot, centerYshot, 0, -this.unit);
							spawnProjectile(centerXshot, centerYshot, this.unit/4, -this.unit);
														
							this.timer = GameHelper.getTimerElapsed(1);
							this.hidden = false;
							setState((byte)1);
						}
						
						break;
						
					case 1:
						// Hides again 1500 after firing.
						if (GameHelper.getTimerElapsed(1) - this.timer > 1500) {
							this.hidden = true;
							setState((byte)0);
						}
						break;
					
					case 2:
						this.finished = true;
						break;
				}
				break;
		}
	}
	
	/**
	 * Finishes enemies the camera has passed. The kind 6 check comes first, so the boss ignores
	 * boundsMode and finishes only once the screen's x passes the exit zone's right edge.
	 */
	@Override
	public void tick() {
		
		Rect screen = this.world.level.getScreenRect();
		
		/* Final boss level */
		if (this.kind == 6) {
			if (screen.x > this.world.level.exitZone.rect.x + this.world.level.exitZone.rect.width) {
				this.finished = true;
			}
		
		/* Scrolling right: left behind on the left */
		} else if (this.world.level.boundsMode == 0) {
			if (this.bounds.x + this.bounds.width < screen.x) {
				this.finished = true;
			}
		
		/* Scrolling left: left behind on the right */
		} else if (this.world.level.boundsMode == 2) {
			if (this.bounds.x > screen.x + screen.width) {
				this.finished = true;
			}
		
		/* Scrolling vertically: left behind below */
		} else if (this.world.level.boundsMode == 1 && 
				this.bounds.y > screen.y + screen.height) {
			
			this.finished = true;
		}
	}
	
	@Override
	public void onStun(final int damage) {
		/* Not implemented */
	}
	
	/**
	 * Jumps to the first frame of the new phase, found as the sum of the counts before it; drone
	 * counts 6, 5, 1 with newID 2 give frame 11. An empty phase shows 0 or -1. Resetting lastTick
	 * keeps the new phase's first frame on screen for a full stepDelay. newID must be below
	 * frameCounts.length.
	 */
	private void setState(final byte newID) {
		
		int newFrame = 0;
		
		for (int a = 0; a <= (newID - 1); a++) {
			newFrame += this.frameCounts[a];
		}
		
		this.phase = newID;
		this.frame = newFrame;
		
		if (this.frameCounts[this.phase] == 0) {
			this.frame = (this.loops ? 0 : -1);
		}
		
		this.lastTick = GameHelper.getTimerElapsed(1);
	}
	
	/**
	 * Damage applies only when no flash is active and the enemy is not dead, so hits during a
	 * flash are ignored until draw() ends it. With 6 hit points and hits of 2, three applied hits
	 * defeat it. Defeat sets a death hop, zeroes velocityX, adds the score, switches to lastState
	 * with its last frame held, and records deathTime.
	 */
	@Override
	public void takeHit(final int amount) {
		
		// A hit that lands also starts the flash, which blocks further damage until it ends.
		if (this.flashStart < 0 && this.phase != this.lastState) {
		
			this.flashStart = GameHelper.getTimerElapsed(1);
			this.hitPoints -= amount;
		}
		
		// Leaves here while the enemy is still alive, including when a hit landed during a flash.
		if (this.hitPoints > 0) {
			return;
		}
		
		/* Enemy is defeated */
		if (this.phase != this.lastState) {
			
			// The death hop is 1.5 times moveSpeed upward for the listed types (moveSpeed 6 gives
			// -9). Types not listed keep their current velocityY.
			switch (this.typeId) {
			
				case 0:
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 11:
				case 12:
				case 16:
				case 17:
				case 23:
					this.velocityY = -(this.moveSpeed * 3) / 2;								
					break;
				
				/* Smasher */
				case 13:
					// typeId 13 hops by 2/3 of a unit: unit 16 gives -10.
					this.velocityY = -(this.unit * 4) / 6;
					break;
			}
			
			// stopOnDeath finishes the enemy at once instead of waiting for the fall or the 750
			// delay.
			if (this.stopOnDeath == true) {
				this.finished = true;
			}
			
			this.velocityX = 0;
			this.flashStart = -1;
			// pointValue is added only once, because the phase check above blocks later calls from
			// reaching here.
			this.world.game.saveGame.stats.score += this.pointValue;
			this.holdLastFrame = true;
			setState(this.lastState);
			// A nonzero deathTime starts the 750-unit removal countdown in update().
			this.deathTime = GameHelper.getTimerElapsed(1);
		}
	}

	/**
	 * Builds the hit box from bounds once per update and returns a new Rect made from the cache.
	 * Without overrides the offsets move the origin and are added back to the size: with offsets
	 * (-6, -16), a 32×32 box at (0, 0) becomes a 26×16 box at (6, 16). If either override is
	 * nonzero, both width and height are replaced.
	 */
	@Override
	public Rect getHitBox() {
		
		/* Repurpose dimensions based on calculations and internal data */		
		if (this.cachedBounds == null) {
					
			this.cachedBounds = new Rect(this.bounds);
			this.cachedBounds.x -= this.offsetX;
			this.cachedBounds.y -= this.offsetY;
			
			if (this.overrideWidth == 0 && this.overrideHeight == 0) {
			
				this.cachedBounds.width += this.offsetX;
				this.cachedBounds.height += this.offsetY;
			
			} else {
				
				this.cachedBounds.width = this.overrideWidth;
				this.cachedBounds.height = this.overrideHeight;
			}
		}
		
		return new Rect(this.cachedBounds);
	}
	
	/**
	 * Because update() clears the cache first, calls made during update() take effect at the next
	 * getHitBox().
	 */
	private void setOffset(final int x, final int y, final int width, final int height) {
		
		this.offsetX = x;
		this.offsetY = y;
		this.overrideWidth = width;
		this.overrideHeight = height;
	}

	/**
	 * Returns the absolute distance between the enemy's centre and the target's centre along axis
	 * 0 (x) or 1 (y); any other axis gives 0.
	 */
	private int axisDistance(final int axis) {
		
		final Rect correctedEnemy = new Rect();
		final Rect correctedTarget = new Rect();
		
		correctedEnemy.x = this.bounds.x + this.bounds.width/2;
		correctedEnemy.y = this.bounds.y + this.bounds.height/2;
		correctedEnemy.height = 1;
		correctedEnemy.width = 1;
		
		correctedTarget.x = this.target.bounds.x + this.target.bounds.width/2;
		correctedTarget.y = this.target.bounds.y + this.target.bounds.height/2;
		correctedTarget.height = 1;
		correctedTarget.width = 1;
		
		switch (axis) {
			case 0:
				return Math.abs(correctedEnemy.x - correctedTarget.x);
					
			case 1:
				return Math.abs(correctedEnemy.y - correctedTarget.y);
		}
		
		return 0;
	}
	
	/* Returns 0 up, 1 up right, 2 right, 3 down right, 4 down, 5 down left, 6 left, 7 up left */
	private int getDirection() {
		
		// Compares the centres of the enemy and the target; y grows downward, since 4 (down) is
		// chosen when the enemy's y is smaller.
		final Rect correctedEnemy = new Rect();
		final Rect correctedTarget = new Rect();
		
		correctedEnemy.x = (this.bounds.x + (this.bounds.width / 2));
		correctedEnemy.y = (this.bounds.y + (this.bounds.height / 2));
		correctedEnemy.height = 1;
		correctedEnemy.width = 1;
		
		correctedTarget.x = (this.target.bounds.x + (this.target.bounds.width / 2));
		correctedTarget.y = (this.target.bounds.y + (this.target.bounds.height / 2));
		correctedTarget.height = 1;
		correctedTarget.width = 1;
		
		// Within two units horizontally the answer is vertical only; equal y counts as up (0).
		if (Math.abs(correctedEnemy.x - correctedTarget.x) < this.unit * 2) {
			
			return (correctedEnemy.y < correctedTarget.y ? 4 : 0);
			
		} else {
			
			if (correctedEnemy.x < correctedTarget.x) {
				
				// Target to the right: within two units vertically the answer is plain right,
				// otherwise it is diagonal.
				if (Math.abs(correctedEnemy.y - correctedTarget.y) < this.unit * 2) {
					
					return 2;
				}
				
				// With unit 16, a target 50 to the right and 40 higher gives |dy| 40 ≥ 32 and an
				// enemy below it, so the answer is 1 (up right).
				return (correctedEnemy.y > correctedTarget.y ? 1 : 3);
				
			} else {
				
				if (Math.abs(correctedEnemy.y - correctedTarget.y) < this.unit * 2) {
					return 6;
				}
				
				// Mirror of the right-hand case: 7 when the enemy is below the target, 5
				// otherwise.
				return (correctedEnemy.y > correctedTarget.y ? 7 : 5);
			}
		}
	}
	
	@Override
	public boolean isDone() {
		// True once finished is set by death, cleanup, tick() or despawn().
		return this.finished;
	}
	
	@Override
	public void despawn() {
		// Only marks the enemy finished; no score or death phase.
		this.finished = true;
	}	
	
	@Override
	public boolean isDead() {
		// Dead means being in the last phase, which holds from takeHit()'s defeat until removal.
		return (this.phase == this.lastState ? true : false);
	}
	
	@Override
	public boolean isPersistent() {
		return this.persistent;
	}
	
	@Override
	public boolean isHidden() {
		return this.hidden;
	}

	@Override
	public void setPlayer(Player2 newTarget) {
		// Every aiming and distance check reads this target, and update() reads its hit box on
		// every call.
		this.target = newTarget;
	}

	/* Shots pass through it and touching it does no harm */
	public boolean isHarmless() {
		// Returns false whatever the typeId.
		return false;
	}

	/* Moved with tile collision (false: flies through tiles) */
	public boolean isFloating() {
		// Returns true whatever the typeId.
		return true;
	}
}
