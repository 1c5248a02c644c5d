import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import javax.microedition.lcdui.Graphics;

/*
 * A table of animation entries read from a data resource (format: /work/notes/spriteset.md).
 * Each entry draws one frame of an image strip and names the entry that follows it.
 */
final class SpriteSet {
  /* Width the offsets are mirrored across when facing left. */
  int mirrorWidth;
  int[] image, frame, drawX, drawY, rectX, rectY, rectW, rectH, duration, next, state;

  void load(int resId) {
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameHelper.getBytes(resId)));
      // Layout is mirrorWidth, then the entry count, then eleven signed 16-bit values per entry in
      // the order of the arrays.
      mirrorWidth = in.readShort();
      int n = in.readShort();
      image = new int[n]; frame = new int[n]; drawX = new int[n]; drawY = new int[n];
      rectX = new int[n]; rectY = new int[n]; rectW = new int[n]; rectH = new int[n];
      duration = new int[n]; next = new int[n]; state = new int[n];
      for (int i = 0; i < n; i++) {
        image[i] = in.readShort();
        frame[i] = in.readShort();
        drawX[i] = in.readShort();
        drawY[i] = in.readShort();
        rectX[i] = in.readShort();
        rectY[i] = in.readShort();
        rectW[i] = in.readShort();
        rectH[i] = in.readShort();
        duration[i] = in.readShort();
        next[i] = in.readShort();
        state[i] = in.readShort();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /* Entry `anim` started at `start`: once its duration has passed, the next entry starts now. */
  AnimState update(int anim, long start, long now) {
    // An entry outside the table, or with a duration of 0 or less, never advances. For example,
    // duration 150 started at 1000 stays at 1149, and at 1150 the next entry starts with time
    // 1150.
    if (anim >= 0 && anim < next.length && duration[anim] > 0 && now - start >= duration[anim]) {
      return new AnimState(next[anim], now);
    }
    return new AnimState(anim, start);
  }

  /* State number of an entry (BossBattle's Sprite reports it). */
  int getState(int anim) {
    // anim must lie inside the table.
    return state[anim];
  }

  void draw(Graphics g, int anim, int x, int y, boolean facingRight) {
    if (anim < 0 || anim >= image.length || image[anim] < 0) {
      return;
    }
    SpriteStrip s = GameHelper.getSpriteStrip(image[anim]);
    if (s == null) {
      return;
    }
    if (facingRight) {
      s.drawFrame(g, x + drawX[anim], y + drawY[anim], frame[anim], Graphics.TOP | Graphics.LEFT);
    } else {
      // Mirrored across mirrorWidth: the left edge becomes mirrorWidth - drawX - frame width, so
      // the frame keeps its place on the object.
      s.drawMirrored(g, x + mirrorWidth - drawX[anim] - s.getFrameWidth(), y + drawY[anim], frame[anim],
          Graphics.TOP | Graphics.LEFT);
    }
  }

  /* The entry's hot rect (gun muzzle, hook origin, attack box), relative to the object, mirrored. */
  Rect frameRect(int anim, boolean facingRight) {
    Rect r = new Rect(rectX[anim], rectY[anim], rectW[anim], rectH[anim]);
    if (!facingRight) {
      // Uses the same mirroring as draw. For example, mirrorWidth 40, x 24 and width 16 give x 0.
      r.x = mirrorWidth - r.x - r.width;
    }
    return r;
  }

  /* The drawn frame's rect (offset and frame size), facing right. */
  Rect getFrameRect(int anim) {
    SpriteStrip s = image[anim] < 0 ? null : GameHelper.getSpriteStrip(image[anim]);
    return new Rect(drawX[anim], drawY[anim], s == null ? 0 : s.getFrameWidth(), s == null ? 0 : s.getFrameHeight());
  }
}
