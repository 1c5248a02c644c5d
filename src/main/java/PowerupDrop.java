/* What a shot weapon container releases: falls to the floor; touching it applies getKind(). */
final class PowerupDrop extends Actor {
  PowerupDrop(byte kind, int contents, int spriteId) {
    super(kind, contents, spriteId);
  }

  /* The pickup kind is the contents: 0 heals (shield), 1/3/5/7/9 a weapon. */
  int getKind() {
    return contents;
  }
}
