import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * GameHelper class to provide helper methods for common functions
 * in the game
 * 
 */
public final class GameHelper extends ResourceCache
{
	private static Canvas canvas = null;
/**
 * <code>soundPhase</code> state for determining what players need 
 * to be loaded or stopped.
 */
public static int soundPhase = -1;

    private static Random random = new Random();
    private static int soundMode = 1;
    private static Player currentPlayer = null;
    protected static int soundId = -1;
    private static boolean soundFlag = false;
    private static int soundLoops = -1;
/**
 * <code>timerStart</code> array of long values representing start time
 * values for timer events
 */
public static long []timerStart;
    /**
     * <code>timerPause</code> array of long values representing pause time
     * values for timer events
     */
    public static long []timerPause;
    /**
     * <code>timerCount</code> count of number of active timer events
     */
    public static int timerCount = 0;

    /**
     * Constructs a new instance of <code>GameHelper</code> with default
     * settings.
     * @param cv is the current Canvas
     * @param rf is a string representing the resource file to use as an 
     * index to the game
     * @exception java.io.IOException
     */
    public GameHelper(Canvas cv, String rf) throws IOException
    {
    	Rect bRect;
    	long ct;
    	
		canvas = cv;
		bRect = new Rect(0, 0, getCanvasWidth(), getCanvasHeight());
		ResourceCache.loadIndex(rf);
		
		// timers
		ct = System.currentTimeMillis();
		timerStart = new long[10];
		timerPause = new long[10];
		timerStart[0] = ct;
		timerPause[0] = 0;
		// Slot 0 is the game clock read by elapsedMillis. The timer arrays exist only after this
		// constructor runs.
		timerCount = 1;
    
    }

    /**
     * Return the canvas width
     * @return int
     */    
    public static int getCanvasWidth()
    {
    	if(null == canvas)
			return 0;
    	return canvas.getWidth();
    }

    /**
     * Return the canvas height
     * @return int
     */    
    public static int getCanvasHeight()
    {
    	if(null == canvas)
			return 0;
    	// Uses the view height from Config, so canvas must be a Config. The status and hint calls
    	// below have no null guard.
    	return ((Config)canvas).getViewHeight();
    }

    /**
     * Send the canvas a status message for display;  something about
     * the current event, score, whatever.
     * @param s for displayed message
     */    
    public static void showStatus(String s)
    {
		((Config)canvas).setStatus(s);
    }
    
    /**
     * Send the hint to the canvas
     * @param s is a hint
     */    
    public static void showHint(String s)
    {
		((Config)canvas).setHint(s);
    }
    
    /**
     * Sleeps for 100 milliseconds and builds a rect of the current display.
     */    
    public static void pause()
    {

		try
		{
			Thread.sleep(100);
		}
		catch(Exception e)
		{
			;
		}
		new Rect(0, 0, getCanvasWidth(), getCanvasHeight());
    }

	/**
	 * Returns a rect covering the current display dimensions
	 */    
    public static Rect getScreenRect()
    {
		return new Rect(0, 0, getCanvasWidth(), getCanvasHeight());
    }

    /**
     * Core random number generation function, always generate a result
     * between the two parameters passed (inclusive)
     * @param n is the minimum value in the range
     * @param m is the maximum value in the range
     * @return int
     */    
    public static int randomInRange(int n, int m)
    {
		int mod, tmp, val;
	
		if(n > m) 
		{
			tmp = n;
			n = m;
			m = tmp;
		}
		// Masking the sign bit keeps the remainder non-negative. Example: (3, 5) gives mod 0 to 2
		// and a result of 3 to 5. The bounds may be passed in either order.
		mod = (random.nextInt() & 0x7fffffff) % Math.abs(m-n+1);
		val = (n+mod);
		return val;
	}
   
    /**
     * Get an image from the resource collection
     * @param id is the id of the object to be returned
     * @return a <code>SpriteStrip</code> object
     */    
    public static SpriteStrip getSpriteStrip(int id)
    {
    	ResourceCache.Entry e = null;
    
		e = ResourceCache.findEntry(id);
		if(null == e) {
		    return null;
		}
		e.lastAccess = ResourceCache.accessCounter++;
		// castType records what an entry is used as: 0 unclaimed, 1 bytes, 2 sprite strip, 4 font.
		// An entry already claimed as another type is not returned here.
		if(e.castType == 0) {
		    e.castType = 2;
		    Config.imageLoaded = true;
		    e.object = new SpriteStrip(id);
		    return (SpriteStrip)e.object;
		} else if(e.castType == 2) {
		    return (SpriteStrip)e.object;
		}
		System.out.println("getSpriteStrip could not cast file " + id + " to image, already cast as " + e.castType);
		return null;
    }
    
