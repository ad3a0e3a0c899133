/*
 * Renders a chat-style main screen on a full-screen Canvas and routes key presses to a
 * ChatController set with setNavigator. Key bindings are held as combined codes built by
 * AppHost.combineCode: up to 30 menu entries in keyCodes plus two soft-key slots, with 32768
 * marking an empty slot. handleKey dispatches each key in a fixed order: loading filter, open
 * popup menu, status-bar arrows, grid navigation, soft keys, focused widget, then the navigator.
 * paint draws either the normal screen (drawContent, the title bar from drawBackground, the
 * soft-key bar, the toast and the loading strip) or the popup menu, which is built lazily from
 * keyCodes. A background thread in run requests repaints every animationDelay ms, advancing the
 * shared animationIndex that drives marquees, blinking and busy-icon frames, and it fires the idle
 * auto-lock.
 */
package c;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

// Canvas-based main screen: centralized key handling, custom rendering
public final class CanvasScreen extends Canvas implements Runnable,CommandListener{
	
	/**
	 * While true, run skips the idle auto-lock check; only unfreeze writes this field here.
	 */
	private boolean frozen = false;
	
	public final void unfreeze(boolean force){
		frozen = false;
	}

	/**
	 * Copied from menuOpen at the start of every paint, so static callers can see whether the
	 * popup menu was up at the last repaint.
	 */
	public static boolean menuShown = false; //is the menu shown
	
	// busy only while loading and no message lines are shown
	public boolean isBusy()
	{
		// Message lines take precedence: a progress screen that shows text counts as not busy even
		// while loading is still true.
		if(this.messageLines != null) return false;
		return this.loading;
	}
	
	public CanvasScreen(boolean autoLock) 
	{
		// The size is read before full-screen mode is switched on, so the later size check in
		// drawContent and sizeChanged can notice the larger area.
		this.canvasWidth = this.getWidth();
		this.canvasHeight = this.getHeight();
		this.autoLock = autoLock;
		
		// Must run before any key is added, because it is what allocates keyCodes and marks every
		// slot empty.
		this.clearKeys();
		this.createCommands();

		// Full-screen mode hides the caption bar
		setFullScreenMode(true);

		this.initialized = true;
		
		//start the thread
		this.renderThread = new Thread(this);
		// The repaint thread keeps looping until release clears running.
		this.renderThread.start();
		
		// Builds the shared progress-bar background once; it returns at once if
		// AppHost.backgroundImage already exists.
		createProgressImage(this.canvasWidth);
	}

	public void createCommands(){
		// Labels come from the LangResources tables by index; several commands share the same
		// label and priority.
		this.okCommand = new Command(LangResources.uiLabels[31], Command.OK, 1);
		this.cancelCommand = new Command(LangResources.uiLabels[22], Command.CANCEL, 2);
		
		this.backCommand = new Command(LangResources.uiLabels[5], Command.BACK, 2);
		this.submitCommand = new Command(LangResources.uiLabels[31], Command.OK, 1);

		new Command(LangResources.xmsnLabels[4], Command.OK, 1);
		this.selectCommand = new Command(LangResources.xmsnLabels[5], Command.OK, 1);
		this.editCommand = new Command(LangResources.xmsnLabels[5], Command.OK, 1);
		this.moreCommand = new Command(LangResources.xmsnLabels[5], Command.OK, 1);
		this.closeCommand = new Command(LangResources.xmsnLabels[19], Command.CANCEL, 1);
		
		this.saveCommand = new Command(LangResources.xmsnLabels[5], Command.OK, 1);
		this.nextCommand = new Command(LangResources.xmsnLabels[5], Command.OK, 1);
		this.deleteCommand = new Command(LangResources.xmsnLabels[5], Command.OK, 1);
	}

	/**
	 * When visible, drawBackground shows the busy icon, and updateSoftKeyBounds moves the state
	 * icon a further 17 px left in any soft-key mode other than 0.
	 */
	public final void setOverlayVisible(boolean v) { overlayVisible=v; }
	public boolean overlayVisible=false;
	public final int getVisibleHeight()
	{
		// Example: height 320, topOffset 30 and a 20 px bar leave 320 - 30 - 1 - 20 = 269 px of
		// content.
		return this.getContentBottom(this.getHeight());
	}

	public final int getContentBottom(int standardHeight)
	{
		return standardHeight - this.topOffset - 1 - this.getBottomBarHeight();
	}

	public final int getBottomBarHeight()
	{
		// 32768 is the empty-slot value written by clearKeys and removeKey, so the bar disappears
		// only when both soft slots and the menu list are empty.
		if( this.softKeyLeft == 32768 && this.softKeyRight == 32768 && this.keyCount == 0 )
		{
			return 0; //there are no keys bound
		}
		else return CanvasScreen.menuBarHeight; //there is one or more keys bound
	}

	public void setLoading(boolean loading) 
	{
		if( loading )
		{
			// With the menu open, -7 takes the close branch of handleKey; this happens before
			// loading is set, and -7 would pass the loading filter anyway.
			if( menuOpen )
				this.handleKey(-7);
			// paint hides the loading strip and sends a timeout action 4000 ms after this stamp.
			this.messageTime = System.currentTimeMillis();
		}
		this.loading = loading;
	}
	/**
	 * The err flag is not read; the toast stays for 4000 ms, and it shares messageTime with
	 * loading, so showing a toast also restarts the loading timeout clock.
	 */
	public void showToast(boolean err, String msg) {
		this.messageTime = System.currentTimeMillis();
		this.toastVisible = true;
		this.toastMessage = msg;
	}

	public void closeMenu(boolean flag) {
		// Reuses the menu-mode -7 branch of handleKey, which clears menuOpen, drops menuView and
		// repaints.
		if( menuOpen )
			this.handleKey(-7);
	}
	
	public void setProgressVisible(boolean visible) {
		// Showing or hiding the busy icon this way also cancels any countdown started by
		// startProgress.
		this.progressVisible = visible;
		this.progressRunning=false;
		this.progressFrameTarget=0;
	}
	public void startProgress(int totalFrames) {
		// A non-positive frame count shows the icon without a countdown.
		if(totalFrames <= 0) { setProgressVisible(true); return; }
		this.progressVisible=true;
		// Resetting animationIndex starts the count; drawBackground sends event 0x2f once
		// animationIndex reaches progressFrameTarget, so 30 frames at the default delay take a
		// little over 3 seconds.
		this.animationIndex=0;
		this.progressFrameTarget=totalFrames;
		this.progressRunning=true;
	}
	public int getLineHeight() {
		if(this.cachedLineHeight==-1){
			Font f=Font.getDefaultFont();
			int h=f.getHeight();
			// Cached with a floor of 21: a 16 px default font gives 21, a 24 px font gives 24; it
			// sets the row height of the popup menu.
			this.cachedLineHeight=h>20?h:21;
		}
		return this.cachedLineHeight;
	}
	
	/**
	 * Busy-icon state read by drawBackground: visibility, the frame count to reach, and whether
	 * the countdown is still pending.
	 */
	private boolean progressVisible=false;
	private int progressFrameTarget=0;
	private boolean progressRunning=false;

	public void release() 
	{
		// Resets every widget and drops text state before the loop flag is cleared; the thread
		// leaves run after its current pass.
		this.clearItems();
		this.running = false;
		this.messageLines = null;
		if( null != this.loader )
		{
			// After release, getLoader returns null.
			this.loader.stop();
			this.loader = null;
		}
	}

	public WavPlayer getLoader() {
		return this.loader;
	}

	public static void resetScroll() {
		// scrollOffset is the number of extra marquee steps during which scrolling text is held at
		// its start; it is static, so every instance shares it.
		CanvasScreen.scrollOffset = 0;
	}
	
	public void slowDown(int delay) {
		// Sets a fixed 200 ms frame interval and a five-step marquee pause.
		this.animationDelay = 200;
		CanvasScreen.scrollOffset = 5;
	}

	private WavPlayer loader = new WavPlayer();
	
