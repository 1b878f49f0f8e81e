/*
 * Runs a single-player roulette table on a timer-driven screen: handleKey moves between chip
 * selection, betting, a menu, the spin and its summary, update animates the cursor, the spin and
 * the count of winnings, and paint draws whichever state is current. All three share the state
 * field, the bet spots, credits (the bank including money on the table) and stake, and setState
 * prepares each state's counters as it enters it. A spin flows from STATE_CHOOSING to
 * STATE_SPINNING, where update draws the number and totals the payout of every spot, then to
 * STATE_FINISHING for a net win or straight to STATE_SPUN otherwise, where settleSpin settles the
 * spots and stores the bank through AssetStore.saveFunds. refresh has to run before play, since it
 * creates the history Vector that the menu and the spin read. An exit dialog can overlay most
 * states and, on YES, leads to high score name entry or back to the menu screen.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import engine.GameDisplay;
import engine.GameScreen;
import engine.TextInput;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen for roulette. The cursor walks over two kinds of bet spot. The inside bets sit
 * on a 23 x 6 half-square grid laid over the 36 numbers. Zero and the outside bets are separate
 * spots linked by fixed neighbours in handleKey. Bets, the bank and the spin result move through
 * the states below, each driven by handleKey, update and paint.
 */
public final class RouletteGame implements GameScreen
{
    /** Placing a bet: move a cursor around the roulette table */
    private static final int STATE_BETTING = 0;
    
    /** Spinning reel: animate a spinning reel that slows down before the result */
    private static final int STATE_SPINNING = 1;
    
    /** Spun reel summary: final result of spin, full screen, OK */
    private static final int STATE_SPUN = 2;
    
    /** Finishing: count the winnings into the bank before the summary is shown */
    private static final int STATE_FINISHING = 3;
    
    /** Game over: broke, out of the game */
    private static final int STATE_GAME_OVER = 10;
    
    /** Selecting chip: move a cursor around to select one of the chips the player can afford */
    private static final int STATE_SELECTING_CHIP = 12;
    
    /** Choosing: browse a menu to exit, clear the bets, repeat the previous bets or spin the wheel */
    private static final int STATE_CHOOSING = 13;
    
    /**
     * Name entry, reached on leaving with a bank above the last high score; fire stores the entry,
     * while key -85 stores the bank and leaves without one.
     */
    private static final int STATE_ENTERING_HIGH_SCORE = 14;
    
    /**
     * Chip indices rise with the chip's value, so Math.min on an index caps the chip at the
     * dearest affordable one, and chipValue turns an index into its amount.
     */
    private static final int CHIP_5 = 0;
    
    private static final int CHIP_10 = 1;
    
    private static final int CHIP_25 = 2;
    
    private static final int CHIP_50 = 3;
    
    /**
     * Top index; drawChipSelector shows the 100 chip only when affordableChipIndex returns exactly
     * this value.
     */
    private static final int CHIP_100 = 4;

    /**
     * Menu choices of STATE_CHOOSING. The values only tell choices apart: each is boxed once in
     * the constructor and put into options, and paint lights a fixed button for each value
     * whatever its index in the list.
     */
    private static final int BET_CLEAR = 0;
    
    /**
     * The Same Bet button, offered once at least one spin is in the history.
     */
    private static final int BET_BET = 1;
    
    /**
     * Offered only while stake is above 0, and then highlighted first.
     */
    private static final int BET_SPIN = 2;
    
    /**
     * Opens the exit confirmation dialog rather than leaving at once.
     */
    private static final int BET_EXIT = 3;
    
    // Bet spot types
    private static final int SPOT_ZERO = 0;
    
    /**
     * Outside bet on 1 to 18. Like high, red, black, odd and even, it returns twice its stake on a
     * win.
     */
    private static final int SPOT_LOW = 1;
    
    /**
     * Covers 19 to 36.
     */
    private static final int SPOT_HIGH = 2;
    
    /**
     * Wins on the numbers listed in redValues.
     */
    private static final int SPOT_RED = 3;
    
    /**
     * Wins on every nonzero number that isRed rejects.
     */
    private static final int SPOT_BLACK = 4;
    
    /**
     * Odd and even both lose on zero, since their payout checks exclude c == 0.
     */
    private static final int SPOT_ODD = 5;
    
    private static final int SPOT_EVEN = 6;
    
    /**
     * Numbers 1 to 12. The dozen spots are held in dozenOneSpot, dozenTwoSpot and dozenThreeSpot.
     */
    private static final int SPOT_DOZEN_ONE = 7;
    
    /**
     * Numbers 13 to 24, returning three times the stake.
     */
    private static final int SPOT_DOZEN_TWO = 8;
    
    /**
     * Numbers 25 to 36, returning three times the stake.
     */
    private static final int SPOT_DOZEN_THREE = 9;
    
    /** Three numbers of one table column */
    private static final int SPOT_STREET = 10;
    
    /** Four numbers meeting at a corner */
    private static final int SPOT_CORNER = 12;
    
    /** Six numbers of two neighbouring table columns */
    private static final int SPOT_SIX_LINE = 13;
    
    /** A single number */
    private static final int SPOT_STRAIGHT = 14;
    
    /** Two neighbouring numbers */
    private static final int SPOT_SPLIT = 15;
    
    /**
     * Columns return three times the stake. Column one holds 1, 4, ..., 34, the numbers of grid
     * row y = 5, and the cursor reaches it by moving right off x = 22 from rows 4 and 5.
     */
    private static final int SPOT_COLUMN_ONE = 16;
    
    /**
     * Holds 2, 5, ..., 35, grid row y = 3, reached from rows 2 and 3.
     */
    private static final int SPOT_COLUMN_TWO = 17;
    
    /**
     * Holds 3, 6, ..., 36, grid row y = 1, reached from rows 0 and 1.
     */
    private static final int SPOT_COLUMN_THREE = 18;
    
    /** Pulsating animation time period */
    private final static int PULSE_STEP = 20;

    // References
    /** The display */
    private GameDisplay display;

    /** Game data and UI assets */
    private AssetStore assets;
    
    /**
     * Screen shown again when the player leaves or the game ends.
     */
    private MenuScreen menuScreen;
    
    /** The random number generator */
    private Random r;
    
    /** Centre of the screen, used for the game over text */
    private int centerX;
    
    /**
     * Vertical centre, paired with centerX for the game over text.
     */
    private int centerY;
    
    /**
     * Current STATE_ value; only setState and settleSpin write it, and handleKey, update and paint
     * each switch on it.
     */
    private int state;

    /** Inside bets on a half-square grid over the numbers of the table */
    private BetSpot[][] spots;
    
    /** Zero and the outside bets */
    private BetSpot[] nonInSpots;
    
    /** Spot under the cursor */
    private BetSpot cursor;
    
    /** Grid position of the cursor when it is on an inside bet */
    private int cursorX;
    
    /**
     * Grid row of the cursor, 0 to 5: row 0 holds streets and six lines, odd rows the numbers and
     * splits between columns, and rows 2 and 4 the splits and corners between rows.
     */
    private int cursorY;
    
    /** Blend level of the pulsating cursor highlight, from 0 to PULSE_STEP */
    private int pulse;

    /**
     * Amount added to pulse on each half step, +1 or -1; setState sets it to 1 on entering
     * betting, and update flips its sign at the ends of the range.
     */
    private int pulseStep;

    /** Ticks since the last spin step */
    private int ticks;
    
    /** Ticks between successive spin steps */
    private int delay;

    /** Index of the current selected chip for placing bets */
    private int chip;
    
    /** Step of the spin animation */
    private int spinStep;
    
    /** Bank of the player, including the current stake */
    int credits;
    
    /** Amount of current total stake */
    private int stake;

    /** Amount returned by the last spin */
    private int winnings;
    
    /**
     * Updates counted so far in STATE_FINISHING, from 0 up to countUpTo.
     */
    private int countUp;
    
    /**
     * Number of updates the winnings count takes; setState sets it to 20.
     */
    private int countUpTo;

    /** Results of the spins, newest first */
    private Vector recent;

    /** Bank when the spin started */
    private int credits0;
    
    /** Stake when the spin started */
    private int stake0;
    
    /** Whether the whole betting screen has to be redrawn */
    private boolean repaint;
    
    /**
     * The 18 red numbers, scanned by isRed for payouts, result colours and history boxes.
     */
    private int[] redValues;
    
    /** Name entry for the high score table */
    private TextInput name;
    
    /**
     * Whether the exit confirmation dialog covers the current state. While it is shown, keys go to
     * handleDialogKey and update pauses the animations.
     */
    private boolean showDialog;
    
    /**
     * Highlighted dialog button, 0 for YES and 1 for NO; each opening of the dialog resets it to
     * YES.
     */
    private int dialogPosition;

