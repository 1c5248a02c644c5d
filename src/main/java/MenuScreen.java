/*
 * Builds, draws and drives the game's front-end screens: main menu, text pages, yes/no dialogs,
 * high scores, name entry, character and level select, language and sound pickers, logo, splash
 * and scrolling credits. The shared static screenType picks the behaviour, and every method
 * branches on it. The constructor stores screenType and calls init, which builds the layout boxes
 * for that screen. After that, paint redraws the current state each frame and update advances
 * timers and scrolling. keyPressed only stores a key; the next update passes it to handleKey,
 * which changes selections, writes settings or scores through GameHelper.writeRecord (record 0 for
 * the save game, record 1 for preferences), or leaves the screen through host.gotoScreen.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Each instance lays out one screen. screenType, langIds, langIndex, textFont and the three menu
 * indices are static, so building a new screen overwrites values that any older instance still
 * reads.
 */
final class MenuScreen implements Pausable, Entity {
    /**
     * handleKey rewrites quitIndex and itemCount to 5 and 6 when no more-games link is configured.
     * This matches the six-entry option array that paint builds in that case.
     */
    public static int moreGamesIndex = 5; // item number of more games
    public static int quitIndex = 6; // item number of quit
    public static int itemCount = 7; // total number of items in menu
    /**
     * Parallel to langIds and filled only by init for the language screen; its length is the
     * number of enabled languages.
     */
    private String[] langNames = null;
    /**
     * Maps each position in langNames back to its index in enabledLanguages, languageNames and the
     * language loader.
     */
    public static int[] langIds = null;
    /**
     * Position in langNames shown on the language screen; handleKey wraps it in both directions.
     */
    private int langSelected;
    /**
     * Language id confirmed on the language screen; paint and init pass it to getLinkText to
     * choose the link caption.
     */
    public static int langIndex = 0;
    // *****************************************************************
    // Menu screen variables (selection and container boxes)
    // *****************************************************************
    public static int screenType;                     // menu screen type
    /**
     * Main-menu list only: handleKey moves this so the selected row always stays inside the drawn
     * window of visibleRows rows.
     */
    private int firstVisible;                       // index of first visible menu item
    private int selected;                           // index of currently selected menu item
    /**
     * init computes this; above 1 the main menu draws a vertical list, otherwise a single-item
     * carousel with left and right arrows.
     */
    private int visibleRows;                        // number of visible rows in a menu
    /**
     * Reused per screen. It holds the constructor's mode, or the highest selectable level on level
     * select, or the chosen skin (0 or 1) on character select. On screen 16 it holds 0 when the
     * dialog comes from the main menu and any other value when it comes from the pause menu.
     */
    private int difficulty;
    /**
     * 0 means no and 1 means yes on dialogs, 2 means view more games on screen 16, and 4 on screen
     * 19 means an information box with no choices.
     */
    private byte optionState;                       // active option on dialog screens
    /**
     * Set by init for the quit dialog, logo and splash screens; paint and update subtract it from
     * elapsedMillis to time their phases.
     */
    private long startTime;                         // for timer calc on menu updates
    private SelectionBox selectionBox;              // the selection box
    private TextBox textBox;                        // box containing text
    private TextBox titleBox;                       // box containing title
    private TextBox secondBox;
    private NameEntry nameInput;
    /**
     * init sets this from canvas height; when true, several screens draw the logo at a third of
     * the height and centre their box at two thirds instead of the middle.
     */
    private boolean wideLayout;                     // enough room to show the logo above the box
    /**
     * Used as the level index (0..difficulty) on level select and as the y position of scrolling
     * text on the credit screens.
     */
    private int scrollOffset;                       // current position of multi-line text scrolling
    /**
     * y position of the second text block on the highscore credits screen; it starts 50 px below
     * the first block.
     */
    private int scrollLimit;                        // limit for multi-line text scrolling
    /**
     * On the splash screen this marks that the menu music has started, so it plays once. On screen
     * 9 it is set once the title has scrolled to mid-screen.
     */
    private boolean scrollDone;
    /**
     * Screen 5 only: true when the saved game's gameMode is 1, which chooses the heading text and
     * the upper half of the score table.
     */
    private boolean hardMode;
    public static GameFont textFont;                     // font for text elements
    protected Attachable host;
    private SpriteStrip titleLogo;                  // title logo
    /**
     * The four logo sprite sets are loaded only for character select: A and B are drawn when
     * difficulty is 0, C and D otherwise.
     */
    SpriteSet logoA;
    SpriteSet logoB;
    SpriteSet logoC;
    SpriteSet logoD;
    /**
     * The lengths of these arrays drive the wrap arithmetic in handleKey: sound mode cycles
     * through 0..1, and screen 16 cycles through three states.
     */
    private String[] offOnOptions = new String[] {"OFF", "MUSIC"};
    private String[] yesNoViewOptions = new String[] {"NO", "YES", "VIEW MORE GAMES"};
    private String[] yesNoOptions = new String[] {"NO", "YES"};
    // key sequence that grants extra lives on the main menu
    private int[] cheatCode = new int[] {0,0,1,1,2,3,2,3,12,14,10};
    /**
     * Number of leading cheatCode entries matched so far; main-menu init resets it to 0.
     */
    private int cheatIndex;

    /**
     * Builds the five-line text for one difficulty's table: entries 0–4 for normal, 5–9 for hard.
     * If the saved game's mode matches the table and its score is positive, that score is shown at
     * its rank without saving it. Example: table 500,400,300,200,100 and score 350 shows
     * 500,400,350,300,200.
     */
    private void fillHighscores(boolean hardMode, TextBox box) {
        // The SaveGame asset supplies the unsaved score, name and gameMode that may be merged into
        // the display.
        GameView view = (GameView)host.getAsset("SaveGame");
        SaveSettings prefs = (SaveSettings)this.host.getAsset("SavePrefs");
        // The slots hold new HighScore objects, so the name and score writes below change these
        // objects and leave prefs.entries untouched.
        HighScore[] highs = new HighScore[5];
        int offset = 0;
        if(hardMode) offset = 5;
        for(int i = offset; i < offset+5; i++) {
            highs[i-offset] = new HighScore(prefs.entries[i]);
        }
        // gameMode 1 pairs with the hard table and 0 with the normal table, so a score only
        // appears in the table of the mode it was earned in.
        if(view.gameMode == 1 && hardMode || view.gameMode == 0 && !hardMode) {
            // A zero or negative score is never shown, which keeps a fresh game out of the list.
            if (view.stats.score > 0) {
                String name = view.playerName;
                long score = view.stats.score;
                for (int h = 0; h < 5; h++) {
                    // The comparison uses >=, so a tie ranks the current score above the existing
                    // entry with the same score.
                    if (score >= highs[h].score) {
                        HighScore displaced = new HighScore(highs[h]);
                        highs[h].name = name;
                        highs[h].score = score;
                        // Entries shift down from the bottom so each one is copied before it is
                        // overwritten. With h=2, slot 4 takes slot 3, then slot 3 takes the
                        // displaced old slot 2.
                        for (int h2i = 4; h2i > h + 1; h2i--) {
                            highs[h2i] = new HighScore(highs[h2i - 1]);
                        }
                        // When h is 4 there is no slot below, so the displaced bottom entry simply
                        // drops off.
                        if (h + 1 < 5) {
                            highs[h + 1] = new HighScore(displaced);
                        }
                        break;
                    }
                }
            }
        }
        // s holds all text built so far; each pass rebuilds name from s plus the new line, then
        // stores it back into s.
        String s = "";
        // Each line is the rank, the name padded to 3 characters and the score right-aligned in 6
        // characters.
        for(int i = 0; i < 5; i++) {
            String name = s+(i+1)+". ";
            name += highs[i].name;
            // padding
            for(int j = 0; j < 3-highs[i].name.length(); j++) name += " ";
            String score = String.valueOf(highs[i].score);
            // Scores above 9999 show in thousands with integer division, so 123456 becomes 123K.
            // Only the local copy's score is changed.
            if(highs[i].score > 9999) {
                highs[i].score = highs[i].score / 1000;
                score = highs[i].score+"K";
            }
            while(score.length() < 6) score = " "+score;
            name += score;
            s = name+"\n";
            // Canvases taller than 146 px get a blank line between entries.
            if (GameHelper.getCanvasHeight() > 146) {
                s += "\n";
            }
        }
        box.setText(s);
    }

