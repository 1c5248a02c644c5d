/* One cell of the tile map: its frame in the tile set and its collision flags. */

final class Tile {
  int frame;
  byte flags;
}