    /**
     * The dozen spots, like the other outside spots, are held both in named fields, used for
     * navigation, payout and drawing, and in nonInSpots, used for clearing, settling and
     * restaking.
     */
    private BetSpot dozenOneSpot;

    private BetSpot dozenTwoSpot;

    private BetSpot dozenThreeSpot;
    
    /**
     * Menu choices on offer, as boxed BET_ values; setState rebuilds it for STATE_CHOOSING and
     * STATE_GAME_OVER, and Same Bet appends spin to it.
     */
    private Vector options;
    
    /**
     * Index into options of the highlighted choice; left and right keep it within the list.
     */
    private int highlighted;

    /**
     * Boxed BET_ values made once, so that options.indexOf can find the entry to highlight.
     */
    private Integer clear;
    
    private Integer spin;
    
    private Integer bet;
    
    private Integer exit;
    
    /**
     * Builds the 13 outside spots and the 23 x 6 grid of inside spots, registers with the display
     * timer and starts in chip selection. The history Vector is left to refresh, so refresh must
     * run before the menu or a spin is reached.
     */
    RouletteGame( GameDisplay display, AssetStore assets, MenuScreen menuScreen ) {
        centerX = display.viewWidth/2;
        centerY = display.viewHeight/2;
        clear = new Integer( BET_CLEAR );
        bet = new Integer( BET_BET );
        spin = new Integer( BET_SPIN );
        exit = new Integer( BET_EXIT );
        this.display = display;
        this.assets = assets;
        this.menuScreen = menuScreen;
        name = new TextInput( assets.fontText, 180, 20, false );
        r = new Random();
        // The bank starts from assets.funds, the value held by the asset store.
        credits = assets.funds;
        redValues = new int[] { 1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36 };
        
        // Special pads
        this.zeroSpot = new BetSpot( SPOT_ZERO );
        // Outside spots are created once and reused for every round; clearBets only resets their
        // bets.
        this.lowSpot = new BetSpot( SPOT_LOW );
        this.oddSpot = new BetSpot( SPOT_ODD );
        this.redSpot = new BetSpot( SPOT_RED );
        this.blackSpot = new BetSpot( SPOT_BLACK );
        this.evenSpot = new BetSpot( SPOT_EVEN );
        this.highSpot = new BetSpot( SPOT_HIGH );
        this.dozenOneSpot = new BetSpot( SPOT_DOZEN_ONE );
        this.dozenTwoSpot = new BetSpot( SPOT_DOZEN_TWO );
        this.dozenThreeSpot = new BetSpot( SPOT_DOZEN_THREE );
        this.columnOneSpot = new BetSpot( SPOT_COLUMN_ONE );
        this.columnTwoSpot = new BetSpot( SPOT_COLUMN_TWO );
        this.columnThreeSpot = new BetSpot( SPOT_COLUMN_THREE );
        
        // Non-in spots
        nonInSpots = new BetSpot[] { 
                zeroSpot,
                lowSpot, highSpot, oddSpot, evenSpot, redSpot, blackSpot, 
                dozenOneSpot, dozenTwoSpot, dozenThreeSpot, 
                columnOneSpot, columnTwoSpot, columnThreeSpot };
        
        // In spots
        spots = new BetSpot[ 23 ][ 6 ];
        for( int x = 0; x < spots.length; x++ )
            for( int y = 0; y < spots[ 0 ].length; y++ )
            {
                int type = 0;
                
                // First row: streets on even columns, six lines on odd columns
                if( y == 0 ) 
                {
                    switch( x % 2 ) 
                    {
                    case 0: type = SPOT_STREET; break;
                    default: type = SPOT_SIX_LINE; break;
                    }
                }
                else
                {
                    switch( y % 2 ) 
                    {
                    // Even rows
                    case 0: 
                        switch( x % 2 ) 
                        {
                        case 0:
                            type = SPOT_SPLIT;
                            break; 
                        case 1:
                            type = SPOT_CORNER;
                            break;
                        }
                        break;
                        
                    // Odd rows
                    case 1: 
                        switch( x % 2 ) 
                        {
                        case 0:
                            type = SPOT_STRAIGHT;
                            break;
                        case 1:
                            type = SPOT_SPLIT;
                            break;
                        }
                        break;
                    }
                }
                
                spots[ x ][ y ] = new BetSpot( type );
            }
        // Registers this screen with the display's timer, which calls update every 40 ms.
        display.scheduleTimer( this, 40, 40 );
        // Chip selection only resets chip; the cursor is placed when fire moves on to betting.
        setState( STATE_SELECTING_CHIP );   
    }

    public final void onShow(GameDisplay display) {
    }

    public final void onResume() {
    }

    /**
     * Starts a fresh session on this screen: closes the dialog, refills an empty bank, clears the
     * name, all bets and the spin history, then selects a chip.
     */
    public final void refresh() {
        showDialog = false;
        // Only a bank of exactly 0 is refilled to 200; any other balance carries over.
        if( credits == 0 ) {
            credits = 200;
        }
        name.setText( "" );
        clearBets();
        // The history exists only from here on, and both setState for STATE_CHOOSING and the spin
        // use it.
        recent = new Vector();
        setState( STATE_SELECTING_CHIP );
    }

