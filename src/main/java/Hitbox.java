/* A rectangle in the level with the values its level-data record gave it. */

final class Hitbox {
  /* zone id (warp zones), boss-zone type, spawner placement */
  int type;
  Rect rect;
  /* warp target level, spawner enemy sprite id */
  int resource;
  /* warp entry zone, spawner enemy type id */
  int value;
  /* spawner projectile type */
  int extra;
  long interval;
  long lastTime;
}
