import javax.microedition.lcdui.Graphics;

/**
 * The player is driven by integer action codes through doAction. state selects how those codes are
 * read, and grounded picks whether the body and legs sets or the air set animate and draw.
 */
final class Player2 extends Drawable implements Entity
{
  /** Player's physics body size (pixels). */
  int size;
  /** Half the player size, used as the walking speed. */
  int half;
  // For indexing the actionIds and actionTimes arrays:
  public static final int BODY  = 0;
  public static final int LEGS  = 1;
  public static final int AIR   = 2;
  private static final int NUM_PLAYER_ACTIONS = 3;
  /** Current action of each sprite set. */
  int[] actionIds   = new int[NUM_PLAYER_ACTIONS];
  /** Time of last frame change for actions. */
  long[] actionTimes = new long[NUM_PLAYER_ACTIONS];
  public int state;
  // Player states:
  public static final int GRND = 0;
  public static final int JUMP = 1;
  public static final int DBLJ = 2;
  public static final int SLID = 3;
  public static final int STUN = 4;
  public static final int MELE = 5;
  public static final int CROU = 6;
  public static final int RUNG = 7;
  public static final int AIRF = 8;
  /** Whether the body and legs sprite sets are used instead of the air set. */
  boolean grounded;
  /** Number of chain links the chain extends per update. */
  public int stepSize;
  /** Maximum chain length in links. */
  public int fallLimit;
  /** Y-position of the chain's tip, -1 if not set. */
  int climbLimit;
  /** Y-position where the chain's tip stops, 0 if none. */
  int stopY;
  /** Maximum chain length in pixels. */
  int maxHeight;
  /** Whether the chain is still extending. */
  boolean chainExtending;
  /** Whether the chain keeps extending past its maximum length. */
  boolean diveRequested;
  /** Time the last jump or run started. */
  public long lastActionTime;
  /** Indicator circling the player. */
  public EffectTimer pointer;
  /** Timer for the attack flash. */
  EffectTimer flashEffect;
  /** A sideScroller instance, used to retrieve the level tile data. */
  public SideScrollingState game;
  /** Time the fall reached its last phase. */
  public long lastHitTime;
  /** Whether the player has crashed or not. */
  public boolean dead;
  /** Whether the player stands in water (legs hidden). */
  boolean landed;
  /** Guard BossBattle sets while it handles a hit (0 = none). */
  int respawnFlag;
  /** The time when the player died and started the blinking animation, -1 if blinking is not going. */
  public long pauseTimer;
  /** Blink phase while the pause timer runs. */
  public boolean blinkOn;
  /** Bounds saved when the fall started. */
  Rect savedBounds;
  /** Player animation sprite bundles. */
  public SpriteSet bodyAnim, legsAnim, airAnim;

  /**
   * Create a new player object.
   *
   * <p>This constructor creates and initializes all of the player's images/animations,
   * the level pointer for reading various level data, and other general flags/variables/etc.
   * It also prepares the player object to be in an idle state and allow movement.
   */
  public Player2(int playerSize, SideScrollingState scene)
  {
    // Store the player dimensions.
    size = playerSize;
    half = size / 2;

    // Store the game state.
    this.game = scene;

    // Create initial timers, if they don't exist yet.
    if (GameHelper.getTimerElapsed(1) == 0)
    {
      // Timer 1 supplies every time value in this class, and it is created here when it reads 0.
      GameHelper.newTimer();
    }

    // The chain stops at its maximum length.
    diveRequested = false;

    // Pick the sprite sets for the current skin.
    GameView saveGame = game.game.saveGame;

    // Setup the player's body animation.
    bodyAnim = new SpriteSet();
    // Skin 0 uses sprite sets 10–12, and any other skin uses 72–74.
    bodyAnim.load(saveGame.skin == 0 ? 10 : 72);

    // Setup the player's legs animation.
    legsAnim = new SpriteSet();
    legsAnim.load(saveGame.skin == 0 ? 11 : 73);

    // Setup the player's air animations.
    airAnim = new SpriteSet();
    airAnim.load(saveGame.skin == 0 ? 12 : 74);

    // Setup animation loop arrays(s).
    for (int i = 0; i < NUM_PLAYER_ACTIONS; ++i)
    {
      actionIds[i] = 0;
    }
    for (int i = 0; i < NUM_PLAYER_ACTIONS; ++i)
    {
      actionTimes[i] = GameHelper.getTimerElapsed(1);
    }

    // Initialize the player's state.
    state = GRND;
    grounded = true;

    // Initialize the active hitbox.
    bounds.width = GameHelper.getSpriteStrip(6).getFrameWidth();
    // The hitbox starts twice as tall as it is wide.
    bounds.height = bounds.width * 2;

    // Initialize the attack flash.
    flashEffect = new EffectTimer();
    flashEffect.duration = 200;
    flashEffect.frame = 0;
    flashEffect.frameCount = 2;
    flashEffect.startTime = GameHelper.getTimerElapsed(1);

    // Track the last time that an action was added.
    lastActionTime = 0;

    // The indicator is not shown yet.
    pointer = new EffectTimer();
    pointer.startTime = -1;
    lastHitTime = 0;

    // Track the player's death status and blink status.
    dead = false;
    pauseTimer = -1;
    blinkOn = false;

    // Scale player variables to the size of the player.
    stepSize = (10 * size) / 16;
    // These are scaled from a 16-pixel player: stepSize 10 and fallLimit 60 at size 16, and 5 and
    // 30 at size 8.
    fallLimit = (60 * size) / 16;

    // Put this to -1 to indicate that it hasn't been set yet.
    climbLimit = -1;

    // Maximum chain length in pixels.
    maxHeight = (fallLimit * GameHelper.getSpriteStrip(15).getFrameHeight());

    // Initialize the bounding box saved when falling.
    savedBounds = new Rect(-1, -1, -1, -1);
  }

  /**
   * Reset all of the player's action timers and IDs to 0.
   */
  public final void resetAnimations()
  {
    for (int i = 0; i < NUM_PLAYER_ACTIONS; ++i)
    {
      actionIds[i] = 0;
    }
    for (int i = 0; i < NUM_PLAYER_ACTIONS; ++i)
    {
      actionTimes[i] = GameHelper.getTimerElapsed(1);
    }
  }

  /**
   * Halt the player's current actions.
   */
  public final void stop()
  {
    startIdle();
  }

