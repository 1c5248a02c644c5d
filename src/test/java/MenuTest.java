/*
 * Plays the menus, texts and saved data of one running MIDlet as a chain. Tests run in name order,
 * and each starts where the previous one left off: a ends on the main menu, d leaves a level
 * running, e continues it, and f ends at the splash. to presses keys and waits for a named state.
 * nextStart builds a fresh GameHost, which reads the record store, so a test can see what was
 * saved without leaving the running game. By name order the rules tests r to u run between l and
 * v, and z ends the MIDlet last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStoreException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

/* Menus, text and saved data: each played through the running MIDlet in order
   (first start ... more games, which ends it), then the rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
  /**
   * Short aliases for HostHarness's raw key codes, for use in key sequences.
   */
  static final int UP = HostHarness.UP, DOWN = HostHarness.DOWN, LEFT = HostHarness.LEFT, RIGHT = HostHarness.RIGHT,
      FIRE = HostHarness.FIRE, SOFT_R = HostHarness.SOFT_R;

  static Object host() { return HostHarness.host(); }

  /**
   * The host's live save game, whose fields the menus change.
   */
  static Object run() { return HostHarness.get(host(), "saveGame"); }

  static int num(Object o, String path) { return ((Number)HostHarness.get(o, path)).intValue(); }

  /**
   * Presses the keys in the given order, then waits up to 5 s for the named state.
   */
  static void to(String state, int... raws) {
    HostHarness.keys(raws);
    HostHarness.waitForState(state, 5000);
  }

  /* a new GameHost reads the record store as the next start of the game would */
  static Object nextStart() {
    // A one-element array carries the result out of the anonymous Runnable, which cannot assign a
    // local variable.
    final Object[] h = new Object[1];
    HostHarness.onEventThread(new Runnable() {
      public void run() { h[0] = make("GameHost"); }
    });
    return h[0];
  }

  /**
   * Builds a game object through its private no-argument constructor; any reflection failure
   * becomes a RuntimeException that fails the test.
   */
  static Object make(String cls) {
    try {
      Constructor c = HostHarness.gameClass(cls).getDeclaredConstructor();
      c.setAccessible(true);
      return c.newInstance();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static Object sub() { return HostHarness.get(HostHarness.screen(), "subScreen"); }

  static String subName() { Object s = sub(); return s == null ? null : s.getClass().getName(); }

  static void waitLevel() {
    HostHarness.waitForScreen("SideScrollingState", 5000);
    // A level counts as running when its screen is active and its hintTimer is -1.
    HostHarness.waitFor(new HostHarness.Cond() {
      public boolean ok() { return Boolean.TRUE.equals(HostHarness.get(HostHarness.screen(), "active"))
          && ((Number)HostHarness.get(HostHarness.screen(), "hintTimer")).longValue() == -1; }
    }, 10000, "the level to run");
  }

  static String highScoreText() {
    // String.valueOf turns the title box's lines into one searchable string.
    return String.valueOf(HostHarness.get(HostHarness.screen(), "titleBox.lines"));
  }

  @Test
  public void a_firstStartAsksLanguageThenSoundAndKeepsTheAnswer() {
    HostHarness.start();
    HostHarness.waitForState("gs_Intro", 10000);
    to("gs_LangSelect", FIRE);
    // FIRE on the intro leads to language select, whose first entry is checked.
    assertEquals("ENGLISH", ((String[])HostHarness.get(HostHarness.screen(), "langNames"))[0]);
    to("gs_Sound", FIRE);
    // z relies on this configured address for its final check.
    assertEquals("http://localhost/games", HostHarness.getStatic("Config", "moreGamesUrl"));
    HostHarness.key(LEFT);                                  // music -> off
    to("gs_Prologue", FIRE);
    // The running game is switched back to sound mode 1 so that the 0 read after nextStart can
    // only come from the saved answer.
    HostHarness.callStatic("GameHelper", "setSoundMode", new Integer(1));
    nextStart();                                            // the next start applies the saved answer
    assertEquals(0, HostHarness.callStatic("GameHelper", "getSoundMode"));
    to("gs_Splash", FIRE);
    to("gs_Menu", FIRE);
  }

  @Test
  public void b_optionsFromTheMenuAreSaved() {
    // DOWN, FIRE opens options; RIGHT sets sound mode 1, which must be live at once and already
    // saved.
    to("gs_Options", DOWN, FIRE);
    HostHarness.key(RIGHT);
    assertEquals(1, HostHarness.callStatic("GameHelper", "getSoundMode"));
    assertEquals(1, num(nextStart(), "settings.soundMode"));
    to("gs_Menu", SOFT_R);
  }

  @Test
  public void c_cheatCodeGivesThirtyLives() {
    assertEquals(6, num(run(), "stats.lives"));
    // The code is entered on the main menu, which must stay the current state while lives go from
    // 6 to 30.
    HostHarness.keys(UP, UP, DOWN, DOWN, LEFT, RIGHT, LEFT, RIGHT, '5', '7', '3');
    assertEquals("gs_Menu", HostHarness.state());
    assertEquals(30, num(run(), "stats.lives"));
  }

  @Test
  public void d_newGameNameCharacterLevel() {
    HostHarness.set(run(), "entryZone", new Integer(3));   // left over from an earlier run
    HostHarness.set(run(), "checkpoint", new Integer(1));  // level-select entries 0 and 1 unlocked
    to("gs_InputName", FIRE);
    // Read with the rules of r_nameEntryKeys, up raises a letter, right adds an 'A', down lowers
    // one and back removes the last: B, BA, B@, BA, BAA, BA, BAA, BAB, BAC.
    HostHarness.keys(UP, RIGHT, DOWN, UP, RIGHT, SOFT_R, RIGHT, UP, UP);
    assertEquals("BAC", HostHarness.call(HostHarness.get(HostHarness.screen(), "nameInput"), "getText"));
    to("gs_SelectCharacter", FIRE);
    assertEquals("BAC", HostHarness.get(run(), "playerName"));
    // RIGHT picks skin 1.
    HostHarness.key(RIGHT);
    to("gs_LevelSelect", FIRE);
    assertEquals(1, num(run(), "skin"));
    HostHarness.keys(RIGHT, RIGHT, LEFT);                    // 0 -> 1 -> 0 (only two unlocked) -> 1
    assertEquals(1, num(HostHarness.screen(), "scrollOffset"));
    to("level", FIRE);
    // Level-select entry 1 starts level 6, the leftover entry zone is reset to -1, and the 30
    // lives from the cheat are kept.
    assertEquals(6, num(run(), "nextLevel"));
    assertEquals(6, num(run(), "stats.startLevel"));
    assertEquals(-1, num(run(), "entryZone"));
    assertEquals(30, num(run(), "stats.lives"));
    waitLevel();
  }

  @Test
  public void e_pauseContinuesAndItsOptionsAreSaved() {
    HostHarness.key(SOFT_R);
    assertEquals("PauseScreen", subName());
    // While paused, the level clock must not move at all over 300 ms.
    long t = ((Number)HostHarness.callStatic("GameHelper", "getTimerElapsed", new Integer(1))).longValue();
    HostHarness.sleep(300);
    assertEquals(t, ((Number)HostHarness.callStatic("GameHelper", "getTimerElapsed", new Integer(1))).longValue());
    HostHarness.key(SOFT_R);                                // back continues
    assertEquals(null, sub());
    HostHarness.keys(SOFT_R, DOWN, FIRE);                   // pause -> options
    assertEquals("MenuScreen", subName());
    // LEFT in the pause options turns the music off, and the change is saved at once.
    HostHarness.key(LEFT);
    assertEquals(0, num(nextStart(), "settings.soundMode"));
    HostHarness.key(SOFT_R);                                // back to the pause menu
    assertEquals("PauseScreen", subName());
    HostHarness.key(FIRE);                                  // continue
    assertEquals(null, sub());
    assertEquals("level", HostHarness.state());
  }

  @Test
  public void f_gameOverYesRestartsTheRunNoGoesToSplash() {
    // With no lives left, respawnPlayer leads to the death screen; the 500 points are later shown
    // as the top high score.
    HostHarness.set(HostHarness.get(run(), "stats"), "lives", new Integer(0));
    HostHarness.set(HostHarness.get(run(), "stats"), "score", new Long(500));
    HostHarness.call(HostHarness.screen(), "respawnPlayer");
    HostHarness.waitForState("gs_Death", 3000);
    // YES restarts the run at its start level with 6 lives and score 0, and keeps the name.
    to("level", FIRE);                                      // YES
    assertEquals(6, num(run(), "nextLevel"));
    assertEquals(6, num(run(), "stats.lives"));
    assertEquals(0, num(run(), "stats.score"));
    assertEquals("BAC", HostHarness.get(run(), "playerName"));
    waitLevel();
    HostHarness.set(HostHarness.get(run(), "stats"), "lives", new Integer(0));
    HostHarness.call(HostHarness.screen(), "respawnPlayer");
    HostHarness.waitForState("gs_Death", 3000);
    // LEFT moves to NO, which goes to the splash.
    to("gs_Splash", LEFT, FIRE);                            // NO
    HostHarness.call(host(), "gotoScreen", "level");
    waitLevel();
    HostHarness.set(HostHarness.get(run(), "stats"), "lives", new Integer(0));
    HostHarness.set(HostHarness.get(run(), "stats"), "score", new Long(300));
    HostHarness.call(HostHarness.screen(), "respawnPlayer");
    HostHarness.waitForState("gs_Death", 3000);
    // The 300 points land in entry 1, below the 500 recorded earlier.
    to("gs_Splash", SOFT_R);                                // BACK records the score too
    assertEquals(300, num(((Object[])HostHarness.get(nextStart(), "settings.entries"))[1], "score"));
  }

  @Test
  public void g_highScoresShowTheRecordedScoreAlsoAfterARestart() {
    to("gs_Menu", FIRE);
    // Four DOWNs reach the high-score item; the entry is drawn as "1. BAC   500".
    to("gs_Highscores", DOWN, DOWN, DOWN, DOWN, FIRE);
    assertTrue(highScoreText(), highScoreText().indexOf("1. BAC   500") >= 0);
    Object entry = ((Object[])HostHarness.get(nextStart(), "settings.entries"))[0];
    assertEquals("BAC", HostHarness.get(entry, "name"));
    assertEquals(500, num(entry, "score"));
    to("gs_Menu", SOFT_R);
  }

  @Test
  public void h_helpAndAboutScroll() {
    HostHarness.keys(DOWN, DOWN);
    to("gs_Help", FIRE);
    // Each DOWN scrolls the help text by one line, and UP scrolls back by one.
    HostHarness.keys(DOWN, DOWN);
    assertEquals(2, num(HostHarness.screen(), "textBox.firstLine"));
    HostHarness.key(UP);
    assertEquals(1, num(HostHarness.screen(), "textBox.firstLine"));
    to("gs_Menu", SOFT_R);
    to("gs_About", DOWN, DOWN, DOWN, FIRE);
    HostHarness.key(DOWN);
    assertEquals(1, num(HostHarness.screen(), "textBox.firstLine"));
    to("gs_Menu", SOFT_R);
  }

  @Test
  public void i_quitToMenuFromPauseRecordsTheScore() {
    HostHarness.call(host(), "gotoScreen", "level");
    waitLevel();
    HostHarness.set(HostHarness.get(run(), "stats"), "score", new Long(700));
    HostHarness.keys(SOFT_R, DOWN, DOWN, DOWN, FIRE);        // pause -> quit to menu -> YES
    // The static screenType is checked right after the quit is confirmed.
    assertEquals(16, HostHarness.getStatic("MenuScreen", "screenType"));
    to("gs_Splash", FIRE);
    Object entries = HostHarness.get(nextStart(), "settings.entries");
    // 700 goes in first and pushes 500 to second place.
    assertEquals(700, num(((Object[])entries)[0], "score"));
    assertEquals(500, num(((Object[])entries)[1], "score"));
    to("gs_Menu", FIRE);
  }

  @Test
  public void j_quitAsksToConfirmAndNoReturns() {
    to("gs_QuitConfirm", SOFT_R);                          // back on the main menu
    assertEquals(2, num(HostHarness.screen(), "optionState"));  // "view more games" first
    // From the quit prompt, LEFT, LEFT, FIRE answers NO, and the MIDlet must keep running.
    to("gs_Menu", LEFT, LEFT, FIRE);                       // NO
    assertFalse(HostHarness.destroyed());
  }

  @Test
  public void k_endingCreditsRecordTheScoreThenSplash() {
    // nextLevel 20 loads the last level directly.
    HostHarness.set(run(), "nextLevel", new Integer(20));
    HostHarness.call(host(), "gotoScreen", "level");
    HostHarness.waitForScreen("SideScrollingState", 5000);
    HostHarness.waitFor(new HostHarness.Cond() {
      public boolean ok() { return Boolean.TRUE.equals(HostHarness.get(HostHarness.screen(), "active")); }
    }, 10000, "the last level");
    HostHarness.set(HostHarness.get(run(), "stats"), "score", new Long(900));
    HostHarness.call(HostHarness.screen(), "gotoScreen", "");  // the last level's closing transition ends
    // The score must already be saved when the epilogue starts; the epilogue then runs to the
    // splash on its own, given up to 120 s.
    HostHarness.waitForState("gs_Epilogue", 3000);
    assertEquals(900, num(((Object[])HostHarness.get(nextStart(), "settings.entries"))[0], "score"));
    HostHarness.waitForState("gs_Splash", 120000);
    to("gs_Menu", FIRE);
  }

  @Test
  public void l_recordStoreErrorShowsMessageAndOkContinues() {
    final Common emu = (Common)MIDletBridge.getMicroEmulator();
    final RecordStoreManager real = emu.getRecordStoreManager();
    // A proxy makes openRecordStore throw and passes every other call to the real manager, so only
    // opening a store fails.
    emu.setRecordStoreManager((RecordStoreManager)Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {RecordStoreManager.class}, new InvocationHandler() {
          public Object invoke(Object p, Method m, Object[] a) throws Throwable {
            if (m.getName().equals("openRecordStore")) throw new RecordStoreException("full");
            return m.invoke(real, a);
          }
        }));
    try {
      HostHarness.onEventThread(new Runnable() {
        // A new GameHost built while opening fails must show a SaveScreen with a message box.
        public void run() { HostHarness.set(HostHarness.canvas(), "host", make("GameHost")); }
      });
    } finally {
      // The real manager is put back even if the build throws, so later tests can save again.
      emu.setRecordStoreManager(real);
    }
    assertEquals("SaveScreen", HostHarness.screen().getClass().getName());
    assertNotNull(HostHarness.get(HostHarness.screen(), "messageBox"));
    HostHarness.sleep(300);
    // The message must hold the screen with an empty state name until FIRE answers OK, which leads
    // to the intro.
    assertEquals("", HostHarness.state());                 // the message stays until OK
    to("gs_Intro", FIRE);
    HostHarness.toMenu();
  }

  @Test
  public void v_levelSelectOffersAllEntriesWhenUnlocked() {
    // With every level unlocked, LEFT from entry 0 must wrap to entry 6; the flag is cleared
    // afterwards.
    HostHarness.setStatic("Config", "allLevelsUnlocked", Boolean.TRUE);
    HostHarness.call(host(), "gotoScreen", "gs_LevelSelect");
    HostHarness.key(LEFT);                                  // 0 wraps round to the last of all 7 entries
    assertEquals(6, num(HostHarness.screen(), "scrollOffset"));
    to("gs_Menu", SOFT_R);
    HostHarness.setStatic("Config", "allLevelsUnlocked", Boolean.FALSE);
  }

  @Test
  public void w_withoutAMoreGamesAddressTheMenuEndsWithQuit() {
    // A null address removes the more-games item, so UP, UP from Exit reaches high scores.
    HostHarness.setStatic("Config", "moreGamesUrl", null);
    try {
      HostHarness.call(host(), "gotoScreen", "gs_Splash");
      to("gs_Menu", FIRE);
      to("gs_Highscores", UP, UP, FIRE);                   // the item above Exit
      to("gs_Menu", SOFT_R);
    } finally {
      // Puts back the address and the two MenuScreen counts, seven items with quit at index 6,
      // which z's UP, UP path needs.
      HostHarness.setStatic("Config", "moreGamesUrl", "http://localhost/games");
      HostHarness.setStatic("MenuScreen", "quitIndex", new Integer(6));
      HostHarness.setStatic("MenuScreen", "itemCount", new Integer(7));
    }
  }

  @Test
  public void z_moreGamesOpensTheUrlAndEnds() {
    PrintStream out = System.out;
    ByteArrayOutputStream seen = new ByteArrayOutputStream();
    // System.out is captured so the test can check that the more-games address is printed; the old
    // stream is restored in finally.
    System.setOut(new PrintStream(seen, true));
    try {
      // UP, UP from Exit reaches more games, and YES must end the MIDlet within 5 s.
      to("gs_MoreGamesQuitConfirm", UP, UP, FIRE);          // the item above Exit
      HostHarness.key(FIRE);                               // YES
      HostHarness.waitFor(new HostHarness.Cond() {
        public boolean ok() { return HostHarness.destroyed(); }
      }, 5000, "the MIDlet to end");
      HostHarness.sleep(300);
    } finally {
      System.setOut(out);
    }
    assertTrue(seen.toString(), seen.toString().indexOf("http://localhost/games") >= 0);
  }

  // ---- rules ----

  @Test
  public void r_nameEntryKeys() throws Exception {
    Constructor rc = HostHarness.gameClass("Rect").getDeclaredConstructor(int.class, int.class, int.class, int.class);
    Constructor ec = HostHarness.gameClass("NameEntry").getDeclaredConstructor(rc.getDeclaringClass(), int.class, int.class, int.class);
    rc.setAccessible(true);
    ec.setAccessible(true);
    // A NameEntry built directly, so each key code can be checked against the text it leaves.
    Object entry = ec.newInstance(rc.newInstance(0, 0, 40, 12), 3, 0, 170);
    int[] codes = {0, 3, 1, 9, 13, 3, 7, 2, 15};          // up, right, down, NUM2, NUM6, right (full), back, left, NUM8
    String[] after = {"B", "BA", "B@", "BA", "BAA", "BAA", "BA", "B", "A"};
    for (int i = 0; i < codes.length; i++) {
      HostHarness.call(entry, "handleKey", new Integer(codes[i]));
      assertEquals("key " + codes[i], after[i], HostHarness.call(entry, "getText"));
    }
    // From "A" (65), 33 downs reach ' ' (32), and the 34th wraps round to '~' (126).
    for (int i = 0; i < 34; i++) HostHarness.call(entry, "handleKey", new Integer(1));
    assertEquals("~", HostHarness.call(entry, "getText"));  // below ' ' it wraps round to '~'
  }

  @Test
  public void s_highScoreInsertionKeepsTheTableSortedAndSavesIt() {
    Object[] table = (Object[])HostHarness.get(HostHarness.get(host(), "settings"), "entries");
    // The first table is set to 900, 700, 500, 0, 0; 600 must go in at index 2, the last 0 falls
    // off, and the run score is cleared.
    long[] before = {900, 700, 500, 0, 0};
    for (int i = 0; i < 5; i++) HostHarness.set(table[i], "score", new Long(before[i]));
    HostHarness.set(run(), "playerName", "NEW");
    HostHarness.set(HostHarness.get(run(), "stats"), "score", new Long(600));
    HostHarness.call(HostHarness.screen(), "recordScore");
    Object[] saved = (Object[])HostHarness.get(nextStart(), "settings.entries");
    long[] want = {900, 700, 600, 500, 0};
    for (int i = 0; i < 5; i++) assertEquals(want[i], ((Long)HostHarness.get(saved[i], "score")).longValue());
    assertEquals("NEW", HostHarness.get(saved[2], "name"));
    assertEquals(0, num(run(), "stats.score"));
    // a game in mode 1 goes to the second table, entries 5-9
    HostHarness.set(run(), "gameMode", new Integer(1));
    HostHarness.set(HostHarness.get(run(), "stats"), "score", new Long(800));
    HostHarness.call(HostHarness.screen(), "recordScore");
    HostHarness.set(run(), "gameMode", new Integer(0));
    // Entry 0 keeps 900, and 800 becomes the top of the second table at index 5.
    saved = (Object[])HostHarness.get(nextStart(), "settings.entries");
    assertEquals(900, num(saved[0], "score"));
    assertEquals(800, num(saved[5], "score"));
  }

  @Test
  public void t_gameViewAndSettingsRoundTripThroughTheRecordStore() {
    Object view = make("GameView");
    HostHarness.set(view, "playerName", "XYZ");
    HostHarness.set(view, "checkpoint", new Integer(4));
    HostHarness.set(view, "entryZone", new Integer(7));
    // A score beyond the int range and a byte weapon check that the long and byte fields survive
    // writing to record 0 and reading back.
    HostHarness.set(HostHarness.get(view, "stats"), "score", new Long(123456789012L));
    HostHarness.set(HostHarness.get(view, "stats"), "weapon", new Byte((byte)9));
    HostHarness.callStatic("GameHelper", "writeRecord", new Integer(0), HostHarness.call(view, "serialize"));
    Object back = make("GameView");
    HostHarness.call(back, "deserialize", HostHarness.callStatic("GameHelper", "readRecord", new Integer(0)));
    assertEquals("XYZ", HostHarness.get(back, "playerName"));
    assertEquals(4, num(back, "checkpoint"));
    assertEquals(7, num(back, "entryZone"));
    assertEquals(123456789012L, ((Long)HostHarness.get(back, "stats.score")).longValue());
    assertEquals(9, num(back, "stats.weapon"));

    Object prefs = make("SaveSettings");
    HostHarness.set(prefs, "soundMode", new Integer(0));
    // Settings go to record 1, and entry 9, the last of the second table, must survive the round
    // trip.
    Object e9 = ((Object[])HostHarness.get(prefs, "entries"))[9];
    HostHarness.set(e9, "name", "HRD");
    HostHarness.set(e9, "score", new Long(42));
    HostHarness.callStatic("GameHelper", "writeRecord", new Integer(1), HostHarness.call(prefs, "serialize"));
    Object p2 = make("SaveSettings");
    HostHarness.call(p2, "deserialize", HostHarness.callStatic("GameHelper", "readRecord", new Integer(1)));
    assertEquals(0, num(p2, "soundMode"));
    assertEquals("HRD", HostHarness.get(((Object[])HostHarness.get(p2, "entries"))[9], "name"));
    assertEquals(42, num(((Object[])HostHarness.get(p2, "entries"))[9], "score"));
  }

  @Test
  public void u_textLookupHasEveryIndexTheCodeReads() {
    // Each index listed must give a non-empty string.
    int[] used = {0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 26, 27, 29, 30,
        32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58,
        59, 60, 61, 62, 64, 65};
    for (int i = 0; i < used.length; i++)
      assertTrue("string " + used[i], ((String)HostHarness.callStatic("TextLookup", "get", new Integer(used[i]))).length() > 0);
    assertEquals("NEW GAME", HostHarness.callStatic("TextLookup", "get", new Integer(8)));
    assertEquals("STAGE ", HostHarness.callStatic("TextLookup", "get", new Integer(64)));
    assertTrue(((String)HostHarness.callStatic("TextLookup", "get", new Integer(1))).indexOf("\n\nLEFT") > 0);
    Object font = HostHarness.callStatic("GameHelper", "getFont", new Integer(1));
    // w is the width of "AAA BBB": one pixel less must break it at the space, '\n' always breaks,
    // and exactly w keeps it on one line.
    int w = ((Integer)HostHarness.call(font, "stringWidth", "AAA BBB")).intValue();
    assertEquals("[AAA, BBB, C]", String.valueOf(HostHarness.call(font, "wrap", "AAA BBB\nC", new Integer(w - 1))));
    assertEquals("[AAA BBB]", String.valueOf(HostHarness.call(font, "wrap", "AAA BBB", new Integer(w))));
  }
}
