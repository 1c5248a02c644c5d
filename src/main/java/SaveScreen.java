import javax.microedition.lcdui.Graphics;

final class SaveScreen implements Pausable, Entity {
  /* Attempt to load savegames, then use them; if not found, store the
     game's current settings. */

  protected MessageBox   messageBox;
  protected Game  game;

  private boolean loadSaveData() {
    if (Storage.hasSave(0)) {
      GameView save = new GameView();
      try {
        save.deserialize(Storage.load(0));
      } catch (Exception e) {
        System.out.println("error loading savegame " + e);
        return false;
      }
      game.savegame = save;
    } else {
      try {
        Storage.save(0, game.savegame.serialize());
      } catch (Exception e) {
        System.out.println("Couldn't store savegame");
        return false;
      }
    }
    if (Storage.hasSave(1)) {
      SaveSettings st = new SaveSettings();
      try {
        st.deserialize(Storage.load(1));
      } catch (Exception e) {
        System.out.println("error loading saveprefs");
        return false;
      }
      game.settings = st;
      Engine.setSoundMode(game.settings.version);
    } else {
      try {
        Storage.save(1, game.settings.serialize());
      } catch (Exception e) {
        System.out.println("Couldn't store saveprefs");
        return false;
      }
    }
    return true;
  }

  public SaveScreen(GameState pstate) {
    game = (Game)pstate;

    messageBox = null;
    Rect screenRect = Engine.getScreenRect();

    if (Storage.isAvailable())
      if (loadSaveData())
        return;

    String s = "ERROR: COULD NOT ALLOCATE " + 5 + "K BYTES TO SAVE SETTINGS. PLEASE FREE UP MORE MEMORY.\n\nPRESS OK TO CONTINUE WITHOUT SAVING.";
    messageBox = new MessageBox(screenRect, 0x0000ffff, 0x00ff0000, Engine.getFont(1));
    messageBox.setText(s);
  }

  public final void init(GameState pstate) {
  }

  public final void paint(Graphics g)
  {
    g.setColor(0x00000000);
    g.fillRect(0, 0, Engine.getCanvasWidth(), Engine.getCanvasHeight());
    if (messageBox != null)
      messageBox.paint(g);
  }

  public final void updateState() {

    /* without an error message there is nothing to show */
    if (messageBox == null) {
      game.setScreen("gs_Intro");
      return;
    }
  }

  public final boolean handleKey(int keyCode)
  {
    if (messageBox != null &&
        (keyCode == 0 || keyCode == 1 || keyCode == 9 || keyCode == 15))
      messageBox.handleKey(keyCode);
    if (keyCode == 4 || keyCode == 12) {
      game.setScreen("gs_Intro");
      return true;
    }
    else
    if (keyCode == 7) {
      game.switchScreenMode();
      return true;
    }
    return false;
  }

  public final boolean handleKeyRelease(int keyCode)
  {
    return false;
  }

  public final void onPause() {
  }

  public final void onResume() {
  }

  public final void onDestroy() {
  }
}