    /**
     * Get a GameFont from the resource collection
     * @param id is the id of the object to be returned
     * @return a <code>GameFont</code> object
     */    
    public static GameFont getFont(int id)
    {
		ResourceCache.Entry e = null;
	
		e = ResourceCache.findEntry(id);
		if(null == e) {
		    return null;
		}
		e.lastAccess = ResourceCache.accessCounter++;
		if(e.castType == 0) {
		    e.castType = 4;
		    e.object = new GameFont(id);
		    return (GameFont)e.object;
		} else if(e.castType == 4) {
		    return (GameFont)e.object;
		}
		System.out.println("getFont could not cast file " + id + " to font, already cast as " + e.castType);
		return null;
	
    }

    /**
     * Get a byte array from the resource collection using resource id id.
     * @param id is the id of the object to be cast as a byte array
     * @return byte []
     */    
    public static byte[] getBytes(int id)
    {
		ResourceCache.Entry e = null;
	
		e = ResourceCache.findEntry(id);
		if(null == e) {
		    return null;
		}
		e.lastAccess = ResourceCache.accessCounter++;
		// Unlike the other getters, the bytes are returned whatever castType the entry already
		// has. They are read from "/"+id on first use.
		if(e.castType == 0) {
		    e.castType = 1;
		}
		if(null == e.data)
		    e.data = ResourceCache.readResourceBytes("/"+id);
		return e.data;
    }

    /**
     * Setter method for current sound mode
     * @param m for sound mode value
     */    
    public static void setSoundMode(int m)
    {
		soundMode = m;
		// Mode 0 stops the current player but keeps its cache entry.
		if(soundMode == 0)
			stopSound(false);
    }
    
    /**
     * Getter method to return current sound mode
     */    
    public static int getSoundMode()
    {
		return soundMode;
    }

	private static Player createSoundPlayer(int id) {
		InputStream    stream;
		ResourceCache.Entry e = null;
		
		e = ResourceCache.findEntry(id);
		if(null == e) {
		    System.out.println("playsound could not find resource with id " + id);
			return null;
		}
		Player player = null;
        try
        {
            // A failed load only logs and yields null, and pending is cleared either way.
            stream = e.getClass().getResourceAsStream("/"+id);
			player = Manager.createPlayer(stream, "audio/midi");
        }
        catch(Exception e2)
        {
            System.out.println("loadSound " + id + " error " + e2);
        }
		e.pending = false;
		return player;
	}
    
    /**
     * Stop any existing sound, then play the new sound once or n times 
     * if loops var passed
     * @param id is the number of the resource to be played
     * @param loops is the number of times to repeat the loop
     */    
    public static void playSound(int id, int loops, boolean loopForever)
    {
		Player player;
		
		// Requests are dropped for 3000 ms after SoundState.blocked is set. A blockedSince of -1
		// means there is no start time, so the request goes through.
		if (SoundState.blocked && System.currentTimeMillis() - SoundState.blockedSince < 3000 && SoundState.blockedSince != -1) {
			return;
		}
		// Mode 0 plays nothing, mode 2 plays only looping sounds and mode 1 only non-looping ones.
		// Other values allow both.
		if (soundMode == 0 || (soundMode == 2 && !loopForever) || (soundMode == 1 && loopForever)) {
			return;
		}
	
        try
        {
        	// The first request while idle is only recorded. On its next call, continueSound stops
        	// the old player, and on the call after that it creates and starts this one.
        	if (soundPhase == -1) {
        		soundPhase = 0;
        		soundId = id;
        		soundFlag = loopForever;
        		soundLoops = loops;
        		return;
        	}

        	// Must run before soundId is overwritten, since stopSound(true) clears the cache entry
        	// of the previous soundId.
        	stopSound(true);
			soundId = id;
			soundFlag = loopForever;
			soundLoops = loops;
			player = createSoundPlayer(id);
			if (null == player) {
			    System.out.println("playsound could not get Player for " + id);
				return;
			}
	        currentPlayer = player;
	    	player.realize();
			// MMAPI treats -1 as looping forever. A value of 0 is rejected and lands in the catch
			// below.
			player.setLoopCount(loops);
	        VolumeControl vc = (VolumeControl)player.getControl("VolumeControl"); 
	        if (null != vc) {
	        	vc.setLevel(30);
	        }
	        if (soundMode != 0 && (soundMode != 2 || loopForever) && (soundMode != 1 || !loopForever)) {
	        	player.start();
	        }
	        if (null != vc) 
	        	vc.setLevel(30);
				
        }
        catch(Exception e)
        {
            System.out.println("playSound " + id + " error " + e);
        }
		// Reached after a caught exception, but not after the early returns above.
		SoundState.blocked = false;
		SoundState.blockedSince = -1;
    }

