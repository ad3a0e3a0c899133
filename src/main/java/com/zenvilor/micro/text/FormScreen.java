package com.zenvilor.micro.text;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.zenvilor.micro.text.geom.Graphics2;

/**
 * Popup screen whose body is a choice box (mode 0), a notice (mode 1), a prompt
 * (mode 2) or left to the caller (mode 3).
 */
public class FormScreen extends BaseScreen implements ActionListener {
	/* the kind of popup: 0 choice box, 1 notice, 2 prompt, 3 custom */
	protected int mode;

	private long timeout;
	private boolean dismissed = false;
	boolean confirmed = false;
	
	protected AnimatedImage overlay;

	/**
	 * the choice box, the text item or the container shown by the popup
	 */
	protected Widget body;
	boolean pending = false;
	
	/**
	 * Create a new form screen.
	 * 
	 * @param title
	 * 			The title of the form screen.
	 * @param mode
	 * 			The kind of popup, 0 to 3.
	 */
	FormScreen(String title, int mode) {
		super(title);

		this.mode = mode;
		setupScreen();
	}

	/**
	 * Handles only touch events for the choice box.
	 * @param params
	 * @return
	 */
	boolean handlePointer(int[] params) {
		if(mode != 0) {
			// not a choice box type of screen
			return false;
		}

		// the position of the popup follows from its anchor
		int anchor = layout.getAnchor();
		int x = layout.getX();
		int y = layout.getY();

		if((anchor & Graphics.HCENTER) != 0) {
			x -= getWidth() / 2;
		} else if((anchor & Graphics.RIGHT) != 0) {
			x -= getWidth();
		}

		if((anchor & Graphics.BOTTOM) != 0) {
			y -= getHeight();
		}

		if((anchor & Graphics.VCENTER) != 0) {
			y -= getHeight() / 2;
		}

		params[3] -= x;
		params[4] -= y;

		if(params[3] >= 0
				&& params[4] >= 0
				&& params[3] < getWidth()
				&& params[4] < getHeight()) {
			int choice = -1, size = getChoice().size(), pos = 0;

			Widget card = null;
			for(int i = 0; i < size; i++) {
				// check which widget this corresponds to
				card = ((ChoiceBox) getChoice()).getItemWidget(i);

				if(params[4] >= pos
						&& params[4] < pos + card.getHeight()) {
					choice = i;
					break;
				}

				pos += card.getHeight();
			}

			// check if an item was hit and it is focusable and enabled
			if(choice != -1
					&& card.canFocus()
					&& card.isEnabled())
			{
				((ChoiceBox) getChoice()).setSelectedIndex(choice, true);

				// fire action event
				activateSelected();
				return true;
			}
		}

		return(false);
	}

	/**
	 * Create a new choice form screen using a particular container as the body.	
	 * @param title
	 * @param initial
	 */
	FormScreen(String title, Container initial) {
		super(title);

		mode = 0;
		body = initial;

		setupScreen();
	}

	private void setupScreen() {
		timeout = -1L;

		setFloating(true);

		switch(mode) {
		case 0:
			initChoice();
			break;
		case 1:
			initPopup();
			break;
		case 2:
			initPrompt();
			break;
		case 3:
			break;
		default:
			throw new IllegalArgumentException();
		}

		// pass the context on to the body
		if(body != null) {
			body.setContext(getContext());
		}

	}

	/**
	 * Sets up the choice box body, creating a vertical one if none was given.
	 */
	private void initChoice() {
		if(body == null) {
			body = new ChoiceBox(3);
		}

		final ChoiceBox choice = (ChoiceBox) body;
		choice.setFont(AppDisplay.defaultStyle.getFont());
		choice.choiceType = 1;
		choice.setFitPolicy(Choice.TEXT_WRAP_OFF);
		choice.setActionListener((ActionListener) this);

		// clear the spacing around the choice box
		choice.layout.setPaddings(0, 0);
		choice.layout.setSpacings(0, 0);
		choice.setBackgroundColor(-1);
		choice.setCircular(true);

		// add the single choice
		addWidget(body);

		// the body needs to get focus
		setFocus(0);
	}

	public Choice getChoice() {
		if(body instanceof Choice) {
			return(Choice) body;
		}

		return null;
	}

	/**
	 * Marks a particular choice as selected.
	 *
	 * @param index The choice box item to mark as selected.
	 * @param selected True to select the item; false to deselect.
	 */
	public void setChoiceSelected(int index, boolean selected) {
		if(body instanceof ChoiceBox) {
			((ChoiceBox) body).markSelected(index, selected);
		}
	}

	public void setActive(boolean state) {
		super.setActive(state);
		if(body != null) {
			body.setActive(state);
		}
	}

	/**
	 * Sets the padding of the popup body.
	 * @param padding
	 */
	public void setPadding(int padding) {
		if(body != null) {
			body.setPadding(padding);
		}
	}

	/**
	 * Sets the alignment of the screen and of the popup body.
	 */
	public void setAlignment(int align) {
		super.setAlignment(align);

		if(body != null) {
			body.setAlignment(align);
		}
	}

