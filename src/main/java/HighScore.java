/* One line of a high-score table: a name of up to 3 characters and its score. */

class HighScore {
  String name = "AAA";
  long score;

  public HighScore() {
  }

  public HighScore(HighScore h) {
    name = h.name;
    score = h.score;
  }
}
