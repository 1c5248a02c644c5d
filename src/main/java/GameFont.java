import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/* A fixed-width game font. The glyph art is missing, so the text is drawn with the device's
   monospace font: id 0 large bold, 236 medium, anything else small. */

final class GameFont {
  Font font;
  int color;

  public GameFont(int id) {
    if (id == 0) {
      font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
      color = 0x00FFD040;
    } else {
      font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, id == 236 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
      color = 0x00FFFFFF;
    }
  }

  public final int getHeight() {
    return font.getHeight();
  }

  public final int getCharWidth() {
    return font.charWidth('W');
  }

  public final int stringWidth(String s) {
    return font.stringWidth(s);
  }

  public final boolean hasChar(char c) {
    return c >= 32 && c <= 126;
  }

  /* anchor: a MIDP Graphics anchor, VCENTER allowed */
  public final void drawString(Graphics g, String s, int x, int y, int anchor) {
    if ((anchor & Graphics.HCENTER) != 0)
      x -= stringWidth(s) / 2;
    else if ((anchor & Graphics.RIGHT) != 0)
      x -= stringWidth(s);
    if ((anchor & Graphics.VCENTER) != 0)
      y -= getHeight() / 2;
    else if ((anchor & Graphics.BOTTOM) != 0)
      y -= getHeight();
    else if ((anchor & Graphics.BASELINE) != 0)
      y -= font.getBaselinePosition();
    int old = g.getColor();
    g.setColor(color);
    g.setFont(font);
    g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    g.setColor(old);
  }

  /* word-wraps s to maxWidth (honouring '\n'); the anchor places the whole block */
  public final void drawWrapped(Graphics g, int maxWidth, String s, int x, int y, int anchor) {
    drawLines(g, wrap(s, maxWidth), x, y, anchor);
  }

  /* draws lines one below the other; the anchor places the whole block, each line is aligned by it */
  final void drawLines(Graphics g, Vector lines, int x, int y, int anchor) {
    int h = lines.size() * getHeight();
    if ((anchor & Graphics.VCENTER) != 0)
      y -= h / 2;
    else if ((anchor & Graphics.BOTTOM) != 0)
      y -= h;
    anchor = (anchor & (Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP;
    for (int i = 0; i < lines.size(); i++)
      drawString(g, (String) lines.elementAt(i), x, y + i * getHeight(), anchor);
  }

  final Vector wrap(String s, int maxWidth) {
    Vector lines = new Vector();
    int start = 0;
    while (start <= s.length()) {
      int nl = s.indexOf('\n', start);
      String para = s.substring(start, nl < 0 ? s.length() : nl);
      String line = "";
      int p = 0;
      while (p < para.length()) {
        int sp = para.indexOf(' ', p);
        String word = para.substring(p, sp < 0 ? para.length() : sp);
        p = sp < 0 ? para.length() : sp + 1;
        String next = line.length() == 0 ? word : line + " " + word;
        if (line.length() > 0 && stringWidth(next) > maxWidth) {
          lines.addElement(line);
          line = word;
        } else
          line = next;
      }
      lines.addElement(line);
      if (nl < 0)
        break;
      start = nl + 1;
    }
    return lines;
  }
}