  /**
   * Handles a single player action.
   *
   * @param  a  Player action code to handle.
   */
  public final void doAction(int a)
  {
    // Chain code 10 is ignored while the level has a goal. Code 13 starts a fall from any state,
    // bypassing the state switch.
    if (a == 10 && game.level.goal != null)
    {
      return;
    }
    if (a == 13)
    {
      startFall();
      return;
    }
    // STUN and AIRF ignore every other code.
    switch (state)
    {
      case GRND:
      case JUMP:
        switch (a)
        {
          // STAND BY IDLING.
          case 0:
            startIdle();
            break;
          // STAND AIMING UP.
          case 1:
            state = GRND;
            actionIds[BODY] = 4;
            actionIds[LEGS] = 0;
            actionTimes[BODY] = actionTimes[LEGS] = GameHelper.getTimerElapsed(1);
            grounded = true;
            velocityX = 0;
            break;
          // START SLIDING.
          case 2:
            startSlide();
            break;
          // START WALKING.
          case 3:
          case 4:
            startWalk((a == 4));
            break;
          // WALK AIMING DIAGONALLY UP.
          case 5:
          case 7:
            // Set direction.
            facingRight = (a == 7);

            // Set animations.
            actionIds[BODY] = 2;
            actionTimes[BODY] = GameHelper.getTimerElapsed(1);
            // Start the legs animation unless already walking.
            if (state != JUMP)
            {
              actionIds[LEGS] = 1;
              actionTimes[LEGS] = GameHelper.getTimerElapsed(1);
            }

            // Apply new player logic.
            state = JUMP;
            velocityX = 0 + (half * (facingRight ? 1 : -1));
            grounded = true;

            break;
          // WALK AIMING DIAGONALLY DOWN.
          case 6:
          case 8:
            // Set direction.
            facingRight = (a == 8);

            // Set animations.
            actionIds[BODY] = 3;
            actionTimes[BODY] = GameHelper.getTimerElapsed(1);
            // Start the legs animation unless already walking.
            if (state != JUMP)
            {
              actionIds[LEGS] = 1;
              actionTimes[LEGS] = GameHelper.getTimerElapsed(1);
            }

            // Apply new player logic.
            state = JUMP;
            velocityX = 0 + (half * (facingRight ? 1 : -1));
            grounded = true;

            break;
          // START JUMPING.
          case 9:
            startJump();
            break;
          // START SHOOTING THE CHAIN.
          case 10:
          case 11:
          case 14:
            // Chain codes are ignored while landed is set.
            if (landed)
            {
              break;
            }
            startGrab(a);
            break;
          // START CLIMBING.
          case 12:
            tryClimb();
            break;
          // START MELEE ATTACKING.
          case 15:
            startAttack();
            break;
        }
        break;
      case DBLJ:
        switch (a)
        {
          // STOP MOVING SIDEWAYS.
          case 0:
          case 1:
          case 2:
            // Set to the correct air sprite.
            if (a == 1)
            {
              actionIds[AIR] = 4;
            }
            else
            {
              actionIds[AIR] = 1;
            }

            // Apply new player logic.
            velocityX = 0;
            break;
          // MOVE LEFT.
          case 3:
          case 5:
          case 6:
            // Set to the correct air sprite.
            if (a == 5)
            {
              actionIds[AIR] = 2;
            }
            else if (a == 6)
            {
              actionIds[AIR] = 3;
            }
            else if (a == 3)
            {
              actionIds[AIR] = 1;
            }

            // Apply new player logic.
            facingRight = false;
            velocityX = 0 - (half);
            break;
          // MOVE RIGHT.
          case 4:
          case 7:
          case 8:
            // Set to the correct air sprite.
            if (a == 7)
            {
              actionIds[AIR] = 2;
            }
            else if (a == 8)
            {
              actionIds[AIR] = 3;
            }
            else if (a == 4)
            {
              actionIds[AIR] = 1;
            }

            // Apply new player logic.
            facingRight = true;
            velocityX = 0 + (half);
            break;
          // START SHOOTING THE CHAIN.
          case 10:
          case 11:
            startGrab(a);
            break;
          // WALK RIGHT.
          case 16:
            startWalk(true);
            break;
          // WALK LEFT.
          case 17:
            startWalk(false);
            break;
        }
        break;
      case SLID:
        switch (a)
        {
          // STAND UP AND IDLE.
          case 0:
            // Get our hitbox properly placed.
            if (!facingRight)
            {
              // Undo the left shift from startSlide, then restore the standing box: width 1.5 ×
              // size, height 3 × size, top raised 2 × size. At size 16 that is 24×48 with y − 32.
              // The same block is repeated wherever SLID is left.
              bounds.x += (bounds.width / 2);
            }
            bounds.width = (size * 3) / 2;
            bounds.height = size * 3;
            bounds.y -= size * 2;

            startIdle();
            break;
          // STAND UP AND WALK.
          case 3:
          case 4:
            // Get our hitbox properly placed.
            if (!facingRight)
            {
              bounds.x += (bounds.width / 2);
            }
            bounds.width = (size * 3) / 2;
            bounds.height = size * 3;
            bounds.y -= size * 2;

            startWalk((a == 4));
            break;
          // IGNORED WHILE SLIDING.
          case 6:
          case 8:
            break;
          // START CLIMBING.
          case 12:
            tryClimb();
            break;
          // STAND UP AND WALK RIGHT.
          case 16:
            // Get our hitbox properly placed.
            if (!facingRight)
            {
              bounds.x += (bounds.width / 2);
            }
            bounds.width = (size * 3) / 2;
            bounds.height = size * 3;
            bounds.y -= size * 2;

            startWalk(true);
            break;
          // STAND UP AND WALK LEFT.
          case 17:
            // Get our hitbox properly placed.
            if (!facingRight)
            {
              bounds.x += (bounds.width / 2);
            }
            bounds.width = (size * 3) / 2;
            bounds.height = size * 3;
            bounds.y -= size * 2;

            startWalk(false);
            break;
        }
        break;
      case STUN:
        break;
      case MELE:
        switch (a)
        {
          // ATTACK FORWARD.
          case 0:
            startAttack();
            break;
          // ATTACK UP.
          case 1:
            startAttack();
            actionIds[BODY] = 14;
            actionTimes[BODY] = GameHelper.getTimerElapsed(1);
            grounded = true;
            break;
          // ATTACK DOWN.
          case 2:
            startAttack();
            actionIds[BODY] = 16;
            actionTimes[BODY] = GameHelper.getTimerElapsed(1);
            grounded = true;
            break;
          // DASH.
          case 3:
          case 4:
            startDash((a == 4));
            break;
          // ATTACK DIAGONALLY UP.
          case 5:
          case 7:
            startAttack();
            // Set direction.
            facingRight = (a == 7);

            // Set animations.
            actionIds[BODY] = 13;
            actionTimes[BODY] = GameHelper.getTimerElapsed(1);

            // Apply new player logic.
            grounded = true;
            break;
          // ATTACK DIAGONALLY DOWN.
          case 6:
          case 8:
            startAttack();
            // Set direction.
            facingRight = (a == 8);

            // Set animations.
            actionIds[BODY] = 15;
            actionTimes[BODY] = GameHelper.getTimerElapsed(1);

            // Apply new player logic.
            grounded = true;
            break;
          // START JUMPING.
          case 9:
            // Retain momentum.
            if (velocityX > 0)
            {
              // Dash momentum becomes full walk speed in the same direction, and zero stays zero.
              velocityX = 0 + (half);
            }
            else if (velocityX < 0)
            {
              velocityX = 0 - (half);
            }

            startJump();
            break;
          // START RUNNING.
          case 12:
            velocityY = 0;
            startRun();
            break;
          // DASH LEFT.
          case 17:
          // DASH RIGHT.
          case 16:
            startDash((a == 16));
            break;
        }
        break;
      case CROU:
        switch (a)
        {
          // CROUCH.
          case 0:
            startCrouch();
            break;
          // SWING UP.
          case 1:
            // Swing speed is half / 2 (4 pixels per update at size 16) and is applied by
            // adjustSlide.
            startSwing();

            // Move up.
            velocityY = 0 - (half / 2);
            break;
          // SWING DOWN.
          case 2:
            startSwing();

            // Move down.
            velocityY = 0 + (half / 2);
            break;
          // AIM BEHIND ONLY IF RIGHT FACING.
          case 3:
          case 5:
          case 6:
            // Codes 3, 5 and 6 point left, so they aim behind only when facing right. getWeaponBox
            // reads body frames 26–28 as backward aims.
            if (!facingRight)
            {
              break;
            }
            startCrouch();

            // Store our animation code(s).
            if (a == 5)
            {
              actionIds[BODY] = 26;
            }
            if (a == 3)
            {
              actionIds[BODY] = 27;
            }
            if (a == 6)
            {
              actionIds[BODY] = 28;
            }
            actionTimes[BODY] = GameHelper.getTimerElapsed(1);
            grounded = true;
            break;
          // AIM BEHIND ONLY IF LEFT FACING.
          case 4:
          case 7:
          case 8:
            if (facingRight)
            {
              break;
            }
            startCrouch();

            // Store our animation code(s).
            if (a == 7)
            {
              actionIds[BODY] = 26;
            }
            if (a == 4)
            {
              actionIds[BODY] = 27;
            }
            if (a == 8)
            {
              actionIds[BODY] = 28;
            }
            actionTimes[BODY] = GameHelper.getTimerElapsed(1);
            grounded = true;
            break;
          // START JUMPING.
          case 9:
            // Retain momentum.
            if (velocityX > 0)
            {
              velocityX = 0 + (half);
            }
            else if (velocityX < 0)
            {
              velocityX = 0 - (half);
            }

            startJump();
            break;
        }
        break;
      case RUNG:
        switch (a)
        {
          // STOP MOVING SIDEWAYS.
          case 0:
          case 1:
          case 2:
            velocityX = 0;
            break;
          // MOVE LEFT.
          case 3:
          case 5:
          case 6:
            facingRight = false;
            velocityX = 0 - (half);
            break;
          // MOVE RIGHT.
          case 4:
          case 7:
          case 8:
            facingRight = true;
            velocityX = 0 + (half);
            break;
          // START SHOOTING THE CHAIN.
          case 10:
          case 11:
            startGrab(a);
            break;
          // WALK RIGHT.
          case 16:
            startWalk(true);
            break;
          // WALK LEFT.
          case 17:
            startWalk(false);
            break;
        }
        break;
    }
  }

