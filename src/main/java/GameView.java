import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/* The saved run (record 0): who plays, how far the run got and the player's record. */

final class GameView {
  int gameMode, skin;
  String playerName = "AAA";
  int checkpoint;
  int nextLevel = 1;
  int entryZone = -1;
  boolean facingRight = true;
  Score stats = new Score();

  /* restarts the run at stats.resumeLevel with a fresh player; lives are kept unless used up */
  public final void reset() {
    Score fresh = new Score();
    if (stats.lives >= 0)
      fresh.lives = stats.lives;
    fresh.resumeLevel = stats.resumeLevel;
    fresh.startLevel = stats.startLevel;
    stats = fresh;
    nextLevel = stats.resumeLevel;
    entryZone = -1;
    facingRight = true;
  }

  /* a new game: nothing of the old run is kept */
  public final void clearProgress() {
    stats = new Score();
    checkpoint = 0;
    nextLevel = 1;
    entryZone = -1;
    facingRight = true;
  }

  public final byte [] serialize() throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    dos.writeInt(gameMode);
    dos.writeInt(skin);
    dos.writeUTF(playerName);
    dos.writeInt(checkpoint);
    dos.writeInt(nextLevel);
    dos.writeInt(entryZone);
    dos.writeBoolean(facingRight);
    stats.write(dos);
    dos.flush();
    byte data[] = baos.toByteArray();
    dos.close();
    return data;
  }

  public final void deserialize(byte []data) throws Exception {
    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
    gameMode = dis.readInt();
    skin = dis.readInt();
    playerName = dis.readUTF();
    checkpoint = dis.readInt();
    nextLevel = dis.readInt();
    entryZone = dis.readInt();
    facingRight = dis.readBoolean();
    stats.read(dis);
    dis.close();
  }
}
