/*
 * Writes and reads one high-score line as a UTF name followed by a long score; read mirrors
 * write's order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/* A high-score line as stored in record 1. */

final class SaveEntry extends HighScore {
  final void write(DataOutputStream dos) throws IOException {
    dos.writeUTF(name);
    dos.writeLong(score);
  }

  final void read(DataInputStream dis) throws IOException {
    name = dis.readUTF();
    score = dis.readLong();
  }
}
