/* Holds whether music may restart yet after an interruption (read by GameHelper.playSound). */

final class SoundState {
  static boolean blocked = false;
  static long blockedSince = -1;
}