  /**
   * Updates the player.
   *
   * <p>This method updates the player's state, movement and animations.
   */
  public final void update()
  {
    // Chain, dash and swing movement run before the landing and animation checks, so those checks
    // see this update's position.
    long now = GameHelper.getTimerElapsed(1);

    // Extend or retract the chain.
    updateGrab();

    // Move while dashing.
    advanceDash();

    // Move while swinging.
    adjustSlide();

    // Animate the indicator, if applicable.
    updatePointer();

    // Mark the player crashed once the fall has settled long enough.
    if (state == AIRF && actionIds[AIR] == 10)
    {
      // land() switches to air frame 10 and records lastHitTime. 1500 ms after that, the player
      // counts as crashed.
      if ((now - lastHitTime) > 1500)
      {
        dead = true;
      }
    }

    // Check if the blinking is done of the dead player.
    if (pauseTimer > 0 && (GameHelper.getTimerElapsed(1) - pauseTimer) > 4000)
    {
      // Blinking lasts 4000 ms from startInvulnerable.
      pauseTimer = -1;
    }

    // While invulnerable, keep the pause timer running.
    if (Config.invulnerable)
    {
      // This runs after the expiry check above. While invulnerable, pauseTimer therefore stays
      // positive every update and isTimerRunning keeps returning true, and draw skips the
      // blinking.
      pauseTimer = 10000;
    }

    // Handle sliding ending midway.
    if (state == SLID && !jumpFinished)
    {
      // Get our hitbox properly placed.
      if (!facingRight)
      {
        bounds.x += (bounds.width / 2);
      }
      bounds.width = (size * 3) / 2;
      bounds.height = size * 3;
      bounds.y -= size * 2;

      startRun();
    }

    // Land on background zones, unless dashing or falling.
    if (state != MELE && state != AIRF && !jumpFinished)
    {
      // Landing on background zones is suppressed for 400 ms after lastActionTime, or 800 ms when
      // size is below 16.
      if ((GameHelper.getTimerElapsed(1) - lastActionTime) > 400 + (size < 16 ? 400 : 0))
      {
        // The probe is a strip half a size wide, centred on the player, reaching size pixels down
        // from the top edge. At size 16 it is 8×16.
        Rect d = new Rect(bounds);
        d.x += (bounds.width / 2) - (size / 4);
        d.width = size / 2;
        d.height = size;
        for (int i = 0; i < game.level.bgZones.length; ++i)
        {
          if (game.level.bgZones[i] != null && LevelScene.intersects(game.level.bgZones[i].rect, d) && velocityY >= 0)
          {
            // Stop and place on top.
            bounds.y = game.level.bgZones[i].rect.y - (size / 8);

            // Resume previous action.
            int oldId = actionIds[BODY];

            // Handle action.
            if (velocityX == 0)
            {
              // oldId is read before startAttack overwrites the body frame. An up aim (4) or a
              // downward direction is then reapplied as attack up (1) or attack down (2) in the
              // MELE state.
              startAttack();
              if (oldId == 4)
              {
                doAction(1);
              }
              else if (game.directionCode() == 2)
              {
                doAction(2);
              }
            }
            else if (game.keyHeld[0] || game.keyHeld[1] || game.keyHeld[2] || game.keyHeld[3])
            {
              // Moving with a direction key held stands in MELE and keeps a diagonal aim (body 2
              // becomes diagonal up, 3 becomes diagonal down). Moving with no key held starts a
              // dash instead.
              startAttack();
              if (oldId == 2)
              {
                doAction(facingRight ? 7 : 5);
              }
              else if (oldId == 3)
              {
                doAction(facingRight ? 8 : 6);
              }
            }
            else
            {
              startDash(facingRight);
            }
          }
        }
      }
    }

    // Update animations.
    if (grounded)
    {
      // Only the sprite sets in use advance, and the others keep their frame and time.
      AnimState tempAni = legsAnim.update(actionIds[LEGS], actionTimes[LEGS], now);
      actionIds[LEGS] = tempAni.frame;
      actionTimes[LEGS] = tempAni.time;
      tempAni = bodyAnim.update(actionIds[BODY], actionTimes[BODY], now);
      actionIds[BODY] = tempAni.frame;
      actionTimes[BODY] = tempAni.time;
    }
    else
    {
      AnimState tempAni = airAnim.update(actionIds[AIR], actionTimes[AIR], now);
      actionIds[AIR] = tempAni.frame;
      actionTimes[AIR] = tempAni.time;
    }
  }

