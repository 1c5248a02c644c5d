import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling tile-based level: holds the tile map, the objects placed in the
 * level data, the camera and the optional scrolling background.
 */
final class LevelScene implements Entity {
	public int lastDrawX, lastDrawY;

	public boolean cameraFollow = true;

	Hitbox safeZone;
	Hitbox[] bgZones;
	Hitbox[] triggerZones;
	Hitbox[] hazardZones;

	Actor[] spikes;
	Actor[][] chains;
	Actor pickups[];
	Actor effects[];

	Enemy[] enemies;

	Vector entities;

	Hitbox exitZone;
	Background background;
	Actor goal;

	/** Added to an object's vertical speed each step. */
	protected int gravity;
	protected SpriteStrip tileSet = null;
	protected Tile[] tiles = null;
	protected int columns;
	protected int rows;
	protected int tileSize;
	protected String levelName;
	protected LevelRenderer renderer = null;
	protected SideScrollingState gameCanvas;

	protected Rect viewport;
	protected int cameraX, cameraY; // scrolling offsets
	/** Centers a level that is smaller than the viewport. */
	protected int offsetX, offsetY;
	protected long lastTimeMark, timeoutMs;
	protected Rect savedClip; // store graphics clip

	public int scrollPosX;
	public int scrollSpeedX;
	public int scrollSpeedY;
	/** 0: no scrolling back, 1: vertical limit, 2: horizontal limit. */
	public byte boundsMode;
	public int boundLimit;
	public boolean lockX;
	public boolean lockY;
	public boolean isMenuLevel = false;

	public LevelScene(Rect viewport, int tileSize, SideScrollingState gameCanvas) {
		this.gameCanvas = gameCanvas;
		this.tileSize = tileSize;
		this.viewport = new Rect(viewport);
		cameraX = -1;
		cameraY = 0;
		gravity = 1;
		lastTimeMark = 0L;
		timeoutMs = 0L;
		lastDrawX = 0;
		lastDrawY = 0;
		scrollPosX = 0;
		scrollSpeedX = 0;
		scrollSpeedY = 0;
		boundLimit = 0;
		lockX = false;
		lockY = false;
		savedClip = new Rect();
	}

	public final int getColumns() {
		return this.columns;
	}

	public final int getRows() {
		return this.rows;
	}

	public final int getTileSize() {
		return this.tileSize;
	}