	public void run() 
	{		
		// Two timers share this loop: the idle lock and the repaint pacing.
		long starttime = System.currentTimeMillis();
		long lastUpdate = starttime;
		
		while( this.running )
		{
			long now = System.currentTimeMillis();
			
			// lock after the idle timeout
			if (this.autoLock && !frozen)
			{
				boolean timeout = false;
				// The lock runs only with a navigator, session2 in state 2 and a non-zero
				// ChatState.timeoutScale; idle seconds must exceed timeoutScale * 300, so a scale
				// of 1 means more than 300 s without a key release.
				if(( null != this.navigator) && ( 2 == this.navigator.session2.getState() ) && ( 0 != ChatState.timeoutScale) )
				{
					timeout = (( now - this.lastInputTime ) /1000 ) > ( ChatState.timeoutScale*300 );
				}
				
				if( timeout )
				{
					// Touching first resets lastInputTime, so the lock action fires once rather
					// than on every pass of the loop.
					this.touch();
					int keyData = AppHost.combineCode((char)0x01,(byte)0);
					this.navigator.processAction( keyData,0);
				}
			}

			//rudimentary FPS maintenance
			int delta = (int)(now - lastUpdate);
			// Repaints only after more than animationDelay ms; otherwise the loop sleeps for the
			// rest. Example: delay 100 and delta 40 give a 60 ms sleep. animationIndex counts
			// repaint requests, not finished paints.
			if (delta > this.animationDelay)
			{
				this.repaint();
				this.animationIndex++;
				lastUpdate = now;
			}
			else
			{
				try {
					// An interrupted sleep is ignored; the loop just measures the time again.
					Thread.sleep(this.animationDelay - delta);
				}
				catch( Exception e ){}
			}
		}
	}
	
	private int animationDelay = 100;
	/**
	 * Shared frame counter: the busy icon, blinking arrows, the grid highlight, the progress
	 * marquee and the startProgress countdown all read it, and the marquee and startProgress reset
	 * it.
	 */
	public int animationIndex ;
	private Thread renderThread;
	private boolean running = true;
	public static int scrollOffset = 0;
	
	public boolean initialized = false;
	private int canvasWidth;
	private int canvasHeight;

	public int topOffset;
	/**
	 * Number of valid entries at the front of keyCodes, at most 30.
	 */
	private byte keyCount = 0;
	/**
	 * Menu bindings in display order; entries past keyCount hold 32768.
	 */
	protected int[] keyCodes;
	/**
	 * softKeyLeft is fired by key -7 and labelled in the right third of the bar; softKeyRight is
	 * fired by key -5 and labelled in the centre.
	 */
	protected int softKeyLeft;
	protected int softKeyRight;

	private boolean autoLock = false;
	/**
	 * lastInputTime changes only through touch while autoLock is on; messageTime is the start of
	 * both the toast and the loading timeouts.
	 */
	private long lastInputTime = System.currentTimeMillis(),messageTime=0;

	public ChatController navigator;

	private String statusText, toastMessage = null;
	/**
	 * Set by setMenuMode; mode 1 makes left/right keys send navigator actions and shows blinking
	 * arrows beside the status text.
	 */
	private int softKeyMode = 0;
	private int textOffset = 0;
	/**
	 * Per-paint step counter for scrolling statusText when it is too wide for the title bar.
	 */
	private int marqueeOffset = 0;
	public boolean cursorVisible = false;
	private boolean loading = false, toastVisible = false;
	
	/**
	 * Rebuilt in paint whenever it is null, so every change to the menu key list nulls it to force
	 * a fresh list.
	 */
	private OptionList menuView; //reusable menu object
	protected boolean menuOpen;

	/**
	 * The grid is gridColumns by gridRows cells; getGridIndex uses gridColumns as the row stride.
	 */
	public static int gridColumns = 8;
	private static int gridRows = 8;

	/**
	 * Filled by updateSoftKeyBounds: [0] is the state-icon x, [1] and [3] its top and bottom y,
	 * and [2] the reference x it is derived from.
	 */
	private static int [] softKeyBounds;
	/**
	 * menuBarHeight is read from AppHost.scrollImage when the class initializes, so that image
	 * must already be loaded by then.
	 */
	private static int progressBarHeight, progressBarInnerWidth, menuBarHeight = AppHost.scrollImage.getHeight();

	protected TextField inputField; //used for inputting a string parameter
	protected TextField secondaryInput;
	protected ChoiceGroup optionGroup;
	protected ChoiceGroup optionGroupB;
	protected ChoiceGroup optionGroupC;
	protected ChoiceGroup optionGroupD;
	protected String formTitle;
	protected Form form; //the form.

	protected StringItem infoItem;
	protected StringItem hintItem;
	protected Command okCommand;
	protected Command cancelCommand;
	protected Command backCommand;
	protected Command submitCommand;
	protected Command selectCommand;
	protected Command editCommand;
	protected Command closeCommand;
	protected Command saveCommand;
	protected Command deleteCommand;
	protected Command nextCommand;
	protected Command prevCommand;
	protected Command moreCommand;

	private int offsetX = 0;
	private int offsetY = 0;
	private int gridColumnsVisible = 0;
	private int gridRowsVisible = 0;
	private boolean gridMode;
	private int selectedColumn;
	private int selectedRow;
	private int gridScrollY;
	private int gridScrollX;

	private String pendingText = null;
	/**
	 * Allocated by add on first use with room for maxItems widgets.
	 */
	private Widget[] items = null;
	private int maxItems = 10;
	private int nextItemId = 0;
	private int itemCount = 0;
	/**
	 * -1 means no widget has focus; add gives focus to the first enabled widget.
	 */
	private int focusedIndex = -1;

	private boolean textVisible;
	private String topLine = "";
	private String bottomLine = "";
	private String[] titleLines;
	private String titleText;
	private String marqueeText = "";

	private String[] messageLines;
	private int progressPercent;
	private int listAlign;
	private boolean splashVisible;
	public static int scrollOffset2 = 0;
	/**
	 * Paint errors are wrapped into these 20 slots; longer error texts keep only their first 20
	 * lines.
	 */
	private String[] errorLines = new String[20];

	private Font textFont = AppHost.smallFont;
	/**
	 * Both colours are overwritten by drawSoftKeys on each call.
	 */
	private int shadowColor = 16777215, textColor = 0;
	
	public void setNavigator(ChatController theNavi)
	{
		this.navigator = theNavi;
	}

	public void setKeyCode(int data)
	{
		// The plane byte chooses the slot: 1 appends to the menu list (silently dropped past 30,
		// duplicates kept), 2 fills the right slot, 4 the left slot; other planes are ignored.
		byte keyType = AppHost.extractPlaneByte(data);
		switch( keyType )
		{
			case 1: //menu keys, several so they are kept in an array
				if( this.keyCount < 30 )
					this.keyCodes[this.keyCount++] = data;
				this.menuView = null; //setup again
				break;
			case 2:
				this.softKeyRight = data;
				break;
			case 4:
				this.softKeyLeft = data;
				break;
		}
	}

	public void addKey( char key, byte keyType )
	{
		// Same slot rules as setKeyCode, but the code is combined from a character and plane
		// first.
		int data = AppHost.combineCode(key,keyType);
		switch( keyType )
		{
			case 1: //menu keys, several so they are kept in an array
				if( this.keyCount < 30 )
					this.keyCodes[this.keyCount++] = data;
				this.menuView = null; //setup again
				break;
			case 2:
				this.softKeyRight = data;
				break;
			case 4:
				this.softKeyLeft = data;
				break;
		}
	}

	public void insertKey( char key, int index )
	{
		// Unlike addKey, this rejects a full list and any duplicate menu code; index is expected
		// to lie between 0 and keyCount.
		if( this.keyCount >= 30 ) return;
		int keyData = AppHost.combineCode(key, (byte)1);
		for( int i = 0; i < this.keyCount; i++ )
		{
			if( keyData == this.keyCodes[i] ) return;
		}
		// Shifts entries right to open the slot. Example: [A,B,C] with X at index 1 moves C to 3
		// and B to 2, giving [A,X,B,C].
		for( int i = this.keyCount; i >= ( index + 1 ); i-- )
		{
			this.keyCodes[i] = this.keyCodes[i-1];
		}
		this.keyCodes[ index ] = keyData;
		this.keyCount++;
		this.menuView = null;
	}