  /**
   * Draws the player.
   *
   * <p>This method draws the player's sprites, the attack flash, the indicator and the chain.
   */
  public final void draw(Graphics g, int offsetX, int offsetY)
  {
    // Blink while the pause timer runs.
    int yAdj = 0;
    // Invulnerability keeps pauseTimer positive but always draws the player.
    if (Config.invulnerable)
    {
      blinkOn = false;
    }
    else if (pauseTimer > 0)
    {
      // Every other draw call returns early, which makes the player blink.
      if (blinkOn)
      {
        blinkOn = false;
        return;
      }
      else
      {
        blinkOn = true;
      }
    }

    // Bob the body while walking.
    if (state == JUMP && ((actionTimes[LEGS] % 600) > 300))
    {
      // The bob follows actionTimes[LEGS], the time of the last legs frame change, and raises the
      // body 1 pixel for 300 of every 600 ms of that value.
      yAdj = -1;
    }

    // Render the legs and body, or the air sprite, as appropriate.
    if (grounded)
    {
      if (!landed)
      {
        legsAnim.draw(g, actionIds[LEGS], (offsetX + bounds.x), (offsetY + bounds.y), facingRight);
      }
      else
      {
        // Bit 0x100 of the timer selects the frame, so it alternates every 256 ms.
        int frame = ((GameHelper.getTimerElapsed(1) & 0x100) > (255 >> 1) ? 0 : 1);
        GameHelper.getSpriteStrip(13).drawFrame(g, (offsetX + bounds.x), (offsetY + bounds.y + ((size * 3) / 2)), frame, Graphics.VCENTER | Graphics.LEFT);
      }
      bodyAnim.draw(g, actionIds[BODY], (offsetX + bounds.x), (offsetY + bounds.y + yAdj), facingRight);
    }
    else
    {
      if (!landed)
      {
        airAnim.draw(g, actionIds[AIR], (offsetX + bounds.x), (offsetY + bounds.y), facingRight);
      }
      else
      {
        int frame = ((GameHelper.getTimerElapsed(1) & 0x100) > (255 >> 1) ? 0 : 1);
        GameHelper.getSpriteStrip(13).drawFrame(g, (offsetX + bounds.x), (offsetY + bounds.y), frame, Graphics.VCENTER | Graphics.LEFT);
      }
    }

    // Draw the attack flash while it lasts.
    Rect weaponBounds;
    long deltaFlash = GameHelper.getTimerElapsed(1) - flashEffect.startTime;
    // The flash shows only within its duration and while getWeaponBox reports a direction.
    if (deltaFlash < flashEffect.duration && ((weaponBounds = getWeaponBox()).width != 0 || weaponBounds.height != 0))
    {
      int currentPg = 184;
      // Diagonal attacks use another sprite.
      int dAngle = game.directionCode();
      if (dAngle == 7 || dAngle == 8 || dAngle == 5 || dAngle == 6)
      {
        currentPg = 185;
      }

      GameHelper.getSpriteStrip(currentPg).drawFrame(g,
          offsetX + weaponBounds.x,
          offsetY + weaponBounds.y + yAdj, flashEffect.frame, Graphics.HCENTER | Graphics.VCENTER);
    }

    // If the pointer is alive.
    if (pointer.startTime != -1)
    {
      // Frames 6 and above are drawn as mirrored copies of frames 0–5: 7 becomes 1, 9 becomes 3,
      // 11 becomes 5.
      if (pointer.frame > 5)
      {
        // pointer.x is already in level coordinates, set by updatePointer, and velocityX is added
        // on top.
        GameHelper.getSpriteStrip(217).drawMirrored(g, (offsetX + pointer.x + velocityX), (bounds.y + (bounds.height / 2) + offsetY), (pointer.frame - 6), Graphics.VCENTER | Graphics.LEFT);
      }
      else
      {
        GameHelper.getSpriteStrip(217).drawFrame(g, (offsetX + pointer.x + velocityX), (bounds.y + (bounds.height / 2) + offsetY), pointer.frame, Graphics.VCENTER | Graphics.LEFT);
      }
    }

    // Draw the chain, if it is out.
    drawChain(g, offsetX, offsetY);
  }

  /**
   * <p>Completes the player's jumping action.
   *
   * <p>This method is called when the player lands on the ground
   * and resets all of the relevant player flags.
   *
   * @param y  The y-value to stand on.
   */
  public final void landOnTop(int y)
  {
    // Notify action conclusion.
    if (state == DBLJ || state == AIRF || state == RUNG)
    {
      // land() runs first, so the y rule below uses the state land() leaves. A jump or run becomes
      // a walk or idle and is placed by the first branch, while a fall stays AIRF.
      land();
    }

    // Stand on the given y-value.
    if (state != AIRF)
    {
      // The top edge sits 1.5 × size above the floor, so at size 16 it is y − 24.
      this.bounds.y = (y - ((size * 3) / 2));
    }
    else if (!landed)
    {
      // A falling player drops 2 × size once. landed stops this repeating on later calls.
      this.bounds.y += (size * 2);
    }

    // Mark as landed and stop vertical movement.
    landed = true;
    velocityY = 0;
  }

