import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/* A block of word-wrapped text. Form A fills a rectangle and scrolls by line with up/down;
   form B only wraps to a width and is drawn where the caller says. */

final class TextBox {
  Rect bounds;
  int fgColor, bgColor;
  GameFont font;
  int wrapWidth;
  Vector lines = new Vector();
  int textHeight;
  int firstLine;

  public TextBox(Rect bounds, int fgColor, int bgColor, GameFont font) {
    this.bounds = new Rect(bounds);
    this.fgColor = fgColor;
    this.bgColor = bgColor;
    this.font = font;
    wrapWidth = bounds.width - 4;
  }

  public TextBox(String text, int wrapWidth, GameFont font) {
    this.font = font;
    this.wrapWidth = wrapWidth;
    if (text != null)
      setText(text);
  }

  public final void setText(String text) {
    lines = font.wrap(text, wrapWidth);
    textHeight = lines.size() * font.getHeight();
    firstLine = 0;
  }

  public final void paint(Graphics g) {
    g.setColor(bgColor);
    g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    int oldColor = font.color;
    font.color = fgColor;
    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
    g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
    for (int i = firstLine; i < lines.size(); i++)
      font.drawString(g, (String) lines.elementAt(i), bounds.x + bounds.width / 2,
                      bounds.y + 2 + (i - firstLine) * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
    g.setClip(cx, cy, cw, ch);
    font.color = oldColor;
  }

  /* draws the whole text; the anchor places the block */
  public final void drawAt(Graphics g, int x, int y, int anchor) {
    font.drawLines(g, lines, x, y, anchor);
  }

  /* up (0, 9) and down (1, 15) scroll one line */
  public final boolean handleKey(int key) {
    int visible = (bounds.height - 4) / font.getHeight();
    if ((key == 0 || key == 9) && firstLine > 0) {
      firstLine--;
      return true;
    }
    if ((key == 1 || key == 15) && firstLine + visible < lines.size()) {
      firstLine++;
      return true;
    }
    return false;
  }
}