	public void removeKey(int key,byte keyType)
	{
		int data = AppHost.combineCode((char)key,keyType);
		switch( keyType )
		{
			case 1: //menu keys, several so they are kept in an array
				// Only the first matching code is removed; later entries shift left and the freed
				// last slot is marked empty again.
				for( int i = 0; i < this.keyCount; i++ )
				{
					if( data == this.keyCodes[i] )
					{
						for( int x = i; x < ( this.keyCount-1 ); x++ )
						{
							this.keyCodes[x] = this.keyCodes[x+1];
						}
						this.keyCodes[ this.keyCount-1 ] = 32768; //null this out
						this.keyCount--;
						this.menuView = null;
						return;
					}
				}
				break;
			case 2:
				// A soft slot is cleared only when it holds exactly this character and plane.
				if( data == this.softKeyRight )
				{
					this.softKeyRight = 32768;
				}
				break;
			case 4:
				if( data == this.softKeyLeft )
				{
					this.softKeyLeft = 32768;
				}
				break;
		}
	}

	public void clearKeys()
	{
		//reset the number of key counts
		this.keyCount = 0;
		// A fresh array, so no caller keeps seeing old bindings through a shared reference.
		this.keyCodes = new int[30];
		//reset list
		for( int x = 0; x < 30; x++ )
		{
			this.keyCodes[x] = 32768;
		}
		//reset buttons
		this.softKeyLeft = 32768;
		this.softKeyRight = 32768;
		//reset the menu
		this.menuView = null;
	}

	protected final void showNotify() {}
	protected final void hideNotify() {}
	/**
	 * Only up/down repeat, and only with the menu closed, so holding a soft key never fires its
	 * action twice.
	 */
	protected final void keyRepeated( int key )
	{
		if( this.menuOpen ) return;
		switch( this.getGameAction( key ) )
		{
			case Canvas.UP:
			case Canvas.DOWN:
				this.handleKey( key );
				break;
		}
	}

	public final void keyPressed(int key)
	{
		this.handleKey( key );
	}

	/**
	 * Releases, not presses, refresh the idle timer for the auto-lock.
	 */
	public final void keyReleased(int key)
	{
		if( this.autoLock )
		{
			this.touch();
		}
	}

	private void handleKey(int key)
	{
		try
		{
			int action;
			int softKey = 0;
			try
			{
				action = this.getGameAction( key );
			}
			catch( Exception e )
			{
				action = 999;
			}
			
			//if loading, ignore all keys but the soft keys
			if( this.loading ) 
			{
				// While loading only -6 and -7 pass, so the menu and soft-key actions stay
				// reachable.
				if( key == -6 || key == -7 )
				{
					//let the soft keys through
				}
				else return;
			}
	
			//if menu is open
			if( this.menuOpen )
			{
				// Fire inside the menu acts like -6 and runs the selected entry.
				if( action == Canvas.FIRE ) key = -6;
				switch( key )
				{
					case -7: //close menu
						this.menuOpen = false;
						this.menuView = null;
						this.repaint();
						break;
					case -6: //run selected command in menu
						this.menuOpen = false;
						if( this.navigator != null )
							this.navigator.processAction( this.keyCodes[ this.menuView.getSelectedIndex() ],0);
						this.menuView = null;
						this.repaint();
						break;
					default: //let the menu handle it
						if( this.menuView != null  )
						{
							this.menuView.handleKey( key );
							this.repaint();
						}
						break;
				}
				return;
			}
	
			// In status mode 1, left and right send fixed navigator actions built from 'F' and 'G'
			// with plane 0.
			if (this.softKeyMode == 1 && this.statusText != null) 
			{
				if (key == -3 || action == Canvas.LEFT) 
				{
					int keyData = AppHost.combineCode('F',(byte)0);
					this.navigator.processAction( keyData,0);
					return;
				}
				
				if (key == -4 || action == Canvas.RIGHT) 
				{
					int keyData = AppHost.combineCode('G',(byte)0);
					this.navigator.processAction( keyData,0);
					return;
				}
			}

			if( this.gridMode )
			{
				// Grid movement wraps: with 8 columns, left from column 0 goes to column 7, and
				// down from the last row goes to row 0.
				if (key == -3 || action == Canvas.LEFT) 
				{
					if (this.selectedColumn > 0)
					{
						this.selectedColumn--;
					}
					else
					{
						this.selectedColumn = CanvasScreen.gridColumns - 1;
					}
					this.repaint();
					return;
				}
				if (key == -4 || action == Canvas.RIGHT) 
				{
					if (this.selectedColumn < CanvasScreen.gridColumns - 1)
					{
						this.selectedColumn++;
					}
					else
					{
						this.selectedColumn = 0;
					}
					this.repaint();
					return;
				}

				if (key == -1 || action == Canvas.UP) 
				{
					if (this.selectedRow > 0)
					{
						this.selectedRow--;
					}
					else
					{
						this.selectedRow = CanvasScreen.gridRows - 1;
					}
					this.repaint();
					return;
				}
				if (key == -2 || action == Canvas.DOWN) 
				{
					if (this.selectedRow < CanvasScreen.gridRows - 1)
					{
						this.selectedRow++;
					}
					else
					{
						this.selectedRow = 0;
					}
					this.repaint();
					return;
				}
			}
			//soft key handling
			if( this.getBottomBarHeight () != 0 )
			{
				switch (key) 
				{
					case -5:
						if( this.navigator != null && this.softKeyRight != 32768 )
						{
							this.navigator.processAction( this.softKeyRight,0);
							this.repaint();
							return;
						}
						break;
					case -7:
						if( this.navigator != null && this.softKeyLeft != 32768 )
						{
							this.navigator.processAction( this.softKeyLeft,0);
							return;
						}
						break;
					case -6:
						// -6 with no menu keys does nothing, with one key runs it directly, and
						// with more opens the popup menu.
						if( this.keyCount <= 0 ) return;
						else if( this.keyCount == 1 ) 
						{
							if( this.navigator != null )
								this.navigator.processAction( this.keyCodes[0],0);
						}
						else
						{
							this.menuOpen = true;
						}
						this.repaint();
						return;
					case -8:
						// -8 and -11 look bindings up by character; 0xffff means not bound, and
						// these cases break rather than return, so the key still reaches the
						// focused widget or navigator below.
						softKey = findKeyCode((char)0xF);
						if( 0xffff != softKey )
						{
							this.navigator.processAction( softKey,0);
						}
						break;
					case -11:
						// -11 tries three characters in turn and fires the first one that is
						// bound.
						softKey = findKeyCode((char)0x05);
						if( 0xffff != softKey )
						{
							this.navigator.processAction( softKey,0);
							break;
						}
						softKey = findKeyCode((char)0x5e);
						if( 0xffff != softKey )
						{
							this.navigator.processAction( softKey,0);
							break;
						}

						softKey = findKeyCode((char)0x16);
						if( 0xffff != softKey )
						{
							this.navigator.processAction( softKey,0);
						}
						break;
				}
			}

			if( this.gridMode )
			{
				// In grid mode keys that reach here are consumed without further dispatch.
				return;
			}

			//if item focused - let item handle it
			if( this.focusedIndex >= 0 && this.itemCount > 0 && this.items != null )
			{
				Widget focusedItem = this.items[ this.focusedIndex ];
				if( focusedItem != null  ) 
				{
					// A focused widget gets the key and then the focus event, and the navigator is
					// not told.
					focusedItem.handleKey( key );
					focusedItem.onFocusEvent(key);
				}
				return;
			}

			this.navigator.onScreenEvent(key);

		}
		catch( SecurityException se )
		{
			String s = se.getMessage();
			this.wrapText("SE:"+s+":"+se.toString());
			this.navigator.handleEvent((byte)0x3f, null);
		}
		catch( Throwable e )
		{
			this.wrapText("KE:"+e.getMessage()+":"+e.toString());
		}
	}

	private String[] wrapText(String msg) 
	{
		// Wraps using listFont and the canvas width recorded at construction or the last
		// sizeChanged.
		return AppHost.wrapText(msg, this.listFont, this.canvasWidth);
	}