  /**
   * Completes the action that the player was last performing
   * (such as jump or run).
   */
  public final void land()
  {
    if (state == DBLJ || state == RUNG)
    {
      // Resume the previous action.
      int oldId = actionIds[BODY];

      // Handle action.
      if (velocityX == 0)
      {
        // oldId was read before startIdle or startWalk reset the body frame. An up aim (4) or a
        // diagonal aim (2, 3) is reapplied through doAction in the new state.
        startIdle();
        if (oldId == 4)
        {
          doAction(1);
        }
      }
      else
      {
        startWalk(facingRight);
        if (oldId == 2)
        {
          doAction(facingRight ? 7 : 5);
        }
        else if (oldId == 3)
        {
          doAction(facingRight ? 8 : 6);
        }
      }
    }
    else if (state == AIRF && actionIds[AIR] == 9)
    {
      // Only the first fall frame (9) switches to the settled frame 10, after which update marks
      // the player dead 1500 ms after lastHitTime.
      actionIds[AIR] = 10;
      actionTimes[AIR] = GameHelper.getTimerElapsed(1);
      velocityY = 0;
      velocityX = 0;
      lastHitTime = GameHelper.getTimerElapsed(1);
    }
    // This is set on every call, including states not handled above. startSlide requires it, and
    // startIdle only clears velocityY when it is set.
    jumpFinished = true;
  }

  /**
   * <p>Crouches if floor tiles are ahead at both head and feet height.
   */
  public final void hitWall()
  {
    if (state == AIRF)
    {
      return;
    }

    // Two size-tall probes sit one size ahead in the direction of motion, one at the head and one
    // at the feet. Both must hit flag-32 tiles to crouch, and with velocityX 0 both probe the
    // player's own column.
    Rect d = new Rect(bounds);
    Rect e = new Rect(bounds);
    if (velocityX > 0)
    {
      d.x += size;
      e.x += size;
    }
    else if (velocityX < 0)
    {
      d.x -= size;
      e.x -= size;
    }
    d.height = size;
    e.y += e.height - size;
    e.height = size;
    if (game.level.hasTileFlag(d, (byte) 32) && game.level.hasTileFlag(e, (byte) 32))
    {
      startCrouch();
    }
  }

  /**
   * Starts running if a wall tile is right below the player.
   */
  private void tryClimb()
  {
    // Probe the size-tall strip just below the feet. On a hit, the player is nudged down size/8
    // before running.
    Rect d = new Rect(bounds);
    d.y += d.height;
    d.height = size;
    if (game.level.hasTileFlag(d, (byte) 64))
    {
      bounds.y += size / 8;
      if (state == SLID)
      {
        // Get our hitbox properly placed.
        if (!facingRight)
        {
          bounds.x += (bounds.width / 2);
        }
        bounds.width = (size * 3) / 2;
        bounds.height = size * 3;
        bounds.y -= size * 2;
      }
      startRun();
    }
  }

  /**
   * Get a bounding box for use in collision detection with attacks.
   */
  public final Rect getHitBox()
  {
    Rect d = new Rect(bounds);
    // In DBLJ the hitbox takes the frame size of sprite strip 6, and other states use bounds
    // unchanged.
    if (state == DBLJ)
    {
      d.width = GameHelper.getSpriteStrip(6).getFrameWidth();
      d.height = GameHelper.getSpriteStrip(6).getFrameHeight();
    }
    return d;
  }

  /**
   * Get the attack's origin and direction.
   */
  public final Rect getWeaponBox()
  {
    Rect d;
    if (grounded)
    {
      d = new Rect(bodyAnim.frameRect(actionIds[BODY], facingRight));
    }
    else
    {
      d = new Rect(airAnim.frameRect(actionIds[AIR], facingRight));
    }
    d.x += bounds.x;
    d.y += bounds.y;
    // width and height carry the attack direction, not a size: ±size per axis, positive meaning
    // right or down. Both stay 0 when no aiming frame applies, which draw treats as no attack
    // flash.
    d.width = 0;
    d.height = 0;

    if (grounded)
    {
      if (state == GRND || state == JUMP || state == MELE || state == CROU)
      {
        switch (actionIds[BODY])
        {
          case 1:
          case 12:
            d.width = size * (facingRight ? 1 : -1);
            break;
          case 2:
          case 13:
            d.height = -size;
            d.width = size * (facingRight ? 1 : -1);
            break;
          case 3:
          case 15:
            d.height = size;
            d.width = size * (facingRight ? 1 : -1);
            break;
          case 4:
          case 14:
            d.height = -size;
            break;
          case 16:
            d.height = size;
            break;
          // Frames 26–28 aim behind the player, so the horizontal sign is reversed relative to
          // facing.
          case 26:
            d.height = -size;
            d.width = size * (facingRight ? -1 : 1);
            break;
          case 27:
            d.width = size * (facingRight ? -1 : 1);
            break;
          case 28:
            d.height = size;
            d.width = size * (facingRight ? -1 : 1);
            break;
        }
      }
    }
    else
    {
      if (state == SLID)
      {
        d.width = size * (facingRight ? 1 : -1);
      }
      else if (state == DBLJ)
      {
        // In the air the direction comes from game.directionCode() rather than from the body
        // frame.
        switch (game.directionCode())
        {
          case 0:
            d.width = size * (facingRight ? 1 : -1);
            break;
          case 1:
            d.height = -size;
            break;
          case 2:
            d.height = size;
            break;
          case 3:
          case 4:
            d.width = size * (game.directionCode() == 4 ? 1 : -1);
            break;
          case 5:
          case 7:
            d.height = -size;
            d.width = size * (game.directionCode() == 7 ? 1 : -1);
            break;
          case 6:
          case 8:
            d.height = size;
            d.width = size * (game.directionCode() == 8 ? 1 : -1);
            break;
        }
      }
    }
    return d;
  }

  public final boolean isSwimming()
  {
    return (state == STUN || state == MELE);
  }

  public final boolean isClimbing()
  {
    return (state == CROU);
  }

