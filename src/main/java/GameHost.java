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
  private String pending = null;

  /* state name -> MenuScreen type and mode */
  private static final String[] MENU_STATES = {
    "gs_Menu", "gs_Help", "gs_About", "gs_Options", "gs_Death", "gs_LevelSelect", "gs_Intro", "gs_Prologue",
    "gs_Epilogue", "gs_Splash", "gs_Highscores", "gs_InputName", "gs_Unlockitems", "gs_SelectCharacter",
    "gs_QuitConfirm", "gs_LangSelect", "gs_Sound", "gs_MoreGamesQuitConfirm" };
  private static final int[] MENU_TYPES = { 0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 12, 13, 13, 14, 16, 17, 18, 19 };

  GameHost() {
    current = new SaveScreen(this);
  }

  /* the switch happens between frames (GameHost.update), never inside the old screen's own update:
     MenuScreen.screenType is static and the old screen goes on running after it asked for the switch */
  public void gotoScreen(String destination) {
    if (!"level".equals(destination) && menuType(destination) < 0) {
      System.out.println("GameHost: unknown state " + destination);
      return;
    }
    pending = destination;
  }

  private static int menuType(String s) {
    for (int i = 0; i < MENU_STATES.length; i++)
      if (MENU_STATES[i].equals(s)) return MENU_TYPES[i];
    return -1;
  }

  private void switchScreen() {
    String destination = pending;
    pending = null;
    if (current != null) current.onHide();
    current = null;
    state = destination;
    int type = menuType(destination);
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
    if (pending != null) switchScreen();
    if (current != null) current.update();
    if (pending != null) switchScreen();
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
    else if (current instanceof SideScrollingState) {
      current.onResume();
      current.openPauseMenu();
    }
  }

  void showNotify() {
    if (current instanceof MenuScreen) ((MenuScreen)current).showNotify();
    /* the canvas resumed every clock: the level's stays frozen behind its pause menu until continue */
    else if (current instanceof SideScrollingState) GameHelper.pauseTimer(1);
  }
}
