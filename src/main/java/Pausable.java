import javax.microedition.lcdui.Graphics;

/* A screen driven by its host: one update and paint per frame, keys as game codes. */

interface Pausable {
  void paint(Graphics g);

  void update();

  boolean keyPressed(int key);

  boolean keyReleased(int key);

  /* freezes the screen's timeline (a level opens its pause menu) */
  void onResume();

  /* the host discards the screen */
  void onHide();

  /* continues the screen's timeline */
  void openPauseMenu();
}
