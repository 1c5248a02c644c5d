import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/*
 * Starts the MIDlet Contra4 as the host does (org.microemu.app.Headless, record stores in memory), once per
 * JVM, and lets a test drive it like a player. Surefire runs every test class in a fresh JVM, so each class
 * starts from an empty record store at SaveScreen.
 * Run outside Maven (e.g. org.junit.runner.JUnitCore) with -Dsun.reflect.inflationThreshold=2147483647 like the
 * pom's surefire argLine: otherwise the 16th reflective call of one game method makes the JDK define an accessor
 * class in MicroEmulator's class loader, which fails and kills the event thread.
 *
 * MicroEmulator loads the MIDlet classes through its own class loader: `Contra4.screen` written in a test
 * names ANOTHER copy of the class (never started). Reach the running game only through these helpers:
 *
 *   HostHarness.start()                 start the MIDlet (no-op if it runs); returns the Contra4 instance
 *   HostHarness.key(int raw)            press + release a raw MIDP key on the canvas, on the event thread
 *   HostHarness.keys(int... raw)        several, 150 ms apart;  HostHarness.press(raw) / release(raw) alone
 *   raw keys: UP -1, DOWN -2, LEFT -3, RIGHT -4, FIRE -5, SOFT_L -6, SOFT_R -7, '0'..'9' 48..57, '*' 42, '#' 35
 *   HostHarness.state()                 last state string passed to GameHost.gotoScreen ("" at boot)
 *   HostHarness.screen()                the current top-level screen object (GameHost.current)
 *   HostHarness.host() / canvas()       the GameHost / the Config canvas of the running game
 *   HostHarness.waitForState(s, ms)     waits until state() equals s; fails the test on time-out
 *   HostHarness.waitForScreen(cls, ms)  waits until screen() is of class cls ("MenuScreen", ...)
 *   HostHarness.waitFor(cond, ms)       waits until cond.ok() (interface HostHarness.Cond)
 *   HostHarness.get(obj, "a.b.c")       reads (private too) fields along a path of an object
 *   HostHarness.getStatic("Cls", "f")   reads a static field of a game class (the MIDlet's copy)
 *   HostHarness.setStatic("Cls", "f", v), set(obj, "f", v)   write fields
 *   HostHarness.call(obj, "m", args...) / callStatic("Cls", "m", args...)  call a method (any access;
 *                                       picked by name and argument count), run on the event thread
 *   HostHarness.onEventThread(Runnable) runs code serialised with the game's frames and waits for it
 *                                       (exceptions and assertion errors come back to the caller)
 *   HostHarness.gameClass("Cls")        the MIDlet's copy of a game class
 *   HostHarness.toMenu()                from boot, keys through intro, language, sound, prologue, splash
 *                                       until the main menu (state "gs_Menu")
 *   HostHarness.destroyed()             true once the MIDlet has ended (Contra4.screen == null)
 */
final class HostHarness {
  /**
   * These are the raw MIDP key codes MicroEmulator delivers for arrows, FIRE and the soft keys, as
   * listed above.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

  /**
   * waitFor treats an exception thrown from ok() as "not yet" and keeps the last one for the
   * time-out message.
   */
  interface Cond {
    boolean ok() throws Exception;
  }

  private static MIDlet midlet;

