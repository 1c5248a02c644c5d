/* The host a screen reports back to: the top-level game, or a level for its sub-screens. */

interface Attachable {
  Object getAsset(String id);

  void gotoScreen(String destination);

  void exitGame();
}
