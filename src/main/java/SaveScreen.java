/*
 * Shown at startup to bring in persistent data. If the stores have room, record 0 (the game save)
 * and record 1 (the settings) are each either read into the game or, when absent, written from the
 * game's current values. Success leaves messageBox null, and the first update goes straight to
 * "gs_Intro". Otherwise an error TextBox stays up until key 4 or 12 is pressed.
 */
import javax.microedition.lcdui.Graphics;

final class SaveScreen implements Pausable, Entity {
  /* Attempt to load savegames, then use them; if not found, store the
     game's current settings. */

  protected TextBox   messageBox;
  protected GameHost  game;

  /**
   * Returns false at the first failure, so a failure on record 0 means record 1 is neither read
   * nor written.
   */
  private boolean loadSaveData() {
    if (GameHelper.hasRecord(0)) {
      GameView save = new GameView();
      try {
        save.deserialize(GameHelper.readRecord(0));
      } catch (Exception e) {
        System.out.println("error loading savegame " + e);
        return false;
      }
      // The game's save is replaced only after deserialize succeeds, so a corrupt record leaves
      // the existing one in place.
      game.saveGame = save;
    } else {
      try {
        if (GameHelper.writeRecord(0, game.saveGame.serialize()) < 0)
          return false;
      } catch (Exception e) {
        System.out.println("Couldn't store savegame");
        return false;
      }
    }
    if (GameHelper.hasRecord(1)) {
      SaveSettings st = new SaveSettings();
      try {
        st.deserialize(GameHelper.readRecord(1));
      } catch (Exception e) {
        System.out.println("error loading saveprefs");
        return false;
      }
      game.settings = st;
      // The loaded sound mode is applied at once rather than waiting for another screen.
      GameHelper.setSoundMode(game.settings.soundMode);
    } else {
      try {
        if (GameHelper.writeRecord(1, game.settings.serialize()) < 0)
          return false;
      } catch (Exception e) {
        System.out.println("Couldn't store saveprefs");
        return false;
      }
    }
    return true;
  }

  public SaveScreen(Attachable pstate) {
    game = (GameHost)pstate;

    messageBox = null;
    Rect screenRect = GameHelper.getScreenRect();

    // Returning here leaves messageBox null, which update treats as success.
    if (GameHelper.isAvailable())
      if (loadSaveData())
        return;

    String s = "ERROR: COULD NOT ALLOCATE " + 5 + "K BYTES TO SAVE SETTINGS. PLEASE FREE UP MORE MEMORY.\n\nPRESS OK TO CONTINUE WITHOUT SAVING.";
    messageBox = new TextBox(screenRect, 0x0000ffff, 0x00ff0000, GameHelper.getFont(1));
    messageBox.setText(s);
  }

  public final void init(Attachable pstate) {
  }

  public final void paint(Graphics g)
  {
    g.setColor(0x00000000);
    g.fillRect(0, 0, GameHelper.getCanvasWidth(), GameHelper.getCanvasHeight());
    if (messageBox != null)
      messageBox.paint(g);
  }

  public final void update() {

    /* without an error message there is nothing to show */
    if (messageBox == null) {
      game.gotoScreen("gs_Intro");
      return;
    }
  }

  public final boolean keyPressed(int keyCode)
  {
    // Keys 0, 1, 9 and 15 go to the message box, and the checks below still run for the same key.
    if (messageBox != null &&
        (keyCode == 0 || keyCode == 1 || keyCode == 9 || keyCode == 15))
      messageBox.handleKey(keyCode);
    // Keys 4 and 12 leave for the intro whether or not an error is shown; key 7 switches the
    // screen mode.
    if (keyCode == 4 || keyCode == 12) {
      game.gotoScreen("gs_Intro");
      return true;
    }
    else
    if (keyCode == 7) {
      game.switchScreenMode();
      return true;
    }
    return false;
  }

  public final boolean keyReleased(int keyCode)
  {
    return false;
  }

  public final void openPauseMenu() {
  }

  public final void onResume() {
  }

  public final void onHide() {
  }
}
