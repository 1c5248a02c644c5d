/* The scrolling background a level's data may set up (object group 11). */

final class Background {
  boolean enabled;
  int mode, image, lowerImage, imageOffsetY;
  int topRed, topGreen, topBlue;
  int bottomRed, bottomGreen, bottomBlue;
}
