import javax.microedition.lcdui.Graphics;

/* A projectile or particle: flies with its velocity, animates its image strip, expires after its lifetime. */
final class Entity2 extends Drawable {
  int frameDelay;
  boolean loops;
  /* Collides with tiles (moved with LevelScene's tile checks); false = flies straight through. */
  boolean floating;
  /* Hurts enemies and bosses (true) or the player (false). */
  boolean fromPlayer;
  int lifetime;
  int image;
  byte impact;
  boolean sticky;
  int damage;
  SideScrollingState world;
  boolean piercing;
  boolean active = true;
  /* Hits left before a non-piercing shot is used up. */
  int hitPoints = 1;
  int frame;
  long startTime, frameTime;

  Entity2(int x, int y, int frameDelay, boolean loops, int vx, int vy, boolean straight, boolean fromPlayer,
      boolean facingRight, int lifetime, boolean unused11, int unused12, int image, byte impact, boolean sticky,
      int damage, SideScrollingState world, int unused18, boolean unused19, boolean piercing) {
    SpriteStrip s = GameHelper.getSpriteStrip(image);
    bounds = new Rect(x, y, s == null ? 0 : s.getFrameWidth(), s == null ? 0 : s.getFrameHeight());
    this.frameDelay = frameDelay;
    this.loops = loops;
    velocityX = vx;
    velocityY = vy;
    floating = !straight;
    this.fromPlayer = fromPlayer;
    this.facingRight = facingRight;
    this.lifetime = lifetime;
    this.image = image;
    this.impact = impact;
    this.sticky = sticky;
    this.damage = damage;
    this.world = world;
    this.piercing = piercing;
    // Every shot is weightless except impact 16, the boss bomb that falls.
    weightless = impact != 16;
    startTime = frameTime = GameHelper.getTimerElapsed(1);
  }

  boolean isActive() {
    return active;
  }

  void destroy() {
    active = false;
  }

  void despawn() {
    active = false;
  }

  /* Sticks where it hits a wall. */
  void hitWall() {
    velocityX = 0;
    velocityY = 0;
    jumpFinished = true;
  }

  int getDamage() {
    return damage;
  }

  /* Impact kind: 11 explodes into pieces, 12 bursts into particles (and breaks spikes), 14 can be shot down,
   * 13 boss ground wave (ends once off the level), 16 boss bomb (falls). */
  int getImpact() {
    return impact;
  }

  boolean isExpired() {
    // A negative lifetime never runs out, so only destroy or despawn ends the shot. For example,
    // lifetime 100 started at 1000 expires from 1101 on.
    return !active || (lifetime >= 0 && GameHelper.getTimerElapsed(1) - startTime > lifetime);
  }

  /* Used up: does no more harm. */
  boolean isSpent() {
    return !active;
  }

  boolean isPiercing() {
    return piercing;
  }

  boolean isFloating() {
    return floating;
  }

  void update() {
    long now = GameHelper.getTimerElapsed(1);
    // The ground wave ends once it is wholly off the level: its right edge is left of 0, or its
    // left edge is past columns times tile size.
    if (impact == 13 && (bounds.x + bounds.width < 0
        || bounds.x > world.level.getColumns() * world.level.getTileSize())) {
      active = false;
    }
    SpriteStrip s = GameHelper.getSpriteStrip(image);
    // A frameDelay of 0 or less keeps the frame fixed.
    if (frameDelay > 0 && s != null && now - frameTime >= frameDelay) {
      frameTime = now;
      // Past the last frame, a looping shot restarts at 0 and any other shot holds its last frame.
      if (++frame >= s.getFrameCount()) {
        frame = loops ? 0 : s.getFrameCount() - 1;
      }
    }
  }

  void draw(Graphics g, int x, int y) {
    if (!active) {
      return;
    }
    SpriteStrip s = GameHelper.getSpriteStrip(image);
    if (s == null) {
      return;
    }
    if (facingRight) {
      s.drawFrame(g, x + bounds.x, y + bounds.y, frame, Graphics.TOP | Graphics.LEFT);
    } else {
      s.drawMirrored(g, x + bounds.x, y + bounds.y, frame, Graphics.TOP | Graphics.LEFT);
    }
  }
}