  /**
   * True while walking (JUMP) and in DBLJ, in GRND unless the body frame is 0, in SLID unless
   * landed, and in MELE or CROU only on their aiming frames.
   */
  public final boolean isFireHeld()
  {
    switch (state)
    {
      case GRND:
        if (actionIds[BODY] == 0)
        {
          return false;
        }
      // GRND with a body frame other than 0 falls through to here and returns true.
      case JUMP:
      case DBLJ:
        return true;
      case SLID:
        if (landed)
        {
          return false;
        }
        return true;
      case MELE:
        switch (actionIds[BODY])
        {
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
            return true;
          default:
            return false;
        }
      case CROU:
        switch (actionIds[BODY])
        {
          case 26:
          case 27:
          case 28:
            return true;
          default:
            return false;
        }
      default:
        return false;
    }
  }

  /**
   * Restart the attack flash, unless double jumping.
   */
  public final void startShooting()
  {
    // The flash is not restarted during DBLJ.
    if (state == DBLJ)
    {
      return;
    }
    flashEffect.startTime = GameHelper.getTimerElapsed(1);
  }

  /**
   * Starts falling.
   */
  private void startFall()
  {
    state = AIRF;
    grounded = false;
    actionIds[AIR] = 9;
    actionTimes[AIR] = GameHelper.getTimerElapsed(1);
    // The knockback runs against the facing direction at size/3, which with integer division is 5
    // pixels at size 16.
    velocityX = facingRight ? 0 - (size / 3) : 0 + (size / 3);
    // Upward launch speed is 5/4 × size (20 at size 16) while the level has a goal, and size
    // otherwise.
    if (game.level.goal != null)
    {
      velocityY = 0 - ((size * 5) / 4);
    }
    else
    {
      velocityY = 0 - (size);
    }
    landed = false;
    // This is copied before the hitbox shrinks below, so getSavedBounds returns the box from
    // before the fall.
    savedBounds = new Rect(bounds);

    // Shrink the hitbox to the air sprite.
    bounds.width = GameHelper.getSpriteStrip(9).getFrameWidth();
    int newHeight = GameHelper.getSpriteStrip(9).getFrameHeight();
    // The hitbox only ever shrinks. Raising y by the height lost keeps the bottom edge in place,
    // so going from 48 to 24 tall moves y down 24.
    if (bounds.height > newHeight)
    {
      int yAdjust = bounds.height - newHeight;
      bounds.height = newHeight;
      bounds.y += yAdjust;
    }
  }

  /**
   * Starts jumping.
   */
  private void startJump()
  {
    // Set up the player's jumping state.
    state = DBLJ;
    actionIds[AIR] = 0;
    actionTimes[AIR] = GameHelper.getTimerElapsed(1);
    // This equals −2 × half, which is −size for even sizes (−16 at size 16).
    velocityY = 0 - ((half * 8) / 4);
    jumpFinished = false;
    landed = false;
    grounded = false;
    lastActionTime = GameHelper.getTimerElapsed(1);
  }

  /**
   * Start sliding.
   */
  private void startSlide()
  {
    // Sliding starts only after the last jump has landed.
    if (!jumpFinished)
    {
      return;
    }
    state = SLID;
    grounded = false;
    actionIds[AIR] = 5;
    actionTimes[AIR] = GameHelper.getTimerElapsed(1);
    velocityX = 0;
    velocityY = 0;

    // Get our hitbox properly placed.
    bounds.width = GameHelper.getSpriteStrip(9).getFrameWidth();
    int newHeight = GameHelper.getSpriteStrip(9).getFrameHeight();
    if (bounds.height > newHeight)
    {
      int yAdjust = bounds.height - newHeight;
      bounds.height = newHeight;
      bounds.y += yAdjust;
    }
    // Facing left, the narrower box is shifted left by half its width. Leaving the slide adds half
    // the same width back.
    if (!facingRight)
    {
      bounds.x -= (bounds.width / 2);
    }
  }

  /**
   * Start idling.
   */
  private void startIdle()
  {
    // Player's now idling.
    actionIds[BODY] = 1;
    actionIds[LEGS] = 0;
    actionTimes[BODY] = actionTimes[LEGS] = GameHelper.getTimerElapsed(1);
    state = GRND;
    grounded = true;
    velocityX = 0;
    // Vertical speed is kept while a jump is still in progress, so idling mid-air does not stop
    // the fall.
    if (jumpFinished)
    {
      velocityY = 0;
    }
  }

  /**
   * Start running.
   */
  private void startRun()
  {
    // Player's now running.
    actionIds[BODY] = 0;
    actionIds[LEGS] = 20;
    actionTimes[BODY] = actionTimes[LEGS] = GameHelper.getTimerElapsed(1);
    state = RUNG;
    grounded = true;
    lastActionTime = GameHelper.getTimerElapsed(1);
  }

  /**
   * Start walking.
   */
  private void startWalk(boolean right)
  {
    facingRight = right;
    actionIds[BODY] = 1;
    actionTimes[BODY] = GameHelper.getTimerElapsed(1);
    // State JUMP is the walking state. The legs animation restarts only when walking starts, so a
    // change of direction mid-walk keeps its phase.
    if (state != JUMP)
    {
      actionIds[LEGS] = 1;
      actionTimes[LEGS] = GameHelper.getTimerElapsed(1);
    }
    state = JUMP;
    velocityX = 0 + (half * (facingRight ? 1 : -1));
    grounded = true;
  }

  /**
   * Start pulling up along the chain.
   */
  private void startPullUp()
  {
    // Nothing changes if the player is already pulling up (air frame 7 or 8).
    if (actionIds[AIR] == 7 || actionIds[AIR] == 7 || actionIds[AIR] == 8)
    {
    }
    else
    {
      state = STUN;
      actionIds[AIR] = 7;
      actionTimes[AIR] = GameHelper.getTimerElapsed(1);
      grounded = false;
      velocityX = 0;
    }
  }

  /**
   * Start shooting the chain.
   */
  private void startGrab(int a)
  {
    diveRequested = false;
    // Code 10 extends without a stop point, 11 keeps extending past the length limit, and 14 stops
    // a fixed distance below the screen top.
    if (a == 10)
    {
      stopY = 0;
    }
    else if (a == 11)
    {
      diveRequested = true;
    }
    else if (a == 14)
    {
      // The offset below the screen top is 38 pixels at size 8, and 4 × size otherwise (64 at size
      // 16).
      if (size == 8)
      {
        stopY = game.level.getScreenRect().y + ((size * 19) / 4);
      }
      else
      {
        stopY = game.level.getScreenRect().y + (size * 4);
      }
    }
    state = STUN;
    actionIds[AIR] = 6;
    actionTimes[AIR] = GameHelper.getTimerElapsed(1);
    grounded = false;
    velocityX = 0;
    // The tip starts one link above the player's top edge, and updateGrab extends it from there.
    climbLimit = bounds.y - GameHelper.getSpriteStrip(15).getFrameHeight();
    chainExtending = true;
  }

