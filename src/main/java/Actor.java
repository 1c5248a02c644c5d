import javax.microedition.lcdui.Graphics;

/*
 * A level object drawn from one image strip. Kinds: 0 plain, 1 flying capsule (bobs around anchor),
 * 2 ground box (opens and closes: state 1 = open), 3 bridge link (state 1 = intact), 4 spike, 5 lift.
 */
class Actor extends Drawable {
  static final int FRAME_TIME = 150, BOX_TIME = 1000;
  /**
   * One bob cycle takes 16 updates. The offset climbs to +4, passes back through 0 to -4 and
   * returns, so the capsule stays within 4 pixels of its anchor.
   */
  static final int[] BOB = {0, 1, 2, 3, 4, 3, 2, 1, 0, -1, -2, -3, -4, -3, -2, -1};
  byte kind;
  int contents;
  int spriteId;
  /* Base y: the capsule's bob centre; the lift starts rising once below it. */
  int anchor;
  int phase;
  int state;
  int frame;
  /* Time of the last frame step, -1 = not animated. */
  long timer;
  /* When the bridge link started to fall, -1 = not yet. */
  long fallTime = -1;
  boolean activated;

  Actor(byte kind, int contents, int spriteId) {
    this.kind = kind;
    this.contents = contents;
    this.spriteId = spriteId;
    SpriteStrip s = getSprite();
    if (s != null) {
      bounds.width = s.getFrameWidth();
      bounds.height = s.getFrameHeight();
    }
    // Bridge links start intact (state 1). Every other kind starts in state 0.
    state = kind == 3 ? 1 : 0;
    timer = GameHelper.getTimerElapsed(1);
  }

  int getKind() {
    return kind;
  }

  int getContents() {
    return contents;
  }

  SpriteStrip getSprite() {
    return GameHelper.getSpriteStrip(spriteId);
  }

  void setState(int s) {
    state = s;
  }

  void setFrame(int f) {
    frame = f;
  }

  void setTimer(long t) {
    timer = t;
  }

  void setBaseY(int y) {
    anchor = y;
  }

  void startFall(long t) {
    fallTime = t;
  }

  void update() {
    long now = GameHelper.getTimerElapsed(1);
    if (kind == 1) {
      phase = (phase + 1) % BOB.length;
      bounds.y = anchor + BOB[phase];
    } else if (kind == 2) {
      if (now - timer >= BOX_TIME) {
        timer = now;
        // The box toggles between 0 and 1 once per BOX_TIME and its frame follows the state. The
        // return skips the generic frame step below.
        state = 1 - state;
        frame = state;
      }
      return;
    } else if (kind == 5) {
      bounds.y += velocityY;
      // The lift stops at the top of the level: y is clamped to 0 and its speed is cleared.
      if (bounds.y <= 0) {
        bounds.y = 0;
        velocityY = 0;
      }
    }
    SpriteStrip s = getSprite();
    if (timer != -1 && s != null && now - timer >= FRAME_TIME) {
      timer = now;
      // After the strip's last frame, the frame wraps back to 0.
      frame = (frame + 1) % s.getFrameCount();
    }
  }

  void draw(Graphics g, int x, int y) {
    SpriteStrip s = getSprite();
    if (s != null) {
      s.drawFrame(g, x + bounds.x, y + bounds.y, frame, Graphics.TOP | Graphics.LEFT);
    }
  }
}