	public void initialize() {
		super.initialize();
		
		if(body != null) {
			body.setAlignment(body.getPadding());
		}
		
		switch(mode) {
		case 0:
			setBackgroundColor(getProperty(36));
			setPadding(getProperty(37));
			setFillColor(getProperty(36));
			setAlignment(getProperty(37));
			setBorderColors(getProperty(38), getProperty(38));
			break;

		case 1:
		case 3:
			setBackgroundColor(getProperty(39));
			setPadding(getProperty(40));
			setFillColor(getProperty(39));
			setAlignment(getProperty(40));
			setBorderColors(getProperty(41), getProperty(41));
			break;

		case 2:
			setBackgroundColor(getProperty(42));
			setPadding(getProperty(43));
			setFillColor(getProperty(42));
			setAlignment(getProperty(43));
			setBorderColors(getProperty(44), getProperty(44));
			break;
		}

	}

	public void setTitle(String title) {
		if(body != null) {
			// the body shows the title
			body.setTitle(title);
		} else {
			// set title via parent object
			super.setTitle(title);
		}
	}

	/**
	 * Sets up a text item as the body of a notice popup.
	 */
	private void initPopup() {
		// initialize layout
		if(body == null) {
			body = new EmoticonTextItem("");
		}

		addWidget(body);
	}

	/**
	 * Sets up a text item as the focused body of a prompt.
	 */
	private void initPrompt() {
		// initialize layout
		if(body == null) {
			body = new EmoticonTextItem("");
		}

		addWidget(body);

		setFocus(0);
	}

	/**
	 * Sets the text of a notice or prompt popup. Other popups ignore it.
	 *
	 * @param on The text to set as the popup text or prompt text.
	 */
	public void setText(String on) {
		// popup layout specific
		if(mode == 1
				|| mode == 2)
		{
			((EmoticonTextItem) body).setText(on);
		}
	}

	/**
	 * Replaces the image shown on the popup. If the image is null, any previous
	 * image is simply removed from the form.
	 *
	 * @param i The image to show.
	 */
	public void setImage(Image i) {
		if(overlay != null) {
			removeWidget(overlay);
			overlay = null;
		}

		if(i != null) {
			overlay = new AnimatedImage(i);
			addWidget(overlay);
		}
	}

	/**
	 * Set the dismissed flag for this screen.
	 *
	 * @param dismissed
	 * 			Whether the screen has been dismissed.
	 */
	void setDismissed(boolean dismissed) {
		this.dismissed = dismissed;
	}

	/**
	 * @return
	 * 		True if the screen has been dismissed.
	 */
	public boolean isDismissed() {
		return dismissed;
	}

	/**
	 * Stores the timeout of this screen.
	 *
	 * @param period
	 * 			The timeout in milliseconds.
	 */
	public void setTimeout(long period) {
		timeout = period;
	}

	/**
	 * @return
	 * 	<code>true</code> once {@link #finish()} has been called; 
	 * 		<code>false</code> otherwise.
	 */
	public synchronized boolean isDone() {
		return confirmed;
	}

	public final synchronized void finish() {
		if(!confirmed) {
			confirmed = true;
		}
	}

	/**
	 * Completes a choice popup when the command comes from a container of type 3.
	 *
	 * @param command
	 * 			The command that was triggered.
	 * @param screen
	 * 			The widget the command came from.
	 */
	public void commandAction(Command command, Widget screen) {
		if(mode == 0 && ((Container) screen).type == 3) {
			setDismissed(true);
			finish();
		}
	}

	/**
	 * Creates the label of this popup screen. Subclasses can adjust the look
	 * of the label.
	 */
	protected EmoticonTextItem createLabel() {
		EmoticonTextItem label = new EmoticonTextItem();

		label.setFont(Font.getFont(AppDisplay.getInstance((MIDlet) null).mapFontFace(0),
				AppDisplay.getInstance((MIDlet) null).mapFontStyle(Font.STYLE_ITALIC),
				AppDisplay.getInstance((MIDlet) null).mapFontSize(Font.SIZE_SMALL)));
		label.setTextAlign(1);

		label.layout.setMargins(2, 12);
		label.setBackgroundColor(-1);

		return(label);
	}

	/**
	 * The screen itself is focusable only when it has no body.
	 */
	protected boolean isFocusable() {
		return(body == null);
	}

	/**
	 * Draws the background for the message popup
	 */
	protected void paintBackground(Graphics g, Graphics2 size) {
		if(getBackgroundColor() != -1) {
			g.setColor(getBackgroundColor());
			g.fillRoundRect(size.x, size.y,
					size.width, size.height,
					10, 10);
		}
	}

	protected void paintBorder(Graphics g, Graphics2 contentRegion, Graphics2 screenDimensions) {
		if(getBorderColor(true) != -1) {
			g.setColor(getBorderColor(true));		
			g.drawRoundRect(contentRegion.x, contentRegion.y,
					contentRegion.width - 1, contentRegion.height - 1,
					10, 10);
		}
	}


}
