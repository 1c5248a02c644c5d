/*
 * Holds a static table of resource entries built from an index file and looks entries up by id, by
 * direct position when ids match positions and by binary search otherwise. Images load lazily from
 * the JAR at "/" plus the id. Each lookup stamps a counter so the least-recently-used data can be
 * dropped. It also stores byte arrays in record stores, with fifteen records per store. loadIndex
 * must run first, since every lookup returns null while entries is null.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/* Caches game resources listed in an index file and reads/writes data in record stores. */

class ResourceCache {
  /**
   * Cached Class used only as the anchor for getResourceAsStream.
   */
  static private Class midletClass = null;
  /**
   * One resource slot. id comes from the index, lastAccess holds a tick from accessCounter, data
   * and image hold the loaded content, and objects holds the typed metadata values read by
   * loadIndex.
   */
  static class Entry {
    int id = -1, loadCount = 0;
    long lastAccess = 0;
    boolean enabled = true;
    byte []data = null;
    Object image = null;
    Object extra = null;
    Object [] objects = null;
    int castType = 0; Object object = null; boolean pending = false; }
  static private Class loadMidletClass() {
    if (midletClass == null) {
      try { midletClass = Class.forName("javax.microedition.midlet.MIDlet"); }
      catch (Exception e) { e.printStackTrace(); } }
    return midletClass; }

  /**
   * The binary search in findEntry needs entries ordered by ascending id; sequential stays true
   * until loadIndex sees an id that differs from its position.
   */
  protected static Entry [] entries = null;
  protected static long accessCounter = 0;
  protected static boolean sequential = true;

  protected ResourceCache() {}

  protected static Entry findEntry(int id) {
    if (entries == null)
      return null;
    // Fast path: with ids equal to positions, id 5 is simply entries[5].
    if (sequential) {
      if (id < 0 || id >= entries.length)
        return null;
      return entries[id];
    }
    // Binary search over the half-open range [a, b). For ids {2, 5, 9} and a target of 9: m = 1, 5
    // - 9 < 0 gives a = 2, the loop stops because 3 > 3 is false, and entries[2].id matches.
    int a = 0, b = entries.length, m;
    while(b > (a + 1)) {
      m = (a + b) / 2;
      int cvt;
      if ((cvt = entries[m].id - id) == 0)
        a = b = m;
      else if (cvt > 0)
        b = m;
      else a = m + 1;
    }
    if (a < entries.length && entries[a].id == id)
      return entries[a];
    return null;
  }

  protected static void allocateEntries(int count) {
    entries = new Entry[count];

    for (int i = 0; i < count; i++)
      entries[i] = new Entry();
  }

  static protected Image getImage(int id) {
    Entry ce;
    if ((ce = findEntry(id)) == null)
      return null;
    // The stamp is taken before the image is checked, so both cached hits and fresh loads count as
    // recent use.
    ce.lastAccess = accessCounter++;
    if (ce.image != null)
      return (Image)ce.image;
    try {
        System.out.println("Getting image file "+id);
        // The path is "/" followed by the decimal id, so id 12 loads "/12".
        ce.image = Image.createImage("/" + id);
    } catch (IllegalArgumentException iae) {
      // Any failure, including an Error, returns null and leaves image unset, so the next call
      // tries again.
      return null;
    } catch (Exception e) {
      return null;
    } catch (Error e2) {
      return null;
    }
    // Once the image is decoded, any raw bytes held for the entry are released.
    ce.data = null;
    return (Image)ce.image;
  }

  public static int evictLeastRecent() {
    /* frees up some memory by deleting the least-recently-used data
       from the cache (forces loading from JAR next time) */
    int nj = -1;
    // Starting at the current counter lets any loaded entry qualify. Disabled or empty entries are
    // skipped, and among equal stamps the lowest index wins. The result is 1 if an entry was freed
    // and 0 if none was.
    long nlast = accessCounter;

    for (int i = 0; i < entries.length; i++)
      if (entries[i].enabled && (entries[i].image != null || entries[i].data !=  null) &&
          nlast > entries[i].lastAccess) {
        nj = i;
        nlast = entries[i].lastAccess;
      }
    if (nj > -1) {
      entries[nj].image = null;
      entries[nj].data = null;
      return 1;
    }
    return 0;
  }

