/*
 * Runs one side-scrolling level: the host calls update once per tick and paint once per frame, and
 * passes keys to keyPressed and keyReleased. The first update builds the level through initLevel,
 * saves progress and picks the music. Later updates move the player, then check shots, enemies,
 * chains, pickups and zones against the shared LevelScene, and finally centre the camera on the
 * player. While subScreen is set (pause screen, menu or scripted TransitionScreen), it takes over
 * update, paint and input. Level changes go through scheduleLevel, after which update writes the
 * next level into the save data and asks the host for the "level" screen.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The host drives this object through the Attachable, Pausable and Entity methods. All gameplay
 * state sits in the fields below and in the LevelScene held in level.
 */
public final class SideScrollingState implements Attachable, Pausable, Entity
{
    /**
     * Host that owns the save data, settings and music state; it is set in the constructor or
     * through setGame.
     */
    public GameHost	game;
    public LevelScene		level;

    /**
     * Player centre as {x, y}, passed to level.updateCamera at the end of each gameplay tick and
     * when the player is placed at an entry zone.
     */
    int focus[] = new int[2];
    int lastFocus[] = new int[2];

    /**
     * When true, spawning stops once more than 3 enemies are on screen instead of more than 5, and
     * the level music is restarted on entry even if the same track is already playing.
     */
    protected boolean		simplifiedRender;

    /**
     * hintActive shows the level name over the game and freezes gameplay; levelEnding freezes
     * gameplay until update switches to the next level.
     */
    protected boolean		hintActive;
    protected boolean		levelEnding;
    /**
     * Timer-1 time at which the hint or the level ending started, or -1 when neither is timed.
     * While it is not -1, keyReleased swallows every key and keyPressed swallows keys that have no
     * sub-screen to go to.
     */
    protected long			hintTimer = -1;

    protected EffectsManager	effects;

    protected Player2		player;

    /**
     * Time of the last shot on timer 1; update compares it against the weapon's fireDelay to pace
     * firing.
     */
    protected long			lastShotTime;
    protected boolean		fireLocked;

    protected int			levelIndex;
    protected int			startMode;

    /**
     * targetLevel is the entry zone and exitTarget the level number that the next level starts
     * from; scheduleLevel sets both and update copies them into the save data.
     */
    protected int			targetLevel;
    protected int			exitTarget;
    /**
     * Stays -1 until the player leaves an inactive boss alive, when it becomes 1; level-transition
     * zones only fire while it is -1.
     */
    protected int			pendingAction;

    protected boolean		transitioning;
    /**
     * 0 while the player is alive; otherwise the timer-1 time of death, and respawnPlayer runs
     * once more than 10 ms have passed.
     */
    protected long			deathTimer;

    /**
     * Arrow blink phase, flipped every 200 ms in paint; arrows are drawn only while it is false.
     */
    protected boolean		blinkOn;
    protected long			lastBlinkTime;

    /**
     * World x positions of the arrows that point to background zones above the screen. It has 5
     * slots, and the first -1 ends the list.
     */
    protected int[]			arrowXs;

    /**
     * The host's save data, cached by initLevel; weapon, lives, score and checkpoint are read and
     * written through it.
     */
    protected GameView	saveGame;

    protected boolean		paused = false;
    public 	boolean 	active = false;
    /**
     * Set by onResume before the level exists, so that the first gameplay update opens the pause
     * screen.
     */
    public boolean		pendingMenu = false;

    /**
     * Screen that takes over paint, update and input while it is non-null. It may be the same
     * object as transition.
     */
    private Pausable		subScreen = null;
    /**
     * True while gotoScreen swaps screens; paint and update do nothing during that time.
     */
    private boolean			busy = false;

    /**
     * Current frame of the HUD weapon-swap animation. 0 means idle, and drawHud counts it up to
     * the strip's frame count and then back to 0.
     */
    public int 			swapFrame;
    public long swapTime;
    public BossBattle 			boss;
    /**
     * dirX and dirY are each -1, 0 or 1 and together give the direction that directionCode turns
     * into a player action.
     */
    public int 			dirX;
    public int 			dirY;

    /**
     * Scripted transition made by openTransition. It stays set while a pause screen covers it, so
     * closeSubScreen can go back to it.
     */
    private TransitionScreen	transition = null;


    /**
     * Timer-1 time of the last action 9 sent from keys 4 or 12. A second press within 300 ms sends
     * action 10 instead.
     */
    protected long		lastActionTime;
    /**
     * Flags for the four diagonal keys: index 0 for key 8, 1 for key 10, 2 for key 14 and 3 for
     * key 16. They stop a straight key's release from cancelling the direction a held diagonal
     * still sets.
     */
    protected boolean[]	keyHeld;

    /**
     * Only stores the 1-based level number and start mode. The level is built on the first update,
     * because initLevel needs the host's save data and timer.
     */
    public SideScrollingState (GameHost game, int level, int startMode)
    {
        if (this.game == null)
        {
            this.game = game;
        }

        GameHelper.showHint (null);

        this.lastActionTime = 0;

        keyHeld = new boolean[4];

        for (int i = 0; i < 4; i++)
            keyHeld[i] = false;

        this.levelIndex = level;
        this.startMode = startMode;
    }

    public final void setGame (Attachable obj)	{ game = (GameHost) obj; }


