/*
 * Widget showing three labelled rows, each with an icon cut from Utils.imageDivider, an optional
 * check box and a red label on the cursor row. The constructor builds six strip images from
 * Utils.iconAway by stretching a middle slice between two 9-pixel end caps; when cyclic is set,
 * draw shows one of the last two strips below the rows as an extra entry labelled with
 * LangStrings.labelText[104]. onSelect moves the cursor with wrap-around, including the extra
 * position -1 in cyclic mode, marks the cursor row through select, and sends commands to the
 * ChatScreen on pound and fire.
 */
package app.messaging;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectorItem extends Widget
{
	private ChatScreen commandHandler;
	private boolean cyclic;
	private int mode;
	private MainCanvas screen;
	private int width;
	private int itemHeight;
	/**
	 * Number of rows, fixed at 3; sizes the flag, valid and label arrays.
	 */
	private byte count;
	/**
	 * One byte per row, 1 when the row is checked; select leaves only the chosen row set.
	 */
	private byte[] selectedFlags;
	private byte[] valid;
	private String[] labels;
	private Image[] arrowImages;
	/**
	 * Height of Utils.iconAway, static so every instance shares the last value measured; row
	 * spacing and vertical centring use it.
	 */
	private static int imageHeight;
	/**
	 * Cursor row; -1 stands for the extra entry below the rows in cyclic mode.
	 */
	private int selected;
	private int textAreaWidth;
	/**
	 * Pixel width of the extra entry's label, measured on the first draw that needs it.
	 */
	private int arrowWidth;
	private boolean showCheck;
	/**
	 * In mode -1, indexes 0/1 serve the first row unchecked/checked and 2/3 the other rows; every
	 * entry is 0, so all rows get icon column 0.
	 */
	private static final int[] indexMap = { 0, 0, 0, 0 };
	/**
	 * Character offset of the scrolling label on the cursor row; reset on each key press.
	 */
	private int scrollOffset = 0;
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	public SelectorItem(int inWidth, int inHeight, MainCanvas inScreen,
			byte initialSelection, ChatScreen inCommandHandler,
			boolean inComplexBackground, int inMode, boolean cyclic)
	{
		this.setBorderColor(0xffffff);
		this.width = inWidth;
		this.itemHeight = inHeight;
		this.active = true;
		this.screen = inScreen;
		this.count = 3;
		this.mode = inMode;
		this.showCheck = true;
		this.selectedFlags = new byte[this.count];
		this.valid = new byte[this.count];

		this.labels = new String[this.count];
		this.commandHandler = inCommandHandler;
		// cyclic is taken from the inComplexBackground argument.
		this.cyclic = inComplexBackground;

		for (int i = 0; i < this.count; i++)
		{
			this.labels[i] = "";
		}

		if (null != Utils.iconAway)
		{
			this.arrowImages = new Image[6];

			imageHeight = Utils.iconAway.getHeight();

			for (int i = 0; i < (this.arrowImages).length; i++)
			{
				int arrowImageWidth;

				// Strips 0 to 3 span the item width less 4 and set the text area 18 pixels
				// narrower still, e.g. width 176 gives strips of 172 and a text area of 154;
				// strips 4 and 5 are 100 pixels wide for the extra entry.
				if (i < 4)
				{
					arrowImageWidth = this.width - 4;
					this.textAreaWidth = arrowImageWidth - 18;
				}
				else
					arrowImageWidth = 100;

				try
				{
					this.arrowImages[i] = Image.createImage(arrowImageWidth,
							imageHeight);
				}
				catch (Exception e)
				{
				}

				Graphics arrowGraphics = this.arrowImages[i].getGraphics();

				// Strip i takes its left cap from the source at x (2 + i) * 19, its right cap from
				// 10 pixels further on, and its middle from the column at 9 + (2 + i) * 19; for i
				// = 0 those are 38, 48 and 47.
				arrowGraphics.setClip(0, 0, 9, imageHeight);
				arrowGraphics.setColor(0xf3f3f3);
				arrowGraphics.fillRect(0, 0,
						this.arrowImages[i].getWidth(),
						this.arrowImages[i].getHeight());
				arrowGraphics.drawImage(Utils.iconAway,
						-((2 + i) * 19),
						0,
						Graphics.LEFT | Graphics.TOP);

				arrowGraphics.translate(arrowImageWidth - 9, 0);
				arrowGraphics.setClip(0, 0, 9, imageHeight);
				arrowGraphics.setColor(0xf3f3f3);
				arrowGraphics.fillRect(0, 0,
						this.arrowImages[i].getWidth(),
						this.arrowImages[i].getHeight());
				arrowGraphics.drawImage(Utils.iconAway,
						-(10 + (2 + i) * 19),
						0,
						Graphics.LEFT | Graphics.TOP);

				arrowGraphics.translate(-(arrowImageWidth - 9), 0);

				arrowGraphics.translate(8, 0);

				// Translating by 8 and then 1 before each column puts the first middle column at x
				// 9, filling width minus 18 columns up to the right cap.
				for (int j = 0; j < (arrowImageWidth - 9) - 9; j++)
				{
					arrowGraphics.translate(1, 0);
					arrowGraphics.setClip(0, 0, 1, imageHeight);
					arrowGraphics.drawImage(Utils.iconAway,
							-9 - ((2 + i) * 19),
							0,
							Graphics.LEFT | Graphics.TOP);
				}

			}
		}

	}

	public final int getSelectedIndex()
	{
		return this.selected;
	}

	/**
	 * Indexes outside 0 to count - 1, including -1, leave the flags and selected untouched.
	 */
	public final void select(byte index)
	{
		if (index < 0 || index >= this.count)
		{
			return;
		}

		for (int i = 0; i < this.count; i++)
		{
			this.selectedFlags[i] = 0;
		}

		this.selectedFlags[index] = 1;

		this.selected = index;
	}

	public final int getFlag(byte index)
	{
		if (index >= this.count)
		{
			return -1;
		}

		return this.selectedFlags[index];
	}

	public final void layout()
	{
		this.font = null;
		this.arrowImages = null;
	}

	/**
	 * Stores the text, unchecks the row and marks it valid.
	 */
	public final void setLabel(byte index, byte flag1, byte flag2,
			String labelValue)
	{
		if (index >= this.count)
		{
			return;
		}

		this.selectedFlags[index] = 0;

		this.valid[index] = 1;

		this.labels[index] = labelValue;
	}

	public final void draw(Graphics g)
	{
		int originalTransX = g.getTranslateX();
		int originalTransY = g.getTranslateY();

		g.setColor(0xffffff);
		// Clears the item area below the owner's top bar before the rows are drawn.
		g.fillRect(0, this.owner.topBarHeight, this.width, this.itemHeight);

		// The logo is anchored bottom right of the owner's height, expressed in the current
		// translated coordinates and lifted by the height of Utils.imageSmiley.
		g.drawImage(Utils.imageLogo,
				this.width,
				this.owner.getHeight() - originalTransY
						- Utils.imageSmiley.getHeight(),
				Graphics.BOTTOM | Graphics.RIGHT);

		int y = 0;
		int fontHeight = g.getFont().getHeight();

		g.translate(this.posX + 2, this.posY + 5);

		for (int item = 0; item < this.count; item++)
		{
			int imageIndex = 0;

			// In mode -1 the icon comes from indexMap by row and check state; any other mode is
			// used as the icon column for every row.
			if (this.mode == -1)
			{
				int colorIndex;

				if (0 == item)
				{
					// First item - use first image
					colorIndex = 0;
				}
				else
				{
					// Other items - use second image set
					colorIndex = 2;
				}

				if (0 != this.selectedFlags[item])
				{
					// Item is selected - use selected images
					colorIndex++;
				}

				imageIndex = SelectorItem.indexMap[colorIndex];
			}
			else
			{
				imageIndex = this.mode;
			}

			int checkBoxXPos = 0;

			if (this.showCheck == true)
			{
				checkBoxXPos = 19;
			}
			else
			{
				checkBoxXPos = 2;
			}

			// Draw the item icon
			g.setClip(checkBoxXPos + 0, (imageHeight - 17) / 2, 17, 17);
			// Icons are 17-pixel columns in Utils.imageDivider; the clip shows only column
			// imageIndex, vertically centred in the row.
			g.drawImage(Utils.imageDivider,
					checkBoxXPos - 17 * imageIndex,
					(imageHeight - 17) / 2,
					Graphics.LEFT | Graphics.TOP);

			g.setClip(checkBoxXPos,
					0,
					this.textAreaWidth - 10,
					imageHeight);
			g.setColor(this.selected == item ? 0xff0000 : 0);

			int labelXPos = checkBoxXPos + 17;

			Font currentFont = g.getFont();
			int labelWidth = currentFont
					.stringWidth(this.labels[item]);
			String str = null;

			boolean selected = (this.selected == item);

			// A too-long label on the cursor row scrolls one character per draw; with a
			// textScrollOffset of 3 the first three draws show the whole label, then each draw
			// drops one more leading character until the counter passes length + 3 and resets.
			// Other long labels are cut with Utils.truncateWithSuffix.
			if (selected && labelWidth >= this.width - labelXPos)
			{
				// Scroll the label of the selected item when it doesn't fit
				if (this.scrollOffset++ >= (this.labels)[item].length()
						+ MainCanvas.textScrollOffset)
				{
					this.scrollOffset = 0;
				}

				int temp = this.scrollOffset
						- MainCanvas.textScrollOffset;
				str = this.labels[item]
						.substring(temp < 0 ? 0 : temp);
			}
			else if (labelWidth >= this.width - labelXPos)
			{
				str = Utils.truncateWithSuffix(this.labels[item],
						currentFont,
						null,
						this.width - labelXPos);
			}

			g.setClip(0, 0, this.width, this.itemHeight);
			g.drawString(str != null ? str : this.labels[item],
					labelXPos,
					(imageHeight - fontHeight) / 2,
					Graphics.LEFT | Graphics.TOP);

			if (this.showCheck)
			{
				checkBoxXPos = 2;

				g.setClip(checkBoxXPos, y + (imageHeight - 17) / 2, 17, 17);

				int xOffset;

				// The checked and unchecked boxes are the 17-pixel images at x 204 and 221 in
				// Utils.imageDivider.
				if (0 != this.selectedFlags[item])
				{
					// Select box if this item is selected
					xOffset = 204;
				}
				else
				{
					// Show blank select box
					xOffset = 221;
				}

				g.drawImage(Utils.imageDivider,
						checkBoxXPos - xOffset,
						(imageHeight - 17) / 2,
						Graphics.LEFT | Graphics.TOP);
			}

			// Each row advances by imageHeight + 2, and the clip is widened to the screen body for
			// the next row.
			g.translate(0, 2 + imageHeight);
			g.setClip(0,
					0,
					this.screen.getWidth(),
					this.screen.getBodyHeight());
		}

		// Translation is returned to the values saved at the start, then moved to centre the
		// 100-pixel extra entry below the three rows.
		g.translate(originalTransX - g.getTranslateX(),
				originalTransY - g.getTranslateY());

		g.translate((this.width - 100) / 2, 3 * (imageHeight + 2));

		if (this.cyclic)
		{
			int imageIndex;

			// Strip 5 when the extra entry holds the cursor, strip 4 otherwise.
			if (-1 == this.selected)
			{
				imageIndex = 5;
			}
			else
			{
				imageIndex = 4;
			}

			// Draw item arrow
			g.drawImage(this.arrowImages[imageIndex],
					0,
					0,
					Graphics.LEFT | Graphics.TOP);

			if (0 == this.arrowWidth)
			{
				Font curfont = g.getFont();
				this.arrowWidth = curfont
						.stringWidth(LangStrings.labelText[104]);
			}

			// Draw item label
			g.setColor(0);
			g.drawString(LangStrings.labelText[104],
					(100 - this.arrowWidth) / 2,
					(imageHeight - fontHeight) / 2,
					Graphics.LEFT | Graphics.TOP);
		}

		g.translate(originalTransX - g.getTranslateX(),
				originalTransY - g.getTranslateY());
		g.setClip(this.posX, this.posY, this.screen.getWidth(), this.screen
				.getBodyHeight());
		g.setColor(0);
		g.setFont(this.font);
	}

	public final int getCursor()
	{
		return this.selected;
	}

	protected final void onSelect(int keyCode)
	{
		this.scrollOffset = 0;

		switch (keyCode)
		{
			// Up: in cyclic mode row 0 goes to -1 and -1 wraps to the last row; otherwise row 0
			// wraps straight to the last row.
			case -1: // up
				this.selected--;

				if (this.cyclic)
				{
					if (this.selected < -1)
					{
						this.selected = this.count - 1;
					}
				}
				else
				{
					if (this.selected < 0)
					{
						this.selected = this.count - 1;
					}
				}

				this.select((byte) this.selected);

				break;

			// Down: the last row goes to -1 in cyclic mode or to 0 otherwise; from -1 the cursor
			// goes to row 0.
			case -2: // down
				this.selected++;

				if (this.cyclic)
				{
					if (this.selected >= this.count)
					{
						this.selected = -1;
					}
				}
				else
				{
					if (this.selected >= this.count)
					{
						this.selected = 0;
					}
				}

				this.select((byte) this.selected);

				break;

			// Pound sends command 'c' when a handler is set; fire re-selects the cursor row and
			// sends 'J' with the cursor index, which can be -1.
			case Canvas.KEY_POUND:
				if (commandHandler != null)
				{
					commandHandler
							.handleCommand(
									Utils.combineCharAndByte('c',
											(byte) 0), 0);
				}
				break;

			case -5: // fire
				this.select((byte) this.selected);

				this.commandHandler
						.handleCommand(
								Utils.combineCharAndByte('J',
										(byte) 0), this.selected);
		}

	}

	public final int getPosition()
	{
		return this.selected;
	}

	public final int getPreferredHeight()
	{
		return this.itemHeight;
	}

	/**
	 * Returns 1 when the cursor is on the first row, else 0.
	 */
	public final int isFirst()
	{
		int result = 0;

		switch (this.selected)
		{
			case 0:
				result = 1;
				return result;
		}

		return result;
	}

}