    /**
     * Routes a key by state. -80, -83, -84 and -81 move left, right, up and down, -82 is fire, and
     * -85 or a digit key (codes 48 to 57) opens the exit dialog in each state except choosing,
     * name entry and game over. It returns true in every case.
     */
    public final boolean handleKey(int key) {
        switch( state ) {
            case STATE_BETTING: {
                if( showDialog ) {
                    handleDialogKey( key );
                    return true;
                }
                // Any other key is a move or fire. The outside spots form a fixed map of
                // neighbours, one branch per spot; the final else moves over the grid.
                if( key != -85 && ( key < 48 || key > 57 ) ) {
                    // Zero sits left of the grid: right enters at the street (0, 0), and left
                    // jumps to the middle column bet.
                    if( cursor.getType() == SPOT_ZERO )
                    {
                        if( key == -80 ) // left
                        {
                            cursor = columnTwoSpot;
                        }
                        else if( key == -83 ) // right
                        {
                            cursorX = 0;
                            cursorY = 0;
                            cursor = spots[ 0 ][ 0 ];
                        }
                        else if( key == -82 ) // fire
                        {
                            // Fire adds the selected chip's value to the running stake and to the
                            // spot under the cursor; the Math.min after the key then lowers chip
                            // if the rest of the bank no longer covers it.
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else if( cursor.getType() == SPOT_DOZEN_ONE )
                    {
                        if( key == -81 ) // down
                        {
                            cursor = lowSpot;
                        }
                        else if( key == -84 ) // up
                        {
                            // Up from a dozen lands on the bottom number row, y = 5, at a split
                            // inside that dozen: (3, 5) is 4/7, (11, 5) is 16/19 and (19, 5) is
                            // 28/31.
                            cursorX = 3;
                            cursorY = 5;
                            cursor = spots[ cursorX ][ cursorY ];
                        }
                        else if( key == -83 ) // right
                        {
                            cursor = dozenTwoSpot;
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else if( cursor.getType() == SPOT_DOZEN_TWO )
                    {
                        if( key == -81 ) // down
                        {
                            cursor = redSpot;
                        }
                        else if( key == -84 ) // up
                        {
                            cursorX = 11;
                            cursorY = 5;
                            cursor = spots[ cursorX ][ cursorY ];
                        }
                        else if( key == -80 ) // left
                        {
                            cursor = dozenOneSpot;
                        }
                        else if( key == -83 ) // right
                        {
                            cursor = dozenThreeSpot;
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else if( cursor.getType() == SPOT_DOZEN_THREE )
                    {
                        if( key == -81 ) // down
                        {
                            cursor = oddSpot;
                        }
                        else if( key == -84 ) // up
                        {
                            cursorX = 19;
                            cursorY = 5;
                            cursor = spots[ cursorX ][ cursorY ];
                        }
                        else if( key == -80 ) // left
                        {
                            cursor = dozenTwoSpot;
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else if( cursor.getType() == SPOT_ODD )
                    {
                        if( key == -80 ) // left
                        {
                            cursor = blackSpot;
                        }
                        else if( key == -83 ) // right
                        {
                            cursor = highSpot;
                        }
                        else if( key == -84 ) // up
                        {
                            cursor = dozenThreeSpot;
                        }
                        else if( key == -81 ) // down
                        {
                            // Down from the bottom row of outside bets leaves the table for chip
                            // selection, which resets chip to 0.
                            setState( STATE_SELECTING_CHIP );
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else if( cursor.getType() == SPOT_EVEN )
                    {
                        if( key == -80 ) // left
                        {
                            cursor = lowSpot;
                        }
                        else if( key == -83 ) // right
                        {
                            cursor = redSpot;
                        }
                        else if( key == -84 ) // up
                        {
                            cursor = dozenTwoSpot;
                        }
                        else if( key == -81 ) // down
                        {
                            setState( STATE_SELECTING_CHIP );
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else if( cursor.getType() == SPOT_LOW )
                    {
                        if( key == -83 ) // right
                        {
                            cursor = evenSpot;
                        }
                        else if( key == -84 ) // up
                        {
                            cursor = dozenOneSpot;
                        }
                        else if( key == -81 ) // down
                        {
                            setState( STATE_SELECTING_CHIP );
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else if( cursor.getType() == SPOT_HIGH )
                    {
                        if( key == -80 ) // left
                        {
                            cursor = oddSpot;
                        }
                        else if( key == -84 ) // up
                        {
                            cursor = dozenThreeSpot;
                        }
                        else if( key == -81 ) // down
                        {
                            setState( STATE_SELECTING_CHIP );
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else if( cursor.getType() == SPOT_RED )
                    {
                        if( key == -80 ) // left
                        {
                            cursor = evenSpot;
                        }
                        else if( key == -83 ) // right
                        {
                            cursor = blackSpot;
                        }
                        else if( key == -84 ) // up
                        {
                            cursor = dozenTwoSpot;
                        }
                        else if( key == -81 ) // down
                        {
                            setState( STATE_SELECTING_CHIP );
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else if( cursor.getType() == SPOT_BLACK )
                    {
                        if( key == -80 ) // left
                        {
                            cursor = redSpot;
                        }
                        else if( key == -83 ) // right
                        {
                            cursor = oddSpot;
                        }
                        else if( key == -84 ) // up
                        {
                            cursor = dozenTwoSpot;
                        }
                        else if( key == -81 ) // down
                        {
                            setState( STATE_SELECTING_CHIP );
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else if( cursor.getType() == SPOT_COLUMN_ONE )
                    {
                        if( key == -80 ) // left
                        {
                            // Left from a column goes back to the grid's last half-column, x = 22:
                            // column one to the split 34/35, column two to the split 35/36, column
                            // three to the street 34 to 36.
                            cursorX = 22;
                            cursorY = 4;
                            cursor = spots[ cursorX ][ cursorY ];
                        }
                        else if( key == -83 ) // right
                        {
                            cursor = zeroSpot;
                        }
                        else if( key == -84 ) // up
                        {
                            cursor = columnTwoSpot;
                        }
                        else if( key == -81 ) // down
                        {
                            // Down from column one goes to the third dozen, and right from any
                            // column wraps round to zero.
                            cursor = dozenThreeSpot;
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else if( cursor.getType() == SPOT_COLUMN_TWO )
                    {
                        if( key == -80 ) // left
                        {
                            cursorX = 22;
                            cursorY = 2;
                            cursor = spots[ cursorX ][ cursorY ];
                        }
                        else if( key == -83 ) // right
                        {
                            cursor = zeroSpot;
                        }
                        else if( key == -84 ) // up
                        {
                            cursor = columnThreeSpot;
                        }
                        else if( key == -81 ) // down
                        {
                            cursor = columnOneSpot;
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else if( cursor.getType() == SPOT_COLUMN_THREE )
                    {
                        if( key == -80 ) // left
                        {
                            cursorX = 22;
                            cursorY = 0;
                            cursor = spots[ cursorX ][ cursorY ];
                        }
                        else if( key == -83 ) // right
                        {
                            cursor = zeroSpot;
                        }
                        else if( key == -81 ) // down
                        {
                            cursor = columnTwoSpot;
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                    }
                    else
                    {
                        // Grid move. Up stops at row 0, left from x = 0 goes to zero, down from
                        // row 5 picks the dozen below by x, and right from x = 22 picks the column
                        // by row.
                        if( key == -81 ) // down
                        {
                            if( cursorY == 5 )
                            {
                                // x up to 7 covers the number columns holding 1 to 12 and the line
                                // after them, so it maps to the first dozen; up to 15 reaches the
                                // line after 24.
                                if( cursorX <= 7 )
                                {
                                    cursor = dozenOneSpot;
                                }
                                else if( cursorX <= 15 )
                                {
                                    cursor = dozenTwoSpot;
                                }
                                else
                                {
                                    cursor = dozenThreeSpot;
                                }
                            }
                            else
                            {
                                cursorY = cursorY + 1;
                                cursor = spots[ cursorX ][ cursorY ];
                            }
                        }
                        else if( key == -84 ) // up
                        {
                            if( cursorY > 0 )
                            {
                                cursorY = cursorY - 1;
                                cursor = spots[ cursorX ][ cursorY ];
                            }
                        }
                        else if( key == -80 ) // left
                        {
                            if( cursorX == 0 )
                            {
                                cursor = zeroSpot;
                            }
                            else
                            {
                                cursorX = cursorX - 1;
                                cursor = spots[ cursorX ][ cursorY ];   
                            }
                        }
                        else if( key == -83 ) // right
                        {
                            if( cursorX == 22 )
                            {
                                if( cursorY <= 1 )
                                {
                                    cursor = columnThreeSpot;
                                }
                                else if( cursorY <= 3 )
                                {
                                    cursor = columnTwoSpot;
                                }
                                else
                                {
                                    cursor = columnOneSpot;
                                }
                            }
                            else
                            {
                                cursorX = cursorX + 1;
                                cursor = spots[ cursorX ][ cursorY ];
                            }
                        }
                        else if( key == -82 ) // fire
                        {
                            stake += chipValue(chip);
                            cursor.addBet( chipValue(chip) );
                        }
                        // Prints the grid position to standard output after each grid key.
                        System.out.println("inside pos=" + cursorX + "," + cursorY );
                    }
                } else {
                    // -85 or a digit opens the exit dialog with YES preselected.
                    dialogPosition = 0;
                    showDialog = true;
                }
                // Keeps chip no higher than the dearest chip still affordable. For example, with a
                // bank of 200 and 150 staked, 50 remain, affordableChipIndex is CHIP_50 and a
                // selected CHIP_100 drops to it; with under 5 left it is -1, and chipValue(-1)
                // adds 0.
                chip = Math.min( chip, affordableChipIndex() );
                // Once the whole bank is staked, the menu opens so the player can spin or clear.
                if( credits - stake == 0 ) {
                    setState( STATE_CHOOSING );
                }
                // Every key asks paint for a full redraw, which also wipes the pointer from its
                // old place.
                repaint = true;
                return true;
            }
            // While winnings are being counted only the exit dialog can be opened; other keys are
            // ignored.
            case STATE_FINISHING:
                if( showDialog ) {
                    handleDialogKey( key );
                } else if( key == -85 || key >= 48 && key <= 57 ) {
                    dialogPosition = 0;
                    showDialog = true;
                }
                return true;
            case STATE_ENTERING_HIGH_SCORE:
                // Fire stores the score only for a name that is not blank after trimming; with a
                // blank name the entry stays open.
                if( key == -82 ) {
                    if( !name.getText().trim().equals( "" ) ) {
                        assets.addHighScore( credits, name.getText().trim() );
                        display.setScreen( menuScreen );
                    }
                } else if( key == -85 ) {
                    AssetStore.saveFunds( credits );
                    display.setScreen( menuScreen );                    
                } else {
                    // Any other key edits the name.
                    name.keyPressed( key );
                }
                return true;
            case STATE_CHOOSING:
            {
                if( showDialog ) {
                    handleDialogKey( key );
                } else {
                    handleMenuKey( key );
                }
                return true;
            }
            case STATE_SELECTING_CHIP: {
                    if( showDialog ) {
                        handleDialogKey( key );
                    } else if( key == -85 || key >= 48 && key <= 57 ) {
                        dialogPosition = 0;
                        showDialog = true;
                    } else if( key == -80 ) {
                        // Left and right cycle through the affordable chips, wrapping at both
                        // ends. For example, with CHIP_25 the top, right from index 2 goes back to
                        // 0 and left from 0 goes to 2.
                        chip = chip == 0 ? affordableChipIndex() : chip - 1;
                    } else if( key == -83 ) {
                        chip = chip == affordableChipIndex() ? 0 : chip + 1;
                    } else if( key == -81 ) {
                        // Down opens the menu without placing a bet.
                        setState( STATE_CHOOSING );
                    } else if( key == -82 ) {
                        // Betting always starts with the cursor on red.
                        cursor = redSpot;
                        setState( STATE_BETTING );
                    }
                    return true;
                }
            // Only fire works here, and it goes straight to the menu screen without the dialog or
            // a high score check.
            case STATE_GAME_OVER:
                 if( key == -82 ) {
                     display.setScreen( menuScreen );
                 }
                 return true;
                 
            case STATE_SPUN:
                if( showDialog ) {
                    handleDialogKey( key );
                }
                else if( key == -85 || key >= 48 && key <= 57 ) {
                    dialogPosition = 0;
                    showDialog = true;
                } else if( key == -82 ) {
                    // Fire clears the table for the next round; a bank of exactly 0 ends the game.
                    clearBets();
                    if( credits == 0 ) {
                        setState( STATE_GAME_OVER );
                    } else {
                        setState( STATE_SELECTING_CHIP );
                    }
                }
                return true;
            // The spin runs on its own in update; keys only open or answer the exit dialog.
            case STATE_SPINNING: {
                if( showDialog ) {
                    handleDialogKey( key );
                }                
                else if( key == -85 || key >= 48 && key <= 57 ) {
                    dialogPosition = 0;
                    showDialog = true;
                } 
                return true; 
            }
        }
        return true;    
    }

    /**
     * Up and down move between YES (0) and NO (1). Fire closes the dialog, and only YES leaves.
     * Winnings still being counted are booked first. Leaving goes to name entry when the bank
     * beats the last, and so lowest, entry of the high score table.
     */
    private void handleDialogKey( int key ) {
        // Down and up clamp the choice to 1 and 0.
        if( key == -81 ) {
            dialogPosition = Math.min( dialogPosition + 1, 1 );
        } else if( key == -84 ) {
            dialogPosition = Math.max( dialogPosition -1, 0 );
        } else if( key == -82 ) {
            showDialog = false;
            repaint = true;
            if( dialogPosition == 0 ) {
                // Leaving during the count books the full result at once from the values saved
                // when the spin began; setState(STATE_SPUN) then settles the spots and stores the
                // bank.
                if( state == STATE_FINISHING ) {
                    credits = credits0 + winnings - stake0;
                    setState( STATE_SPUN );
                }
                // The bank, credits, is what counts as the score, as it is stored. Money still on
                // the table goes back into it.
                if( credits > assets.highScores[ assets.highScores.length - 1 ] ) {
                    display.repaint();
                    setState( STATE_ENTERING_HIGH_SCORE );
                } else {
                    display.setScreen( menuScreen );                 
                }
            }
        }
    }

    /**
     * Menu keys for STATE_CHOOSING: left and right move the highlight, up returns to chip
     * selection while part of the bank is still free, and fire acts on the highlighted choice. It
     * returns true in every case.
     */
    private boolean handleMenuKey( int key ) {
        if( showDialog ) {
            handleDialogKey( key );
        } else if( key == -80 ) {
            // Left
            highlighted  = Math.max( 0, highlighted - 1 );
        } else if( key == -83 ) {
            // Right
            highlighted = Math.min( options.size() - 1, highlighted + 1 );
        } else if( key == -84 ) {
            if( credits - stake > 0 ) {
                setState( STATE_SELECTING_CHIP );
            }
        } else if( key == -82 ) {
            // Exit only opens the dialog; none of the checks below match its value.
            if( (( Integer ) options.elementAt( highlighted ) ).intValue() == BET_EXIT ) {
                dialogPosition = 0;
                showDialog = true;
            }
            // Clear empties every spot and the stake and returns to chip selection.
            if( (( Integer ) options.elementAt( highlighted ) ).intValue() == BET_CLEAR ) {
                clearBets();
                repaint = true;
                setState( STATE_SELECTING_CHIP );
            } else if( (( Integer ) options.elementAt( highlighted ) ).intValue() == BET_BET && stake0 <= credits ) {
                // Place the previous bets again, when the bank covers them. stake0 is their total.
                int total = 0;
                // Sums getBet over the 13 outside spots and the 138 grid spots into the new stake,
                // writing each value back through setBet. stake0 is the stake of the last spin, so
                // the test above requires the bank to cover that much.
                for( int j = nonInSpots.length - 1; j >= 0; j-- ) {
                    total += nonInSpots[ j ].getBet();
                    nonInSpots[ j ].setBet( nonInSpots[ j ].getBet() );
                }
                for (int x = 0; x < 23; x++)
                {
                    for( int y = 0; y < 6; y++ )
                    {
                        total += spots[ x ][ y ].getBet();
                        spots[ x ][ y ].setBet( spots[ x ][ y ].getBet() );
                    }
                }
                // Adds Spin to the menu after restaking; the highlight stays where it was.
                options.addElement( spin );
                stake = total;
                repaint = true;
            } else if( (( Integer ) options.elementAt( highlighted ) ).intValue() == BET_SPIN ) {
                setState( STATE_SPINNING ); 
            }
        }
        return true;
    }

    public final void onHide() {
    }

    /**
     * Clears the whole view to black, resetting the clip first so that no earlier, smaller clip
     * limits the fill.
     */
    private void fillBackground( Graphics g ) {
        g.setClip( 0, 0, display.viewWidth, display.viewHeight );
        g.setColor( 0x000000 );
        g.fillRect( 0, 0, display.viewWidth, display.viewHeight );            
    }

    /**
     * Draws the current state. The betting view is layered: table, header, buttons, chips and chip
     * row are redrawn only when repaint is set, while the pulsing frame and the pointer are drawn
     * on every call over what is there. The other states redraw fully each time.
     */
    public final void paint( Graphics g )
    {
        g.setClip( 0, 0, display.viewWidth, display.viewHeight );
        switch( state ) {
        case STATE_BETTING: {
            if( showDialog ) {
                // The dialog replaces the table view; closing it sets repaint so that the table is
                // drawn again afterwards.
                drawDialog( g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0x000000, new String[] { "YES", "NO" }, dialogPosition );
            } 
            else
            {
                if (repaint)
                {
                    // The table image starts at y 22, below the header.
                    g.drawImage( assets.tableBackground, 0, 22, Graphics.LEFT | Graphics.TOP );
                    drawBankAndBet( g );
                    drawButtons( g );
                }
                // Pulsating frame around the inside bet under the cursor
                for (int x = 0; x < 23; x++)
                {
                    // Finds the cursor on the grid by identity; when the cursor is an outside spot
                    // nothing matches and no frame is drawn here.
                    for( int y = 0; y < 6; y++ )
                    {
                        if ( cursor == spots[x][y] )
                        {   
                           // Frames use 12 x 17 px number cells from (16, 35). The left edge is
                           // cell x/2 less one pixel, and the top row is (y-1)/2, where Java
                           // division truncates, so y = 0, 1 and 2 all give row 0 and y = 5 gives
                           // row 2. For example the straight at (0, 5), the number 1, is framed at
                           // (15, 69), 12 x 17.
                           switch( cursor.getType() )
                           {
                               case SPOT_STREET:
                               {
                                   g.setColor( blendColor( 0xff6600, 0xffffff, pulse, PULSE_STEP )  );
                                   g.drawRect( 
                                           16 + x/2*12 - 1,
                                           35 + (y-1)/2*17, 
                                           12, 51 );
                                   break;
                               }
                               case SPOT_CORNER:
                               {
                                   g.setColor( blendColor( 0xff6600, 0xffffff, pulse, PULSE_STEP )  );
                                   g.drawRect( 
                                           16 + x/2*12 - 1,
                                           35 + (y-1)/2*17, 
                                           24, 34 );
                                   break;
                               }
                               case SPOT_SIX_LINE:
                               {
                                   g.setColor( blendColor( 0xff6600, 0xffffff, pulse, PULSE_STEP )  );
                                   g.drawRect( 
                                           16 + x/2*12 - 1,
                                           35 + (y-1)/2*17, 
                                           24, 51 );
                                   break;
                               }
                               case SPOT_STRAIGHT:
                               {
                                   g.setColor( blendColor( 0xff6600, 0xffffff, pulse, PULSE_STEP )  );
                                   g.drawRect( 
                                           16 + x/2*12 - 1,
                                           35 + (y-1)/2*17, 
                                           12, 17 );
                                   break;
                               }
                               case SPOT_SPLIT:
                               {
                                   g.setColor( blendColor( 0xff6600, 0xffffff, pulse, PULSE_STEP )  );
                                   // Splits at even x join two numbers of one column, one cell
                                   // wide and two tall; at odd x they join two columns, two cells
                                   // wide and one tall.
                                   g.drawRect( 
                                           16 + x/2*12 - 1,
                                           35 + (y-1)/2*17, 
                                           ((x%2) == 0 ? 1 : 2)*12, ((x%2) == 0 ? 2 : 1)*17 );
                                   break;
                               }
                               default: {
                                   break;
                               }
                           }   
                           // The pointer sits at the spot's grid point: (x+1)*12/2 is (x+1)*6, so
                           // its left is 16 + 6x, and its top is 35 plus y*17/2 with integer
                           // division, 43 for y = 1.
                           g.drawImage( assets.pointerImage, 
                                   16 + (x+1)*12/2 - 6,
                                   35 + y * 17/2 , 
                                   Graphics.LEFT | Graphics.TOP );
                        }
                    }
                }
                
                if( repaint ) {
                    // bets
                    drawChips( g );
                } 
                   
                // Outside spots have fixed pointer positions, mostly the same points where
                // drawChips places their chips; zero and the three columns sit 8 px lower.
                switch( cursor.getType() )
                {
                    case SPOT_ZERO:
                    {
                        g.drawImage( assets.pointerImage,
                                2, 
                                60, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    case SPOT_LOW:
                    {
                        g.drawImage( assets.pointerImage,
                                22, 
                                111, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    case SPOT_HIGH:
                    {
                        g.drawImage( assets.pointerImage,
                                142, 
                                111, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    case SPOT_RED:
                    {
                        g.drawImage( assets.pointerImage,
                                70, 
                                111, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    case SPOT_BLACK:
                    {
                        g.drawImage( assets.pointerImage,
                                94, 
                                111, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    case SPOT_ODD:
                    {
                        g.drawImage( assets.pointerImage,
                                118, 
                                111, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    case SPOT_EVEN:
                    {
                        g.drawImage( assets.pointerImage,
                                46, 
                                111, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    case SPOT_DOZEN_ONE:
                    {
                        g.drawImage( assets.pointerImage,
                                34, 
                                94, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    case SPOT_DOZEN_TWO:
                    {
                        g.drawImage( assets.pointerImage,
                                82, 
                                94, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    case SPOT_DOZEN_THREE:
                    {
                        g.drawImage( assets.pointerImage,
                                130, 
                                94, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    
                    case SPOT_COLUMN_ONE:
                    {
                        g.drawImage( assets.pointerImage,
                                160, 
                                77, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    
                    case SPOT_COLUMN_TWO:
                    {
                        g.drawImage( assets.pointerImage,
                                160, 
                                60, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    
                    case SPOT_COLUMN_THREE:
                    {
                        g.drawImage( assets.pointerImage,
                                160, 
                                43, 
                                Graphics.LEFT | Graphics.TOP );
                        break;
                    }
                    default: break;
                }
                if( repaint ) {
                     drawChipSelector(g);
                }
                // Clears repaint so that later calls draw only frame and pointer until a key sets
                // it again.
                repaint = false;
            }
            break;
        }
        case STATE_SPINNING: 
        {   
            if( showDialog ) {
                drawDialog( g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0x000000, new String[] { "YES", "NO" }, dialogPosition );
            } 
            else 
            {
                fillBackground(g);
                drawBankAndBet( g );
                g.drawImage( assets.spinBackgroundImage, 0, 25, Graphics.LEFT | Graphics.TOP );
                drawHistory(g);
                // Alternates two wheel images on each spin step, so the animation slows as update
                // lengthens the delay.
                switch( spinStep % 2 ) {
                case 0: g.drawImage( assets.spinImage1, 66, 104, Graphics.LEFT | Graphics.TOP ); break;
                case 1: g.drawImage( assets.spinImage2, 66, 104, Graphics.LEFT | Graphics.TOP ); break;
                }
            }
            break;
        }
        case STATE_SPUN: 
        {
            if( showDialog ) {
                drawDialog( g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0x000000, new String[] { "YES", "NO" }, dialogPosition );
            } 
            else 
            {
                // The newest result heads recent, put there by update just before the state
                // changed.
                int c = ((Integer) recent.firstElement()).intValue();
                fillBackground(g);
                g.drawImage( assets.mainHeaderImage, 0, 0, Graphics.LEFT | Graphics.TOP );
                // stake0 is shown rather than stake, since stake falls to 0 during the count but
                // the summary shows what was played.
                assets.fontButton.drawText( g, "$" + stake0 , 102, 12, false );
                // The bank is shown as credits alone: after a loss stake still holds the lost
                // amount until fire clears the bets, so credits - stake would take it off twice.
                assets.fontButton.drawText( g, "$" + credits, 38, 12, false );
                g.drawImage( assets.spinBackgroundImage, 0, 25, Graphics.LEFT | Graphics.TOP );
                    
                drawHistory( g );
                if( c == 0 ) {
                    g.drawImage( assets.tableSpinGreenImage, 66, 104, Graphics.LEFT | Graphics.TOP );
                } else if( isRed( c ) ) {
                    g.drawImage( assets.tableSpinRedImage, 66, 104, Graphics.LEFT | Graphics.TOP ); 
                } else {
                    g.drawImage( assets.tableSpinBlackImage, 66, 104, Graphics.LEFT | Graphics.TOP );
                }
                assets.fontButton.drawText( g, "" + c, 119, 119, false );
                // Net win, shown as 0 when the spin lost or broke even. For example 150 back on a
                // stake of 50 shows $100.
                assets.fontButton.drawText( g, "$" + (( winnings - stake0 ) > 0 ? ( winnings - stake0 ) : 0) , 150, 12, false );
                System.out.println( "paintSpun() winnings=" + winnings + ",startBet=" + stake0 );
                g.drawImage( assets.mainFooterImage, 0, assets.height, Graphics.LEFT | Graphics.BOTTOM );
                g.drawImage( assets.buttonSelectedImage, 134, 181, Graphics.LEFT | Graphics.TOP );
                assets.fontButton.drawText( g, "OK", 152, 187, false );
            }
            break;
        }
        case STATE_FINISHING:
        {
            if( showDialog ) {
                drawDialog( g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0x000000, new String[] { "YES", "NO" }, dialogPosition );
            } 
            else 
            {
                int c = ((Integer) recent.firstElement()).intValue();
                fillBackground(g);
                g.drawImage( assets.mainHeaderImage, 0, 0, Graphics.LEFT | Graphics.TOP );
                assets.fontButton.drawText( g, "$" + stake0, 102, 12, false );
                assets.fontButton.drawText( g, "$" + credits, 38, 12, false );
                g.drawImage( assets.spinBackgroundImage, 0, 25, Graphics.LEFT | Graphics.TOP );
                    
                drawHistory( g );
                if( c == 0 ) {
                    g.drawImage( assets.tableSpinGreenImage, 66, 104, Graphics.LEFT | Graphics.TOP );
                } else if( isRed( c ) ) {
                    g.drawImage( assets.tableSpinRedImage, 66, 104, Graphics.LEFT | Graphics.TOP ); 
                } else {
                    g.drawImage( assets.tableSpinBlackImage, 66, 104, Graphics.LEFT | Graphics.TOP );
                }
                assets.fontButton.drawText( g, "" + c, 119, 119, false );
                // The net win shown grows with the count-up. For example, with winnings 150, stake0
                // 50 and countUp 10 of 20, it shows $50.
                assets.fontButton.drawText( g, "$" + ( (( winnings - stake0 ) * countUp/ countUpTo) ), 150, 12, false );
            }
            break;
        }
        case STATE_GAME_OVER: {
            fillBackground(g);
            drawBankAndBet( g );
            assets.fontButton.drawText( g, "Game Over", centerX, centerY, false );
            g.drawImage( assets.mainFooterImage, 0, assets.height, Graphics.LEFT | Graphics.BOTTOM );
            // Only the Exit button is lit, matching the single option setState offers here.
            g.drawImage( assets.buttonSelectedImage, 5, 181, Graphics.LEFT | Graphics.TOP );
            assets.fontButton.drawText( g, "Exit", 23, 187, false );
            break;
        }
        case STATE_CHOOSING: {
            if( showDialog ) {
                drawDialog( g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0x000000, new String[] { "YES", "NO" }, dialogPosition );
            } else {
                g.drawImage( assets.tableBackground, 0, 22, Graphics.LEFT | Graphics.TOP );
                g.drawImage( assets.mainFooterImage, 0, assets.height, Graphics.LEFT | Graphics.BOTTOM );
                // The highlight is placed by the choice's value, so each button keeps its place
                // whichever choices are offered.
                if( ( ( Integer ) options.elementAt( highlighted ) ).intValue() == BET_EXIT ) {
                    g.drawImage( assets.buttonSelectedImage, 5, 181, Graphics.LEFT | Graphics.TOP );
                } else if( ( ( Integer ) options.elementAt( highlighted ) ).intValue() == BET_CLEAR ) {
                    g.drawImage( assets.buttonSelectedImage, 48, 181, Graphics.LEFT | Graphics.TOP );
                } else if( ( ( Integer ) options.elementAt( highlighted ) ).intValue() == BET_BET ) {
                    g.drawImage( assets.buttonSelectedImage, 91, 181, Graphics.LEFT | Graphics.TOP );
                } else if( ( ( Integer ) options.elementAt( highlighted ) ).intValue() == BET_SPIN ) {
                    g.drawImage( assets.buttonSelectedImage, 134, 181, Graphics.LEFT | Graphics.TOP );
                } 
                drawBankAndBet( g );
                drawChips( g );
                drawChipSelector( g );
                assets.fontButton.drawText( g, "Exit", 23, 187, false );
                assets.fontButton.drawText( g, "Clear", 66, 184, false );
                assets.fontButton.drawText( g, "Bet", 66, 192, false );
                assets.fontButton.drawText( g, "Same", 109, 184, false );
                assets.fontButton.drawText( g, "Bet", 109, 192, false );
                assets.fontButton.drawText( g, "Spin", 152, 187, false );
            }
            break;
        }
        case STATE_SELECTING_CHIP: {
            if( showDialog ) {
                drawDialog( g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0x000000, new String[] { "YES", "NO" }, dialogPosition );
            } else {
                fillBackground(g);
                g.drawImage( assets.tableBackground, 0, 22, Graphics.LEFT | Graphics.TOP );
                drawBankAndBet( g );
                drawButtons( g );
                drawChips( g );
                drawChipSelector( g );
                // Pointer over the centre of the selected chip
                g.drawImage( assets.pointerImage, 0 + ( new int[] { 20, 54, 88, 122, 156 } )[ chip ] - 6, 
                        138 + assets.chip5Image.getHeight() / 2, 
                        Graphics.LEFT | Graphics.TOP );
            }
            break;
        }
        case STATE_ENTERING_HIGH_SCORE:
        {
            int bottom = this.drawDialog( g, 
                    "New High Score!", 
                              "You obtained a score of $" + this.credits +".\n" +
                              "\n" +
                              "Your score has made it onto the High Score table!\n" + 
                              "\n" +
                              "Please enter your name using the keypad and press OK to submit.\n" +
                              "\n" +
                              "\n", 
                    
                    0x9199ab, null, 0 );
            g.setColor( 0xffff00 );
            // The name field is drawn 20 px above the dialog's returned bottom edge and is 120 px
            // narrower than the view.
            g.drawRect( 28, bottom - 20, display.viewWidth - 120, 12 );
            g.setColor( 0x333388 );
            g.fillRect( 29, bottom - 19, display.viewWidth - 120 - 2, 10 );

            // The underscore cursor shows while blinkCount is 0 to 6 and hides while it is 7 to
            // 13.
            assets.fontText.drawText( g, name.getText() + (blinkCount / 7 == 0 ? "_" : ""), 31, bottom - 18, true );
            break;
        }
        }
    }
    
    /**
     * Draws a centred message box and returns its bottom edge. The height is 27 px of title and
     * margins plus 10 per wrapped line, plus 13 per option and 4 more when there are options. For
     * example 5 lines with YES and NO give 27 + 50 + 26 + 4 = 107 px; on a 200 px high screen the
     * box starts at 46 and 153 is returned.
     */
    private int drawDialog( Graphics g, String title, String message, int color, String[] options, int selected ) {
        g.setClip( 0, 0, assets.width, assets.height );
        Vector lines = GameDisplay.wrapText( message, assets.fontText, assets.width - 28 );
        int dy = 27 + lines.size() * 10;
        if( options != null && options.length > 0 ) {
            dy += options.length * 13 + 4;
        }
        int topY = ( assets.height - dy ) / 2;
        g.setColor( color );
        // Three stacked round rectangles, each 2 px inside the last: an outer rim in the given
        // colour, a white border and the dark panel.
        g.fillRoundRect( 8, topY - 2, assets.width - 20 + 5, dy + 4, 15, 15 );
        g.setColor( 0xffffff );
        g.fillRoundRect( 10, topY, assets.width - 20 + 1, dy, 15, 15 );
        g.setColor( 0x27385d );
        g.fillRoundRect( 12, topY + 2, assets.width - 20 - 3, dy - 4, 15, 15 );
        
        assets.fontTextBold.drawText( g, title, assets.width / 2, topY + 6, false );
        display.drawText( lines, assets.fontText, assets.width - 28, 14, topY + 20, false );
        for( int i = 0; options != null && i < options.length; i++ )
        {
            // Options are stacked 13 px apart counting up from the bottom, so the last option sits
            // lowest, just above the bottom margin.
            int y = topY + dy - 16 - (options.length - i) * 13 + assets.fontText.getHeight();
            if( i == selected )
            {
                g.setColor( 0xfcca00 );
                g.fillRect( 14, y - 3, assets.width - 28, 12 );                                 
            }
            ( i == selected ? assets.fontTextBoldSelected : assets.fontTextBold ).drawText( g, options[i], assets.width / 2, y - 2, false );
        }
        return topY + dy;
    }
    
    /**
     * Header with the stake and the free part of the bank, credits - stake, since credits still
     * includes what is on the table.
     */
    private void drawBankAndBet( Graphics g ) {
        g.drawImage( assets.mainHeaderImage, 0, 0, Graphics.LEFT | Graphics.TOP );
        assets.fontButton.drawText( g, "$" + stake, 102, 12, false );
        assets.fontButton.drawText( g, "$" + (credits - stake), 38, 12, false );
    }

    private void drawButtons( Graphics g ) {
        g.drawImage( assets.mainFooterImage, 0, assets.height, Graphics.LEFT | Graphics.BOTTOM );
        assets.fontButton.drawText( g, "Exit", 23, 187, false );
        assets.fontButton.drawText( g, "Clear", 66, 184, false );
        assets.fontButton.drawText( g, "Bet", 66, 192, false );
        assets.fontButton.drawText( g, "Same", 109, 184, false );
        assets.fontButton.drawText( g, "Bet", 109, 192, false );
        assets.fontButton.drawText( g, "Spin", 152, 187, false );
    }

    /**
     * Picks the small chip image for a spot's total by the largest chip value it reaches; 60 shows
     * the 50 chip and 4 the 5 chip.
     */
    private Image chipImage( int i ) {
        if( i >= 100 ) {
            return assets.chip100SmallImage; 
        } else if( i >= 50 ) {
            return assets.chip50SmallImage;
        } else if( i >= 25 ) {
            return assets.chip25SmallImage; 
        } else if( i >= 10 ) {
            return assets.chip10SmallImage;
        } else {
            return assets.chip5SmallImage;            
        } 
    } 
    
    /**
     * Draws a chip for each staked spot. Grid chips are centred on the spot's grid point, 16 +
     * (x+1)*6 across and 35 + y*17/2 down, so the straight at (0, 1) lands at (22, 43), the middle
     * of its cell; outside chips are placed by their top-left corner.
     */
    private void drawChips( Graphics g ) {
        for (int x = 0; x < 23; x++)
        {
            for (int y = 0; y < 6; y++)
            {
                // Grid chips also need repaint to be set, so a call made while it is false draws
                // only the outside chips.
                if( repaint && spots[ x ][ y ].getStake() > 0 ) {
                    g.drawImage( chipImage( spots[ x ][ y ].getStake() ), 
                            16 + (x+1) * 12/2,
                            35 + y * 17/2, 
                            Graphics.HCENTER | Graphics.VCENTER );
                }
            }
        }
        // Zero
        if( zeroSpot.getStake() > 0 )
        {
            // Centres the chip in the 16 px wide zero strip at the left, using the 5 chip's width
            // for every chip.
            g.drawImage( chipImage( zeroSpot.getStake() ), 
                    0 + (16 - assets.chip5SmallImage.getWidth())/2, 
                    52, 
                    Graphics.LEFT | Graphics.TOP );
        }
        // dozen 1
        if( dozenOneSpot.getStake() > 0 )
        {
            g.drawImage( chipImage( dozenOneSpot.getStake() ), 
                    34, 
                    94, 
                    Graphics.LEFT | Graphics.TOP );
        }
        // dozen 2
        if( dozenTwoSpot.getStake() > 0 )
        {
            g.drawImage( chipImage( dozenTwoSpot.getStake() ), 
                    82, 
                    94, 
                    Graphics.LEFT | Graphics.TOP );
        }
        
        // dozen 3
        if( dozenThreeSpot.getStake() > 0 )
        {
            g.drawImage( chipImage( dozenThreeSpot.getStake() ), 
                    130, 
                    94, 
                    Graphics.LEFT | Graphics.TOP );
        }
        //Odd
        if( oddSpot.getStake() > 0 )
        {
            g.drawImage( chipImage( oddSpot.getStake() ), 
                    118, 
                    111, 
                    Graphics.LEFT | Graphics.TOP );
        }
        //Even
        if( evenSpot.getStake() > 0 )
        {
            g.drawImage( chipImage( evenSpot.getStake() ), 
                    46, 
                    111, 
                    Graphics.LEFT | Graphics.TOP );
        }
        // Low
        if( lowSpot.getStake() > 0 )
        {
            g.drawImage( chipImage( lowSpot.getStake() ), 
                    22, 
                    111, 
                    Graphics.LEFT | Graphics.TOP );
        }
        // High
        if( highSpot.getStake() > 0 )
        {
            g.drawImage( chipImage( highSpot.getStake() ), 
                    142, 
                    111, 
                    Graphics.LEFT | Graphics.TOP );
        }
        // Red
        if( redSpot.getStake() > 0 )
        {
            g.drawImage( chipImage( redSpot.getStake() ), 
                    70, 
                    111, 
                    Graphics.LEFT | Graphics.TOP );
        }
        // Black
        if( blackSpot.getStake() > 0 )
        {
            g.drawImage( chipImage( blackSpot.getStake() ), 
                    94, 
                    111, 
                    Graphics.LEFT | Graphics.TOP );
        }
        // Column one
        if( columnOneSpot.getStake() > 0 )
        {
            g.drawImage( chipImage( columnOneSpot.getStake() ), 
                    160, 
                    69, 
                    Graphics.LEFT | Graphics.TOP );
        }
        // Column two
        if( columnTwoSpot.getStake() > 0 )
        {
            g.drawImage( chipImage( columnTwoSpot.getStake() ), 
                    160, 
                    52, 
                    Graphics.LEFT | Graphics.TOP );
        }
        // Column three
        if( columnThreeSpot.getStake() > 0 )
        {
            g.drawImage( chipImage( columnThreeSpot.getStake() ), 
                    160, 
                    35, 
                    Graphics.LEFT | Graphics.TOP );
        }       
    }
    
    /**
     * Draws the chips the free bank can buy, from the 5 chip at the left upward, lifting the
     * selected one by 5 px. A level of -1 draws none.
     */
    private void drawChipSelector( Graphics g ) {
        int level = affordableChipIndex();
        if( level == CHIP_100 ) {
            g.drawImage( assets.chip100Image, 140, 138 - (chip == CHIP_100 ? 5 : 0), Graphics.LEFT | Graphics.TOP );
        }
        if( level >= CHIP_50 ) {
            g.drawImage( assets.chip50Image, 106, 138 - (chip == CHIP_50 ? 5 : 0), Graphics.LEFT | Graphics.TOP );
        }
        if( level >= CHIP_25 ) {
            g.drawImage( assets.chip25Image, 72, 138 - (chip == CHIP_25 ? 5 : 0), Graphics.LEFT | Graphics.TOP );
        }
        if( level >= CHIP_10 ) {
            g.drawImage( assets.chip10Image, 38, 138 - (chip == CHIP_10 ? 5 : 0), Graphics.LEFT | Graphics.TOP );
        }
        if( level >= CHIP_5 ) {
            g.drawImage( assets.chip5Image, 4, 138 - (chip == CHIP_5 ? 5 : 0), Graphics.LEFT | Graphics.TOP );
        }
    }
    
    /**
     * Draws up to 8 recent results from right to left, the newest at x 152 and each older one 21
     * px further left, down to x 5 for the eighth; a box is green for 0, red for red numbers and
     * black otherwise.
     */
    private void drawHistory( Graphics g ) {
        for( int i = 0; i < Math.min( 8, recent.size() ); i++ ) {
            int c = ((Integer) recent.elementAt( i )).intValue();
            g.setColor( c == 0 ? 0x00ff00 : ( isRed( c ) ? 0xff0000 : 0x000000 ) );
            g.fillRect( 171 - (i + 1)*21 + 2, 32, 20, 28 );
            assets.fontButton.drawText( g, "" + c, 171 - (i + 1)*21 + 2 + 8, 32 + (28-assets.fontButton.getHeight())/2, false );                            
        }
    }
    
    /** Blink counter of the name entry cursor */
    private int blinkCount;
    
    /**
     * Advances the animations. It returns true to be repainted; while the dialog is shown, false is
     * returned and the state is frozen.
     */
    public final boolean update( int data )
    {
        switch( state ) {
        case STATE_BETTING: {
            if( showDialog ) {
                return false;
            }
            
            // pulse moves by pulseStep twice per update; when the first move leaves 0 to 20 the
            // step flips and the second move brings it back. For example from 20, +1 gives 21, the
            // step turns to -1 and pulse returns to 20; from 18 it goes to 20. So pulse stays
            // within 0 to PULSE_STEP, the range blendColor is given.
            pulse += pulseStep;
            if(pulse < 0 || pulse > PULSE_STEP)
                pulseStep = -pulseStep;
            pulse += pulseStep;
            return true;
        }
        case STATE_SPINNING: {
            if( showDialog ) {
                return false;
            }
                
            // A spin step is taken when ticks reaches delay, and ticks is raised before the test,
            // so a delay of 0 or 1 gives one step per update, 2 a step every second update and 5
            // every fifth. Steps 0 to 45 thus take 45 updates, 45 to 53 take 16 and 53 to 55 take
            // 10, and the result is drawn on the next update, the 72nd.
            ticks++;
            // These checks run on each update while spinStep stays at the value, setting the same
            // delay and printing it each time.
            if( spinStep == 35 ) {
                delay = 1;
                System.out.println( "delay at " + delay );
            } else if( spinStep == 45 ) {
                delay = 2;
                System.out.println( "delay at " + delay );
            } else if( spinStep == 53 ) {
                delay = 5;
                System.out.println( "delay at " + delay );
            } else if( spinStep == 55 ) {
                // c is the spin result, reduced modulo 37 to the wheel's numbers 0 to 36, and
                // becomes the head of the history.
                int c = Math.abs( r.nextInt() ) % 37;    
                // winnings is the total handed back, including the winning stakes. Even-money bets
                // pay 2x, dozens and columns 3x, and a straight 36x. For example, 10 on red and
                // red wins gives 20, a net gain of 10.
                winnings = 0;
                recent.insertElementAt( new Integer( c ), 0 );
                winnings += c == 0 ? zeroSpot.getStake() * 36 : 0;
                winnings += (isRed( c ) ? redSpot.getStake() << 1 : 0);
                winnings += (!isRed( c ) && c != 0 ? blackSpot.getStake() << 1: 0);
                winnings += ( c % 2 == 0 && c != 0 ? evenSpot.getStake() << 1 : 0);
                winnings += ( c % 2 != 0 && c != 0 ? oddSpot.getStake() << 1 : 0);
                winnings += ( c >= 1 && c <= 12 ? dozenOneSpot.getStake() * 3 : 0);
                winnings += ( c >= 13 && c <= 24 ? dozenTwoSpot.getStake() * 3 : 0);
                winnings += ( c >= 25 && c <= 36 ? dozenThreeSpot.getStake() * 3 : 0);
                winnings += ( c >= 1 && c <= 18 ? lowSpot.getStake() << 1 : 0);
                winnings += ( c >= 19 && c <= 36 ? highSpot.getStake() << 1  : 0);
                // Column three needs c != 0 because 0 % 3 is 0; for columns one and two, Java's
                // remainder of a negative number keeps 0 out, as (0 - 2) % 3 is -2 and (0 - 1) % 3
                // is -1.
                winnings += ( c % 3 == 0 && c != 0 ? columnThreeSpot.getStake() * 3 : 0);
                winnings += ( (c - 2) % 3 == 0 ? columnTwoSpot.getStake() * 3 : 0); // 2, 5, ..., 35
                winnings += ( (c - 1) % 3 == 0 ? columnOneSpot.getStake() * 3 : 0); // 1, 4, ..., 34
                
                for (int x = 0; x < 23; x++)
                {
                    for( int y = 0; y < 6; y++ )
                    {
                        // Inside bets are paid by grid position. For the number column k = x/2 + 1
                        // a street holds 3k-2 to 3k, and a six line at odd x adds the next street.
                        // b is the number in the cell at column x/2 and row (y-1)/2, running from
                        // 3 in the top row down to 1.
                        switch( spots[ x ][ y ].getType() )
                        {
                            case SPOT_STREET:
                            {
                                // Street example: x = 4 gives k = 3 and pays 12 times the stake on
                                // 7, 8 or 9.
                                int k = x/2 + 1;
                                winnings +=  
                                    (c >=(k*3)-2 && c <= k*3) ? spots[ x ][ y ].getStake() * 12 : 0;
                                break;
                            }
                            case SPOT_CORNER:
                            {
                                // Corner example: (1, 4) gives b = 3*0 + 3 - 1 = 2 and covers 2,
                                // 5, 1 and 4, paying 9 times the stake.
                                int b = 3*(x/2) + 3 - (y-1)/2;
                                
                                winnings += 
                                    (c == b || c == b + 3 || c == b - 1 || c == b -1 + 3 ) ? spots[ x ][ y ].getStake() * 9 : 0;
                                break;
                            }
                            case SPOT_SIX_LINE:
                            {
                                // Six line example: x = 21 gives k = 11 and covers 31 to 36,
                                // paying 6 times the stake.
                                int k = x/2 + 1;
                                winnings += 
                                    (c >= (k*3)-2 && c <= (k+1)*3 ) ? spots[ x ][ y ].getStake() * 6 : 0;
                                break;
                            }
                            case SPOT_STRAIGHT:
                            {
                                // Straight example: (4, 3) gives b = 3*2 + 3 - 1 = 8, paying 36
                                // times the stake on 8.
                                int b = 3*(x/2) + 3 - (y-1)/2;
                                winnings += 
                                    (c == b) ? spots[ x ][ y ].getStake() * 36 : 0;
                                break;
                            }
                            case SPOT_SPLIT:
                            {
                                int b = 3*(x/2) + 3 - (y-1)/2;
                                // d is the split's second number: at even x it is b - 1, the
                                // number one row lower, and at odd x it is b + 3 in the next
                                // column. For example (0, 4) gives b = 2 and d = 1, and (3, 1)
                                // gives b = 6 and d = 9; either pays 18 times the stake.
                                int d = 3*(x/2) + 3 - y/2 + (x%2 == 0 ? 0 : 3);
                                
                                winnings += 
                                    (c == b || c == d) ? spots[ x ][ y ].getStake() * 18 : 0;
                                break;
                            }
                        }
                    }
                }
                
                System.out.println( "you won $" + (winnings - stake ) ); 
                // A loss or break-even is booked at once, lowering credits by stake - winnings;
                // for example a bank of 200 with 50 staked and 20 back becomes 170. A net win is
                // counted up in STATE_FINISHING instead.
                if( winnings - stake <= 0 ) {
                    credits += winnings - stake;
                    setState( STATE_SPUN );
                } else {
                    setState( STATE_FINISHING );
                }
            }
            // This also runs after the payout, but the state has changed by then, so no later
            // update takes more steps.
            if( spinStep <= 55 && ticks >= delay ) {
                ticks = 0;
                spinStep++;
            }
            return true;
        }
        case STATE_FINISHING: {
            if( showDialog ) {
                return false;
            }
            // credits rises from credits0 to credits0 + winnings - stake0 while the stake falls to
            // 0. Both reach their end values when countUp equals countUpTo.
            countUp++;
            // Integer division rounds each step down, and countUp == countUpTo gives the exact end
            // values. For example credits0 200, stake0 50 and winnings 100 give credits 225 and
            // stake 25 at countUp 10, and 250 and 0 at 20.
            credits = credits0 + ((winnings - stake0) *  countUp/ countUpTo);
            stake = stake0 - stake0 *  countUp/ countUpTo;
            System.out.println( "bet=" +  stake );
            if( countUp >= countUpTo ) {
                setState( STATE_SPUN );
            }
            return true;
        }
        case STATE_ENTERING_HIGH_SCORE: {
            // Cycles from 0 to 13 to blink the name cursor.
            blinkCount = (blinkCount + 1) % 14;
            return true;
        }
        }
        // The remaining states have nothing to animate and ask for no repaint.
        return false;
    }
    
    /**
     * Enters a state and resets what it needs. Only BETTING, CHOOSING, SPINNING, FINISHING,
     * GAME_OVER, SELECTING_CHIP and ENTERING_HIGH_SCORE set this.state directly. STATE_SPUN is
     * set by settleSpin.
     */
    private void setState( int state ) {
        switch( state ) {
        case STATE_BETTING: {
            System.out.println( "toPlace" );
            // The grid position is reset, but the cursor spot itself is set by the caller;
            // handleKey puts it on red just before.
            cursorX = 0;
            cursorY = 0;
            repaint = true;
            // The pulse restarts rising; its level is kept from before.
            this.pulseStep = 1;
            this.state = STATE_BETTING;
            break;
        }
        case STATE_CHOOSING: {
            System.out.println( "toChoose" );
            // The menu is rebuilt on each entry: Exit and Clear always, Same Bet once a spin is in
            // recent, Spin only with money staked. Spin is highlighted when present, else Exit;
            // for example with no history and no stake the list is Exit, Clear, with Exit
            // highlighted.
            options = new Vector();
            options.addElement( exit );
            options.addElement( clear );
            if( recent.size() >= 1 ) {
                options.addElement( bet );
            }
            if( stake > 0 ) {
                options.addElement( spin );
            }
            if( stake > 0 ) {
                highlighted = options.indexOf( spin );
            } else {
                highlighted = options.indexOf( exit );
            }
            this.state = STATE_CHOOSING;
            break;
        }
        case STATE_SPINNING: {
            System.out.println( "toSpin" );
            this.state = STATE_SPINNING;
            // Bank and stake are saved so that the count-up, the summary and an early exit all
            // work from the values at the start of the spin.
            credits0 = credits;
            stake0 = stake;
            // A delay of 0 lets the first steps advance on every update.
            delay = 0;
            ticks = 0;
            spinStep = 0;
            break;
        }
        case STATE_SPUN: {
            settleSpin();
            break;
        }
        case STATE_FINISHING: {
            System.out.println( "toCount" );
            countUp = 0;
            // The count takes 20 updates.
            countUpTo = 20;
            this.state = STATE_FINISHING;
            break;
        }
        case STATE_GAME_OVER: {
            System.out.println( "toEnd" );
            options = new Vector();
            options.addElement( exit );
            highlighted = options.indexOf( exit );
            this.state = STATE_GAME_OVER;
            break;
        }
        case STATE_SELECTING_CHIP: {
            System.out.println( "toSelectChip" );
            // Chip selection always restarts at the 5 chip.
            this.chip = 0;
            this.state = STATE_SELECTING_CHIP;
            break;
        }
        case STATE_ENTERING_HIGH_SCORE: {
            System.out.println( "toNameEntry" );
            this.state = STATE_ENTERING_HIGH_SCORE;
            break;
        }
        }
    }
    
    /**
     * Settles every outside and grid spot with its own stake through BetSpot.settle, stores the
     * bank and enters STATE_SPUN directly rather than through setState.
     */
    private void settleSpin() {
        System.out.println( "toSpun" );
        for( int j = nonInSpots.length - 1; j >= 0; j-- ) {
            nonInSpots[ j ].settle( nonInSpots[ j ].getStake() );
        }
        for (int x = 0; x < 23; x++)
        {
            for( int y = 0; y < 6; y++ )
            {
                spots[ x ][ y ].settle( spots[ x ][ y ].getStake() );
            }
        }
        // The bank is stored through AssetStore.saveFunds after every spin.
        AssetStore.saveFunds( credits );
        state = STATE_SPUN;
    }
    
    /**
     * Maps a chip index to its value; any other index, such as the -1 from affordableChipIndex,
     * gives 0.
     */
    private static int chipValue( int chip ) {
        switch( chip ) {
        case CHIP_5: return 5;
        case CHIP_10: return 10;
        case CHIP_25: return 25;
        case CHIP_50: return 50;
        case CHIP_100: return 100;
        }
        return 0;
    }

    /**
     * Dearest chip the free bank, credits - stake, can pay for, or -1 when under 5 is free. For
     * example 37 free gives CHIP_25.
     */
    private int affordableChipIndex() {
        if( credits - stake >= 100 ) {
            return CHIP_100;
        } else if( credits - stake >= 50 ) {
            return CHIP_50;
        } else if( credits - stake >= 25 ) {
            return CHIP_25;
        } else if( credits - stake >= 10 ) {
            return CHIP_10;
        } else if( credits - stake >= 5 ) {
            return CHIP_5;
        } else {
            return -1;
        }
    }
    
    /**
     * Blends two RGB colours channel by channel, with weight alpha1 of alpha2 on color2: each
     * channel is c1 - c1*a/b + a*c2/b, masked back into place. For example 0xff6600 and 0xffffff
     * at 10 of 20 give 0xffb27f. The red channel's product is 0xff0000 times alpha1, which stays
     * within an int only for alpha1 up to 128.
     */
    private static int blendColor( int color1, int color2, int alpha1, int alpha2 ) {
        int rgb = 0;
        for( int j = 0; j < 3; j++ ) {
            int mask = 0xff << (j << 3);
            rgb += mask & ( (color1 & mask) - ( (color1 & mask) * alpha1 / alpha2 ) + ( alpha1 * (color2 & mask) / alpha2 ) );
        }
        return rgb;
    }
    
    /**
     * Linear scan of the 18 red numbers; 0 and every other number are not red.
     */
    private boolean isRed( int c ) {
        for( int j = redValues.length - 1; j >= 0; j-- ) {
            if( c == redValues[ j ] ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Named outside spots, also held in nonInSpots; handleKey recognises the cursor's spot by its
     * type and moves it between these fields.
     */
    private BetSpot columnOneSpot;

    private BetSpot columnThreeSpot;

    private BetSpot columnTwoSpot;

    private BetSpot evenSpot;

    private BetSpot oddSpot;

    private BetSpot lowSpot;

    private BetSpot blackSpot;

    private BetSpot redSpot;

    private BetSpot highSpot;

    private BetSpot zeroSpot;

    /**
     * Zeros every spot's bet through setBet and sets the stake to 0. credits is left as it is, so
     * money that was staked simply becomes free bank again.
     */
    private void clearBets() {
        for( int j = nonInSpots.length - 1; j >= 0; j-- ) {
            nonInSpots[ j ].setBet(0);
        }
        for (int x = 0; x < 23; x++)
        {
            for( int y = 0; y < 6; y++ )
            {
                spots[ x ][ y ].setBet(0);
            }
        }
        stake = 0;
    }
}