    /**
     * Draws black until the level exists, shows only the sub-screen while one is open, and
     * otherwise draws the world back to front with the HUD last.
     */
    public final void paint (Graphics g)
    {
        if (!active)
        {
            g.setColor (0x00000000);
            g.fillRect (0, 0, GameHelper.getCanvasWidth(), GameHelper.getCanvasHeight());
            return;
        }

        if (busy)	return;

        // The level name is drawn over the transition as well, so the hint stays visible during an
        // opening transition.
        if (subScreen != null)
        {
            subScreen.paint (g);

            if (hintActive && subScreen == transition)
                GameHelper.getFont (0).drawString (g, level.levelName, GameHelper.getCanvasWidth() / 2, GameHelper.getCanvasHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

            return;
        }


        //draw the level
        level.saveClip (g);
        // Every object below is culled against the visible world rectangle before it is drawn.
        level.drawTiles (g);

        Rect screen = level.getScreenRect();

        //draw static stuff first
        for (int i = 0; i < level.spikes.length; i++)
        {
            if (level.spikes[i] != null)
                if (LevelScene.intersects (level.spikes[i].bounds, screen))
                    level.drawDrawable (g, level.spikes[i], true);
        }

        for (int i = 0; i < level.chains.length; i++)
        {
            if (level.chains[i] != null)
            {
                for (int j = 0; j < level.chains[i].length; j++)
                    if (level.chains[i][j] != null)
                        if (LevelScene.intersects (level.chains[i][j].bounds, screen))
                            level.drawDrawable (g, level.chains[i][j], true);
            }
        }

        for (int i = 0; i < level.pickups.length; i++)
        {
            if (level.pickups[i] != null)
            {
                // In bounds mode 1 a pickup is drawn when it intersects the screen. Any pickup not
                // drawn that way, in any mode, is drawn if it overlaps the screen only
                // horizontally, so pickups above or below the view still pass the cull.
                if (level.boundsMode == 1 && LevelScene.intersects (level.pickups[i].bounds, screen))
                    level.drawDrawable (g, level.pickups[i], true);
                else if (LevelScene.overlapsX (level.pickups[i].bounds, screen))
                    level.drawDrawable (g, level.pickups[i], true);
            }
        }

        for (int i = 0; i < level.effects.length; i++)
        {
            if (level.effects[i] != null)
                if (LevelScene.intersects (level.effects[i].bounds, screen))
                    level.drawDrawable (g, level.effects[i], true);
        }

        // Enemies are drawn in two passes around the boss: background ones first, then the boss,
        // then those flagged foreground, so the latter cover the boss.
        for (int i = 0; i < level.enemies.length; i++)
        {
            if (level.enemies[i] != null && !level.enemies[i].finished)
                if (LevelScene.intersects (level.enemies[i].bounds, screen))
                    if (!level.enemies[i].foreground)
                        level.drawDrawable (g, level.enemies[i], true);
        }

        if (boss != null)
        {
            // A dead boss only draws its fists.
            if (!boss.isDead())
                boss.draw (g);
            else
                boss.drawFists (g);
        }

        for (int i = 0; i < level.enemies.length; i++)
        {
            if (level.enemies[i] != null && !level.enemies[i].finished)
                if (LevelScene.intersects (level.enemies[i].bounds, screen))
                    if (level.enemies[i].foreground)
                        level.drawDrawable (g, level.enemies[i], true);
        }

        if (level.goal != null)
            if (LevelScene.intersects (level.goal.bounds, screen))
                level.drawDrawable (g, level.goal, true);


        // Entities are the shots, particles and explosion pieces in the level's Vector, walked
        // here by Enumeration.
        for (Enumeration en = level.entities.elements(); en.hasMoreElements(); )
        {
            Entity2 e = (Entity2) en.nextElement();

            if (LevelScene.intersects (e.bounds, screen))
            {
                level.drawDrawable (g, e, true);
            }
        }

        // The player goes over all entities. Effects come next and are offset by the same draw
        // origin as the level.
        level.drawDrawable (g, player, true);	//draw player

        effects.draw (g, level.lastDrawX, level.lastDrawY);

        level.drawBorders (g);

        //handle drawing arrows
        if (arrowXs.length > 0)
        {
            if (GameHelper.getTimerElapsed (1) - lastBlinkTime > 200)
            {
                blinkOn = !blinkOn;
                lastBlinkTime = GameHelper.getTimerElapsed (1);
            }

            for (int i = 0; i < arrowXs.length; i++)
            {
                if (blinkOn)
                {
                    break;
                }

                int arrowX = arrowXs[i];

                if (arrowX != -1)
                    GameHelper.getSpriteStrip (257).drawFrame (g, arrowX + level.lastDrawX, level.getTileSize() / 2, 0, Graphics.TOP | Graphics.HCENTER);
                else
                    break;
            }
        }

        // The clip is restored before the HUD, so the score and weapon panel are not cut to the
        // level's viewport.
        level.restoreClip (g);

        //hud goes last
        drawScore (g);

        // The level name is drawn last so it sits above the HUD as well.
        if (hintActive)
            GameHelper.getFont (0).drawString (g, level.levelName, GameHelper.getCanvasWidth() / 2, GameHelper.getCanvasHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void update()
    {
        // On the first call the level is built and the hint starts. The call returns before any
        // gameplay so that timing starts from this tick.
        if (!active)
        {
            initLevel (levelIndex, startMode);
            hintActive = true;
            hintTimer = GameHelper.getTimerElapsed (1);
            busy = false;

            TextLookup.load();
            GameHelper.showHint (TextLookup.get (58));

            active = true;

            if (GameHelper.getSoundMode() != 0)
            {
                int musicTrack = game.currentMusic;
                // Music track per 0-based levelIndex (20 entries, indices 0 to 19). The track is
                // restarted when it differs from game.currentMusic or when simplifiedRender is
                // set. A -1 entry would leave the music as it is.
                int[] bgLookup = {159, 159, 159, 159,
                                  159, 160, 159, 159,
                                  156, 162, 162, 162,
                                  156, 160, 160, 156,
                                  165, 165, 165, 156,
                                 };

                if ( ( bgLookup[levelIndex] != musicTrack && bgLookup[levelIndex] != -1) || simplifiedRender)
                {
                    GameHelper.playSound (bgLookup[levelIndex], -1, false);
                    game.currentMusic = bgLookup[levelIndex];
                }
            }

            return;
        }

        // The check keeps a pause screen from replacing itself. A pending menu is opened only over
        // nothing or over a transition, and the flag is cleared either way.
        if (pendingMenu)
        {
            //do a little double check here to ensure the same menu doesn't get displayed twice
            if (subScreen == null || (subScreen != null && subScreen instanceof TransitionScreen))
            {
                if (transition != null)
                    transition.onResume();

                // Timer 1 stops while paused, so hint, death, chain and fire timers do not run on;
                // closeSubScreen resumes it.
                GameHelper.pauseTimer (1);

                resetDirection();
                subScreen = new PauseScreen (this, player.dead);
            }

            pendingMenu = false;
            return;
        }

        if (busy)
        {
            return;
        }

        if (subScreen != null)
        {
            subScreen.update();
            return;
        }


        // The timer is sampled once for the fire-rate check further down.
        long timer = GameHelper.getTimerElapsed (1);

        //if we are still displaying the "hint" screen, or "level ending" screen, don't update anything else in the game
        if (hintActive && hintTimer != -1)
        {
            if (GameHelper.getTimerElapsed (1) - hintTimer >= 2000)
            {
                hintActive = false;
                hintTimer = -1;
            }
        }

        //the level has ended: store where to continue and switch to the next level
        if (levelEnding && hintTimer != -1 && GameHelper.getTimerElapsed (1) - hintTimer >= 1000)
        {
            // The checkpoint is the highest index whose value is at most exitTarget. For example,
            // exitTarget 11 passes 1, 6, 7 and 10, giving checkpoint 3, and exitTarget -1 leaves
            // 0. The saved checkpoint only ever rises.
            final int[] checkpoints = { 1, 6, 7, 10, 12, 14, 17 };
            int checkpoint = 0;

            for (int cp = 0; cp < checkpoints.length; cp++)
            {
                if (exitTarget >= checkpoints[cp])
                    checkpoint = cp;
            }

            if (checkpoint > saveGame.checkpoint)
                saveGame.checkpoint = checkpoint;

            // The level is hidden and a repaint forced before the host switches, so the old level
            // is not drawn half torn down.
            Config.levelVisible = false;
            Config.canvas.repaint();
            Config.canvas.serviceRepaints();
            game.saveGame.nextLevel = exitTarget;		//the level to load next
            game.saveGame.entryZone = targetLevel;		//the zone to enter it from
            // The next level puts the player inside his entry zone, and grace keeps that zone from
            // firing at once.
            game.triggerGrace = true;
            game.gotoScreen ("level");

            return;
        }

        if (hintActive || levelEnding)
        {
            return;
        }

        // The respawn waits for the next tick after death has been recorded. respawnPlayer either
        // resets deathTimer to 0 or leaves for the death screen.
        if (deathTimer > 0 && GameHelper.getTimerElapsed (1) - deathTimer > 10)
        {
            respawnPlayer();
            return;
        }

        Rect screen = level.getScreenRect();

        //move the player - while swimming or climbing only the background zones below him are checked
        if (!player.isSwimming() && !player.isClimbing())
        {
            // Normal movement goes through the level's collision. The third argument tells it
            // whether a goal object exists.
            level.moveAndCollide (player, false, (level.goal != null), false);

            if (player.velocityY > 0)
            {
                //test other platform collisions here
                Rect playerBox = new Rect (player.bounds);
                // When falling, only the bottom tile-high strip of the player is tested against
                // platforms. For example, bounds y 100, height 32 and tile 16 give a box from y
                // 116 to 132.
                playerBox.y = playerBox.y + playerBox.height - level.getTileSize();
                playerBox.height = level.getTileSize();

                if (level.goal != null)
                {
                    // The goal starts moving up by half a tile per step once it has been pushed
                    // below its anchor while in state 0.
                    if (level.goal.state == 0 && level.goal.bounds.y > level.goal.anchor)
                    {
                        level.goal.state = 1;
                        level.goal.velocityY = -level.getTileSize() / 2;
                    }

                    // Landing snaps the player's feet to the goal's top and clears vertical speed.
                    if (LevelScene.intersects (playerBox, level.goal.bounds))
                    {
                        player.bounds.y = level.goal.bounds.y - player.bounds.height;
                        player.velocityY = 0;
                        player.land();
                    }
                }

                //has the player walked on a chain (if so, let it fall)
                for (int i = 0; i < level.chains.length; i++)
                {
                    if (level.chains[i] != null)
                    {
                        for (int j = 0; j < level.chains[i].length; j++)
                        {
                            if (level.chains[i][j] != null)
                            {
                                // A chain link's standing surface is one tile high and shifted
                                // down a quarter tile from the link's top.
                                Rect box = new Rect (level.chains[i][j].bounds);
                                box.height = level.getTileSize();
                                box.y += box.height / 4;

                                if (LevelScene.intersects (playerBox, box))
                                {
                                    player.bounds.y = box.y - player.bounds.height;
                                    player.velocityY = 0;
                                    player.land();

                                    // Landing on any link starts the fall timer of the chain's
                                    // head link once, while the head is in state 1 and has no fall
                                    // time yet. The break leaves only this chain's link loop.
                                    if (level.chains[i][0] != null)
                                        if (level.chains[i][0].state == 1)
                                            if (level.chains[i][0].fallTime == -1)
                                            {
                                                level.chains[i][0].startFall (GameHelper.getTimerElapsed (1));
                                                break;
                                            }
                                }

                            }
                        }
                    }
                }

                for (int i = 0; i < level.spikes.length; i++)
                {
                    if (level.spikes[i] != null)
                    {
                        // A spike's standing surface is the tile-high band starting one tile below
                        // the spike's top.
                        Rect box = new Rect (level.spikes[i].bounds);
                        box.height = level.getTileSize();
                        box.y += box.height;

                        if (LevelScene.intersects (playerBox, box))
                        {
                            player.bounds.y = box.y - player.bounds.height;
                            player.velocityY = 0;
                            player.land();
                        }
                    }
                }
            }
        }
        else
        {
            // While swimming or climbing, touching any background zone with the chain rect hooks
            // the player to that zone's top. The rest of the tick is then skipped.
            for (int j = 0; j < level.bgZones.length; j++)
                if (level.bgZones[j] != null)
                    if (LevelScene.intersects (level.bgZones[j].rect, player.getChainRect() ) )
                    {
                        player.hookChainAt (level.bgZones[j].rect.y);
                        return;
                    }
        }

        //update the arrows pointing to the background zones above the screen
        int numArrows = 0;

        // Detection band from the top of the player's jump reach up to the screen top, across the
        // screen width. Zones there get arrows; if the player's reach is below the screen top, the
        // band has no height.
        Rect detect = new Rect();

        detect.x = screen.x;
        detect.width = screen.width;
        detect.y = player.bounds.y - player.maxHeight;
        detect.height = screen.y - detect.y;

        for (int j = 0; j < level.bgZones.length; j++)
        {
            if (level.bgZones[j] != null)
            {
                Rect bgZone = level.bgZones[j].rect;

                if (!LevelScene.intersects (bgZone, detect))
                {
                    continue;
                }

                // The arrow sits at the zone edge nearest the player's centre, or at the centre
                // when he is under the zone. With zone x 300 and width 64: centre 200 gives 300,
                // centre 400 gives 364, and centre 320 gives 320.
                if (player.bounds.x + (player.bounds.width / 2) < bgZone.x)
                {
                    if (numArrows >= arrowXs.length)
                        break;

                    arrowXs[numArrows] = bgZone.x;
                    numArrows++;
                }
                else if (player.bounds.x + (player.bounds.width / 2) > bgZone.x + bgZone.width)
                {
                    if (numArrows >= arrowXs.length)
                        break;

                    arrowXs[numArrows] = bgZone.x + bgZone.width;
                    numArrows++;
                }
                else
                {
                    if (numArrows >= arrowXs.length)
                        break;

                    arrowXs[numArrows] = player.bounds.x + (player.bounds.width / 2);
                    numArrows++;
                }
            }
        }

        // Unused slots are set to -1 so paint stops at the end of this tick's list.
        for (int i = numArrows; i < arrowXs.length; i++)
        {
            arrowXs[i] = -1;
        }

        //update players gun
        if (player.isFireHeld() && (saveGame.stats.autoFire || fireLocked))
        {
            if (timer - lastShotTime > saveGame.stats.fireDelay + saveGame.stats.fireDelay / 10)
            {
                fireLocked = false;
                lastShotTime = timer;
                fireProjectile();
            }
        }

        if (boss != null && boss.isActive() )
        {
            boss.update();

            // Any hit during a boss fight counts as death here.
            if (player.dead || player.lastHitTime != 0 )
            {
                deathTimer = GameHelper.getTimerElapsed (1);
                return;
            }

            if (boss.isFinished() )
            {
                // Once the boss is finished and the level's own timer has stopped, its type
                // decides the next level and transition. Type 4 breaks out instead of returning,
                // so the rest of this tick still runs; types without a case do nothing.
                if (!level.isTimerRunning() )
                {
                    int action = boss.getType();

                    switch (action)
                    {
                        case 0:
                            scheduleLevel (10, 1);
                            return;

                        case 4:
                            boss.deactivate();
                            scheduleLevel (6, 1);
                            openTransition (8);
                            break;

                        case 5:
                            scheduleLevel (14, 1);
                            return;

                        case 6:
                            scheduleLevel (17, 1);
                            openTransition (10);
                            return;

                        case 7:
                            new Rect (0, 0, 0, 0);
                            openTransition (3);
                            return;
                    }
                }
            }
            else
            {
                // Contact with the boss is checked only while alive, and death is recorded at
                // once.
                if (!player.dead)
                {
                    boss.checkHit (player);

                    if (player.dead)
                    {
                        deathTimer = GameHelper.getTimerElapsed (1);
                        return;
                    }
                }
            }
        }
        else if (boss != null && !player.dead)
        {
            // Leaving an inactive boss alive sets pendingAction to 1, which from then on blocks
            // the level-transition zones below.
            pendingAction = 1;
            boss.deactivateFlag();
            boss.update();
        }

        //check to see if we've entered the special zone of this level
        if (!player.isFalling() && (!player.isTimerRunning() || Config.cheatsEnabled) && player.lastHitTime == 0)
        {
            if (level.safeZone != null && LevelScene.intersects (player.getHitBox(), level.safeZone.rect) )
            {
                switch (level.safeZone.type)
                {
                    case 0:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // Boss zone types create the battle only once.
                        if (boss == null)
                            boss = new BossBattle (level.safeZone.type, player, level, this, level.safeZone.rect);
                        break;

                    case 1:
                    case 2:
                        // Types 1 and 2 first lift the player two tiles above the zone, then fall
                        // through. 9999 asks scheduleLevel for the following level, and the zone
                        // type picks the transition script.
                        player.bounds.y = level.safeZone.rect.y - level.getTileSize() * 2;
                        //fall through
                    case 3:
                    case 8:
                        scheduleLevel (9999, 1);
                        openTransition (level.safeZone.type);
                        return;
                }
            }
        }

        // Falling below the last row or past the level bound starts the death timer right after
        // checkRespawn. A player who died some other way gets his timer started here if it is
        // still 0.
        if (!player.dead && (player.bounds.y > level.getRows() * level.getTileSize() || level.isPastBound (player.bounds.y + player.bounds.height)) )
        {
            player.checkRespawn();
            deathTimer = GameHelper.getTimerElapsed (1);
        }
        else if (player.dead && deathTimer == 0)
            deathTimer = GameHelper.getTimerElapsed (1);

        spawnFromGenerators();

        // Player shots are destroyed once outside the screen widened by five tiles on each side;
        // with tile 16 that is 80 pixels each way.
        Rect inScreen = new Rect (screen.x - level.getTileSize() * 5, screen.y, screen.width + level.getTileSize() * 10, screen.height);

        //run through entities list, checking for entity->boss, entity->enemy & entity->player intersections
        for (int i = 0; i < level.entities.size() && !player.dead; i++)
        {
            Entity2 e = (Entity2)level.entities.elementAt (i);
            Rect me = new Rect (e.getHitBox() );

            if (me.width > 0 && e.fromPlayer)
            {
                if (!LevelScene.intersects (me, inScreen) )
                    e.destroy();

                if (boss != null && boss.isActive() )
                {
                    // Each player shot is tested against the boss's two hitboxes, and each hit
                    // destroys the shot.
                    for (int j = 0; j < 2; j++)
                    {
                        if (!boss.isFinished() && LevelScene.intersects (me, boss.getHitbox (j) ) )
                        {
                            boss.onDamaged (e.getDamage(), j);

                            e.destroy();
                        }
                    }
                }

                //shot containers release their powerup
                for (int j = 0; j < level.pickups.length; j++)
                {
                    // A struck container of kind 2 releases only in state 1. Its PowerupDrop goes
                    // into the first free effects slot, centred on the container's tile. If no
                    // slot is free the drop is lost, but the container is still removed.
                    if (level.pickups[j] != null && LevelScene.intersects (me, level.pickups[j].bounds) && (level.pickups[j].getKind() != 2 || level.pickups[j].state == 1))
                    {
                        PowerupDrop drop = new PowerupDrop ((byte) 0, level.pickups[j].getContents(), 234);
                        drop.bounds.x = level.pickups[j].bounds.x - GameHelper.getSpriteStrip (234).getFrameWidth() / 2 + level.getTileSize() / 2;
                        drop.bounds.y = level.pickups[j].bounds.y;

                        for (int k = 0; k < level.effects.length; k++)
                        {
                            if (level.effects[k] == null)
                            {
                                level.effects[k] = drop;
                                break;
                            }
                        }

                        effects.addPuff (drop.bounds.x + GameHelper.getSpriteStrip (234).getFrameWidth() / 2, level.pickups[j].bounds.y, false);
                        level.pickups[j] = null;
                    }
                }

                for (int j = 0; j < level.enemies.length; j++)
                {
                    if (level.enemies[j] == null)
                        continue;

                    if (!LevelScene.intersects (me, level.enemies[j].getHitBox() ) )
                        continue;

                    // Hidden enemies and spent shots are skipped.
                    if (level.enemies[j].isHidden() || e.isSpent() )
                        continue;

                    int damage = e.getDamage();

                    // A non-piercing shot against an enemy that can take harm loses a hit point.
                    // While points remain it just damages the enemy. At zero it bursts or explodes
                    // by its impact value, is removed, and i steps back so the next entity is not
                    // skipped.
                    if (!e.isPiercing() && !level.enemies[j].isHarmless() )
                    {
                        e.hitPoints--;

                        if (e.hitPoints > 0)
                        {
                            level.enemies[j].takeHit (damage);
                            continue;
                        }

                        if (e.getImpact() == 12)
                        {
                            spawnBurst (e.bounds.x, e.bounds.y, true);
                        }
                        else if (e.getImpact() == 11)
                        {
                            spawnExplosion (e.bounds.x, e.bounds.y);
                        }

                        level.entities.removeElementAt (i);
                        e.destroy();
                        i--;
                    }

                    // Piercing shots, and the shot that just ran out, deal their damage here.
                    level.enemies[j].takeHit (damage);

                    // If the removed shot was at index 0, i is now -1; the enemy loop ends, and
                    // the outer i++ brings i back to 0.
                    if (i < 0)
                        break;
                }
            }
            else if (me.width > 0 && !e.fromPlayer)
            {
                // Enemy shots with impact 12 break every spike they touch, and the shot is
                // destroyed if it broke at least one.
                if (e.getImpact() == 12)
                {
                    //enemy projectiles of this kind break spikes
                    boolean hitSpike = false;

                    if (level.spikes != null)
                    {
                        for (int j = 0; j < level.spikes.length; j++)
                        {
                            if (level.spikes[j] != null && LevelScene.intersects (me, level.spikes[j].getHitBox()) && !e.isSpent())
                            {
                                Rect spikeBox = new Rect (level.spikes[j].getHitBox());
                                effects.addShards (spikeBox.x + spikeBox.width / 2, spikeBox.y);
                                level.spikes[j] = null;
                                hitSpike = true;
                            }
                        }
                    }

                    if (hitSpike)
                        e.destroy();
                }
                else if (e.getImpact() == 14)
                {
                    // Enemy shots with impact 14 cancel against player shots. Both are destroyed,
                    // except that a piercing player shot survives.
                    for (int j = 0; j < level.entities.size() && !player.dead; j++)
                    {
                        Entity2 other = (Entity2) level.entities.elementAt (j);

                        if (other.fromPlayer && e.isActive() && LevelScene.intersects (e.bounds, other.bounds))
                        {
                            effects.addPuff (e.getHitBox().x + e.getHitBox().width / 2, e.getHitBox().y, true);
                            e.destroy();

                            if (!other.isPiercing())
                                other.destroy();
                        }
                    }
                }

                // A live enemy shot touching the player goes through checkRespawn, which decides
                // whether he dies.
                if (!e.isSpent() && LevelScene.intersects (player.getHitBox(), e.getHitBox()))
                {
                    player.checkRespawn();

                    if (player.dead)
                    {
                        deathTimer = GameHelper.getTimerElapsed (1);
                        return;
                    }
                }
            }
        }

        //check for player collisions with enemies
        Rect box = new Rect (player.getHitBox() );

        if (!player.dead)
        {
            for (int i = 0; i < level.enemies.length; i++)
            {
                if (level.enemies[i] == null)
                    continue;

                // Dead, harmless and hidden enemies never hurt on contact.
                if (level.enemies[i].isDead() || level.enemies[i].isHarmless() || level.enemies[i].isHidden() )
                    continue;

                if (LevelScene.intersects (box, level.enemies[i].bounds) )
                {
                    player.checkRespawn();

                    if (player.dead)
                    {
                        deathTimer = GameHelper.getTimerElapsed (1);
                        return;
                    }
                }
            }
        }

        //check for player collisions with level-transition triggers
        boolean touchingTrigger = false;

        if (!player.dead)
        {
            for (int i = 0; i < level.hazardZones.length; i++)
            {
                if (level.hazardZones[i] == null)
                    continue;

                if (LevelScene.intersects (level.hazardZones[i].rect, player.bounds) )
                {
                    touchingTrigger = true;

                    // A zone fires only when grace is off, its resource is positive and not 9998,
                    // and no boss has been left behind. Its resource is the level and its value
                    // the entry zone. The tick returns even if scheduleLevel was skipped because a
                    // timed hint is running.
                    if (!game.triggerGrace && level.hazardZones[i].resource > 0 && pendingAction == -1)
                        if (level.hazardZones[i].resource != 9998)
                        {
                            if (hintTimer == -1)
                                scheduleLevel (level.hazardZones[i].resource, level.hazardZones[i].value);
                            return;
                        }
                }
            }
        }

        // Grace ends once the player stands in no trigger zone, so he must leave his entry zone
        // before it can fire.
        if (!touchingTrigger && game.triggerGrace)
            game.triggerGrace = false;


        for (int i = 0; i < level.chains.length; i++)
        {
            if (level.chains[i] != null)
            {
                // A head link that was set off waits 1000 ms, then restarts its timer and enters
                // state 0, which starts the link-by-link collapse below.
                if (level.chains[i][0] != null && level.chains[i][0].state == 1)
                {
                    if (level.chains[i][0].fallTime == -1)			//this chain hasn't been set off yet
                        continue;
                    else
                    {
                        if ( (GameHelper.getTimerElapsed (1) - level.chains[i][0].fallTime) < 1000)
                            continue;
                    }

                    level.chains[i][0].startFall (GameHelper.getTimerElapsed (1));
                    level.chains[i][0].setState (0);
                    continue;
                }

                for (int j = 0; j < level.chains[i].length; j++)
                {
                    if (level.chains[i][j] == null)
                        continue;

                    if (level.chains[i][j].state == 0)
                    {
                        // Each falling link goes 250 ms after its fall time. A head link that was
                        // never set off keeps fallTime -1 and is skipped.
                        if ( (GameHelper.getTimerElapsed (1) - level.chains[i][j].fallTime) < 250)
                            continue;

                        if (level.chains[i][j].fallTime == -1)
                        {
                            continue;
                        }

                        try
                        {
                            // The link puffs and is removed, and the next link starts its own 250
                            // ms. The breaks mean one link per chain per tick. A four-link chain
                            // is gone about 1000 + 4 × 250 = 2000 ms after being set off.
                            Rect cur = level.chains[i][j].getHitBox();
                            effects.addPuff (cur.x + (cur.width / 2), cur.y, true);
                            level.chains[i][j] = null;

                            if (j != level.chains[i].length - 1)	//if we aren't at the last link of the chain
                            {
                                level.chains[i][j+1].startFall (GameHelper.getTimerElapsed (1));
                                level.chains[i][j+1].setState (0);
                                break;
                            }

                            // Once the last link is gone, the whole chain entry is cleared so
                            // later loops skip it.
                            level.chains[i] = null;
                            break;
                        }
                        catch (Exception e)
                        {
                            // If the next link is missing, the exception is printed and the scan
                            // continues with the next slot.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        //check for player picking up items
        for (int i = 0; i < level.effects.length && !player.isFalling(); i++)
        {
            if (level.effects[i] == null)
                continue;

            if (LevelScene.intersects (player.bounds, level.effects[i].bounds) )
            {
                applyPickup ( (byte) level.effects[i].getKind());

                level.effects[i] = null;
            }
            else if (!level.effects[i].jumpFinished)
                level.moveAndCollide (level.effects[i], false, false, true);
        }

        // The goal moves only after landing has set it off.
        if (level.goal != null && level.goal.state != 0)
            level.goal.update();

        for (int i = 0; i < level.pickups.length; i++)
        {
            if (level.pickups[i] == null)
                continue;

            // With a goal present every pickup updates. In bounds mode 1 only on-screen ones do.
            // Any pickup overlapping the screen horizontally updates again below.
            if (level.goal != null)
            {
                level.pickups[i].update();
            }
            else if (level.boundsMode == 1 && LevelScene.intersects (level.pickups[i].bounds, screen) )
                level.pickups[i].update();

            if (LevelScene.overlapsX (level.pickups[i].bounds, screen) )
            {
                // A kind-1 pickup that is first seen out of view vertically is moved to the screen
                // top, one sprite height down. Setting activated keeps this to a single move.
                if (level.pickups[i].getKind() == 1 && !level.pickups[i].activated &&
                        ! (LevelScene.overlapsY (level.pickups[i].bounds, screen)) )
                {
                    level.pickups[i].bounds.y = screen.y + level.pickups[i].getSprite().getFrameHeight();
                    level.pickups[i].setBaseY (level.pickups[i].bounds.y);
                }

                level.pickups[i].update();
                level.pickups[i].activated = true;
            }
        }

        //update all the entities
        for (int i = 0; i < level.entities.size(); i++)
        {
            Entity2 current = (Entity2)level.entities.elementAt (i);

            // Expired entities burst or explode by impact value and are removed. Stepping i back
            // revisits the index that the next element moved into.
            if (current.isExpired() )
            {
                if (current.getImpact() == 12)
                {
                    spawnBurst (current.bounds.x, current.bounds.y, (!current.isFloating()) );
                }
                else if (current.getImpact() == 11)
                {
                    spawnExplosion (current.bounds.x, current.bounds.y);
                }

                level.entities.removeElementAt (i);

                if (level.entities.isEmpty() )
                    break;

                i--;
                continue;
            }

            // Entities still in the air are moved with gravity unless they float.
            if (!current.jumpFinished)
                level.moveAndCollide (current, (!current.isFloating() ), false, true);

            current.update();
        }

        //update all the enemies
        for (int i = 0; i < level.enemies.length; i++)
        {
            if (level.enemies[i] == null)
                continue;

            level.enemies[i].tick();

            // An enemy that fell below the last row is given a huge hit and killed.
            if (!level.enemies[i].isDead() && level.enemies[i].bounds.y > level.getRows() * level.getTileSize())
            {
                level.enemies[i].takeHit (999999);
                level.enemies[i].kill();
            }

            // An exploding enemy is marked finished once, when it dies, with a blast at its
            // centre. Finished enemies are dropped from the array unless they linger.
            if (level.enemies[i].isDead() && !level.enemies[i].finished && level.enemies[i].explodes)
            {
                level.enemies[i].finished = true;
                effects.addBlast (level.enemies[i].bounds.x + level.enemies[i].bounds.width / 2, level.enemies[i].bounds.y + level.enemies[i].bounds.height / 2);
            }

            if (level.enemies[i].finished)
            {
                if (!level.enemies[i].lingering)
                    level.enemies[i] = null;

                continue;
            }

            // On screen an enemy moves and updates. Off screen it does so only if it was not off
            // screen at spawn and lies left of the screen.
            if (LevelScene.intersects (level.enemies[i].bounds, screen))
            {
                level.moveAndCollide (level.enemies[i], (!level.enemies[i].isFloating()), false, true);
                level.enemies[i].update();
            }
            else	//off screen it only moves while it's left of the screen and didn't start off screen
            {
                if (level.enemies[i].wasOffscreen || level.enemies[i].getHitBox().x >= screen.x)
                    continue;

                level.moveAndCollide (level.enemies[i], (!level.enemies[i].isFloating()), false, true);
                level.enemies[i].update();
            }
        }

        player.update();

        // The camera follows the player's centre each tick; lastFocus and focus hold the same
        // values.
        lastFocus[0] = player.bounds.x + (player.bounds.width / 2);
        lastFocus[1] = player.bounds.y + (player.bounds.height / 2);

        focus[0] = lastFocus[0];
        focus[1] = lastFocus[1];

        level.updateCamera (focus[0], focus[1]);
        effects.update();
    }

    /**
     * Before the level exists, the pause request is deferred through pendingMenu. An open
     * non-transition screen gets the resume. Otherwise the transition is told to resume,
     * directions are cleared and timer 1 stops.
     */
    public final void onResume()
    {
        if (!active)
        {
            pendingMenu = true;
            return;
        }

        if (subScreen != null && transition == null)
        {
            subScreen.onResume();
            return;
        }

        if (subScreen == transition && subScreen != null)
        {
            transition.onResume();
        }

        resetDirection();
        GameHelper.pauseTimer (1);
    }

    public final void onHide()		{}

    /**
     * Does nothing before the level exists. Over nothing or over a transition it opens a new
     * PauseScreen, then forwards the request to whatever screen is now open.
     */
    public final void openPauseMenu()
    {
        if (!active)
        {
            return;
        }

        if (subScreen == null || subScreen == transition)
        {
            resetDirection();

            subScreen = new PauseScreen (this, player.dead);
        }

        if (subScreen != null)
            subScreen.openPauseMenu();
    }


    public final boolean keyPressed (int key)
    {
        if (!active)
            return true;

        // Key 7 opens the pause menu unless a non-transition screen is already up. It freezes
        // timer 1 and clears held directions first, so the player doesn't keep moving.
        if (key == 7 && (subScreen == null ||
                         (subScreen != null && subScreen instanceof TransitionScreen)))	//open the pause menu
        {
            if (transition != null)
                transition.onResume();

            GameHelper.pauseTimer (1);

            resetDirection();

            subScreen = new PauseScreen (this, player.dead);
            return true;
        }

        if (subScreen != null && subScreen == transition)	//ignore all keyboard input when a transition is playing
            return true;

        // Keys are ignored during a timed hint or level ending unless a sub-screen is open.
        if (hintTimer != -1 && subScreen == null)
            return true;

        if (subScreen != null && !paused)
        {
            return subScreen.keyPressed (key);
        }

        // After the level has been scheduled, or while dead, keys don't reach the player.
        if (transitioning || player.dead)
            return false;

        // With cheats on, key 9 cycles the weapon through 0 to 10 and back to 0. It then also acts
        // as a direction key below.
        if (Config.cheatsEnabled && key == 9)
        {
            saveGame.stats.weapon++;

            if (saveGame.stats.weapon >= 11)
                saveGame.stats.weapon = 0;

            updateFireDelay();
        }

        boolean adjusted = false;

        if (key == 0 || key == 9)
        {
            // Keys 0 and 9 set dirY to 1, and keys 1 and 15 set it to -1, but only while no
            // diagonal key is held.
            if (dirY <= 0 && !keyHeld[0] && !keyHeld[1] && !keyHeld[2] && !keyHeld[3])
            {
                dirY = 1;
                adjusted = true;
            }
        }
        else if (key == 1 || key == 15)
        {
            if (dirY >= 0 && !keyHeld[0] && !keyHeld[1] && !keyHeld[2] && !keyHeld[3])
            {
                dirY = -1;
                adjusted = true;
            }
        }
        else if (key == 3 || key == 13)
        {
            // Pressing the opposite horizontal key also clears dirY. For example, (-1, 1) followed
            // by key 3 gives (1, 0), which is code 4.
            if (dirX <= 0)
            {
                if (dirX < 0)
                    dirY = 0;

                dirX = 1;
                adjusted = true;
            }
        }
        else if (key == 2 || key == 11)
        {
            if (dirX >= 0)
            {
                if (dirX > 0)
                    dirY = 0;

                dirX = -1;
                adjusted = true;
            }
        }
        //diagonal directions
        else if (key == 8)
        {
            // Diagonal keys mark themselves held and set both components unless the direction
            // already matches.
            keyHeld[0] = true;

            if (dirX >= 0 || dirY <= 0)
            {
                dirX = -1;
                dirY = 1;
                adjusted = true;
            }
        }
        else if (key == 10)
        {
            keyHeld[1] = true;

            if (dirX <= 0 || dirY <= 0)
            {
                dirX = 1;
                dirY = 1;
                adjusted = true;
            }
        }
        else if (key == 14)
        {
            keyHeld[2] = true;

            if (dirX >= 0 || dirY >= 0)
            {
                dirX = -1;
                dirY = -1;
                adjusted = true;
            }
        }
        else if (key == 16)
        {
            keyHeld[3] = true;

            if (dirX <= 0 || dirY >= 0)
            {
                dirX = 1;
                dirY = -1;
                adjusted = true;
            }
        }
        else if (key == 19)
        {
            // Keys 19 and 17 send actions 12 and 10 directly; key 18 swaps weapons.
            player.doAction (12);
        }

        if (key == 17)
        {
            player.doAction (10);
        }

        if (key == 18)
        {
            swapWeapon();
        }

        // Each direction change sends the new directionCode to the player.
        if (adjusted)
            player.doAction (directionCode());

        if (key == 4 || key == 12)
        {
            // Keys 4 and 12: with only dirY negative (code 2) they send action 12. Within 300 ms
            // of the last action 9 they send action 10. Otherwise they send action 9 when vertical
            // speed is not positive or the state is neither 0 nor 1, and record the time.
            if (directionCode() == 2)
            {
                player.doAction (12);
            }
            else if (GameHelper.getTimerElapsed (1) - lastActionTime < 300)
            {
                player.doAction (10);
            }
            else if (player.velocityY <= 0 || (player.state != 1 && player.state != 0))
            {
                player.doAction (9);
                lastActionTime = GameHelper.getTimerElapsed (1);
            }
            return true;
        }

        return false;
    }

    public final boolean keyReleased (int key)
    {
        // Releases are ignored during a timed hint or ending, even by open screens.
        if (hintTimer != -1)
            return true;

        if (subScreen != null)
        {
            return subScreen.keyReleased (key);
        }

        boolean adjusted = false;

        if (key == 0 || key == 9)
        {
            // A straight key's release zeroes its component only if no held diagonal still sets
            // that component the same way. For example, key 0 checks keys 8 and 10, which both set
            // dirY to 1.
            if (dirY > 0 && !keyHeld[0] && !keyHeld[1])
            {
                dirY = 0;
                adjusted = true;
            }
        }
        else if (key == 1 || key == 15)
        {
            if (dirY < 0 && !keyHeld[2] && !keyHeld[3])
            {
                dirY = 0;
                adjusted = true;
            }
        }
        else if (key == 3 || key == 13)
        {
            if (dirX > 0 && !keyHeld[3] && !keyHeld[1])
            {
                dirX = 0;
                adjusted = true;
            }
        }
        else if (key == 2 || key == 11)
        {
            if (dirX < 0 && !keyHeld[2] && !keyHeld[0])
            {
                dirX = 0;
                adjusted = true;
            }
        }
        //diagonal directions
        else if (key == 8)
        {
            // A diagonal release clears its flag. It zeroes both components only if the direction
            // is still that diagonal.
            keyHeld[0] = false;

            if (dirX < 0 && dirY > 0)
            {
                dirX = dirY = 0;
                adjusted = true;
            }
        }
        else if (key == 10)
        {
            keyHeld[1] = false;

            if (dirX > 0 && dirY > 0)
            {
                dirX = dirY = 0;
                adjusted = true;
            }
        }
        else if (key == 14)
        {
            keyHeld[2] = false;

            if (dirX < 0 && dirY < 0)
            {
                dirX = dirY = 0;
                adjusted = true;
            }
        }
        else if (key == 16)
        {
            keyHeld[3] = false;

            if (dirX > 0 && dirY < 0)
            {
                dirX = dirY = 0;
                adjusted = true;
            }
        }

        if (adjusted)
            player.doAction (directionCode());

        return false;
    }

    /**
     * Clears held keys and sends code 0, so the player stops when a menu or respawn takes over.
     */
    private void resetDirection()
    {
        for (int i = 0; i < keyHeld.length; i++)
            keyHeld[i] = false;

        dirX = dirY = 0;

        player.doAction (directionCode() );
    }

    /**
     * Codes: 0 none, 1 (0,+), 2 (0,-), 3 (-,0), 4 (+,0), 5 (-,+), 6 (-,-), 7 (+,+), 8 (+,-) for
     * (dirX, dirY).
     */
    public final int directionCode()
    {
        //figure out which direction the player is pressing, and assign a code accordingly
        if (dirX == 0 && dirY == 0)
            return 0;

        if (dirX > 0)
        {
            if (dirY > 0)
                return 7;
            else if (dirY < 0)
                return 8;

            return 4;
        }
        else if (dirX < 0)
        {
            if (dirY > 0)
                return 5;
            else if (dirY < 0)
                return 6;

            return 3;
        }

        if (dirY > 0)
            return 1;
        else
            return 2;
    }

    /**
     * Appends to the level's entity list and returns the new index, or -1 for null. The index
     * holds only until update removes earlier entities.
     */
    public final int addEntity (Entity2 e)
    {
        if (e == null)
            return -1;

        if (e != null)
            level.entities.addElement (e);

        return level.entities.size() - 1;
    }


    /**
     * Counts enemies whose hitbox touches the camera and refuses past 3 in simplified mode or past
     * 5 otherwise; with exactly 5 a sixth may still spawn. The spawn also needs the given rect to
     * touch the camera, and ignoreMax skips the count.
     */
    public final boolean trySpawnAt (int spawnType, int ax, int ay, Rect screen, byte healthType, byte dropsPowerup, boolean hidden, boolean inAction, boolean ignoreMax)
    {
        Rect cameraRect = level.getScreenRect();

        if (!ignoreMax)
        {
            int numEnemies = 0;

            for (int i = 0; i < level.enemies.length; i++)
            {
                if (level.enemies[i] == null)
                    continue;

                if (LevelScene.intersects (level.enemies[i].getHitBox(), cameraRect) )
                {
                    numEnemies++;
                }

            }

            if (simplifiedRender && numEnemies > 3)
                return false;

            if (numEnemies > 5)
                return false;
        }

        if (LevelScene.intersects (screen, cameraRect) )
        {
            // The fourth argument is true when the spawn point is left of the player.
            Enemy enemy = new Enemy (spawnType, ax, ay, (ax < player.bounds.x), true, player, this, healthType, dropsPowerup, 0, hidden, inAction);

            for (int i = 0; i < level.enemies.length; i++)
            {
                if (level.enemies[i] == null)
                {
                    // The enemy goes into the first free slot; with none free nothing is added and
                    // false is returned.
                    level.enemies[i] = enemy;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Kills every enemy whose bounds touch box, with a blast at each one's top-left corner through
     * the canvas's effects.
     */
    public final void triggerAt (Rect box)
    {
        Rect actual = null;


        for (int i = 0; i < level.enemies.length; i++)
            if (level.enemies[i] != null)
                if (LevelScene.intersects (actual = new Rect (level.enemies[i].bounds), box) )
                {
                    level.enemies[i].kill();
                    level.gameCanvas.getEffects().addBlast (actual.x, actual.y);
                }
    }

    private void initLevel (int levelNumber, int startMode)
    {
        Config.inLevel = true;

        arrowXs = new int[5];

        for (int i = 0; i < arrowXs.length; i++)
            arrowXs[i] = -1;

        swapFrame = 0;
        swapTime = 0;

        dirX = 0;
        dirY = 0;

        // After this, levelIndex is 0-based everywhere, including the music table and
        // scheduleLevel.
        levelNumber--;	//levels are numbered from 1, the arrays start at 0

        // -1 in these three fields means no exit has been chosen and no boss has been left behind.
        targetLevel = -1;
        exitTarget = -1;
        pendingAction = -1;
        deathTimer = 0;
        boss = null;
        blinkOn = true;
        levelEnding = false;
        Rect cameraBounds = new Rect (GameHelper.getScreenRect() );
        cameraBounds.y += 0;
        cameraBounds.height -= 0;
        cameraBounds.x += 0;
        cameraBounds.width -= 0;

        // Each level uses three consecutive resource ids, so level 1 loads 93 to 95 and level 2
        // loads 96 to 98.
        int levelOffset = levelNumber * 3;

        // A timer reading 0 gets a new timer. If it then reads -1 another new one is made;
        // otherwise timer 1 is resumed and reset, so level timing starts from zero.
        if (GameHelper.getTimerElapsed (1) == 0)
            GameHelper.newTimer();

        if (GameHelper.getTimerElapsed (1) == -1)
            GameHelper.newTimer();
        else
        {
            GameHelper.resumeTimer (1);
            GameHelper.resetTimer (1);
        }

        SpriteStrip tileSet = GameHelper.getSpriteStrip (93);
        // The frame height of strip 93 is the size argument for the player and the LevelScene;
        // respawnPlayer uses the tile size instead.
        int playerWidth = tileSet.getFrameHeight();
        player = new Player2 (playerWidth, this);

        fireLocked = false;
        lastShotTime = 0;
        game.player = player;
        level = new LevelScene (GameHelper.getScreenRect(), playerWidth, this);
        levelIndex = levelNumber;
        level.loadLevel (93 + levelOffset, 94 + levelOffset, 95 + levelOffset);

        //preload the level-specific stuff here
        GameHelper.getSpriteStrip (231);
        GameHelper.getSpriteStrip (218);
        GameHelper.getSpriteStrip (233);
        GameHelper.getSpriteStrip (234);
        GameHelper.getSpriteStrip (235);
        GameHelper.getSpriteStrip (237);

        // When entering from another level, the player is placed at the hazard zone whose type
        // matches the saved entry zone, and the camera is centred there.
        if (game.saveGame.entryZone != -1)
        {
            for (int i = 0; i < level.hazardZones.length; i++)
            {
                if (level.hazardZones[i] != null)
                    if (level.hazardZones[i].type == game.saveGame.entryZone)
                    {
                        player.setPosition (level.hazardZones[i].rect.x, level.hazardZones[i].rect.y);
                        focus[0] = player.bounds.x + (player.bounds.width / 2);
                        focus[1] = player.bounds.y + (player.bounds.height / 2);
                        lastFocus[0] = focus[0];
                        lastFocus[1] = focus[1];
                        level.updateCamera (focus[0], focus[1]);
                        break;
                    }
            }
        }

        this.startMode = startMode;
        transitioning = false;

        saveGame = game.saveGame;
        boolean succeeded = false;

        try
        {
            // Progress is written to record 0 and settings to record 1 on every level start.
            // Failures are only printed, and play goes on.
            succeeded = GameHelper.writeRecord (0, saveGame.serialize() ) >= 0;
        }
        catch (Exception e)
        {
            System.out.println ("Error serializing saved game in gs_SideScrolling.initLevel: " + e);
        }

        SaveSettings saveSettings = game.settings;

        // savedLevel is raised to at least 1.
        if (saveSettings.savedLevel == 0)
        {
            saveSettings.savedLevel = 1;
        }

        try
        {
            GameHelper.writeRecord (1, saveSettings.serialize() );
        }
        catch (Exception e)
        {
            System.out.println ("Error serializing saved prefs in gs_SideScrolling.initLevel: " + e);
        }

        if (!succeeded)
        {
            System.out.println ("Error: SavedGame was not written to RMS");
        }

        player.facingRight = saveGame.facingRight;

        effects = new EffectsManager();

        simplifiedRender = false;

        if (Runtime.getRuntime().totalMemory() < 600000)
        {
            simplifiedRender = true;
        }

        simplifiedRender = true;
        //the player starts inside his entry zone, which is ignored until he has left it
        game.triggerGrace = true;
        // If the area 8 pixels below the player carries tile flag 24, he starts with his jump
        // already finished.
        Rect test = new Rect (player.bounds);
        test.y += 8;

        if (level.hasTileFlag (test, (byte) 24) )
            player.jumpFinished = true;

        // The facing read from the save is replaced: the player faces right unless the level is in
        // bounds mode 2.
        player.facingRight = (level.boundsMode != 2);

        // Starting inside the safe zone creates its boss at once.
        if (level.safeZone != null && LevelScene.intersects (player.getHitBox(), level.safeZone.rect) && boss == null)
            boss = new BossBattle (level.safeZone.type, player, level, this, level.safeZone.rect);

        // Level index 0 opens with transition 9, and index 11 locks vertical scrolling on a
        // 320-pixel-wide canvas.
        switch (levelIndex)
        {
            case 0:
                new Rect (0, 0, 0, 0);
                openTransition (9);
                break;

            case 11:
                if (GameHelper.getCanvasWidth() == 320)
                    level.lockVertical();
                break;
        }

        Config.levelVisible = true;
    }

    public final Rect getViewRect()
    {
        return level.getScreenRect();
    }

    public final EffectsManager getEffects()
    {
        return effects;
    }



    private void drawHud (Graphics g, int x, int y, int anchor)
    {
        SpriteStrip hud 	= GameHelper.getSpriteStrip (238);
        int numFrames 		= hud.getFrameCount();
        int weapons[] 		= {241, 239};
        // Slot 0 shows the alt weapon and slot 1 the current one, each with its own icon and label
        // position.
        int types[] 		= {saveGame.stats.altWeapon, saveGame.stats.weapon};
        int xVals[] 		= {x + 10, x + 21};
        int yVals[]			= {y + 1, y + 3};
        int typeXVals[] 	= {x + 16, x + 32 + 2};
        int typeYVals[] 	= {y + 5, y + 7};

        // The swap animation steps one frame per 150 ms and returns to idle when it reaches the
        // strip's frame count.
        if (swapFrame > 0)
        {
            if (GameHelper.getTimerElapsed (1) - swapTime > 150)
            {
                swapTime = GameHelper.getTimerElapsed (1);
                swapFrame++;
            }

            if (swapFrame == numFrames)
            {
                swapTime = 0;
                swapFrame = 0;
            }
        }

        GameHelper.getSpriteStrip (238).drawFrame (g, x, y, swapFrame, anchor);

        // Weapon icons show only when no swap is playing. An empty slot 1, or an odd weapon below
        // 11 in slot 1, shows strip 240. Even weapons show their slot's strip. Any nonzero weapon
        // adds label frame weapon-1, so weapon 3 uses frame 2.
        if (swapFrame == 0)
        {
            for (int i = 0; i < 2; i++)
            {
                if (types[i] != 0)
                {
                    if (types[i] < 11)
                    {
                        if (types[i] % 2 == 0)
                            GameHelper.getSpriteStrip (weapons[i]).drawFrame (g, xVals[i], yVals[i], 0, Graphics.TOP | Graphics.LEFT);
                        else if (i == 1)
                            GameHelper.getSpriteStrip (240).drawFrame (g, xVals[i], yVals[i], 0, Graphics.TOP | Graphics.LEFT);
                    }

                    GameHelper.getSpriteStrip (237).drawFrame (g, typeXVals[i], typeYVals[i], types[i]-1, Graphics.TOP | Graphics.LEFT);
                }
                else if (i == 1)
                    GameHelper.getSpriteStrip (240).drawFrame (g, xVals[i], yVals[i], 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawScore (Graphics g)
    {
        int font;
        int livesFont;

        // Canvases above 160 pixels high use font 0 with tile-based margins; smaller ones use font
        // 1 near the corner.
        if (GameHelper.getCanvasHeight() > 160)
        {
            font 		= 0;
            livesFont 	= 236;
        }
        else
        {
            livesFont 	= 1;
            font 		= 1;
        }

        int ourTileSize = level.getTileSize();
        int xVal = (font == 0 ? ourTileSize / 4 : 0);
        int yVal = (font == 0 ? ourTileSize / 2 : 2);
        // For font 0 the panel starts 6.5 characters in, and hudY works out to a quarter tile.
        // With tile 16: xVal 4, yVal 8, hudY 4.
        int hudX = (font == 0 ? GameHelper.getFont (font).getCharWidth() * 13 / 2 : GameHelper.getFont (font).getCharWidth() * 10 / 2);
        int hudY = (font == 0 ? yVal - ourTileSize / 2 + ourTileSize / 4 : 0);
        // Lives are padded to two digits, so 7 shows as "07" and 12 as "12".
        String cash = (saveGame.stats.lives < 10 ? "0" + saveGame.stats.lives : "" + saveGame.stats.lives);

        //actually draw the hud
        drawHud (g, hudX, hudY, Graphics.TOP | Graphics.LEFT);

        GameHelper.getFont (livesFont).drawString (g, "1PX" + cash, xVal, yVal, Graphics.TOP | Graphics.LEFT);

        GameFont timeFont = GameHelper.getFont (font);
        TextLookup.load();
        // Text 59 is drawn right-aligned on the top line, with the score right-aligned one font
        // height below it.
        timeFont.drawString (g, TextLookup.get (59), GameHelper.getCanvasWidth(), yVal, Graphics.TOP | Graphics.RIGHT);
        GameHelper.getFont (font).drawString (g, "" + saveGame.stats.score, GameHelper.getCanvasWidth(), GameHelper.getFont (font).getHeight() + yVal, Graphics.TOP | Graphics.RIGHT);
    }

    public final Player2 getPlayer()	{ return player; }

    private void respawnPlayer()
    {
        // Lives drop unless cheats are on, and going below zero ends the game.
        if (!Config.cheatsEnabled)
            saveGame.stats.lives--;

        if (saveGame.stats.lives < 0)
        {
            game.gotoScreen ("gs_Death");
            return;
        }

        Rect position = player.getSavedBounds();

        // The saved position is replaced by the level spawn point when it is below the level or
        // past its bound, unset (-1, -1), or behind the scroll limit for bounds mode 0 or 2.
        if (level.isPastBound (position.y + position.height) || position.y + position.height > level.rows * level.getTileSize() ||
                (position.x == -1 && position.y == -1) ||
                (level.boundsMode == 0 && position.x < level.boundLimit) ||
                (level.boundsMode == 2 && position.x + position.width > level.boundLimit) )
        {
            position = findSpawnPoint();
        }

        // With a goal present, the player always reappears three tiles above the goal at the saved
        // x.
        if (level.goal != null)
        {
            Rect box = new Rect (level.goal.bounds);
            box.y -= level.getTileSize() * 3;
            box.x = player.getSavedBounds().x;
            position = box;
        }

        // Death resets to weapon 0 and its 250 ms delay. The new Player2 replaces the old one, so
        // enemies and the boss are pointed at it.
        saveGame.stats.weapon = 0;
        saveGame.stats.fireDelay = 250;
        player = new Player2 (level.getTileSize(), this);

        for (int i = 0; i < level.enemies.length; i++)
            if (level.enemies[i] != null)
                level.enemies[i].setPlayer (player);

        if (boss != null)
            boss.player = player;

        player.setPosition (position.x, position.y);
        // The player returns invulnerable, the death timer is cleared, and directions are reset.
        player.startInvulnerable();
        deathTimer = 0;
        player.doAction (9);
        resetDirection();
    }

    private void scheduleLevel (int nextLevel, int entryZone)
    {
        // Freezes play through levelEnding and hintTimer; update switches levels 1000 ms later.
        // All shots and effects are cleared now.
        levelEnding = true;

        hintTimer = GameHelper.getTimerElapsed (1);
        transitioning = true;

        player.stop();
        level.entities = new Vector();
        effects = new EffectsManager();

        targetLevel = entryZone;

        // levelIndex is 0-based, so the following 1-based level is levelIndex + 2; index 4 (level
        // 5) gives 6.
        if (nextLevel == 9999)	//go on to the following level
            nextLevel = levelIndex + 2;

        exitTarget = nextLevel;
    }

    private void fireProjectile()
    {
        player.startShooting();

        // The weapon box's width and height are the shot's velocity, and their signs pick the
        // column: straight vertical gives 0 or 4, horizontal gives 2, and diagonals give 1 or 3.
        Rect shooter = new Rect (player.getWeaponBox() );
        //the image for each weapon and shot direction
        final int animations[][] =
        {
            {186, 186, 186, 186, 186},
            {187, 187, 187, 187, 187},
            {211, 212, 213, 214, 211},
            {202, 203, 204, 205, 206},
            {193, 194, 195, 196, 197},
            {216, 216, 216, 216, 216},
            {188, 189, 190, 191, 192},
            {215, 215, 215, 215, 215},
            {215, 215, 215, 215, 215},
            {198, 199, 200, 201, 198},
            {207, 208, 209, 210, 207},
        };

        //grab direction index
        int dir = -1;

        if (shooter.width == 0)
        {
            if (shooter.height < 0)
                dir = 0;
            else if (shooter.height > 0)
                dir = 4;
        }
        else if (shooter.width != 0)
        {
            if (shooter.height == 0)
                dir = 2;
            else if (shooter.height < 0)
                dir = 1;
            else if (shooter.height > 0)
                dir = 3;
        }

        // Rows follow saveGame.stats.weapon from 0 to 10.
        int image = animations[saveGame.stats.weapon][dir];
        boolean	facing = player.facingRight;

        // While climbing, the shot goes opposite to the way the player faces.
        if (player.isClimbing() )
            facing = !facing;

        switch (saveGame.stats.weapon)
        {
            case 0:
                // Weapon 0 shots move 1.5 times as fast, and weapon 5 shots 0.75 times as fast;
                // weapon 5 also spawns at the muzzle edge rather than centred.
                shooter.width = (shooter.width * 3) / 2;
                shooter.height = (shooter.height * 3) / 2;
                addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 0, false, shooter.width, shooter.height, true,true,facing,2000, false, 0, image, (byte) 0, false, 1, this, 0, false, false));
                return;

            case 1:
                addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 0, false, shooter.width, shooter.height, true,true,facing,2000, false, 0, image, (byte) 0, false, 1, this, 0, false, false));
                return;

            case 2:
                addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 0, false, shooter.width, shooter.height, true,true,facing,2000, false, 0, image, (byte) 0, false, 2, this, 0, false, false));
                return;

            case 3:
                // Weapons 3 and 4 pass byte 12 and weapon 6 passes byte 11 in the slot whose
                // values update tests through getImpact to spawn bursts and explosions.
                addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 0, false, shooter.width, shooter.height, true,true,facing, 1000, false, 0, image, (byte) 12, false, 4, this, 0, false, false));
                return;

            case 4:
                addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 0, false, shooter.width, shooter.height, true,true,facing, 2000, false, 0, image, (byte) 12, false, 8, this, 0, false, false));
                return;

            case 5:
                shooter.width = (shooter.width * 3) / 4;
                shooter.height = (shooter.height * 3) / 4;
                addEntity (new Entity2 (shooter.x + (facing ? 0 : -GameHelper.getSpriteStrip (image).getFrameWidth()), shooter.y, 50, true, shooter.width, shooter.height, true,true,facing, 2000, false, 0, image, (byte) 6, false, 2, this, 0, false, false));
                return;

            case 6:
                addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 0, false, shooter.width, shooter.height, true,true,facing, 2000, false, 0, image, (byte) 11, false, 6, this, 0, false, false));
                return;

            case 7:
            case 8:
            {
                // Weapons 7 and 8 fire a spread: a straight shot plus two with velocity offset by
                // half a tile. For a horizontal shot the offset goes into the vertical speed; with
                // tile 16, (8, 0) becomes (8, 8) and (8, -8).
                addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 200, false, shooter.width, shooter.height, true,true,facing, 2000, false, 0, image, (byte) 0, false, 1, this, 0, false, false));	//directly forward
                //up
                int alterX = 0;
                int alterY = 0;

                if (shooter.width >= 0)
                    alterX = level.getTileSize() / 2;
                else
                    alterX = -level.getTileSize() / 2;

                if (shooter.height == 0)
                {
                    alterX = 0;
                    alterY = level.getTileSize() / 2;
                }

                addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 200, false, shooter.width+alterX, shooter.height+alterY, true,true,facing, 2000, false, 0, image, (byte) 0, false, 1, this, 0, false, false));
                //down
                alterX = 0;
                alterY = 0;

                if (shooter.width >= 0)
                    alterX = -level.getTileSize() / 2;
                else
                    alterX = level.getTileSize() / 2;

                if (shooter.height == 0)
                {
                    alterX = 0;
                    alterY = -level.getTileSize() / 2;
                }

                addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 200, false, shooter.width+alterX, shooter.height+alterY, true,true,facing, 2000, false, 0, image, (byte) 0, false, 1, this, 0, false, false));

                // Weapon 8 adds two more shots offset by a quarter tile.
                if (saveGame.stats.weapon == 8)
                {
                    //2 more shots
                    //up
                    alterX = 0;
                    alterY = 0;

                    if (shooter.width >= 0)
                        alterX = level.getTileSize() / 4;
                    else
                        alterX = -level.getTileSize() / 4;

                    if (shooter.height == 0)
                    {
                        alterX = 0;
                        alterY = level.getTileSize() / 4;
                    }

                    addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 200, false, shooter.width+alterX, shooter.height+alterY, true,true,facing, 2000, false, 0, image, (byte) 0, false, 1, this, 0, false, false));
                    //down
                    alterX = 0;
                    alterY = 0;

