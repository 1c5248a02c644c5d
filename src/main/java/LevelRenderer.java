import javax.microedition.lcdui.Graphics;

/* Draws the visible tiles of a level straight from its tile map. */

final class LevelRenderer {
  private final LevelScene level;

  public LevelRenderer(LevelScene level) {
    this.level = level;
  }

  /* the tiles are drawn afresh each frame, so there is nothing to keep */
  public final void scrollTo(int cameraX, int cameraY) {
  }

  /* draws the tiles seen from (cameraX, cameraY) into the area */
  public final void draw(Graphics g, Rect area, int cameraX, int cameraY) {
    int size = level.tileSize;
    int firstX = Math.max(0, cameraX / size);
    int firstY = Math.max(0, cameraY / size);
    int lastX = Math.min(level.columns - 1, (cameraX + area.width) / size);
    int lastY = Math.min(level.rows - 1, (cameraY + area.height) / size);
    int frames = level.tileSet.getFrameCount();
    for (int j = firstY; j <= lastY; j++) {
      for (int i = firstX; i <= lastX; i++) {
        int x = area.x - cameraX + i * size;
        int y = area.y - cameraY + j * size;
        Tile tile = level.tiles[i + j * level.columns];
        if (tile.frame < frames) {
          level.tileSet.drawFrame(g, x, y, tile.frame, Graphics.TOP | Graphics.LEFT);
        } else {
          g.setColor(0);
          g.fillRect(x, y, size, size);
        }
      }
    }
  }
}
