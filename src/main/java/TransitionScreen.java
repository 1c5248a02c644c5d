/*
 * Plays a timed scene by moving the player, the camera or one sprite along straight lines, then
 * hands control back to the level. Steps are stored as int arrays, and end keeps the latest
 * finishing time of any step. update measures ms from its first call and applies every step that
 * has begun. When nothing moves the camera, the camera follows the player. onResume freezes the
 * clock and openPauseMenu shifts start past the frozen span, so no scene time is lost while
 * paused.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
 * A scripted scene between levels: steps move the player, the camera or a sprite
 * in a straight line over their time span (ms from the start). It draws the level,
 * ignores keys and hands back to its owner when the last step has ended.
 */

final class TransitionScreen implements Pausable {
  private static final int PLAYER = 0, CAMERA = 1, SPRITE = 2;

  private final SideScrollingState owner;
  private final LevelScene level;
  private final Vector steps = new Vector();
  /**
   * Both start at -1 to mean unset: the scene has not begun, and it is not frozen.
   */
  private long start = -1, frozenAt = -1;
  private int end;
  /**
   * Only one sprite is shown; the last sprite step applied in a frame wins.
   */
  private int spriteImage = -1, spriteX, spriteY;
  private boolean done;

  public TransitionScreen(SideScrollingState owner, LevelScene level, String line1, String line2,
      boolean unused, GameFont font, boolean unused2) {
    this.owner = owner;
    this.level = level;
  }

  /* one step: kind, t0, t1, x0, y0, x1, y1, image, facing (1 = right) */
  private void addStep(int kind, int t0, int t1, int x0, int y0, int x1, int y1, int image, boolean facing) {
    steps.addElement(new int[] {kind, t0, t1, x0, y0, x1, y1, image, facing ? 1 : 0});
    // end decides when the scene finishes, so it must be the largest t1 of any step.
    if (t1 > end) {
      end = t1;
    }
  }

  public final void addPlayerStep(int t0, int t1, int unused, int unused2, int x0, int y0, int x1, int y1,
      Player2 player, int anim, boolean unused3, boolean facingRight, boolean unused4) {
    addStep(PLAYER, t0, t1, x0, y0, x1, y1, -1, facingRight);
  }

  public final void addCameraStep(int t0, int t1, int unused, int unused2, int x0, int y0, int x1, int y1) {
    addStep(CAMERA, t0, t1, x0, y0, x1, y1, -1, true);
  }

  public final void addSpriteStep(int t0, int t1, int unused, int unused2, int x0, int y0, int x1, int y1,
      int image, int unused3, int unused4, int unused5, boolean unused6) {
    addStep(SPRITE, t0, t1, x0, y0, x1, y1, image, false);
  }

  public final void update() {
    long now = GameHelper.getTimerElapsed(1);
    // While frozen or finished, no step is applied.
    if (frozenAt != -1 || done) {
      return;
    }
    // The clock starts at the first update, not at construction, so setup time is not counted.
    if (start == -1) {
      start = now;
    }
    int t = (int) (now - start);
    Player2 player = owner.getPlayer();
    boolean cameraMoved = false;
    // Steps are applied in the order they were added, so a later step of the same kind overrides
    // an earlier one in the same frame.
    for (int i = 0; i < steps.size(); i++) {
      int[] s = (int[]) steps.elementAt(i);
      if (t < s[1]) {
        continue;
      }
      // Math.max(1, ...) keeps a step with t0 == t1 from dividing by zero; that step jumps
      // straight to its end point.
      int span = Math.max(1, s[2] - s[1]);
      // Clamping holds a finished step at its end point. With t0 1000, t1 3000, x0 0, x1 200: at t
      // 2000 x is 100, and at t 5000 x stays 200.
      int part = Math.min(t - s[1], span);
      int x = s[3] + (s[5] - s[3]) * part / span;
      int y = s[4] + (s[6] - s[4]) * part / span;
      if (s[0] == PLAYER) {
        player.setPosition(x, y);
        player.facingRight = s[8] != 0;
      } else if (s[0] == CAMERA) {
        level.updateCamera(x, y);
        cameraMoved = true;
      } else {
        spriteImage = s[7];
        spriteX = x;
        spriteY = y;
      }
    }
    if (!cameraMoved) {
      // without a camera step the camera keeps the player in view, as in the level
      level.updateCamera(player.bounds.x + player.bounds.width / 2, player.bounds.y + player.bounds.height / 2);
    }
    if (t >= end) {
      done = true;
      // done stops any further updates before control is handed back through the empty
      // destination.
      owner.gotoScreen("");
    }
  }

  /**
   * Draws back to front: tiles, on-screen enemies, goal, boss, player, the scripted sprite, then
   * borders, all inside the level's saved clip.
   */
  public final void paint(Graphics g) {
    level.saveClip(g);
    level.drawTiles(g);
    Rect screen = level.getScreenRect();
    for (int i = 0; i < level.enemies.length; i++) {
      if (level.enemies[i] != null && LevelScene.intersects(level.enemies[i].bounds, screen)) {
        level.drawDrawable(g, level.enemies[i], true);
      }
    }
    if (level.goal != null) {
      level.drawDrawable(g, level.goal, true);
    }
    if (owner.boss != null) {
      owner.boss.draw(g);
    }
    level.drawDrawable(g, owner.getPlayer(), true);
    if (spriteImage != -1) {
      level.drawTileSet(g, spriteX, spriteY, GameHelper.getSpriteStrip(spriteImage), 0, true, false);
    }
    level.drawBorders(g);
    level.restoreClip(g);
  }

  public final boolean keyPressed(int key) {
    // Keys are consumed and ignored while the scene plays.
    return true;
  }

  public final boolean keyReleased(int key) {
    return true;
  }

  /* freezes the timeline */
  public final void onResume() {
    // A second freeze keeps the first time stamp, so the paused span is not shortened.
    if (frozenAt == -1) {
      frozenAt = GameHelper.getTimerElapsed(1);
    }
  }

  public final void onHide() {
  }

  /* continues the timeline */
  public final void openPauseMenu() {
    if (frozenAt != -1) {
      // If the scene never started, start stays -1 and the clock starts on the next update
      // instead.
      if (start != -1) {
        start += GameHelper.getTimerElapsed(1) - frozenAt;
      }
      frozenAt = -1;
    }
  }
}