    public static void continueSound() {
		Player player;
        try
        {
			if (soundMode == 0 || (soundMode == 2 && !soundFlag) || (soundMode == 1 && soundFlag)) {
				soundPhase = -1;
				return;
			}
			if (soundPhase == -1)
				return;
        	// Phase 0 stops the old player and keeps its cache entry. Phase 1 builds and starts
        	// the recorded sound. Any later phase returns to -1 on the next call.
        	if (soundPhase == 0) {
        		stopSound(false);//never clear the cache
        		soundPhase = 1;
        		return;
        	}
        	if (soundPhase == 1) {
        		// Advanced before the player is built, so a failed load is not retried on the next
        		// call.
        		soundPhase++;
        	
				player = createSoundPlayer(soundId);
				if (null == player) {
				    System.out.println("playsound could not get Player for " + soundId);
					return;
				}
				currentPlayer = player;
		    	player.realize();
				player.setLoopCount(soundLoops);
		        VolumeControl vc = (VolumeControl)player.getControl("VolumeControl"); 
		        if (null != vc) {
		        	vc.setLevel(30);
		        }
	        	player.start();
		        if (null != vc) 
		        	vc.setLevel(30);
        	} else
        		soundPhase = -1;
        }
        catch(Exception e)
        {
            System.out.println("playSound " + soundId + " error " + e);
        }
    }
    /**
     * Stops the current sound and, if asked, clears its entry in the cache
     * @param clear indicates whether to clear or not for cache flush
     */    
    public static void stopSound(boolean clear)
	{
		SoundState.blocked = false;
		SoundState.blockedSince = -1;
		// The block is lifted even when nothing is playing. With no player, the cache entry is not
		// cleared either.
		if (null == currentPlayer)
			return;
		// Errors are ignored so that currentPlayer is always dropped.
		try
		{
			currentPlayer.stop();
			currentPlayer.deallocate();
			currentPlayer.close();
		}
		catch(Exception e)
		{
			;
		}
		currentPlayer = null;
		if (clear) {
			clearEntry(soundId);
			soundId = -1;
		}
    }

    /**
     * Return the current sound Id
     * @return the value of soundId
     */    
    public static int getSoundId()
    {
	return soundId;
    }

    /**
     * Return the current sound flag
     * @return the boolean value of soundFlag
     */    
    public static boolean isSoundFlag()
    {
	return soundFlag;
    }

    /**
     * Return the current sound loops
     * @return the value of soundLoops
     */    
    public static int getSoundLoops()
    {
	return soundLoops;
    }


    /**
     * Return how many ms have elapsed since
     * the game was started
     * @return long
     */    
    public static long elapsedMillis()
    {
        return getTimerElapsed(0);
    }

    /**
     * Creates a timer at the location of 
     * the next free location in the timer array.
     * @return int
     */    
    public static int newTimer()
    {
	int t, res = -1;
    	long c;
	
	// Returns -1 once all 10 slots are taken. Timers are never freed, and slot 0 is the game
	// clock, so the first call returns 1.
	if(timerCount == timerStart.length)
	    return res;
	c = System.currentTimeMillis();
	t = timerCount;
	timerStart[timerCount] = c;
	timerPause[timerCount++] = 0;
	return t;
    }

    /**
     * If the timer number passed is valid,
     * it resets the timer to start again
     * from the time the call is made
     * @param t is the timer to reset
     */    
    public static void resetTimer(int t)
    {
	if((t < 0) || (t >= timerCount))
	    return;
	timerStart[t] = System.currentTimeMillis();
	timerPause[t] = 0;
    }

    /**
     * Returns how many milliseconds have 
     * elapsed since the timer was started
     * @param t is which timer to test
     * @return long
     */    
    public static long getTimerElapsed(int t)
    {
    	long c, res;
	
	if((t < 0) || (t >= timerCount))
	    return -1;
    
	// A pause time of 0 means the timer is running.
	if(timerPause[t] != 0) {
	    c = System.currentTimeMillis();
	    // While paused, the reading is frozen at pause time minus start, because the current time
	    // cancels out. Example: started at 1000 and paused at 1500, this returns 500 however late
	    // it is called.
	    res = c - (timerStart[t] + c - timerPause[t]);
	} else {
	    res = System.currentTimeMillis() - timerStart[t];
	}
	return res;
    }

    /**
     * Pauses the specified timer
     * @param t is the timer to pause
     */    
    public static void pauseTimer(int t)
    {
	if((t < 0) || (t >= timerCount))
	    return;
        timerPause[t] = System.currentTimeMillis();
    }

