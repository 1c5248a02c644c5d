import javax.microedition.lcdui.Graphics;

/* A boss body: a Drawable animated by a SpriteSet, floating (no gravity). */
final class Sprite extends Drawable {
  SpriteSet set;
  /* Current entry of the set and when it started. */
  int anim;
  long time;
  boolean active;

  Sprite(SpriteSet set) {
    this.set = set;
    weightless = true;
    Rect r = set.getFrameRect(0);
    bounds.width = r.width;
    bounds.height = r.height;
    time = GameHelper.getTimerElapsed(1);
  }

  /* Starts entry `action` at `start`. */
  void setAction(int action, long start) {
    anim = action;
    time = start;
  }

  /* The state number of the current entry. */
  int getState() {
    return set.getState(anim);
  }

  void update() {
    AnimState s = set.update(anim, time, GameHelper.getTimerElapsed(1));
    anim = s.frame;
    time = s.time;
  }

  /* The drawn frame, where shots hit. */
  Rect getHitBox() {
    Rect r = set.getFrameRect(anim);
    r.x = facingRight ? bounds.x + r.x : bounds.x + set.mirrorWidth - r.x - r.width;
    r.y += bounds.y;
    return r;
  }

  /* The entry's hot rect, where the body hurts besides its bounds. */
  Rect getAttackBox() {
    Rect r = set.frameRect(anim, facingRight);
    r.x += bounds.x;
    r.y += bounds.y;
    return r;
  }

  void draw(Graphics g, int x, int y) {
    if (active) {
      set.draw(g, anim, x + bounds.x, y + bounds.y, facingRight);
    }
  }
}
