/*
 * Builds the pause menu of a level and routes its choices back to the owning level. The
 * constructor fills the row labels from TextLookup and sizes one shared SelectionBox, which paint
 * moves down the screen to frame each row. keyPressed moves the highlight with wrap-around, sends
 * the confirmed row to owner.gotoScreen, and calls owner.closeSubScreen for the first row or the
 * back key. openPauseMenu resets the highlight, so a menu shown again starts on the first row.
 */
import javax.microedition.lcdui.Graphics;

/* The pause menu of a level: continue, options, help, quit to the menu and (when enabled)
   more games, one framed row each. The back key continues. */

final class PauseScreen implements Pausable {
  /**
   * Indexed by row; entry 0 is never used, because the first row closes the menu instead of
   * switching screens.
   */
  private static final String[] targets = {"", "gs_Options", "gs_Help", "gs_QuitConfirm", "gs_MoreGamesQuitConfirm"};
  private SideScrollingState owner;
  private String[] items;
  private int selected;
  private SelectionBox box;
  private GameFont font;

  public PauseScreen(SideScrollingState owner, boolean playerDead) {
    this.owner = owner;
    TextLookup t = TextLookup.getInstance();
    // Row count follows Config.moreGamesEnabled, and targets and the key wrap-around both go by
    // items.length.
    items = new String[Config.moreGamesEnabled ? 5 : 4];
    items[0] = t.getString(12);
    items[1] = t.getString(9);
    items[2] = t.getString(10);
    items[3] = t.getString(15);
    if (Config.moreGamesEnabled)
      items[4] = t.getLinkText(MenuScreen.langIndex, GameHost.promoMode);
    font = GameHelper.getFont(1);
    // The box is fifteen character widths wide and five pixels taller than one text line; only its
    // y changes later.
    Rect r = new Rect(0, 0, font.getCharWidth() * 15, font.getHeight() + 5);
    r.x = GameHelper.getCanvasWidth() / 2 - r.width / 2;
    box = new SelectionBox(r, 90, 91, 92, false, 0);
    GameHelper.showHint(t.getString(12));
  }

  public final void paint(Graphics g) {
    g.setColor(0x00000000);
    g.fillRect(0, 0, GameHelper.getCanvasWidth(), GameHelper.getCanvasHeight());
    // Row pitch is the box height, plus the corner frame's height above and below it, plus two
    // pixels of gap. With a 20-pixel box and a 4-pixel corner that gives 30.
    int step = box.getRect().height + GameHelper.getSpriteStrip(90).getFrameHeight() * 2 + 2;
    // Centres the whole column: 320 high, 4 rows, pitch 30 gives 160 - 120/2 = 100 for the first
    // row.
    int y = GameHelper.getCanvasHeight() / 2 - step * items.length / 2;
    // The title sits bottom-anchored half a pitch above the first row.
    GameHelper.getFont(0).drawString(g, TextLookup.get(19), GameHelper.getCanvasWidth() / 2, y - step / 2, Graphics.BOTTOM | Graphics.HCENTER);
    for (int i = 0; i < items.length; i++, y += step) {
      box.setPosition(box.getRect().x, y);
      box.draw(g, i == selected);
      font.drawString(g, items[i], GameHelper.getCanvasWidth() / 2, y + box.getRect().height / 2, Graphics.VCENTER | Graphics.HCENTER);
    }
  }

  public final void update() {
  }

  public final boolean keyPressed(int key) {
    // Up wraps: from row 0 with 4 rows, (0 + 4 - 1) % 4 = 3.
    if (key == 0 || key == 9)
      selected = (selected + items.length - 1) % items.length;
    else if (key == 1 || key == 15)
      selected = (selected + 1) % items.length;
    else if ((key == 4 || key == 12) && selected > 0)
      owner.gotoScreen(targets[selected]);
    else if (key == 4 || key == 12 || key == 7)
      owner.closeSubScreen();
    else
      return false;
    // Reached only for handled keys; unknown keys return false.
    return true;
  }

  public final boolean keyReleased(int key) {
    return false;
  }

  public final void onResume() {
  }

  public final void onHide() {
  }

  /* shown again: start from the first row */
  public final void openPauseMenu() {
    selected = 0;
  }
}
