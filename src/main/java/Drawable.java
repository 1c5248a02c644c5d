import javax.microedition.lcdui.Graphics;

/* Base of every object placed in a level (LevelScene moves and draws it). */
abstract class Drawable {
  /* Position and size in level pixels. */
  Rect bounds = new Rect();
  int velocityX, velocityY;
  boolean facingRight;
  /* Standing on something: set by land(), cleared by LevelScene when falling freely. */
  boolean jumpFinished;
  /* No gravity (attached rides something, weightless floats). */
  boolean attached, weightless;
  /* Despawned once two widths off screen. */
  boolean remote;
  boolean despawnable, blocked, stopOnDeath;

  abstract void draw(Graphics g, int x, int y);

  void update() {
  }

  /* Ran into a wall or the level edge. */
  void hitWall() {
    blocked = true;
  }

  /* Landed on a floor tile or platform. */
  void land() {
    jumpFinished = true;
  }

  /* Touched a water surface at level y. */
  void landOnTop(int y) {
    land();
  }

  /* Mark for removal. */
  void despawn() {
  }

  void setPosition(int x, int y) {
    bounds.x = x;
    bounds.y = y;
  }

  Rect getHitBox() {
    return bounds;
  }

  /* Enemy's callbacks (no-ops for the other objects). */
  void onHit(int hitFlags) {
  }

  void onStun(int damage) {
  }

  void kill() {
  }

  void turnAround() {
  }

  void tick() {
  }

  void takeHit(int amount) {
  }

  boolean isDone() {
    return false;
  }

  boolean isDead() {
    return false;
  }

  boolean isPersistent() {
    return false;
  }

  boolean isHidden() {
    return false;
  }

  void setPlayer(Player2 p) {
  }
}
