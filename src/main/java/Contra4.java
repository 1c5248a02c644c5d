/*
 * Runs the MIDlet lifecycle around a single Config screen. The first startApp builds the screen,
 * inits it, makes it current and queues it with callSerially. A later startApp only queues it
 * again, pauseApp calls its hideNotify, and destroyApp shuts it down and drops the static
 * reference.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Contra4 extends MIDlet {
  static Display display = null;
  static Config screen = null;
  static MIDlet midlet = null;
  boolean started = false;

  public Contra4() {
    display = null;
    screen = null;
    started = false;
    midlet = null;
  }

  protected final void startApp() throws MIDletStateChangeException {
    midlet = this;
    // The started flag keeps a resume from building a second Config, so a later startApp only
    // re-queues the existing one.
    if (started) {
      if (screen != null) Display.getDisplay(this).callSerially(screen);
    } else {
      started = true;
      display = Display.getDisplay(this);
      screen = new Config();
      screen.init(this);
      display.setCurrent(screen);

      if (screen != null) Display.getDisplay(this).callSerially(screen);
    }
  }

  public final void pauseApp() {
    if(screen != null) screen.hideNotify();
  }

  public final void destroyApp(boolean unconditional) {
    if(screen != null) {
      screen.shutdown();
      screen = null;
    }
  }
}