	/**
	 * Searches the left slot, then the right slot, then the menu list, comparing only the
	 * character and ignoring the plane, and returns the whole combined code.
	 */
	private int findKeyCode(char needle) 
	{
		if( AppHost.toChar( this.softKeyLeft ) == needle )
			return this.softKeyLeft;
		else if( AppHost.toChar( this.softKeyRight ) == needle )
			return this.softKeyRight;

		for( int i = 0; i < this.keyCount; i++ )
		{
			if( AppHost.toChar( this.keyCodes[i] ) == needle )
			{
				return this.keyCodes[i];
			}
		}
		return 0xffff;
	}

	/**
	 * Builds the bar background as three pieces cut from iconImage: its first 9 px columns as the
	 * left cap, columns 9 to 17 as the right cap, and column 9 repeated across the middle.
	 * Example: width 240 gives a 230 px image with a 212 px inner fill width.
	 */
	private static void createProgressImage(int width) 
	{
		if(AppHost.backgroundImage != null) return;
		try 
		{
			progressBarHeight = AppHost.iconImage.getHeight();

			int imageWidth = width-10;
			AppHost.backgroundImage = Image.createImage(imageWidth, progressBarHeight);

			Graphics g = AppHost.backgroundImage.getGraphics();

			g.setColor(15987699);
			g.fillRect(0, 0, AppHost.backgroundImage.getWidth(), AppHost.backgroundImage.getHeight());
			// progressBarInnerWidth is what drawContent scales by the percentage.
			progressBarInnerWidth = imageWidth - 18;

			// start image
			g.setClip(0, 0, 9, progressBarHeight);
			g.drawImage(AppHost.iconImage, 0, 0, Graphics.LEFT|Graphics.TOP);

			g.translate(imageWidth - 9, 0);

			// end image
			g.setClip(0, 0, 9, progressBarHeight);
			g.drawImage(AppHost.iconImage, -9, 0, Graphics.LEFT|Graphics.TOP);

			g.translate(-(imageWidth - 9), 0);

			// fill the center one column at a time
			g.translate(8, 0);
			int innerBlitWidth = imageWidth - 17;
			for(int i = 0; i < innerBlitWidth; i++) 
			{
				g.translate(1, 0);
				g.setClip(0, 0, 1, progressBarHeight);
				g.drawImage(AppHost.iconImage, -9, 0, Graphics.LEFT|Graphics.TOP);
			}
		}
		catch(Exception e) 
		{
		}
	}

	public void setMarquee(String marquee){
		// Drawn above the progress bar only while message lines are shown.
		this.marqueeText= marquee;
	}

	public void setTitle(String line1,String line2){
		this.titleText=line1;
		// line1 is drawn unwrapped, while line2 is wrapped to the width minus 5 px.
		this.titleLines=AppHost.wrapText(line2,this.textFont,this.getWidth()-5);
	}
	
	public void setMessage(String text) {
		if( text == null ) return;
		// Text is split into lines first and each is then wrapped; repaint plus serviceRepaints
		// blocks until the new text has been painted.
		this.messageLines = AppHost.wrapLines( AppHost.splitLines( text ), this.textFont, this.getWidth() - 5 );
		this.repaint();
		this.serviceRepaints();
	}

	public void clearText()
	{
		this.messageLines = null;
		this.pendingText = null;
		this.marqueeText = null;
	}

	public void setProgress(int percent) {
		// Values outside 0 to 100 are ignored and leave the previous percentage.
		if( percent < 0 || percent > 100) return;
		this.progressPercent = percent;
		this.repaint();
		this.serviceRepaints();
	}

	public void setTopLine(String text) 
	{
		// The width comes from the loading-strip layout in paint: cursorImage is cut into three
		// equal columns and the strip is centred. Example: width 240 and a 30 px image give w1 =
		// 10, 22 middle tiles and x = 0.
		int cursorImageWidth = AppHost.cursorImage.getWidth()/3;
		int cursorImageNumber = (this.getWidth()-cursorImageWidth*2)/cursorImageWidth;
		int cursorImageX = (this.getWidth()-(cursorImageWidth<<1)-cursorImageNumber*cursorImageWidth)>>1;
		int fontWidth = this.getWidth()-cursorImageX*2-20-this.textFont.stringWidth(".."+LangResources.uiLabels[24]);

		int textWidth = this.textFont.stringWidth(text);

		if (textWidth > fontWidth) 
		{
			// Cuts at the first i whose i+1 character prefix reaches the limit, keeping i
			// characters; the shorter text then ends the loop.
			for (int i = 1; i < text.length(); i++) 
			{
				if (this.textFont.stringWidth(text.substring(0, i + 1)) >= fontWidth) 
				{
					text = text.substring(0, i);
				}
			}
		}

		// ".." marks a cut, and the label from uiLabels[24] is always appended.
		this.topLine = text+ ((textWidth > fontWidth)? "..":"") +LangResources.uiLabels[24];
	}

	public void setBottomLine(String text) 
	{
		String shortText = "";
		int cursorImageWidth = AppHost.cursorImage.getWidth()/3;
		int cursorImageNumber = (this.getWidth()-cursorImageWidth*2)/cursorImageWidth;
		int cursorImageX = (this.getWidth()-(cursorImageWidth<<1)-cursorImageNumber*cursorImageWidth)>>1;
		int fontStringWidth = this.getWidth()-cursorImageX*2-20-this.textFont.stringWidth("..");

		if (this.textFont.stringWidth(text) > fontStringWidth) {
			// Keeps the characters before the first prefix that reaches the limit and then adds
			// ".."; text that fits is stored unchanged.
			for (int i = 1; i <= text.length(); i++) {
				if (this.textFont.stringWidth(text.substring(0, i)) >= fontStringWidth) {
					shortText = text.substring(0, i - 1);
					break;
				}
			}
		}

		this.bottomLine = this.textFont.stringWidth(text) > fontStringWidth ? (shortText + "..") : text;
	}

	private void drawBackground(Graphics g)
	{
		if( CanvasScreen.softKeyBounds != null )
		{
			int[] bounds = CanvasScreen.softKeyBounds;
			g.setClip( 0, 0, this.getWidth(), this.getHeight() );
			// Each draw covers everything to its right, so the bar shows titleImage's leftmost
			// column stretched across the width.
			for( int v = 0; v < this.getWidth(); v++ )
			{
				g.drawImage( AppHost.titleImage, v, 0, 0 );
			}
			// The state icon is drawn at the position computed by updateSoftKeyBounds.
			g.translate( bounds[0], bounds[1] );
			ChatState.drawState( g );
			g.translate( -bounds[0], -bounds[1] );
			g.setClip( 0, 0, this.getWidth(), this.getHeight() );
		}
		else
		{
			g.setClip( 0, 0, this.getWidth(), this.getHeight() );

			for( int v = 0; v < this.getWidth(); v++ )
			{
				g.drawImage( AppHost.titleImage, v, 0, 0 );
			}

			g.setColor(0);
		}
		
		// animated busy indicator next to the state icon
		if (progressVisible||overlayVisible) {
			int[] iconPos=new int[2];
			iconPos[0] = softKeyBounds[0] + 17+1;
			iconPos[1] = softKeyBounds[1];
			// Cycles four 17 px frames of numberImage starting at frame 15. Example:
			// animationIndex 6 gives 6 % 4 = 2, frame 17, x offset 289.
			int frameX = ((animationIndex % 4)+15) * 17;
			g.translate( iconPos[0], iconPos[1] );
			g.setClip( 0, 0, 17, 17 );
			g.drawImage(AppHost.numberImage,0-frameX,0,Graphics.LEFT|Graphics.TOP);
			g.translate( -iconPos[0], -iconPos[1] );
			g.setClip( 0, 0, this.getWidth(), this.getHeight() );
			// Clearing progressRunning first makes the 0x2f event fire only once per
			// startProgress.
			if(progressRunning && animationIndex>=this.progressFrameTarget) {
				progressRunning = false;
				this.navigator.handleEvent((byte) 0x2f, null);
			}
		}
	}