	/**
	 * Checks if two Rect objects overlap along the X axis.
	 * 
	 * @param rectA (Rect)
	 * @param rectB (Rect)
	 * @return (boolean) True if the two overlap along the x axis, else false.
	 */
	static boolean overlapsX(Rect rectA, Rect rectB) {
		// Edges that only touch count as overlapping. Example: a 16-wide rect at x 0 and one at x
		// 16 overlap.
		if (rectA.x > rectB.x + rectB.width) {
			return false;
		} else if (rectA.x + rectA.width < rectB.x) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if two Rect objects overlap along the Y axis.
	 * 
	 * @param rectA (Rect)
	 * @param rectB (Rect)
	 * @return (boolean) True if the two overlap along the y axis, else false.
	 */
	static boolean overlapsY(Rect rectA, Rect rectB) {
		if (rectA.y > rectB.y + rectB.height) {
			return false;
		} else if (rectA.y + rectA.height < rectB.y) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if two Rect objects overlap along both axes.
	 * 
	 * @param rectA (Rect)
	 * @param rectB (Rect)
	 * @return (boolean) True if the two overlap, else false.
	 */
	public static boolean intersects(Rect rectA, Rect rectB) {
		// Touching edges count as overlapping here too.
		if (rectA.x > rectB.x + rectB.width) {
			return false;
		} else if (rectA.y > rectB.y + rectB.height) {
			return false;
		} else if (rectA.x + rectA.width < rectB.x) {
			return false;
		} else if (rectA.y + rectA.height < rectB.y) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if the rectangle lies completely inside the visible part of the
	 * level.
	 * 
	 * @param rect (Rect) The rectangle you want to test.
	 * @return (boolean)
	 */
	final boolean containsRect(Rect rect) {
		Rect screenrect = getScreenRect();
		// Edges that coincide with the visible area still count as inside.
		if (screenrect.x > rect.x) {
			return false;
		} else if (screenrect.y > rect.y) {
			return false;
		} else if (screenrect.x + screenrect.width < rect.x + rect.width) {
			return false;
		} else if (screenrect.y + screenrect.height < rect.y + rect.height) {
			return false;
		}
		return true;
	}

	public final Rect getViewport() {
		return this.viewport;
	}

	/**
	 * Returns the viewport, adjusted for level scrolling.
	 */
	public final Rect getScreenRect() {
		Rect rect = new Rect(viewport);
		int offsetXViewport = viewport.x + offsetX;
		int offsetYViewport = viewport.y + offsetY;

		// The result is the visible area in level pixels, so x = cameraX - offsetX. Example: a
		// centered level with offsetX 16 and cameraX 0 gives x = -16. A new Rect is made on each
		// call, so callers may change it.
		rect.x += (cameraX - offsetXViewport);
		rect.y += (cameraY - offsetYViewport);
		return rect;
	}

	/**
	 * Draws a background in the viewport, according to the parameters set up in
	 * the level data.
	 * 
	 * @param g (Graphics) The MIDP base graphics object, passed down from the
	 *            game loop.
	 */
	private void drawBackground(Graphics g) {
		Rect rect = getScreenRect();
		int offsetXViewport = viewport.x + offsetX;
		int offsetYViewport = viewport.y + offsetY;
		int offX = offsetXViewport - cameraX;
		int offY = offsetYViewport - cameraY;

		// black
		g.setColor(0);
		g.fillRect(viewport.x, viewport.y, viewport.width, viewport.height);

		if (background.mode == 0) {
			// horizontally scrolling strip at the bottom of the level
			scrollPosX -= scrollSpeedX / 4;
			// Exact multiples of the frame width, including 0, reset the offset. Otherwise it is
			// kept within one frame width either way.
			if (scrollPosX % GameHelper.getSpriteStrip(background.image).getFrameWidth() == 0) {
				scrollPosX = 0;
			} else if (scrollPosX < -GameHelper.getSpriteStrip(background.image).getFrameWidth()) {
				scrollPosX += GameHelper.getSpriteStrip(background.image).getFrameWidth();
			} else if (scrollPosX > GameHelper.getSpriteStrip(background.image).getFrameWidth()) {
				scrollPosX -= GameHelper.getSpriteStrip(background.image).getFrameWidth();
			}

			int screenX = (rect.x + scrollPosX);
			// The start is stepped back until the first image covers the left edge of the visible
			// area.
			while (screenX > rect.x) {
				screenX -= GameHelper.getSpriteStrip(background.image).getFrameWidth();
			}
			int screenY = (tileSize * rows)
					- GameHelper.getSpriteStrip(background.image).getFrameHeight() + offY - background.imageOffsetY;
			while (screenX < rect.x + rect.width) {
				// screenX is in level pixels, and offX turns it into screen pixels.
				GameHelper.getSpriteStrip(background.image).drawFrame(g, screenX + offX, screenY,
										  0, Graphics.TOP | Graphics.LEFT);
				screenX += GameHelper.getSpriteStrip(background.image).getFrameWidth();
			}
			// fill above the image
			if (screenY > 0) {
				g.setColor(background.topRed, background.topGreen, background.topBlue);
				g.fillRect(0, 0, viewport.width, screenY);
			}
		} else if (background.mode == 1) {
			// vertically scrolling, wrapping single background
			scrollPosX -= tileSize;
			if (scrollPosX < -GameHelper.getSpriteStrip(background.image).getFrameHeight()) {
				scrollPosX += GameHelper.getSpriteStrip(background.image).getFrameHeight();
			}
			int screenX = offX;
			int screenY = -scrollPosX;
			while (screenY > 0) {
				screenY -= GameHelper.getSpriteStrip(background.image).getFrameHeight();
			}
			while (screenY < viewport.height) {
				GameHelper.getSpriteStrip(background.image).drawFrame(g, screenX, screenY, 0,
										  Graphics.TOP | Graphics.LEFT);
				screenY += GameHelper.getSpriteStrip(background.image).getFrameHeight();
			}
		} else if (background.mode == 2) {
			// horizontally scrolling image followed by its mirror image
			scrollPosX -= scrollSpeedX / 4;
			// deltaY here holds the width of one image plus its mirror, the period of the repeat.
			int deltaY = GameHelper.getSpriteStrip(background.image).getFrameWidth() * 2;
			if (scrollPosX % deltaY == 0) {
				scrollPosX = 0;
			} else if (scrollPosX < -deltaY) {
				scrollPosX += deltaY;
			} else if (scrollPosX > deltaY) {
				scrollPosX -= deltaY;
			}
			int screenX = (rect.x + scrollPosX);
			while (screenX > rect.x) {
				screenX -= deltaY;
			}
			int screenY = offY
					+ (((rows * tileSize) / 2) - (GameHelper.getSpriteStrip(background.image)
							.getFrameHeight() / 2));
			while (screenX < rect.x + rect.width) {
				GameHelper.getSpriteStrip(background.image).drawFrame(g, screenX + offX, screenY,
										  0, Graphics.TOP | Graphics.LEFT);
				GameHelper.getSpriteStrip(background.image).drawMirrored(g, screenX
								+ GameHelper.getSpriteStrip(background.image).getFrameWidth() + offX, screenY, 0,
										   Graphics.TOP | Graphics.LEFT);
				screenX += deltaY;
			}
			// fill above the image
			if (screenY > 0) {
				g.setColor(background.topRed, background.topGreen, background.topBlue);
				if (screenY > rect.y) {
					g.fillRect(0, 0, viewport.width, screenY);
				}
			}
			// fill below the image
			if (screenY + GameHelper.getSpriteStrip(background.image).getFrameHeight() < rows
								* tileSize) {
				g.setColor(background.topRed, background.topGreen, background.topBlue);
				if (rect.y + rect.height > screenY
									+ GameHelper.getSpriteStrip(background.image).getFrameHeight()) {
					g.fillRect(0, screenY
										+ GameHelper.getSpriteStrip(background.image).getFrameHeight(),
							   viewport.width, rect.height - (screenY
												+ GameHelper.getSpriteStrip(background.image).getFrameHeight()));
				}
			}
		} else if (background.mode == 3) {
			// horizontally scrolling upper and lower image
			scrollPosX -= scrollSpeedX / 4;
			// distance is the combined height of both images. The bottom color fills below it.
			int distance = GameHelper.getSpriteStrip(background.image).getFrameHeight()
					+ GameHelper.getSpriteStrip(background.lowerImage).getFrameHeight();
			if (scrollPosX % GameHelper.getSpriteStrip(background.image).getFrameWidth() == 0) {
				scrollPosX = 0;
			} else if (scrollPosX < -GameHelper.getSpriteStrip(background.image).getFrameWidth()) {
				scrollPosX += GameHelper.getSpriteStrip(background.image).getFrameWidth();
			} else if (scrollPosX > GameHelper.getSpriteStrip(background.image).getFrameWidth()) {
				scrollPosX -= GameHelper.getSpriteStrip(background.image).getFrameWidth();
			}

			int screenX = (rect.x + scrollPosX);
			while (screenX > rect.x) {
				screenX -= GameHelper.getSpriteStrip(background.image).getFrameWidth();
			}
			int screenY = offY + background.imageOffsetY;
			while (screenX < rect.x + rect.width) {
				GameHelper.getSpriteStrip(background.image).drawFrame(g, screenX + offX, screenY, 0,
										  Graphics.TOP | Graphics.LEFT);
				GameHelper.getSpriteStrip(background.lowerImage).drawFrame(g, screenX + offX, screenY
								+ GameHelper.getSpriteStrip(background.image).getFrameHeight(), 0, Graphics.TOP
										   | Graphics.LEFT);
				screenX += GameHelper.getSpriteStrip(background.image).getFrameWidth();
			}
			// fill above the images
			if (screenY > 0) {
				g.setColor(background.topRed, background.topGreen, background.topBlue);
				g.fillRect(0, 0, viewport.width, screenY);
			}
			// fill below the images
			if (screenY + distance < rows * tileSize) {
				g.setColor(background.bottomRed, background.bottomGreen, background.bottomBlue);
				if (rect.y + rect.height > screenY
									+ distance) {
					g.fillRect(0, screenY
										+ distance,
							   viewport.width, rect.height - (screenY
													+ distance));
				}
			}
		} else if (background.mode == 4) {
			// vertically scrolling background tiled over the whole screen
			scrollPosX -= scrollSpeedY / 4;
			int deltaY = GameHelper.getSpriteStrip(background.image).getFrameHeight();
			if (scrollPosX % deltaY == 0) {
				scrollPosX = 0;
			} else if (scrollPosX < -deltaY) {
				scrollPosX += deltaY;
			} else if (scrollPosX > deltaY) {
				scrollPosX -= deltaY;
			}
			int screenX = rect.x;
			while (screenX > rect.x) {
				screenX -= GameHelper.getSpriteStrip(background.image).getFrameWidth();
			}
			int screenY = offY - scrollPosX;
			while (screenY > 0) {
				screenY -= GameHelper.getSpriteStrip(background.image).getFrameHeight();
			}
			while (screenY < rect.y + rect.height) {
				while (screenX < rect.x + rect.width) {
					GameHelper.getSpriteStrip(background.image).drawFrame(g, screenX + offX, screenY, 0,
											  Graphics.TOP | Graphics.LEFT);
					screenX += GameHelper.getSpriteStrip(background.image).getFrameWidth();
				}
				screenX = rect.x;
				while (screenX > rect.x) {
					screenX -= GameHelper.getSpriteStrip(background.image).getFrameWidth();
				}
				screenY += GameHelper.getSpriteStrip(background.image).getFrameHeight();
			}
		} else if (background.mode == 5) {
			// a non-scrolling image followed by its mirror image
			GameHelper.getSpriteStrip(background.image).drawFrame(g, offX, offY, 0, Graphics.TOP
										  | Graphics.LEFT);
			GameHelper.getSpriteStrip(background.image).drawMirrored(g,
										 GameHelper.getSpriteStrip(background.image).getFrameWidth()
															  + offX, offY, 0, Graphics.TOP
										 | Graphics.LEFT);
		}
	}

	/**
	 * Centers the camera around the given level position, keeping it inside
	 * the level and the limits set by boundsMode.
	 * 
	 * @param x (int) The x position, relative to the leftmost edge of the level
	 *            map, you want to center the viewport around.
	 * @param y (int) The y position, relative to the top edge of the level
	 *            map, you want to center the viewport around.
	 */
	public final void updateCamera(int x, int y) {

		int prevCameraX = cameraX;
		int prevCameraY = cameraY;
		// horizontal
		int width = viewport.width;
		if (lockX == false) {
			if (width > columns * tileSize) {
				cameraX = 0;
			} else {
				cameraX = x - width / 2;
				if (cameraX < 0) {
					cameraX = 0;
				}
				// In mode 0, boundLimit is the smallest camera x allowed. It is raised to the
				// camera position below, so the camera never scrolls left. Example: a limit of 100
				// and a wanted x of 80 keep the camera at 100.
				if (boundsMode == 0) {
					// no scrolling back
					if (cameraX < boundLimit) {
						cameraX = boundLimit;
					}
				} else if (boundsMode == 2) {
					if (cameraX + width > boundLimit) {
						if (boundLimit - width > 0) {
							cameraX = boundLimit - width;
						} else {
							// While boundLimit is no wider than the viewport, as with its starting
							// value 0, it is set to the current right edge instead of clamping the
							// camera.
							boundLimit = (cameraX + width);
						}
					}
				}
				// The level edge is applied after the bound, so it wins when the two disagree.
				if (cameraX + width >= columns * tileSize) {
					cameraX = (columns * tileSize) - width;
				}
			}
		}
		int height = viewport.height;
		if (lockY == false) {
			// vertical
			if (height > rows * tileSize) {
				cameraY = 0;
			} else {
				cameraY = y - height / 2;
				if (cameraY < 0) {
					cameraY = 0;
				}
				// Mode 1 works like mode 2 on the vertical axis. boundLimit is the largest bottom
				// edge allowed, and the camera can no longer move down.
				if (boundsMode == 1) {
					if (cameraY + height > boundLimit) {
						if (boundLimit - height > 0) {
							cameraY = boundLimit - height;
						} else {
							boundLimit = (cameraY + height);
						}
					}
				}
				if (cameraY + height >= rows * tileSize) {
					cameraY = (rows * tileSize) - height;
				}
			}
		}

		// Track the furthest spot reached to prevent scrolling back.
		if (boundsMode == 0 && cameraX > boundLimit) {
			boundLimit = cameraX;
		} else if (boundsMode == 2 && cameraX + width <= boundLimit) {
			boundLimit = cameraX + width;
		} else if (boundsMode == 1 && cameraY + height <= boundLimit) {
			boundLimit = cameraY + height;
		}

		// Calculate how fast we're scrolling
		if (prevCameraX > 0) {
			scrollSpeedX = (cameraX - prevCameraX);
		} else {
			scrollSpeedX = 0;
		}
		if (prevCameraY > 0) {
			scrollSpeedY = (cameraY - prevCameraY);
		} else {
			scrollSpeedY = 0;
		}

		// The menu level has no renderer, so it must not be called there.
		if (isMenuLevel != true && cameraFollow == true) {
			renderer.scrollTo(cameraX, cameraY);
		}
	}

	/**
	 * Starts a timer that runs for the given time.
	 * 
	 * @param millis (int) length of the time limit.
	 */
	final void markTime(int millis) {
		// isTimerRunning compares against the same GameHelper timer 1.
		this.lastTimeMark = GameHelper.getTimerElapsed(1);
		this.timeoutMs = millis;
	}

	/**
	 * Checks if the timer started with markTime is still running.
	 * 
	 * @return (boolean)
	 */
	final boolean isTimerRunning() {
		// The timer runs while less than timeoutMs has passed since markTime. With the starting
		// timeout of 0 it is never running.
		if (GameHelper.getTimerElapsed(1) - this.lastTimeMark < this.timeoutMs) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Saves the graphics clipping area and sets it to the viewport.
	 * 
	 * @param g (Graphics) The MIDP base graphics object, passed down from the
	 *            game loop.
	 */
	final void saveClip(Graphics g) {
		// Only one clip is kept, so calls must not nest. A second saveClip before restoreClip
		// loses the first.
		this.savedClip.x = g.getClipX();
		this.savedClip.y = g.getClipY();
		this.savedClip.width = g.getClipWidth();
		this.savedClip.height = g.getClipHeight();
		g.setClip(viewport.x, viewport.y, viewport.width, viewport.height);
	}

	/**
	 * Restores the graphics clipping area saved with saveClip.
	 * 
	 * @param g
	 */
	final void restoreClip(Graphics g) {
		g.setClip(this.savedClip.x, this.savedClip.y, this.savedClip.width,
				  this.savedClip.height);
	}

	/**
	 * Draws the portion of the level map bounded by the viewport, along with
	 * the background.
	 * 
	 * @param g (Graphics) The MIDP base graphics object, passed down from the
	 *            game loop.
	 */
	final void drawTiles(Graphics g) {
		if (background.enabled != false) {
			drawBackground(g);
		}

		int offsetXViewport = viewport.x + offsetX;
		int offsetYViewport = viewport.y + offsetY;
		int offX = offsetXViewport - cameraX;
		int offY = offsetYViewport - cameraY;
		// One extra column and two extra rows cover tiles cut by the viewport edges. Example: a
		// 176-pixel-wide viewport with 16-pixel tiles needs 12 columns.
		int tilesNeededRight = viewport.width / tileSize + 1;
		int tileNumberX = cameraX / tileSize;
		int tilesNeededDown = (viewport.height / tileSize) + 2;
		int tileNumberY = cameraY / tileSize;

		if (gameCanvas.boss != null && gameCanvas.boss.busy) {
			g.setColor(0);
			g.fillRect(viewport.x, viewport.y, viewport.width, viewport.height);
			gameCanvas.boss.draw(g);
		}

		if (isMenuLevel != true) {
			// Tiles are drawn one by one when a background is shown or a boss is busy, after the
			// background or boss. Otherwise the renderer draws the map in one call.
			if (!(cameraFollow == true && (gameCanvas.boss == null || !gameCanvas.boss.busy))) {
				int maxY = (tileNumberY + tilesNeededDown);
				for (int j = tileNumberY; j < maxY && j < rows; j++) {
					int maxX = (tileNumberX + tilesNeededRight);
					for (int i = tileNumberX; i < maxX; i++) {
						int index = i + (j * columns);
						// Frames past the tile set's count, including the 9999 set by loadLevel,
						// are filled black.
						if (index < tiles.length && tiles[index].frame <= tileSet.getFrameCount()) {
							tileSet.drawFrame(g, offX + (i * tileSize), offY + (j * tileSize),
									tiles[index].frame, Graphics.TOP | Graphics.LEFT);
						} else {// or draw black instead
							g.setColor(0);
							g.fillRect(offX + (i * tileSize), offY + (j * tileSize),
									   tileSize, tileSize);
						}
					}
				}
			} else {
				Rect rect = new Rect(viewport);
				rect.x += offsetX;
				rect.y += offsetY;
				renderer.draw(g, rect, cameraX, cameraY);
			}
		}
	}

	final void drawBorders(Graphics g) {
		fillBorders(g, 0);
	}

	private void fillBorders(Graphics g, int color) {
		int offsetYViewport = viewport.y + offsetY;
		int offY = (offsetYViewport - cameraY);

		// fill past the level's borders
		if ((viewport.width / tileSize) + 1 > this.columns) {
			int offLevel = (viewport.width - (this.columns * tileSize)) / 2;
			g.setColor(color);
			g.fillRect(viewport.x, viewport.y, offLevel, viewport.height);
			g.fillRect(viewport.x + viewport.width - offLevel, viewport.y, offLevel, viewport.height);
		}
		if ((viewport.height / tileSize) + 1 > this.rows) {
			g.setColor(color);
			// The top band is offY high, and the bottom band starts offY plus the level height
			// below the viewport top.
			g.fillRect(viewport.x, viewport.y, viewport.width, offY);
			int bottom = offY + this.rows * tileSize;
			g.fillRect(viewport.x, viewport.y + bottom, viewport.width,
					   viewport.height - bottom);
		}
	}

	final void drawDrawable(Graphics g, Drawable obj, boolean addOffset) {
		// obj is given the level-to-screen translation, which is also kept in lastDrawX and
		// lastDrawY. addOffset adds the centering offset.
		int posx = viewport.x - cameraX;
		if (addOffset == true) {
			posx = posx + offsetX;
		}
		this.lastDrawX = posx;
		int posy = viewport.y - cameraY;
		if (addOffset == true) {
			posy = posy + offsetY;
		}
		this.lastDrawY = posy;

		if (obj != null) {
			obj.draw(g, posx, posy);
		}
	}

	final void drawTileSet(Graphics g, int sx, int sy, SpriteStrip ss, int frame,
					 boolean addOffset, boolean mirrored) {
		// sx and sy are level pixels, moved by the same translation as in drawDrawable.
		int posx = viewport.x - cameraX;
		if (addOffset == true) {
			posx = posx + offsetX;
		}
		this.lastDrawX = posx;
		int posy = viewport.y - cameraY;
		if (addOffset == true) {
			posy = posy + offsetY;
		}
		this.lastDrawY = posy;

		if (mirrored != true) {
			ss.drawFrame(g, posx + sx, posy + sy, frame, Graphics.TOP
							   | Graphics.LEFT);
		} else {
			ss.drawMirrored(g, posx + sx, posy + sy, frame, Graphics.TOP
								  | Graphics.LEFT);
		}
	}

	/**
	 * @param rect The area of pixels to scan for matches on the tile map, where
	 *            (0,0) is the top left corner of the map.
	 * @param flag The tile flags to look for.
	 * @return True if any tile in the area has one of the flags.
	 */
	public final boolean hasTileFlag(Rect rect, byte flag) {
		// clamp the area to the level
		Rect newrect = new Rect(rect);

		// Example: x -5 and width 20 become x 0 and width 15.
		if (newrect.x < 0) {
			newrect.width = newrect.width - Math.abs(newrect.x);
			newrect.x = 0;
		} else if (newrect.x + newrect.width > (this.columns * tileSize)) {
			newrect.width = ((this.columns * tileSize) - newrect.x);
		}

		if (newrect.y < 0) {
			newrect.height = newrect.height - Math.abs(newrect.y);
			newrect.y = 0;
		} else if (newrect.y + newrect.height > (this.rows * tileSize)) {
			newrect.height = ((this.rows * tileSize) - newrect.y);
		}

		// area in tiles
		Rect testrange = new Rect();
		testrange.x = newrect.x / this.tileSize;
		if (testrange.x < 0) {
			testrange.x = 0;
		}
		testrange.y = newrect.y / this.tileSize;
		if (testrange.y < 0) {
			testrange.y = 0;
		}
		testrange.width = newrect.width / this.tileSize;
		// A start that is not on a tile edge touches one more tile. Example with 16-pixel tiles: x
		// 10 and width 16 give 1 + 1 = 2.
		if (newrect.x % this.tileSize != 0) {
			++testrange.width;
		}
		if (testrange.x + testrange.width >= this.columns) {
			testrange.width = (this.columns - testrange.x - 1);
		}
		testrange.height = newrect.height / this.tileSize;
		if (newrect.y % this.tileSize != 0) {
			++testrange.height;
		}
		if (testrange.y + testrange.height > this.rows) {
			testrange.height = (rows - testrange.y);
		}

		// The loops are inclusive, so one more column and row than testrange.width and
		// testrange.height is checked. The clamp above keeps columns inside the map, and the index
		// check below skips rows past the bottom.
		for (int j = testrange.y; j <= testrange.y + testrange.height; j++) {
			for (int i = testrange.x; i <= testrange.x + testrange.width; i++) {
				int index = i + (j * columns);
				if (index < (this.columns) * this.rows) {
					if ((tiles[index].flags & flag) != 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Applies gravity to the object and moves it, stopping it at the level
	 * limits and at solid tiles.
	 * 
	 * @param entity (GameObject) the object to move.
	 * @param waterPhysics (boolean) move without any collision checks.
	 * @param ramp (boolean) don't snap onto the floor when landing.
	 * @param platform (boolean) ignore tiles with flag 4.
	 */
	final void moveAndCollide(Drawable entity, boolean waterPhysics, boolean ramp,
					   boolean platform) {
		if (entity.attached != true && entity.weightless != true) {
			entity.velocityY += this.gravity;
		}

		if (waterPhysics == true) {
			entity.bounds.x += entity.velocityX;
			entity.bounds.y += entity.velocityY;
			return;
		}

		// range of tiles to check
		Rect movement = new Rect();
		movement.y = 0;
		movement.x = 0;
		movement.width = columns;
		movement.height = rows;

		// never fall faster than one tile per step
		int velocity = tileSize;
		if (entity.velocityY > velocity) {
			entity.velocityY = velocity;
		}
		// tile flags that can block this movement
		byte tileSide = 16;
		if (entity.velocityX > 0) {
			tileSide = 17;
		}
		if (entity.velocityX < 0) {
			tileSide = (byte) (2 | tileSide);
		}
		if (entity.velocityY > 0) {
			tileSide = (byte) (8 | tileSide);
		}
		if (entity.velocityY > 0 && platform == false) {
			tileSide = (byte) (4 | tileSide);
		}
		tileSide = (byte) (tileSide | 0x20);

		// A remote object is removed once it is two of its own widths past the screen edge it is
		// moving towards. It gets no level edge clamp.
		if (entity.remote == true) {
			// remove objects that have moved far enough off screen
			if ((entity.velocityX < 0 && entity.bounds.x <= this.getScreenRect().x
								   - entity.bounds.width * 2) || (entity.velocityX > 0 && entity.bounds.x >= this
					.getScreenRect().x
								   + this.getScreenRect().width + entity.bounds.width * 2)
					) {
				entity.despawn();
			}
		} else if ((entity.bounds.x > 0) && (this.boundsMode != 0 || entity.bounds.x > this.boundLimit)) {
			if ((entity.bounds.x + entity.bounds.width >= movement.width
								* this.tileSize || (boundsMode == 2 && entity.bounds.x
													+ entity.bounds.width >= boundLimit)) && entity.velocityX > 0) {
				if (boundsMode == 2) {
					entity.bounds.x = boundLimit - entity.bounds.width;
				} else {
					entity.bounds.x = movement.width * this.tileSize - entity.bounds.width;
				}
				entity.hitWall();
				entity.velocityX = 0;
			}
		} else if (entity.velocityX < 0) {
			if (this.boundsMode == 0) {
				entity.bounds.x = this.boundLimit;
			} else {
				entity.bounds.x = 0;
			}
			entity.hitWall();
		}

		// stays true unless the object lands or hits a wall
		boolean idle = true;

		Rect tileSlotCoords = new Rect();
		tileSlotCoords.width = tileSize;
		tileSlotCoords.height = tileSize;
		// position after this step
		Rect drawable = new Rect(entity.bounds);
		drawable.x += entity.velocityX;
		drawable.y += entity.velocityY;

		// movement.x and movement.y are the tile holding the moved rectangle's edge, or the one
		// before it when the edge lies exactly on a tile boundary, never below 0. Example with
		// 16-pixel tiles: x 40 gives 2 + 1 - 1 = 2, and x 32 gives 1.
		movement.x = drawable.x / tileSize + ((drawable.x % tileSize != 0) ? 1 : 0) - 1;
		if (movement.x < 0) {
			movement.x = 0;
		}
		movement.y = drawable.y / tileSize + ((drawable.y % tileSize != 0) ? 1 : 0) - 1;
		if (movement.y < 0) {
			movement.y = 0;
		}
		// movement.width and movement.height hold the last column and row to test, not sizes. Each
		// is the first index plus the tiles spanned plus two, capped at columns - 1 and rows - 1.
		// Example: index 2 and a 16-pixel width give 2 + 1 + 2 = 5.
		movement.width = movement.x + (drawable.width / tileSize
					 + ((drawable.width % tileSize != 0) ? 1 : 0)) + 2;
		if (movement.width >= columns) {
			movement.width = columns - 1;
		}
		movement.height = movement.y + (drawable.height / tileSize
					 + ((drawable.height % tileSize != 0) ? 1 : 0)) + 2;
		if (movement.height >= rows) {
			movement.height = rows - 1;
		}

		boolean xBoundary = false;
		// check rows from bottom to top
		for (int j = Math.min(movement.y + movement.height, this.rows - 1); j >= movement.y; j--) {
			for (int i = movement.x; i <= movement.width; i++) {
				int index = i + (j * columns);
				if (index < tiles.length && (tiles[index].flags & tileSide) != 0) {
					tileSlotCoords.x = (i * tileSize);
					tileSlotCoords.y = (j * tileSize);

					if (intersects(tileSlotCoords, drawable)) {
						// A ceiling needs flag 0x10 and the object to have started this step below
						// the tile.
						if (entity.velocityY < 0
								&& (tiles[index].flags & 0x10) != 0
								&& entity.bounds.y >= tileSlotCoords.y + tileSlotCoords.height) {
							// hit a ceiling
							entity.bounds.y = tileSlotCoords.y + tileSlotCoords.height;
							// Pulling the predicted rectangle back keeps the remaining tiles from
							// resolving the same movement again.
							drawable.y -= entity.velocityY;
							entity.velocityY = 0;
						} else if (entity.velocityY > 0
								&& ((tiles[index].flags & 8) != 0
								|| (tiles[index].flags & 4) != 0
								|| (tiles[index].flags & 0x10) != 0
								&& entity.bounds.x >= tileSlotCoords.x
								&& entity.bounds.x <= tileSlotCoords.x + tileSlotCoords.width)
								&& (entity.bounds.y + entity.bounds.height) <= tileSlotCoords.y) {
							// landing on a tile
							if ((tiles[index].flags & 4) != 0) {
								entity.landOnTop(tileSlotCoords.y);
							} else if (ramp == false) {
								// snap onto the tile top
								entity.bounds.y = tileSlotCoords.y - entity.bounds.height;
								drawable.y -= entity.velocityY;
								entity.velocityY = 0;
								entity.land();
								idle = false;
							}
						} else if ((entity.velocityX > 0 && entity.bounds.x <= tileSlotCoords.x
								&& (tiles[index].flags & 1) != 0)
								|| (entity.velocityX < 0 && entity.bounds.x >= tileSlotCoords.x
								+ tileSlotCoords.width && (tiles[index].flags & 2) != 0)) {
							// hit a wall
							if (entity.velocityX > 0) {
								entity.bounds.x = tileSlotCoords.x - entity.bounds.width;
							} else {
								entity.bounds.x = tileSlotCoords.x + tileSlotCoords.width;
							}
							drawable.x -= entity.velocityX;
							entity.hitWall();
							xBoundary = true;
							idle = false;
						}
					}
				}
			}
		}
		// After a wall hit bounds.x already sits at the wall, so the speed is not added. The
		// vertical speed is always added, and it is 0 after a landing or a ceiling hit.
		if (!xBoundary) {
			entity.bounds.x += entity.velocityX;
		}
		entity.bounds.y += entity.velocityY;

		// Falling with no landing and no wall this step clears jumpFinished.
		if (idle == true && entity.velocityY > 0 && entity.attached != true) {
			entity.jumpFinished = false;
		}
	}

	/** Prevents scrolling the camera in the X axis entirely. */
	public final void lockHorizontal() {
		this.lockX = true;
	}

	/**
	 * Prevents scrolling the camera in the Y axis entirely. Does not remove the
	 * Y camera limit set by boundsMode.
	 */
	public final void lockVertical() {
		this.lockY = true;
	}

	public final boolean isPastBound(int pos) {
		// Only mode 1 has a bound here. pos is compared with the largest camera bottom edge
		// allowed.
		if (this.boundsMode == 1 && pos > this.boundLimit) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads the tile set, the tile map and the level data.
	 * 
	 * @param tileSetId (int) sprite strip with the tiles; 150 loads the menu
	 *            level, which has no tile map.
	 * @param mapData (int) resource with the tile map.
	 * @param levelData (int) resource with the level data.
	 * @return false if no tile set was loaded.
	 */
	public final boolean loadLevel(int tileSetId, int mapData, int levelData) {
		isMenuLevel = (tileSetId == 150);
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		int frames = 0;

		if (isMenuLevel != true) {
			tileSet = GameHelper.getSpriteStrip(tileSetId);
			frames = tileSet.getFrameCount();
			bais = new ByteArrayInputStream(GameHelper.getBytes(mapData));
			dis = new DataInputStream(bais);
		}

		cameraX = 0;
		cameraY = 0;

		try {
			if (!isMenuLevel) {
				// configure tile map buffer
				tileSize = dis.readInt();
				columns = dis.readInt();
				rows = dis.readInt();
				// Example: 16-pixel tiles give gravity 2, and 8-pixel tiles give 1.
				gravity = (this.tileSize / 8);
				this.tiles = new Tile[columns * rows];
				for (int index = 0; index < columns * rows; ++index) {
					if (tiles[index] == null) {
						tiles[index] = new Tile();
					}
					tiles[index].frame = dis.readInt();
					// frames missing from the tile set are drawn black
					if (tiles[index].frame >= frames) {
						tiles[index].frame = 9999;
					}
				}

				dis.close();
				bais.close();
			} else {
				// the menu level is as big as two copies of image 42
				this.tileSize = (GameHelper.getCanvasWidth() >= 240) ? 16 : 8;
				this.columns = (GameHelper.getSpriteStrip(42).getFrameWidth() * 2)
				/ this.tileSize;
				this.rows = GameHelper.getSpriteStrip(42).getFrameHeight() / this.tileSize;
				gravity = (this.tileSize / 8);
				this.tiles = new Tile[columns * rows];
				for (int index = 0; index < columns * rows; ++index) {
					if (this.tiles[index] == null) {
						this.tiles[index] = new Tile();
					}
				}
			}

			if (isMenuLevel == false) {
				GameHelper.clearEntry(mapData);
			}
			System.gc();
		} catch (Exception ex) {
			// A read failure is only logged, and loading goes on with whatever was read.
			try {
				if (dis != null) {
					dis.close();
				}
				if (bais != null) {
					bais.close();
				}
			} catch (Exception ex2) {
				System.out.println(
						"Couldn't even close the non-null streams: " +
						ex2);
			}
			System.out.println("Error reading LoadLevel: " +
			ex);
		}

		// center a level that is smaller than the viewport
		if (this.columns * this.tileSize < viewport.width) {
			offsetX = (viewport.width - (this.columns * tileSize)) / 2;
		}
		if (this.rows * this.tileSize < viewport.height) {
			offsetY = (viewport.height - (this.rows * tileSize)) / 2;
		}
		// This must come after the tile array is built above, because loadLevelData writes the
		// tile flags into it.
		loadLevelData(levelData);
		System.out.println("Loading level data " + levelData);

		if (renderer != null) {
			renderer = null;
		}

		// The menu level returns before a renderer is made, so renderer stays null for it.
		if (isMenuLevel == true) {
			return true;
		} else {
			renderer = new LevelRenderer(this);
		}

		if (tileSet != null) {
			return true;
		} else {
			return false;
		}
	}

	/** Reads the tile flags, the level objects and the background settings. */
	private void loadLevelData(int mapData) {
		this.background = new Background();
		this.background.enabled = false;
		this.cameraFollow = true;

		// -1 matches none of the modes. Unless an object of type 12 sets it, updateCamera applies
		// no bound and moveAndCollide treats x 0 as the left edge.
		boundsMode = -1;

		ByteArrayInputStream bais = new ByteArrayInputStream(GameHelper.getBytes(mapData));
		DataInputStream dis = new DataInputStream(bais);

		levelName = (String) ResourceCache.getEntryObject(mapData, 0);
		final int sizel = levelName.length();
		System.out.println("levelName " + levelName + "size" + sizel);
		// For a 9-character name, the text after its first five characters follows text 64. For 12
		// characters the last four are dropped as well, and text 65 follows. An 11-character name
		// is replaced by text 55.
		if (levelName.length() == 9) {
			levelName = levelName.substring(5, sizel);
			levelName = TextLookup.getInstance().getString(64) + levelName;
		} else if (levelName.length() == 12) {
			levelName = levelName.substring(5, sizel - 4);
			levelName = TextLookup.getInstance().getString(64) + levelName + TextLookup.getInstance().getString(
									65);
		} else if (levelName.length() == 11) {
			levelName = (TextLookup.getInstance().getString(55));
		}

		try {
			// Four values at the start are skipped unread.
			dis.readInt();
			dis.readInt();
			dis.readInt();
			dis.readInt();

			// values are stored with the other byte order
			int cellSize = GameHelper.swapBytes(dis.readInt());
			int mapWidth = GameHelper.swapBytes(dis.readInt());
			int mapHeight = GameHelper.swapBytes(dis.readInt());

			for (int j = 0; j < mapHeight; ++j) {
				for (int i = 0; i < mapWidth; ++i) {
					// Flags are indexed with the level data's own width and height, so these must
					// not exceed the columns and rows read by loadLevel. The tile array has to
					// exist before this runs.
					this.tiles[(j * mapWidth) + i].flags = (byte) GameHelper.swapBytes(dis.readInt());
				}
			}

			int objectCount = GameHelper.swapBytes(dis.readInt());

			// objects come in groups of the same type, each with a header
			int streamType = 0, currentLength = 0;
			int groupStart = -1;
			int[] param;
			param = new int[30];
			entities = new Vector();

			goal = null;
			exitZone = null;
			safeZone = null;
			bgZones = triggerZones = hazardZones = null;
			spikes = pickups = null;
			chains = null;
			enemies = null;

			for (int s = 0; s < objectCount; ++s) {
				// A group header (type and object count) is read before the first object and again
				// each time the previous group's count is used up. An object's slot in its group's
				// array is s - groupStart.
				if (s > groupStart + (currentLength - 1) || groupStart == -1) {
					streamType = GameHelper.swapBytes(dis.readInt());
					currentLength = GameHelper.swapBytes(dis.readInt());
					groupStart = s;
				}
				param[0] = GameHelper.swapBytes(dis.readInt());
				param[1] = GameHelper.swapBytes(dis.readInt()); // number of extra values
				param[2] = GameHelper.swapBytes(dis.readInt()); // x in cells
				param[3] = GameHelper.swapBytes(dis.readInt()); // y in cells
				// Extra values are stored from param[4] on, so an object may carry at most 26 of
				// them. More makes the store fail, and reading ends through the catch below.
				for (int k = 0; k < param[1]; ++k) {
					param[4 + k] = GameHelper.swapBytes(dis.readInt());
				}
				switch (streamType) {
					case 0:
					case 1: {
						if (groupStart == s) {
							hazardZones = new Hitbox[currentLength];
						}

						Hitbox hitbox = new Hitbox();
						hitbox.rect = new Rect();
						hitbox.rect.x = param[2] * cellSize;
						hitbox.rect.y = param[3] * cellSize;
						hitbox.rect.width = param[5] * cellSize;
						hitbox.rect.height = param[6] * cellSize;
						hitbox.type = param[4];
						hitbox.resource = param[7];
						hitbox.value = param[8];
						hitbox.interval = 0L;
						hitbox.lastTime = 0L;

						hazardZones[s - groupStart] = hitbox;
						break;
					}
					case 2: {
						if (groupStart == s) {
							// Six spare slots beyond the level's enemies stay null. The empty
							// default below keeps the same six.
							enemies = new Enemy[currentLength + 6];
						}

						int speed;
						// A speed of 0 in the data means the default of 25.
						if (param[5] != 0) {
							speed = param[5];
						} else {
							speed = 25;
						}

						Enemy enemy = new Enemy(param[7], param[2] * cellSize,
									  param[3] * cellSize,
									  param[6] != 0, true,
									  gameCanvas.getPlayer(),
									  gameCanvas,
									  (byte) param[4], (byte) param[8], speed,
									  false,
									  false);
						enemies[s - groupStart] = enemy;
						// preload the graphics of the object type
						switch (param[4]) {
							case 0:
								GameHelper.getSpriteStrip(76);
								break;
							case 1:
								GameHelper.getSpriteStrip(77);
								break;
							case 2:
								GameHelper.getSpriteStrip(78);
								break;
							case 3:
								GameHelper.getSpriteStrip(44);
								break;
							case 4:
								GameHelper.getSpriteStrip(247);
								break;
							case 5:
								GameHelper.getSpriteStrip(249);
								break;
							default:
								break;
						}
						break;
					}
					case 3: {
						if (groupStart == s) {
							pickups = new Actor[currentLength];
						}

						new Actor((byte) 0, 0, 235);
						byte kind = (byte) param[4];
						int spriteID = kind == 1 ? 233 : 235;
						Actor tops = new Actor(kind, param[5], spriteID);
						tops.bounds.x = param[2] * cellSize;
						tops.bounds.y = param[3] * cellSize;
						tops.bounds.width = GameHelper.getSpriteStrip(spriteID).getFrameWidth();
						tops.bounds.height = GameHelper.getSpriteStrip(spriteID).getFrameHeight();

						if (kind == 1) {
							tops.anchor = tops.bounds.y;
							tops.phase = 0;
						} else if (kind == 2) {
							// center within two tiles
							tops.bounds.x += (tileSize - (tops.bounds.width - tileSize)) / 2;
							tops.bounds.y += tileSize / 2;
						}

						pickups[s - groupStart] = tops;
						switch (param[5]) {
							case 1:
								GameHelper.getSpriteStrip(187);
								GameHelper.getSpriteStrip(211);
								GameHelper.getSpriteStrip(212);
								GameHelper.getSpriteStrip(213);
								GameHelper.getSpriteStrip(214);
								break;
							case 3:
								GameHelper.getSpriteStrip(202);
								GameHelper.getSpriteStrip(203);
								GameHelper.getSpriteStrip(204);
								GameHelper.getSpriteStrip(205);
								GameHelper.getSpriteStrip(206);
								GameHelper.getSpriteStrip(193);
								GameHelper.getSpriteStrip(194);
								GameHelper.getSpriteStrip(195);
								GameHelper.getSpriteStrip(196);
								GameHelper.getSpriteStrip(197);
								break;
							case 5:
								GameHelper.getSpriteStrip(188);
								GameHelper.getSpriteStrip(189);
								GameHelper.getSpriteStrip(190);
								GameHelper.getSpriteStrip(191);
								GameHelper.getSpriteStrip(192);
								GameHelper.getSpriteStrip(216);
								GameHelper.getSpriteStrip(219);
								GameHelper.getSpriteStrip(220);
								break;
							case 7:
								GameHelper.getSpriteStrip(215);
								break;
							case 9:
								GameHelper.getSpriteStrip(198);
								GameHelper.getSpriteStrip(199);
								GameHelper.getSpriteStrip(200);
								GameHelper.getSpriteStrip(201);
								GameHelper.getSpriteStrip(207);
								GameHelper.getSpriteStrip(208);
								GameHelper.getSpriteStrip(209);
								GameHelper.getSpriteStrip(210);
								break;
							default:
								break;
						}
						break;
					}
					case 4:
						this.safeZone = new Hitbox();
						safeZone.rect = new Rect();
						safeZone.rect.x = param[2] * cellSize;
						safeZone.rect.y = param[3] * cellSize;
						safeZone.rect.width = param[5] * cellSize;
						safeZone.rect.height = param[6] * cellSize;
						safeZone.type = param[4];
						safeZone.resource = 0;
						safeZone.value = 0;
						safeZone.interval = 0L;
						safeZone.lastTime = 0L;
						switch (param[4]) {
							case 0:
								GameHelper.getSpriteStrip(46);
								GameHelper.getSpriteStrip(47);
								GameHelper.getSpriteStrip(48);
								GameHelper.getSpriteStrip(49);
								GameHelper.getSpriteStrip(50);
								GameHelper.getSpriteStrip(51);
								GameHelper.getSpriteStrip(79);
								break;
							case 4:
								GameHelper.getSpriteStrip(242);
								GameHelper.getSpriteStrip(243);
								GameHelper.getSpriteStrip(244);
								GameHelper.getSpriteStrip(245);
								GameHelper.getSpriteStrip(246);
								GameHelper.getSpriteStrip(247);
								GameHelper.getSpriteStrip(248);
								GameHelper.getSpriteStrip(249);
								GameHelper.getSpriteStrip(17);
								GameHelper.getSpriteStrip(77);
								break;
							case 5:
								GameHelper.getSpriteStrip(53);
								GameHelper.getSpriteStrip(54);
								GameHelper.getSpriteStrip(55);
								GameHelper.getSpriteStrip(56);
								GameHelper.getSpriteStrip(57);
								GameHelper.getSpriteStrip(80);
								GameHelper.getSpriteStrip(81);
								break;
							case 6:
								GameHelper.getSpriteStrip(52);
								GameHelper.getSpriteStrip(82);
								GameHelper.getSpriteStrip(83);
								GameHelper.getSpriteStrip(84);
								GameHelper.getSpriteStrip(17);
								GameHelper.getSpriteStrip(76);
								GameHelper.getSpriteStrip(77);
								break;
							case 7:
								GameHelper.getSpriteStrip(58);
								GameHelper.getSpriteStrip(59);
								GameHelper.getSpriteStrip(60);
								GameHelper.getSpriteStrip(61);
								GameHelper.getSpriteStrip(85);
								GameHelper.getSpriteStrip(86);
								break;
							default:
								break;
						}
						break;
					case 5: {
						if (groupStart == s) {
							chains = new Actor[currentLength][];
						}

						// Each link is two cells wide and param[4] counts cells. Example: 8 gives
						// four links, with the first from image 221, two middle ones and the last
						// from 224. A param[4] below 2 gives an empty array, and the store of the
						// first link fails. A value of 2 or 3 gives one slot, where the last link
						// replaces the first.
						int rowCount = param[4] / 2;
						int originX = param[2] * cellSize;
						int tileWidth = cellSize * 2;
						int originY = param[3] * cellSize;
						int chain = s - groupStart;

						chains[chain] = new Actor[rowCount];
						// first link
						Actor pair = new Actor((byte) 3, rowCount, 221);
						pair.setFrame(1);
						pair.setTimer(-1L);
						pair.bounds.x = originX;
						pair.bounds.y = originY - cellSize / 4;
						pair.bounds.width = tileWidth;
						pair.bounds.height = GameHelper.getSpriteStrip(221).getFrameHeight();

						chains[chain][0] = pair;

						// middle links alternate between two images
						int i;
						for (i = 1; i < rowCount - 1; ++i) {
							int twister = 0;
							// Odd links use image 222, even ones 223.
							if ((i & 1) != 1) {
								twister = 1;
							}

							Actor tops = new Actor((byte) 3, 0, 222 + twister);
							tops.setFrame(0);
							tops.setTimer(-1L);
							tops.bounds.x = originX + i * tileWidth;
							tops.bounds.y = originY - cellSize / 4;
							tops.bounds.width = tileWidth;
							tops.bounds.height = GameHelper.getSpriteStrip(222 + twister).getFrameHeight();

							chains[chain][i] = tops;
						}

						// last link
						Actor tops = new Actor((byte) 3, 0, 224);
						tops.setFrame(0);
						tops.setTimer(-1L);
						tops.bounds.x = originX + (rowCount - 1) * tileWidth;
						tops.bounds.y = originY - cellSize / 4;
						tops.bounds.width = tileWidth;
						tops.bounds.height = GameHelper.getSpriteStrip(224).getFrameHeight();

						chains[chain][rowCount - 1] = tops;
						break;
					}
					case 6: {
						if (groupStart == s) {
							// Two spare slots beyond the level's zones stay null, matching the
							// default of two below.
							bgZones = new Hitbox[currentLength + 2];
						}

						Hitbox hitbox = new Hitbox();
						hitbox.rect = new Rect();
						hitbox.rect.x = param[2] * cellSize;
						hitbox.rect.y = param[3] * cellSize;
						hitbox.rect.width = cellSize * param[4];
						hitbox.rect.height = cellSize;
						hitbox.type = 0;
						hitbox.resource = 0;
						hitbox.value = 0;
						hitbox.interval = 0L;
						hitbox.lastTime = 0L;

						bgZones[s - groupStart] = hitbox;
						break;
					}
					case 7: {
						if (groupStart == s) {
							spikes = new Actor[currentLength];
						}

						Actor tops = new Actor((byte) 4, 0, 225);
						tops.bounds.x = param[2] * cellSize;
						tops.bounds.y = param[3] * cellSize;
						tops.bounds.width = GameHelper.getSpriteStrip(225).getFrameWidth();
						tops.bounds.height = GameHelper.getSpriteStrip(225).getFrameHeight();

						spikes[s - groupStart] = tops;
						break;
					}
					case 8: {
						if (groupStart == s) {
							triggerZones = new Hitbox[currentLength];
						}
						Hitbox hitbox = new Hitbox();
						hitbox.rect = new Rect();
						hitbox.rect.x = param[2] * cellSize;
						hitbox.rect.y = param[3] * cellSize;
						hitbox.rect.width = cellSize * param[4];
						hitbox.rect.height = cellSize;
						hitbox.type = param[5];
						hitbox.resource = param[6];
						hitbox.value = param[7];
						hitbox.interval = param[8];
						// Trigger zones start with lastTime -1 and keep param[8] as their interval
						// and param[9] as extra.
						hitbox.lastTime = -1L;
						hitbox.extra = param[9];
						triggerZones[s - groupStart] = hitbox;

						GameHelper.getSpriteStrip(param[6]);
						break;
					}
					case 9:
						goal = new Actor((byte) 5, param[4], 226);
						goal.bounds.x = param[2] * cellSize;
						goal.bounds.y = param[3] * cellSize;
						goal.anchor = param[5];
						break;
					case 10:
						exitZone = new Hitbox();
						exitZone.rect = new Rect();
						exitZone.rect.x = param[2] * cellSize;
						exitZone.rect.y = param[3] * cellSize;
						exitZone.rect.width = cellSize * param[4];
						exitZone.rect.height = cellSize;
						break;
					case 11:
						// a background turns off the tile renderer
						this.background.enabled = true;
						// With cameraFollow false, drawTiles draws tiles one by one over the
						// background, and updateCamera no longer moves the renderer.
						this.cameraFollow = false;

						background.mode = param[4];
						background.image = param[5];
						background.topRed = param[6];
						background.topGreen = param[7];
						background.topBlue = param[8];
						background.imageOffsetY = param[9];
						background.bottomRed = param[10];
						background.bottomGreen = param[11];
						background.bottomBlue = param[12];
						background.lowerImage = param[13];
						break;
					case 12:
						boundsMode = (byte) param[4];
						break;
					default:
						break;
				}
			}

			// Missing groups get empty arrays, so callers can loop without null checks. goal,
			// exitZone and safeZone stay null when absent.
			if (bgZones == null) {
				bgZones = new Hitbox[2];
			}
			if (triggerZones == null) {
				triggerZones = new Hitbox[0];
			}
			if (hazardZones == null) {
				hazardZones = new Hitbox[0];
			}
			if (spikes == null) {
				spikes = new Actor[0];
			}
			if (chains == null) {
				chains = new Actor[0][];
			}
			if (pickups == null) {
				pickups = new Actor[0];
			}
			if (enemies == null) {
				enemies = new Enemy[6];
			}

			effects = new Actor[5];

			dis.close();
			bais.close();

			GameHelper.clearEntry(mapData);
			System.gc();
		} catch (Exception ex) {
			// On a read failure the defaults after the loop are skipped, so arrays not created yet
			// stay null and the background may be only partly set up.
			try {
				dis.close();
				bais.close();
			} catch (Exception ex2) {
				System.out.println(
						"Couldn't even close the non-null streams: " +
						ex2);
			}

			System.out.println(
								"Error reading LevelMapData: " + ex);
		}
	}

	/**
	 * Returns where the character should appear in the visible part of the
	 * level: on the rightmost floor tile found there, or at a fixed position
	 * if there is a goal or no floor tile.
	 */
	public final Rect getSpawnPoint() {
		Rect calibrateDefaultSpawn = new Rect();
		calibrateDefaultSpawn.height = 1;
		calibrateDefaultSpawn.width = 1;

		Rect screenrect = getScreenRect();

		// visible area in tiles
		Rect requestorBox = screenrect;
		requestorBox.x /= tileSize;
		requestorBox.y /= tileSize;
		requestorBox.width /= tileSize;
		requestorBox.height /= tileSize;
		if (requestorBox.width > this.columns - 1) {
			requestorBox.width = this.columns - 1;
		}
		if (requestorBox.height > this.rows - 1) {
			requestorBox.height = this.rows - 1;
		}

		if (requestorBox.width > this.columns - 1) {
			requestorBox.width = this.columns - 1;
		}
		if (requestorBox.height > this.rows - 1) {
			requestorBox.height = this.rows - 1;
		}

		Rect discoveredSpawn = new Rect(-1, -1, 0, 0);
		// The break only leaves the row, so each lower row with a floor (flag 8) overwrites the
		// result. The spawn is the rightmost floor tile in the lowest visible row that has one.
		for (int j = requestorBox.y; j <= requestorBox.y + requestorBox.height; ++j) {
			for (int i = requestorBox.x + (requestorBox.width - 1);
							i >= requestorBox.x; --i) {// compare from right edge to left
				int index = i + (j * this.columns);
				if (index < (this.columns) * this.rows) {
					// Columns can be negative when a small level is centered, which gives negative
					// indexes.
					if (index >= 0) {
						if ((tiles[index].flags & 8) != 0) {
							discoveredSpawn.x = (i * this.tileSize);
							discoveredSpawn.y = (j * this.tileSize);
							break;
						}
					}
				}
			}
		}

		// With a goal the floor search is ignored. The spawn is three tiles right of and eight
		// tiles down from the screen's top left corner.
		if (goal != null) {
			Rect screen = this.getScreenRect();
			calibrateDefaultSpawn.x = screen.x + (this.getTileSize() *
												   3);
			calibrateDefaultSpawn.y = (screen.y + (this.getTileSize() *
													8));
		} else if (discoveredSpawn.x == -1 && discoveredSpawn.y == -1) {
			// Without a floor, the spawn is three tiles right of the screen's left edge, at the
			// level top.
			calibrateDefaultSpawn.x = getScreenRect().x + (this.getTileSize() *
								  3);
			calibrateDefaultSpawn.y = 0;
		} else {
			calibrateDefaultSpawn = discoveredSpawn;
		}
		return calibrateDefaultSpawn;
	}
}
