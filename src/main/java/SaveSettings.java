/*
 * Holds the stored preferences: sound mode, saved level, saved score and ten SaveEntry records.
 * serialize writes the three ints and then each entry in order, and deserialize reads the same
 * sequence back into the existing entries. Both sides depend on the fixed count of ten entries.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

final class SaveSettings {
  /**
   * soundMode starts at 1, the value SaveScreen writes when no settings record exists yet.
   */
  int soundMode = 1, savedLevel, savedScore;
  SaveEntry[] entries;

  public SaveSettings() {
    entries = new SaveEntry[10];
    for (int i = 0; i < entries.length; i++)
      entries[i] = new SaveEntry();
  }

  public final byte [] serialize() throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      dos.writeInt(soundMode);
      dos.writeInt(savedLevel);
      dos.writeInt(savedScore);

      for (int i = 0; i < entries.length; i++)
        entries[i].write(dos);

      dos.flush();
      byte data[] = baos.toByteArray();
      dos.close(); dos = null;
      baos.close(); baos = null;
      return data;
    } catch (Exception e) {
      throw e;
    }
  }

  public final void deserialize(byte []data) throws Exception {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    try {
      // Data shorter than this layout makes a read throw, and the exception passes to the caller.
      soundMode = dis.readInt();
      savedLevel = dis.readInt();
      savedScore = dis.readInt();

      for (int i = 0; i < entries.length; i++)
        entries[i].read(dis);

      dis.close(); dis = null;
      bais.close(); bais = null;
    } catch (Exception e) {
      throw e;
    }
  }
}
