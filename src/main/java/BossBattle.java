/*
 * Runs the boss fights of a side-scrolling level in one class, whose integer type selects the
 * boss. Types 0, 4, 5, 6 and 7 each get their own switch branch in most methods. The caller
 * advances the fight with update once per frame, renders it with draw, tests contact with the
 * player through checkHit and reports landed shots through onDamaged against rectangles from
 * getHitbox. Each type runs a state machine keyed on state, which is 0 on creation and 9 while
 * dying, and timed by stateStart against GameHelper.getTimerElapsed(1). Damage lowers hpLeft or
 * hpRight and starts a flash that expireFlash ends after hitCooldown milliseconds. Projectiles are
 * Entity2 objects handed to level.gameCanvas, except type 7's segment chains, which this class
 * moves, hit-tests and draws itself.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Part rectangles (shield, arm, leftFist, rightFist) are offsets from body.bounds for types 0 and
 * 5, but absolute level coordinates for type 7. Type 4's attackA and attackB are absolute too.
 */
final class BossBattle implements Entity
{
	/**
	 * Ends a damage flash once more than hitCooldown milliseconds have passed since it began,
	 * returning true only on the call that clears the flag; a running flash or no flash gives
	 * false. Indices 0 and 1 are the left and right flashes set by applyDamage, and 2 and 3 are
	 * type 7's per-lane flashed and flashTimes. Example: with hitCooldown 100 and hitTimeLeft
	 * 1000, a call at 1050 returns false and one at 1101 clears flashLeft and returns true, so
	 * draw skips the guarded part for that single frame.
	 */
	private boolean expireFlash(int index)
	{
		long now = GameHelper.getTimerElapsed(1);
		if(index == 0 && flashLeft && now - hitTimeLeft > hitCooldown)
		{
			flashLeft = false;
			return true;
		}
		
		if(index == 1 && flashRight && now - hitTimeRight > hitCooldown)
		{
			flashRight = false;
			return true;
		}
		
		if(index == 2 && this.flashed[0] && now - this.flashTimes[0] > hitCooldown)
		{
			this.flashed[0] = false;
			return true;
		}
		
		if(index == 3 && this.flashed[1] && now - this.flashTimes[1] > hitCooldown)
		{
			this.flashed[1] = false;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Subtracts amount from hpLeft for side 0 or hpRight for any other side, and starts that
	 * side's flash. The hit time is stored only when no flash is already running, so hits inside
	 * one window do not extend it. Health may go negative, which is why callers test it with < 1.
	 */
	private void applyDamage(int amount, int side)
	{
		long now = GameHelper.getTimerElapsed(1);
		if(side == 0)
		{
			if(!flashLeft)
			{
				flashLeft = true;
				hitTimeLeft = now;
			}
			
			hpLeft -= amount;
		}
		else
		{
			if (!flashRight)
			{
				flashRight = true;
				hitTimeRight = now;
			}
			
			hpRight -= amount;
		}
		
		if((type != 6 && type != 5) || side != 1)
		{
		}
	}
	
	/**
	 * Static and public, so one value serves every instance. expireFlash needs the elapsed time to
	 * exceed it strictly.
	 */
	public static int hitCooldown = 100;
	// 256 * sin(2 * pi * i / 256); CLDC has no Math.sin
	static final int[] SINE = {
		0, 6, 13, 19, 25, 31, 38, 44, 50, 56, 62, 68, 74, 80, 86, 92,
		98, 104, 109, 115, 121, 126, 132, 137, 142, 147, 152, 157, 162, 167, 172, 177,
		181, 185, 190, 194, 198, 202, 206, 209, 213, 216, 220, 223, 226, 229, 231, 234,
		237, 239, 241, 243, 245, 247, 248, 250, 251, 252, 253, 254, 255, 255, 256, 256,
		256, 256, 256, 255, 255, 254, 253, 252, 251, 250, 248, 247, 245, 243, 241, 239,
		237, 234, 231, 229, 226, 223, 220, 216, 213, 209, 206, 202, 198, 194, 190, 185,
		181, 177, 172, 167, 162, 157, 152, 147, 142, 137, 132, 126, 121, 115, 109, 104,
		98, 92, 86, 80, 74, 68, 62, 56, 50, 44, 38, 31, 25, 19, 13, 6,
		0, -6, -13, -19, -25, -31, -38, -44, -50, -56, -62, -68, -74, -80, -86, -92,
		-98, -104, -109, -115, -121, -126, -132, -137, -142, -147, -152, -157, -162, -167, -172, -177,
		-181, -185, -190, -194, -198, -202, -206, -209, -213, -216, -220, -223, -226, -229, -231, -234,
		-237, -239, -241, -243, -245, -247, -248, -250, -251, -252, -253, -254, -255, -255, -256, -256,
		-256, -256, -256, -255, -255, -254, -253, -252, -251, -250, -248, -247, -245, -243, -241, -239,
		-237, -234, -231, -229, -226, -223, -220, -216, -213, -209, -206, -202, -198, -194, -190, -185,
		-181, -177, -172, -167, -162, -157, -152, -147, -142, -137, -132, -126, -121, -115, -109, -104,
		-98, -92, -86, -80, -74, -68, -62, -56, -50, -44, -38, -31, -25, -19, -13, -6
	};
	boolean busy;

	/**
	 * Turns false only through deactivate; dead and finished do not affect it.
	 */
	public final boolean isActive()
	{
		return !removed;
	}

	/**
	 * onDamaged adds scoreBonus to game.game.saveGame.stats.score through this, type 7 also saves
	 * from it, and update sets its deathTimer when a chain kills the player.
	 */
	protected SideScrollingState game;
	protected Player2 player;
	protected LevelScene level;
	protected SpriteSet sprites;
	protected Sprite body;
	protected int type;
	int scoreBonus;
	/**
	 * Set only through deactivateFlag and read only by isDead; none of the fight logic here checks
	 * it.
	 */
	protected boolean dead;
	/**
	 * While true, getHitbox returns an empty Rect for every index; type 4 starts with it set and
	 * clears it once its parts have risen.
	 */
	protected boolean inactive;
    /**
     * Set together with state 9 and a level.markTime call when a boss's health runs out.
     */
    protected boolean finished;
    /**
     * 0 on creation and 9 while dying; what the other values mean differs by type.
     */
    protected byte state;
    /**
     * Timer value at which the current step began. update turns it into timeSinceStart, and many
     * branches reset it to restart a delay.
     */
    protected long stateStart;
    /**
     * Type 4 adds +swayAmount on even counts and -swayAmount on odd ones, so its x shakes between
     * two positions while rising or sinking.
     */
    protected int swayCounter;
    protected int swayAmount;
    protected int bobAmount;
    /**
     * Type 4's weak points in level coordinates; onDamaged replaces a destroyed one with Rect(0,
     * 0, 0, 0).
     */
    Rect attackA;
    Rect attackB;
    protected Rect shield;
    protected Rect arm;
    protected Rect leftFist;
    protected Rect rightFist;
    /**
     * Type 4 phase: 1 with only attackA, 2 with both attackA and attackB.
     */
    protected int round;
    /**
     * Type 4 timer for the 3.5 s targeting check, the 1 s shot delay and the choice of attackB's
     * frame in draw.
     */
    protected long lastActionTime;
    protected int targetX;
    protected int targetY;
    protected int tileSize;
    protected int columns;
    protected int rows;
    protected int direction;
    /**
     * Marks that the one-time part of the current step has run, such as a spawn, a raise of the
     * hands or a startup wait, so later updates do not repeat it.
     */
    protected boolean actionStarted;
    /**
     * Reused per type: type 0's stop index and fan shot count, type 5's shots and shards, type 6's
     * beat count, and type 7's looping-path phase.
     */
    protected int counter;
    /**
     * onDamaged sets it to 1 for types 5 and 7 to queue a reaction that the next decision in
     * update consumes. Type 0 uses it to mark that the current fist has already slammed.
     */
    protected int subState;
    /**
     * Type 7 keeps one step per lane here and reuses entry 0 for its flight step; type 5 has a
     * single entry for its approach and attack steps.
     */
    protected byte subStates[];
    /**
     * Type 7's two chains, with the head segment at index 0. These Entity2 objects are never
     * passed to addEntity, so update moves them and draw renders them.
     */
    protected Vector shotQueues[];
    /**
     * Type 7 per-lane chain health, refilled to 40 when spent; entry 0 also holds the flight
     * health of 100.
     */
    protected int healths[];
    protected boolean[] flashed;
    protected long[] flashTimes;
    protected int shotSpeed;
    protected Entity2 lastShot;
    /**
     * Type 7 zones under each fist; update places one in the last two level.bgZones slots while
     * its lane is exposed.
     */
    protected Hitbox hitboxes[];
    /**
     * Per-lane toggle that draw flips on each frame of an exposed lane, so the overlay shows on
     * every other frame.
     */
    protected boolean[] blink;
    protected int hpLeft;
    protected int hpRight;
    protected long hitTimeLeft;	
    protected long hitTimeRight;
    protected boolean flashLeft;
    protected boolean flashRight;
    /**
     * Type 0: true from raising a fist until the slam offsets are applied.
     */
    protected boolean handsRaised;
    protected boolean removed;
    protected boolean sweepPending;
    protected int xPositions[];
    
	/**
	 * Returns hitbox number index in level coordinates for the current type. Types 0 and 5 add
	 * part offsets to body.bounds, while type 4's attack rectangles and type 7's arm and bounds
	 * are the stored objects themselves, so a caller that changes them moves the boss's parts.
	 * While inactive, every index gives an empty Rect, and so do type 0's indices other than 0.
	 */
	public final Rect getHitbox(int index)
	{
		if(inactive)
		{
			return new Rect(0, 0, 0, 0);
		}
		
		switch(type)
		{
			case 0:
				if(index == 0)
				{
					// Only the middle half of the shield counts. Example: shield x 8 and width 32
					// on a body at x 100 give x 100 + 8 + 8 = 116 and width 16.
					return new Rect(body.bounds.x + shield.x + shield.width / 4, body.bounds.y + shield.y, shield.width / 2, shield.height);
				}
				else
				{
					return new Rect(0, 0, 0, 0);
				}	
				
			case 4:
				if(index == 0)
				{
					return attackA;
				}
				else
				{
					return attackB;
				}		
				
			case 5:
				switch(index)
				{
					case 0:
						// The whole body is hittable in body states 2 and 3, or while the player's
						// top is no lower than the body's bottom. Otherwise only the right half
						// and the upper three quarters count.
						if(body.getState() == 2 || body.getState() == 3 || player.getHitBox().y <= body.getHitBox().y + body.getHitBox().height)
						{
							return body.getHitBox();
						}
						else
						{
							return new Rect(body.bounds.x + body.bounds.width / 2, body.bounds.y, body.bounds.width / 2, body.bounds.height * 3 / 4);
						}			
					
					case 1:
						return new Rect(body.bounds.x + arm.x, body.bounds.y + arm.y, arm.width, arm.height);
				}
				
				return body.getHitBox();				
				
			case 6:
				if(index == 0)
				{
					return new Rect(body.bounds.x + body.bounds.width - shield.width, body.bounds.y, shield.width, shield.height);
				}
				else
				{
					return body.getHitBox();
				}

			case 7:
				switch(index)
				{
					case 0:
						// Same rule as type 5, except that outside it nothing at all is hittable.
						if(body.getState() == 2 || body.getState() == 3 || player.bounds.y <= body.bounds.y + body.bounds.height)
						{
							return body.bounds;
						}
						else
						{
							return new Rect(0, 0, 0, 0);
						}	
					
					case 1:
						return arm;
						
					default:
						return body.bounds;
				}					
		}
		
		return body.bounds;
	}

	public final void deactivate()
    {
		this.removed = true;
    }

    /**
     * Creates one projectile of the given kind centred on (x, y) by subtracting half its strip's
     * width and height, then adds it to the canvas. Kinds differ only in sprite strip and
     * constructor arguments, and an unknown kind adds nothing. Kind 5 instead puts its right edge
     * two and a half tiles left of x and sits a quarter tile lower than centred. It also ignores
     * vx and vy.
     */
    private void spawnShot(byte kind, int x, int y, int vx, int vy)
    {
    	Entity2 projectile = null;
    	switch(kind)
    	{
			case 0:
				projectile = new Entity2(x - GameHelper.getSpriteStrip(76).getWidth() / 2, y - GameHelper.getSpriteStrip(76).getHeight() / 2, 20, true, vx, vy, true, false, body.facingRight, 3500, false, 0, 76, (byte)0, false, 12, level.gameCanvas, 0, false, false);
				break;
			
			case 1:
				projectile = new Entity2(x - GameHelper.getSpriteStrip(77).getWidth() / 2, y - GameHelper.getSpriteStrip(77).getHeight() / 2, 20, true, vx, vy, false, false, body.facingRight, 3500, false, 0, 77, (byte)0, false, 12, level.gameCanvas, 0, false, false);
				break;
			
			case 2:
				projectile = new Entity2(x - GameHelper.getSpriteStrip(78).getWidth() / 2, y - GameHelper.getSpriteStrip(78).getHeight() / 2, 250, true, vx, vy, true, false, body.facingRight, 5000, false, 0, 78, (byte)0, false, 12, level.gameCanvas, 0, false, false);
				break;
				
			case 3:
				projectile = new Entity2(x - GameHelper.getSpriteStrip(44).getWidth() / 2, y - GameHelper.getSpriteStrip(44).getHeight() / 2, 50, false, vx, vy, true, false, true, 5000, false, 0, 44, (byte)12, true, 20, level.gameCanvas, 0, false, false);
				break;
			
			case 4:
				projectile = new Entity2(x - GameHelper.getSpriteStrip(247).getWidth() / 2, y - GameHelper.getSpriteStrip(247).getHeight() / 2, 20, true, vx, vy, false, false, body.facingRight, 3500, false, 0, 247, (byte)0, false, 12, level.gameCanvas, 0, false, false);
				break;
			
			case 5:
				projectile = new Entity2(x - GameHelper.getSpriteStrip(249).getWidth() - tileSize * 5 / 2, y - GameHelper.getSpriteStrip(249).getHeight() / 2 + tileSize / 4, 20, true, 0, 0, true, false, body.facingRight, 1200, false, 0, 249, (byte)0, false, 12, level.gameCanvas, 0, false, false);
				break;
    	}
    	
    	if(projectile != null)
    	{
    		level.gameCanvas.addEntity(projectile);
    	}
    }

    /**
     * Calls target.checkRespawn when the part that currently deals damage overlaps target.bounds.
     * Which part counts, and when, depends on the type; type 4 has no branch here, so it never
     * hits through this method.
     */
    public final void checkHit(Player2 target)
    {
    	Rect hit;
    	switch(type)
        {
    		case 0:
    			// Only during a stop of the slam walk, from raising the fist until the 1 s step
    			// ends.
    			if(body.getState() == 2 && actionStarted)
    			{
    				// The fist follows counter parity as update does: even stops use the left fist
    				// and odd stops the right.
    				if(counter % 2 == 0)
    				{
    					hit = new Rect(body.bounds.x + leftFist.x, body.bounds.y + leftFist.y, leftFist.width, leftFist.height);
    				}
    				else
    				{
    					hit = new Rect(body.bounds.x + rightFist.x, body.bounds.y + rightFist.y, rightFist.width, rightFist.height);
    				}    		
    				
    				if(LevelScene.intersects(hit, target.bounds))
    				{	
						target.checkRespawn();
						return;   					
    				}
    			}  			
    			
    			break;
    			
    		case 5:
    			if(body.getState() == 2 && subStates[0] == 7)
    			{
    				// The striking fist's box is trimmed to start an eighth of the fist's height
    				// down and to be half as tall.
    				hit = new Rect(body.bounds.x + rightFist.x, body.bounds.y + rightFist.y + rightFist.height / 8, rightFist.width, rightFist.height / 2);
    				
    				if(LevelScene.intersects(hit, target.bounds))
    				{	
						target.checkRespawn();
						return;
    				}
    			}
    			
    			break;
    			
    		case 6:
    			// Type 6 hurts on contact with its body or with the sprite's attack box at any
    			// time.
    			if(LevelScene.intersects(body.bounds, target.bounds) || LevelScene.intersects(body.getAttackBox(), target.bounds))
    			{	
					target.checkRespawn();
					return;
    			}
    			
    			break;
    			
    		case 7:
    			if(body.getState() == 2 || body.getState() == 3)
    			{
    				if(LevelScene.intersects(body.bounds, target.bounds))
    				{	
						target.checkRespawn();
					}	
    			}
            	
            	break;
    			
        }
    }

    public final String toString()
    {
    	return new StringBuffer().append("(bossbattle, type ").append(type).append(", state ").append(state).append(", m_round ").append(round).append(")").toString();
    }

    /**
     * Advances the current type's state machine by one step. timeSinceStart is read once at entry,
     * so resetting stateStart only affects the next call unless the local is zeroed too, as type 7
     * does. Apart from type 4, and type 7 returning early when its chain kills the player, each
     * branch ends by passing body to level.moveAndCollide and then body.update.
     */
    public final void update()
    {
    	long timeSinceStart = GameHelper.getTimerElapsed(1) - stateStart;
    	Entity2 ent = null;
    	switch(type)
    	{
    		case 0:
    			switch(state)
    			{
					case 0:
						state = 2;
						break;
						
					// Decision step: it resets the per-attack fields, picks a walk direction at
					// random and always goes to state 7 with action 3, so state 2 lasts a single
					// update.
					case 2:
						int i = GameHelper.randomInRange(0, 1);
						stateStart = GameHelper.getTimerElapsed(1);
						actionStarted = false;
						counter = 0;
						subState = 0;
						state = 7;
						if(i == 0)
						{
							body.velocityX = -tileSize / 4;
						}
						else
						{
							body.velocityX = tileSize / 4;
						}
						
						body.setAction(3, stateStart);
						break;
						
					case 7:
						if(body.getState() == 1)
						{
							// Body state 1: walk with the velocity chosen in state 2 until the
							// body passes an arena edge, then stop and launch a strip-50 entity
							// from that wall toward the other side. lastShot keeps it, and the
							// next action is chosen only after it expires or if it is null.
							if(!actionStarted)
							{
								if(tileSize == 8)
								{
									body.bounds.height = 72;
								}
								
								if(body.velocityX < 0 && body.bounds.x < 0)
								{
									ent = new Entity2(1 - GameHelper.getSpriteStrip(50).getWidth(), body.bounds.y + body.bounds.height + tileSize * 35 / 8 - GameHelper.getSpriteStrip(50).getHeight(), 100, false, tileSize / 3 + 1, 0, true, false, true, 99999, false, 0, 50, (byte)13, false, 5, level.gameCanvas, 0, false, true);
									level.gameCanvas.addEntity(ent);
									lastShot = ent;
									actionStarted = true;
									body.velocityX = 0;
									stateStart = GameHelper.getTimerElapsed(1);									
								}
								else if(body.velocityX > 0 && body.bounds.x + body.bounds.width >= columns * tileSize)
								{
									ent = new Entity2(columns * tileSize - 1, body.bounds.y + body.bounds.height + tileSize * 69 / 16 - GameHelper.getSpriteStrip(50).getHeight(), 100, false, -tileSize / 3 - 1, 0, true, false, false, 99999, false, 0, 50, (byte)13, false, 5, level.gameCanvas, 0, false, true);
									level.gameCanvas.addEntity(ent);
									lastShot = ent;
									actionStarted = true;
									body.velocityX = 0;
									stateStart = GameHelper.getTimerElapsed(1);	
								}							
							}
							else
							{
								if(lastShot == null || lastShot.isExpired())
								{
									stateStart = GameHelper.getTimerElapsed(1);	
									// A result below 3 chooses action 2 and anything else chooses
									// action 4.
									int nextAction = GameHelper.randomInRange(0, 3);
									actionStarted = false;
									if(nextAction < 3)
									{
										body.setAction(2, stateStart);
									}
									else
									{
										body.setAction(4, stateStart);
									}	
								}	
							}
						}
            			else if(body.getState() == 3)
            			{
            				// Body state 3: snap onto targetX when within half a tile, then step
            				// half a tile per update toward the arena's centre. The fan of shots
            				// begins only when the body centre equals the arena centre exactly,
            				// which the snap lines up when targetX holds the centred position set
            				// in the body state 2 branch.
            				if(Math.abs(body.bounds.x - targetX) < tileSize / 2)
            				{
            					body.bounds.x = targetX;
            				}
            				
            				if(body.bounds.x + body.bounds.width / 2 < columns * tileSize / 2)
            				{
            					body.velocityX = tileSize / 2;
            				}
            				else if(body.bounds.x + body.bounds.width / 2 > columns * tileSize / 2)
            				{
            					body.velocityX = -tileSize / 2;
            				}
            				else
            				{
            					body.velocityX = 0;
            					// The first centred update lowers the arm one tile and sets
            					// counter to 1, so shots are counted 1 to 9 and the arm goes back
            					// up at 10.
            					if(counter == 0)
            					{
            						arm.y += tileSize;
            						counter++;
            					}
            					
            					if(counter < 10)
            					{
            						if(timeSinceStart > 600L)
            						{
            							stateStart = GameHelper.getTimerElapsed(1);
            							// magnitude runs 1, 2, 3, 4, 5, 4, 3, 2, 1 over counters 1
            							// to 9. Counter 5 reads SINE[192] = -256 and SINE[96] =
            							// 181, so with 16-pixel tiles the shot moves at (8 * -256
            							// / 256, 8 * 181 / 256) = (-8, 5). Counter 1 reads
            							// SINE[89] = 209 and SINE[44] = 226, giving (6, 7).
            							int magnitude = counter < 5 ? counter : 10 - counter;
            							int xComp = SINE[64 + (128 * magnitude / 5)];
            							int yComp = SINE[32 + (64 * magnitude / 5)];
										ent = new Entity2((columns * tileSize - GameHelper.getSpriteStrip(79).getWidth()) / 2, body.bounds.y + tileSize * 2, 100, false, (tileSize / 2) * xComp / 256, tileSize / 2 * yComp / 256, true, false, true, 5000, false, 0, 79, (byte)0, false, 5, level.gameCanvas, 0, false, true);
										level.gameCanvas.addEntity(ent);
										counter++;           								
            						}
            					}
            					else
            					{
            						arm.y -= tileSize;
									state = 2;
									stateStart = GameHelper.getTimerElapsed(1);
									body.setAction(1, stateStart);         							
            					}
            				}
            			}
						else if(body.getState() == 2)
						{
							// Body state 2: counter walks the six xPositions stops. Even stops are
							// approached moving right and odd ones moving left, so a stop lying on
							// the wrong side counts as reached at once.
							if(counter < 6)
							{
								if(counter % 2 == 0)
								{
									if(body.bounds.x + body.bounds.width / 2 < xPositions[counter])
									{
										body.velocityX = tileSize / 2;
									}
									else
									{
										// At the stop, raise the shield, arm and this fist by two
										// tiles and start timing.
										if(!actionStarted)
										{
											handsRaised = true;
											body.velocityX = 0;
											actionStarted = true;
											shield.y -= tileSize * 2;
											arm.y -= tileSize * 2;
											leftFist.y -= tileSize * 2;
											stateStart = GameHelper.getTimerElapsed(1);
										}
										else if(timeSinceStart > 1000L)
										{
											if(handsRaised)
											{
												handsRaised = false;
												subState = 1;
												shield.y += tileSize * 2;
												arm.y += tileSize * 2;
												leftFist.y += tileSize * 6;
											}

											actionStarted = false;
											leftFist.y -= tileSize * 4;
											subState = 0;
											counter++;
										}
										else if(timeSinceStart > 300L && subState == 0)
										{		
											handsRaised = false;
											subState = 1;
											shield.y += tileSize * 2;
											arm.y += tileSize * 2;
											leftFist.y += tileSize * 6;
										}
									}
								}
								else
								{
									// Mirror of the even stop, using the right fist and
									// approaching while moving left.
									if(body.bounds.x + body.bounds.width / 2 > xPositions[counter])
									{
										body.velocityX = -tileSize / 2;
									}
									else
									{
										if(!actionStarted)
										{
											handsRaised = true;
											body.velocityX = 0;
											actionStarted = true;
											shield.y -= tileSize * 2;
											arm.y -= tileSize * 2;
											rightFist.y -= tileSize * 2;
											stateStart = GameHelper.getTimerElapsed(1);
										}
										else if(timeSinceStart > 1000L)
										{				
											if(handsRaised)
											{
												handsRaised = false;		
												subState = 1;
												shield.y += tileSize * 2;
												arm.y += tileSize * 2;
												rightFist.y += tileSize * 6;												
											}
																													
											actionStarted = false;
											rightFist.y -= tileSize * 4;
											subState = 0;
											counter++;
										}
										else if(timeSinceStart > 300L && subState == 0)
										{			
											handsRaised = false;		
											subState = 1;
											shield.y += tileSize * 2;
											arm.y += tileSize * 2;
											rightFist.y += tileSize * 6;											
										}										
									}
								}
							}
							else if(counter == 6)
							{
								stateStart = GameHelper.getTimerElapsed(1);
								int nextAction = GameHelper.randomInRange(0, 4);
								counter = 0;
								if(nextAction < 1)
								{
									state = 2;
									body.setAction(1, stateStart);
								}
								else
								{
									body.setAction(4, stateStart);
									targetX = level.getColumns() * tileSize / 2 - body.bounds.width / 2;
								}
							}
						}
						else if(body.getState() == 0)
						{
							state = 2;
							body.velocityX = 0;
							stateStart = GameHelper.getTimerElapsed(1);
							body.setAction(1, stateStart);
						}
							
						break;
						
					case 9:
						// Dying: during the first 100 ms of every 400 ms, add a blast offset by
						// the elapsed time. Example: at 1234 ms, 1234 % 400 = 34 is below 100, so
						// the blast lands at centre + (114 - 70) = +44 in x and top + (34 - 25) =
						// +9 in y.
						if(timeSinceStart % 400L < 100L)
						{
							level.gameCanvas.getEffects().addBlast(body.bounds.x + body.bounds.width / 2 + (int)(timeSinceStart % 140L) - 70, body.bounds.y + (int)(timeSinceStart % 100L) - 25);
						}
						
						body.velocityX = 0;
						break;
						
					default:
						if(body.getState() == 0)
						{
							state = 2;
							body.velocityX = 0;
							stateStart = GameHelper.getTimerElapsed(1);
							body.setAction(1, stateStart);
						}
						
						break;
    			}
    			
    			level.moveAndCollide(body, true, true, true);
            	body.update();
                return;
            	
            case 4:
            	int offset;
            	switch(state)
            	{
            		// Builds the weak-point rectangles from the body's position; round 2 moves
            		// attackA lower and places attackB at a height that differs for 16-pixel
            		// tiles. onDamaged returns to this state when round 1 ends, which is how round
            		// 2 gets its rectangles.
            		case 0:		
            			if(round == 1)
            			{
            				attackA = new Rect(body.getHitBox().x + tileSize * 3 / 4, body.getHitBox().y + tileSize * 4, GameHelper.getSpriteStrip(248).getWidth(), GameHelper.getSpriteStrip(248).getHeight());
            			}
            			else if(round == 2)
            			{
            				if(tileSize == 16)
            				{
	            				attackB = new Rect(body.getHitBox().x + tileSize * 7 / 4, body.getHitBox().y + tileSize * 21 / 4, GameHelper.getSpriteStrip(244).getWidth(), GameHelper.getSpriteStrip(244).getHeight());
            				}
            				else
            				{
	            				attackB = new Rect(body.getHitBox().x + tileSize * 7 / 4, body.getHitBox().y + tileSize * 9 / 2, GameHelper.getSpriteStrip(244).getWidth(), GameHelper.getSpriteStrip(244).getHeight());	            					
            				}
            				
            				attackA = new Rect(body.getHitBox().x + tileSize * 3 / 4, body.getHitBox().y + tileSize * 27 / 2, GameHelper.getSpriteStrip(248).getWidth(), GameHelper.getSpriteStrip(248).getHeight());
            			}
            			
            			state = 1;
            			break;
            		
            		case 1:  
            			// Rising: while the body is below the round's threshold, which is 10.5
            			// tiles above the level bottom in round 1 and 20 in round 2, sway and lift
            			// by bobAmount. The attack rectangles move with the body so they stay
            			// aligned with it.
            			if(round == 1 && body.getHitBox().y > rows * tileSize - tileSize * 21 / 2)
            			{
            				offset = swayCounter++ % 2 == 0 ? swayAmount : -swayAmount;
	            			body.setPosition(body.getHitBox().x + offset, body.getHitBox().y - bobAmount);
	            			attackA.x += offset;
	            			attackA.y -= bobAmount;
            			}
            			else if(round == 2 && body.getHitBox().y > rows * tileSize - tileSize * 20)
            			{
            				offset = swayCounter++ % 2 == 0 ? swayAmount : -swayAmount;
	            			body.setPosition(body.getHitBox().x + offset, body.getHitBox().y - bobAmount);
	            			attackA.x += offset;
	            			attackA.y -= bobAmount;
	            			attackB.x += offset;
	            			attackB.y -= bobAmount;
            			}
            			else
            			{
            				// Once risen, spawn the part entities at the offsets draw used while
            				// rising, then start the fight with hitboxes enabled.
            				if(round == 1)
            				{
            					level.gameCanvas.trySpawnAt(17, body.getHitBox().x + tileSize * 5 / 4, body.getHitBox().y - tileSize * 9 / 4, level.getScreenRect(), (byte)1, (byte)0, true, false, true);
            					level.gameCanvas.trySpawnAt(246, attackA.x - tileSize * 6 / 4, attackA.y - tileSize * 9 / 4, level.getScreenRect(), (byte)22, (byte)4, true, true, true);
		            			level.gameCanvas.trySpawnAt(245, attackA.x + tileSize * 4 / 4, attackA.y - tileSize * 10 / 4, level.getScreenRect(), (byte)22, (byte)4, true, true, true);
		            			state = 2;
		            			inactive = false;
            				}
            				else if(round == 2)
            				{
            					level.gameCanvas.trySpawnAt(17, body.getHitBox().x + tileSize * 1 / 4, body.getHitBox().y - tileSize * 6 / 4, level.getScreenRect(), (byte)1, (byte)0, true, false, true);
            					level.gameCanvas.trySpawnAt(17, body.getHitBox().x + tileSize * 5 / 4, body.getHitBox().y - tileSize * 6 / 4, level.getScreenRect(), (byte)1, (byte)0, true, false, true);
            					level.gameCanvas.trySpawnAt(17, body.getHitBox().x + tileSize * 9 / 4, body.getHitBox().y - tileSize * 6 / 4, level.getScreenRect(), (byte)1, (byte)0, true, false, true);
            					
            					// The fourth type-17 spawn is added only if it would stay within
            					// the canvas width.
            					if(body.getHitBox().x + tileSize * 13 / 4 + GameHelper.getSpriteStrip(17).getWidth() / 2 < GameHelper.getCanvasWidth())
            					{
		            				level.gameCanvas.trySpawnAt(17, body.getHitBox().x + tileSize * 13 / 4, body.getHitBox().y - tileSize * 6 / 4, level.getScreenRect(), (byte)1, (byte)0, true, false, true);      						
            					}   
            					
            					level.gameCanvas.trySpawnAt(246, attackA.x - tileSize * 6 / 4, attackA.y - tileSize * 14 / 4, level.getScreenRect(), (byte)22, (byte)4, true, true, true);
		            			level.gameCanvas.trySpawnAt(245, attackA.x + tileSize * 4 / 4, attackA.y - tileSize * 23 / 8, level.getScreenRect(), (byte)22, (byte)4, true, true, true);
		            			state = 2;
		            			inactive = false;
            				}
            			} 
            			
            			// Refreshed on every rising update, so state 2's 3.5 s wait counts from
            			// the moment the body is in place.
            			lastActionTime = GameHelper.getTimerElapsed(1);
            			break;
            			
            		case 2:
            			// Every 3.5 s, aim at a part whose vertical centre lies strictly inside
            			// the player's height. In round 2 attackB is tested last and wins if both
            			// match, and the timer restarts even when neither matches.
            			if(GameHelper.getTimerElapsed(1) - lastActionTime > 3500L)
            			{
            				int playerTop = player.bounds.y;
            				int playerHeight = player.bounds.height;
            				int attackCenterA = attackA.y + attackA.height / 2;
            				int attackCenterB = attackB.y + attackB.height / 2;
	            			if(playerTop < attackCenterA && playerTop + playerHeight > attackCenterA)
	            			{
	            				state = 7;	            				
	            			}
	            			
	            			if(round == 2 && playerTop < attackCenterB && playerTop + playerHeight > attackCenterB)
	            			{
	            				state = 8;	           				
	            			}
	            			
	            			lastActionTime = GameHelper.getTimerElapsed(1);
            			}
            			
            			break;
            			
				case 9:
					// Dying: sway and sink each update, with three random blasts inside the body.
					offset = swayCounter++ % 2 == 0 ? swayAmount : -swayAmount;
					body.setPosition(body.getHitBox().x + offset, body.getHitBox().y + bobAmount);
					for(int f = 0; f < 3; f++)
					{
						int xPos = GameHelper.randomInRange(body.bounds.x, body.bounds.x + body.bounds.width);
						int yPos = GameHelper.randomInRange(body.bounds.y, body.bounds.y + body.bounds.height);
						level.gameCanvas.getEffects().addBlast(xPos, yPos);
					}
					
					break;
						
            		case 7:
            		case 8:
            			// One second after targeting, fire a kind-5 shot from the chosen part and
            			// go back to state 2.
            			if(GameHelper.getTimerElapsed(1) - lastActionTime >= 1000L)
            			{
            				if(state == 7)
            				{
            					spawnShot((byte)5, attackA.x + tileSize * 3, attackA.y + tileSize * 5 / 4, 0, 0);
            				}
            				else if(state == 8)
            				{
            					spawnShot((byte)5, attackB.x + tileSize * 5 / 2, attackB.y + tileSize / 2, 0, 0);            						
            				}
            				
            				state = 2;
            				lastActionTime = GameHelper.getTimerElapsed(1);
            			}
            			
            			break;
            	}
    			// Type 4 skips moveAndCollide and body.update; its body moves only through
    			// setPosition.
    			return;
            	
            case 5:
            	switch(state)
            	{
	            	case 0:
	            		stateStart = GameHelper.getTimerElapsed(1);
	            		state = 1;
	            		break;
            	
	            	case 1:
	            		// Descends half a tile per update until the body's top reaches the height
	            		// that centres strip 53 vertically on the canvas.
	            		if(body.bounds.y < (GameHelper.getCanvasHeight() - GameHelper.getSpriteStrip(53).getHeight()) / 2)
	            		{
	            			body.velocityY = tileSize / 2;
	            		}
	            		else
	            		{
	            			stateStart = GameHelper.getTimerElapsed(1);
	            			state = 2;
	            		}
	            		
	            		break;
	            		
	            	case 2:
	            		// After 1 s, pick the next attack. With no hit pending, direction flips
	            		// between 0 and 1 (the constructor's -1 flips to 0) and the boss fires
	            		// from the top or the bottom. With a hit pending from onDamaged, it
	            		// punches at the player's upper quarter instead.
	            		if(timeSinceStart > 1000L)
            			{
	            			state = 7;
	            			counter = 0;
	            			actionStarted = false;
	            			stateStart = GameHelper.getTimerElapsed(1);
	            			subStates[0] = 0;
	            			if(subState == 0)
	            			{
	            				direction = (direction + 1) % 2;
	            				body.setAction(2, stateStart);
	            			}
	            			else if(subState == 1)
	            			{
	            				subState = 0;
	            				targetY = player.bounds.y + player.bounds.height / 4;
	            				body.setAction(4, stateStart);
	            			}
            			}
	            			
	            		break;
	            		
            		case 7:       		
            			if(body.getState() == 1)
            			{
            				// Distance to the firing height: direction 0 aims the body's top one
            				// tile down, direction 1 aims its bottom four rows above the level
            				// bottom. A non-negative value means the body must move up (step 3), a
            				// negative one down (step 1).
            				int hitDelta = direction == 0 ? body.bounds.y - tileSize : body.bounds.y + body.bounds.height - (rows - 4) * tileSize;
            				switch(subStates[0])
            				{
            					case 0:
            						if(hitDelta >= 0)
            						{
            							subStates[0] = 3;
            						}
            						else if(hitDelta < 0)
            						{
            							subStates[0] = 1;
            						}
            						
            						break;
            						
                        		case 1:
                        			body.velocityY = tileSize / 2;
                        			// Within a tile, snap by subtracting the remaining distance.
                        			// Example: with hitDelta -10 the body moves down 10 pixels and
                        			// stops. A hit taken on the way turns this into a punch;
                        			// otherwise firing starts.
                        			if(Math.abs(hitDelta) < tileSize)
                        			{
                        				body.bounds.y -= hitDelta;
                        				body.velocityY = 0;
                        				stateStart = GameHelper.getTimerElapsed(1);
                        				if(subState == 1)
                        				{
                        					subState = 0;
                        					targetY = player.bounds.y + player.bounds.height / 4;
                        					body.setAction(4, stateStart);
                        					subStates[0] = 0;
                        				}
                        				else
                        				{
                            				subStates[0] = 7;
                        				}
                        			}
                        			
                        			break;
                        			
								case 3:
                        			body.velocityY = -tileSize / 2;      
                        			if(Math.abs(hitDelta) < tileSize)
                        			{
                        				body.bounds.y -= hitDelta;
                        				body.velocityY = 0;
                        				stateStart = GameHelper.getTimerElapsed(1);
                        				if(subState == 1)
                        				{
                        					subState = 0;
                        					targetY = player.bounds.y + player.bounds.height / 4;
                        					body.setAction(4, stateStart);
                        					subStates[0] = 0;
                        				}
                        				else
                        				{
                            				subStates[0] = 7;
                        				}
                        			}
                        			
                        			break; 
                        			
                        		case 7:
                        			// Before the first shot, keep restarting the timer while the
                        			// player is dead, has its timer running or is in Player2.AIRF,
                        			// so the 600 ms wind-up begins again when that ends.
                        			if(counter == 0 && (player.dead || player.isTimerRunning() || player.state == Player2.AIRF))
                        			{
                        				stateStart = GameHelper.getTimerElapsed(1);
                        				break;
                        			}
                        			else if(counter < 2 && timeSinceStart > 600L)
                        			{
                        				counter++;
                        				ent = new Entity2(body.bounds.x + arm.x, body.bounds.y + arm.y - GameHelper.getSpriteStrip(80).getHeight() / 2, 100, false, 0, -tileSize, true, false, true, 5000, false, 0, 80, (byte)14, false, 5, level.gameCanvas, 0, true, true);
                        				level.gameCanvas.addEntity(ent);
                        				stateStart = GameHelper.getTimerElapsed(1);
                        				break;
                        			}
                        			else if(counter >= 2 && timeSinceStart > 1200L)
                        			{
                        				stateStart = GameHelper.getTimerElapsed(1);
                        				state = 2;
                        				subStates[0] = 0;
                        				body.setAction(1, stateStart);
                        			}
                        			
                        			break;
            				}
            			}
            			else if(body.getState() == 2)
            			{
	            			// Body state 2 approaches targetY with the body's centre in the same
	            			// way as the firing approach, then enters the punch steps.
	            			int deltaY = body.bounds.y + body.bounds.height / 2 - targetY;
            				switch(subStates[0])
            				{
            					case 0:
            						if(deltaY >= 0)
            						{
            							subStates[0] = 3;
            						}
            						else if(deltaY < 0)
            						{
            							subStates[0] = 1;
            						}
            						
            						break;
            						
                        		case 1:
                        			body.velocityY = tileSize / 2;
                        			if(Math.abs(deltaY) < tileSize)
                        			{
                        				body.bounds.y -= deltaY;
                        				body.velocityY = 0;
                        				stateStart = GameHelper.getTimerElapsed(1);	
                        				subState = 0;
                        				subStates[0] = 6;
                        			}
                        			
                        			break;
                        			
								case 3:
                        			body.velocityY = -tileSize / 2;      
                        			if(Math.abs(deltaY) < tileSize)
                        			{
                        				body.bounds.y -= deltaY;
                        				body.velocityY = 0;
                        				stateStart = GameHelper.getTimerElapsed(1);
                        				subState = 0;
                        				subStates[0] = 6;
                        			}
                        			
                        			break; 
                        			
                        		case 6:
                        			// Every 200 ms add shards at the fist; after three, extend the
                        			// fist a quarter tile and enter step 7, the only step in which
                        			// checkHit and draw treat the fist as striking.
                        			if(timeSinceStart > 200L)
                        			{
                        				if(counter < 3)
                        				{
                        					counter++;
											level.gameCanvas.getEffects().addShards(body.bounds.x + rightFist.x, body.bounds.y + rightFist.y);
                        				}
                        				else
                        				{
                        					subStates[0] = 7;
                        					rightFist.x += tileSize / 4;
                        				}
                        				
                        				stateStart = GameHelper.getTimerElapsed(1);
                        			}
                        			
                        			break;
                        			
                        		case 7:
                        			// After 800 ms, pull the fist back by the same quarter tile
                        			// and return to state 2.
                        			if(timeSinceStart > 800L)
                        			{
                        				subState = 0;
                        				stateStart = GameHelper.getTimerElapsed(1);
                        				state = 2;
                        				subStates[0] = 0;
                        				rightFist.x -= tileSize / 4;
										body.setAction(1, stateStart);
                        			}
                        			
                        			break;                        			
            				}
            			}
            			
            			break;
            			
            		case 9:
            			// Dying blasts come from a 70 by 100 pixel spread around the body's
            			// centre, during the first 100 ms of each 400 ms.
            			if(timeSinceStart % 400L < 100L)
            			{
            				level.gameCanvas.getEffects().addBlast(body.bounds.x + body.bounds.width / 2 + (int)(timeSinceStart % 70L) - 35, body.bounds.y + body.bounds.height / 2 + (int)(timeSinceStart % 100L) - 50);
            			}
            			
            			body.velocityY = 0;
            			break;
            	}

            	level.moveAndCollide(body, true, true, true);
            	body.update();
            	return;
        	
            case 6:
            	switch(state)
            	{
            		case 0:
            			stateStart = GameHelper.getTimerElapsed(1);
            			state = 1;
            			break;
            			
            		case 1:
            			// Slide in from the right at a quarter tile per update until no more than
            			// the right quarter of the body extends past the arena.
            			if(body.bounds.x + body.bounds.width * 3 / 4 > columns * tileSize)
            			{
            				body.velocityX = -tileSize / 4;
            			}
            			else
            			{
            				body.velocityX = 0;
            				state = 2;
            				direction = 0;
            			}
            			
            			break;
            			
            		case 2:
            			// Each second is one beat: beats one to three attack, and the fourth moves
            			// the boss. Direction 0 sends it toward three tiles from the left as
            			// direction -1. Direction 1, set after that trip's return leg, sends it
            			// back to the right side as direction 0.
            			if(timeSinceStart > 1000L)
            			{
            				actionStarted = false;
            				subState = 0;
            				counter++;		
    	        			stateStart = GameHelper.getTimerElapsed(1);
            				if(counter == 4)
            				{
	            				counter = 0;
	            				if(direction == 0)
	            				{
	            					direction = -1;
	            					targetX = tileSize * 3;
	            				}
	            				else if(direction == 1)
	            				{
	            					direction = 0;
	            					targetX = columns * tileSize - body.bounds.width * 3 / 4;
	            				}
	            				
	    	            		state = 3;
	    	            		body.setAction(3, stateStart);
            				}
            				else
            				{
            					// getDeltaX above half the body's width means the player's centre
            					// is at least that far to the left. Then getDeltaY above half the
            					// height, meaning the player is well above, picks action 5, and
            					// anything else picks action 4. A player that is nearer or to the
            					// right gets action 6.
            					int hitDelta = getDeltaY(body);
            					int hitDeltaX = getDeltaX(body);
                				state = 7;
                				if(hitDeltaX > body.bounds.width / 2)
                				{
                					if(hitDelta > body.bounds.height / 2)
                					{
                						body.setAction(5, stateStart);
                					}
                					else
                					{
                						body.setAction(4, stateStart);             					
                					}
                				}
                				else
                				{
                					body.setAction(6, stateStart);
                				}        			
            				}
            			}
            			
            			break;
            			
            		case 3:
            			// After an 800 ms pause, travel three eighths of a tile per update and
            			// snap onto targetX. Leftward arrival at three tiles sets a new target a
            			// third of the way across, sets direction 1 and restarts the pause;
            			// rightward arrival returns to state 2.
            			if(timeSinceStart > 800L)
            			{
            				if(direction == -1)
            				{
            					if(body.bounds.x <= targetX)
            					{
            						body.velocityX = 0;
            						body.bounds.x = targetX;
            						stateStart = GameHelper.getTimerElapsed(1);
	    	            			targetX = columns * tileSize / 3;
	    	            			direction = 1;
	    	            		}
	    	            		else
	    	            		{
	    	            			body.velocityX = -tileSize * 3 / 8;
	    	            		}
            				}
            				else
            				{
            					if(body.bounds.x >= targetX)
            					{
            						body.velocityX = 0;
            						body.bounds.x = targetX;
            						stateStart = GameHelper.getTimerElapsed(1);
		    	            		state = 2;
		    	            		body.setAction(2, stateStart);
            					}
            					else
            					{
            						body.velocityX = tileSize * 3 / 8;
            					}
            				}
            			}
            			
            			break;
    	            	
            		case 7:
	                	// Each attack spawns its entities once, guarded by actionStarted, and goes
	                	// back to state 2 after 500 ms. These cases return early after the same
	                	// move-and-update tail as the rest of the branch.
	                	switch(body.getState())
	                	{		                		
	                		case 2:
	            				if(!actionStarted)  
	            				{                			
	                				ent = new Entity2(body.bounds.x - GameHelper.getSpriteStrip(84).getWidth() - tileSize * 5 / 4, body.bounds.y + tileSize * 7 / 4, 100, true, -tileSize / 2, 0, true, false, false, 6000, false, 0, 84, (byte)0, false, 1, level.gameCanvas, 0, false, true);
	                				level.gameCanvas.addEntity(ent);
			            			ent = new Entity2(body.bounds.x - GameHelper.getSpriteStrip(83).getWidth() - tileSize * 5 / 4, body.bounds.y - tileSize * 3 / 2, 100, false, 0, 0, true, false, false, 400, false, 0, 83, (byte)0, false, 0, level.gameCanvas, 0, false, true);
			            			level.gameCanvas.addEntity(ent);
			            			actionStarted = true;
	            				}
	            				 
	            				if(timeSinceStart > 500L)
	            				{
	    	        				state = 2;
	    	        				stateStart = GameHelper.getTimerElapsed(1);
	    	        				body.setAction(2, stateStart);
	            				}	
	            				
	        					level.moveAndCollide(body, true, false, true);
	        					body.update();            				
	            				return;
			                	
	                		case 3:
	            				if(!actionStarted)  
	            				{                			
	                				ent = new Entity2(body.bounds.x - GameHelper.getSpriteStrip(82).getWidth() - tileSize * 5 / 4, body.bounds.y + tileSize * 7 / 4, 100, true, -tileSize / 2, 0, false, false, false, 6000, false, 0, 82, (byte)15, true, 1, level.gameCanvas, 0, false, true);
	                				level.gameCanvas.addEntity(ent);
			            			actionStarted = true;
	            				} 
	            				
	            				if(timeSinceStart > 500L)
	            				{
	    	        				state = 2;
	    	        				stateStart = GameHelper.getTimerElapsed(1);
	    	        				body.setAction(2, stateStart);
	            				}	
	            				
	        					level.moveAndCollide(body, true, false, true);
	        					body.update();            				
	            				return;
			                	
	                		case 4:
	            				if(!actionStarted)  
	            				{                			
	            					// Aims at the player's centre by scaling the offset vector to
	            					// three quarters of a tile with an integer square root.
	            					// Example: with 16-pixel tiles, an offset of (-30, 40) has
	            					// distance 50, giving (12 * -30 / 50, 12 * 40 / 50) = (-7, 9)
	            					// after truncation toward zero.
	            					int cannonX = body.bounds.x + tileSize * 8 - GameHelper.getSpriteStrip(77).getWidth() / 2, cannonY = body.bounds.y - GameHelper.getSpriteStrip(77).getHeight() / 2;
	            					int deltaX = player.bounds.x + player.bounds.width / 2 - cannonX;
	            					int deltaY = player.bounds.y + player.bounds.height / 2 - cannonY;
	            					int distance = GameHelper.integerSqrt(deltaX * deltaX + deltaY * deltaY);
	            					int xComp = (tileSize * 3 / 4) * deltaX / distance;
	            					int yComp = (tileSize * 3 / 4) * deltaY / distance;
	            					ent = new Entity2(cannonX, cannonY, 20, true, xComp, yComp, true, false, getDeltaX(body) < 0, 4000, false, 0, 77, (byte)0, false, 12, level.gameCanvas, 0, false, false);
	            					level.gameCanvas.addEntity(ent);
			            			actionStarted = true;
	            				} 
	            				
	            				if(timeSinceStart > 500L)
	            				{
	    	        				state = 2;
	    	        				stateStart = GameHelper.getTimerElapsed(1);
	    	        				body.setAction(2, stateStart);
	            				}	
	            				
	        					level.moveAndCollide(body, true, false, true);
	        					body.update();            				
	            				return;                			
	                	}
	                	
	                	level.moveAndCollide(body, true, false, true);
	                	body.update();
	                	return;
	                
            		case 9:
            			if(timeSinceStart % 400L < 100L)
            			{
            				level.gameCanvas.getEffects().addBlast(body.bounds.x + body.bounds.width / 2 + (int)(timeSinceStart % 80L) - 40, body.bounds.y + body.bounds.height / 2 + (int)(timeSinceStart % 50L) - 25);
            			}
            			
            			body.velocityX = 0;
            			break;
            		
            		default:
            			stateStart = GameHelper.getTimerElapsed(1);
        				state = 2;
        				body.setAction(2, stateStart);            			
            			break;
            				
            	}	
            	
            	level.moveAndCollide(body, true, false, true);
            	body.update();
            	return;
            	
            case 7:
            	System.out.println("Black Viper active");
            	switch(state)
            	{
	            	case 0:
	            		state = 2;
	            		break;
	            		
	            	case 2:
	            		// 800 ms after entering state 2, reset both lanes, refill any spent lane
	            		// health to 40 and choose the next phase.
	            		if(timeSinceStart > 800L)
            			{
	            			stateStart = GameHelper.getTimerElapsed(1);
	            			actionStarted = false;
	            			counter = 0;
	            			for(int index = 0; index < subStates.length; index++)
	            			{
	            				subStates[index] = 0;
	            				if(healths[index] <= 0)
	            				{
	            					healths[index] = 40;           					
	            				}
	            			}
	            			
	            			// Lane attack: direction chooses which fist starts. Direction 1 starts
	            			// lane 0 at the left fist and direction 0 starts lane 1 at the right
	            			// fist; the other lane starts later in state 7.
	            			if(subState == 0)
	            			{
	            				int select = GameHelper.randomInRange(0, 1);
	            		        state = 7;
	            		        direction = select;
	            		        if(direction == 1)
	            		        {
	            		        	ent = new Entity2(leftFist.x + (leftFist.width - GameHelper.getSpriteStrip(61).getWidth()) / 2, leftFist.y, -1, false, 0, shotSpeed, true, false, true, -1, false, 0, 61, (byte)0, true, 1, level.gameCanvas, 0, true, false);
	            		        	shotQueues[0].addElement(ent);
        							subStates[0] = 1;
	            		        }
	            		        else
	            		        {
	            		        	ent = new Entity2(rightFist.x + (rightFist.width - GameHelper.getSpriteStrip(61).getWidth()) / 2, rightFist.y, -1, false, 0, shotSpeed, true, false, true, -1, false, 0, 61, (byte)0, true, 1, level.gameCanvas, 0, true, false);
	            		        	shotQueues[1].addElement(ent);	
        							subStates[1] = 1;
	            		        }
	            		        
								body.setAction(2, stateStart);
	            			}
	            			else if(subState == 1)
	            			{
	            				subState = 0;
	            		        state = 7;
	            		        direction = GameHelper.randomInRange(0, 1);
	            		        if(direction == 0)
	            		        {
	            		        	body.setAction(3, stateStart);
	            		        }
	            		        else
	            		        {
	            		        	body.setAction(4, stateStart);	            		        	
	            		        }
	            			}
            			}
	            			
	            		break;
						
            		case 7:       		 		
            			if(body.getState() == 1)
            			{
            				// Body state 1 is the lane phase. After a 400 ms lead-in, each lane
            				// follows its own step in subStates[lane]: 1 extending, 2 stopped at
            				// the far wall, 3 retracting, 4 popping after destruction, 5 exposed
            				// and 8 finished. Both lanes share stateStart.
            				if(!actionStarted)
            				{
            					if(timeSinceStart > 400L)
            					{
            						actionStarted = true;
            					}
            				}
            				else
            				{
            		            int allDead = 1;

            		            for(int lane = 0; lane < shotQueues.length; lane++)
            		            {
            		            	// A lane that has not started gets its head segment after 1.8
            		            	// s.
            		            	if(subStates[lane] == 0 && timeSinceStart > 1800L && shotQueues[lane].size() == 0)
            		            	{
            		            		if(lane == 1)
            		            		{
            		            			ent = new Entity2(rightFist.x + (rightFist.width - GameHelper.getSpriteStrip(61).getWidth()) / 2, rightFist.y, -1, false, 0, shotSpeed, true, false, true, -1, false, 0, 61, (byte)0, true, 1, level.gameCanvas, 0, true, false);
            		            		}
            		            		else
            		            		{
            		            			ent = new Entity2(leftFist.x + (leftFist.width - GameHelper.getSpriteStrip(61).getWidth()) / 2, leftFist.y, -1, false, 0, shotSpeed, true, false, true, -1, false, 0, 61, (byte)0, true, 1, level.gameCanvas, 0, true, false);
            		            		}
            		            		
            		        			shotQueues[lane].addElement(ent);	
            	    					subStates[lane] = 1;		        			
            		            	}
            		            	
            		            	// An exposed lane closes after 6 s once the other lane is
            		            	// exposed or finished. Its zone is taken out of level.bgZones,
            		            	// and the player's updateGrab and advanceDash run with
            		            	// respawnFlag held at 1, but only when respawnFlag was 0.
            		            	if(subStates[lane] == 5 && timeSinceStart > 6000L && subStates[(lane + 1) % 2] >= 5)
            		            	{
            		            		subStates[lane] = 8;
            		            		// The last two bgZones slots belong to lanes 0 and 1.
            		            		int zoneIndex = level.bgZones.length - 2;
            		            		level.bgZones[zoneIndex + lane] = null;
            		            		if(player.respawnFlag == 0)
							            {
							                player.updateGrab();
							                player.respawnFlag = 1;
							                player.advanceDash();
							                player.respawnFlag = 0;
							            }
            		            	}
            					
                					if(shotQueues[lane].size() > 0)
                					{
		                				Entity2 currentShot = (Entity2)shotQueues[lane].firstElement();
                						// In step 4 one segment per update is removed from the
                						// head, each with a puff.
                						if(subStates[lane] == 4)
                						{
		                					level.gameCanvas.getEffects().addPuff(currentShot.bounds.x + currentShot.bounds.width / 2, currentShot.bounds.y + currentShot.bounds.height / 2, false);
                        					currentShot.destroy();	
                        					shotQueues[lane].removeElementAt(0);
                						}
                						else
                						{
	                						// Any active level entity that touches the head
	                						// segment damages the lane and is destroyed. When the
	                						// lane's health reaches zero the head is removed and
	                						// the lane enters step 4.
	                						for(int vsIndex = 0; vsIndex < level.entities.size(); vsIndex++)
	                        				{
	                        					Entity2 otherEnt = (Entity2)level.entities.elementAt(vsIndex);
			                					if(otherEnt.active && LevelScene.intersects(currentShot.bounds, otherEnt.bounds))
			                					{
			                						healths[lane] -= otherEnt.getDamage();
			                						if(!flashed[lane])
			                						{
			                							flashed[lane] = true;
			                							flashTimes[lane] = GameHelper.getTimerElapsed(1);
			                						}
			                						
			                						otherEnt.destroy();
			                						if(healths[lane] <= 0)
			                						{
			    	                					level.gameCanvas.getEffects().addPuff(currentShot.bounds.x + currentShot.bounds.width / 2, currentShot.bounds.y + currentShot.bounds.height / 2, false);
					                					shotQueues[lane].removeElementAt(0);
			                							currentShot.destroy();
			                							subStates[lane] = 4;
			                							break;
			                						}
			                					}
	                        				}
                						}
                					
                							// With every segment gone, the lane is exposed: its
                							// zone goes into level.bgZones and the timer restarts.
                							// timeSinceStart is zeroed as well, so every check
                							// still to run in this update, including the other
                							// lane's, sees the fresh timer.
                							if(shotQueues[lane].size() == 0 && subStates[lane] == 4)
	                						{
	                							subStates[lane] = 5;
			            		            	int zoneIndex = level.bgZones.length - 2;
	    	                					level.bgZones[zoneIndex + lane] = hitboxes[lane];
	                							stateStart = GameHelper.getTimerElapsed(1);
	                							timeSinceStart = 0;
	                						}               						
                					}

		                				// allDead stays 1 only if both lanes are in step 8.
		                				if(subStates[lane] != 8)
		                				{
		                					allDead = 0;
		                				}
		                				
                					for(int index = 0; index < shotQueues[lane].size(); index++)
                					{
                						Entity2 curShot = (Entity2)shotQueues[lane].elementAt(index);
                						// A segment touching the player calls checkRespawn. If the
                						// player then dies, the death time is recorded and the
                						// update ends before the body moves.
                						if(LevelScene.intersects(player.getHitBox(), curShot.getHitBox()))
                						{
			            					player.checkRespawn();
			            		            if(player.dead)
			            		            {
			                		            game.deathTimer = GameHelper.getTimerElapsed(1);
			            		            	return;
			            		            }
                						}
                						
                						if(subStates[lane] == 1)
                						{
	                						// The head stops three tiles from the far wall, with
	                						// lane 0 moving right and lane 1 moving left; break
	                						// leaves the other segments unmoved for this update.
	                						if(index == 0 && ((lane == 0 && curShot.bounds.x + curShot.bounds.width >= (columns - 3) * tileSize) || (lane == 1 && curShot.bounds.x <= 3 * tileSize)))
	                						{
	            								stateStart = GameHelper.getTimerElapsed(1);
												subStates[lane] = 2;
		                						curShot.velocityY = 0;
		                						curShot.velocityX = 0;
		                						break;
	                						}
                						
	                						// Segments fall until they reach their turning height,
	                						// then run toward the far wall. The lane whose index
	                						// equals direction, which is the one started second,
	                						// turns at 14 tiles down; the other turns four rows
	                						// above the level bottom.
	                						if(curShot.bounds.y >= (direction == lane ? tileSize * 14 : (rows - 4) * tileSize))
	                						{
	                							curShot.velocityY = 0;
	                							curShot.velocityX = (lane == 0 ? 1 : -1) * shotSpeed;
	                						}
	                						
	                						// The tail spawns a new strip-60 segment once its top
	                						// is a third of a fist below the fist's top, so the
	                						// chain keeps growing while it extends. The left
	                						// fist's y serves both lanes because the constructor
	                						// gives both fists the same y. The new segment becomes
	                						// the tail and is moved in this same loop; it starts
	                						// at fist height, so it does not spawn another.
	                						if(index == shotQueues[lane].size() - 1 && curShot.bounds.y > leftFist.y + leftFist.height / 3)
	                						{
	                							if(lane == 1)
	                							{
		    	            		        		ent = new Entity2(rightFist.x + (rightFist.width - GameHelper.getSpriteStrip(60).getWidth()) / 2, rightFist.y, -1, false, 0, shotSpeed, true, false, true, -1, false, 0, 60, (byte)0, true, 1, level.gameCanvas, 0, true, false);
	                							}
	                							else
	                							{
	                								ent = new Entity2(leftFist.x + (leftFist.width - GameHelper.getSpriteStrip(60).getWidth()) / 2, leftFist.y, -1, false, 0, shotSpeed, true, false, true, -1, false, 0, 60, (byte)0, true, 1, level.gameCanvas, 0, true, false);
	                							}
	                							
	        									shotQueues[lane].addElement(ent);	
	                						}
	                						
	                						level.moveAndCollide(curShot, true, true, true);
	                						curShot.update();                						
                						}
                						else if(subStates[lane] == 2)
                						{
                							// After 2 s at the wall, every segment's velocity is
                							// reversed so the chain retraces its path. The head
                							// had been stopped, so reversing leaves it at zero,
                							// and it is given its own speed back toward its fist.
                							if(timeSinceStart > 2000L)
                							{
                								Enumeration enumerator = shotQueues[lane].elements();
                								while(enumerator.hasMoreElements())
                								{
                									Drawable projectile = (Entity2)enumerator.nextElement();
                									projectile.velocityX = -projectile.velocityX;
                									projectile.velocityY = -projectile.velocityY;
                								}
                								
                								curShot.velocityX = (lane == 0 ? -1 : 1) * shotSpeed;
                								subStates[lane] = 3;
                							}
                						}
                						else if(subStates[lane] == 3)
                						{
                							// Retracting: a segment that passes back over its
                							// fist's centre is snapped onto it and sent upward.
                							// The tail is removed once it reaches the fist's upper
                							// third, and an emptied lane is finished.
                							if((lane == 0 && curShot.bounds.x < leftFist.x + (leftFist.width - curShot.bounds.width) / 2) || (lane == 1 && curShot.bounds.x > rightFist.x + (rightFist.width - curShot.bounds.width) / 2))
                							{
                								curShot.bounds.x = (lane == 0 ? leftFist.x : rightFist.x) + ((lane == 0 ? leftFist.width : rightFist.width) - curShot.bounds.width) / 2;
                								curShot.velocityX = 0;
                								curShot.velocityY = -shotSpeed;
                							}
                							
                							if(index == shotQueues[lane].size() - 1 && curShot.bounds.y <= leftFist.y + leftFist.height / 3)
                							{
                								shotQueues[lane].removeElementAt(index);
               									if(shotQueues[lane].size() == 0)
            									{
            										subStates[lane] = 8;
            									}               								
                							}
                							
	                						level.moveAndCollide(curShot, true, true, true);
	                						curShot.update();
                						}
                					}
            		            }
            				
            					// With both lanes finished, return to state 2 with action 1.
            					if(allDead != 0)
            					{
            						state = 2;
        		        			stateStart = GameHelper.getTimerElapsed(1);
        		        			body.setAction(1, stateStart);
            					}
            				}
            			}
            			else if(body.getState() == 2 || body.getState() == 3)
            			{
            				// Body states 2 and 3 are the flight. After 400 ms, subStates[0] goes
            				// through 3 (rise off the top), 1 (descend to mid-height and set
            				// flight health 100), 7 (loop and fire) and, when that health is gone,
            				// 8 (re-enter from above).
            				if(!actionStarted)
            				{
            					if(timeSinceStart > 400L)
            					{
            						actionStarted = true;
            					}
            				}
            				else
            				{
	            				switch(subStates[0])
	            				{
	            					case 0:
	            						subStates[0] = 3;
	            						break;
	            						
	                        		case 1:
	                        			if(body.bounds.y + body.bounds.height / 2 >= rows * tileSize / 2)
	                        			{
		                        			healths[0] = 100;
		                        			counter = 0;
	                        				body.velocityY = 0;
	                        				subStates[0] = 7;
	                        			}
	                        			else
	                        			{
	                        				body.velocityY = tileSize / 3;
	                        			}
	                        			
	                        			break;
	                        			
									case 3:
										// Rises until the body's bottom is a tile above the top of
										// the level.
										if(body.bounds.y + body.bounds.height <= -tileSize)
										{
											subStates[0] = 1;
										}
										else
										{
	                						body.velocityY = -tileSize / 3;
										}
	                        			
	                        			break;  
	                        			
	                        		case 7:
	                        			if(healths[0] > 0)
	                        			{
		                        			// counter advances by 4, so a volley goes out every 16
		                        			// updates. In body state 3 every second volley is the
		                        			// diagonal set and the others the orthogonal set.
		                        			if(counter % 64 == 0)
		                        			{
			                        			switch(body.getState())
			                        			{
			                        				case 2:
			                        					int xVel = GameHelper.randomInRange(-1, 1);
			                        					ent = new Entity2(body.bounds.x + (body.bounds.width - GameHelper.getSpriteStrip(86).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, tileSize / 4 * xVel, -tileSize / 3, true, false, true, 12000, false, 0, 86, (byte)16, false, 5, level.gameCanvas, 0, false, true);
			                        					level.gameCanvas.addEntity(ent);
			                        					break;
			                        					
													case 3:
			                        					if(counter % 128 == 0)
			                        					{
			                        						ent = new Entity2(body.bounds.x + (body.bounds.width - GameHelper.getSpriteStrip(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, tileSize * 7 / 20, -tileSize * 7 / 20, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, level.gameCanvas, 0, false, true);
			                        						level.gameCanvas.addEntity(ent);
			                        						ent = new Entity2(body.bounds.x + (body.bounds.width - GameHelper.getSpriteStrip(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, tileSize * 7 / 20, tileSize * 7 / 20, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, level.gameCanvas, 0, false, true);
			                        						level.gameCanvas.addEntity(ent);
			                        						ent = new Entity2(body.bounds.x + (body.bounds.width - GameHelper.getSpriteStrip(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, -tileSize * 7 / 20, tileSize * 7 / 20, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, level.gameCanvas, 0, false, true);
			                        						level.gameCanvas.addEntity(ent);
			                        						ent = new Entity2(body.bounds.x + (body.bounds.width - GameHelper.getSpriteStrip(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, -tileSize * 7 / 20, -tileSize * 7 / 20, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, level.gameCanvas, 0, false, true);
			                        						level.gameCanvas.addEntity(ent);			                        						
			                        					}
			                        					else
			                        					{
			                        						ent = new Entity2(body.bounds.x + (body.bounds.width - GameHelper.getSpriteStrip(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, 0, -tileSize / 2, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, level.gameCanvas, 0, false, true);
			                        						level.gameCanvas.addEntity(ent);
			                        						ent = new Entity2(body.bounds.x + (body.bounds.width - GameHelper.getSpriteStrip(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, tileSize / 2, 0, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, level.gameCanvas, 0, false, true);
			                        						level.gameCanvas.addEntity(ent);
			                        						ent = new Entity2(body.bounds.x + (body.bounds.width - GameHelper.getSpriteStrip(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, 0, tileSize / 2, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, level.gameCanvas, 0, false, true);
			                        						level.gameCanvas.addEntity(ent);
			                        						ent = new Entity2(body.bounds.x + (body.bounds.width - GameHelper.getSpriteStrip(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, -tileSize / 2, 0, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, level.gameCanvas, 0, false, true);
			                        						level.gameCanvas.addEntity(ent);			                        						
			                        					}
			                        					
			                        					break;			                        					
			                        			}	                        			
		                        			}
		                        			
		                        			// fly a looping path driven by the sine table
		                        			counter = (counter + 4) % 512;
		                        			// index is a triangle wave: counters 0 to 252 give
		                        			// themselves, 256 to 508 give 512 - counter, and % 256
		                        			// folds 256 to 0. The velocity is (sin, cos) divided
		                        			// by 768 / tileSize; with 16-pixel tiles the divisor
		                        			// is 48, so index 64 gives (256 / 48, SINE[128] / 48)
		                        			// = (5, 0).
		                        			int index = counter > 0xff ? 0x200 : 0;
		                        			index += (counter > 0xff ? -1 : 1) * counter;
		                        			index %= 256;
		                        			body.velocityX = SINE[index] / (768 / tileSize);
		                        			body.velocityY = SINE[(index + 64) % 256] / (768 / tileSize);
	                        			}
	                        			else
	                        			{
	                        				// Flight health gone: blast, then restart centred a
	                        				// tile above the top of the level and descend in step
	                        				// 8.
	                        				level.gameCanvas.getEffects().addBlast(body.bounds.x + body.bounds.width / 2, body.bounds.y + body.bounds.height / 2);
	                        				flashLeft = false;
	                        				body.velocityX = 0;
	                        				body.velocityY = tileSize / 3;
	                        				body.bounds.x = (columns * tileSize - GameHelper.getSpriteStrip(58).getWidth()) / 2;
	                        				body.bounds.y = -body.bounds.height - tileSize;
	                        				subStates[0] = 8;	                        				
	                        			}
	                        			
	                        			break;
	                        			
	                        		case 8:
	                        			// Stops at 3.5 tiles down, the y the constructor gives,
	                        			// and returns to state 2.
	                        			if(body.bounds.y >= tileSize * 7 / 2)
	                        			{
	                        				body.bounds.y = tileSize * 7 / 2;
	                    					body.velocityY = 0;
	    	        	        			state = 2;
	    	        	        			stateStart = GameHelper.getTimerElapsed(1);
	    	        	        			body.setAction(1, stateStart);    	                        				
	                        			}
	                        			
	                        			break;
	            				}
            				}
            			}
            			else if(body.getState() == 0)
            			{
            				state = 2;
            				body.velocityX = 0;
            				stateStart = GameHelper.getTimerElapsed(1);
            				body.setAction(1, stateStart);
            			}
            			
            			break;
            					            			
					case 9:
						if(timeSinceStart % 400L < 100L)
						{
							level.gameCanvas.getEffects().addBlast(body.bounds.x + body.bounds.width / 2 + (int)(timeSinceStart % 140L) - 70, body.bounds.y + (int)(timeSinceStart % 100L) - 25);
						}
						
						body.velocityX = 0;
						break;
						
					default:
	        			if(body.getState() == 0)
	        			{
	        				state = 2;
	        				body.velocityX = 0;
	        				stateStart = GameHelper.getTimerElapsed(1);
	        				body.setAction(1, stateStart);
	        			}
	        			
	        			break;
            	}
            	
            	level.moveAndCollide(body, true, true, true);
            	body.update();            	
            	break;	            	
			
    	}
    }

    /**
     * Renders the boss for its type through level.drawDrawable and level.drawTileSet at level
     * coordinates. A part guarded by expireFlash disappears only on the single frame that ends its
     * flash.
     */
    public final void draw(Graphics graphics)
    {
    	if(removed)
    	{
    		return;
    	}
    	
    	long now = GameHelper.getTimerElapsed(1);
	    switch(this.type)
	    {
		    case 0:
		    	level.drawDrawable(graphics, body, true);
		    	// In body state 5 the hands, arm, shield and fists are left out.
		    	if(body.getState() == 5)
		    	{
		    		return;
		    	}
	    	    
	    	    drawHands(graphics);
	    	    if(!expireFlash(0))
	    	    {
		    	    level.drawTileSet(graphics, body.bounds.x + arm.x, body.bounds.y + arm.y, GameHelper.getSpriteStrip(48), 0, true, false);
		    	    level.drawTileSet(graphics, body.bounds.x + shield.x, body.bounds.y + shield.y, GameHelper.getSpriteStrip(47), 0, true, false);
	    	    }
	    	    
	    	    if(sweepPending)
	    	    {
	    	    	return;
	    	    }
	    	    
		    	drawFists(graphics);
		        break;
		    	
		    case 4:
		    	level.drawTileSet(graphics, body.bounds.x, body.bounds.y, GameHelper.getSpriteStrip(242), 0, true, false);
		    	int animFrame;
		    	// While rising in state 1, the part entities that update spawns on arrival are
		    	// drawn here at the same offsets. Afterwards attackA shows frame 0 in state 2 and
		    	// frame 2 otherwise, and a part with no health left is not drawn.
		    	if(round == 1)
		    	{
		    		if(state == 1)
		    		{
		    			level.drawTileSet(graphics, attackA.x, attackA.y + 5, GameHelper.getSpriteStrip(248), 0, true, true);
		    			level.drawTileSet(graphics, attackA.x - tileSize * 6 / 4, attackA.y - tileSize * 9 / 4 + 5, GameHelper.getSpriteStrip(246), 0, true, true);
		    			level.drawTileSet(graphics, attackA.x + tileSize * 4 / 4, attackA.y - tileSize * 10 / 4 + 5, GameHelper.getSpriteStrip(245), 0, true, true);
		    			return;	    			
		    		}
		    		else if(!expireFlash(0) && hpLeft > 0)
		    		{
		    			animFrame = state == 2 ? 0 : 2;
		    			level.drawTileSet(graphics, attackA.x, attackA.y + 5, GameHelper.getSpriteStrip(248), animFrame, true, true);
		    			return;
		    		}
		    	}
		    	else if(round == 2)
		    	{
		    		if(state == 1)
		    		{
		    			level.drawTileSet(graphics, attackA.x, attackA.y + 5, GameHelper.getSpriteStrip(248), 0, true, true);
		    			level.drawTileSet(graphics, attackA.x - tileSize * 6 / 4, attackA.y - tileSize * 14 / 4 + 5, GameHelper.getSpriteStrip(246), 0, true, true);
		    			level.drawTileSet(graphics, attackA.x + tileSize * 4 / 4, attackA.y - tileSize * 23 / 8 + 5, GameHelper.getSpriteStrip(245), 0, true, true);
		    			return;
		    		}
		    		else
		    		{		    		
			    		if(!expireFlash(1) && hpRight > 0)
			    		{
			    			if(state == 8)
			    			{
			    				level.drawTileSet(graphics, attackB.x, attackB.y, GameHelper.getSpriteStrip(244), 2, true, false);
			    			}
			    			else
			    			{
				    			// attackB shows frame 2 while charging in state 8, frame 1 for 500
				    			// ms after lastActionTime, and frame 0 after that.
				    			animFrame = now - lastActionTime > 500L ? 0 : 1;
				    			level.drawTileSet(graphics, attackB.x, attackB.y, GameHelper.getSpriteStrip(244), animFrame, true, false);
			    			}
			    		}
			    		
			    		if(!expireFlash(0) && hpLeft > 0)
			    		{
			    			animFrame = state == 2 ? 0 : 2;
			    			level.drawTileSet(graphics, attackA.x, attackA.y + 5, GameHelper.getSpriteStrip(248), animFrame, true, true);
			    			return;
			    		}		    			
		    		}
		    	}
		    	
		        break;
		    	
		    case 5:
		    	if(!expireFlash(0))
		    	{
		    		level.drawDrawable(graphics, body, true);
		    	}
		    	
		    	if(body.getState() == 4)
		    	{
		    		return;
		    	}
		    	
		    	// Shakes the arm while firing. Before the first shot the offset grows by the strip
		    	// width per 800 ms, between shots it is half the width, and after the second shot
		    	// it shrinks from half the width to zero over 400 ms. Example: with width 32, 100
		    	// ms after the second shot gives 32 * 300 / 800 = 12.
		    	int vibrate = 0;
		    	if(body.getState() == 1 && subStates[0] == 7)
		    	{
		    		if(counter == 0)
		    		{
		    			vibrate = GameHelper.getSpriteStrip(55).getWidth() * (int)(now - stateStart) / 800;
		    		}
		    		else if(counter < 2)
		    		{
		    			vibrate = GameHelper.getSpriteStrip(55).getWidth() / 2;
		    		}
		    		else
		    		{
		    			if(now - stateStart < 400L)
		    			{
		    				vibrate = GameHelper.getSpriteStrip(55).getWidth() * (int)(400L - (now - stateStart)) / 800;
		    			}
		    		}
		    	}
		    	
		    	level.drawTileSet(graphics, body.bounds.x + arm.x + vibrate, body.bounds.y + arm.y, GameHelper.getSpriteStrip(55), 0, true, false);
		    	level.drawTileSet(graphics, body.bounds.x + shield.x, body.bounds.y + shield.y, GameHelper.getSpriteStrip(54), 0, true, false);
		    	
		    	// Fist frames cycle 1, 2, 1, 0 in 150 ms quarters of a 600 ms period; the right
		    	// fist uses frame 1 while punching.
		    	if(now % 600L < 150L)
		    	{
		    		animFrame = 1;
		    	}
		    	else if(now % 600L < 300L)
		    	{
	    			animFrame = 2;
		    	}
		    	else if(now % 600L < 450L)
		    	{
	    			animFrame = 1;
		    	}
		    	else
		    	{
		    		animFrame = 0;
		    	}
		    	
		    	level.drawTileSet(graphics, body.bounds.x + leftFist.x, body.bounds.y + leftFist.y, GameHelper.getSpriteStrip(56), animFrame, true, false);
		    	level.drawTileSet(graphics, body.bounds.x + rightFist.x, body.bounds.y + rightFist.y, GameHelper.getSpriteStrip(57), (body.getState() == 2 && subStates[0] == 7) ? 1 : 0, true, false);
		    	break; 
		    	
		    case 7:
		    	if(!expireFlash(0))
		    	{
		    		level.drawDrawable(graphics, body, true);
		    	}
		    	
		    	// The shield is hidden while flying in steps 1 and 7, and drawn at its absolute
		    	// position otherwise.
		    	if(state != 7 || (body.getState() != 2 && body.getState() != 3) || (subStates[0] != 1 && subStates[0] != 7))
		    	{
		    		level.drawTileSet(graphics, shield.x, shield.y, GameHelper.getSpriteStrip(59), 0, true, false);    		
		    	}
		    	
		    	for(int lane = 0; lane < shotQueues.length; lane++)
		    	{
		        	// A lane with no segments, or any lane outside the lane phase, shows its fist
		        	// box. An exposed lane uses frame 1 plus a strip-257 overlay on every other
		        	// frame. That overlay is drawn straight from the strip, so level.lastDrawX and
		        	// lastDrawY are added to its position here.
		        	if(shotQueues[lane].size() == 0 || body.getState() != 1)
		        	{
		        		int boxX = lane == 0 ? leftFist.x : rightFist.x, boxY = lane == 0 ? leftFist.y : rightFist.y;

		        		if(subStates[lane] == 5)
		        		{
		        			level.drawTileSet(graphics, boxX, boxY, GameHelper.getSpriteStrip(61), 1, true, false);
		        			blink[lane] = !blink[lane];
		        			if(!blink[lane])
		        			{
		        				GameHelper.getSpriteStrip(257).drawFrame(graphics, boxX + level.lastDrawX + GameHelper.getSpriteStrip(61).getWidth() / 2, boxY + tileSize * 4 + level.lastDrawY, 1, Graphics.TOP | Graphics.HCENTER);
		        			}  			
		        		}
		        		else
		        		{
		        			level.drawTileSet(graphics, boxX, boxY, GameHelper.getSpriteStrip(61), 0, true, false);       		
		        		}
		        	}
		        	else
		        	{
			        	// Segments are drawn tail first, so the head comes last; the head is left
			        	// out on the frame its lane's flash ends.
			        	for(int index = shotQueues[lane].size() - 1; index >= 0; index--)
			        	{
			        		if(index != 0 || !expireFlash(2 + lane))
			        		{
			        			level.drawDrawable(graphics, (Entity2)shotQueues[lane].elementAt(index), true);		        			
			        		}
			        	}	
		        	}
		    	}
		    	
		    	break;
		    	
		    default:
		    	if(!expireFlash(0))
		    	{
		    		level.drawDrawable(graphics, body, true);
		    	}
		    	
		        break;
	    }
    }

    /**
     * Draws type 0's fists and does nothing for other types. While the body moves, both fists bob:
     * (now - stateStart) % 300 / 150 is 0 for 150 ms and then 1, so 200 ms gives a 1-pixel drop.
     */
    public final void drawFists(Graphics graphics)
    {
    	if(removed)
    	{
    		return;
    	}
    	
    	long now = GameHelper.getTimerElapsed(1);
    	int deltaY;
        switch(type)
        {
        	case 0:
		    	if(body.getState() == 5)
		    	{
		    		return;
		    	}
		    	
        		deltaY = body.velocityX == 0 ? 0 : (int)((now - stateStart) % 300L / 150L);
        		level.drawTileSet(graphics, body.bounds.x + leftFist.x, body.bounds.y + leftFist.y + deltaY, GameHelper.getSpriteStrip(49), 0, true, true);
                level.drawTileSet(graphics, body.bounds.x + rightFist.x, body.bounds.y + rightFist.y + deltaY, GameHelper.getSpriteStrip(49), 0, true, false);
                return;
        }
    }

    // arm segments between the body and each fist; the frame depends on how far the fist is lowered
    private void drawHands(Graphics graphics)
    {
        int leftHeight = leftFist.y;
        int rightHeight = rightFist.y;
        int k;
        // k is the fist's depth in two-tile steps, capped at 2, and the frame is 2 - k. With
        // 16-pixel tiles the left fist rests at y 32 (frame 1), rises to 0 (frame 2) and slams to
        // 96, where k 3 is capped to frame 0.
        if((k = leftHeight / (tileSize * 2)) > 2)
        {
            k = 2;
        }
        for(int i = 0; i < 3; i++)
        {
            // Segments run from three tiles below the body's top toward the fist, at a third, a
            // half and the full drop for i = 0, 1 and 2. Their x steps inward by 4/3, 2/3 and 0
            // tiles.
            level.drawTileSet(graphics, body.bounds.x - GameHelper.getSpriteStrip(51).getWidth() / 3 + ((2 - i) * tileSize * 2) / 3, body.bounds.y + tileSize * 3 + (leftHeight - tileSize * 3) / (3 - i), GameHelper.getSpriteStrip(51), 2 - k, true, true);
        }

        if((k = rightHeight / (tileSize * 2)) > 2)
        {
            k = 2;
        }
        for(int i = 0; i < 3; i++)
        {
            level.drawTileSet(graphics, (body.bounds.x + body.bounds.width - (GameHelper.getSpriteStrip(51).getWidth() * 2) / 3) - ((2 - i) * tileSize * 2) / 3, body.bounds.y + tileSize * 3 + (rightHeight - tileSize * 3) / (3 - i), GameHelper.getSpriteStrip(51), 2 - k, true, false);
        }

    }

    /**
     * Applies a hit of amount to side 0 (left) or any other side (right), then runs the type's
     * reaction. Types 0, 5, 6 and 7 end the fight when hpLeft drops below 1, and type 4 when both
     * sides are spent. Ending sets finished and state 9, marks level time and adds scoreBonus to
     * the saved score. Types 0, 5 and 7 also set action 5, and type 6 sets action 8.
     */
    public final void onDamaged(int amount, int side)
    {
    	// Type 7 takes the common damage path only outside its flight, which is handled below.
    	if(type != 7)
    	{
    		applyDamage(amount, side);
    	}
    	
        switch(this.type)
        {
        default:
            break;

        case 0:
            if(hpLeft < 1)
            {
                this.finished = true;
                level.markTime(4000);
                state = 9;
                stateStart = GameHelper.getTimerElapsed(1);
                body.setAction(5, GameHelper.getTimerElapsed(1));
                level.gameCanvas.getEffects().addBlast(body.bounds.x + body.bounds.width / 2, body.bounds.y);
				game.game.saveGame.stats.score += scoreBonus;
            }
            break;

        case 5:
            // A side-0 hit queues a punch, except during the first 200 ms of the body state 2
            // punch step.
            if((GameHelper.getTimerElapsed(1) - stateStart >= 200L || body.getState() != 2) && side == 0 && subState == 0)
            {
                subState = 1;
            }
            if(hpLeft < 1)
            {
                this.finished = true;
                level.markTime(4000);
                state = 9;
                stateStart = GameHelper.getTimerElapsed(1);
                body.setAction(5, GameHelper.getTimerElapsed(1));
                level.gameCanvas.getEffects().addBlast(body.bounds.x + body.bounds.width / 2, body.bounds.y);
				game.game.saveGame.stats.score += scoreBonus;
            }
            break;

        case 4:
            // Round 1 ends when attackA's health runs out: the level is triggered, round 2
            // restarts from state 0, and both sides are set to 50 whatever the easy mode or
            // game-mode doubling.
            if(round == 1)
            {
	            if(hpLeft < 1)
	            {
	            	level.gameCanvas.getEffects().addBlast(attackA.x + attackA.width / 2, attackA.y + attackA.height / 2);
	            	level.gameCanvas.triggerAt(level.getScreenRect());
	                round = 2;
	                state = 0;
	                hpLeft = 50;
	                hpRight = 50;
	            }
            }
            else if(round == 2)
            {
	        	// Each destroyed part blasts once; the x != 0 test stops repeats once its
	        	// rectangle is zeroed, which also empties its hitbox.
	        	if(hpLeft < 1 && attackA.x != 0)
	            {
                	level.gameCanvas.getEffects().addBlast(attackA.x + attackA.width / 2, attackA.y + attackA.height / 2);		                		
                	attackA = new Rect(0, 0, 0, 0);
	            }

	        	if(hpRight < 1 && attackB.x != 0)
	            {
                	level.gameCanvas.getEffects().addBlast(attackB.x + attackB.width / 2, attackB.y + attackB.height / 2);		                		
                	attackB = new Rect(0, 0, 0, 0);
	            }	        	
	        	
	        	if(hpLeft < 1 && hpRight < 1)
	            {
	                level.gameCanvas.triggerAt(level.getScreenRect());
	                level.gameCanvas.triggerAt(level.getScreenRect());
	                finished = true;
	                level.markTime(6000);
	                state = 9;
	                stateStart = GameHelper.getTimerElapsed(1);
					game.game.saveGame.stats.score += scoreBonus;
	            }	        	
            }
	 
           break;

        case 6:
            if(hpLeft < 1)
            {
                this.finished = true;
                level.markTime(4000);
                state = 9;
                stateStart = GameHelper.getTimerElapsed(1);
                body.setAction(8, GameHelper.getTimerElapsed(1));
                level.gameCanvas.getEffects().addBlast(body.bounds.x + body.bounds.width / 2, body.bounds.y);
				game.game.saveGame.stats.score += scoreBonus;
            }
            break;
            
        case 7:
        	// During the flight only side-0 hits count, and they lower healths[0] rather than
        	// hpLeft. Otherwise the common damage applies, and a side-0 hit queues the flight
        	// through subState 1.
        	if(state == 7 && (body.getState() == 2 || body.getState() == 3))
        	{
        		if(side == 0)
        		{
        			if(!flashLeft)
        			{
        				flashLeft = true;
        				hitTimeLeft = GameHelper.getTimerElapsed(1);
        			}
        			
        			healths[0] -= amount;
        		}
        	}
        	else
        	{
        		applyDamage(amount, side);
        		if(side == 0)
        		{
        			subState = 1;
        		}
        	}
        	
        	// state != 9 keeps the ending, score bonus and save from repeating on later hits. Save
        	// record 0 is written once; a failure is printed, and the method then ends as it would
        	// on success.
        	if(hpLeft < 1 && state != 9)
        	{
        		this.finished = true;
                level.markTime(4000);
                state = 9;
                stateStart = GameHelper.getTimerElapsed(1);
                body.setAction(5, GameHelper.getTimerElapsed(1));
                level.gameCanvas.getEffects().addBlast(body.bounds.x + body.bounds.width / 2, body.bounds.y);
				game.game.saveGame.stats.score += scoreBonus;
				try 
				{
					GameHelper.writeRecord(0, game.game.saveGame.serialize());
					return;
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}				
        	}
        	
        	break;
        }
    }

    public final void deactivateFlag()
    {
        this.dead = true;
    }

    public final boolean isDead()
    {
        return this.dead;
    }

    public final boolean isFinished()
    {
        return this.finished;
    }

    public final int getType()
    {
        return this.type;
    }
    
    /**
     * Horizontal distance from the player's centre to this sprite's centre, positive when the
     * player is to the left. Example: sprite from 100 to 140 and player from 50 to 70 give 120 -
     * 60 = 60.
     */
    private int getDeltaX(Sprite sprite)
    {
    	return sprite.bounds.x + sprite.bounds.width / 2 - (player.bounds.x + player.bounds.width / 2);
    }

    /**
     * Vertical counterpart, positive when the player's centre is above the sprite's.
     */
    private int getDeltaY(Sprite sprite)
    {
    	return sprite.bounds.y + sprite.bounds.height / 2 - (player.bounds.y + player.bounds.height / 2);
    }
    
    /**
     * Sets shared defaults, then loads the sprite set, places the body and builds the part
     * rectangles for the given type. Health is 150 or 175, or 50 per side for type 4, and 3 in
     * easy mode. Type 7's easy value is 0, so its first hit outside the flight ends the fight.
     * gameMode 1 then doubles hpLeft but not hpRight.
     */
    public BossBattle(int type, Player2 player, LevelScene level, SideScrollingState game, Rect bounds)
    {
    	this.type = type;
    	this.player = player;
    	this.level = level;
    	this.game = game;
    	new Rect();
    	removed = false;
        dead = false;
        sweepPending = false;
        finished = false;
        handsRaised = false;
        body = null;
        state = 0; 
        stateStart = GameHelper.getTimerElapsed(1);   
        hitTimeLeft = 0L; 	
        hitTimeRight = 0L;
        // -1 makes type 5's first flip land on 0, and for type 6 it marks the leftward trip.
        direction = -1;
        tileSize = level.getTileSize();
        columns = level.getColumns();
        rows = level.getRows();
        swayCounter = 0;
        // With 16-pixel tiles swayAmount is 1 and bobAmount is 4, so type 4 shakes by one pixel
        // and moves four pixels a step vertically.
        swayAmount = tileSize / 10;
        bobAmount = tileSize / 4;
        inactive = false;
        lastActionTime = 0L;
        round = 1;
        sprites = new SpriteSet();
        // A tile count chosen by canvas width. Only type 5 uses it, placing its body's right edge
        // at the middle of that many tiles.
        int screenWidth = GameHelper.getCanvasWidth() == 176 ? 30 : 19;
        switch(this.type)
        {
        	case 0:
                sprites.load(62);
                body = new Sprite(sprites);
                body.setPosition(columns * tileSize / 2 - GameHelper.getSpriteStrip(46).getWidth() / 2, bounds.y - (GameHelper.getSpriteStrip(46).getHeight() + tileSize * 3 / 8));
                body.facingRight = true;
                body.active = true;
                if(Config.easyMode)
                {
                	hpLeft = 3;
                }
                else
                {
                	hpLeft = 150;
                }
                
                this.scoreBonus = 15000;
                shield = new Rect((GameHelper.getSpriteStrip(46).getWidth() - GameHelper.getSpriteStrip(47).getWidth()) / 2, tileSize * 3 - GameHelper.getSpriteStrip(47).getHeight(), GameHelper.getSpriteStrip(47).getWidth(), GameHelper.getSpriteStrip(47).getHeight());
                arm = new Rect((GameHelper.getSpriteStrip(46).getWidth() - GameHelper.getSpriteStrip(48).getWidth()) / 2, tileSize * 3 / 2, GameHelper.getSpriteStrip(48).getWidth(), GameHelper.getSpriteStrip(48).getHeight());
                // The fists hang half outside the body's left and right edges, two tiles down.
                leftFist = new Rect(-GameHelper.getSpriteStrip(49).getWidth() / 2, tileSize * 2, GameHelper.getSpriteStrip(49).getWidth(), GameHelper.getSpriteStrip(49).getHeight());
                rightFist = new Rect(GameHelper.getSpriteStrip(46).getWidth() - GameHelper.getSpriteStrip(49).getWidth() / 2, tileSize * 2, GameHelper.getSpriteStrip(49).getWidth(), GameHelper.getSpriteStrip(49).getHeight());
                xPositions = new int[6];
                // Slam stops as fractions of the arena width, alternating sides and closing in on
                // the middle. With 20 columns of 16 pixels they are 256, 96, 224, 128, 192 and
                // 160.
                xPositions[0] = columns * tileSize * 4 / 5;
                xPositions[1] = columns * tileSize * 3 / 10;
                xPositions[2] = columns * tileSize * 7 / 10;
                xPositions[3] = columns * tileSize * 2 / 5;
                xPositions[4] = columns * tileSize * 3 / 5;
                xPositions[5] = columns * tileSize / 2;
                sweepPending = false;
	    	        break;

            case 4:
            	attackA = new Rect(0, 0, 0, 0);
            	attackB = new Rect(0, 0, 0, 0);
                sprites.load(63);
                level.lockHorizontal();
                body = new Sprite(sprites);
                // Starts at the bottom of the level with hitboxes off; state 1 raises it.
                body.setPosition(bounds.x + tileSize * 5 / 2, rows * tileSize);
	            body.bounds.width = GameHelper.getSpriteStrip(242).getWidth();
	            body.bounds.height = GameHelper.getSpriteStrip(242).getHeight();
                body.facingRight = false;
                body.active = true;
                inactive = true;
                if(Config.easyMode)
                {
                	hpLeft = 3;
                	hpRight = 3;
                }
                else
                {
                	hpLeft = 50;
                	hpRight = 50;
                }
                scoreBonus = 10000;
                break;

                
            case 5:
            	sprites.load(65);
                body = new Sprite(sprites);
                // Starts above the screen by the body and fist heights; state 1 lowers it.
                body.setPosition(tileSize * screenWidth / 2 - GameHelper.getSpriteStrip(53).getWidth(), -GameHelper.getSpriteStrip(53).getHeight() - GameHelper.getSpriteStrip(56).getHeight());
                body.facingRight = true;
                body.active = true;
                if(Config.easyMode)
                {
                	this.hpLeft = 3;
                }
                else
                {
	                this.hpLeft = 150;
                }
                this.scoreBonus = 15000;
	            shield = new Rect(tileSize * 3 / 2, -tileSize, GameHelper.getSpriteStrip(54).getWidth(), GameHelper.getSpriteStrip(54).getHeight());
	            arm = new Rect(tileSize / 8, tileSize * 7 / 2 + 1, GameHelper.getSpriteStrip(55).getWidth(), GameHelper.getSpriteStrip(55).getHeight());
	            leftFist = new Rect(tileSize * 7 / 2, tileSize * 8, GameHelper.getSpriteStrip(56).getWidth(), GameHelper.getSpriteStrip(56).getHeight());
	            rightFist = new Rect(tileSize * 13 / 8, tileSize * 31 / 8, GameHelper.getSpriteStrip(57).getWidth(), GameHelper.getSpriteStrip(57).getHeight());
	            subStates = new byte[1];          
	            break;
	            
            case 6:
                sprites.load(64);
                body = new Sprite(sprites);
                body.setPosition(tileSize * 36, tileSize * 19 - GameHelper.getSpriteStrip(52).getHeight());
                body.active = true;
                body.facingRight = false;
                sweepPending = false;
                // The right three tiles of the body, two tiles high; getHitbox uses only its size.
                shield = new Rect(body.bounds.width - tileSize * 3, 0, tileSize * 3, tileSize * 2);
                if(Config.easyMode)
                {
	                hpLeft = 3;
                }
                else
                {
                	hpLeft = 150;
                }	
                scoreBonus = 15000;
                break;
                
            case 7:
                sprites.load(66);
                body = new Sprite(sprites);
                body.setPosition((columns * tileSize - GameHelper.getSpriteStrip(58).getWidth()) / 2, tileSize * 7 / 2);
                body.facingRight = true;
                body.active = true;
                if(Config.easyMode)
                {
                	this.hpLeft = 0;
                }
                else
                {
	                this.hpLeft = 175;
                }
                this.scoreBonus = 10000;
	            // Type 7's parts are placed in level coordinates rather than as offsets from body.
	            shield = new Rect((columns * tileSize - GameHelper.getSpriteStrip(59).getWidth()) / 2, tileSize * 8, GameHelper.getSpriteStrip(59).getWidth(), GameHelper.getSpriteStrip(59).getHeight());
	            arm = new Rect(columns * tileSize / 2 - tileSize * 2, tileSize * 8, tileSize * 4, GameHelper.getSpriteStrip(59).getHeight() * 3 / 4);
	            leftFist = new Rect(tileSize / 2, tileSize * 7 / 2, GameHelper.getSpriteStrip(61).getWidth(), GameHelper.getSpriteStrip(61).getHeight());
	            rightFist = new Rect(columns * tileSize - tileSize / 2 - GameHelper.getSpriteStrip(61).getWidth(), tileSize * 7 / 2, GameHelper.getSpriteStrip(61).getWidth(), GameHelper.getSpriteStrip(61).getHeight());
	            shotQueues = new Vector[2];
	            this.shotQueues[0] = new Vector(20);
	            this.shotQueues[1] = new Vector(20);
	            this.subStates = new byte[2];
	            this.subStates[0] = 0;
	            this.subStates[1] = 0;
				// Each lane's zone sits under its fist: half the fist's width and centred, one
				// tile high, starting a quarter tile above the fist's bottom.
				hitboxes = new Hitbox[2];
				hitboxes[0] = new Hitbox();
				hitboxes[0].rect = new Rect();
				hitboxes[0].rect.x = leftFist.x + leftFist.width / 4;
				hitboxes[0].rect.y = leftFist.y + leftFist.height - tileSize / 4;
				hitboxes[0].rect.width = leftFist.width / 2;
				hitboxes[0].rect.height = tileSize;
				hitboxes[1] = new Hitbox();
				hitboxes[1].rect = new Rect();
				hitboxes[1].rect.x = rightFist.x + rightFist.width / 4;
				hitboxes[1].rect.y = rightFist.y + rightFist.height - tileSize / 4;
				hitboxes[1].rect.width = rightFist.width / 2;
				hitboxes[1].rect.height = tileSize;	            	
	            healths = new int[2];
	            // Chain segments move half a tile per update.
	            shotSpeed = tileSize / 2;
	            flashed = new boolean[2];
	            flashTimes = new long[2];
	            blink = new boolean[2];
	            // Starting true means the first flip in draw gives false, so the overlay shows on
	            // the first exposed frame.
	            blink[0] = true;
	            blink[1] = true;
	            break;
	            		            
            default:
            	break;
        }	
        
        if (game.game.saveGame.gameMode == 1)
        {
            hpLeft *= 2;
        }
    }
}
