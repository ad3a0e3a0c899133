/*
 * Hosts a full-screen game canvas built from four widget layers: layer 3 is the content area
 * between a top bar (layer 1) and a bottom bar (layer 2), and layer 0 holds modal dialogs drawn
 * above them. A timer repeatedly paints every layer into the off-screen buffer and flushes it when
 * something was drawn. Key and pointer callbacks become Box events that a background thread takes
 * from a queue and delivers to widgets by layer. showModal blocks its caller on a per-dialog
 * monitor until a dialog label's handler or onHide notifies it, with SlideTask animating the
 * dialog in and out.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class LayeredCanvas extends GameCanvas implements VisibilityListener {
	/**
	 * Used only when neither a background renderer nor an image is set.
	 */
	private int backgroundColor;
	
	private Image backgroundImage;
	
	private Renderer background;
	
	private int bottomBarHeight;
	
	/**
	 * Index 0 holds dialogs and their labels, 1 the top bar, 2 the bottom bar and 3 the content;
	 * the array is also the lock for every change to layer contents.
	 */
	private WidgetGroup[] layers;
	
	private WidgetGroup[] scrollLayers;
	
	private CallbackListener eventHandler;
	
	private Graphics drawGraphics;
	
	private boolean backgroundDirty;
	
	private Thread eventThread;
	
	private boolean running;
	
	private boolean[] layerScrolling;
	
	/**
	 * Horizontal paint offset per layer, added to the x origin when the layer is painted.
	 */
	private int[] layerOffsets;
	
	/**
	 * Set by renderFrame whenever it draws; the flush timer flushes only when it is true and then
	 * resets it.
	 */
	public boolean needsFlush = false;
	
	private Box hideEvent;
	
	private CallbackListener hideHandler;
	
	private Box remapEvent;
	
	private CallbackListener remapHandler;
	
	private Box showEvent;
	
	private CallbackListener showHandler;
	
	private Box sizeEvent;
	
	private CallbackListener sizeHandler;
	
	private int[] layerDirections;
	
	private Timer flushTimer;
	
	private int topBarHeight;
	
	private int enterStyle;
	
	private int exitStyle;
	
	/**
	 * Maps each dialog being shown by runModal to the monitor its caller waits on; a non-empty
	 * table also makes input bypass the event queue.
	 */
	private Hashtable waitingMonitors;
	
	/**
	 * Holds the current SlideTask for each animated dialog; SlideTask removes its own entry when
	 * it finishes or is cancelled.
	 */
	private Hashtable animationTasks;
	
	private EventQueue eventQueue;
	
	private boolean transitionActive;
	
	/**
	 * Full-screen overlay shared by every instance and built once; clearTransitionBuffer drops it
	 * so the next dialog builds it again.
	 */
	private static AnimatedSprite transitionSnapshot;
	
	private LayeredCanvas(final int topBarHeight, final int bottomBarHeight) {
		super(false);
		this.running = false;
		this.layerScrolling = new boolean[4];
		this.layerDirections = new int[4];
		this.layerOffsets = new int[4];
		this.backgroundDirty = false;
		this.transitionActive = false;
		this.animationTasks = new Hashtable();
		this.enterStyle = 1;
		this.exitStyle = 1;
		this.setFullScreenMode(true);
		this.drawGraphics = this.getGraphics();
		this.bottomBarHeight = bottomBarHeight;
		this.topBarHeight = topBarHeight;
		// These capability queries are called but their results are not kept.
		this.hasPointerEvents();
		this.hasPointerMotionEvents();
		this.hasRepeatEvents();
		(this.layers = new WidgetGroup[4])[0] = new WidgetGroup();
		this.layers[1] = new WidgetGroup();
		this.layers[2] = new WidgetGroup();
		this.layers[3] = new WidgetGroup();
		this.scrollLayers = new WidgetGroup[4];
		// Singly linked FIFO of events chained through Box.parent; put walks to the tail to
		// append, and take blocks until an event is present.
		this.eventQueue = new EventQueue() {
			private Box head = null;
			
			public final synchronized Box take() throws InterruptedException {
				while (this.head == null) {
					this.wait();
				}
				final Box head = this.head;
				this.head = this.head.parent;
				return head;
			}
			
			public final synchronized void put(final Box head) {
				if (this.head == null) {
					this.head = head;
				} else {
					Box head2;
					for (head2 = this.head; head2.parent != null; head2 = head2.parent) {}
					head2.parent = head;
				}
				this.notifyAll();
			}
			
			public final synchronized void clear() {
				this.head = null;
			}
		};
		this.waitingMonitors = new Hashtable(5);
		// Handler given to every dialog label. A label whose event id is 4 sets the result to true
		// and any other id sets it to false; the first waiting dialog found in layer 0 gets that
		// result in hasFocus and its waiting runModal caller is woken.
		this.eventHandler = new CallbackListener() {
			public final void onResult(final Box box) {
				transitionActive = (box.id == 4);
				final Object o = null;
				for (int i = layers[0].count(), j = 0; j < i; ++j) {
					final Widget2 item;
					if ((item = layers[0].getItem(j)) instanceof SelectableContainer && waitingMonitors.containsKey(item)) {
						Object monitor;
						((SelectableContainer) item).hasFocus = transitionActive;
						monitor = waitingMonitors.get(item);
						waitingMonitors.remove(item);
						// The caller in runModal holds this monitor until it starts waiting, so
						// the notify cannot come before the wait.
						synchronized (monitor) {
							monitor.notify();
							return;
						}
					}
				}
			}
		};
	}
	
	/**
	 * With zero bar heights, layer 3 covers the whole screen and layers 1 and 2 have no height.
	 */
	public LayeredCanvas() {
		this(0, 0);
	}
	
	public static Hashtable getAnimationTasks(final LayeredCanvas screen) {
		return screen.animationTasks;
	}
	
	public final void addItem(final Widget2 widget2) {
		this.addItemToLayer(widget2, 3);
	}
	
	/**
	 * A widget added while the canvas is shown gets the same onShow it would have received from
	 * onShow, and its owner is set to this canvas.
	 */
	private void addItemToLayer(final Widget2 widget2, final int n) {
		synchronized (this.layers) {
			if (this.isShown() && widget2 instanceof VisibilityListener) {
				((VisibilityListener) widget2).onShow();
			}
			this.layers[n].addItem(widget2);
			widget2.owner = this;
		}
	}
	
	/**
	 * Only layers 1 to 3 are emptied, each after its widgets get onHide; dialogs in layer 0 are
	 * kept.
	 */
	public final void clearLayers() {
		this.updateLayer(3);
		this.updateLayer(2);
		this.updateLayer(1);
		synchronized (this.layers) {
			this.layers[3].clearItems();
			this.layers[2].clearItems();
			this.layers[1].clearItems();
		}
	}
	
	private boolean containsInLayer(final Widget2 widget2, final int n) {
		synchronized (this.layers) {
			return this.layers[n].containsItem(widget2);
		}
	}
	
	/**
	 * A positive AppConfig.screenHeight overrides the device height, and every layout and paint
	 * calculation here uses this value.
	 */
	public final int getHeight() {
		if (AppConfig.screenHeight > 0) {
			return AppConfig.screenHeight;
		}
		return super.getHeight();
	}
	
	/**
	 * Example: height 320, top bar 20, bottom bar 30 gives layer 3 a height of 270, layer 2 30 and
	 * layer 1 20; layer 0 reports 0.
	 */
	private int getLayerHeight(final int n) {
		switch (n) {
			case 3: {
				return this.getHeight() - this.topBarHeight - this.bottomBarHeight;
			}
			case 2: {
				return this.bottomBarHeight;
			}
			case 1: {
				return this.topBarHeight;
			}
			default: {
				return 0;
			}
		}
	}
	
	/**
	 * The event type is in box.y, a key code in box.x and pointer coordinates in width and height.
	 * Layers are visited from 0 to 3, so a visible, active dialog in layer 0 takes the event and
	 * the method returns before the bars and content see it.
	 */
	private void dispatchEvent(final Box box) {
		int n = box.y;
		int n2 = box.x;
		int n3 = box.width;
		int n4 = box.height;
		if (this.remapHandler != null && this.remapEvent != null) {
			this.remapEvent.y = n;
			this.remapEvent.x = n2;
			this.remapEvent.setSize(n3, n4);
			this.remapHandler.onResult(this.remapEvent);
		}
		// no input is delivered while a layer is scrolling
		for (int n5 = 0; n5 < 4; ++n5) {
			if (this.layerScrolling[n5]) {
				return;
			}
		}
		final Object o = null;
		int n6 = 0;
		while (true) {
			if (n6 >= 4) {
				return;
			}
			final WidgetGroup itemContainer2 = this.layers[n6];
			// shift the pointer y into the layer's own coordinates
			if (n6 == 3) {
				n4 = box.height - this.topBarHeight;
			} else if (n6 == 2) {
				n4 = box.height - (this.getHeight() - this.bottomBarHeight);
			}
			// The loop stops when another thread replaces the layer's group, and a shrinking group
			// ends delivery through the caught IndexOutOfBoundsException.
			for (int count = this.layers[n6].count(), n7 = 0; n7 < count && this.layers[n6] == itemContainer2; ++n7) {
				Widget2 item;
				try {
					item = this.layers[n6].getItem(n7);
				} catch (IndexOutOfBoundsException ex) {
					return;
				}
				if (!item.active) {
					continue;
				}
				if (!item.visible) {
					continue;
				}
				// In layer 0 delivery stops at the first SelectableContainer: its own items, the
				// dialog labels, are served and nothing else gets the event.
				if (n6 == 0) {
					if (item instanceof BoundsListener) {
						dispatchToItem((BoundsListener) item, n, n2, n3, n4);
					}
					if (!(item instanceof SelectableContainer)) {
						continue;
					}
					final BoundsListener[] items;
					if ((items = ((SelectableContainer) item).items) == null) {
						return;
					}
					for (int i = 0; i < items.length; ++i) {
						dispatchToItem(items[i], n, n2, n3, n4);
					}
					return;
				} else {
					if (!(item instanceof BoundsListener)) {
						continue;
					}
					dispatchToItem((BoundsListener) item, n, n2, n3, n4);
				}
			}
			++n6;
		}
	}
	
	public final void hideNotify() {
		if (this.hideEvent != null && this.hideHandler != null) {
			this.hideHandler.onResult(this.hideEvent);
		}
	}
	
	public final void insertItem(final Widget2 widget2, final int n) {
		this.insertItemInLayer(widget2, n, 3);
	}
	
	private void insertItemInLayer(final Widget2 widget2, final int n, final int n2) {
		synchronized (this.layers) {
			if (this.isShown() && widget2 instanceof VisibilityListener) {
				((VisibilityListener) widget2).onShow();
			}
			this.layers[n2].insertItem(widget2, n);
			widget2.owner = this;
		}
	}
	
	public final void markLayersDirty() {
		for (int i = 0; i < 4; ++i) {
			this.markLayerDirty(i);
		}
	}
	
	private void markLayerDirty(final int n) {
		synchronized (this.layers) {
			final int count = this.layers[n].count();
			for (int i = 0; i < count; ++i) {
				this.layers[n].getItem(i).dirty = true;
			}
		}
	}
	
	/**
	 * Events are queued for the event thread, but while a dialog is waiting they are delivered at
	 * once on the calling thread, so the dialog labels still get input even if the event thread is
	 * the one blocked in runModal.
	 */
	public final void keyPressed(final int y) {
		final Box box;
		(box = new Box(13)).x = y;
		box.y = 1;
		if (!this.waitingMonitors.isEmpty()) {
			this.dispatchEvent(box);
			return;
		}
		this.eventQueue.put(box);
	}
	
	public final void keyReleased(final int y) {
		final Box box;
		(box = new Box(13)).x = y;
		box.y = 4;
		if (!this.waitingMonitors.isEmpty()) {
			this.dispatchEvent(box);
			return;
		}
		this.eventQueue.put(box);
	}
	
	public final void keyRepeated(final int y) {
		final Box box;
		(box = new Box(13)).x = y;
		box.y = 2;
		if (!this.waitingMonitors.isEmpty()) {
			this.dispatchEvent(box);
			return;
		}
		this.eventQueue.put(box);
	}
	
	/**
	 * MicroEmulator's GameCanvas shows the off-screen buffer through paint when flushGraphics runs.
	 */
	public final void paint(final Graphics graphics) {
		super.paint(graphics);
	}
	
	private void drawScrollingLayer(final Graphics graphics, final int n, final int n2) {
		if (this.layerDirections[3] == 1) {
			this.scrollLayers[n].paint(graphics, this.getWidth() + this.layerOffsets[n], n2);
			this.layerOffsets[n] -= 60;
		} else if (this.layerDirections[n] == 0) {
			this.scrollLayers[n].paint(graphics, this.layerOffsets[n] - this.getWidth(), n2);
			this.layerOffsets[3] += 60;
		}
		if (Math.abs(this.layerOffsets[n]) > this.getWidth()) {
			this.layerOffsets[n] = 0;
			this.layerScrolling[n] = false;
		}
	}
	
	public final void pointerDragged(final int width, final int height) {
		final Box box;
		(box = new Box(13)).setSize(width, height);
		box.y = 16;
		if (!this.waitingMonitors.isEmpty()) {
			this.dispatchEvent(box);
			return;
		}
		this.eventQueue.put(box);
	}
	
	public final void pointerPressed(final int width, final int height) {
		final Box box;
		(box = new Box(13)).setSize(width, height);
		box.y = 8;
		if (!this.waitingMonitors.isEmpty()) {
			this.dispatchEvent(box);
			return;
		}
		this.eventQueue.put(box);
	}
	
	public final void pointerReleased(final int width, final int height) {
		final Box box;
		(box = new Box(13)).setSize(width, height);
		box.y = 32;
		if (!this.waitingMonitors.isEmpty()) {
			this.dispatchEvent(box);
			return;
		}
		this.eventQueue.put(box);
	}
	
	/**
	 * Key event types share the low three bits and reach every listener with the key code, while
	 * pointer events reach only a widget that contains the point, with the coordinates made
	 * relative to its position.
	 */
	private static void dispatchToItem(final BoundsListener boundsListener, final int n, final int n2, final int n3, final int n4) {
		if (boundsListener == null) {
			return;
		}
		if ((n & 0x7) != 0x0) {
			boundsListener.setBounds(n, n2, 0, 0);
			return;
		}
		if (((Widget2) boundsListener).containsPoint(n3, n4)) {
			boundsListener.setBounds(n, n2, n3 - ((Widget2) boundsListener).posX, n4 - ((Widget2) boundsListener).posY);
		}
	}
	
	public static void clearTransitionBuffer() {
		LayeredCanvas.transitionSnapshot = null;
	}
	
	public final void removeItem(final Widget2 widget2) {
		this.removeItemFromLayer(widget2, 3);
	}
	
	/**
	 * The widget gets onHide even if it was not in the layer.
	 */
	public final void removeItemFromLayer(final Widget2 widget2, final int n) {
		synchronized (this.layers) {
			if (widget2 instanceof VisibilityListener) {
				((VisibilityListener) widget2).onHide();
			}
			this.layers[n].removeItem(widget2);
		}
	}
	
	/**
	 * Clearing the renderer and image lets the colour fill win in renderFrame, which checks
	 * renderer, then image, then colour.
	 */
	public final void setBackgroundColor(final int backgroundColor) {
		this.backgroundColor = backgroundColor;
		this.backgroundImage = null;
		this.background = null;
		this.backgroundDirty = true;
	}
	
	public final void setTransitionStyles(final int enterStyle, final int exitStyle) {
		this.enterStyle = enterStyle;
		this.exitStyle = exitStyle;
	}
	
	public final void setBackground(final Renderer background) {
		this.background = background;
		this.backgroundImage = null;
		this.backgroundDirty = true;
	}
	
	/**
	 * Layer 0 gets no viewport here.
	 */
	private void setLayerBounds(final int n, final int n2, final int n3, final WidgetGroup itemContainer) {
		if (n3 == 3) {
			itemContainer.setViewport(n, n2, this.getWidth(), this.getHeight() - this.bottomBarHeight - this.topBarHeight);
		} else if (n3 == 2) {
			itemContainer.setViewport(n, n2, this.getWidth(), this.bottomBarHeight);
		} else if (n3 == 1) {
			itemContainer.setViewport(n, n2, this.getWidth(), this.topBarHeight);
		}
	}
	
	/**
	 * Temporarily gives the two labels the dialog's texts and handlers, runs the dialog, then
	 * restores their previous text and listeners. When b2 is set, an extra label placed just past
	 * the bottom-right corner dismisses the dialog on the fire key or key code 53; its event id 4
	 * makes the result true.
	 */
	public final boolean showModal(final SelectableContainer selectableContainer, final TextLabel textLabel, final String displayName, final TextLabel textLabel2, final String displayName2, final boolean b, final boolean b2) {
		String previousText = null;
		String previousText2 = null;
		Box selectEvent = null;
		Box selectEvent2 = null;
		CallbackListener selectListener = null;
		CallbackListener selectListener2 = null;
		if (textLabel != null) {
			previousText = textLabel.getDisplayName();
			selectEvent = textLabel.selectEvent;
			selectListener = textLabel.selectListener;
			textLabel.setText(displayName);
		}
		if (textLabel2 != null) {
			previousText2 = textLabel2.getDisplayName();
			selectEvent2 = textLabel2.selectEvent;
			selectListener2 = textLabel2.selectListener;
			textLabel2.setText(displayName2);
		}
		TextLabel o = null;
		if (b2) {
			// off-screen label that closes the dialog on the fire key or '5'
			(o = new TextLabel("")).setPosition(this.getWidth() + 5, this.getHeight() + 5);
			o.addKeyCode(AppConfig.keyFire);
			o.addKeyCode(53);
		}
		final boolean runModalWithEffects = this.runModalWithEffects(selectableContainer, textLabel, o, textLabel2, b);
		if (textLabel != null) {
			textLabel.setText(previousText);
			textLabel.setListeners(selectEvent, selectListener);
		}
		if (textLabel2 != null) {
			textLabel2.setText(previousText2);
			textLabel2.setListeners(selectEvent2, selectListener2);
		}
		return runModalWithEffects;
	}
	
	/**
	 * Whichever label gets id 4 yields true: with b set, choosing textLabel returns true and
	 * textLabel3 false, and with b clear the two swap.
	 */
	private boolean runModalWithEffects(final SelectableContainer selectableContainer, final TextLabel textLabel, final TextLabel textLabel2, final TextLabel textLabel3, final boolean b) throws IllegalArgumentException {
		if (textLabel != null) {
			textLabel.setListeners(new Box(b ? 4 : 3), this.eventHandler);
		}
		if (textLabel3 != null) {
			textLabel3.setListeners(new Box(b ? 3 : 4), this.eventHandler);
		}
		if (textLabel2 != null) {
			textLabel2.setListeners(new Box(4), this.eventHandler);
		}
		return this.runModal(selectableContainer, textLabel, textLabel2, textLabel3);
	}
	
	/**
	 * Returns false at once when the canvas is not shown. Otherwise it blocks until a label
	 * handler or onHide wakes it, plays the exit slide, and returns the dialog's hasFocus as the
	 * answer.
	 */
	private boolean runModal(final SelectableContainer selectableContainer, final TextLabel textLabel, final TextLabel textLabel2, final TextLabel textLabel3) throws IllegalStateException {
		if (!this.isShown()) {
			return false;
		}
		// If the overlay image cannot be allocated, the shadow is switched off in the shared
		// config for later dialogs too.
		if (AppConfig.dialogShadow && LayeredCanvas.transitionSnapshot == null) {
			try {
				final int[] array = new int[this.getWidth() * this.getHeight()];
				for (int i = 0; i < array.length; ++i) {
					array[i] = UiTheme.overlayColor;
				}
				LayeredCanvas.transitionSnapshot = new AnimatedSprite(Image.createRGBImage(array, this.getWidth(), this.getHeight(), true));
			} catch (OutOfMemoryError ex) {
				AppConfig.dialogShadow = false;
			}
		}
		final int posX = selectableContainer.posX;
		final int posY = selectableContainer.posY;
		// Waits for an earlier exit slide of this same dialog to remove it from layer 0.
		while (this.containsInLayer(selectableContainer, 0)) {
			try {
				Thread.currentThread();
				Thread.sleep(50L);
			} catch (InterruptedException ex2) {
				ex2.printStackTrace();
			}
		}
		// Kept inactive until the enter SlideTask's first tick activates it.
		selectableContainer.setActive(false);
		this.addItemToLayer(selectableContainer, 0);
		this.getLayerHeight(2);
		boolean visible = false;
		boolean visible2 = false;
		boolean visible3 = false;
		if (textLabel != null) {
			this.addItemToLayer(textLabel, 0);
			visible2 = textLabel.visible;
			textLabel.setVisible(true);
		}
		if (textLabel3 != null) {
			this.addItemToLayer(textLabel3, 0);
			visible = textLabel3.visible;
			textLabel3.setVisible(true);
		}
		if (textLabel2 != null) {
			this.addItemToLayer(textLabel2, 0);
			visible3 = textLabel2.visible;
			textLabel2.setVisible(true);
		}
		// The dialog's labels, in this order, are what dispatchEvent feeds layer-0 input to; null
		// entries are skipped by dispatchToItem.
		selectableContainer.items = new BoundsListener[] { textLabel, textLabel2, textLabel3 };
		selectableContainer.owner = this;
		if (AppConfig.dialogShadow) {
			this.addItemToLayer(LayeredCanvas.transitionSnapshot, 0);
		}
		final SlideTask slideTask = new SlideTask(this, selectableContainer, this.enterStyle, true);
		this.animationTasks.put(selectableContainer, slideTask);
		final Timer slideTimer = new Timer();
		slideTimer.schedule(slideTask, 0L, 50L);
		final Object o = new Object();
		try {
			// Registering inside the monitor's lock makes any notify wait until this thread is
			// waiting.
			synchronized (o) {
				this.waitingMonitors.put(selectableContainer, o);
				o.wait();
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
		this.removeItemFromLayer(textLabel, 0);
		this.removeItemFromLayer(textLabel3, 0);
		this.removeItemFromLayer(textLabel2, 0);
		slideTask.cancel();
		slideTimer.cancel();
		// The exit task removes the dialog from layer 0 when it reaches its target, which ends the
		// polling loop below.
		final SlideTask slideTask2 = new SlideTask(this, selectableContainer, this.exitStyle, false);
		this.animationTasks.put(selectableContainer, slideTask2);
		final Timer slideTimer2 = new Timer();
		slideTimer2.schedule(slideTask2, 0L, 50L);
		while (this.containsInLayer(selectableContainer, 0)) {
			try {
				Thread.currentThread();
				Thread.sleep(50L);
			} catch (InterruptedException ex5) {
				ex5.printStackTrace();
			}
		}
		slideTimer2.cancel();
		// The overlay is shared, so it stays while another dialog is still waiting.
		if (this.waitingMonitors.isEmpty()) {
			this.removeItemFromLayer(LayeredCanvas.transitionSnapshot, 0);
		}
		if (textLabel != null) {
			textLabel.setVisible(visible2);
		}
		if (textLabel3 != null) {
			textLabel3.setVisible(visible);
		}
		if (textLabel2 != null) {
			textLabel2.setVisible(visible3);
		}
		// Puts the dialog back where it was before the slides moved it.
		selectableContainer.setPosition(posX, posY);
		this.markLayersDirty();
		return selectableContainer.hasFocus;
	}
	
	public final void showNotify() {
		this.markLayersDirty();
		// MicroEmulator calls showNotify before the canvas becomes current, and flushing then has no
		// display to size; the flush timer flushes once it is shown.
		if (this.isShown()) this.flushGraphics();
		if (this.showEvent != null && this.showHandler != null) {
			this.showHandler.onResult(this.showEvent);
		}
	}
	
	/**
	 * The same sizeEvent box is reused, so each call overwrites the size the handler saw last
	 * time.
	 */
	public final void sizeChanged(final int n, final int n2) {
		this.markLayersDirty();
		if (this.sizeEvent != null && this.sizeHandler != null) {
			this.sizeEvent.setSize(n, n2);
			this.sizeHandler.onResult(this.sizeEvent);
		}
	}
	
	private void refreshLayer(final int n) {
		final int count = this.layers[n].count();
		for (int i = 0; i < count; ++i) {
			final Widget2 item;
			if ((item = this.layers[n].getItem(i)) instanceof VisibilityListener) {
				((VisibilityListener) item).onShow();
			}
		}
	}
	
	/**
	 * Starting the flush timer and the event thread does nothing if they are already running, so
	 * repeated calls do not duplicate them.
	 */
	public final synchronized void onShow() {
		for (int i = 0; i < 4; ++i) {
			this.refreshLayer(i);
		}
		this.markLayersDirty();
		this.startFlushTimer();
		this.startEventThread();
	}
	
	/**
	 * Interrupting the thread makes take throw, which ends the loop; clearing running alone leaves
	 * it blocked in take.
	 */
	private void startEventThread() {
		if (this.eventThread == null) {
			this.running = true;
			(this.eventThread = new Thread(new Runnable() {
				public final void run() {
					while (running) {
						try {
							final Box event = eventQueue.take();
							dispatchEvent(event);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
							return;
						}
					}
				}
			})).start();
		}
	}
	
	/**
	 * Flushes once straight away, then every AppConfig.refreshDelay milliseconds renders a frame
	 * and flushes only if renderFrame drew something.
	 */
	private void startFlushTimer() {
		if (this.flushTimer == null) {
			this.flushGraphics();
			this.flushTimer = new Timer();
			this.flushTimer.schedule(new TimerTask() {
				public final void run() {
					try {
						renderFrame(drawGraphics);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (needsFlush) {
						flushGraphics();
						needsFlush = false;
					}
				}
			}, 0L, AppConfig.refreshDelay);
		}
	}
	
	private void updateLayer(final int n) {
		final int count = this.layers[n].count();
		for (int i = 0; i < count; ++i) {
			final Widget2 item;
			if ((item = this.layers[n].getItem(i)) instanceof VisibilityListener) {
				((VisibilityListener) item).onHide();
			}
		}
	}
	
	/**
	 * Stops painting and input, clears events not yet delivered, and tells every widget it is
	 * hidden. Each waiting dialog is taken out of layer 0 with hasFocus false, and its caller is
	 * woken, so showModal returns false.
	 */
	public final synchronized void onHide() {
		if (this.flushTimer != null) {
			this.flushTimer.cancel();
			this.flushTimer = null;
		}
		if (this.eventThread != null) {
			this.eventThread.interrupt();
			this.eventThread = null;
			this.running = false;
			this.eventQueue.clear();
		}
		for (int i = 0; i < 4; ++i) {
			this.updateLayer(i);
		}
		if (!this.waitingMonitors.isEmpty()) {
			this.removeItemFromLayer(LayeredCanvas.transitionSnapshot, 0);
			final Object o = null;
			final Enumeration keys = this.waitingMonitors.keys();
			while (keys.hasMoreElements()) {
				final SelectableContainer dialog = (SelectableContainer) keys.nextElement();
				this.removeItemFromLayer(dialog, 0);
				dialog.hasFocus = false;
				final Object monitor = this.waitingMonitors.get(dialog);
				synchronized (monitor) {
					monitor.notify();
				}
			}
			this.waitingMonitors.clear();
			return;
		}
	}
	
	/**
	 * Nothing is drawn and no flush is requested when no layer has a visible item or is scrolling.
	 * Layers 3, 2 and 1 are painted under the layer lock at their vertical origins, and layer 0 is
	 * painted last, outside the lock, on top of them.
	 */
	public final void renderFrame(final Graphics graphics) {
		// The graphics object is reused across frames, so its clip and translation are reset to
		// the full screen first.
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		boolean b = false;
		synchronized (this.layers) {
			for (int i = 0; i < 4; ++i) {
				b = b || this.layers[i].hasVisibleItem() || this.layerScrolling[i];
			}
			if (b) {
				if (this.backgroundDirty) {
					if (this.background != null) {
						this.background.paintItem(graphics, 0, 0, this);
					} else if (this.backgroundImage != null) {
						graphics.drawImage(this.backgroundImage, 0, 0, 0);
					} else {
						graphics.setColor(this.backgroundColor);
						graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
					}
				}
				// Example: height 320, top bar 20, bottom bar 30: layer 3 is drawn from y 20,
				// layer 2 from y 290 and layer 1 from y 0.
				for (int j = 3; j > 0; --j) {
					int n = 0;
					if (j == 3) {
						n = this.topBarHeight;
					} else if (j == 2) {
						n = this.getHeight() - this.bottomBarHeight;
					}
					// An empty layer is filled with the theme's caret colour whenever the
					// background is not being redrawn.
					if (!this.layers[j].hasContent() && !this.backgroundDirty) {
						graphics.setColor(UiTheme.caretColor);
						graphics.fillRect(0, n, this.getWidth(), this.getLayerHeight(j));
					}
					this.setLayerBounds(0, 0, j, this.layers[j]);
					this.layers[j].paint(graphics, this.layerOffsets[j], n);
					if (this.layerScrolling[j]) {
						this.drawScrollingLayer(graphics, j, n);
					}
					this.needsFlush = true;
				}
			}
		}
		if (b) {
			this.layers[0].paint(graphics, 0, 0);
			this.needsFlush = true;
		}
	}
}
