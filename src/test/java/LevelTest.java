/*
 * Plays shipped levels through the running game via HostHarness and checks the rules behind that
 * play. start loads a level the way the level select does, by writing the save-game fields, then
 * waits for a fresh running level screen. Each test then presses keys or moves the player
 * directly, and polls fields of the live screen, read by dotted path, until a condition holds or
 * the wait times out. Tests run in name order against one shared game, but each begins with its
 * own start call, so none relies on the level an earlier test left behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* Level play in the shipped levels, then the rules it rests on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
  /**
   * Reads the field at a dotted path such as "saveGame.stats.lives" from o; i and b unwrap it, and
   * the casts throw ClassCastException if the field is not a Number or Boolean.
   */
  static Object g(Object o, String path) { return HostHarness.get(o, path); }

  static int i(Object o, String path) { return ((Number)g(o, path)).intValue(); }

  static boolean b(Object o, String path) { return ((Boolean)g(o, path)).booleanValue(); }

  /**
   * Only reorders the arguments so callers can write the description first.
   */
  static void waitFor(String what, long ms, HostHarness.Cond c) { HostHarness.waitFor(c, ms, what); }

  /* Loads level n as the level select does (entry zone as given) and waits until the player can act. */
  static Object start(final int n, final int entry) {
    HostHarness.start();
    // An empty state name means the game has no named state yet, so it is first brought to the
    // menu before a level is requested.
    if ("".equals(HostHarness.state())) HostHarness.toMenu();
    final Object host = HostHarness.host();
    // Kept so the wait can tell the new level screen from the one already showing, which may
    // itself be a SideScrollingState.
    final Object before = HostHarness.screen();
    HostHarness.onEventThread(new Runnable() {
      public void run() {
        // Written on the event thread together with the screen change, so the level is built from
        // these values; fixed lives and weapons give every test the same start whatever earlier
        // tests did.
        HostHarness.set(g(host, "saveGame"), "nextLevel", new Integer(n));
        HostHarness.set(g(host, "saveGame"), "entryZone", new Integer(entry));
        HostHarness.set(g(host, "saveGame.stats"), "lives", new Integer(6));
        HostHarness.set(g(host, "saveGame.stats"), "weapon", new Byte((byte)0));
        HostHarness.set(g(host, "saveGame.stats"), "altWeapon", new Byte((byte)0));
        HostHarness.call(host, "gotoScreen", "level");
      }
    });
    // The level counts as ready only when it is a new screen object, is active, shows no hint and
    // has no sub screen over it.
    waitFor("level " + n, 15000, new HostHarness.Cond() {
      public boolean ok() {
        Object s = HostHarness.screen();
        return s != before && s.getClass().getName().equals("SideScrollingState") && b(s, "active")
            && !b(s, "hintActive") && g(s, "subScreen") == null;
      }
    });
    return HostHarness.screen();
  }

  static void place(final Object s, final int x, final int y) {
    HostHarness.onEventThread(new Runnable() {
      public void run() {
        // The fall speed is cleared after the move so the player does not carry an earlier
        // velocity into the new spot.
        HostHarness.call(g(s, "player"), "setPosition", new Integer(x), new Integer(y));
        HostHarness.set(g(s, "player"), "velocityY", new Integer(0));
      }
    });
  }

  /**
   * The key stays down for ms of real time, so distances depend on frame timing; callers assert
   * loose bounds such as "more than 100 pixels".
   */
  static void hold(int raw, long ms) {
    HostHarness.press(raw);
    HostHarness.sleep(ms);
    HostHarness.release(raw);
  }

  /* waits until the player stands still on something */
  static void settle(final Object s) {
    waitFor("player lands", 5000, new HostHarness.Cond() {
      // Both checks are needed: velocityY is also 0 at the top of a jump, while jumpFinished alone
      // is set before the fall has stopped.
      public boolean ok() { return b(s, "player.jumpFinished") && i(s, "player.velocityY") == 0; }
    });
  }

  static Object record0() throws Exception {
    // Reads record 0 and decodes it into a fresh GameView made through its private constructor, so
    // the test sees what a later start would load, not the live save object.
    byte[] data = (byte[])HostHarness.callStatic("GameHelper", "readRecord", new Integer(0));
    Constructor k = HostHarness.gameClass("GameView").getDeclaredConstructor();
    k.setAccessible(true);
    Object v = k.newInstance();
    HostHarness.call(v, "deserialize", data);
    return v;
  }

  // ---- play ----

  @Test
  public void a_levelStartsWithNameMusicAndHud() {
    HostHarness.start();
    if ("".equals(HostHarness.state())) HostHarness.toMenu();
    // Sound is switched to mode 1 before the level loads, because the level's music value is
    // asserted afterwards.
    HostHarness.callStatic("GameHelper", "setSoundMode", new Integer(1));
    final Object s = start(1, -1);
    assertTrue(((String)g(s, "level.levelName")).endsWith("1-01"));
    assertEquals(159, i(s, "game.currentMusic"));
    // The level paints into a 176 x 220 offscreen image, and the top 20 rows are compared with the
    // first pixel, ignoring alpha; a single pixel of a different colour counts as the HUD being
    // drawn.
    final Image img = Image.createImage(176, 220);
    HostHarness.onEventThread(new Runnable() {
      public void run() { HostHarness.call(s, "paint", img.getGraphics()); }
    });
    int[] px = new int[176 * 20];
    img.getRGB(px, 0, 176, 0, 0, 176, 20);
    boolean drawn = false;
    for (int k = 0; k < px.length; k++) drawn |= (px[k] & 0xffffff) != (px[0] & 0xffffff);
    assertTrue("HUD drawn in the top rows", drawn);
    settle(s);
    // After settling, the bottom of the player's bounds equals 16 * 14 = 224, the top edge of row
    // 14.
    assertEquals(16 * 14, i(s, "player.bounds.y") + i(s, "player.bounds.height"));
  }

  @Test
  public void b_moveJumpProneDropThroughAndCamera() {
    final Object s = start(1, 1);
    settle(s);
    int x0 = i(s, "player.bounds.x"), y0 = i(s, "player.bounds.y");
    hold(HostHarness.RIGHT, 1500);
    assertTrue(i(s, "player.bounds.x") > x0 + 100);
    int cam = i(s, "level.cameraX");
    assertTrue(cam > 0);
    hold(HostHarness.LEFT, 600);
    // Walking left for 600 ms must not lower cameraX below the value it reached while walking
    // right.
    assertTrue("no scrolling back (boundsMode 0)", i(s, "level.cameraX") >= cam);
    HostHarness.key(HostHarness.FIRE);
    // key presses and releases FIRE, and the height is read straight afterwards, so the player is
    // still above the starting y.
    assertTrue("jumped", i(s, "player.bounds.y") < y0);
    settle(s);
    assertEquals(y0, i(s, "player.bounds.y"));
    HostHarness.press(HostHarness.DOWN);
    HostHarness.sleep(300);
    assertEquals("prone", 3, i(s, "player.state"));
    HostHarness.release(HostHarness.DOWN);
    // 16 * 11 - 48 = 128 puts the top of the bounds 48 pixels above row 11's top edge at 176, on
    // the thin floor.
    place(s, 16 * 16, 16 * 11 - 48);
    settle(s);
    assertEquals(16 * 11 - 48, i(s, "player.bounds.y"));
    // FIRE pressed while DOWN is held is the drop-through; the wait passes once the feet reach
    // 224, three rows further down.
    HostHarness.press(HostHarness.DOWN);
    HostHarness.key(HostHarness.FIRE);
    HostHarness.release(HostHarness.DOWN);
    waitFor("dropped through the thin floor", 3000, new HostHarness.Cond() {
      public boolean ok() { return i(s, "player.bounds.y") + i(s, "player.bounds.height") == 16 * 14; }
    });
  }

  @Test
  public void c_shotsKillEnemiesForPoints() {
    final Object s = start(1, 1);
    assertNotNull(((Object[])g(s, "level.enemies"))[0]);
    place(s, 16 * 10, 16 * 14 - 48);
    settle(s);
    // Only RIGHT is held; the wait passes once the score reaches 25.
    HostHarness.press(HostHarness.RIGHT);
    waitFor("drone shot dead, points scored", 8000, new HostHarness.Cond() {
      public boolean ok() { return ((Long)g(s, "saveGame.stats.score")).longValue() >= 25; }
    });
    HostHarness.release(HostHarness.RIGHT);
    // UP must produce a player shot whose velocity signs are (0, -1), and '3' one with (1, -1).
    HostHarness.press(HostHarness.UP);
    waitFor("a shot straight up", 2000, new HostHarness.Cond() {
      public boolean ok() { return hasShot(s, 0, -1); }
    });
    HostHarness.release(HostHarness.UP);
    HostHarness.press('3');
    waitFor("a shot up-right", 2000, new HostHarness.Cond() {
      public boolean ok() { return hasShot(s, 1, -1); }
    });
    HostHarness.release('3');
  }

  /**
   * Matches any player shot in level.entities by the signs of its velocity, so a shot with the
   * same signs fired earlier and still in flight also counts.
   */
  static boolean hasShot(Object s, int sx, int sy) {
    Vector v = (Vector)g(s, "level.entities");
    for (int k = 0; k < v.size(); k++) {
      Object e = v.elementAt(k);
      int vx = i(e, "velocityX"), vy = i(e, "velocityY");
      if (b(e, "fromPlayer") && Integer.signum(vx) == sx && Integer.signum(vy) == sy) return true;
    }
    return false;
  }

  @Test
  public void d_weaponBoxDropChangesWeaponAndSwapKeySwaps() {
    final Object s = start(1, 1);
    settle(s);
    assertEquals(0, i(s, "saveGame.stats.weapon"));
    HostHarness.press(HostHarness.RIGHT);
    waitFor("box shot open, its drop collected", 6000, new HostHarness.Cond() {
      // Pickup slot 0 must be emptied and the player must be past x = 192, so the drop is
      // collected rather than only spawned.
      public boolean ok() { return ((Object[])g(s, "level.pickups"))[0] == null && i(s, "player.bounds.x") > 16 * 12; }
    });
    HostHarness.release(HostHarness.RIGHT);
    assertEquals(1, i(s, "saveGame.stats.weapon"));
    // '0' swaps weapon and altWeapon, here from 1 and 0 to 0 and 1.
    HostHarness.key('0');
    assertEquals(0, i(s, "saveGame.stats.weapon"));
    assertEquals(1, i(s, "saveGame.stats.altWeapon"));
  }

  @Test
  public void e1_hookOntoOverheadBarAndHang() {
    final Object s = start(4, 1);
    place(s, 16 * 18, 16 * 14 - 48);
    settle(s);
    HostHarness.press('*');
    // Hanging means player state 5 with the top of the bounds above row 7 (y < 112); RIGHT must
    // then move the player along while keeping that height.
    waitFor("hanging from the bar", 4000, new HostHarness.Cond() {
      public boolean ok() { return i(s, "player.bounds.y") < 16 * 7 && i(s, "player.state") == 5; }
    });
    HostHarness.release('*');
    int x = i(s, "player.bounds.x");
    hold(HostHarness.RIGHT, 600);
    assertTrue("moves along the bar", i(s, "player.bounds.x") > x);
    assertTrue(i(s, "player.bounds.y") < 16 * 7);
  }

  @Test
  public void e2_clingToAndClimbTheWall() {
    final Object s = start(3, 1);
    place(s, 16 * 24, 16 * 14 - 48);
    settle(s);
    HostHarness.press(HostHarness.RIGHT);
    // State 6 is read as clinging; holding UP must then lower y.
    waitFor("clinging to the wall", 3000, new HostHarness.Cond() {
      public boolean ok() { return i(s, "player.state") == 6; }
    });
    HostHarness.release(HostHarness.RIGHT);
    int y = i(s, "player.bounds.y");
    hold(HostHarness.UP, 800);
    assertTrue("climbed", i(s, "player.bounds.y") < y);
  }

  @Test
  public void e3_wadeInWater() {
    final Object s = start(2, 1);
    // The player is dropped from row 8 and must become landed without dying.
    place(s, 16 * 22, 16 * 8);
    waitFor("in the water", 3000, new HostHarness.Cond() {
      public boolean ok() { return b(s, "player.landed"); }
    });
    settle(s);
    assertFalse(b(s, "player.dead"));
  }

  @Test
  public void e4_bridgeCollapsesAfterStandingOnIt() {
    final Object s = start(4, 1);
    // Chain 0 holds three parts; the player is placed 8 pixels above standing height on row 14,
    // and the whole chain entry must become null.
    assertEquals(3, ((Object[])((Object[])g(s, "level.chains"))[0]).length);
    place(s, 16 * 42, 16 * 14 - 48 - 8);
    waitFor("bridge gone", 4000, new HostHarness.Cond() {
      public boolean ok() { return ((Object[])g(s, "level.chains"))[0] == null; }
    });
  }

  @Test
  public void e5_liftCarriesThePlayerUp() {
    final Object s = start(11, 1);
    // The goal's bounds are used as the lift; it must rise more than 32 pixels, and the player's
    // top must sit more than 64 pixels above the lift's starting y.
    final int y = i(s, "level.goal.bounds.y");
    waitFor("lift and player rise", 5000, new HostHarness.Cond() {
      public boolean ok() { return i(s, "level.goal.bounds.y") < y - 32 && i(s, "player.bounds.y") < y - 64; }
    });
    assertFalse(b(s, "player.dead"));
  }

  @Test
  public void e6_spawnerSendsEnemies() {
    final Object s = start(6, 1);
    waitFor("a spawned enemy", 10000, new HostHarness.Cond() {
      public boolean ok() {
        Object[] p = (Object[])g(s, "level.enemies");
        // Any non-null enemy slot counts as a spawned enemy.
        for (int k = 0; k < p.length; k++) if (p[k] != null) return true;
        return false;
      }
    });
  }

  @Test
  public void f_exitLoadsNextLevelAtEntryZoneSavesAndUnlocksCheckpoint() throws Exception {
    Object s = start(1, 1);
    place(s, 16 * 30, 16 * 11);
    HostHarness.sleep(300);
    place(s, 16 * 57, 16 * 11);
    waitFor("level 2", 10000, new HostHarness.Cond() {
      // levelIndex counts from 0, so 1 is level 2, while the saved nextLevel asserted below holds
      // 2.
      public boolean ok() { return i(HostHarness.screen(), "levelIndex") == 1 && b(HostHarness.screen(), "active"); }
    });
    s = HostHarness.screen();
    // The player enters level 2 at x = 16.
    assertEquals(16, i(s, "player.bounds.x"));
    assertEquals(2, i(record0(), "nextLevel"));
    s = start(6, 1);
    place(s, 16 * 48, 16 * 11);
    HostHarness.sleep(300);
    place(s, 16 * 55, 16 * 11);
    waitFor("transition, then level 7", 15000, new HostHarness.Cond() {
      public boolean ok() { return i(HostHarness.screen(), "levelIndex") == 6 && b(HostHarness.screen(), "active"); }
    });
    // Reaching level 7 must set checkpoint 2, both on the live host and in record 0.
    assertEquals(2, i(HostHarness.host(), "saveGame.checkpoint"));
    assertEquals(2, i(record0(), "checkpoint"));
  }

  @Test
  public void g_pauseAndContinueKeepsTheTimers() {
    final Object s = start(20, 1); // the last level: continuing must not end the game
    HostHarness.key(HostHarness.SOFT_R);
    assertEquals("PauseScreen", g(s, "subScreen").getClass().getName());
    // Timer 1 is the level clock; while paused, 600 ms may add at most 100 ms.
    long t0 = ((Long)HostHarness.callStatic("GameHelper", "getTimerElapsed", new Integer(1))).longValue();
    HostHarness.sleep(600);
    long t1 = ((Long)HostHarness.callStatic("GameHelper", "getTimerElapsed", new Integer(1))).longValue();
    assertTrue("level clock stands", t1 - t0 < 100);
    HostHarness.key(HostHarness.SOFT_R);
    assertNull(g(s, "subScreen"));
    HostHarness.sleep(300);
    assertEquals("level", HostHarness.state());
    long t2 = ((Long)HostHarness.callStatic("GameHelper", "getTimerElapsed", new Integer(1))).longValue();
    // About 300 ms pass after continuing. A clock that added the 600 paused milliseconds on resume
    // would exceed 700, so the bound catches that case.
    assertTrue("level clock runs on from where it stood", t2 > t1 && t2 - t1 < 700);
    // Calls the canvas's hide and show notifications directly, as an interruption would.
    HostHarness.call(HostHarness.canvas(), "hideNotify");
    HostHarness.call(HostHarness.canvas(), "showNotify");
    HostHarness.sleep(200);
    assertEquals("an interruption pauses the level", "PauseScreen", g(s, "subScreen").getClass().getName());
    long t3 = ((Long)HostHarness.callStatic("GameHelper", "getTimerElapsed", new Integer(1))).longValue();
    HostHarness.sleep(500);
    long t4 = ((Long)HostHarness.callStatic("GameHelper", "getTimerElapsed", new Integer(1))).longValue();
    assertTrue("level clock stands behind the menu after the interruption", t4 - t3 < 100);
  }

  @Test
  public void h_deathRespawnAndGameOver() {
    final Object s = start(1, 1);
    settle(s);
    // Row 17 is below the floor; the fall must cost a life (6 to 5), then the player respawns
    // alive with its blink timer running.
    place(s, 16 * 5, 16 * 17);
    waitFor("respawned blinking", 6000, new HostHarness.Cond() {
      public boolean ok() {
        return i(s, "saveGame.stats.lives") == 5 && !b(s, "player.dead")
            && ((Boolean)HostHarness.call(g(s, "player"), "isTimerRunning")).booleanValue();
      }
    });
    // With no lives left, the same fall must lead to the gs_Death state.
    HostHarness.set(g(s, "saveGame.stats"), "lives", new Integer(0));
    place(s, 16 * 5, 16 * 17);
    HostHarness.waitForState("gs_Death", 8000);
  }

  // ---- rules ----

  @Test
  public void r1_levelDataParser() {
    Object s = start(1, 1);
    // Checks the parsed numbers exactly as level 1's data gives them.
    Object[] zones = (Object[])g(s, "level.hazardZones");
    assertEquals(2, zones.length);
    assertEquals(1, i(zones[0], "type"));
    assertEquals(9998, i(zones[0], "resource"));
    assertEquals(16 * 11, i(zones[0], "rect.y"));
    assertEquals(9999, i(zones[1], "resource"));
    assertEquals(1, i(zones[1], "value"));
    assertEquals(3, ((Object[])g(s, "level.pickups")).length);
    assertEquals(2 + 6, ((Object[])g(s, "level.enemies")).length);
    assertEquals(0, i(s, "level.boundsMode"));
    assertEquals(60, i(s, "level.columns"));
    Object[] tiles = (Object[])g(s, "level.tiles");
    // Tiles are stored row by row, 60 per row, so 11 * 60 + 14 = 674 is row 11, column 14.
    assertEquals(0x48, i(tiles[11 * 60 + 14], "flags"));
    assertEquals(0x18, i(tiles[14 * 60 + 3], "flags"));
    assertEquals(1, i(tiles[14 * 60 + 3], "frame"));
    // level 4 loaded into a scene that held level 1 keeps none of level 1's objects
    Object scene = ActorTest.make("LevelScene", g(s, "level.viewport"), new Integer(16), s);
    // The second load must replace every array: level 4 has no pickups and six enemy slots.
    HostHarness.call(scene, "loadLevel", new Integer(93), new Integer(94), new Integer(95));
    HostHarness.call(scene, "loadLevel", new Integer(102), new Integer(103), new Integer(104));
    assertEquals(0, ((Object[])g(scene, "pickups")).length);
    assertEquals(6, ((Object[])g(scene, "enemies")).length);
  }

  @Test
  public void r2_tileCollisionLandingAndWalls() {
    final Object s = start(12, 1);
    // Dropped from row 4, the player must stop with its feet at 224; holding RIGHT must then end
    // with its right edge at 320, the left side of column 20.
    place(s, 16 * 10, 16 * 4);
    waitFor("landed on the floor", 3000, new HostHarness.Cond() {
      public boolean ok() { return i(s, "player.bounds.y") + i(s, "player.bounds.height") == 16 * 14; }
    });
    hold(HostHarness.RIGHT, 1200);
    assertEquals("stopped by the block at column 20", 16 * 20, i(s, "player.bounds.x") + i(s, "player.bounds.width"));
  }

  @Test
  public void r3_zoneTriggers() {
    final Object s = start(2, 1);
    // The player starts inside the entry zone, which must not end the level.
    assertFalse("inert entry zone", b(s, "levelEnding"));
    place(s, 16 * 56, 16 * 12);
    waitFor("walk-out transition starts", 3000, new HostHarness.Cond() {
      public boolean ok() { return g(s, "subScreen") != null; }
    });
    assertEquals("TransitionScreen", g(s, "subScreen").getClass().getName());
    // Stepping into the zone at column 56 opens a TransitionScreen, and the exit values parsed for
    // that zone are checked.
    assertEquals(3, i(s, "exitTarget"));
    assertEquals(1, i(s, "targetLevel"));
  }
}
