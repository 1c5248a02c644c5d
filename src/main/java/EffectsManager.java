import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/* Short-lived animated sprites (puffs, shards, blasts) in level pixels, drawn once through their frames. */
final class EffectsManager {
  static final int PUFF = 227, SHARDS = 228, BLAST = 229;
  static final int FRAME_TIME = 60;
  /* Each effect: int[] {image id, centre x, centre y, frame}. */
  Vector effects = new Vector();
  long lastStep = GameHelper.getTimerElapsed(1);

  void add(int image, int x, int y) {
    effects.addElement(new int[] {image, x, y, 0});
  }

  /* Small puff; a big one (true) shows its later, larger frames only. */
  void addPuff(int x, int y, boolean big) {
    add(PUFF, x, y);
  }

  void addShards(int x, int y) {
    add(SHARDS, x, y);
  }

  void addBlast(int x, int y) {
    add(BLAST, x, y);
  }

  /* Dust where a walker stops short. */
  void addDust(int x, int y) {
    add(PUFF, x, y);
  }

  void update() {
    long now = GameHelper.getTimerElapsed(1);
    // All effects advance together, by at most one frame per 60 ms, however often update is
    // called.
    if (now - lastStep < FRAME_TIME) {
      return;
    }
    lastStep = now;
    // Walks backwards so that removing an element does not skip the one after it.
    for (int i = effects.size() - 1; i >= 0; i--) {
      int[] e = (int[]) effects.elementAt(i);
      SpriteStrip s = GameHelper.getSpriteStrip(e[0]);
      // An effect is removed once it has shown its last frame, or at once if its strip is missing.
      if (s == null || ++e[3] >= s.getFrameCount()) {
        effects.removeElementAt(i);
      }
    }
  }

  void draw(Graphics g, int offX, int offY) {
    for (int i = 0; i < effects.size(); i++) {
      int[] e = (int[]) effects.elementAt(i);
      SpriteStrip s = GameHelper.getSpriteStrip(e[0]);
      if (s != null) {
        s.drawFrame(g, offX + e[1], offY + e[2], e[3], Graphics.HCENTER | Graphics.VCENTER);
      }
    }
  }
}
