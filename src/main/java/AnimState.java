/* Result of SpriteSet.update: the current animation entry and when it started. */
final class AnimState {
  int frame;
  long time;

  AnimState(int frame, long time) {
    this.frame = frame;
    this.time = time;
  }
}