                    if (shooter.width >= 0)
                        alterX = -level.getTileSize() / 4;
                    else
                        alterX = level.getTileSize() / 4;

                    if (shooter.height == 0)
                    {
                        alterX = 0;
                        alterY = -level.getTileSize() / 4;
                    }

                    addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 200, false, shooter.width+alterX, shooter.height+alterY, true,true,facing, 2000, false, 0, image, (byte) 0, false, 1, this, 0, false, false));
                    return;
                }

                break;
            }

            case 9:
                addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 0, false, shooter.width, shooter.height, true,true,facing, 2000, false, 0, image, (byte) 0, false, 2, this, 0, false, true));
                return;

            case 10:
                addEntity (new Entity2 (shooter.x-GameHelper.getSpriteStrip (image).getFrameWidth() / 2, shooter.y-GameHelper.getSpriteStrip (image).getFrameHeight() / 2, 0, false, shooter.width, shooter.height, true,true,facing, 2000, false, 0, image, (byte) 0, false, 3, this, 0, false, true));
                break;

            default:
        }

    }

    private void spawnFromGenerators()
    {
        //check "in screen" enemy spawners
        int numEnemies = 0;
        // Uses the same on-screen enemy cap as trySpawnAt.
        Rect cameraRect = new Rect (level.getScreenRect() );

        for (int i = 0; i < level.enemies.length; i++)
        {
            if (level.enemies[i] == null)
                continue;

            if (LevelScene.intersects (level.enemies[i].getHitBox(), cameraRect) )
            {
                numEnemies++;
            }
        }

        if (simplifiedRender && numEnemies > 3)
            return;

        if (numEnemies > 5)
            return;

        for (int i = 0; i < level.triggerZones.length; i++)
        {
            // Each zone has a random chance, and a high roll ends the whole scan for this tick,
            // not just this zone.
            if (GameHelper.randomInRange (0, 10) > 4)
                return;

            if (level.triggerZones[i] == null)
                continue;

            // A zone waits its interval after lastTime, and it must touch the camera to spawn.
            if (GameHelper.getTimerElapsed (1) - level.triggerZones[i].lastTime < level.triggerZones[i].interval)
                continue;

            Rect zone = new Rect (level.triggerZones[i].rect);

            if (LevelScene.intersects (zone, cameraRect) )
            {
                int xVal = zone.x;

                switch (level.triggerZones[i].type)
                {
                    case 0:
                    {
                        //spawn just beside the screen edge
                        boolean adjustLeft = false;
                        boolean adjustRight = false;

                        // Type 0 spawns beside a screen edge. A zone past both edges uses the left
                        // edge only in bounds mode 2; a zone past one edge uses that edge; a zone
                        // past neither ends the scan.
                        if (zone.x < cameraRect.x)
                            adjustLeft = true;

                        if (zone.x + zone.width > cameraRect.x + cameraRect.width)
                            adjustRight = true;

                        boolean adjustIt = false;

                        if (adjustLeft && adjustRight)
                        {
                            if (level.boundsMode == 2)
                                adjustIt = true;
                        }
                        else if (adjustLeft || adjustRight)
                        {
                            if (adjustLeft)
                                adjustIt = true;
                        }
                        else
                            return;

                        // On the left, one tile of the sprite shows inside the screen; on the
                        // right, the spawn point is one tile in from the edge.
                        if (adjustIt)
                            xVal = cameraRect.x - GameHelper.getSpriteStrip (level.triggerZones[i].resource).getFrameWidth() + level.getTileSize();
                        else
                            xVal = (cameraRect.x + cameraRect.width) - level.getTileSize();

                        break;
                    }
                }

                Enemy enemy = new Enemy (level.triggerZones[i].resource, xVal, zone.y, (xVal < player.bounds.x), true, player, this, (byte) level.triggerZones[i].value, (byte) level.triggerZones[i].extra, 0, false, false);

                // If no slot is free the enemy is dropped, but the cooldown below still applies.
                for (int j = 0; j < level.enemies.length; j++)
                {
                    if (level.enemies[j] == null)
                    {
                        level.enemies[j] = enemy;
                        break;
                    }
                }

                // The next spawn waits the interval plus up to 2000 ms more.
                level.triggerZones[i].lastTime = GameHelper.getTimerElapsed (1) + GameHelper.randomInRange (0, 2000);
            }
        }
    }

    private void swapWeapon()
    {
        // Swapping is refused while the HUD animation plays or the player is in state AIRF.
        if (swapFrame > 0)
            return;

        if (player.state == Player2.AIRF)
            return;

        swapTime = GameHelper.getTimerElapsed (1);
        swapFrame++;
        byte temp = saveGame.stats.weapon;
        saveGame.stats.weapon = saveGame.stats.altWeapon;
        saveGame.stats.altWeapon = temp;

        updateFireDelay();
    }

    private void spawnBurst (int xVal, int yVal, boolean playAutoBurst)
    {
        Rect box 	= new Rect();
        // Particles start inside a two-tile square around the point: 10 of them for the full
        // burst, or 5 otherwise.
        box.x 		= xVal - level.getTileSize();
        box.width 	= level.getTileSize() * 2;
        box.y 		= yVal - level.getTileSize();
        box.height 	= level.getTileSize() * 2;
        int numParticles = (playAutoBurst ? 10 : 5);
        boolean doubleSpeed = (saveGame.stats.weapon == 4);

        for (int i = 0; i < numParticles; i++)
        {
            // Speed is random from 300 to 700 and doubled when the current weapon is 4.
            int speed = GameHelper.randomInRange (300, 700);

            if (doubleSpeed)
                speed *= 2;

            addEntity (new Entity2 (GameHelper.randomInRange (box.x, box.x + box.width), GameHelper.randomInRange (box.y, box.y + box.height), speed / 3, false, GameHelper.randomInRange (-2, 2) * level.getTileSize() / 16, GameHelper.randomInRange (-2, 2) * level.getTileSize() / 16, true,playAutoBurst,true, speed, false, 0, 218, (byte) 0, false, 1, this, 0, false, false));
        }
    }

    private void spawnExplosion (int xVal, int yVal)
    {
        // Four pieces fly out diagonally, using sprite 189 for the upper pair and 191 for the
        // lower pair, at half a tile per step on each axis.
        int spriteWidth = GameHelper.getSpriteStrip (189).getFrameWidth();
        int spriteHeight = GameHelper.getSpriteStrip (189).getFrameHeight();

        addEntity (new Entity2 (xVal + spriteWidth, yVal - spriteHeight,
                                100, false, level.getTileSize() / 2, -level.getTileSize() / 2, true,true,true, 300, false, 0, 189, (byte) 0, false, 2, this, 0, false, false));
        addEntity (new Entity2 (xVal - spriteWidth, yVal - spriteHeight,
                                100, false, -level.getTileSize() / 2, -level.getTileSize() / 2, true,true,false, 300, false, 0, 189, (byte) 0, false, 2, this, 0, false, false));

        spriteWidth = GameHelper.getSpriteStrip (191).getFrameWidth();
        spriteHeight = GameHelper.getSpriteStrip (191).getFrameHeight();

        addEntity (new Entity2 (xVal + spriteWidth, yVal + spriteHeight,
                                100, false, level.getTileSize() / 2, level.getTileSize() / 2, true,true,true, 300, false, 0, 191, (byte) 0, false, 2, this, 0, false, false));
        addEntity (new Entity2 (xVal - spriteWidth, yVal + spriteHeight,
                                100, false, -level.getTileSize() / 2, level.getTileSize() / 2, true,true,false, 300, false, 0, 191, (byte) 0, false, 2, this, 0, false, false));
    }

    private void updateFireDelay()
    {
        // Delays are in ms of timer 1. Canvases 128 pixels wide or less use slower rates for
        // weapons 1, 2, 7 and 8, and update adds a tenth on top.
        boolean isLowRes 	= (GameHelper.getCanvasWidth() <= 128);

        switch (saveGame.stats.weapon)
        {
            case 0:
                saveGame.stats.fireDelay = 250;
                return;
            case 1:
                saveGame.stats.fireDelay = (isLowRes ? 200 : 100);
                return;
            case 2:
                saveGame.stats.fireDelay = (isLowRes ? 250 : 100);
                return;
            case 3:
                saveGame.stats.fireDelay = 600;
                return;
            case 4:
                saveGame.stats.fireDelay = 500;
                return;
            case 5:
                saveGame.stats.fireDelay = 1000;
                return;
            case 6:
                saveGame.stats.fireDelay = 700;
                return;
            case 7:
                saveGame.stats.fireDelay = (isLowRes ? 500 : 300);
                return;
            case 8:
                saveGame.stats.fireDelay = (isLowRes ? 500 : 300);
                return;
            case 9:
                saveGame.stats.fireDelay = 250;
                return;
            case 10:
                saveGame.stats.fireDelay = 250;
                break;
            default:
        }
    }

    private void applyPickup (byte pickup)
    {
        // Kind 0 starts the player's pointer and leaves the weapon unchanged.
        if (pickup == 0)
        {
            player.startPointer();
            return;
        }

        // For example, holding weapon 3 and taking 3 gives weapon 4.
        if (saveGame.stats.weapon == pickup)	//same weapon again gives an upgrade
        {
            saveGame.stats.weapon++;
            updateFireDelay();
            return;
        }

        // Taking 3 while holding 4 changes nothing; any other kind replaces the weapon.
        if (pickup != saveGame.stats.weapon - 1)	//but not when it's the weapon just below the current one
        {
            saveGame.stats.weapon = pickup;
            updateFireDelay();
        }
    }

    private Rect findSpawnPoint()
    {
        // Moves the level spawn point up by the width of the player's hitbox.
        Rect box = level.getSpawnPoint();
        box.y -= player.getHitBox().width;

        return box;
    }

    public final Object getAsset (String id)
    {
        return game.getAsset (id);
    }

    public final void exitGame()	{ game.exitGame(); }

    public final void closeSubScreen()
    {
        // Timer 1 resumes even if nothing was open.
        GameHelper.resumeTimer (1);

        if (subScreen == null)
            return;

        // Closing the transition itself forgets it.
        if (transition == subScreen)
            transition = null;

        // Closing a pause screen over a running transition returns to that transition after
        // telling it about the pause menu.
        if (subScreen instanceof PauseScreen && transition != null)
        {
            transition.openPauseMenu();
        }

        if (transition == null || (transition != null && subScreen == transition))
        {
            subScreen.onHide();
            subScreen = null;
        }
        else
        {
            //go back to the transition that was playing
            subScreen.onHide();
            subScreen = null;

            subScreen = transition;
        }

        TextLookup.load();
        GameHelper.showHint (TextLookup.get (58));
    }

    /**
     * busy stays set while screens swap, so paint and update skip that time. Destinations are
     * matched with ==, by reference, so callers must pass the same string literals used here.
     */
    public final void gotoScreen (String destination)
    {
        busy = true;

        // An empty destination just closes the sub-screen; at level index 19 it then moves on to
        // the epilogue.
        if (destination == "")
        {
            closeSubScreen();

            if (levelIndex == 19)
            {
                gotoScreen ("gs_Epilogue");
            }

            busy = false;
            return;
        }

        String previous = "";

        // Leaving a menu other than type 16 for the main menu or splash goes back to a pause
        // screen instead.
        if (subScreen != null && (destination == "gs_Menu" || destination == "gs_Splash") && (subScreen instanceof MenuScreen) && MenuScreen.screenType != 16)
        {
            previous = "gs_MultiState";
        }

        if (subScreen != null)
        {
            subScreen.onHide();
            subScreen = null;
        }

        if (previous.equals ("gs_MultiState") && (destination == "gs_Menu" || destination == "gs_Splash"))
            subScreen = new PauseScreen (this, player.dead);
        else if (destination == "gs_Help")
            subScreen = new MenuScreen (this, 1, 0);
        else if (destination == "gs_Options")
        {
            game.optionsFromMenu = false;
            subScreen = new MenuScreen (this, 3, 0);
        }
        else if (destination == "gs_QuitConfirm")
            subScreen = new MenuScreen (this, 16, 1);
        else if (destination == "gs_MoreGamesQuitConfirm")
            subScreen = new MenuScreen (this, 19, 1);
        else if (destination == "ss_PauseMenu")
        {
            resetDirection();
            subScreen = new PauseScreen (this, player.dead);
        }

        // Destinations not handled as sub-screens go to the host.
        if (subScreen == null)
        {
            busy = false;
            game.gotoScreen (destination);
        }

        busy = false;
    }

    private void openTransition (int reason)
    {
        // Any open screen is hidden first, and the player's state is taken before his animations
        // are reset. Every scripted case sets both subScreen and transition.
        if (subScreen != null)
        {
            subScreen.onHide();
            subScreen = null;
        }

        int playerAnim 	= player.state;
        //reset player animations
        player.resetAnimations();
        int ourTileSize = level.getTileSize();

        switch (reason)
        {
            case 1:
            {
                GameHelper.getCanvasHeight();
                subScreen = transition = new TransitionScreen (this, level, "", "", false, (level.getTileSize() == 16 ? GameHelper.getFont (0) : GameHelper.getFont (1)), false);
                int absPlayerX = player.getHitBox().x;
                int absPlayerY = player.getHitBox().y;

                // Reason 1: the player walks eight tiles right over 4000 ms.
                transition.addPlayerStep (0, 4000, 0, 2,
                                          absPlayerX, absPlayerY,
                                          absPlayerX + ourTileSize * 8, absPlayerY, player, 4, true, true, true);
                return;
            }

            case 2:
            {
                GameHelper.getCanvasHeight();
                subScreen = transition = new TransitionScreen (this, level, "", "", false, (level.getTileSize() == 16 ? GameHelper.getFont (0) : GameHelper.getFont (1)), false);
                int startX = player.getHitBox().x;
                int startY = player.getHitBox().y;
                int tunnelTop = startY - 20 * ourTileSize;

                // Reason 2: the player holds still for 750 ms, then rises 20 tiles over the next
                // 2250 ms.
                transition.addPlayerStep (0, 750, 0, 2,
                                          startX, startY, startX, startY, player, 11, true, player.facingRight, true);
                transition.addPlayerStep (750, 3000, 0, 2,
                                          startX, startY, startX, tunnelTop, player, 11, true, player.facingRight, true);
                return;
            }

            case 3:
            {
                Rect screenRect = level.getScreenRect();
                GameHelper.getCanvasHeight();
                subScreen = transition = new TransitionScreen (this, level, "", "", false, (level.getTileSize() == 16 ? GameHelper.getFont (0) : GameHelper.getFont (1)), false);
                int spriteHeight = GameHelper.getSpriteStrip (232).getFrameHeight();
                int cameraStartX = level.getScreenRect().x + level.getScreenRect().width / 2;
                int cameraStartY = level.getScreenRect().y + level.getScreenRect().height / 2;
                int cameraEndX = screenRect.x + screenRect.width / 2 + player.getHitBox().width;
                int cameraEndY = level.getRows() * ourTileSize - screenRect.height / 2;
                int playerStartX = player.getHitBox().x;
                int playerStartY = player.getHitBox().y;
                int playerEndX = screenRect.x + screenRect.width / 2 + player.getHitBox().width;
                int playerEndY = (level.getRows() - 1) * ourTileSize - player.getHitBox().height;
                // Reason 3 moves sideways at 5 tiles per second and down at 7, each taking at
                // least 200 ms. With tile 16, 160 pixels sideways takes 160 × 1000 / 80 = 2000 ms.
                int horizontalDuration = Math.abs (playerEndX - playerStartX) * 1000 / (ourTileSize * 5);

                //lower bound for each movement
                if (horizontalDuration <= 200)
                    horizontalDuration = 200;

                int verticalDuration = Math.abs (playerEndY - playerStartY) * 1000 / (ourTileSize * 7);

                if (verticalDuration <= 200)
                    verticalDuration = 200;

                int walkAnim = (playerStartX > screenRect.x + screenRect.width / 2 ? 17 : 16);
                int standAnim = (walkAnim == 17 ? 3 : 4);
                int timeCursor;

                // A player in the air first drops to the floor, with the camera following, and
                // then walks to just right of the screen centre.
                if (playerAnim != 0 && playerAnim != 1)
                {
                    transition.addCameraStep (0, verticalDuration, 0, 2, cameraStartX, cameraStartY, cameraStartX, cameraEndY);
                    transition.addCameraStep (verticalDuration, verticalDuration + horizontalDuration, 0, 2, cameraStartX, cameraEndY, cameraEndX, cameraEndY);
                    transition.addPlayerStep (0, verticalDuration, 0, 2, playerStartX, playerStartY, playerStartX, playerEndY, player, 9, true, true, true);
                    transition.addPlayerStep (verticalDuration, verticalDuration + horizontalDuration, 0, 2, playerStartX, playerEndY, playerEndX, playerEndY, player, walkAnim, true, walkAnim == 16, true);
                    transition.addPlayerStep (verticalDuration, verticalDuration + horizontalDuration, 0, 2, playerStartX, playerEndY, playerEndX, playerEndY, player, standAnim, true, walkAnim == 16, true);
                    timeCursor = 0 + (verticalDuration + horizontalDuration);
                }
                else
                {
                    transition.addCameraStep (0, horizontalDuration, 0, 2, cameraStartX, cameraStartY, cameraEndX, cameraStartY);
                    transition.addPlayerStep (0, horizontalDuration, 0, 2, playerStartX, playerEndY, playerEndX, playerEndY, player, walkAnim, true, walkAnim == 16, true);
                    transition.addPlayerStep (0, horizontalDuration, 0, 2, playerStartX, playerEndY, playerEndX, playerEndY, player, standAnim, true, walkAnim == 16, true);
                    timeCursor = 0 + horizontalDuration;
                }

                int spriteX = playerEndX - ourTileSize * 4;
                int spriteY = cameraEndY - screenRect.height / 2 - ourTileSize * 3;

                // Sprite 232 then lowers a tile over 2 s and holds for 2 s while the player plays
                // animation 14. It then rises, with the player following it up.
                transition.addSpriteStep (timeCursor, timeCursor + 2000, 0, 3,
                                          spriteX, spriteY, spriteX, spriteY + ourTileSize, 232, 1, 0, 1, false);
                transition.addPlayerStep (timeCursor, timeCursor + 2000, 0, 2,
                                          playerEndX, playerEndY, playerEndX, playerEndY, player, 0, true, player.facingRight, true);
                transition.addSpriteStep (timeCursor + 2000, timeCursor + 4000, 0, 3,
                                          spriteX, spriteY + ourTileSize, spriteX, spriteY + ourTileSize, 232, 1, 0, 1, false);
                transition.addPlayerStep (timeCursor + 2000, timeCursor + 4000, 0, 2,
                                          playerEndX, playerEndY, playerEndX, playerEndY, player, 14, true, player.facingRight, false);
                transition.addSpriteStep (timeCursor + 4000, timeCursor + 6000, 0, 3,
                                          spriteX, spriteY + ourTileSize, spriteX, spriteY, 232, 1, 0, 1, false);
                transition.addPlayerStep (timeCursor + 4000, timeCursor + 6000, 0, 2,
                                          playerEndX, spriteY + ourTileSize + spriteHeight, playerEndX, spriteY + spriteHeight, player, 15, true, player.facingRight, true);
                return;
            }

            case 8:
            {
                GameHelper.getCanvasHeight();
                subScreen = transition = new TransitionScreen (this, level, "", "", false, (level.getTileSize() == 16 ? GameHelper.getFont (0) : GameHelper.getFont (1)), false);
                player.getHitBox();
                // Reason 8 climbs two steps up, then drops one, two and three steps. With half 8:
                // stepX 24, stepY -48, giving heights y-48, y-96, y-48, y+48 and y+192, one jump
                // per 500 ms.
                int stepX = player.half * 3;
                int stepY = -(stepX * 8) / 4;
                int startX = player.getHitBox().x;
                int startY = player.getHitBox().y;
                int x1 = startX + stepX;
                int y1 = startY + stepY;
                int x2 = x1 + stepX;
                int y2 = y1 + stepY;
                int x3 = x2 + stepX;
                int y3 = y2 - stepY;
                int x4 = x3 + stepX;
                int y4 = y3 - stepY * 2;
                int x5 = x4 + stepX;
                int y5 = y4 - stepY * 3;
                int walkDuration = 0;

                //a standing or walking player first walks to the middle of the screen
                if (playerAnim == 0 || playerAnim == 1)
                {
                    int centerX = level.getScreenRect().x + level.getScreenRect().width / 2;
                    int distance = centerX - player.getHitBox().x;

                    if (distance > 0)
                    {
                        walkDuration = distance * 1000 / (ourTileSize * 9 / 2);
                        transition.addPlayerStep (0, walkDuration, 0, 2, startX, startY, centerX, startY, player, 4, true, true, true);
                        startX = centerX;
                        x1 = centerX + stepX;
                        x2 = x1 + stepX;
                        x3 = x2 + stepX;
                        x4 = x3 + stepX;
                        x5 = x4 + stepX;
                    }
                }

                transition.addPlayerStep (walkDuration, walkDuration + 500, 0, 2, startX, startY, x1, y1, player, 9, true, true, true);
                transition.addPlayerStep (walkDuration + 500, walkDuration + 1000, 0, 2, x1, y1, x2, y2, player, 9, true, true, true);
                transition.addPlayerStep (walkDuration + 1000, walkDuration + 1500, 0, 2, x2, y2, x3, y3, player, 9, true, true, true);
                transition.addPlayerStep (walkDuration + 1500, walkDuration + 2000, 0, 2, x3, y3, x4, y4, player, 9, true, true, true);
                transition.addPlayerStep (walkDuration + 2000, walkDuration + 2500, 0, 2, x4, y4, x5, y5, player, 9, true, true, true);
                return;
            }

            case 9:
            {
                GameHelper.getSpriteStrip (232);
                GameHelper.getCanvasHeight();
                subScreen = transition = new TransitionScreen (this, level, "", "", false, (level.getTileSize() == 16 ? GameHelper.getFont (0) : GameHelper.getFont (1)), false);
                Rect screenRect = level.getScreenRect();
                int startX = player.getHitBox().x;
                int startY = player.getHitBox().y;
                // Reason 9: sprite 232 descends from two tiles above the screen while the player
                // drops two tiles to landY. Then both move back up, the player to his start y at
                // 5.5 tiles per second.
                int landY = screenRect.y + ourTileSize * 5 - ourTileSize / 4;
                int spriteX = player.getHitBox().x - ourTileSize * 4;
                int endX = player.getHitBox().x;
                int spriteTop = screenRect.y - ourTileSize * 2;
                int spriteBottom = screenRect.y;
                int moveDuration = (startY - landY) * 1000 / (ourTileSize * 11 / 2);

                transition.addSpriteStep (0, 2000, 0, 3, spriteX, spriteTop, spriteX, spriteBottom, 232, 1, 0, 1, false);
                transition.addPlayerStep (0, 2000, 0, 2, startX, landY - ourTileSize * 2, startX, landY, player, 15, true, true, true);
                transition.addSpriteStep (2000, 2000 + moveDuration, 0, 3, spriteX, spriteBottom, spriteX, spriteTop, 232, 1, 0, 1, false);
                transition.addPlayerStep (2000, 2000 + moveDuration, 0, 2, endX, landY, endX, startY, player, 12, true, true, true);
                break;
            }

            case 10:
            {
                Rect screenRect = level.getScreenRect();
                int cameraStartX = screenRect.x + screenRect.width / 2;
                int cameraStartY = screenRect.y + screenRect.height / 2;
                // Reason 10 walks the player to four tiles before the last column at 4.5 tiles per
                // second. A player in the air first falls to two tiles above the bottom at 5.5
                // tiles per second.
                int endX = (level.getColumns() - 4) * ourTileSize;
                int cameraEndY = level.getRows() * ourTileSize + screenRect.height / 2 - GameHelper.getCanvasHeight();
                int playerStartX = player.getHitBox().x;
                int playerStartY = player.getHitBox().y;
                int playerEndY = level.getRows() * ourTileSize - ourTileSize * 2 - player.getHitBox().height;
                int verticalDuration = (playerEndY - playerStartY) * 1000 / (ourTileSize * 11 / 2);
                int horizontalDuration = (endX - playerStartX) * 1000 / (ourTileSize * 9 / 2);
                GameHelper.getCanvasHeight();
                subScreen = transition = new TransitionScreen (this, level, "", "", false, (level.getTileSize() == 16 ? GameHelper.getFont (0) : GameHelper.getFont (1)), false);

                // State 3 counts as standing two tiles higher.
                if (playerAnim == 3)
                {
                    playerStartY -= ourTileSize * 2;
                    playerAnim = 0;
                }

                if (playerAnim != 0 && playerAnim != 1)
                {
                    transition.addCameraStep (0, verticalDuration, 0, 2, cameraStartX, cameraStartY, cameraStartX, cameraEndY);
                    transition.addPlayerStep (0, verticalDuration, 0, 2, playerStartX, playerStartY, playerStartX, playerEndY, player, 9, true, true, true);
                    transition.addCameraStep (verticalDuration, verticalDuration + horizontalDuration, 0, 2, cameraStartX, cameraEndY, endX, cameraEndY);
                    transition.addPlayerStep (verticalDuration, verticalDuration + horizontalDuration, 0, 2, playerStartX, playerEndY, endX, playerEndY, player, 16, true, true, true);
                    transition.addPlayerStep (verticalDuration, verticalDuration + horizontalDuration, 0, 2, playerStartX, playerEndY, endX, playerEndY, player, 4, true, true, true);
                    return;
                }

                transition.addCameraStep (0, horizontalDuration, 0, 2, cameraStartX, cameraStartY, endX, cameraStartY);
                transition.addPlayerStep (0, horizontalDuration, 0, 2, playerStartX, playerStartY, endX, playerStartY, player, 4, true, true, true);
                return;
            }

            default:
        }
    }

    /**
     * Holds the 1-based constructor value until the first update, and the 0-based index after
     * that.
     */
    public final int getLevelIndex()
    {
        return levelIndex;
    }

    public final String toString()
    {
        return "(sidescrolling, m_gameState " + subScreen + ", m_boss " + boss + ")";
    }
}