	private void drawSoftKeys(Graphics g)
	{
		// The bar is split into thirds: left for the menu key, centre for softKeyRight, right for
		// softKeyLeft.
		int offset = 2; //base x offset
		if( 0 == this.getBottomBarHeight() ) return;

		String menuCommand;
		String centerKey;
		String rightKey;
		
		if( this.menuOpen ) 
		{
			menuCommand = LangResources.uiLabels[23];
			centerKey = "";
			rightKey = LangResources.uiLabels[22];
		}
		else 
		{
			// One menu key shows its own label; several show the menu label, or another label
			// while loading.
			if( this.keyCount == 1 )
			{
				menuCommand = AppHost.getCharString( this.keyCodes[0] );
			}
			else if( this.keyCount != 0 )
			{
				menuCommand = this.loading ? LangResources.uiLabels[236] : LangResources.uiLabels[32];
			}
			else
			{
				menuCommand = "";
			}
			rightKey = ( this.softKeyLeft != 32768 ) ? AppHost.getCharString( this.softKeyLeft ) : "";
			centerKey = ( this.softKeyRight != 32768 ) ? AppHost.getCharString( this.softKeyRight ) : "";
		}

		g.setFont( CanvasScreen.menuFont );
		int menuWidth = CanvasScreen.menuFont.stringWidth( menuCommand );
		int rightWidth = CanvasScreen.menuFont.stringWidth( rightKey );

		int barY = this.getHeight() - CanvasScreen.menuBarHeight;
		int leftX, rightX, rightLeft;

		// A separator sits at one third of the width unless the label is wider. Example: width 240
		// and a 90 px label put it at 91 instead of 80.
		if ((this.getWidth() / 3) <= (menuWidth + 1))
			leftX = menuWidth + 1;
		else
			leftX = this.getWidth() / 3;

		if ((this.getWidth() / 3) <= (rightWidth + 3))
			rightX = this.getWidth() - rightWidth - 4;
		else
			rightX = (this.getWidth() << 1) / 3;

		// Each separator is a dark column followed by a light column; every other column repeats
		// scrollImage.
		for ( int x = 0; x < this.getWidth(); x++) 
		{
			if ( (leftX == x) || (rightX == x) ) 
			{
				g.setColor(0);
				g.drawLine(x, barY, x, this.getHeight());
			} 
			else if ( (leftX + 1 == x) || (rightX + 1 == x) ) 
			{
				g.setColor(16777215);
				g.drawLine(x, barY, x, this.getHeight());
			} 
			else g.drawImage(AppHost.scrollImage, x, barY, 0);
		}

		this.shadowColor = 0x000000;
		this.textColor = 16777215;

		// Centres the text in the bar. Example: a 20 px bar and a 14 px font give barY + 3.
		int softKeyY = barY + (CanvasScreen.menuBarHeight - CanvasScreen.menuFont.getHeight()) / 2;

		// Centres the left label in its third when there is room. Example: width 240 and a 40 px
		// label give (80 - 40 - 2) / 2 = 19.
		if( (this.getWidth() / 3) - menuWidth - 4 > 1)
		{
			offset = ((this.getWidth() / 3) - menuWidth - 2) / 2;
		}

		g.setColor( this.shadowColor );
		g.drawString( menuCommand, offset+1, softKeyY+1, Graphics.LEFT|Graphics.TOP );
		g.setColor( this.textColor );
		g.drawString( menuCommand, offset, softKeyY, Graphics.LEFT|Graphics.TOP );

		// Example: width 240 and a 40 px label give 160 + 2 + 36 / 2 = 180.
		if( (this.getWidth() / 3) - rightWidth - 4 > 1 )
		{
			rightLeft = ((this.getWidth() / 3) << 1) + 2 +
				(((this.getWidth() / 3) - rightWidth - 4) / 2);
		}
		else
		{
			rightLeft = getWidth() - rightWidth - 2;
		}

		g.setColor( this.shadowColor );
		g.drawString( rightKey, rightLeft+1, softKeyY+1, Graphics.LEFT|Graphics.TOP );
		g.setColor( this.textColor );
		g.drawString( rightKey, rightLeft, softKeyY, Graphics.LEFT|Graphics.TOP );

		int centerX = ( this.getWidth() - CanvasScreen.menuFont.stringWidth( centerKey ) ) / 2;

		g.setColor( this.shadowColor );
		g.drawString( centerKey, centerX+1, softKeyY+1, Graphics.LEFT|Graphics.TOP );
		g.setColor( this.textColor );
		g.drawString( centerKey, centerX, softKeyY, Graphics.LEFT|Graphics.TOP );
	}