  /**
   * Synchronized so that two callers cannot each start an emulator.
   */
  static synchronized MIDlet start() {
    if (midlet != null) return midlet;
    // Headless.main runs the emulator in its own thread. The thread is a daemon so the JVM can
    // exit while the emulator still runs.
    Thread t = new Thread(new Runnable() {
      public void run() {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "Contra4"});
      }
    }, "headless-start");
    t.setDaemon(true);
    t.start();
    waitFor(new Cond() {
      public boolean ok() throws Exception {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // Waits for both Contra4.screen and its host, because canvas(), host() and state() read
        // through them. Reads that throw before then only count as "not yet".
        return m != null && m.getClass().getName().equals("Contra4") && getStatic("Contra4", "screen") != null
            && get(getStatic("Contra4", "screen"), "host") != null;
      }
    }, 20000, "MIDlet start");
    midlet = MIDletBridge.getCurrentMIDlet();
    return midlet;
  }

  static Class gameClass(String name) {
    try {
      // Only the MIDlet's class loader gives the copy of the class the running game uses.
      return Class.forName(name, true, start().getClass().getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  static Object canvas() { return getStatic("Contra4", "screen"); }

  static Object host() { return get(canvas(), "host"); }

  static Object screen() { return get(host(), "current"); }

  static String state() { return (String)get(host(), "state"); }

  static boolean destroyed() { return getStatic("Contra4", "screen") == null; }

  static void onEventThread(final Runnable r) {
    // Already on the event thread: run inline. Going through callSerially and waiting here would
    // wait on this same thread.
    if ("event-thread".equals(Thread.currentThread().getName())) {
      r.run();
      return;
    }
    // Final one-element arrays carry the result out of the anonymous Runnable.
    final Object lock = new Object();
    final boolean[] done = new boolean[1];
    final Throwable[] err = new Throwable[1];
    Display.getDisplay(start()).callSerially(new Runnable() {
      public void run() {
        try { r.run(); } catch (Throwable e) { err[0] = e; }
        synchronized (lock) { done[0] = true; lock.notifyAll(); }
      }
    });
    synchronized (lock) {
      // Waits at most 10 s, and stops early once the MIDlet ends, because a queued call may then
      // never run. On time-out it returns with no error.
      long end = System.currentTimeMillis() + 10000;
      while (!done[0] && System.currentTimeMillis() < end && !destroyed())
        try { lock.wait(50); } catch (InterruptedException e) {}
    }
    // Rethrows what the Runnable threw, so assertion errors fail the calling test. Checked
    // exceptions come back wrapped.
    if (err[0] instanceof RuntimeException) throw (RuntimeException)err[0];
    if (err[0] instanceof Error) throw (Error)err[0];
    if (err[0] != null) throw new RuntimeException(err[0]);
  }

  /* keys go through MicroEmulator's DisplayAccess (as its own key events do), on the event thread */
  private static void sendKey(final boolean down, final int raw) {
    if (destroyed()) throw new IllegalStateException("the MIDlet has ended");
    final DisplayAccess da = MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
    onEventThread(new Runnable() {
      public void run() {
        if (down) da.keyPressed(raw);
        else da.keyReleased(raw);
      }
    });
  }

  static void press(int raw) { sendKey(true, raw); }

  static void release(int raw) { sendKey(false, raw); }

  /**
   * The key stays down 90 ms. The release is skipped if the press ended the MIDlet (quit), since
   * sendKey would then throw.
   */
  static void key(int raw) {
    press(raw);
    sleep(90);
    if (!destroyed()) release(raw);
    sleep(90);
  }

  /**
   * Each key takes 180 ms, then 150 ms more, so consecutive presses start 330 ms apart.
   */
  static void keys(int... raws) {
    for (int i = 0; i < raws.length; i++) {
      key(raws[i]);
      sleep(150);
    }
  }

  static void sleep(long ms) {
    try { Thread.sleep(ms); } catch (InterruptedException e) {}
  }

  /**
   * Polls every 50 ms until the deadline, then fails with the last exception, if any, in the
   * message.
   */
  static void waitFor(Cond c, long ms, String what) {
    long end = System.currentTimeMillis() + ms;
    Exception last = null;
    while (System.currentTimeMillis() < end) {
      try {
        if (c.ok()) return;
      } catch (Exception e) {
        last = e;
      }
      sleep(50);
    }
    throw new AssertionError("timed out waiting for " + what + (last != null ? " (" + last + ")" : ""));
  }

  static void waitFor(Cond c, long ms) { waitFor(c, ms, "condition"); }

  static void waitForState(final String s, long ms) {
    waitFor(new Cond() {
      public boolean ok() { return s.equals(state()); }
    }, ms, "state " + s + " (now " + stateSafe() + ")");
  }

  static void waitForScreen(final String cls, long ms) {
    waitFor(new Cond() {
      public boolean ok() { Object o = screen(); return o != null && o.getClass().getName().equals(cls); }
    }, ms, "screen " + cls);
  }

  /**
   * Keeps building the message from throwing while the host does not exist yet.
   */
  private static String stateSafe() {
    try { return state(); } catch (RuntimeException e) { return "?"; }
  }

  /* boot -> main menu: any key skips the intro; FIRE answers language, sound, prologue and splash */
  static void toMenu() {
    start();
    waitForState("gs_Intro", 10000);
    // Each round takes about 180 + 250 = 430 ms, so 40 rounds allow roughly 17 s to reach the
    // menu.
    for (int i = 0; i < 40 && !"gs_Menu".equals(state()); i++) {
      key(FIRE);
      sleep(250);
    }
    waitForState("gs_Menu", 5000);
  }

  /**
   * getDeclaredField sees only one class's own fields, hence the walk up. The first match wins, so
   * a subclass field hides a same-named field above it.
   */
  private static Field field(Class c, String name) {
    for (Class k = c; k != null; k = k.getSuperclass()) {
      try {
        Field f = k.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {}
    }
    throw new RuntimeException("no field " + name + " in " + c.getName());
  }

  static Object get(Object obj, String path) {
    try {
      String[] parts = path.split("\\.");
      // A null on the path ends the walk and returns null instead of throwing.
      for (int i = 0; i < parts.length && obj != null; i++) obj = field(obj.getClass(), parts[i]).get(obj);
      return obj;
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  static void set(Object obj, String name, Object value) {
    try {
      field(obj.getClass(), name).set(obj, value);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  static Object getStatic(String cls, String name) {
    try {
      // Must not call start(): start's own wait condition and destroyed() come through here, and
      // while midlet is still null start() would launch another emulator.
      return field(gameClassNoStart(cls), name).get(null);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  static void setStatic(String cls, String name, Object value) {
    try {
      field(gameClass(cls), name).set(null, value);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  private static Class gameClassNoStart(String name) {
    // While start() is still waiting, midlet is null, so the emulator's current MIDlet is used.
    MIDlet m = midlet != null ? midlet : MIDletBridge.getCurrentMIDlet();
    try {
      return Class.forName(name, true, m.getClass().getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /* game methods run on the event thread (serialised with the frames) while the MIDlet runs */
  private static Object invoke(final Class c, final Object obj, final String name, final Object[] args) {
    // Runs inline before start, after the MIDlet has ended (no event thread serves callSerially),
    // or when already on the event thread.
    if (midlet == null || destroyed() || "event-thread".equals(Thread.currentThread().getName()))
      return invokeHere(c, obj, name, args);
    final Object[] result = new Object[1];
    onEventThread(new Runnable() {
      public void run() { result[0] = invokeHere(c, obj, name, args); }
    });
    return result[0];
  }

  private static Object invokeHere(Class c, Object obj, String name, Object[] args) {
    for (Class k = c; k != null; k = k.getSuperclass()) {
      Method[] ms = k.getDeclaredMethods();
      for (int i = 0; i < ms.length; i++) {
        // The first method with this name and argument count wins; overloads are not told apart by
        // type. Reflection unboxes Integer and similar arguments for primitive parameters.
        if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
          try {
            ms[i].setAccessible(true);
            return ms[i].invoke(obj, args);
          } catch (Exception e) {
            throw new RuntimeException(name + ": " + e, e);
          }
        }
      }
    }
    throw new RuntimeException("no method " + name + " in " + c.getName());
  }

  /**
   * Uses the runtime class, so methods declared in superclasses are found by the walk in
   * invokeHere.
   */
  static Object call(Object obj, String name, Object... args) { return invoke(obj.getClass(), obj, name, args); }

  static Object callStatic(String cls, String name, Object... args) { return invoke(gameClass(cls), null, name, args); }
}
