/*
 * Checks the boot path and the engine helpers it relies on: key mapping, the resource index,
 * record storage and the hide/show clock. Name-ascending order makes a_ boot from an empty record
 * store to the main menu, lets b_ to e_ reuse that running MIDlet, and leaves z_ last, since once
 * it quits, the helpers that send keys throw. Config.toGameCode and keyAction are called on the
 * test class loader's copy of Config, while everything else goes through HostHarness to the
 * MIDlet's copy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* The start of the program and the engine rules it rests on. The MIDlet test that quits runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EngineTest {

  @Test
  public void b_keyMappingGivesGameCodes() {
    // keypad numbers win over the game action the device gives them
    assertEquals(8, Config.toGameCode(Canvas.KEY_NUM1, Canvas.GAME_A));
    assertEquals(9, Config.toGameCode(Canvas.KEY_NUM2, Canvas.UP));
    assertEquals(12, Config.toGameCode(Canvas.KEY_NUM5, Canvas.FIRE));
    // For the digits tried, the code is 7 plus the digit: 1 gives 8, 2 gives 9, 5 gives 12 and 9
    // gives 16, whatever action is passed.
    assertEquals(16, Config.toGameCode(Canvas.KEY_NUM9, 0));
    assertEquals(17, Config.toGameCode(Canvas.KEY_STAR, 0));
    assertEquals(18, Config.toGameCode(Canvas.KEY_NUM0, 0));
    assertEquals(19, Config.toGameCode(Canvas.KEY_POUND, 0));
    // The raw soft keys -6 and -7 map to 5 and 7, -4 gives 3 alongside RIGHT, and an unknown key
    // gives -1.
    assertEquals(5, Config.toGameCode(-6, 0));
    assertEquals(7, Config.toGameCode(-7, 0));
    assertEquals(3, Config.toGameCode(-4, Canvas.RIGHT));
    assertEquals(-1, Config.toGameCode(999, 0));
    // game code -> MIDP game action, as NameEntry reads it
    assertEquals(Canvas.UP, Config.keyAction(0));
    assertEquals(Canvas.DOWN, Config.keyAction(1));
    assertEquals(Canvas.LEFT, Config.keyAction(2));
    assertEquals(Canvas.RIGHT, Config.keyAction(3));
    // Game codes 0 to 3 give the four directions in order; 9 has no action and gives 0.
    assertEquals(0, Config.keyAction(9));
    // the running canvas: MicroEmulator's raw arrow / Return codes
    Object canvas = HostHarness.start() != null ? HostHarness.canvas() : null;
    assertEquals(0, HostHarness.call(canvas, "gameCode", new Integer(HostHarness.UP)));
    assertEquals(2, HostHarness.call(canvas, "gameCode", new Integer(HostHarness.LEFT)));
    // On the canvas the raw FIRE code -5 gives 4, while toGameCode turned KEY_NUM5 with FIRE into
    // 12; the digit '4' gives 11, again 7 plus the digit.
    assertEquals(4, HostHarness.call(canvas, "gameCode", new Integer(HostHarness.FIRE)));
    assertEquals(11, HostHarness.call(canvas, "gameCode", new Integer('4')));
  }

  @Test
  public void c_resourceIndexLookup() {
    HostHarness.start();
    Object[] entries = (Object[])HostHarness.getStatic("ResourceCache", "entries");
    // With 258 entries and sequential set, id 257 is the last one findEntry finds, and 258 gives
    // null.
    assertEquals(258, entries.length);
    assertEquals(Boolean.TRUE, HostHarness.getStatic("ResourceCache", "sequential"));
    assertEquals(new Integer(257), HostHarness.get(HostHarness.callStatic("ResourceCache", "findEntry", new Integer(257)), "id"));
    assertEquals(null, HostHarness.callStatic("ResourceCache", "findEntry", new Integer(258)));
    // level data carries its name, multi-frame strips their frame width and count
    assertTrue(HostHarness.callStatic("ResourceCache", "getEntryObject", new Integer(95), new Integer(0)) instanceof String);
    Object arrows = HostHarness.callStatic("GameHelper", "getSpriteStrip", new Integer(170));
    assertEquals(4, HostHarness.call(arrows, "getFrameCount"));
    assertEquals(HostHarness.call(arrows, "getFrameWidth"), HostHarness.call(arrows, "getWidth"));
    // a cleared entry still gives its strip, which re-reads its image
    HostHarness.callStatic("GameHelper", "clearEntry", new Integer(170));
    // Clearing entry 170 keeps the same strip object, compared by identity, and getImage still
    // yields an image for it.
    assertTrue(arrows == HostHarness.callStatic("GameHelper", "getSpriteStrip", new Integer(170)));
    assertNotNull(HostHarness.callStatic("ResourceCache", "getImage", new Integer(170)));
  }

  @Test
  public void d_recordStoreReadWrite() {
    HostHarness.start();
    assertEquals(Boolean.TRUE, HostHarness.callStatic("GameHelper", "isAvailable"));
    byte[] data = {1, 2, 3, 4, 5};
    // Record 16 starts absent in this JVM's in-memory store, and writeRecord returns the 5 bytes
    // written.
    assertFalse(((Boolean)HostHarness.callStatic("GameHelper", "hasRecord", new Integer(16))).booleanValue());
    assertEquals(5, HostHarness.callStatic("GameHelper", "writeRecord", new Integer(16), data));
    // record 16 lives in store "rms1" as record 2; record 1 there is padded
    assertTrue(((Boolean)HostHarness.callStatic("GameHelper", "hasRecord", new Integer(16))).booleanValue());
    assertTrue(((Boolean)HostHarness.callStatic("GameHelper", "hasRecord", new Integer(15))).booleanValue());
    byte[] back = (byte[])HostHarness.callStatic("GameHelper", "readRecord", new Integer(16));
    assertEquals(5, back.length);
    assertEquals(4, back[3]);
  }

  @Test
  public void e_hideFreezesTheClocksAndShowResumesThem() {
    Object canvas = HostHarness.start() != null ? HostHarness.canvas() : null;
    // hideNotify blocks sound and stops elapsedMillis, which keeps the same value through a 300 ms
    // sleep.
    HostHarness.call(canvas, "hideNotify");
    assertEquals(Boolean.TRUE, HostHarness.getStatic("SoundState", "blocked"));
    long frozen = ((Long)HostHarness.callStatic("GameHelper", "elapsedMillis")).longValue();
    HostHarness.sleep(300);
    assertEquals(frozen, ((Long)HostHarness.callStatic("GameHelper", "elapsedMillis")).longValue());
    HostHarness.call(canvas, "showNotify");
    assertEquals(Boolean.FALSE, HostHarness.getStatic("SoundState", "blocked"));
    HostHarness.sleep(200);
    // After showNotify and 200 ms, at least 150 ms must have passed; the 50 ms gap leaves room for
    // scheduling.
    assertTrue(((Long)HostHarness.callStatic("GameHelper", "elapsedMillis")).longValue() >= frozen + 150);
    // a new timer, and a reset one, count from that moment
    Integer t = (Integer)HostHarness.callStatic("GameHelper", "newTimer");
    HostHarness.sleep(200);
    long ran = ((Long)HostHarness.callStatic("GameHelper", "getTimerElapsed", t)).longValue();
    // The message carries the measured time; the 2000 ms ceiling fails a timer that counts from
    // before its creation.
    assertTrue(String.valueOf(ran), ran >= 150 && ran < 2000);
    HostHarness.callStatic("GameHelper", "resetTimer", t);
    assertTrue(((Long)HostHarness.callStatic("GameHelper", "getTimerElapsed", t)).longValue() < 150);
  }

  @Test
  public void a_startReachesMainMenuByKeys() {
    HostHarness.start();
    HostHarness.waitForState("gs_Intro", 5000);       // SaveScreen found an empty record store and went on
    String[] flow = {"gs_LangSelect", "gs_Sound", "gs_Prologue", "gs_Splash", "gs_Menu"};
    // Each FIRE must reach the next state in this list within 3 s, so a screen that needs another
    // key stops the loop at that step.
    for (int i = 0; i < flow.length; i++) {
      HostHarness.key(HostHarness.FIRE);
      HostHarness.waitForState(flow[i], 3000);
    }
    // Class names are compared as strings because the MIDlet's classes come from a different class
    // loader than the test's.
    assertEquals("MenuScreen", HostHarness.screen().getClass().getName());
    assertEquals(0, HostHarness.getStatic("MenuScreen", "screenType"));
  }

  @Test
  public void z_quitYesEndsMidlet() {
    HostHarness.waitForState("gs_Menu", 3000);
    HostHarness.key(HostHarness.SOFT_R);          // back on the main menu asks to quit
    HostHarness.waitForState("gs_QuitConfirm", 3000);
    HostHarness.key(HostHarness.LEFT);            // "view more games" -> "yes"
    // key() checks destroyed() before releasing, so the FIRE that ends the MIDlet does not throw
    // on release.
    HostHarness.key(HostHarness.FIRE);
    HostHarness.waitFor(new HostHarness.Cond() {
      public boolean ok() { return HostHarness.destroyed(); }
    }, 5000, "the MIDlet to end");
  }
}
