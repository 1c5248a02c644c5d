/*
 * Runs the game loop on the MIDP canvas. init records the MIDlet, loads the resource index,
 * creates the GameHost and sets running. Each run call waits out the rest of the frame, updates
 * and paints the host, advances sound, then queues itself again with callSerially. Key events are
 * turned into game codes before they reach the host, and visibility callbacks pause or resume
 * timers and sound. The static fields hold settings shared across the program.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/* The game canvas: runs one frame per callSerially, maps keys to game codes, holds the global settings. */

final class Config extends Canvas implements Runnable {
  static final String INDEX_PATH = "/index";
  /**
   * Target frame length: run sleeps only for whatever part of this budget is left since the
   * previous frame started.
   */
  static final int FRAME_MS = 60;

  static Config canvas = null;
  static MIDlet midlet = null;
  static String moreGamesUrl = "http://localhost/";
  static boolean moreGamesEnabled = true, moreGamesOnQuit = true;
  static boolean easyMode = false, invulnerable = false, allLevelsUnlocked = false;
  static boolean cheatsEnabled = false, levelVisible = false, inLevel = false;
  static boolean creditsRunning = false, imageLoaded = false;
  static int language = -1;
  static String appName = "Contra 4", appVersion = "1.0";

  GameHost host = null;
  boolean fullScreen = true;
  private boolean running = false;
  private long nextFrame = 0;
  private String status = null, hint = null;
  private final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /* game key code (0 up, 1 down, 2 left, 3 right, 4 fire) -> MIDP game action */
  static int keyAction(int code) {
    // Any code outside 0..4 returns 0.
    switch (code) {
      case 0: return UP;
      case 1: return DOWN;
      case 2: return LEFT;
      case 3: return RIGHT;
      case 4: return FIRE;
    }
    return 0;
  }

  /* raw key code and its game action -> game key code 0..19, or -1 */
  static int toGameCode(int raw, int action) {
    // Digit keys 1..9 map in order to codes 8..16; for example KEY_NUM5 gives 8 + 4 = 12. Raw
    // codes are checked before the game action, so a digit the device also maps to an action keeps
    // its digit code.
    if (raw >= KEY_NUM1 && raw <= KEY_NUM9) return 8 + raw - KEY_NUM1;
    if (raw == KEY_STAR) return 17;
    if (raw == KEY_NUM0) return 18;
    if (raw == KEY_POUND) return 19;
    if (raw == -6) return 5;
    if (raw == -7) return 7;
    // Only keys not matched above fall back to their game action.
    switch (action) {
      case UP: return 0;
      case DOWN: return 1;
      case LEFT: return 2;
      case RIGHT: return 3;
      case FIRE: return 4;
    }
    return -1;
  }

  void init(MIDlet m) {
    midlet = m;
    canvas = this;
    if (m.getAppProperty("MIDlet-Name") != null) appName = m.getAppProperty("MIDlet-Name");
    if (m.getAppProperty("MIDlet-Version") != null) appVersion = m.getAppProperty("MIDlet-Version");
    setFullScreenMode(fullScreen);
    // A failed index load is only logged; the host is still created and the loop is still started.
    try {
      new GameHelper(this, INDEX_PATH);
    } catch (Exception e) {
      System.out.println("cannot load resource index " + INDEX_PATH + ": " + e);
    }
    host = new GameHost();
    running = true;
  }

  /* one frame: update the current screen, paint it, feed the sound state machine, queue the next frame */
  public void run() {
    // Once shutdown clears running, a queued call returns without queuing another, which ends the
    // chain.
    if (!running) return;
    long wait = nextFrame - System.currentTimeMillis();
    if (wait > 0) {
      try { Thread.sleep(wait); } catch (InterruptedException e) {}
    }
    // nextFrame is set before the update, so update and paint time count within the 60 ms. A frame
    // over budget makes the next wait negative, and the next frame then starts without sleeping.
    nextFrame = System.currentTimeMillis() + FRAME_MS;
    // A runtime exception in one frame is printed and the loop goes on, so the next frame is still
    // queued.
    try {
      if (host != null) host.update();
      repaint();
      // serviceRepaints makes paint finish before the sound step and the requeue.
      serviceRepaints();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    GameHelper.continueSound();
    // running is checked again because shutdown may have cleared it during this frame.
    if (running) Display.getDisplay(midlet).callSerially(this);
  }

  /**
   * Canvas height minus a label strip one small-font line plus 2 pixels high; the host paints only
   * above it.
   */
  int getViewHeight() {
    return getHeight() - labelFont.getHeight() - 2;
  }

  void setStatus(String s) { status = s; }

  void setHint(String s) { hint = s; }

  protected void paint(Graphics g) {
    int w = getWidth(), h = getHeight(), vh = getViewHeight();
    // Clipping keeps the host from drawing over the label strip.
    g.setClip(0, 0, w, vh);
    if (host != null) host.paint(g);
    // Undoes any translation the host left, so the strip is drawn in canvas coordinates.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, w, h);
    g.setColor(0x000000);
    g.fillRect(0, vh, w, h - vh);
    g.setColor(0xffffff);
    g.setFont(labelFont);
    if (status != null) g.drawString(status, 2, h - 1, Graphics.LEFT | Graphics.BOTTOM);
    if (hint != null) g.drawString(hint, w - 2, h - 1, Graphics.RIGHT | Graphics.BOTTOM);
  }

  private int gameCode(int raw) {
    int action = 0;
    // getGameAction may throw for unknown keys; action then stays 0, so only the raw-code checks
    // can match.
    try { action = getGameAction(raw); } catch (Exception e) {}
    return toGameCode(raw, action);
  }

  protected void keyPressed(int raw) {
    int code = gameCode(raw);
    // Keys mapping to -1 are dropped.
    if (code >= 0 && host != null) host.keyPressed(code);
  }

  protected void keyReleased(int raw) {
    int code = gameCode(raw);
    if (code >= 0 && host != null) host.keyReleased(code);
  }

  /* the MIDlet is paused or the canvas hidden: freeze timers, stop the music, let the screen pause */
  public void hideNotify() {
    GameHelper.pauseAllTimers();
    GameHelper.stopSound(false);
    SoundState.blocked = true;
    // The time sound was blocked is recorded for GameHelper.playSound.
    SoundState.blockedSince = System.currentTimeMillis();
    if (host != null) host.hideNotify();
  }

  protected void showNotify() {
    GameHelper.resumeAllTimers();
    SoundState.blocked = false;
    if (host != null) host.showNotify();
    // If a track was set (id not -1), it restarts with its saved loop count and flag.
    if (GameHelper.getSoundId() != -1)
      GameHelper.playSound(GameHelper.getSoundId(), GameHelper.getSoundLoops(), GameHelper.isSoundFlag());
  }

  void shutdown() {
    running = false;
    GameHelper.stopSound(true);
  }

  void switchScreenMode() {
    fullScreen = !fullScreen;
    setFullScreenMode(fullScreen);
  }
}