	public void paint(Graphics g) 
	{
		g.setFont(Font.getFont(0,0,Font.SIZE_SMALL));
		// Called before anything else, so a navigator must be set before the first paint.
		this.navigator.updateWidth();
		
		try
		{
			CanvasScreen.menuShown = this.menuOpen;
			
			if( !this.menuOpen ) //draw the general paint routine
			{
				g.setClip( 0, 0, this.getWidth(), this.getHeight() );
				g.setColor(15987699);
				g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
				g.setColor( 15987699 );
				// The white fill from topOffset down is what the content area finally shows.
				g.fillRect( 0, this.topOffset, this.getWidth(), this.getHeight()-this.topOffset-this.getBottomBarHeight() );
				g.setColor( 0xffffff );
				g.fillRect( 0, this.topOffset, this.getWidth(), this.getHeight() );
				if (null != AppHost.logoImage)
				{
					g.drawImage( AppHost.logoImage, this.getWidth()-AppHost.separatorImage.getWidth()- 2, 
												this.getHeight() - CanvasScreen.menuBarHeight - 36, Graphics.BOTTOM|Graphics.RIGHT );
				}
				this.drawContent( g );
				if( this.splashVisible )
				{
					g.setClip( 0, 0, this.getWidth(), this.getHeight() );
				}
				else
				{
					// The title bar is painted after the content so it covers anything drawn above
					// topOffset.
					this.drawBackground( g );
					if( null != this.statusText )
					{
						int textWidth = this.textFont.stringWidth( this.statusText );
						// Needs softKeyBounds, since the status text must end 17 px before the
						// state icon.
						int maxWidth = CanvasScreen.softKeyBounds[0] - 17 - 17;
						String short1 = null;
						if( textWidth > maxWidth )
						{
							// check if animation index should be reset
							if((this.marqueeOffset++) >= (this.statusText.length() + CanvasScreen.scrollOffset))
							{
								this.marqueeOffset = 0;
							}
							int start = this.marqueeOffset - CanvasScreen.scrollOffset;

							if(start < 0)
							{
								start = 0;
							}

							if(start > this.statusText.length())
							{
								start = this.statusText.length();
							}
							short1 = this.statusText.substring(start);
						}
						g.setFont(this.textFont);
						String noteText = (null != short1) ? short1 : this.statusText;
						
						g.setClip( 17, 0, CanvasScreen.softKeyBounds[0]-17, this.getHeight() );
						// Half of the title image minus 2, pushed down by half the spare space.
						// Example: a 40 px title and 14 px font give 19 + 2 = 21.
						int textY = ( AppHost.titleImage.getHeight()-2 ) / 2;
						if( ( textY - Font.getDefaultFont().getHeight() ) > 0 )
							textY = textY + ( ( textY - Font.getDefaultFont().getHeight() ) / 2 );
						g.setColor( 0xffffff );
						OptionList.drawText(g,noteText,18,textY+1);
						g.setColor(0);
						OptionList.drawText(g,noteText,17,textY);

						g.setClip( 0, 0, this.getWidth(), this.topOffset );
						g.drawImage( AppHost.noteImage, this.getWidth() >> 1, 0, Graphics.TOP|Graphics.HCENTER);
						switch(this.softKeyMode)
						{
							case 1:
								// blinking arrow icons on both sides
								if (!this.cursorVisible || this.animationIndex % 6 < 3)
								{
									int myY = AppHost.noteImage.getHeight() + ((AppHost.titleImage.getHeight() - AppHost.noteImage.getHeight() - 17) / 2);
									g.setClip(2, myY, 17, 17);
									// Two fixed 17x17 regions of numberImage serve as the left and
									// right arrows.
									AppHost.drawImageRegion( g ,AppHost.numberImage, 357, 0, 
											17, 17, 0, 2, myY, Graphics.TOP|Graphics.LEFT );
									g.setClip( this.getWidth() - 2 - 17, myY, 17, 17 );
									AppHost.drawImageRegion( g ,AppHost.numberImage, 85, 0, 
											17, 17, 0, this.getWidth() - 2 - 17,myY, Graphics.TOP| Graphics.LEFT );
								}
								break;
							default:
								break;
						}

						g.setClip(0, 0, this.getWidth(), this.getHeight() );
					}
				}

				this.drawSoftKeys( g );

				//toast
				if(this.toastVisible)
				{
					long currentTime = System.currentTimeMillis();
					// The toast is drawn one last time on the paint that hides it.
					if(currentTime - this.messageTime > 4000)
					{
						this.toastVisible = false;
					}
					int mw = g.getFont().stringWidth("ABC") + 10;
					// The box sits three bar heights above the bottom plus 4 px, on a clip of
					// cursorImage.
					int by = (this.getHeight() - this.getBottomBarHeight() * 3);
					by-=4;
					
					int x = 0;
					
					g.setClip(2, by, mw, g.getFont().getHeight() + 6);
					g.drawImage(AppHost.cursorImage, -8, by - 4, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, this.getWidth(), this.getHeight());
					g.setColor(0x000000);
					int bcntx = 2 + ((mw - g.getFont().stringWidth(this.toastMessage))) / 2;
					g.drawString(this.toastMessage,bcntx,by + 5, Graphics.TOP| Graphics.LEFT);
				}

				if(this.loading)
				{
					//time out after 4 seconds
					long currentTime = System.currentTimeMillis();
					// After 4000 ms the strip clears itself and sends the navigator the action
					// built from character 0xED.
					if(currentTime - this.messageTime > 4000)
					{
						this.loading = false;
						int keyData = AppHost.combineCode((char)0xED,(byte)0);
						this.navigator.processAction(keyData, 0);
					}

					// Same three-part layout as setTopLine: left cap, num middle tiles, right cap.
					// Example: width 240 and w1 = 10 put tiles at 10 to 229 and the right cap at
					// 230.
					int w1 = AppHost.cursorImage.getWidth()/3;
					int y = AppHost.titleImage.getHeight();
					int num = (this.getWidth()-w1*2)/w1;
					int x = ((this.getWidth()-(w1<<1)-num*w1)>>1);
					g.setClip(x, y, w1, AppHost.cursorImage.getHeight());
					g.drawImage(AppHost.cursorImage, x, y, Graphics.TOP|Graphics.LEFT);
					x += w1;
					for(int i=0; i < num; i++) 
					{
						g.setClip(x, y, w1, AppHost.cursorImage.getHeight());
						g.drawImage(AppHost.cursorImage, x - w1, y, Graphics.TOP|Graphics.LEFT);
						x += w1;
					}
					g.setClip(x, y, w1, AppHost.cursorImage.getHeight());
					g.drawImage(AppHost.cursorImage, x - w1 - w1, y, Graphics.TOP|Graphics.LEFT);

					g.setClip(0, 0, this.getWidth(), this.getHeight());
					g.setColor(0x000000);
					// Both lines pass through ChatController.expandMarkup, 20 px apart.
					OptionList.drawText(g,ChatController.expandMarkup(this.topLine),2,y+5);
					OptionList.drawText(g,ChatController.expandMarkup(this.bottomLine), 2, y + 25);
				}
				return;
			}
	
			//we will draw the menu at this point
			if (this.keyCount <= 1) 
			{
				this.menuOpen = false;
				this.drawSoftKeys( g );
				return;
			}
	
			// The menu fills the height between the title offset and the soft-key bar.
			int y = this.getHeight() - this.topOffset - CanvasScreen.menuBarHeight;
			
			if (null == this.menuView ) //if no menu is loaded
			{
				String menuText = "";
				int[] ints = new int[30];
				for (int i = 0; i < ints.length; i++) {
					// One entry per possible key slot, each 14, passed to OptionList with the
					// lines.
					ints[i] = 14;
				}
			
				for ( int i = 0; i < this.keyCodes.length; i++) 
				{
					if (this.keyCodes[i] != 32768) 
					{
						// Empty slots are skipped, so menu rows line up with the first keyCount
						// entries of keyCodes.
						menuText += AppHost.getCharString( this.keyCodes[i] )+"\n";
					}
				}
				menuText = ( menuText == "" ) ? "" : menuText.substring( 0, menuText.length() - 1 );

				String[] menuLines = AppHost.splitLines( menuText );
			
				this.menuView = new OptionList( this.getWidth(), y, this.getLineHeight(), this.getLineHeight(), AppHost.smallFont, menuLines, ints, false, null, true, true, 4);
				this.menuView.setMarquee((byte)9);
				this.menuView.scrollOffset = 0;
				this.menuView.topOffset = 0 + this.topOffset;
				this.menuView.setScrollbarVisible(false);
				this.menuView.setBackgroundColor(0, 16777215);
				this.menuView.setHighlightColor(0, 16763904);
				this.menuView.enableLinks(false);
			}
			// The size is checked on every paint, so a resized canvas resizes the menu without a
			// rebuild.
			if (y != this.menuView.getHeight2() ) 
			{
				this.menuView.setHeight(y);
			}

			if ( this.getWidth() != this.menuView.getWidth() ) 
			{
				this.menuView.setWidth( this.getWidth() );
			}

			g.setColor( 15987699 );

			g.setClip( 0, 0, this.getWidth(), this.getHeight() );
			g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
			
			this.drawBackground( g );
			g.drawImage( AppHost.noteImage, this.getWidth() / 2, 0, Graphics.TOP|Graphics.HCENTER);
			String strtext=LangResources.uiLabels[32];
			g.setFont(CanvasScreen.menuFont);
			int height=CanvasScreen.menuFont.getHeight();
			int y1=0;
			int idealHeight;
			// Same centring rule as the status text, so the menu caption sits where statusText
			// would.
			if(((AppHost.titleImage.getHeight()-2)/2-Font.getDefaultFont().getHeight())>0)
			{
				idealHeight=(AppHost.titleImage.getHeight()-2)/2;
				idealHeight=idealHeight+( (idealHeight-Font.getDefaultFont().getHeight())/2 );
			}
			else
			{
				idealHeight = (AppHost.titleImage.getHeight()-2)/2;
			}
			g.setColor( 0xffffff );
			g.drawString(strtext, 19, idealHeight+1, 0);
			g.setColor( 0 );
			g.drawString(strtext, 18, idealHeight, 0);
			
			// owner is set each paint, just before the menu draws.
			this.menuView.owner=this;
			this.menuView.paint(g);
			this.drawSoftKeys( g );
		}
		catch( SecurityException se )
		{
			// Paint errors are kept in errorLines instead of propagating; a SecurityException also
			// reports event 0x3f.
			String s = se.getMessage();
			String[] lines = this.wrapText("1.SE:"+s+":"+se.toString());
			for (int i = 0; i < lines.length && i < this.errorLines.length; i++) {
				this.errorLines[i] = lines[i];
			}
			this.navigator.handleEvent((byte)0x3f, null);
		}
		catch( Throwable e )
		{
			String[] lines = this.wrapText("EP:"+e.getMessage()+":"+e.toString());
			for (int i = 0; i < lines.length && i < this.errorLines.length; i++) {
				this.errorLines[i] = lines[i];
			}
		}
	}

	public int add(Widget newItem,int x,int y, int index)
	{
	    // Returns -1 once maxItems (10) widgets are held.
	    if (this.itemCount >= this.maxItems)
	    {
	        return -1;
	    }
	    newItem.owner = this;
	    if (newItem.enabled && this.focusedIndex == -1)
	    {
	    	// nextItemId and itemCount rise and reset together, so the id used for focus is also
	    	// the widget's array slot.
	    	this.focusedIndex = this.nextItemId;
	    }
	    if (this.items == null)
	    {
	    	this.items = new Widget[this.maxItems];
	    }
	    this.items[this.itemCount] = newItem;
	    newItem.x = x;
	    newItem.y = y;
	    this.nextItemId++;
	    this.itemCount++;
	    // Example: adding a disabled then an enabled widget returns ids 0 and 1 and focuses slot
	    // 1.
	    return this.nextItemId - 1;
	}

