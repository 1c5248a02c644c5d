/*
 * Stores the run's score record in the save. write and read use the same field order and types, so
 * a field added to one must be added to the other at the same place.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/* The player's record in the saved run: score, lives, weapons and where the run restarts. */

final class Score {
  long score;
  /**
   * A fresh record starts with six lives; GameView.reset carries over a count that is not
   * negative.
   */
  int lives = 6;
  byte weapon, altWeapon;
  int fireDelay = 250;
  boolean autoFire = true;
  int resumeLevel = 1, startLevel = 1;
  int posX, posY, energy = 250;

  /**
   * Eleven values in fixed order: a long, two ints, two bytes, an int, a boolean, then five ints.
   */
  final void write(DataOutputStream dos) throws IOException {
    dos.writeLong(score);
    dos.writeInt(lives);
    dos.writeByte(weapon);
    dos.writeByte(altWeapon);
    dos.writeInt(fireDelay);
    dos.writeBoolean(autoFire);
    dos.writeInt(resumeLevel);
    dos.writeInt(startLevel);
    dos.writeInt(posX);
    dos.writeInt(posY);
    dos.writeInt(energy);
  }

  final void read(DataInputStream dis) throws IOException {
    score = dis.readLong();
    lives = dis.readInt();
    weapon = dis.readByte();
    altWeapon = dis.readByte();
    fireDelay = dis.readInt();
    autoFire = dis.readBoolean();
    resumeLevel = dis.readInt();
    startLevel = dis.readInt();
    posX = dis.readInt();
    posY = dis.readInt();
    energy = dis.readInt();
  }
}
