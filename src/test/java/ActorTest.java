/*
 * Drives actor rules in the running game through HostHarness: level() boots to the main menu once,
 * asks the save game for level 1 and returns its SideScrollingState, which every test then shares.
 * Because the tests share that one level, the name-ascending order is part of each test's starting
 * point, and later tests see the lives, score and player left by earlier ones. make and call run
 * constructors and methods on the event thread, between frames, while g, i, num and b read results
 * by dotted field path and unbox them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* Rules the actors rest on, tried in level 1 of the running game: landing, damage and death, pickups,
   animation tables and shot lifetimes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActorTest {
  static Object g(Object o, String path) { return HostHarness.get(o, path); }

  /**
   * Unboxes through Number, so byte, short and int fields all read the same way.
   */
  static int i(Object o, String path) { return ((Number)g(o, path)).intValue(); }

  static int num(Object o) { return ((Number)o).intValue(); }

  static boolean b(Object o) { return ((Boolean)o).booleanValue(); }

  /**
   * Set on the first level() call so the boot and the level request happen once per JVM; later
   * calls only wait for the screen to be running.
   */
  static boolean started;

  static Object level() {
    if (!started) {
      started = true;
      HostHarness.toMenu();
      final Object host = HostHarness.host();
      HostHarness.onEventThread(new Runnable() {
        public void run() {
          // Both save-game fields are written on the event thread just before gotoScreen, so the
          // level screen is built for level 1, zone 1.
          HostHarness.set(g(host, "saveGame"), "nextLevel", new Integer(1));
          HostHarness.set(g(host, "saveGame"), "entryZone", new Integer(1));
          HostHarness.call(host, "gotoScreen", "level");
        }
      });
      HostHarness.waitForScreen("SideScrollingState", 10000);
    }
    final Object s = HostHarness.screen();
    HostHarness.waitFor(new HostHarness.Cond() {
      // Every call re-reads the screen and waits for it to be active with hintTimer at -1, so a
      // test starts only with the level running.
      public boolean ok() { return b(g(s, "active")) && ((Number)g(s, "hintTimer")).longValue() == -1; }
    }, 15000, "level 1 to run");
    return s;
  }

  /* new cls(args) inside the game (its class loader, on the frame thread) */
  static Object make(final String cls, final Object... args) {
    final Object[] r = new Object[1];
    HostHarness.onEventThread(new Runnable() {
      public void run() {
        try {
          // Only the first declared constructor is tried, so args must match its parameters in
          // count, order and boxed type, or newInstance throws.
          Constructor k = HostHarness.gameClass(cls).getDeclaredConstructors()[0];
          k.setAccessible(true);
          r[0] = k.newInstance(args);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    return r[0];
  }

  static Object call(final Object o, final String m, final Object... args) {
    final Object[] r = new Object[1];
    HostHarness.onEventThread(new Runnable() {
      // HostHarness.call sees it is already on the event thread and invokes directly, so the whole
      // call fits in one slot between frames.
      public void run() { r[0] = HostHarness.call(o, m, args); }
    });
    return r[0];
  }

  static Integer n(int v) { return new Integer(v); }

  static Object enemy(Object s, int type, int x) {
    return make("Enemy", n(18), n(x), n(16 * 10), Boolean.FALSE, Boolean.TRUE, g(s, "player"), s, new Byte((byte)type),
        new Byte((byte)0), n(0), Boolean.FALSE, Boolean.FALSE);
  }

  @Test
  public void a_playerLandsBackOnTheFloorAfterAJump() {
    final Object s = level();
    final Object p = g(s, "player");
    final int y = i(p, "bounds.y");
    // key() holds FIRE about 90 ms and waits 90 ms after release, so the jump is already under way
    // when y is read; a smaller y is higher on screen.
    HostHarness.key(HostHarness.FIRE);
    assertTrue(i(p, "bounds.y") < y);
    assertFalse(b(g(p, "jumpFinished")));
    HostHarness.waitFor(new HostHarness.Cond() {
      public boolean ok() { return b(g(p, "jumpFinished")); }
    }, 3000, "landing");
    assertEquals(y, i(p, "bounds.y"));
    assertEquals(0, i(p, "state"));
  }

  @Test
  public void b_enemyDiesAtZeroHitPointsWithABlastAndItsPoints() {
    final Object s = level();
    final Object drone = ((Object[])g(s, "level.enemies"))[0];
    final long score = ((Long)g(s, "game.saveGame.stats.score")).longValue();
    // A single point of damage kills this first enemy, and its 25 points are added within the same
    // call.
    call(drone, "takeHit", n(1));
    assertTrue(b(call(drone, "isDead")));
    assertEquals(score + 25, ((Long)g(s, "game.saveGame.stats.score")).longValue());
    HostHarness.waitFor(new HostHarness.Cond() {
      public boolean ok() { return ((java.util.Vector)g(s, "effects.effects")).size() > 0; }
    }, 3000, "the blast");
    HostHarness.waitFor(new HostHarness.Cond() {
      public boolean ok() { return ((Object[])g(s, "level.enemies"))[0] == null; }
    }, 3000, "the dead drone to go");
  }

  @Test
  public void c_hitPlayerFallsDiesAndRespawnsBlinkingWithALifeLess() {
    final Object s = level();
    final Object p = g(s, "player");
    final int lives = i(s, "game.saveGame.stats.lives");
    call(p, "checkRespawn");
    // checkRespawn acts as a hit here: the player goes to state 8, which BossTest names hit and
    // falling.
    assertEquals(8, i(p, "state"));
    HostHarness.waitFor(new HostHarness.Cond() {
      // Respawn replaces the player object, so a change of reference marks it, and the new player
      // is then read from the screen.
      public boolean ok() { return g(s, "player") != p; }
    }, 8000, "respawn");
    Object q = g(s, "player");
    assertEquals(lives - 1, i(s, "game.saveGame.stats.lives"));
    assertTrue(b(call(q, "isTimerRunning")));
    call(q, "checkRespawn");                                // blinking: the hit does not count
    assertTrue(i(q, "state") != 8);
  }

  @Test
  public void d_dropsGiveTheirWeaponOrAShield() {
    final Object s = level();
    final Object p = g(s, "player");
    // The second argument is the drop's kind, as getKind echoes: 3 here is a weapon, 0 below is
    // the shield.
    Object weapon = make("PowerupDrop", new Byte((byte)0), n(3), n(234));
    assertEquals(3, num(call(weapon, "getKind")));
    put(s, p, weapon);
    HostHarness.waitFor(new HostHarness.Cond() {
      public boolean ok() { return i(s, "game.saveGame.stats.weapon") == 3; }
    }, 2000, "weapon 3");
    put(s, p, make("PowerupDrop", new Byte((byte)0), n(0), n(234)));
    HostHarness.waitFor(new HostHarness.Cond() {
      public boolean ok() { return ((Number)g(p, "pointer.startTime")).longValue() != -1; }
    }, 2000, "the shield");
    call(p, "checkRespawn");                                // the shield takes the hit
    assertTrue(i(p, "state") != 8);
  }

  /**
   * Moves the drop onto the player's position and writes it over slot 0 of level.effects,
   * replacing whatever was there, in one event-thread run so no frame sees it half placed.
   */
  static void put(final Object s, final Object p, final Object drop) {
    HostHarness.onEventThread(new Runnable() {
      public void run() {
        HostHarness.call(drop, "setPosition", n(i(p, "bounds.x")), n(i(p, "bounds.y")));
        ((Object[])g(s, "level.effects"))[0] = drop;
      }
    });
  }

  @Test
  public void e_spriteSetEntriesChainAfterTheirDurationAndMirror() {
    Object set = make("SpriteSet");
    call(set, "load", n(11));
    // With 1 and a start of 1000, frame 1 still holds at 1149, 149 ms in, and frame 2 follows at
    // 1150, 150 ms in, stamped with time 1150.
    Object same = call(set, "update", n(1), new Long(1000), new Long(1149));
    assertEquals(1, i(same, "frame"));
    Object next = call(set, "update", n(1), new Long(1000), new Long(1150));
    assertEquals(2, i(next, "frame"));
    assertEquals(1150L, ((Long)g(next, "time")).longValue());
    Object body = make("SpriteSet");
    call(body, "load", n(10));
    // In set 10, frame 1 is cut from x 24 when the flag is true and from x 0 when it is false.
    assertEquals(24, i(call(body, "frameRect", n(1), Boolean.TRUE), "x"));
    assertEquals(0, i(call(body, "frameRect", n(1), Boolean.FALSE), "x"));
  }

  @Test
  public void f_shotsExpireAfterTheirLifetimeOrWhenDestroyed() {
    Object s = level();
    // The tenth argument, 100, is the lifetime that the 150 ms sleep outlasts; damage 2 and impact
    // 11 come back through getDamage and getImpact.
    Object shot = make("Entity2", n(0), n(0), n(0), Boolean.FALSE, n(4), n(0), Boolean.TRUE, Boolean.TRUE,
        Boolean.TRUE, n(100), Boolean.FALSE, n(0), n(186), new Byte((byte)11), Boolean.FALSE, n(2), s, n(0),
        Boolean.FALSE, Boolean.FALSE);
    assertFalse(b(call(shot, "isExpired")));
    assertEquals(2, num(call(shot, "getDamage")));
    assertEquals(11, num(call(shot, "getImpact")));
    HostHarness.sleep(150);
    assertTrue(b(call(shot, "isExpired")));
    Object other = make("Entity2", n(0), n(0), n(0), Boolean.FALSE, n(4), n(0), Boolean.TRUE, Boolean.TRUE,
        Boolean.TRUE, n(-1), Boolean.FALSE, n(0), n(186), new Byte((byte)0), Boolean.FALSE, n(1), s, n(0),
        Boolean.FALSE, Boolean.FALSE);
    call(other, "destroy");
    assertTrue(b(call(other, "isSpent")));
    assertTrue(b(call(other, "isExpired")));
  }

  @Test
  public void g_enemyRules() {
    Object s = level();
    // a walking smasher keeps its height
    Object smasher = enemy(s, 13, 16 * 20);
    int h = i(smasher, "bounds.height");
    // phase is written as a Byte because Field.set can widen a boxed value but not narrow an
    // Integer into a byte field.
    HostHarness.set(smasher, "phase", new Byte((byte)1));
    call(smasher, "update");
    assertEquals(h, i(smasher, "bounds.height"));
    // the final enemy, stopped at the left edge of its arena, turns to the player on the right
    final Object boss = enemy(s, 20, 16 * 2);
    // Setting the arena's x to the boss's own x leaves the boss at its left edge with 640 of width
    // to the right; velocityX 0 stops it.
    HostHarness.set(g(boss, "arena"), "x", g(boss, "bounds.x"));
    HostHarness.set(g(boss, "arena"), "width", n(16 * 40));
    HostHarness.set(boss, "velocityX", n(0));
    // Moving the player to x 480 and running one update in a single event-thread run keeps any
    // frame from moving either in between.
    HostHarness.onEventThread(new Runnable() {
      public void run() {
        HostHarness.call(g(HostHarness.screen(), "player"), "setPosition", n(16 * 30), n(16 * 10));
        HostHarness.set(boss, "timer", HostHarness.callStatic("GameHelper", "getTimerElapsed", n(1)));
        HostHarness.call(boss, "update");
      }
    });
    assertTrue(i(boss, "velocityX") > 0);
  }

  @Test
  public void h_aChainFiredAfterADiveIsNotHeldAtFullLength() {
    Object p = g(level(), "player");
    // Starting a grab with 11 and then 10 must leave no dive request pending.
    call(p, "startGrab", n(11));
    call(p, "startGrab", n(10));
    assertFalse(b(g(p, "diveRequested")));
  }
}
