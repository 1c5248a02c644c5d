/* A rectangle in screen or level pixels. */

final class Rect {
  int x, y, width, height;

  public Rect() {
  }

  public Rect(Rect r) {
    this(r.x, r.y, r.width, r.height);
  }

  public Rect(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
