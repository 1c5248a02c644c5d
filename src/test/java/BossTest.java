import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* The five bosses in their shipped levels, beaten by player shots at the weak point; then the rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {
  static Object g(Object o, String path) { return HostHarness.get(o, path); }

  static int i(Object o, String path) { return ((Integer)g(o, path)).intValue(); }

  /* Loads level n as the level select does and waits until the player can act in it. */
  static Object startLevel(final int n) {
    HostHarness.start();
    // An empty state means no screen is shown yet, so the harness goes to the menu first.
    if ("".equals(HostHarness.state())) HostHarness.toMenu();
    final Object host = HostHarness.host(), old = HostHarness.screen();
    HostHarness.onEventThread(new Runnable() {
      public void run() {
        HostHarness.set(g(host, "saveGame"), "nextLevel", new Integer(n));
        HostHarness.set(g(host, "saveGame"), "entryZone", new Integer(1));
        HostHarness.call(host, "gotoScreen", "level");
      }
    });
    final Object[] s = {null};
    HostHarness.waitFor(new HostHarness.Cond() {
      public boolean ok() {
        s[0] = HostHarness.screen();
        // Waits for a new SideScrollingState, not the one shown before, that is active with no
        // hint and no sub-screen open.
        return s[0] != old && s[0].getClass().getName().equals("SideScrollingState") && g(s[0], "active").equals(Boolean.TRUE)
            && g(s[0], "hintActive").equals(Boolean.FALSE) && g(s[0], "subScreen") == null;
      }
    }, 10000, "level " + n);
    return s[0];
  }

  /* A player bullet (damage 8) centred on r, handed to the level as the player's gun does. */
  static void shoot(Object s, Object r) throws Exception {
    Class c = HostHarness.gameClass("Entity2");
    Constructor k = c.getDeclaredConstructors()[0];
    k.setAccessible(true);
    // Placed at r's centre less 4 pixels on each axis, with a lifetime of 2000 ms and damage 8,
    // fired by the player.
    Object e = k.newInstance(new Object[] {new Integer(i(r, "x") + i(r, "width") / 2 - 4),
        new Integer(i(r, "y") + i(r, "height") / 2 - 4), new Integer(0), Boolean.FALSE, new Integer(0), new Integer(0),
        Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, new Integer(2000), Boolean.FALSE, new Integer(0), new Integer(186),
        new Byte((byte)0), Boolean.FALSE, new Integer(8), s, new Integer(0), Boolean.FALSE, Boolean.FALSE});
    HostHarness.call(s, "addEntity", e);
  }

  /* Enters the boss zone of level n, shoots the weak point(s) until the boss is beaten; returns the host. */
  static Object beat(int n, final int type, final int bonus) {
    final Object s = startLevel(n);
    // The level's safe-zone type must equal the boss type, or the wrong boss would be fought.
    assertEquals(type, i(s, "level.safeZone.type"));
    final Object player = g(s, "player");
    final long score = ((Long)g(s, "game.saveGame.stats.score")).longValue();
    // RIGHT is held until the boss appears, then released.
    HostHarness.press(HostHarness.RIGHT); // walk into the boss zone
    HostHarness.waitFor(new HostHarness.Cond() {
      public boolean ok() { return g(s, "boss") != null; }
    }, 15000, "boss " + type + " to start");
    HostHarness.release(HostHarness.RIGHT);
    final Object boss = g(s, "boss");
    // Invulnerability is reset in finally, so a failed wait cannot leak into later tests.
    HostHarness.setStatic("Config", "invulnerable", Boolean.TRUE); // the boss's attacks are tried in g_
    try {
      HostHarness.waitFor(new HostHarness.Cond() {
        public boolean ok() throws Exception {
          // Each poll fires once at each open hitbox. The boss must be finished within 120 s.
          if (((Boolean)HostHarness.call(boss, "isFinished")).booleanValue()) return true;
          HostHarness.onEventThread(new Runnable() {
            public void run() {
              try {
                if (type == 7) // the body is open to shots from a player up at its height (hanging on a bar)
                  HostHarness.set(g(player, "bounds"), "y", g(boss, "body.bounds.y"));
                for (int j = 0; j < (type == 4 ? 2 : 1); j++) { // type 4's second part is a weak point too
                  Object r = HostHarness.call(boss, "getHitbox", new Integer(j));
                  // A zero-width hitbox is not open to shots and is skipped.
                  if (i(r, "width") > 0) shoot(s, r);
                }
              } catch (Exception e) {
                throw new RuntimeException(e);
              }
            }
          });
          return false;
        }
      }, 120000, "boss " + type + " beaten");
    } finally {
      HostHarness.setStatic("Config", "invulnerable", Boolean.FALSE);
    }
    // The score gain must equal the boss bonus exactly, so no other points may be scored during
    // the fight.
    assertEquals(score + bonus, ((Long)g(s, "game.saveGame.stats.score")).longValue());
    return HostHarness.host();
  }

  static void nextLevel(final Object host, final int n) {
    HostHarness.waitFor(new HostHarness.Cond() {
      // Passes once the save asks for the next level and the level state is shown again.
      public boolean ok() { return i(g(host, "saveGame"), "nextLevel") == n && "level".equals(HostHarness.state()); }
    }, 15000, "level " + n + " requested");
  }

  @Test
  public void a_fortressInLevel5LeadsToLevel6() { nextLevel(beat(5, 4, 10000), 6); }

  @Test
  public void b_giantInLevel9LeadsToLevel10() { nextLevel(beat(9, 0, 15000), 10); }

  @Test
  public void c_mechInLevel13LeadsToLevel14() { nextLevel(beat(13, 5, 15000), 14); }

  @Test
  public void d_tankInLevel16LeadsToLevel17() { nextLevel(beat(16, 6, 15000), 17); }

  @Test
  public void e_viperInLevel20SavesAndEnds() throws Exception {
    Object host = beat(20, 7, 10000);
    // the run is saved with the bonus (record 0 was last written at the level start, without it)
    Constructor k = HostHarness.gameClass("GameView").getDeclaredConstructors()[0];
    k.setAccessible(true);
    // A fresh GameView reads record 0 back, so the stored score can be compared with the live one.
    Object saved = k.newInstance(new Object[0]);
    HostHarness.call(saved, "deserialize", HostHarness.callStatic("GameHelper", "readRecord", new Integer(0)));
    assertEquals(g(host, "saveGame.stats.score"), g(saved, "stats.score"));
    HostHarness.waitForState("gs_Epilogue", 30000);
  }

  static Object arena;

  /* A boss of the given type built in the running level 16, as the zone does. */
  static Object boss(final int type) throws Exception {
    // Reuses the running level 16 while it is still the screen, and starts a new one otherwise.
    if (arena == null || arena != HostHarness.screen()) arena = startLevel(16);
    final Object s = arena;
    final Object[] b = new Object[1];
    HostHarness.onEventThread(new Runnable() {
      public void run() {
        try {
          Constructor k = HostHarness.gameClass("BossBattle").getDeclaredConstructors()[0];
          k.setAccessible(true);
          b[0] = k.newInstance(new Object[] {new Integer(type), g(s, "player"), g(s, "level"), s, g(s, "level.safeZone.rect")});
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    return b[0];
  }

  @Test
  public void f_weakPointTakesDamageOtherPartsAbsorb() throws Exception {
    // Boss hp per type in normal mode. Damage to part 1 is absorbed, while part 0 loses the full 8
    // and starts blinking.
    int[] types = {0, 4, 5, 6, 7}, hp = {150, 50, 150, 150, 175};
    for (int t = 0; t < types.length; t++) {
      Object b = boss(types[t]);
      HostHarness.call(b, "onDamaged", new Integer(8), new Integer(1));
      assertEquals(hp[t], i(b, "hpLeft"));
      HostHarness.call(b, "onDamaged", new Integer(8), new Integer(0));
      assertEquals(hp[t] - 8, i(b, "hpLeft"));
      assertEquals(Boolean.TRUE, g(b, "flashLeft")); // blinks
    }
    // the tank's weak point is the top-right block of its body; the rest of the body absorbs
    Object tank = boss(6), weak = HostHarness.call(tank, "getHitbox", new Integer(0)), body = g(tank, "body.bounds");
    // The weak point shares the body's right edge and top, and hitbox 1 spans the whole body
    // width.
    assertEquals(i(body, "x") + i(body, "width"), i(weak, "x") + i(weak, "width"));
    assertEquals(i(body, "y"), i(weak, "y"));
    assertEquals(i(body, "width"), i(HostHarness.call(tank, "getHitbox", new Integer(1)), "width"));
    // 150 damage equals the tank's full hp, which finishes the fight.
    HostHarness.call(tank, "onDamaged", new Integer(150), new Integer(0));
    assertEquals(Boolean.TRUE, HostHarness.call(tank, "isFinished"));
    assertEquals(6, HostHarness.call(tank, "getType"));
    // the mech's missile pod absorbs shots where it is drawn, on the body
    Object mech = boss(5), pod = HostHarness.call(mech, "getHitbox", new Integer(1));
    assertTrue(i(pod, "x") > i(mech, "body.bounds.x") && i(pod, "y") > i(mech, "body.bounds.y"));
  }

  @Test
  public void g_contactKills() throws Exception {
    final Object tank = boss(6);
    final Object player = g(HostHarness.screen(), "player");
    HostHarness.onEventThread(new Runnable() {
      public void run() {
        HostHarness.call(player, "setPosition", g(tank, "body.bounds.x"), g(tank, "body.bounds.y"));
        HostHarness.set(player, "pauseTimer", new Long(0));
        HostHarness.call(tank, "checkHit", player);
      }
    });
    assertEquals(8, i(player, "state")); // AIRF: hit and falling
  }

  @Test
  public void h_healthFollowsModeAndEasy() throws Exception {
    assertEquals(150, i(boss(0), "hpLeft"));
    // Mode 1 raises the mech to 300 hp and easy mode drops the giant to 6. Both settings are reset
    // afterwards so later tests see the defaults.
    HostHarness.set(g(HostHarness.host(), "saveGame"), "gameMode", new Integer(1));
    assertEquals(300, i(boss(5), "hpLeft"));
    HostHarness.setStatic("Config", "easyMode", Boolean.TRUE);
    assertEquals(6, i(boss(0), "hpLeft"));
    HostHarness.setStatic("Config", "easyMode", Boolean.FALSE);
    HostHarness.set(g(HostHarness.host(), "saveGame"), "gameMode", new Integer(0));
  }
}
