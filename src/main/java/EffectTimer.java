/* A timed, frame-animated overlay (muzzle flash, shield indicator). */
final class EffectTimer {
  long startTime, lastFrameTime;
  int duration, frame, frameCount, x;
}