  protected static Object getEntryObject(int id, int objectId) {
    Entry ce;
    if ((ce = findEntry(id)) == null)
      return null;
    if (ce.objects == null)
      return null;
    // An index past the end of the metadata array yields null instead of throwing.
    if (objectId >= ce.objects.length)
      return null;
    return ce.objects[objectId];
  }

  /**
   * The index layout is four header ints, where the second is the entry count and the fourth is
   * the metadata byte count. Four ints follow per entry, of which only the first, the id, is kept.
   * Then come metadata blocks: entry id, value count, and per value a type int followed by an int
   * (type 0) or a zero-terminated string (type 1). One block holding a single int consumes 4+4+4+4
   * = 16 bytes.
   */
  protected static void loadIndex(String path) throws IOException {
      DataInputStream dis = new DataInputStream(loadMidletClass().getResourceAsStream(path));
      dis.readInt();
      int totalEntries = dis.readInt();
      dis.readInt();
      int metadataLeft = dis.readInt();
      ResourceCache.allocateEntries(totalEntries);
      for (int i = 0; i < totalEntries; i++) {
        entries[i].id = dis.readInt();
        dis.readInt(); dis.readInt(); dis.readInt();
        entries[i].data = null; entries[i].image = null; entries[i].extra = null; entries[i].objects = null;
        // A single mismatch switches findEntry to binary search for the whole table.
        if (entries[i].id != i)
          sequential = false;
      }
      while (metadataLeft > 0) {
        int entryIdx = dis.readInt();
        metadataLeft -= 4;

        int metaCount = dis.readInt();
        metadataLeft -=  4;
        Entry ce;
        // Metadata refers to entries by id, so it must be read after every entry above has been
        // allocated.
        ce = findEntry(entryIdx);
        ce.objects = new Object[metaCount];

        for (int idx = 0; idx < metaCount; idx++) {
          int varType = dis.readInt();
          metadataLeft -= 4;

          switch (varType) {
            case 0:
              ce.objects[idx] = new Integer(dis.readInt());
              metadataLeft -= 4;
              break;
            case 1:
              ce.objects[idx] = readString(dis);
              // readString yields one char per byte, so the string length plus the terminator
              // equals the bytes read; the string "AB" costs 3 bytes plus 4 for its type.
              metadataLeft -= ((String)ce.objects[idx]).length() + 1; // 1 for the 0 terminator

              break;
          }
        }
      }
      dis.close();
  }
  /**
   * Reads in 256-byte chunks until read returns 0 or -1. After a read error the bytes gathered so
   * far are returned, and null only if closing the stream also fails.
   */
  protected static byte[] readResourceBytes(String path) {
    byte []wholeBuf = null;
    ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
    DataInputStream dis = new DataInputStream(loadMidletClass().getResourceAsStream(path));
    byte [] readBuf = new byte[256];
    int readNow;
    try {
      while ((readNow = dis.read(readBuf)) > 0)
        arrayStream.write(readBuf, 0, readNow);
      dis.close();
    } catch(Exception e) {
      try {
        dis.close();
        return arrayStream.toByteArray();
      }
      catch(Exception closeError) {
        return null;
      }
    }

    wholeBuf = arrayStream.toByteArray();

    return wholeBuf;
  }

  /**
   * Each byte becomes one char until a 0 byte; on an exception the partial string read so far is
   * returned.
   */
  protected static String readString(DataInputStream dis) {
    String ret = "";
    int b;
    try {
      while ((b = dis.read()) != 0) {
        ret += (char)b;
      }
    } catch(Exception e) {
      System.out.println("FS.readString error " + e + ", got retval >>" + ret + "<< so far.");
    }
    return ret;
  }


  public static boolean clearEntry(int id) {
    Entry ce;
    if ((ce = findEntry(id)) == null)
      return false;
    // Reports whether anything was cached before the data, image, extra and load count were reset.
    boolean dataIsValid = (ce.data != null || ce.image != null || ce.extra != null);
    ce.data = null;
    ce.image = null;
    ce.extra = null;
    ce.loadCount = 0;
    return dataIsValid;
  }

