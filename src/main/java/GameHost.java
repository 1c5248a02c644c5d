import javax.microedition.lcdui.Graphics;

/* The top-level state machine: holds the saved run and the settings, maps state names to screens and
   drives the current screen. */

final class GameHost implements Attachable {
  static boolean promoMode = false, quitRequested = false;

  GameView saveGame = new GameView();
  SaveSettings settings = new SaveSettings();
  int highlight = -1, gameMode = 0, currentMusic = -1;
  boolean triggerGrace = false, optionsFromMenu = true;
  Player2 player = null;
  Pausable current = null;
  String state = "";

  /* state name -> MenuScreen type and mode */
  private static final String[] MENU_STATES = {
    "gs_Menu", "gs_Help", "gs_About", "gs_Options", "gs_Death", "gs_LevelSelect", "gs_Intro", "gs_Prologue",
    "gs_Epilogue", "gs_Splash", "gs_Highscores", "gs_InputName", "gs_Unlockitems", "gs_SelectCharacter",
    "gs_QuitConfirm", "gs_LangSelect", "gs_Sound", "gs_MoreGamesQuitConfirm" };
  private static final int[] MENU_TYPES = { 0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 12, 13, 13, 14, 16, 17, 18, 19 };

  GameHost() {
    current = new SaveScreen(this);
  }

  public void gotoScreen(String destination) {
    int type = -1;
    for (int i = 0; i < MENU_STATES.length; i++)
      if (MENU_STATES[i].equals(destination)) type = MENU_TYPES[i];
    if (type < 0 && !"level".equals(destination)) {
      System.out.println("GameHost: unknown state " + destination);
      return;
    }
    if (current != null) current.onHide();
    current = null;
    state = destination;
    if (type < 0) {
      current = new SideScrollingState(this, saveGame.nextLevel, 0);
      return;
    }
    Config.inLevel = false;
    if (type == 3) optionsFromMenu = true;
    current = new MenuScreen(this, type, 0);
  }

  public Object getAsset(String id) {
    if ("SaveGame".equals(id)) return saveGame;
    if ("SavePrefs".equals(id)) return settings;
    if ("dushEngineSuxx0rz".equals(id)) return optionsFromMenu ? Boolean.TRUE : Boolean.FALSE;
    if ("JUSTWARPED".equals(id)) return triggerGrace ? Boolean.TRUE : Boolean.FALSE;
    return null;
  }

  public void exitGame() {
    Contra4 m = (Contra4)Config.midlet;
    m.destroyApp(true);
    m.notifyDestroyed();
  }

  void switchScreenMode() {
    Config.canvas.switchScreenMode();
  }

  void update() {
    if (current != null) current.update();
  }

  void paint(Graphics g) {
    if (current != null) current.paint(g);
  }

  void keyPressed(int code) {
    Pausable screen = current;
    if (screen instanceof MenuScreen && MenuScreen.screenType == 0) ((MenuScreen)screen).checkCheatCode(code);
    if (screen != null) screen.keyPressed(code);
  }

  void keyReleased(int code) {
    if (current != null) current.keyReleased(code);
  }

  void hideNotify() {
    if (current instanceof MenuScreen) ((MenuScreen)current).hideNotify();
    else if (current instanceof SideScrollingState) current.openPauseMenu();
  }

  void showNotify() {
    if (current instanceof MenuScreen) ((MenuScreen)current).showNotify();
  }
}