  /**
   * Start melee attack.
   */
  private void startAttack()
  {
    state = MELE;
    actionIds[BODY] = 12;
    actionIds[LEGS] = 4;
    actionTimes[BODY] = actionTimes[LEGS] = GameHelper.getTimerElapsed(1);
    grounded = true;
    velocityX = 0;
  }

  /**
   * Start dashing.
   */
  private void startDash(boolean right)
  {
    facingRight = right;
    actionIds[BODY] = 6;
    actionTimes[BODY] = GameHelper.getTimerElapsed(1);
    actionIds[LEGS] = 5;
    actionTimes[LEGS] = GameHelper.getTimerElapsed(1);
    state = MELE;
    // Dash speed is half the walk speed: ±4 at size 16.
    velocityX = 0 + (half * (facingRight ? 1 : -1)) / 2;
    grounded = true;
  }

  /**
   * Start crouching.
   */
  private void startCrouch()
  {
    state = CROU;
    actionIds[BODY] = 17;
    actionIds[LEGS] = 11;
    actionTimes[BODY] = actionTimes[LEGS] = GameHelper.getTimerElapsed(1);
    grounded = true;
    velocityX = 0;
    velocityY = 0;
  }

  /**
   * Start swinging.
   */
  private void startSwing()
  {
    actionIds[BODY] = 18;
    actionIds[LEGS] = 12;
    actionTimes[BODY] = actionTimes[LEGS] = GameHelper.getTimerElapsed(1);
    state = CROU;
    grounded = true;
  }

  /**
   * Move while swinging; jump or idle once no floor tile is beside the player.
   */
  private void adjustSlide()
  {
    if (state == CROU)
    {
      // Check if need to change y.
      if (velocityY == 0)
      {
        return;
      }
      // Step vertically, then probe one size-square ahead. Moving up with no flag-32 tile
      // above-ahead starts a jump, and moving down with none below-ahead returns to idle.
      bounds.y = (bounds.y + velocityY);

      Rect d = new Rect(bounds);
      d.x += (facingRight ? size : -size);
      d.y += -size;
      d.width = d.height = size;
      if (velocityY < 0)
      {
        if (game.level.hasTileFlag(d, (byte) 32))
        {
        }
        else
        {
          startJump();
        }
      }

      // Check below when moving down.
      d = new Rect(bounds);
      d.x += (facingRight ? size : -size);
      d.y += d.height;
      d.height = size;
      if (velocityY > 0)
      {
        if (game.level.hasTileFlag(d, (byte) 32))
        {
        }
        else
        {
          startIdle();
        }
      }
    }
  }

  /**
   * Move the dashing player, staying inside the level bounds.
   */
  public final void advanceDash()
  {
    if (state == MELE)
    {
      if (velocityX == 0)
      {
        return;
      }

      // Stay inside the level bounds.
      if (game.level.boundsMode == 0)
      {
        // boundsMode 0 limits the left side and 2 the right side. Only movement toward the limit
        // is blocked, and any other mode has no limit.
        if ((bounds.x + velocityX) < game.level.boundLimit)
        {
          if (velocityX < 0)
          {
            return;
          }
        }
      }
      else if (game.level.boundsMode == 2)
      {
        if ((bounds.x + bounds.width + velocityX) > game.level.boundLimit)
        {
          if (velocityX > 0)
          {
            return;
          }
        }
      }

      // Bounded, continue.
      bounds.x += (velocityX);

      // Keep dashing while on a background zone, else start running.
      Rect d = new Rect(bounds);
      // The probe is one size-square shifted half a size toward the facing side. Once it overlaps
      // no background zone, the dash ends in a run.
      d.x += ((facingRight ? size : -size) / 2);
      d.width = d.height = size;
      for (int i = 0; i < game.level.bgZones.length; ++i)
      {
        if (game.level.bgZones[i] != null && LevelScene.intersects(d, game.level.bgZones[i].rect))
        {
          return;
        }
      }
      velocityY = 0;
      startRun();
    }
  }

  /**
   * Extend the chain, or pull the player up along it.
   */
  public final void updateGrab()
  {
    if (state == STUN)
    {
      if (actionIds[AIR] == 6)
      {
        if (chainExtending)
        {
          // One update moves the tip by stepSize links, in pixels. With size 16 that is 10 times
          // the link frame height.
          int stepAmount = stepSize * (GameHelper.getSpriteStrip(15).getFrameHeight());
          Rect collisionRect = new Rect((getChainRect()).x, (getChainRect()).y - stepAmount, (getChainRect()).width, (getChainRect()).height + stepAmount);

          // Stop at the first background zone.
          for (int i = 0; i < game.level.bgZones.length; ++i)
          {
            // A zone overlapping the swept area shortens the step so the tip stops at that zone's
            // top edge. Only the first such zone in array order is used.
            if (game.level.bgZones[i] != null && LevelScene.intersects(game.level.bgZones[i].rect, collisionRect))
            {
              // Do not go too high.
              stepAmount -= game.level.bgZones[i].rect.y - collisionRect.y;
              break;
            }
          }

          // Limit to the maximum chain length.
          if ((getChainRect()).height + stepAmount > maxHeight)
          {
            // Trim the step so the chain never exceeds maxHeight. For example, height 580, step 40
            // and max 600 give a step of 20.
            stepAmount -= (getChainRect()).height + stepAmount - maxHeight;
          }
          this.climbLimit -= stepAmount;
        }
        else
        {
          // Retracting moves the tip back down by the same per-update step.
          this.climbLimit += stepSize * GameHelper.getSpriteStrip(15).getFrameHeight();
        }
        if (stopY != 0)
        {
          // stopY 0 means no stop point. Otherwise the tip is clamped to stopY, and reaching it
          // starts the pull-up before the length checks below run.
          if (climbLimit < stopY)
          {
            climbLimit = stopY;
          }
          if (climbLimit == stopY)
          {
            startPullUp();
            return;
          }
        }
        // diff is how far the tip sits above the player. Once it reaches fallLimit links, the
        // chain stops extending unless a dive was requested. With a dive, the chain keeps trying
        // to extend and the maxHeight clamp above holds it at full length. A negative diff means
        // the tip has retracted below the player's top edge.
        int diff = bounds.y - climbLimit;
        if (diff >= GameHelper.getSpriteStrip(15).getFrameHeight() * fallLimit)
        {
          if (!diveRequested)
          {
            chainExtending = false;
          }
          return;
        }
        else if (diff < 0)
        {
          // The chain is fully retracted, resume running.
          startRun();
          return;
        }
      }
      else if (actionIds[AIR] == 7 || actionIds[AIR] == 8)
      {
        // Pull the player up.
        if (bounds.y > climbLimit)
        {
          // Raise the player 25 pixels per update until the top edge reaches the tip, then place
          // the player above it.
          bounds.y -= 25;
          return;
        }
        int altY;
        // altY puts the player above the tip: 18 pixels at size 16, size + size/2 otherwise (12 at
        // size 8).
        if (size == 16)
        {
          altY = size + (size / 8);
        }
        else
        {
          altY = size + (size / 2);
        }
        bounds.y = climbLimit - altY;
        startAttack();
      }
    }
  }