	public void clearItems()
	{
	    for (int i = 0; i < this.itemCount; i++)
	    {
	        // Every widget is reset before the array is dropped; text, title and splash state are
	        // cleared along with it.
	        this.items[i].reset();
	        this.items[i]=null;
	    }
	    this.items = null;
	    this.focusedIndex = -1;
	    this.nextItemId = 0;
	    this.itemCount = 0;
	    this.statusText = null;
	    this.messageLines = null;
	    this.titleLines = null;
	    this.titleText = null;
	    this.textVisible = false;
	    this.pendingText = null;
	    this.splashVisible = false;
	}

	public int setMenuMode(int mode,String statusText)
	{
		this.statusText = statusText;
		this.softKeyMode = mode;
		// A non-null status text moves content below the title image; null leaves topOffset as it
		// was.
		if( statusText != null )
			this.topOffset = AppHost.titleImage.getHeight();
		return this.topOffset;
	}

	public void setStatusText(String statusText)
	{
		// Unlike setMenuMode, this leaves topOffset unchanged.
		this.statusText=statusText;
	}

	private Font listFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);

	/**
	 * Scratch reference shared by the widget loops in drawContent and sizeChanged.
	 */
	private Widget currentItem;
	private void drawContent(Graphics g) 
	{
		// canvasWidth and canvasHeight change only in sizeChanged, so the bounds are recomputed on
		// every paint until that records the new size.
		if(this.canvasHeight != this.getHeight() ||
		this.canvasWidth != this.getWidth()) 
		{
			this.updateSoftKeyBounds(true);
		}
		
		if( this.splashVisible ) //draw splash screen
		{
			g.setClip( 0, 0, this.getWidth(), this.getHeight() );
			g.setColor(255,255,255);
			g.fillRect( 0, 0, this.getWidth(), this.getHeight() );

			// The splash content is centred using AppHost.frameCount and frameIndex as its extent.
			int x = ( this.getWidth() - AppHost.frameCount ) / 2;
			int y = ( this.getHeight() - AppHost.frameIndex ) / 2;
			int y2 = y;
			int y3 = y;
			int y1 = y - this.listFont.getHeight();

			g.setFont( this.listFont );
			g.setColor( 0 );

			g.drawImage( AppHost.arrowImage, x, y1, Graphics.TOP|Graphics.LEFT);
			g.drawImage( AppHost.checkImage, x, y2 + 50, Graphics.TOP|Graphics.LEFT);
			y1 += 50;
			int y4 = y2 + AppHost.frameIndex;
			g.drawImage( AppHost.buttonImage, x, y4, Graphics.BOTTOM|Graphics.LEFT);

			int x2 = 0;
			int x3 = 66 + ( ( this.getWidth()-AppHost.arrowImage.getWidth())/2);
			int y8 = 0;
			int y5 = y1 + (y8 - this.listFont.getHeight() / 2);
			
			String version = "v." + AppHost.getMsnVersion();
			// Shows the "PID" application property next to the version.
			String pid = "PID: "+ AppHost.getMidlet().getAppProperty( "PID" );
			
			g.drawString( version, x3, y5, Graphics.TOP|Graphics.LEFT);
			g.drawString( pid, x3, y5+this.listFont.getHeight(), Graphics.TOP|Graphics.LEFT);
		}
		
		if (this.textVisible) 
		{
			// The cached bar is rebuilt when it is wider than the canvas.
			if (AppHost.backgroundImage.getWidth() > this.getWidth()) 
			{
				AppHost.backgroundImage = null; //recalc cached image
				createProgressImage( this.getWidth() );
			}
			
			int translateX = g.getTranslateX();
			int translateY = g.getTranslateY();

			int defaultPadding = 0;
			// The bar is centred in the content area as a 26 px block, at x 5.
			int y = this.topOffset + ((this.getVisibleHeight() - 26) / 2);

			g.drawImage(AppHost.backgroundImage, 5, y, Graphics.LEFT|Graphics.TOP);
			g.setColor( 0 );
			// The status text is replaced with one of two labels chosen by AppHost.score.
			this.statusText = LangResources.uiLabels[ 1 == AppHost.score ? 243 : 21 ];
			
			// Draw progress
			if(this.progressPercent != 0) 
			{
				g.translate(5, y);
				int x1 = 0;
				int y1 = 0;
				// Filled part: start cap from iconImage columns 18 to 26, column 27 repeated, end
				// cap from columns 27 to 35. Example: a 212 px inner width at 50% gives 106 fill
				// columns.
				g.setClip(0, 0, 9, progressBarHeight);
				g.drawImage(AppHost.iconImage, -18, 0, Graphics.LEFT|Graphics.TOP);
				int filled = progressBarInnerWidth * this.progressPercent / 100;
				g.translate(8, 0);
				for(int i = 0; i < filled; i++) 
				{
					g.translate(1, 0);
					g.setClip(0, 0, 1, progressBarHeight);
					g.drawImage(AppHost.iconImage, -27, 0, Graphics.LEFT|Graphics.TOP);
				}
				g.translate(1, 0);
				g.setClip(0, 0, 9, progressBarHeight);
				g.drawImage(AppHost.iconImage, -27, 0, Graphics.LEFT|Graphics.TOP);
				
				// Undoes every translate by the accumulated difference.
				g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
			}

			g.setColor(0);
			g.setClip(0, 0, this.getWidth(), this.getHeight());
			
			int gaugeX = (this.getWidth() - AppHost.gaugeImage.getWidth()) / 2;
			int gaugeY = (this.getHeight() - AppHost.gaugeImage.getHeight()) / 3;
			gaugeY = gaugeY - 10;
			g.drawImage(AppHost.gaugeImage, gaugeX, gaugeY, Graphics.LEFT|Graphics.TOP);
			
			int y3 = 0;
			int textY;
			// The percentage is centred on the bar height when the font is smaller; its x is set
			// by the width of "100% " so the position stays put as the digits change.
			if(g.getFont().getHeight() > AppHost.iconImage.getHeight()) 
			{
				textY = y;
			} 
			else 
			{
				textY = y + ((AppHost.iconImage.getHeight() - g.getFont().getHeight()) / 2);
			}
			int x = this.getWidth() - 10 - g.getFont().stringWidth("100% ");
			g.drawString("" + this.progressPercent + "%", x, textY, Graphics.LEFT|Graphics.TOP);

			if(this.messageLines != null && this.messageLines.length != 0)
			{
				int y1 = 0;
				// Align 1 starts the lines above the bar, allowing font height plus 5 per line;
				// align 2 starts below it; any other value starts at y 0.
				switch (this.listAlign) 
				{
					case 1: // top
						y1 = y - ((g.getFont().getHeight() + 5) * this.messageLines.length);
						break;
					case 2: // bottom
						y1 = y + 5 + progressBarHeight;
						break;
				}

				for(int i = 0; i < this.messageLines.length; i++) 
				{
					g.drawString(this.messageLines[i], 5, y1, Graphics.LEFT|Graphics.TOP);
					y1 += g.getFont().getHeight();
				}

				if(this.marqueeText != null)
				{
					int y2 = y - (g.getFont().getHeight() + 5);
					
					Font font = g.getFont();
					String part = null;
					if (font.stringWidth(this.marqueeText) > (this.getWidth() - 10)) 
					{
						// check if animation index should be reset
						if(this.animationIndex >= (this.marqueeText.length() + CanvasScreen.scrollOffset))
						{
							this.animationIndex = 0;
						}
						int start = this.animationIndex - CanvasScreen.scrollOffset;
						part = this.marqueeText.substring(start < 0 ? 0 : start);
					}
					g.setClip(10, y2, this.getWidth(), g.getFont().getHeight());
					g.setColor(15987699);
					g.fillRect(10, 10, this.getWidth(), g.getFont().getHeight());
					g.setColor( 0 );
					g.drawString( ( part != null ) ? part : this.marqueeText, 10, y2, Graphics.LEFT|Graphics.TOP);
				}
			}
		}
		
		if( null == this.titleText && null == this.titleLines )
		{
			if( this.gridMode )
			{
				if( null != AppHost.borderImage )
				{
					// Cells are 20x20 px; the grid image is centred when every column or row fits,
					// otherwise drawn from 0.
					this.gridColumnsVisible = this.getWidth() / 20; //grid cells are 20x20
					this.gridRowsVisible = this.getVisibleHeight() / 20;

					int startX = (this.gridColumnsVisible >= CanvasScreen.gridColumns) ?
						( this.getWidth() - AppHost.borderImage.getWidth() ) / 2 : 0;
					int startY = (this.gridRowsVisible >= CanvasScreen.gridRows) ? 
						( this.getHeight() - this.topOffset - this.getBottomBarHeight() - AppHost.borderImage.getHeight() ) / 2 : 0;
				
					//keep the selected cell in view
					this.gridScrollX = (this.selectedColumn == CanvasScreen.gridColumns-1 ) ? CanvasScreen.gridColumns - this.gridColumnsVisible :
							this.selectedColumn - ( this.gridColumnsVisible - 2 );
					this.gridScrollY = (this.selectedRow == CanvasScreen.gridRows-1 ) ? CanvasScreen.gridRows - this.gridRowsVisible : 
								this.selectedRow - ( this.gridRowsVisible - 2 );

					if( this.gridScrollX < 0 ) this.gridScrollX = 0;
					if( this.gridScrollY < 0 ) this.gridScrollY = 0;

					g.drawImage(AppHost.borderImage, startX-20*this.gridScrollX, startY-20*this.gridScrollY+
					this.topOffset, Graphics.LEFT|Graphics.TOP);

					// The highlight switches colour every two frames.
					g.setColor((this.animationIndex%4 < 2)?3572223:0xff0000);

					g.drawRect(startX + 20 * (this.selectedColumn - this.gridScrollX) + 0 * (this.selectedColumn - this.gridScrollX),
					startY + 20 * (this.selectedRow - this.gridScrollY) + 0 * (this.selectedRow) + this.topOffset, 20,20);
				}
				return;
			}
			
			if( null != this.items && 0 != this.itemCount )
			{
				for( int i=0; i < this.itemCount; i++ )
				{
					currentItem = this.items[i];
					int actualTopOffset = this.topOffset;
					// Only widgets that overlap the content area are painted, and they are resized
					// while the size mismatch lasts.
					if( currentItem.y+currentItem.getHeight() >= (actualTopOffset) &&
						currentItem.y <= (actualTopOffset + this.getVisibleHeight() ) )
					{
						if( this.canvasHeight != this.getHeight() ||
						this.canvasWidth != this.getWidth() ) 
						{
							currentItem.setHeight( this.getVisibleHeight() );
							currentItem.setWidth( this.getWidth() );
						}
						currentItem.paintAt(g, 0);
					}
				}
				return;
			}
			return;
		}
		
		int lines = 0;
		if( this.titleText != null && this.titleText.length() > 0 ) lines = 1;
		int totalLines = lines + ( this.titleLines != null ? this.titleLines.length : 0 );
		// Centres the text block. Example: topOffset 30, visible height 269, a title and 3 lines
		// of 14 px give 30 + (269 - 56) / 2 - 5 = 131.
		int y = this.topOffset + ( this.getVisibleHeight() - totalLines*this.textFont.getHeight() ) / 2 - 5;

		g.setColor( 0 );
		g.setFont( this.textFont );
		if( null != this.titleText )
		{
			g.drawString( this.titleText, 5, y, Graphics.TOP|Graphics.LEFT);
			y += 5;
		}
		if( null != this.titleLines )
		{
			g.setColor( 3572223 );

			for( int theValue = 0; theValue < this.titleLines.length; theValue++ )
			{
				// With a title, each wrapped line steps down before drawing, after the 5 px gap;
				// without one, lines draw first and step after.
				if( null != this.titleText && this.titleText.length() > 0 )
				{
					y+=this.textFont.getHeight();
					g.drawString( this.titleLines[ theValue ], 5, y, Graphics.TOP|Graphics.LEFT);
				}
				else
				{
					g.drawString( this.titleLines[ theValue ], 5, y, Graphics.TOP|Graphics.LEFT);
					y+=this.textFont.getHeight();
				}
			}
		}
	}

	protected final void sizeChanged(int width, int height) 
	{
		// Ignores calls before the constructor measured a size and calls that report no change.
		if( 0 == this.canvasHeight || 0 == this.canvasWidth ||
			( this.canvasHeight == height && this.canvasWidth == width ) )	return;

		this.canvasWidth = width;
		this.canvasHeight = height;
		if( this.textVisible )
		{
			AppHost.backgroundImage = null; //recalc cached image
			createProgressImage( this.canvasWidth );
		}

		for( int i=0; i < this.itemCount; i++ )
		{
			currentItem = this.items[i];

			int actualTopOffset = this.topOffset;
			if( currentItem.y+currentItem.getHeight() >= (actualTopOffset) && //visible?
				currentItem.y <= (actualTopOffset + this.getVisibleHeight() ) )
			{
				// Visible widgets take the content height computed from the new canvas height.
				currentItem.setHeight( this.getContentBottom( this.canvasHeight ) );
				currentItem.setWidth( this.canvasWidth );
			}
		}
	}

	public boolean hasBottomLine() 
	{
		if( null != this.bottomLine && 0 != this.bottomLine.length() )
		{
			return true;
		}
		return false;
	}

	public final void showTitle(String text, int align)
	{
		// Align 1 puts the lines above the bar and 2 below it; it is set before setMessage
		// triggers its immediate paint.
		this.listAlign = align;
		this.setMessage(text);
		this.textVisible = true;
		this.pendingText = null;
	}

	public final void showAbout()
	{
		// Stays on until clearItems clears it.
		this.splashVisible =true;
	}

	public final void setGridMode(boolean state){
		this.gridMode=state;
		// Switching grid mode always returns the selection to the top-left cell.
		selectedColumn = 0;
		selectedRow = 0;
	}

	public final boolean isGridMode(){
		return this.gridMode;
	}

	public final int getGridIndex()
	{
		// Row-major index. Example: column 3, row 2 with 8 columns gives 19.
		return selectedColumn + selectedRow * CanvasScreen.gridColumns;
	}

	private static final Font menuFont = AppHost.smallFont;

	public void commandAction(Command action,Displayable arg1){
	}

	public void updateSoftKeyBounds(boolean width)
	{
		// Without noteImage there are no bounds, so drawBackground takes its plain branch.
		if(null == AppHost.noteImage)
		{
			CanvasScreen.softKeyBounds = null;
			return;
		}

		int[] bounds = new int[4];
		// Example: width 240 and a 14 px font give bounds[2] = 207 and bounds[0] = 199, or 182
		// when the overlay is visible in a mode other than 0.
		bounds[2] = this.getWidth() - 17 - this.textFont.getHeight() - 2;
		if( this.overlayVisible )
		{
			switch(this.softKeyMode)
			{
				case 0:
					bounds[0] = bounds[2] - 10 + 2;
					break;
				default:
					bounds[0] = bounds[2] - 10 + 2 - 17;
					break;
			}
		}
		else bounds[0] = bounds[2] - 10 + 2;
		// Centres the 17 px icon in the part of the title image below noteImage.
		int iconY = AppHost.noteImage.getHeight() + ((AppHost.titleImage.getHeight() - AppHost.noteImage.getHeight() - 17) / 2);
		bounds[1] = iconY;
		bounds[3] = iconY + 17 - 1;

		CanvasScreen.softKeyBounds = bounds;
	}

	public void clearStatus()
	{
		this.messageLines = null;
		this.pendingText = null;
		this.marqueeText = null;
	}

	public void touch()
	{
		// Idle time is tracked only when auto-lock is on.
		if( this.autoLock )
		{
			this.lastInputTime = System.currentTimeMillis();
		}
	}

	public int getProgress() {
		return progressPercent;
	}

	/**
	 * -1 means getLineHeight has not measured the font yet.
	 */
	private int cachedLineHeight = -1;

}