    /**
     * Inserts the saved game's score into the stored table for its gameMode (offset 5 for mode 1),
     * clears the score and name, and persists both records. Example: normal table
     * 500,400,300,200,100 and score 350 gives 500,400,350,300,200.
     */
    private void recordScore() {
        GameView view = (GameView)host.getAsset("SaveGame");
        SaveSettings prefs = (SaveSettings)host.getAsset("SavePrefs");
        // gameMode 1 uses entries 5–9 and any other value uses entries 0–4.
        int offset = view.gameMode == 1 ? 5 : 0;
        for(int i = offset; i < 5+offset; i++) {
            // The comparison is strict, so a score equal to an entry ranks below it; only the
            // first entry it beats takes the new score.
            if(view.stats.score > prefs.entries[i].score) {
                // Copies from the bottom slot of this half upward, so the entry at 4+offset is
                // lost and slot i is free for the new score.
                for (int h2i = 4+offset; h2i > i; h2i--) {
                    prefs.entries[h2i].score = prefs.entries[h2i-1].score;
                    prefs.entries[h2i].name = prefs.entries[h2i-1].name;
                }
                prefs.entries[i].score = view.stats.score;
                prefs.entries[i].name = view.playerName;
                break;
            }
        }
        // The score and name are reset after recording, so both records below are written with the
        // cleared save game.
        view.stats.score = 0;
        view.playerName = "KDE";
        // Record 0 holds the save game and record 1 the preferences. A failed write is only
        // printed, and the in-memory changes stay.
        try {
            GameHelper.writeRecord(0, view.serialize());
            GameHelper.writeRecord(1, prefs.serialize());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * host is stored before init runs because init and its helpers read this.host. screenType must
     * be set first because init branches on it. mode lands in difficulty, which some screens then
     * overwrite.
     */
    public MenuScreen(Attachable host, int menuScreen, int mode) {
        // this.host is still null during construction, so the passed host is always stored here.
        if(this.host == null)  this.host = host;

        screenType = menuScreen;
        difficulty = mode;

        init(host);
    }

    /**
     * Clears the box, timer and flag fields, then builds the layout and state for the current
     * screenType. The last block sets the hint, status and creditsRunning flag for that screen.
     * Screen types not listed, such as 11, only get the reset and the default hint.
     */
    public final void init(Attachable owner) {
        textFont = GameHelper.getFont(1);
        
        ResourceCache.setEntryEnabled(1, false);
        titleLogo = GameHelper.getSpriteStrip(3);
        
        // Clearing the boxes and timer keeps state from a screen this instance showed before from
        // leaking into the new one.
        selectionBox = null;
        textBox = null;
        startTime = 0;
        scrollDone = false;

        // calculate optimal row count:
        // two thirds of the screen height minus the 2 up/down arrows,
        // divided by the height of one selection box row
        visibleRows =
                ((GameHelper.getCanvasHeight()*2/3 -
                ((GameHelper.getSpriteStrip(170).getHeight() + 2) * 2)) /
                (textFont.getHeight() + 6 - 1 +
                (GameHelper.getSpriteStrip(90).getHeight() * 2) + 2));
        // visibleRows is two thirds of the height, minus two arrow heights plus 2 px each, divided
        // by one row's height (font + 5 + two frame heights + 2). Example: height 320, arrow 8,
        // font 12, frame 4 gives (213 − 20) / 27 = 7 rows. Very short screens can give 0; clamping
        // to 1 makes them use the carousel.
        if(visibleRows == 0) visibleRows = 1;

        wideLayout = false;
        // The screen counts as wide when it fits two frame heights, a third of the canvas and 14
        // text rows. Example: 320 px with frame 4 and font 12 needs 8 + 106 + 168 = 282, so it is
        // wide.
        if(GameHelper.getCanvasHeight() >= ((GameHelper.getSpriteStrip(90).getHeight()*2) + GameHelper.getCanvasHeight()/3 + (textFont.getHeight()*14))) {
            wideLayout = true;
        }
        
        // The logo sets are released on every init; only character select loads them again.
        logoA = null;
        logoB = null;
        logoC = null;
        logoD = null;

        if (screenType == 12) { // highscores
            host.getAsset("SaveGame");
            GameView view = new GameView();
            try {
                // A failed read of record 0 is only logged; the screen is still built.
                view.deserialize(GameHelper.readRecord(0));
            }
            catch (Exception e) { System.out.println("Could not load savegame in init highscores: "+e); }
            
            // create bounding box for selectionBox
            Rect screenRect = new Rect(GameHelper.getScreenRect());
            // Insets the rectangle by the frame sprite on each side. The width shrinks by twice
            // the new x, which is twice the sprite width when the screen rect starts at 0.
            // Example: width 240 and sprite 6 give x 6 and width 228.
            screenRect.x += GameHelper.getSpriteStrip(90).getWidth();
            screenRect.y += GameHelper.getSpriteStrip(90).getHeight();
            screenRect.width -= (screenRect.x*2);
            screenRect.height -= (screenRect.y*2);

            // create selectionBox for highscores
            selectionBox = new SelectionBox(screenRect, 90,91,92,false,0);
            
            // Created without text at 16 characters wide; fillHighscores fills it with the normal
            // table, not the hard one.
            titleBox = new TextBox(null, 16*GameHelper.getFont(1).getCharWidth(), GameHelper.getFont(1));
            // fill text for scores and set to textBox
            fillHighscores(false, titleBox);
        }
        else if (screenType == 17) { // language selection
            // A box 15 characters wide and three text rows plus 9 px tall, centred on the canvas.
            Rect rect = new Rect();
            rect.width = (textFont.getCharWidth() * 15);
            rect.height = ((textFont.getHeight() * 3) + 9);
            rect.x = ((GameHelper.getCanvasWidth() / 2) - (rect.width / 2));
            rect.y = ((GameHelper.getCanvasHeight() / 2) - (rect.height / 2));

            selectionBox = new SelectionBox(rect, 90,91,92,false,0);
            // The first pass counts enabled languages so both arrays are sized exactly. The second
            // pass fills them. Example: enabled {true,false,true} gives langIds {0,2}.
            int langCount = 0;
            for(int x = 0; x < TextLookup.getInstance().enabledLanguages.length; x++) {
                if(TextLookup.getInstance().enabledLanguages[x] == true) langCount++;
            }
            langNames = new String[langCount];
            langIds = new int[langCount];
            int ptr = 0;
            for(int x = 0; x < TextLookup.getInstance().enabledLanguages.length; x++) {
                if(TextLookup.getInstance().enabledLanguages[x] == true) {
                    langNames[ptr] = TextLookup.languageNames[x];
                    langIds[ptr] = x;
                    ptr++;
                }
            }
        }
        else if (screenType == 18) { // sound selection at startup
            Rect rect = new Rect();
            rect.width = (textFont.getCharWidth() * 15);
            rect.height = ((textFont.getHeight() * 3) + 9);
            rect.x = ((GameHelper.getCanvasWidth() / 2) - (rect.width / 2));
            rect.y = ((GameHelper.getCanvasHeight() / 2) - (rect.height / 2));

            selectionBox = new SelectionBox(rect, 90,91,92,false,0);
        }
        else if (screenType == 0) // main menu
        {
            // Each time the main menu is built, cheat progress resets and the host's save game
            // goes back to 6 lives.
            cheatIndex = 0;
            ((GameHost)host).saveGame.stats.lives = 6;
            // assign selectionBox to available space
            Rect screenRect = new Rect();
            // A single row one character line tall (font height + 5) and 15 characters wide, which
            // paint repositions for each menu row.
            screenRect.width = (textFont.getCharWidth() * 15);
            screenRect.height = ((textFont.getHeight() + 6) - 1); // see font padding variable
            
            // Centred at three quarters of the height, but never higher than 25 px below the logo
            // height. Example: height 320, row 17, logo 60 gives y 232, which is above the limit
            // of 85 and stays.
            screenRect.y = ((GameHelper.getCanvasHeight()*3/4) - (screenRect.height/2));
            if(screenRect.y < (titleLogo.getHeight() + 25)) screenRect.y = (titleLogo.getHeight() + 25);
            
            screenRect.x = ((GameHelper.getCanvasWidth() / 2) - (screenRect.width / 2));
            selectionBox = new SelectionBox(screenRect, 90,91,92,false,0);
            
            // reset selection and first visible menu item
            selected = 0;
            // The main menu always opens on the first item with the window at the top.
            firstVisible = 0;

            // resets any highlighted item that where during menus
            ((GameHost)host).highlight = -1;
        } else if (screenType == 1 || screenType == 2 || screenType == 15) { // text screens
            // create bounding box for selectionBox
            Rect screenRect = new Rect(GameHelper.getScreenRect());
            screenRect.x += GameHelper.getSpriteStrip(90).getWidth();
            screenRect.y += GameHelper.getSpriteStrip(90).getHeight();
            screenRect.width -= (screenRect.x*2);
            screenRect.height -= (screenRect.y*2);

            selectionBox = new SelectionBox(
                    screenRect, 90,91,92,false,0);
            // create container for texts
            textBox = new TextBox(screenRect, 16777215, 0, GameHelper.getFont(1));
            // Screen 1 shows string 22 in promo mode, otherwise strings 1 and 2 around the link
            // caption. Screen 15 shows string 0. Screen 2 shows the app name, version and string
            // 3.
            if(screenType == 1) {
                if(GameHost.promoMode) textBox.setText(TextLookup.getInstance().getString(22));
                else textBox.setText(TextLookup.getInstance().getString(1)+TextLookup.getInstance().getLinkText(langIndex, GameHost.promoMode)+TextLookup.getInstance().getString(2));
            }
            else if(screenType == 15) {
                textBox.setText(TextLookup.getInstance().getString(0));
            }
            else {
                String s = (Config.appName+"\n"
                    + TextLookup.getInstance().getString(7)+" "
                    + Config.appVersion+"\n\n"
                    + TextLookup.getInstance().getString(3));
                textBox.setText(s);
            }
        } else if (screenType == 3) { // sound options
            // A three-row box centred on the canvas; paint draws the title above its top edge and
            // the choices inside.
            Rect screenRect = new Rect();
            screenRect.width = (textFont.getCharWidth() * 15);
            screenRect.height = ((textFont.getHeight() * 3) + 9);
            screenRect.x = (GameHelper.getCanvasWidth() / 2) - (screenRect.width / 2);
            screenRect.y = (GameHelper.getCanvasHeight() / 2) - (screenRect.height / 2);
            selectionBox = new SelectionBox(screenRect, 90,91,92,false,0);
        } else if (screenType == 4) { // quit confirmation
            // The box is 11 characters by 9 rows. The dialog opens with optionState 1, so paint
            // first shows string 30, and sound 155 plays once on entry.
            Rect screenRect = new Rect();
            screenRect.width = (textFont.getCharWidth() * 11);
            screenRect.height = (textFont.getHeight() * 9);
            screenRect.y = (GameHelper.getCanvasHeight() / 2) - (screenRect.height / 2);
            screenRect.x = (GameHelper.getCanvasWidth() / 2) - (screenRect.width / 2);
            selectionBox = new SelectionBox(screenRect, 90,91,92,false,0);
            startTime = GameHelper.elapsedMillis();
            optionState = 1;
            ((GameHost)host).highlight = -1;
            
            GameHelper.playSound(155, 1, false);
        }
        else if (screenType == 5) {
            // Screen 5 takes its mode from the host's save game and opens on optionState 1.
            hardMode = ((GameHost)host).saveGame.gameMode == 1;
            Rect screenRect = new Rect();
            screenRect.width = (textFont.getCharWidth() * 11);
            screenRect.height = (textFont.getHeight() * 7);
            screenRect.y = (GameHelper.getCanvasHeight() / 2) - (screenRect.height / 2);
            screenRect.x = (GameHelper.getCanvasWidth() / 2) - (screenRect.width / 2);
            selectionBox = new SelectionBox(screenRect, 90,91,92,false,0);
            optionState = 1;
        }
        else if (screenType == 6) { // level select
            // difficulty becomes the highest level index the player may pick. With all levels
            // unlocked that is 6, the last of the seven entries in the level tables; otherwise it
            // is the saved checkpoint.
            GameView view = ((GameHost)host).saveGame;

            if (Config.allLevelsUnlocked)
            {
                difficulty = 6;
            }
            else {
                difficulty = view.checkpoint;
            }

            // set scroll start position
            scrollOffset = 0;

            // create bounding box for selectionBox
            Rect screenRect = new Rect();
            // Box width is the width of string 55 in font 0 plus 12 px.
            screenRect.width = GameHelper.getFont(0).stringWidth(TextLookup.getInstance().getString(55));
            screenRect.width += 12;

            screenRect.height = (textFont.getHeight() * 8);

            // With room for the logo the box centres at two thirds of the height, below the logo;
            // otherwise at the middle of the canvas.
            screenRect.y = ((wideLayout) ? ((GameHelper.getCanvasHeight() * 2/3) - (screenRect.height / 2)) : ((GameHelper.getCanvasHeight() / 2) - (screenRect.height / 2)));
            screenRect.x = (GameHelper.getCanvasWidth() / 2) - (screenRect.width / 2);

            // create selectionBox for menu
            selectionBox = new SelectionBox(
                    screenRect, 90,91,92,false,0);
        }
        else if (screenType == 13) { // name entry
            // create bounding box for selectionBox
            Rect screenRect = new Rect();
            screenRect.width = (textFont.getCharWidth() * 15);
            screenRect.height = (textFont.getHeight() * 11);
            screenRect.y = ((wideLayout) ? ((GameHelper.getCanvasHeight() * 2/3) - (screenRect.height / 2)) : ((GameHelper.getCanvasHeight() / 2) - (screenRect.height / 2)));
            screenRect.x = (GameHelper.getCanvasWidth() / 2) - (screenRect.width / 2);

            // create bounding box for nameEntry
            Rect nameEntryRect = new Rect(screenRect);
            nameEntryRect.height = 12;
            nameEntryRect.y += (textFont.getHeight() * 6);
            nameEntryRect.width = (textFont.getCharWidth() * 4);
            nameEntryRect.x = screenRect.x+((screenRect.width/2)-(nameEntryRect.width/2)); // center horizontally
            // create selectionBox for menu
            selectionBox = new SelectionBox(
                    screenRect, 90,91,92,false,0);
            // create text input field
            nameInput = new NameEntry(nameEntryRect, 3, 0, 170);
            selected = 0;
        }
        else if (screenType == 14) { // character select
            // Loads both skins' sprite pairs up front so left/right in handleKey only flips
            // difficulty without loading.
            logoA = new SpriteSet();
            logoA.load(10);
            logoB = new SpriteSet();
            logoB.load(11);
            logoC = new SpriteSet();
            logoC.load(72);
            logoD = new SpriteSet();
            logoD.load(73);

            Rect screenRect = new Rect();
            screenRect.width = (textFont.getCharWidth() * 15);

            // Canvases under 128 px get a 12-row box, others 14 rows.
            if(GameHelper.getCanvasHeight() < 128)
                screenRect.height = (textFont.getHeight() * 12);
            else
                screenRect.height = (textFont.getHeight() * 14);

            screenRect.y = (wideLayout) ? ((GameHelper.getCanvasHeight() * 2/3) - (screenRect.height / 2)) : ((GameHelper.getCanvasHeight() / 2) - (screenRect.height / 2));
            screenRect.x = (GameHelper.getCanvasWidth() / 2) - (screenRect.width / 2);

            selectionBox = new SelectionBox(screenRect, 90,91,92,false,0);
        }
        else if (screenType == 7) { // intro logos
            // Starts the logo timer that paint and update use for the 200 ms and 2000 ms marks.
            startTime = GameHelper.elapsedMillis();
        }
        else if (screenType == 10) { // splash
            // Starts the splash timer, stops any playing sound and sets soundId to -1.
            startTime = GameHelper.elapsedMillis();
            GameHelper.stopSound(false);
            GameHelper.soundId = -1;
        }
        else if (screenType == 16) { // quit confirmation with more games
            // The dialog defaults to optionState 1. Outside promo mode with moreGamesOnQuit set,
            // and when opened from the main menu (difficulty 0), it starts on option 2 instead.
            // The title text is string 32 from the main menu and 33 otherwise.
            Rect screenRect = new Rect();
            screenRect.width = (textFont.getCharWidth() * 15);
            screenRect.height = (textFont.getHeight() * 7);
            screenRect.y = (GameHelper.getCanvasHeight() / 2) - (screenRect.height / 2);
            screenRect.x = (GameHelper.getCanvasWidth() / 2) - (screenRect.width / 2);
            selectionBox = new SelectionBox(screenRect, 90,91,92,false,0);
            optionState = 1;
            if(!GameHost.promoMode && Config.moreGamesOnQuit) {
                if(difficulty == 0) optionState = 2;
            }
            else if(!Config.moreGamesOnQuit) {
                optionState = 1;
            }
            String s;
            if(difficulty == 0) s = TextLookup.getInstance().getString(32);
            else s = TextLookup.getInstance().getString(33);
            titleBox = new TextBox(s, selectionBox.getRect().width, textFont);
        }
        else if (screenType == 19) { // more games
            // The box is the canvas width minus 20 px. In promo mode with a link, the title and
            // button texts depend on whether quit was requested. In promo mode without a link,
            // optionState 4 turns the dialog into a notice. Outside promo mode string 34 is shown.
            Rect screenRect = new Rect();
            screenRect.width = GameHelper.getCanvasWidth() - 20;

            optionState = 1;
            if(GameHost.promoMode) {
                if(Config.moreGamesEnabled && Config.moreGamesUrl != null) {
                    if(GameHost.quitRequested) {
                        titleBox = new TextBox(TextLookup.getInstance().getString(20), screenRect.width, textFont);
                        yesNoOptions[0] = TextLookup.getInstance().getString(14);
                        yesNoOptions[1] = TextLookup.getInstance().getString(18);
                    }
                    else {
                        titleBox = new TextBox(TextLookup.getInstance().getString(17), screenRect.width, textFont);
                        yesNoOptions[0] = TextLookup.getInstance().getString(21);
                        yesNoOptions[1] = TextLookup.getInstance().getString(18);
                    }
                }
                else {
                    titleBox = new TextBox(TextLookup.getInstance().getString(16), screenRect.width, textFont);
                    yesNoOptions[0] = TextLookup.getInstance().getString(14);
                    yesNoOptions[1] = TextLookup.getInstance().getString(14);
                    optionState = 4;
                }
            }
            else {
                titleBox = new TextBox(TextLookup.getInstance().getString(34), screenRect.width, textFont);
            }
            // Height is the wrapped title text plus two text rows; the second of those rows holds
            // the choice line paint draws near the bottom.
            screenRect.height = titleBox.textHeight + 2 * textFont.getHeight();
            screenRect.y = (GameHelper.getCanvasHeight() / 2) - (screenRect.height / 2);
            screenRect.x = (GameHelper.getCanvasWidth() / 2) - (screenRect.width / 2);
            selectionBox = new SelectionBox(screenRect, 90,91,92,false,0);
        }
        else if (screenType == 8) { // credits
            // Credits start with the text block just below the bottom edge (scrollOffset = canvas
            // height); update moves it up one pixel per tick.
            GameHelper.getScreenRect();
            // create container for scrolling text (title)
            titleBox = new TextBox(TextLookup.getInstance().getString(5), GameHelper.getCanvasWidth(), GameHelper.getFont(0));
            // set scroll start position
            scrollOffset = GameHelper.getCanvasHeight();
            // Credit music (sound 157) starts when the screen is built.
            GameHelper.playSound(157, -1, false);
        } else if (screenType == 9) { // scrolling highscore credits
            // recordScore runs first, so the score is saved and cleared before the end credits
            // show. secondBox starts 50 px below where the title starts.
            recordScore();
            GameHelper.getScreenRect();
            // create containers for scrolling text
            titleBox = new TextBox(TextLookup.getInstance().getString(4), GameHelper.getCanvasWidth(), GameHelper.getFont(1));
            secondBox = new TextBox(TextLookup.getInstance().getString(0), GameHelper.getCanvasWidth(), GameHelper.getFont(1));
            // set scroll start position
            scrollOffset = GameHelper.getCanvasHeight();
            scrollLimit = scrollOffset + 50;
            GameHelper.playSound(154, -1, false);
        }
        // Only screen 9 sets creditsRunning to true. Screens 0, 17 and 18 clear it, and every
        // other screen leaves it as it was.
        if(screenType == 0) {
            GameHelper.showHint(TextLookup.getInstance().getString(14));
            GameHelper.showStatus(null);
            Config.creditsRunning = false;
        }
        else if(screenType == 9) {
            GameHelper.showHint(null);
            GameHelper.showStatus(TextLookup.getInstance().getString(35));
            Config.creditsRunning = true;
        }
        else if(screenType == 17) {
            GameHelper.showHint(null);
            GameHelper.showStatus("OK");
            Config.creditsRunning = false;
        }
        else if(screenType == 18) {
            GameHelper.showHint(null);
            GameHelper.showStatus(TextLookup.getInstance().getString(35));
            Config.creditsRunning = false;
        }
        else if(screenType == 7 || screenType == 10 || screenType == 8) {
            GameHelper.showHint(null);
            GameHelper.showStatus(null);
        }
        else if(screenType == 19) {
            if(GameHost.promoMode && GameHost.quitRequested) {
                GameHelper.showHint(TextLookup.getInstance().getString(14));
                GameHelper.showStatus(null);
            }
            else {
                GameHelper.showHint(TextLookup.getInstance().getString(36));
                GameHelper.showStatus(null);
            }
        }
        else {
            GameHelper.showHint(TextLookup.getInstance().getString(36));
            GameHelper.showStatus(null);
        }
    }

    /**
     * Clears the whole canvas to black, then draws only the current screenType's elements; types
     * with no branch stay black.
     */
    public final void paint(Graphics g) {
        // fill background with black
        g.setColor(0x00000000);
        g.fillRect(0, 0, GameHelper.getCanvasWidth(), GameHelper.getCanvasHeight());
        
        // Rebuilds each frame the same inset rectangle that init used for the box, to place the
        // heading and the table.
        if (screenType == 12) // highscores
        {
            if(wideLayout) {
                titleLogo.drawFrame(g, GameHelper.getCanvasWidth()/2, GameHelper.getCanvasHeight()/3 - titleLogo.getHeight(), 0, Graphics.TOP | Graphics.HCENTER);
            }
            int fontHeight = GameHelper.getFont(1).getHeight();
            // create bounding box for selectionBox
            Rect screenRect = new Rect(GameHelper.getScreenRect());
            screenRect.x += GameHelper.getSpriteStrip(90).getWidth();
            screenRect.y += GameHelper.getSpriteStrip(90).getHeight();
            screenRect.width -= (screenRect.x*2);
            screenRect.height -= (screenRect.y*2);

            selectionBox.draw(g, false);
            Rect shadowRect = new Rect();
            shadowRect.y = screenRect.y;
            shadowRect.height = (fontHeight + 4);
            shadowRect.width = (GameHelper.getFont(1).getCharWidth() * 6);
            shadowRect.x = ((GameHelper.getCanvasWidth()/2)-shadowRect.width);
            g.setColor(0x00C8C800);
            // Heading string 37 is drawn in font 0 two pixels below the inset top; the table
            // starts three font heights below the inset top.
            GameHelper.getFont(0).drawWrapped(g, selectionBox.getRect().width, TextLookup.getInstance().getString(37), GameHelper.getCanvasWidth()/2, shadowRect.y+2, Graphics.TOP | Graphics.HCENTER);
            // draw title box
            titleBox.drawAt(g, GameHelper.getCanvasWidth()/2, screenRect.y+(fontHeight*3), Graphics.TOP | Graphics.HCENTER);
        }
        else if (screenType == 17) { // language selection
            // Shows only the current language name, centred, with arrow frames 2 and 3 centred on
            // the left and right edges of the box.
            selectionBox.draw(g, false);
            textFont.getHeight();
            textFont.drawString(
                    g,
                    langNames[langSelected],
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y+(selectionBox.getRect().height/2),
                    Graphics.VCENTER | Graphics.HCENTER);

            // draw arrows
            GameHelper.getSpriteStrip(170).drawFrame(
                    g,
                    selectionBox.getRect().x,
                    selectionBox.getRect().y+(selectionBox.getRect().height/2),
                    2,
                    Graphics.VCENTER | Graphics.HCENTER);

            GameHelper.getSpriteStrip(170).drawFrame(
                    g,
                    selectionBox.getRect().x+selectionBox.getRect().width,
                    selectionBox.getRect().y+(selectionBox.getRect().height/2),
                    3,
                    Graphics.VCENTER | Graphics.HCENTER);
        } else if (screenType == 18) { // sound selection at startup
            // String 38 is drawn at the box top. Arrows frame the mode row only while selected is
            // 0, and handleKey's startup-sound branch never changes selected.
            selectionBox.draw(g, false);
            
            int fontHeight = textFont.getHeight();
            textFont.drawWrapped(
                    g,
                    selectionBox.getRect().width,
                    TextLookup.getInstance().getString(38),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y+5,
                    Graphics.VCENTER | Graphics.HCENTER);

            if(selected == 0) {
                GameHelper.getSpriteStrip(170).drawFrame(g, selectionBox.getRect().x,
                    selectionBox.getRect().y+5+10+fontHeight,
                    2,
                    Graphics.VCENTER | Graphics.HCENTER);

                // draw the frame's right arrow
                GameHelper.getSpriteStrip(170).drawFrame(g,
                    selectionBox.getRect().x+selectionBox.getRect().width,
                    selectionBox.getRect().y+5+10+fontHeight,
                    3,
                    Graphics.VCENTER | Graphics.HCENTER);
            }

            // Sound mode 0 shows string 26 and mode 1 shows string 27, wrapped between the arrows.
            if (GameHelper.getSoundMode() == 0) {
                textFont.drawWrapped(
                    g,
                    selectionBox.getRect().width - (2*GameHelper.getSpriteStrip(170).getWidth()),
                    TextLookup.getInstance().getString(26),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y+5+5+fontHeight,
                    Graphics.TOP | Graphics.HCENTER);
            }
            else if (GameHelper.getSoundMode() == 1) {
                textFont.drawWrapped(
                    g,
                    selectionBox.getRect().width - (2*GameHelper.getSpriteStrip(170).getWidth()),
                    TextLookup.getInstance().getString(27),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y+5+5+fontHeight,
                    Graphics.TOP | Graphics.HCENTER);
            }
        }
        else if (screenType == 0) // main menu
        {
            // assign menu strings
            int j = 0;
            // Order is strings 8, 9, 10, 11 and 13, then the link caption if configured, then
            // string 14 last. Its index (5 or 6) matches quitIndex after handleKey adjusts it.
            String [] options = new String [(Config.moreGamesEnabled && Config.moreGamesUrl != null) ? 7 : 6];
            options[j] = TextLookup.getInstance().getString(8);
            options[++j] = TextLookup.getInstance().getString(9);
            options[++j] = TextLookup.getInstance().getString(10);
            options[++j] = TextLookup.getInstance().getString(11);
            options[++j] = TextLookup.getInstance().getString(13);
            if(Config.moreGamesEnabled && Config.moreGamesUrl != null) options[++j] = TextLookup.getInstance().getLinkText(langIndex, GameHost.promoMode);
            options[++j] = TextLookup.getInstance().getString(14);

            int curY = 0;
            int curX = 0;

            // With more than one row the menu is a vertical list under the logo; otherwise a
            // single selected entry is drawn between side arrows.
            if(visibleRows > 1) {
                titleLogo.drawFrame(g, GameHelper.getCanvasWidth()/2, GameHelper.getCanvasHeight()/3 - titleLogo.getHeight(), 0, Graphics.TOP | Graphics.HCENTER);
                // The promo caption (string 23) sits in the top-left corner in both layouts.
                if(GameHost.promoMode) {
                    textFont.drawString(g, TextLookup.getInstance().getString(23), 2, 2, Graphics.TOP);
                }
                // get top y position
                curY = GameHelper.getCanvasHeight()/3 + GameHelper.getSpriteStrip(90).getHeight() + 2 + GameHelper.getSpriteStrip(170).getHeight();
                // get top x position
                curX = selectionBox.getRect().x;

                // draw the frame's up arrow
                GameHelper.getSpriteStrip(170).drawFrame(
                        g,
                        GameHelper.getCanvasWidth()/2,
                        (curY-(GameHelper.getSpriteStrip(170).getHeight()+GameHelper.getSpriteStrip(90).getHeight())),
                        0,
                        Graphics.VCENTER | Graphics.HCENTER);

                // iterate over menu options
                for(int i = firstVisible; i < firstVisible+visibleRows; i++) {
                    // The first row starts at a third of the height plus one frame and one arrow
                    // height. Each row reads options[i], so firstVisible + visibleRows must stay
                    // within the option count, which handleKey maintains while moving the
                    // selection.
                    selectionBox.setPosition(curX, curY);
                    // draw selectionBox & text
                    selectionBox.draw(g, (i == selected));
                    // Each entry is centred in its row box, and the box is highlighted when its
                    // index equals selected.
                    textFont.drawString(g, options[i],
                            selectionBox.getRect().x+(selectionBox.getRect().width/2),
                            selectionBox.getRect().y+(selectionBox.getRect().height/2),
                            Graphics.VCENTER|Graphics.HCENTER);
                    // move top left Y of next selectionBox
                    curY += (selectionBox.getRect().height + (GameHelper.getSpriteStrip(90).getHeight()*2)+2);
                }

                // draw the frame's down arrow
                GameHelper.getSpriteStrip(170).drawFrame(
                        g,
                        GameHelper.getCanvasWidth()/2,
                        (curY-2),
                        1,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
            else {
                // The logo is drawn lower here (centred on the one-third line) because there is no
                // list under it.
                titleLogo.drawFrame(g, GameHelper.getCanvasWidth()/2, GameHelper.getCanvasHeight()/3-titleLogo.getHeight()/2, 0, Graphics.TOP | Graphics.HCENTER);
                if(GameHost.promoMode) {
                    textFont.drawString(g, TextLookup.getInstance().getString(23), 2, 2, Graphics.TOP);
                }
                selectionBox.draw(g, false);

                // draw the frame's left arrow
                GameHelper.getSpriteStrip(170).drawFrame(
                        g,
                        selectionBox.getRect().x,
                        selectionBox.getRect().y+(selectionBox.getRect().height/2),
                        2,
                        Graphics.VCENTER | Graphics.HCENTER);

                // draw the frame's right arrow
                GameHelper.getSpriteStrip(170).drawFrame(g,
                        selectionBox.getRect().x+selectionBox.getRect().width,
                        selectionBox.getRect().y+(selectionBox.getRect().height/2),
                        3,
                        Graphics.VCENTER | Graphics.HCENTER);

                // The selected entry wraps within the box width minus 20 px so its text clears the
                // side arrows.
                textFont.drawWrapped(
                        g,
                        selectionBox.getRect().width-20,
                        options[selected],
                        selectionBox.getRect().x+(selectionBox.getRect().width/2),
                        selectionBox.getRect().y+(selectionBox.getRect().height/2),
                        Graphics.VCENTER|Graphics.HCENTER);
            }
        }
        else if (screenType == 1 || screenType == 2 || screenType == 15) // text screens
        {
            // Text screens draw the frame box and then the scrollable text box that handleKey
            // moves.
            selectionBox.draw(g, false);
            textBox.paint(g);
        }
        else if (screenType == 3) { // sound options
            selectionBox.draw(g, false);
            Rect dialogRect = new Rect();
            dialogRect.width = GameHelper.getCanvasWidth() - 20;

            int fontHeight = textFont.getHeight();

            // String 39 is drawn 3 px above the box top as its title.
            textFont.drawString(
                    g,
                    TextLookup.getInstance().getString(39),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y-3,
                    Graphics.TOP | Graphics.HCENTER);

            // Arrows around the first row show only while selected is 0, marking the sound-mode
            // row as active.
            if(selected == 0) {
                GameHelper.getSpriteStrip(170).drawFrame(g, selectionBox.getRect().x,
                    selectionBox.getRect().y+5+fontHeight,
                    2,
                    Graphics.TOP | Graphics.HCENTER);

                // draw the frame's right arrow
                GameHelper.getSpriteStrip(170).drawFrame(g,
                    selectionBox.getRect().x+selectionBox.getRect().width,
                    selectionBox.getRect().y+5+fontHeight,
                    3,
                    Graphics.TOP | Graphics.HCENTER);
            }

            if (GameHelper.getSoundMode() == 0) {
                textFont.drawWrapped(
                    g,
                    selectionBox.getRect().width - (2*GameHelper.getSpriteStrip(170).getWidth()),
                    TextLookup.getInstance().getString(26),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y+5+fontHeight,
                    Graphics.TOP | Graphics.HCENTER);
            }
            else if (GameHelper.getSoundMode() == 1) {
                textFont.drawWrapped(
                    g,
                    selectionBox.getRect().width - (2*GameHelper.getSpriteStrip(170).getWidth()),
                    TextLookup.getInstance().getString(27),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y+5+fontHeight,
                    Graphics.TOP | Graphics.HCENTER);
            }
            SaveSettings holder = (SaveSettings)this.host.getAsset("SavePrefs");
            // The second row's arrows appear only when savedScore is above 1 and the first row is
            // not selected; handleKey uses the same savedScore test to allow moving between rows.
            if (holder.savedScore > 1 && selected != 0) {
                GameHelper.getSpriteStrip(170).drawFrame(g, selectionBox.getRect().x,
                    selectionBox.getRect().y+6+(fontHeight*3)+(fontHeight/2),
                    2,
                    Graphics.VCENTER | Graphics.HCENTER);

                // draw the frame's right arrow
                GameHelper.getSpriteStrip(170).drawFrame(g,
                    selectionBox.getRect().x+selectionBox.getRect().width,
                    selectionBox.getRect().y+6+(fontHeight*3)+(fontHeight/2),
                    3,
                    Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        else if (screenType == 4) { // quit confirmation
            // String 40 is drawn three text rows above the centre, string 41 at the centre, and
            // the choice three rows below with arrows at the box edges.
            selectionBox.draw(g, false);
            textFont.drawWrapped(
                    g,
                    selectionBox.getRect().width,
                    TextLookup.getInstance().getString(40),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y+(selectionBox.getRect().height/2)-((textFont.getHeight()*3)-2),
                    Graphics.VCENTER|Graphics.HCENTER);

            textFont.drawWrapped(
                    g,
                    selectionBox.getRect().width,
                    TextLookup.getInstance().getString(41),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y+(selectionBox.getRect().height/2),
                    Graphics.VCENTER|Graphics.HCENTER);
            // draw the frame's left arrow
            GameHelper.getSpriteStrip(170).drawFrame(g,
                        selectionBox.getRect().x,
                        (selectionBox.getRect().y+(selectionBox.getRect().height/2)+((textFont.getHeight()*3)-2)),
                        2,
                        Graphics.VCENTER | Graphics.HCENTER);
            // draw the frame's right arrow
            GameHelper.getSpriteStrip(170).drawFrame(g,
                selectionBox.getRect().x+selectionBox.getRect().width,
                selectionBox.getRect().y+(selectionBox.getRect().height/2)+((textFont.getHeight()*3)-2),
                3,
                Graphics.VCENTER | Graphics.HCENTER);
            // optionState 1 shows string 30 and any other value shows string 29.
            textFont.drawString(
                    g,
                    ((optionState==1)?TextLookup.getInstance().getString(30):TextLookup.getInstance().getString(29)),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y+(selectionBox.getRect().height/2)+((textFont.getHeight()*3)-2),
                    Graphics.VCENTER|Graphics.HCENTER);
        }
        else if (screenType == 13) // name entry
        {
            // The logo is drawn only on wide layouts, where the box sits lower.
            if(wideLayout) {
                titleLogo.drawFrame(g, GameHelper.getCanvasWidth()/2, GameHelper.getCanvasHeight()/3 - titleLogo.getHeight(), 0, Graphics.TOP | Graphics.HCENTER);
            }
            selectionBox.draw(g, false);
            // set scroll options text position
            int stringOffset = (selectionBox.getRect().y+selectionBox.getRect().height/2)-((textFont.getHeight()*4)-4);
            // The name field draws itself inside the rectangle init computed, six rows below the
            // box top.
            nameInput.paint(g);
            // The prompt is centred about four rows above the box centre.
            textFont.drawWrapped(g, selectionBox.getRect().width, TextLookup.getInstance().getString(42),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                     stringOffset, Graphics.VCENTER | Graphics.HCENTER);
        }
        else if (screenType == 14) // character select
        {
            int stringOffset;
            if(wideLayout) {
                titleLogo.drawFrame(g, GameHelper.getCanvasWidth()/2, GameHelper.getCanvasHeight()/3 - titleLogo.getHeight(), 0, Graphics.TOP | Graphics.HCENTER);
            }
            selectionBox.draw(g, false);
            // set title text position
            stringOffset = selectionBox.getRect().y+(selectionBox.getRect().height/2) - ((textFont.getHeight()*4)-4);

            // The title is drawn four rows (minus 4 px) above the box centre, the same offset the
            // name entry screen uses.
            textFont.drawWrapped(g, selectionBox.getRect().width, TextLookup.getInstance().getString(43),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    stringOffset, Graphics.VCENTER | Graphics.HCENTER);

            // difficulty 0 draws logoA with logoB, otherwise logoC with logoD. Each pair shares
            // one x computed from logoA's frame width, so all four are placed as if that wide.
            if(difficulty == 0) {
                logoA.draw(g, 0, ((selectionBox.getRect().x+(selectionBox.getRect().width / 2)) - (logoA.getFrameRect(0).width / 2)),
                    (selectionBox.getRect().y + (selectionBox.getRect().height / 2) - (((textFont.getHeight() * 2)) - 4)), true);
                logoB.draw(g, 0, ((selectionBox.getRect().x+(selectionBox.getRect().width / 2)) - (logoA.getFrameRect(0).width / 2)),
                    (selectionBox.getRect().y + (selectionBox.getRect().height / 2) - (((textFont.getHeight() * 2)) - 4)), true);
            }
            else {
                logoC.draw(g, 0, ((selectionBox.getRect().x+(selectionBox.getRect().width / 2)) - (logoA.getFrameRect(0).width / 2)),
                    (selectionBox.getRect().y + (selectionBox.getRect().height / 2) - (((textFont.getHeight() * 2)) - 4)), true);
                logoD.draw(g, 0, ((selectionBox.getRect().x+(selectionBox.getRect().width / 2)) - (logoA.getFrameRect(0).width / 2)),
                    (selectionBox.getRect().y + (selectionBox.getRect().height / 2) - (((textFont.getHeight() * 2)) - 4)), true);
            }
            // draw the frame's left arrow
            GameHelper.getSpriteStrip(170).drawFrame(g,
                        selectionBox.getRect().x,
                        (selectionBox.getRect().y+(selectionBox.getRect().height/2)-((textFont.getHeight()*2)-4)+logoA.getFrameRect(0).height/2),
                        2,
                        Graphics.VCENTER | Graphics.LEFT);
            // draw the frame's right arrow
            GameHelper.getSpriteStrip(170).drawFrame(g,
                selectionBox.getRect().x+selectionBox.getRect().width,
                (selectionBox.getRect().y+(selectionBox.getRect().height/2)-((textFont.getHeight()*2)-4)+logoA.getFrameRect(0).height/2),
                3,
                Graphics.VCENTER | Graphics.RIGHT);

            // The label under the sprites is one of two fixed strings chosen by difficulty.
            textFont.drawString(
                g,
                ((difficulty==0)?"BILL RIZER":"SOLOMON CAESAR"),
                selectionBox.getRect().x+(selectionBox.getRect().width/2),
                selectionBox.getRect().y+selectionBox.getRect().height-textFont.getHeight()-2,
                Graphics.VCENTER|Graphics.HCENTER);
        }
        else if (screenType == 16) { // quit confirmation with more games
            // The title is drawn 15 px above the box centre, and the choice row three text rows
            // below the centre.
            selectionBox.draw(g, false);
            titleBox.drawAt(g, GameHelper.getCanvasWidth()/2, selectionBox.getRect().y+(selectionBox.getRect().height/2)-15, Graphics.TOP | Graphics.HCENTER);

            // draw the frame's left arrow
            GameHelper.getSpriteStrip(170).drawFrame(g,
                        selectionBox.getRect().x,
                        selectionBox.getRect().y+(selectionBox.getRect().height/2)+((textFont.getHeight()*3)-2),
                        2,
                        Graphics.VCENTER | Graphics.HCENTER);
            // draw the frame's right arrow
            GameHelper.getSpriteStrip(170).drawFrame(g,
                selectionBox.getRect().x+selectionBox.getRect().width,
                selectionBox.getRect().y+(selectionBox.getRect().height/2)+((textFont.getHeight()*3)-2),
                3,
                Graphics.VCENTER | Graphics.HCENTER);

            // States 1 and 0 show strings 30 and 29. State 2 shows the link caption, wrapped
            // between the arrows.
            if(optionState == 1) // yes
                textFont.drawString(
                    g,
                    TextLookup.getInstance().getString(30),
                    selectionBox.getRect().x+selectionBox.getRect().width/2,
                    selectionBox.getRect().y+(selectionBox.getRect().height/2)+((textFont.getHeight()*3)-2),
                    Graphics.VCENTER | Graphics.HCENTER);
            else if(optionState == 0) // no
                textFont.drawString(
                    g,
                    TextLookup.getInstance().getString(29),
                    selectionBox.getRect().x+selectionBox.getRect().width/2,
                    selectionBox.getRect().y+(selectionBox.getRect().height/2)+((textFont.getHeight()*3)-2),
                    Graphics.VCENTER | Graphics.HCENTER);
            else if(optionState == 2) // view more games
                textFont.drawWrapped(
                    g,
                    selectionBox.getRect().width - (2*GameHelper.getSpriteStrip(170).getWidth()),
                    TextLookup.getInstance().getLinkText(langIndex, GameHost.promoMode),
                    selectionBox.getRect().x+selectionBox.getRect().width/2,
                    selectionBox.getRect().y+(selectionBox.getRect().height/2)+((textFont.getHeight()*3)-2),
                    Graphics.VCENTER | Graphics.HCENTER);
        }
        else if (screenType == 19) // more games
        {
            // The title starts at the box top; the choice line sits one text height above the box
            // bottom.
            selectionBox.draw(g, false);
            titleBox.drawAt(g, GameHelper.getCanvasWidth()/2, selectionBox.getRect().y, Graphics.TOP | Graphics.HCENTER);

            // State 4 is the link-less promo notice, so no arrows or choice are drawn.
            if(optionState != 4) {
                // draw the frame's left arrow
                GameHelper.getSpriteStrip(170).drawFrame(g,
                            selectionBox.getRect().x,
                            selectionBox.getRect().y+selectionBox.getRect().height-textFont.getHeight(),
                            2,
                            Graphics.VCENTER | Graphics.HCENTER);
                // draw the frame's right arrow
                GameHelper.getSpriteStrip(170).drawFrame(g,
                    selectionBox.getRect().x+selectionBox.getRect().width,
                    selectionBox.getRect().y+selectionBox.getRect().height-textFont.getHeight(),
                    3,
                    Graphics.VCENTER | Graphics.HCENTER);

                // In promo mode the yes choice shows string 18; otherwise string 30.
                if(optionState == 1) { // yes
                    if(GameHost.promoMode)
                        textFont.drawString(
                            g,
                            TextLookup.getInstance().getString(18),
                            selectionBox.getRect().x+selectionBox.getRect().width/2,
                            selectionBox.getRect().y+selectionBox.getRect().height-textFont.getHeight(),
                            Graphics.VCENTER | Graphics.HCENTER);
                    else
                        textFont.drawString(
                            g,
                            TextLookup.getInstance().getString(30),
                            selectionBox.getRect().x+selectionBox.getRect().width/2,
                            selectionBox.getRect().y+selectionBox.getRect().height-textFont.getHeight(),
                            Graphics.VCENTER | Graphics.HCENTER);
                }
                else if(optionState == 0) // no
                    textFont.drawString(
                        g,
                        TextLookup.getInstance().getString(29),
                        selectionBox.getRect().x+selectionBox.getRect().width/2,
                        selectionBox.getRect().y+selectionBox.getRect().height-textFont.getHeight(),
                        Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        else if (screenType == 5) {
            // The heading is string 45 in hard mode and 44 otherwise, followed by two fixed lines.
            // The choice shows string 35 for state 1 and 48 for any other state.
            selectionBox.draw(g, false);
            if(!hardMode) {
                textFont.drawString(g, TextLookup.getInstance().getString(44),
                        selectionBox.getRect().x+(selectionBox.getRect().width/2),
                        selectionBox.getRect().y+(selectionBox.getRect().height/2)-((textFont.getHeight()*3)-2),
                        Graphics.VCENTER|Graphics.HCENTER);
            }
            else {
                textFont.drawString(g, TextLookup.getInstance().getString(45),
                        selectionBox.getRect().x+(selectionBox.getRect().width/2),
                        selectionBox.getRect().y+(selectionBox.getRect().height/2)-((textFont.getHeight()*3)-2),
                        Graphics.VCENTER|Graphics.HCENTER);
            }
            textFont.drawString(g, TextLookup.getInstance().getString(46),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y+(selectionBox.getRect().height/2)-5,
                    Graphics.VCENTER|Graphics.HCENTER);
            textFont.drawString(g, TextLookup.getInstance().getString(47),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y+(selectionBox.getRect().height/2)-5+textFont.getHeight()+2,
                    Graphics.VCENTER|Graphics.HCENTER);
            // draw the frame's left arrow
            GameHelper.getSpriteStrip(170).drawFrame(g,
                        selectionBox.getRect().x,
                        (selectionBox.getRect().y+(selectionBox.getRect().height/2)+((textFont.getHeight()*3)-2)),
                        2,
                        Graphics.VCENTER | Graphics.HCENTER);
            // draw the frame's right arrow
            GameHelper.getSpriteStrip(170).drawFrame(g,
                selectionBox.getRect().x+selectionBox.getRect().width,
                selectionBox.getRect().y+(selectionBox.getRect().height/2)+((textFont.getHeight()*3)-2),
                3,
                Graphics.VCENTER | Graphics.HCENTER);
            textFont.drawString(
                    g,
                    ((optionState==1)?TextLookup.getInstance().getString(35):TextLookup.getInstance().getString(48)),
                    selectionBox.getRect().x+(selectionBox.getRect().width/2),
                    selectionBox.getRect().y+(selectionBox.getRect().height/2)+((textFont.getHeight()*3)-2),
                    Graphics.VCENTER|Graphics.HCENTER);
        }
        else if (screenType == 6) // level select
        {
            // The logo is drawn only on wide layouts, matching the lower box position init chose.
            if(wideLayout) {
                titleLogo.drawFrame(g, GameHelper.getCanvasWidth()/2, GameHelper.getCanvasHeight()/3 - titleLogo.getHeight(), 0, Graphics.TOP | Graphics.HCENTER);
            }
            selectionBox.draw(g, false);

            // String ids for the seven level names, indexed by scrollOffset, which handleKey keeps
            // between 0 and difficulty (at most 6).
            int levelNames[] = {49, 50, 51, 52, 53, 54, 55};

            // draw scroll options text
            textFont.drawWrapped(g, selectionBox.getRect().width, TextLookup.getInstance().getString(56), selectionBox.getRect().x + (selectionBox.getRect().width / 2), selectionBox.getRect().y + textFont.getHeight(), Graphics.VCENTER | Graphics.HCENTER);
            // The level name sits four text rows below the box top, level with the arrows.
            textFont.drawString(g, TextLookup.getInstance().getString(levelNames[scrollOffset]), selectionBox.getRect().x + (selectionBox.getRect().width / 2),
                    selectionBox.getRect().y + (textFont.getHeight() * 4), Graphics.VCENTER | Graphics.HCENTER);

            // draw the frame's left arrow
            GameHelper.getSpriteStrip(170).drawFrame(g,
                selectionBox.getRect().x,
                selectionBox.getRect().y + (textFont.getHeight() * 4),
                2,
                Graphics.VCENTER | Graphics.HCENTER);
            // draw the frame's right arrow
            GameHelper.getSpriteStrip(170).drawFrame(g,
                selectionBox.getRect().x + selectionBox.getRect().width,
                selectionBox.getRect().y + (textFont.getHeight() * 4),
                3,
                Graphics.VCENTER | Graphics.HCENTER);
        }
        else if (screenType == 7) // intro logos
        {
            // pause for a moment before logo is displayed
            long thisTime = GameHelper.elapsedMillis()-startTime;
            // For the first 2000 ms the canvas is white. Nothing else is drawn before 200 ms; from
            // 200 to 2000 ms logo strip 169 is centred on it. After that only the black background
            // remains until update leaves the screen.
            if(thisTime < 2000) {
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, GameHelper.getCanvasWidth(), GameHelper.getCanvasHeight());
            }
            if(thisTime < 200) {
                return;
            }
            else if (thisTime < 2000) {
                GameHelper.getSpriteStrip(169).drawFrame(
                    g,
                    (GameHelper.getCanvasWidth() /2),
                    (GameHelper.getCanvasHeight() / 2),
                    0,
                    Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        else if (screenType == 10) // splash: logo slides up into place
        {
            try {
                int top;
                // top is the logo's resting place, with the same formula the main menu uses for
                // each layout, so the slide ends where the menu draws it.
                if(visibleRows > 1) top = GameHelper.getCanvasHeight()/3 - titleLogo.getHeight();
                else top = GameHelper.getCanvasHeight()/3 - titleLogo.getHeight()/2;
                long thisTime = GameHelper.elapsedMillis()-startTime;
                int distance;
                // distance is how far the vertically centred position lies below top. It is capped
                // at the canvas height minus the logo height so the start stays on screen.
                if((distance = GameHelper.getCanvasHeight()/2 - titleLogo.getHeight()/2 - top) > GameHelper.getCanvasHeight() - titleLogo.getHeight()) {
                    distance = GameHelper.getCanvasHeight() - titleLogo.getHeight();
                }
                // The logo is held centred for 3000 ms, then offset falls linearly from distance
                // to 0 at 6000 ms. Example: height 320, logo 60, list layout gives top 46 and
                // distance 84; at 4500 ms offset is 1500 × 84 / 3000 = 42, so y is 88.
                if(thisTime < 3000) {
                    titleLogo.drawFrame(g, GameHelper.getCanvasWidth()/2, top + distance, 0, Graphics.TOP | Graphics.HCENTER);
                }
                else {
                    int offset = (int)((3000 - (thisTime - 3000)) * distance / 3000);
                    titleLogo.drawFrame(g, GameHelper.getCanvasWidth()/2, top + offset, 0, Graphics.TOP | Graphics.HCENTER);
                }
            }
            catch (Exception e) {
                System.out.println("splash error "+e);
            }
        }
        else if(screenType == 8) { // credits
            // scrollOffset is the y of the text top; update lowers it one pixel per tick.
            titleBox.drawAt(g, GameHelper.getCanvasWidth()/2, scrollOffset, Graphics.TOP | Graphics.HCENTER);
        }
        else if(screenType == 9) { // scrolling highscore credits
            // The two blocks move separately: the title at scrollOffset and the closing text at
            // scrollLimit.
            titleBox.drawAt(g, GameHelper.getCanvasWidth()/2, scrollOffset, Graphics.TOP | Graphics.HCENTER);
            GameHelper.getCanvasHeight();
            secondBox.drawAt(g, GameHelper.getCanvasWidth()/2, scrollLimit, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Handles at most one pending key per call and then returns, so timers and scrolling skip that
     * tick. Otherwise it advances the current screen's timers and scroll, and leaves it when they
     * run out.
     */
    public final void update() {

        // keyPressed only stores the key, so a second press before this runs replaces the first
        // and only the last one is handled.
        if (this.pendingKey != NO_KEY)
        {
            handleKey(this.pendingKey);
            this.pendingKey = NO_KEY; return; // the key may have replaced this screen (screenType is shared)
        }

        long thisTime = 0;

        switch(screenType) {
			case 0:
                // On the main menu startTime is moved forward once more than 500 ms have passed
                // since it was last set.
                if (GameHelper.elapsedMillis() - this.startTime > 500L) {
                    this.startTime = GameHelper.elapsedMillis();
                }
                break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 13:
			case 14:
			case 15:
			case 17:
			case 18:
                break;
			case 7:
                // show the logo for two seconds
                thisTime = GameHelper.elapsedMillis()-startTime;
                // After 2000 ms, the same moment the white fill ends in paint, the screen moves
                // on. It goes to language selection while Config.language is negative, otherwise
                // to sound selection.
                if (thisTime > 2000) {
                    if(Config.language < 0) {
                        this.host.gotoScreen("gs_LangSelect");
                    }
                    else {
                        this.host.gotoScreen("gs_Sound");
                    }
                }
                break;
			case 8:
                // Moves the credits up one pixel per tick and goes to the splash once the text's
                // bottom passes the top edge. Example: height 320 and text 400 px tall take 721
                // ticks.
                scrollOffset--;
                if (scrollOffset + titleBox.textHeight < 0) {
                    host.gotoScreen("gs_Splash");
                }
                break;
			case 9:
                GameHelper.getCanvasHeight();
                int titleHeight = titleBox.textHeight;

                // In phase one the title alone scrolls until its bottom reaches mid-screen. After
                // that the closing text scrolls too, and the title keeps moving only until it is
                // fully off the top.
                if (scrollOffset + titleHeight > GameHelper.getCanvasHeight()/2) scrollOffset--;
                else {
                    if (!scrollDone) {scrollDone = true;}
                    if (scrollOffset + titleHeight > 0) scrollOffset--;
                    scrollLimit--;
                }

                // The screen ends when the closing text's bottom passes above the top edge.
                if (scrollLimit + secondBox.textHeight < 0)
                {
                    host.getAsset("SavePrefs");
                    host.gotoScreen("gs_Splash");
                }
                break;
			case 10:
                // The menu music starts once, 500 ms in, guarded by scrollDone, which init reset.
                // The switch to the menu at 6000 ms matches the end of the slide in paint.
                thisTime = GameHelper.elapsedMillis()-startTime;
                // start the menu music once
                if (thisTime > 500L && !scrollDone) {
                    GameHelper.playSound(153, 1, false);
                    scrollDone = true;
                }
                if (thisTime > 6000L) {
                    this.host.gotoScreen("gs_Menu");
                }
                break;
			default:
                break;
        }
    }

    public final void onHide() {
    }

    public final boolean keyReleased(int keyCode) { return false; }
    public final void onResume() {}
    public final void openPauseMenu() {}

    /**
     * Only the highscore credits screen stops its sound on hide; showNotify restarts sound 154 for
     * the same screen.
     */
    public final void hideNotify() {
        if (screenType == 9) {
                GameHelper.stopSound(true);
            }
    }

    /**
     * Holds the last key from keyPressed until update hands it to handleKey; NO_KEY means none is
     * waiting.
     */
    private int pendingKey = NO_KEY;
    private static final int NO_KEY = -69;

    /**
     * Always reports the key as taken; the actual handling happens in update.
     */
    public final boolean keyPressed(int keyCode) {
        this.pendingKey = keyCode;
        
        return true;
    }

    /**
     * Handles key 7 first as back for every screen but name entry, then gives other keys to the
     * current screen's branch. Codes 2/11 step left and 3/13 step right, 0/9 move up and 1/15
     * down, and 4 or 12 (and 5 on some screens) confirm.
     */
    private boolean handleKey(int keyCode) {

        // holder is read only by the sound-options branch, to decide whether its second row is
        // active.
        SaveSettings holder = (SaveSettings) this.host.getAsset("SavePrefs");

        // back key
        if (keyCode == 7 && screenType != 13)
        {
            // The logo, credits, splash, language and startup-sound screens ignore back but still
            // report it handled. On the others back goes to the quit dialog from the menu, and
            // leaves screens 9, 16, 19 and 4 in their own ways. Every other screen returns to the
            // menu.
            if  (screenType != 7 && screenType != 8 && screenType != 10 &&
                 screenType != 18 && screenType != 17)
            {
                if (screenType == 0)
                    this.host.gotoScreen("gs_QuitConfirm");
                else if (screenType == 9)
                    this.host.gotoScreen("gs_Splash");
                else if (screenType == 16 && this.difficulty != 0)
                    this.host.gotoScreen("ss_PauseMenu");
                else if (screenType == 19) {
                    // The more-games screen exits the game only after a promo quit request;
                    // otherwise back returns to the menu.
                    if(GameHost.promoMode && GameHost.quitRequested) this.host.exitGame();
                    else this.host.gotoScreen("gs_Menu");
                }
                else if (screenType == 4)
                {
                    // Backing out of the quit confirmation still records the score before going to
                    // the splash.
                    recordScore();
                    this.host.gotoScreen("gs_Splash");
                }
                else this.host.gotoScreen("gs_Menu");
            }
            return true;
        }

        switch(screenType) {
			case 0:
                // With no link configured, the menu shrinks to six entries and quit moves to index
                // 5. moreGamesIndex also stays 5, but quit is tested first, so index 5 means quit.
                if(!Config.moreGamesEnabled || Config.moreGamesUrl == null) { quitIndex = 5; itemCount = 6; }
                
				// && binds tighter than ||, so key 4 always confirms and key 12 confirms only
				// while cheatIndex is not 9.
				if(keyCode==4 || keyCode==12 && cheatIndex != 9) // NUM5 inside the cheat code is not fire
				{
					// if Fire pressed over selected menu item, act accordingly
					if(selected==0) // new game
					{
                        // clear save game
                        GameView view = (GameView)host.getAsset("SaveGame");
                        // A failed reset is only logged, and the player still goes on to name
                        // input.
                        try {
                            view.reset();
                        }
                        catch (Exception e) { System.out.println("error clearing save data"); }
                        
                        this.host.gotoScreen("gs_InputName");
                        
                        return true;
					}
					else if(selected==1) // options
					{
                        this.host.gotoScreen("gs_Options");
                        
                        return true;
					}
					else if(selected==2) // help
					{
                        this.host.gotoScreen("gs_Help");
                        
                        return true;
					}
					else if(selected==3) // about
					{
                        this.host.gotoScreen("gs_About");
                        
                        return true;
					}
                    else if(selected==4) // hisc
					{
                        this.host.gotoScreen("gs_Highscores");
                        
                        return true;
					}
                    else if (selected == quitIndex) // quit
					{
                        // Both the quit item and back from the menu open the same confirmation
                        // screen.
                        this.host.gotoScreen("gs_QuitConfirm");
                        
                        return true;
					}
                    else if (Config.moreGamesEnabled && selected == moreGamesIndex) // more games
					{
                        // The more-games item leads to the quit dialog screen registered under
                        // that name, not straight to the link.
                        this.host.gotoScreen("gs_MoreGamesQuitConfirm");
                        
                        return true;
					}
				}
                else if ((keyCode==0 || keyCode==9) && visibleRows > 1)
                {
                    // Up moves the selection; leaving the top of the window scrolls the window up
                    // by one.
                    selected--;
                    // move selected to fit into range
                    if(selected < firstVisible) {
                        firstVisible--;
                    }
                    // set selected to 'loop around' menu
                    if( selected < 0) {
                        // Wrapping from the first item goes to the last, with the window showing
                        // the final visibleRows items. Example: itemCount 7 and 3 rows give
                        // selected 6 and firstVisible 4.
                        selected = itemCount-1;
                        firstVisible = selected - (visibleRows-1);
                    }
                }
                else if ((keyCode==1 || keyCode==15) && visibleRows > 1)
                {
                    // Down scrolls the window when the selection passes its last row; wrapping
                    // past the end goes back to item 0 and the top.
                    selected++;
                    // move selected to fit into range
                    if(selected >= firstVisible+visibleRows)
                        firstVisible++;
                    if(selected==itemCount) {
                        selected = 0;
                        firstVisible = 0;
                    }
                }
				// All other main-menu keys, including moves on a one-row menu, return false.
				return false;
			case 1:
                textBox.handleKey(keyCode);
                return false;
			case 2:
                textBox.handleKey(keyCode);
                return false;
			case 3: // sound options
                // Row 0 changes sound mode, wrapping across offOnOptions, so with two options left
                // and right both toggle between 0 and 1.
                if (selected == 0) {
                    if (keyCode==2 || keyCode==11) {
                        GameHelper.setSoundMode((GameHelper.getSoundMode() == 0) ? (offOnOptions.length-1) : (GameHelper.getSoundMode() - 1));
                    } else if (keyCode==3 || keyCode==13) {
                        GameHelper.setSoundMode((GameHelper.getSoundMode() + 1) % offOnOptions.length);
                    }

                    // Every left or right press on row 0 stores the new mode in prefs and writes
                    // record 1 before the music is adjusted.
                    if (keyCode==2 || keyCode==3 || keyCode==11 || keyCode==13)
                    {
                        // The Boolean asset stored under this key chooses between menu music and
                        // the level's own music.
                        boolean fullPlay = ((Boolean)this.host.getAsset("dushEngineSuxx0rz")).booleanValue();
                        // save preferences
                        SaveSettings prefs = (SaveSettings)this.host.getAsset("SavePrefs");
                        prefs.soundMode = GameHelper.getSoundMode();
                        try {
                            GameHelper.writeRecord(1, prefs.serialize());
                        }
                        catch(Exception e) { System.out.println("Error saving preferences"); }
						
						// With the flag set, any mode other than 1 stops sound and mode 1 starts
						// menu music 153. With it clear, mode 1 resumes the level track.
						if (fullPlay)
                        {
                            if (GameHelper.getSoundMode() != 1)
                            {
                                GameHelper.stopSound(false);
                            }
                            if (GameHelper.getSoundMode() == 1)
                            {
                                GameHelper.playSound(153, 1, false);
                            }
                        }
                        else if (GameHelper.getSoundMode() != 1)
                        {
                            GameHelper.stopSound(false);
                        }
                        else if (GameHelper.getSoundMode() == 1)
                        {
                            // resume the current level's music
                            int levelNumber = ((SideScrollingState)host).getLevelIndex();
                            // The track comes from the host's level index, so host must be a
                            // SideScrollingState with a level index from 0 to 19. The chosen id is
                            // also stored as the game's currentMusic.
                            int songIds[] = {159, 159, 159, 159, 159, 160, 159, 159, 156, 162,
                                    162, 162, 156, 160, 160, 156, 165, 165, 165, 156};
                            if (songIds[levelNumber] != -1) GameHelper.playSound(songIds[levelNumber], -1, false);
                            ((SideScrollingState)host).game.currentMusic = songIds[levelNumber];
                        }

                        return true;
                    }
                }
                else if (keyCode==2 || keyCode==3 || keyCode==11 || keyCode==13) {
                    // On the second row left and right rewrite record 1 with the current prefs,
                    // without changing soundMode. The level music restarts when mode is 1 and the
                    // flag is clear.
                    boolean fullPlay = ((Boolean)this.host.getAsset("dushEngineSuxx0rz")).booleanValue();
                    SaveSettings prefs = (SaveSettings)this.host.getAsset("SavePrefs");
                    try {
                        GameHelper.writeRecord(1, prefs.serialize());
                    }
                    catch(Exception e) { System.out.println("Error saving prefs: "+e); }
                    if (GameHelper.getSoundMode() == 1 && !fullPlay) {
                        int levelNumber = ((SideScrollingState)host).getLevelIndex();
                        int songIds[] = {159, 159, 159, 159, 159, 160, 159, 159, 156, 162,
                                162, 162, 156, 160, 160, 156, 165, 165, 165, 156};
                        if (songIds[levelNumber] != -1) GameHelper.playSound(songIds[levelNumber], -1, false);
                        ((SideScrollingState)host).game.currentMusic = songIds[levelNumber];
                    }
                }
                // Up and down move between the two rows only when savedScore is above 1, the same
                // rule paint uses to draw the second row's arrows.
                if ((keyCode==0 || keyCode==1 || keyCode==9 || keyCode==15) && holder.savedScore > 1) {
                    if (selected == 0) selected = 1;
                    else selected = 0;
                }
				// Sound-option keys that only change the row or do nothing return false.
				return false;
			case 4: // quit confirmation
                if (keyCode==2 || keyCode==3 || keyCode==11 || keyCode==13) {
                    // Any state other than 1 becomes 1, and 1 becomes 0, so left and right both
                    // toggle.
                    optionState = optionState == 1 ? (byte)0 : (byte)1;
                    return true;
                }
				if (keyCode==4 || keyCode==12)
				{
                    GameView view = ((GameHost)this.host).saveGame;
                    // The player name is read before recordScore resets the stored name, so it can
                    // be put back after the game is reset.
                    String playName = view.playerName;
                    // The score is recorded for both choices before branching: 0 goes to the
                    // splash, and 1 restarts at the level the run began on.
                    recordScore();
                    if(optionState==0) {
                        this.host.gotoScreen("gs_Splash");
                        return true;
                    }
                    // resumeLevel is set before reset and playerName after it.
                    view.stats.resumeLevel = view.stats.startLevel;
                    view.reset();
                    view.playerName = playName;
                    this.host.gotoScreen("level");
				}
				return false;
			case 5:
                // Left and right toggle between 0 and 1 as on the quit dialog.
                if (keyCode==2 || keyCode==3 || keyCode==11 || keyCode==13) {
                    optionState = optionState == 1 ? (byte)0 : (byte)1;
                    return true;
                }
				if (keyCode!=4 && keyCode!=12) {
                    return false;
                }
                // Choosing no returns to the menu without touching the score table.
                if(optionState==0) {
                    this.host.gotoScreen("gs_Menu");
                    return true;
                }
                GameView view = ((GameHost)this.host).saveGame;
                SaveSettings prefs = (SaveSettings)this.host.getAsset("SavePrefs");
                int offset;
                // The half of the table comes from hardMode, not from gameMode as in recordScore.
                // Insertion works the same way: a strictly greater score goes in and the lower
                // entries shift down.
                if (hardMode) offset = 5;
                else offset = 0;
                for(int i = offset; i < 5+offset; i++) {
                    if(view.stats.score > prefs.entries[i].score) {
                        // 5+offset-1 is the last slot of the chosen half, so its entry drops out.
                        for (int h2i = 5+offset-1; h2i > i; h2i--) {
                            prefs.entries[h2i].score = prefs.entries[h2i-1].score;
                            prefs.entries[h2i].name = prefs.entries[h2i-1].name;
                        }
                        prefs.entries[i].score = view.stats.score;
                        prefs.entries[i].name = view.playerName;
                        break;
                    }
                }
                // The save game keeps its new gameMode and name after progress is cleared. Only
                // record 0 is written; the updated score table stays in memory.
                view.clearProgress();
                view.gameMode = ((GameHost)this.host).gameMode;
                view.playerName = "A  ";
                try {
                    GameHelper.writeRecord(0, view.serialize());
                }
                catch (Exception e) { System.out.println("Error storing save data: "+e); }
                // savedScore above 2 leads to the unlock screen; otherwise the player enters a
                // name for the new game.
                if (prefs.savedScore > 2) {
                    this.host.gotoScreen("gs_Unlockitems");
                }
                else {
                    this.host.gotoScreen("gs_InputName");
                }
                return true;
			case 6: // level select
                if(keyCode==2 || keyCode==3 || keyCode==11 || keyCode==13) {
                    // scroll through levels
                    scrollOffset += keyCode != 2 && keyCode != 11 ? 1 : -1;
                    // Right adds 1 and left subtracts 1, wrapping inside 0..difficulty. Example:
                    // with difficulty 3, left from 0 gives 3 and right from 3 gives 0.
                    if (scrollOffset < 0) scrollOffset = difficulty;
                    else if (scrollOffset > difficulty) scrollOffset = 0;
                    return true;
                }
                // Only the confirm keys start a level; any other key returns false.
                if(keyCode!=4 && keyCode!=12) {
                    return false;
                }
                ((Boolean)this.host.getAsset("JUSTWARPED")).booleanValue();

                // Maps each selectable position to a level number. Example: scrollOffset 2 starts
                // level 7 and makes it both nextLevel and startLevel.
                int levelDat[] = {1,6,7,10,12,14,17};

                GameView levelView = ((GameHost)this.host).saveGame;
                // The run starts at the chosen level with no entry zone, position 0,0 and energy
                // 250.
                levelView.nextLevel = levelView.stats.startLevel = levelDat[scrollOffset];
                levelView.entryZone = -1;
                levelView.stats.posX = 0;
                levelView.stats.posY = 0;
                levelView.stats.energy = 250;

                // The menu sound stops before the level screen opens.
                GameHelper.stopSound(true);
                this.host.gotoScreen("level");
                
                return true;
			case 7:
                // Any key except back skips the logo and goes to the same place the 2000 ms
                // timeout uses.
                if(Config.language < 0) {
                    this.host.gotoScreen("gs_LangSelect");
                    break;
                }
                this.host.gotoScreen("gs_Sound");
                break;
			case 8:
                // Only the confirm keys end the credits early; back is ignored for this screen.
                if(keyCode==12 || keyCode==4) {
                    this.host.gotoScreen("gs_Splash");
                }
                break;
			case 9:
                // Confirm or key 5 ends the highscore credits; back also goes to the splash
                // through the earlier branch.
                if(keyCode==4 || keyCode==12 || keyCode==5) {
                    this.host.gotoScreen("gs_Splash");
                }
                break;
			case 10:
                // Confirm skips the rest of the splash and opens the menu at once.
                if(keyCode==4 || keyCode==12) {
                    this.host.gotoScreen("gs_Menu");
                }
                break;
			case 13: // name entry
                // Confirm stores the typed text as the save game's player name and moves on to
                // character select.
                if(keyCode==4 || keyCode==12) {
                    String playName = nameInput.getText();
                    GameView nameView = (GameView)this.host.getAsset("SaveGame");
                    nameView.playerName = playName;

                    GameHelper.stopSound(false);
                    this.host.gotoScreen("gs_SelectCharacter");
                    
                    return true;
                }
                else if(keyCode==7 && nameInput.getText().length() < 2) {
                    // Back with fewer than two characters typed leaves to the menu; otherwise key
                    // 7 goes to the name field like any other key.
                    this.host.gotoScreen("gs_Menu");
                    break;
                }
                else {
                    // After each edit the hint changes: string 36 while exactly one character is
                    // typed, string 57 otherwise.
                    boolean handled = nameInput.handleKey(keyCode);
                    if (nameInput.getText().length() == 1) {
                        GameHelper.showHint(TextLookup.getInstance().getString(36));
                    } else {
                        GameHelper.showHint(TextLookup.getInstance().getString(57));
                    }

                    return handled;
                }
			case 14: // character select
                if(keyCode==4 || keyCode==12) {
                    ((GameView)this.host.getAsset("SaveGame")).skin = difficulty;
                    // The chosen skin is the current difficulty, 0 or 1, stored in the save game
                    // before level select opens.
                    GameHelper.stopSound(true);
                    this.host.gotoScreen("gs_LevelSelect");

                    return true;
                }
                else if(keyCode==7) {
                    this.host.gotoScreen("gs_Menu");
                }
                else if(keyCode==2 || keyCode==3 || keyCode==11 || keyCode==13) {
                    // Left and right flip between the two skins, and paint swaps the sprite pair
                    // to match.
                    difficulty = difficulty == 0 ? 1 : 0;
                }
				break;
			case 15:
                textBox.handleKey(keyCode);
                return false;
			case 16: // quit confirmation with more games
                // Stepping left below 0 wraps to the last state, 2. It wraps to 1 instead when the
                // view-more-games state is not offered: from the pause menu, in promo mode, or
                // without moreGamesOnQuit.
                if(keyCode==2 || keyCode==11) {
                    optionState--;
                    if(optionState < 0) {
                        optionState = (byte)(yesNoViewOptions.length-1);
                        if(this.difficulty != 0 || GameHost.promoMode || !Config.moreGamesOnQuit) optionState--;
                    }
                    return true;
                }
                if(keyCode==3 || keyCode==13) {
                    // Stepping right wraps modulo 3. When state 2 is not offered, reaching it
                    // jumps to 0, so the cycle is 0, 1, 0.
                    optionState = (byte)((optionState+1)%yesNoViewOptions.length);
                    if((this.difficulty != 0 || GameHost.promoMode || !Config.moreGamesOnQuit) && optionState == yesNoViewOptions.length-1) optionState = 0;
                    return true;
                }
				if(keyCode==4 || keyCode==12) {
					// No returns to where the dialog came from: the menu when difficulty is 0,
					// otherwise the pause menu.
					if(optionState==0) {
                        if(this.difficulty == 0) this.host.gotoScreen("gs_Menu");
                        else this.host.gotoScreen("ss_PauseMenu");
                        return true;
                    }
                    // Yes from the main menu exits, or in promo mode marks a quit request and
                    // opens the more-games screen first. Yes from the pause menu records the score
                    // and goes to the splash.
                    if(optionState==1) {
                        if(this.difficulty == 0) {
                            if(GameHost.promoMode) {
                                GameHost.quitRequested = true;
                                this.host.gotoScreen("gs_MoreGamesQuitConfirm");
                            }
                            else {
                                this.host.exitGame();
                            }
                        }
                        else {
                            recordScore();
                            this.host.gotoScreen("gs_Splash");
                        }
                        return true;
                    }
                    if(optionState==2) {
                        try {
                            // The game exits whether or not the platform request throws.
                            Config.midlet.platformRequest(Config.moreGamesUrl);
                            this.host.exitGame();
                        } catch(Exception e) {
                            this.host.exitGame();
                        }
                    }
				}
                return false;
			case 17: // language selection
                // Left and right cycle the language list with wrap-around in both directions.
                if(keyCode==2 || keyCode==3 || keyCode==11 || keyCode==13) {
                    if(keyCode==2 || keyCode==11) {
                        langSelected--;
                        if(langSelected < 0) langSelected = (byte)(langNames.length-1);
                    }
                    else if(keyCode==3 || keyCode==13) {
                        langSelected = (byte)((langSelected+1)%langNames.length);
                    }
                }
                if(keyCode==4 || keyCode==12 || keyCode==5) {
                    // Confirming stores the language id, loads its strings from "/lang", takes its
                    // link URL and moves on to sound setup.
                    langIndex = langIds[langSelected];
                    TextLookup.getInstance().loadLanguage("/lang", null, langIds[langSelected]);
                    Config.moreGamesUrl = TextLookup.getInstance().getLanguageUrl(langIds[langSelected]);
                    System.out.println("lang_nr"+langSelected);
                    this.host.gotoScreen("gs_Sound");
                }
                break;
			case 18: // sound selection at startup
                // Sound mode cycles as on the options screen, but no music plays here.
                if(keyCode==2 || keyCode==3 || keyCode==11 || keyCode==13) {
                    if (keyCode==2 || keyCode==11) {
                        GameHelper.setSoundMode((GameHelper.getSoundMode() == 0) ? (offOnOptions.length-1) : (GameHelper.getSoundMode() - 1));
                    } else if (keyCode==3 || keyCode==13) {
                        GameHelper.setSoundMode((GameHelper.getSoundMode() + 1) % offOnOptions.length);
                    }
                }
                // Confirm saves the chosen mode to record 1 and opens the prologue.
                if(keyCode==4 || keyCode==12 || keyCode==5) {
                    // save preferences
                    SaveSettings soundPrefs = (SaveSettings)this.host.getAsset("SavePrefs");
                    soundPrefs.soundMode = GameHelper.getSoundMode();
                    try {
                        GameHelper.writeRecord(1, soundPrefs.serialize());
                    }
                    catch(Exception e) { System.out.println("Error saving preferences"); }
                    this.host.gotoScreen("gs_Prologue");
                }
				break;
			case 19: // more games
                // Only states 0 and 1 are reachable here. Left from 0 wraps to 1, and right clamps
                // anything above 1 back to 0, so both keys toggle.
                if(optionState != 4) {
                    if(keyCode==2 || keyCode==11) {
                        optionState--;
                        if(optionState < 0) optionState = 1;
                        return true;
                    }
                    if(keyCode==3 || keyCode==13) {
                        optionState = (byte)((optionState+1)%yesNoViewOptions.length);
                        if(optionState > 1) optionState = 0;
                        return true;
                    }
                    // No exits after a promo quit request, otherwise returns to the menu. Yes
                    // opens the link and exits even if the request throws.
                    if(keyCode==4 || keyCode==12) {
                        if(optionState==0) {
                            if(GameHost.promoMode && GameHost.quitRequested) this.host.exitGame();
                            else this.host.gotoScreen("gs_Menu");
                            return true;
                        }
                        if(optionState==1) {
                            try {
                                Config.midlet.platformRequest(Config.moreGamesUrl);
                                this.host.exitGame();
                            } catch(Exception e) {
                                this.host.exitGame();
                            }
                        }
                    }
                }
                return false;
			default:
                break;
        }
        
        // Screens whose branch breaks out of the switch report the key handled.
        return true;
    }

    /**
     * Advances cheatIndex when the key equals the next entry of cheatCode, and resets it to 0 on
     * any other key. The mismatching key is not rechecked as the start of a new run. When all
     * entries are matched the save game gets 30 lives, and further keys are ignored until
     * main-menu init resets cheatIndex. It always returns false.
     */
    public final boolean checkCheatCode(int keyPressed) {
        if (cheatIndex < cheatCode.length) {
            if (keyPressed == cheatCode[cheatIndex]) {
                cheatIndex++;
            }
            else   cheatIndex = 0;
            
            if (cheatIndex >= cheatCode.length) {
                GameView view = ((GameHost)host).saveGame;
                view.stats.lives = 30;
            }
        }
        return false;
    }

    /**
     * Restarts the highscore credits sound that hideNotify stopped; other screens do nothing here.
     */
    public final void showNotify() {
        if (screenType == 9) {
            GameHelper.playSound(154, -1, false);
        }
    }
}