  /**
   * Start the indicator circling the player.
   */
  public final void startPointer()
  {
    pointer.startTime = GameHelper.getTimerElapsed(1);
    pointer.duration = 12000;
    pointer.frame = 0;
    pointer.frameCount = 6;
    pointer.lastFrameTime = GameHelper.getTimerElapsed(1);
    pointer.x = 0;
  }

  /**
   * Advance the indicator around the player.
   */
  private void updatePointer()
  {
    // After the duration (12000 ms from startPointer) the indicator switches off, and startTime −1
    // marks it inactive.
    if ((GameHelper.getTimerElapsed(1) - pointer.startTime) > pointer.duration)
    {
      this.pointer.startTime = -1;
    }

    // Check the pointer animation. Cycling...
    if (this.pointer.startTime == -1)
    {
      return;
    }
    if ((GameHelper.getTimerElapsed(1) - this.pointer.lastFrameTime) > 50)
    {
      // There are eight orbit steps. Frames above 5 are drawn mirrored, so only strip frames 0–5
      // are used, and each step's x is taken from the current bounds.
      byte orbitFrames[] = {0, 1, 2, 7, 11, 9, 4, 3};
      int orbitX[] = {
          bounds.x + bounds.width, bounds.x + bounds.width,
          bounds.x, bounds.x - bounds.width,
          bounds.x - bounds.width, bounds.x - bounds.width,
          bounds.x, bounds.x + bounds.width};

      // Walking the pointer around the player.
      for (int i = 0; i < 8; ++i)
      {
        // Advance one step every 50 ms, wrapping from the last step back to the first. A frame not
        // in the list stays unchanged.
        if (this.pointer.frame == orbitFrames[i])
        {
          if (i + 1 < 8)
          {
            this.pointer.frame = orbitFrames[i + 1];
            this.pointer.x = orbitX[i + 1];
          }
          else
          {
            this.pointer.frame = orbitFrames[0];
            this.pointer.x = orbitX[0];
          }
          break;
        }
      }
      this.pointer.lastFrameTime = GameHelper.getTimerElapsed(1);
    }
  }

  /**
   * Start falling unless the indicator or the pause timer runs.
   */
  public final void checkRespawn()
  {
    // The player falls only when neither the indicator nor the blink timer runs and the player is
    // not invulnerable. An ongoing fall is not restarted, which would otherwise overwrite
    // savedBounds.
    if (pointer.startTime == -1 && pauseTimer <= 0)
    {
      {
        if (Config.invulnerable)
        {
          return;
        }
        if (state != AIRF)
        {
          startFall();
        }
      }
    }
  }

  /**
   * Draw the chain and its hook.
   */
  private void drawChain(Graphics g, int offsetX, int offsetY)
  {
    if (state == STUN && (actionIds[AIR] == 6 || actionIds[AIR] == 7 || actionIds[AIR] == 8))
    {
      // x holds the y of the next link. It starts one link above the player and links are drawn
      // upward while x is below the tip.
      int x = bounds.y - (GameHelper.getSpriteStrip(15).getFrameHeight());
      int counter = 0;
      while (x > climbLimit)
      {
        GameHelper.getSpriteStrip(15).drawFrame(g,
            (bounds.x + offsetX + airAnim.frameRect(actionIds[AIR], facingRight).x + (facingRight ? 0 : -2)),
            (x + offsetY + airAnim.frameRect(actionIds[AIR], facingRight).y), 0, Graphics.TOP | Graphics.LEFT);
        x -= GameHelper.getSpriteStrip(15).getFrameHeight();
        counter++;
      }
      int frame;
      // The hook uses frame 0 for a chain shorter than three links, frame 2 while pulling up, and
      // frame 1 otherwise. No hook is drawn with zero links.
      if (counter < 3)
      {
        frame = 0;
      }
      else if (actionIds[AIR] == 7 || actionIds[AIR] == 8)
      {
        frame = 2;
      }
      else
      {
        frame = 1;
      }

      if (counter != 0)
      {
        GameHelper.getSpriteStrip(14).drawFrame(g,
            (bounds.x + offsetX + airAnim.frameRect(actionIds[AIR], facingRight).x + (GameHelper.getSpriteStrip(15).getFrameWidth() / 2) + (facingRight ? 0 : -2)),
            (x + offsetY + airAnim.frameRect(actionIds[AIR], facingRight).y + (GameHelper.getSpriteStrip(15).getFrameHeight())),
            frame, Graphics.HCENTER | Graphics.BOTTOM);
      }
    }
  }

  /**
   * Get the chain's rect.
   */
  public final Rect getChainRect()
  {
    Rect d = new Rect();
    d.x = bounds.x + (bounds.width / 2) - (size / 4);
    d.y = this.climbLimit;
    d.width = size / 2;
    // Height is 0 while the tip is unset (−1). Otherwise it spans from the tip down to the hitbox
    // top.
    d.height = climbLimit == -1 ? 0 : getHitBox().y - climbLimit;
    return d;
  }

  /**
   * Set the chain's tip below the given y-value and pull the player up.
   */
  public final void hookChainAt(int y)
  {
    this.climbLimit = y;
    // The tip is placed one hook height plus one link height below y.
    this.climbLimit += GameHelper.getSpriteStrip(14).getFrameHeight() + GameHelper.getSpriteStrip(15).getFrameHeight();
    startPullUp();
  }

  public final boolean isFalling()
  {
    return (state == AIRF);
  }

  /**
   * Start the pause timer.
   */
  public final void startInvulnerable()
  {
    pauseTimer = GameHelper.getTimerElapsed(1);
  }

  public final boolean isTimerRunning()
  {
    return pauseTimer > 0;
  }

  public final Rect getSavedBounds()
  {
    return savedBounds;
  }
}