  /**
   * A disabled entry is still served by getImage, but evictLeastRecent never frees it.
   */
  public static void setEntryEnabled(int id, boolean enable) {
    Entry ce;
    if ((ce = findEntry(id)) == null)
      return;
    ce.enabled = enable;
  }

 /**
  * Returns the number of bytes written, or -1 after any failure.
  */
 protected static int writeRecord(int id, byte [] data) {
    try {
      writeRecordRange(id, data, 0, data.length);
      return data.length;
    } catch (Exception e) {
      System.out.println("error writing rms " + id + ", " + e);
    }
    return -1;
  }

  protected static byte [] readRecord(int id) {
    try {
      return readRecordData(id);
    } catch (Exception e) {
      System.out.println("error reading rms " + id + ", " + e);
    }
    return null;
  }

  protected static boolean hasRecord(int id) {
    // 15 records per store: store "rms<id / 15>", record <id % 15 + 1>
    int rmsId = id / 15, ridx = id % 15; ridx++;
    RecordStore rs = openStore(rmsId);
    int recSize = -1;
    try {
      recSize = rs.getRecordSize(ridx);
      rs.closeRecordStore();
      rs = null;
    } catch (Exception e) { try { if(rs != null) { rs.closeRecordStore(); rs = null; } } catch(Exception s) {}; }
    if (recSize > -1)
      return true;
    else
      return false;
  }

  // the saves can be stored: store "rms0" opens and has at least 5K bytes free
  protected static boolean isAvailable() {
    RecordStore rs = openStore(0);
    try {
      int free = rs.getSizeAvailable();
      rs.closeRecordStore();
      // The threshold is 5 * 1024 = 5120 bytes, matching the 5K named in SaveScreen's error text.
      return free >= 5 * 1024;
    } catch (Exception e) {
      return false;
    }
  }

 protected static int evictAny() {
  return evictLeastRecent();
 }

private static void writeRecordRange(int id, byte [] data, int offset, int size)
  throws Exception {
  int rmsId = id / 15, ridx = id % 15; ridx++;
  RecordStore rs = openStore(rmsId);
  try {
  // if the record does not exist yet, pad the store up to it
  if (ridx >= rs.getNextRecordID())
    padRecords(ridx, rs);
    rs.setRecord(ridx, data, offset, size);

    rs.closeRecordStore();
    rs = null;
  } catch (Exception e) {
    // The store is closed before the exception is rethrown, so writeRecord still reports -1.
    try { if(rs != null) { rs.closeRecordStore(); rs = null; } } catch(Exception s) {};
    throw e;
  }
}

private static void padRecords(int nowIdx, RecordStore rs) throws RecordStoreException {
  byte filler[] = null;
  int nextId = rs.getNextRecordID();
  // The comparison uses nextId before its increment, so exactly nowIdx - nextId + 1 fillers are
  // added.
  while (nowIdx >= nextId++) {
    if (filler == null)
      filler = new byte[1];
    rs.addRecord(filler, 0, filler.length);
  }
}

private static RecordStore openStore(int id) {
  RecordStore rs = null;
  String nam = "rms" + id;
  try {
    // The store is created if absent; if opening fails, null is returned and the caller's next
    // call on it throws inside its try.
    rs = RecordStore.openRecordStore(nam, true);
  } catch (Exception e) {}
  return rs;
}

private static byte [] readRecordData(int id) throws Exception {
  int rmsId = id / 15, ridx = id % 15; ridx++;
  RecordStore rs = openStore(rmsId);
  byte toReturn[] = null;
  try {
  // Uses the same store and record mapping as hasRecord and writeRecordRange.
  toReturn = rs.getRecord(ridx);

  rs.closeRecordStore();
  rs = null;
  } catch(Exception e)  {
    try { if(rs != null) { rs.closeRecordStore(); rs = null; } } catch(Exception s) {};
    throw e;
  }

  return toReturn;
}
}
