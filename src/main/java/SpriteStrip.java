/*
 * Draws single frames from a strip image whose frames sit side by side at equal width. The frame
 * width and count come from metadata slots 1 and 2 of the resource entry, and the image itself is
 * fetched from ResourceCache on every draw. Drawing converts the anchor to a top-left position and
 * draws the frame's region, optionally mirrored.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteStrip
{
  /* A collection of still-frames stored side by side in an image */

  private int   imageId    = -1;

  private int   frameWidth = 0;
  private int   frameCount = 0;

  protected int width      = 0;
  protected int height     = 0;

  /**
   * A frame count takes priority: width 96 with count 4 gives frameWidth 24, and width 96 with
   * frameWidth 32 gives count 3. If the image can't be loaded, the passed values stay and width
   * and height remain 0.
   */
  private void initFrames(int resId, int frameWidth, int frameCount)
  {
    /* Set up indexing for this strip from either the frame count or the frame width. */
    this.imageId = resId;
    this.frameWidth = frameWidth;
    this.frameCount = frameCount;

    Image i;
    if ((i = ResourceCache.getImage(resId)) == null)
      return;
    width = i.getWidth();
    height = i.getHeight();

    if (frameCount > 0)
      this.frameWidth = this.width / frameCount;
    else if (frameWidth > 0)
      this.frameCount = this.width / frameWidth;
    else { /* if both are zero */
      this.frameCount = 1;
      this.frameWidth = this.width;
    }
  }

  public SpriteStrip(int id)
  {
    Integer value;
    int frameWidth = 0, frameCount = 0;
    if ((value = (Integer)ResourceCache.getEntryObject(id, 1)) != null)
      frameWidth = value.intValue();
    if ((value = (Integer)ResourceCache.getEntryObject(id, 2)) != null)
      frameCount = value.intValue();
    initFrames(id, frameWidth, frameCount);
  }

  /**
   * Shifts x and y so the region's top-left is drawn at the point; with HCENTER and rw 24, x = 100
   * becomes 88. LEFT and TOP leave the coordinates unchanged.
   */
  public static void drawImageRegion(Graphics g, Image i, int x, int y, int rx, int ry,
                                     int rw, int rh, int anchor) {
    if ((anchor & Graphics.HCENTER) != 0)
      x -= rw / 2;
    else if ((anchor & Graphics.RIGHT) != 0)
      x -= rw;
    if ((anchor & Graphics.VCENTER) != 0)
      y -= rh / 2;
    else if ((anchor & Graphics.BOTTOM) != 0)
      y -= rh;

    g.drawRegion(i,
                 rx,
                 ry,
                 rw,
                 rh,
                 Sprite.TRANS_NONE,
                 x,
                 y,
                 Graphics.TOP | Graphics.LEFT);
  }

  private static void drawTransformedRegion(Graphics g, Image i, int x, int y, int rx, int ry,
                                            int rw, int rh, int anchor, int trans) {
    if ((anchor & Graphics.HCENTER) != 0)
      x -= rw / 2;
    else if ((anchor & Graphics.RIGHT) != 0)
      x -= rw;
    if ((anchor & Graphics.VCENTER) != 0)
      y -= rh / 2;
    else if ((anchor & Graphics.BOTTOM) != 0)
      y -= rh;

    g.drawRegion(i, rx, ry, rw, rh, trans, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public final void drawFrame(Graphics g, int x, int y, int frame, int anchor)
  {
    // An out-of-range frame, or any frame when the strip never loaded with frames, draws nothing.
    if (frame < 0 || frame >= frameCount)
      return;

    Image i;
    // The image is looked up on each draw instead of being held, so an evicted image is simply
    // reloaded.
    if ((i = ResourceCache.getImage(imageId)) == null) {
      System.out.println("cannot draw image " + imageId + ", img allocation error");
      return;
    }
    // A single-frame strip is drawn as the whole image, using the caller's anchor directly.
    if (frameCount == 1) {
      if (imageId == 46) {
        /* image 46 is drawn without its bottom 8 rows */
        g.drawRegion(i, 0, 0, i.getWidth(), i.getHeight()-8, Sprite.TRANS_NONE,
                     x, y, Graphics.TOP|Graphics.LEFT);
      } else {
        g.drawImage(i, x, y, anchor);
      }
    } else
    drawImageRegion(g, i, x, y, frame*(frameWidth), 0, frameWidth, height, anchor);
  }

  public final void drawMirrored(Graphics g, int x, int y, int frame, int anchor)
  {
    if (frame < 0 || frame >= frameCount)
      return;

    Image i;
    if ((i = ResourceCache.getImage(imageId)) == null) {
      System.out.println("cannot draw image " + imageId + ", img allocation error");
      return;
    }
    // A single-frame strip is mirrored from x 0 across frameWidth columns instead of as the whole
    // image.
    if (frameCount == 1)
      drawTransformedRegion(g, i, x, y, 0, 0, frameWidth, height, anchor, Sprite.TRANS_MIRROR);
    else
    drawTransformedRegion(g, i, x, y, frame*(frameWidth), 0, frameWidth, height, anchor, Sprite.TRANS_MIRROR);
  }

  public final int getFrameCount() {
    return frameCount;
  }

  public final int getFrameWidth() {
    return frameWidth;
  }

  public final int getFrameHeight() {
    return height;
  }

  /**
   * Returns the width of one frame, not the width of the strip image.
   */
  public final int getWidth() {
    return frameWidth;
  }

  public final int getHeight() {
    return height;
  }
}
