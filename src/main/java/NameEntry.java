/*
 * Edits a short name one character at a time. The text always holds at least one character, and
 * only the last one is changed. Up and down cycle it through the glyphs the font can draw, left
 * deletes it and right appends a new 'A' up to maxLength. paint draws the text, the side arrows
 * where those moves are possible, and a selector above and below the character being edited.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class NameEntry {
  protected Rect            bounds;

  protected SpriteStrip     arrows;
  protected GameFont        font;

  protected StringBuffer    text;
  protected int             maxLength;

  public NameEntry(Rect bounds, int maxLength, int fontId, int stripId) {
    this.bounds = new Rect(bounds);

    this.maxLength = maxLength;
    // Clamping to 1 keeps room for the initial letter, which is always present.
    if (this.maxLength < 1)
      this.maxLength = 1;
    font = GameHelper.getFont(fontId);
    arrows = GameHelper.getSpriteStrip(stripId);
    text = new StringBuffer(this.maxLength);
    text.append("A"); // first letter
  }

  public final boolean handleKey(int keyCode)
  {
    // The text is never empty, because deletion stops at one character, so length - 1 is always a
    // valid index.
    char lastChar = text.charAt(text.length() - 1);

    if (Config.keyAction(keyCode) == Canvas.LEFT || keyCode == 7 ||
        keyCode == 11) { /* Del */
      // The first character can't be deleted, so the text never drops below length 1.
      if (text.length() > 1) {
        text = text.deleteCharAt(text.length() - 1);
        return true;
      }
    } else
    if (Config.keyAction(keyCode) == Canvas.RIGHT || keyCode == 13) {
      /* add a new character to name entry */
      if (text.length() < maxLength)
        text.append("A");
      // The key counts as handled even at maxLength, when nothing is appended.
      return true;
    } else
    if (Config.keyAction(keyCode) == Canvas.UP || keyCode == 9) { /* next character */
      // Steps forward and skips codes the font can't draw; after 126 the value 127 wraps to ' ',
      // so '~' can be followed by a space.
      do {
        lastChar++;
        if (lastChar == 127) lastChar = ' ';
      } while(font.hasChar(lastChar) == false);
      text.setCharAt(text.length() - 1, lastChar);
      return true;
    } else
    if (Config.keyAction(keyCode) == Canvas.DOWN || keyCode == 15) { /* previous character */
      do {
        lastChar--;
        // Stepping back from ' ' also tries the codes below it; reaching 0 wraps to 126, and each
        // candidate must still pass hasChar.
        if (lastChar == 0) lastChar = 126; /* '~' */
      } while(font.hasChar(lastChar) == false);
      text.setCharAt(text.length() - 1, lastChar);
      return true;
    }

    return false;
  }

  public final void paint(Graphics g) {
    // Frame 2, the left arrow, shows only while a character can be deleted; frame 3, the right
    // arrow, shows only while another can be appended.
    if (text.length() > 1)
      arrows.drawFrame(g,
                       bounds.x - arrows.getFrameWidth(),
                       bounds.y + bounds.height/2,
                       2,
                       Graphics.LEFT | Graphics.VCENTER);
    if (text.length() < maxLength)
      arrows.drawFrame(g,
                       bounds.x + bounds.width,
                       bounds.y + bounds.height/2,
                       3,
                       Graphics.LEFT | Graphics.VCENTER);
    /* Draw name so far */
    font.drawString(g, text.toString(), bounds.x, bounds.y + bounds.height/2, Graphics.LEFT | Graphics.VCENTER);

    /* Draw a selector above and below the current text position */
    int selectorX = (text.length() - 1) * font.getCharWidth() + (font.getCharWidth() / 2);
    // The selector is centred on the last character using one width per character; with width 8
    // and three letters, selectorX = 2*8 + 8/2 = 20.
    arrows.drawFrame(g, bounds.x + selectorX, bounds.y, 0, Graphics.BOTTOM | Graphics.HCENTER);
    arrows.drawFrame(g, bounds.x + selectorX, bounds.y + bounds.height, 1, Graphics.TOP | Graphics.HCENTER);
  }

  public final String getText() {
    return text.toString();
  }
}