    /**
     * Resumes a paused timer
     * @param t is the timer to resume
     */    
    public static void resumeTimer(int t)
    {
    	long start, pause;
	
		if((t < 0) || (t >= timerCount))
	    	return;
		if(timerPause[t] != 0) {
		    start = timerStart[t];
		    // Moves the start forward by the paused span so paused time is not counted. Example:
		    // start 1000, paused at 1500, resumed at 2300 gives start 1800, so elapsed reads 500
		    // at 2300.
		    pause = System.currentTimeMillis() - timerPause[t];
		    timerStart[t] = start + pause;
		    timerPause[t] = 0;
		} else
	    	return;
    }

    /**
     * Pauses all timers
     */    
    public static void pauseAllTimers()
    {
    	int i;
    	long c;
    
		c = System.currentTimeMillis();
		for(i = 0; i < timerCount; i++) {
		    timerPause[i] = c;
		}
    }

    /**
     * Resumes all timers
     */    
    public static void resumeAllTimers()
    {
    	int i;
    	long start, pause, c;
	
		c = System.currentTimeMillis();
		for(i = 0; i < timerCount; i++) {
		    if(timerPause[i] != 0) {
				start = timerStart[i];
				pause = c - timerPause[i];
				timerStart[i] = start + pause;
				timerPause[i] = 0;
		    }
		}
    }

    /**
     * Reverses the byte order of an int
     * @param w
     * @return int
     */    
    public static int swapBytes(int w)
    {
    	// The top byte is shifted right and then masked, to avoid sign extension. Example:
    	// 0x11223344 becomes 0x44332211.
    	return
        ((w & 0x000000FF)<<24) + ((w & 0x0000FF00)<<8) + ((w & 0x00FF0000)>>8) + ((w >> 24) & 0x000000FF);
    }
    
    /**
     * MIDP attempt at simulating garbage collection; 
     * admittedly imperfect
     */    
    public static void collectGarbage()
    {
    	int i;
	
		// Evicts at most 10 entries and stops early once evictAny reports nothing freed.
		for(i = 0; (ResourceCache.evictAny() > 0) && (i < 10); i++)
		{
			;
		}
		try
		{
			System.gc();
			Thread.sleep(100);
			Thread.yield();
		}
		catch(Exception e)
		{
			
		}
    }
    
    /**
     * Clear a resource entry from the resource collection, reset return
     * the result of call if true; otherwise false
     * @param id is the id of the object to be cleared
     * @return boolean
     */    
    public static boolean clearEntry(int id)
    {
    	return ResourceCache.clearEntry(id);
    }
    
    /**
     * Integer square root
     * @param x is the value to take the root of
     * @return int
     */    
    public static int integerSqrt(int x)
    {
  // Bit-by-bit square root: each step tests whether adding the next bit to xn keeps xn squared
  // within the value, and subtracts that growth from x. Negative input fails every test and
  // returns 0. Example: x = 16 passes only the 0x10 step (xn = 4, x = 0), so the result is 4.
  int xn = 0;
  int step;
  
  if (x >= 0x40000000) {
    xn = 0x8000;
    x -= 0x40000000;
  }

  step = (xn << 15) + 0x10000000;
  if (x >= step) {
    xn += 0x4000;
    x -= step;
  }

  step = (xn << 15) + 0x10000000;
  if (x >= step) {
    xn += 0x4000;
    x -= step;
  }

  step = (xn << 14) + 0x4000000;
  if (x >= step) {
    xn += 0x2000;
    x -= step;
  }

  step = (xn << 13) + 0x1000000;
  if (x >= step) {
    xn += 0x1000;
    x -= step;
  }

  step = (xn << 12) + 0x400000;
  if (x >= step) {
    xn += 0x800;
    x -= step;
  }

  step = (xn << 11) + 0x100000;
  if (x >= step) {
    xn += 0x400;
    x -= step;
  }

  step = (xn << 10) + 0x40000;
  if (x >= step) {
    xn += 0x200;
    x -= step;
  }

  step = (xn << 9) + 0x10000;
  if (x >= step) {
    xn += 0x100;
    x -= step;
  }

  step = (xn << 8) + 0x4000;
  if (x >= step) {
    xn += 0x80;
    x -= step;
  }

  step = (xn << 7) + 0x1000;
  if (x >= step) {
    xn += 0x40;
    x -= step;
  }

  step = (xn << 6) + 0x400;
  if (x >= step) {
    xn += 0x20;
    x -= step;
  }

  step = (xn << 5) + 0x100;
  if (x >= step) {
    xn += 0x10;
    x -= step;
  }

  step = (xn << 4) + 0x40;
  if (x >= step) {
    xn += 0x08;
    x -= step;
  }

  step = (xn << 3) + 0x10;
  if (x >= step) {
    xn += 0x04;
    x -= step;
  }

  step = (xn << 2) + 0x04;
  if (x >= step) {
    xn += 0x02;
    x -= step;
  }

  if (x >= xn + xn + 1) {
    xn++;
  }
  return xn;
}

	}
