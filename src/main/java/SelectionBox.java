/*
 * Draws a framed panel whose border images sit just outside a kept rectangle. The constructor
 * copies the caller's Rect, so setPosition moves only this box's copy. draw fills the inside,
 * tiles the edge images along each side, and places the four corners. It then outlines the whole
 * framed area in a colour that marks whether the row is highlighted.
 */
import javax.microedition.lcdui.Graphics;

/* A framed panel around a rectangle: corner image, horizontal and vertical edge images drawn
   just outside the rectangle (the corner's size is the frame thickness). */

final class SelectionBox {
  Rect rect;
  int corner, edgeH, edgeV;

  public SelectionBox(Rect bounds, int corner, int edgeH, int edgeV, boolean unused, int unused2) {
    // Copied, so that moving the box leaves the caller's Rect unchanged.
    rect = new Rect(bounds);
    this.corner = corner;
    this.edgeH = edgeH;
    this.edgeV = edgeV;
  }

  public final Rect getRect() {
    return rect;
  }

  public final void setPosition(int x, int y) {
    rect.x = x;
    rect.y = y;
  }

  public final void draw(Graphics g, boolean highlighted) {
    SpriteStrip c = GameHelper.getSpriteStrip(corner), h = GameHelper.getSpriteStrip(edgeH), v = GameHelper.getSpriteStrip(edgeV);
    // The corner's frame size is the border thickness on every side, so x0 and y0 step out by that
    // much.
    int bw = c.getFrameWidth(), bh = c.getFrameHeight();
    int x0 = rect.x - bw, y0 = rect.y - bh, x1 = rect.x + rect.width, y1 = rect.y + rect.height;
    g.setColor(highlighted ? 0x00A02000 : 0x00101840);
    g.fillRect(rect.x, rect.y, rect.width, rect.height);
    // Math.max(1, ...) keeps the loop advancing even if an edge image has zero width.
    for (int x = rect.x; x < x1; x += Math.max(1, h.getFrameWidth())) {
      h.drawFrame(g, x, y0, 0, Graphics.TOP | Graphics.LEFT);
      h.drawFrame(g, x, y1, 0, Graphics.TOP | Graphics.LEFT);
    }
    for (int y = rect.y; y < y1; y += Math.max(1, v.getFrameHeight())) {
      v.drawFrame(g, x0, y, 0, Graphics.TOP | Graphics.LEFT);
      v.drawFrame(g, x1, y, 0, Graphics.TOP | Graphics.LEFT);
    }
    c.drawFrame(g, x0, y0, 0, Graphics.TOP | Graphics.LEFT);
    c.drawFrame(g, x1, y0, 0, Graphics.TOP | Graphics.LEFT);
    c.drawFrame(g, x0, y1, 0, Graphics.TOP | Graphics.LEFT);
    c.drawFrame(g, x1, y1, 0, Graphics.TOP | Graphics.LEFT);
    g.setColor(highlighted ? 0x00FFFF00 : 0x008090C0);
    // Width works out to rect.width + 2 * bw - 1, which covers both borders.
    g.drawRect(x0, y0, x1 + bw - x0 - 1, y1 + bh - y0 - 1);
  }
}
