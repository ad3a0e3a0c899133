/*
 * Draws and drives a three-row selectable list for a GameCanvas owner. The constructor prebuilds
 * bar images from a sprite strip. paint draws each row's number glyph, label and bullet, scrolling
 * the selected row's label when it is too wide. handleKey moves the selection or reports actions
 * to the ChatController callback. selected may be -1, which stands for a back button drawn under
 * the rows when showBack is set.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectionList extends Widget
{
	private boolean showBack;
	private ChatController callback;
	private int scrollOffset = 0;
	private int captionWidth;
	private boolean showIcons;
	private GameCanvas labelModel;
	private Font font;
	private int height;
	private int width;
	private byte[] values;
	private byte[] flags;
	private String[] labels;
	private Image[] icons;
	private static int iconHeight;
	private int selected;
	private int itemWidth;
	private byte count;

	public final int getSelectedIndex()
	{
		return selected;
	}

	public final int getValue(byte index)
	{
		if (index >= count)
		{
			return -1;
		}
		return values[index];
	}

	public final void setSelected(byte index)
	{
		if (index >= count)
		{
			return;
		}
		byte index2 = index;
		SelectionList self = this;
		self.selected = index2;
	}

	public final void setItem(byte index, byte value, byte flag, String label)
	{
		if (index >= count)
		{
			return;
		}
		values[index] = value;
		flags[index] = 1;
		labels[index] = label;
	}

	public final void reset()
	{
		font = null;
		icons = null;
	}

	public final int getHeight2()
	{
		return height;
	}

	public SelectionList(int width, int height, GameCanvas labelModel, byte count, ChatController callback,
	                     boolean showBack, int captionWidth, boolean showIcons)
	{
		scrollOffset = 0;
		font = Font.getFont(64, 0, 8);
		setFocusColor(0xffffff);
		setWidth(width);
		setHeight(height);
		enabled = true;
		this.labelModel = labelModel;
		// The list size is fixed at three here and the arrays are sized from it; paint places the
		// back button below exactly three rows.
		this.count = 3;
		this.showIcons = true;
		this.values = new byte[this.count];
		this.flags = new byte[this.count];
		this.labels = new String[this.count];
		this.callback = callback;
		this.showBack = false;

		for (int i = 0; i < this.count; ++i)
		{
			this.labels[i] = "";
		}
		SelectionList self = this;
		if (TextUtils.iconImage != null)
		{
			self.icons = new Image[6];
			iconHeight = TextUtils.iconImage.getHeight();
			// Six bar images: indexes 0-3 span the list width minus 4, and indexes 4 and 5 are 100
			// pixels wide for the back button (4 unselected, 5 selected).
			for (int j = 0; j < 6; ++j)
			{
				int w;
				if (j >= 4)
				{
					w = 100;
				} else
				{
					w = self.width - 4;
					self.itemWidth = w - 18;
				}

				try
				{
					self.icons[j] = Image.createImage(w, iconHeight);
				}
				catch (Exception ex)
				{
					ex.getMessage();
				}

				Graphics graphics = self.icons[j].getGraphics();

				graphics.setClip(0, 0, 9, iconHeight);
				graphics.setColor(15987699);
				graphics.fillRect(0, 0, self.icons[j].getWidth(), self.icons[j].getHeight());
				// Sprite frame j+2 in iconImage is 19 pixels wide: its first 9 columns form the
				// left end, column 9 is repeated to stretch the middle, and its last 9 columns
				// form the right end.
				graphics.drawImage(TextUtils.iconImage, -(19 * (j + 2)), 0, 20);
				graphics.translate(w - 9, 0);
				graphics.setClip(0, 0, 9, iconHeight);
				graphics.setColor(15987699);
				graphics.fillRect(0, 0, self.icons[j].getWidth(), self.icons[j].getHeight());
				graphics.drawImage(TextUtils.iconImage, -10 - 19 * (j + 2), 0, 20);
				graphics.translate(-(w - 9), 0);
				graphics.translate(8, 0);
				// Example: a width of 240 gives w 236, so the middle column is copied into x
				// 9..226 and the right end lands at 227..235.
				int r = w - 18;
				for (int i = 0; i < r; ++i)
				{
					graphics.translate(1, 0);
					graphics.setClip(0, 0, 1, iconHeight);
					graphics.drawImage(TextUtils.iconImage, -9 - 19 * (j + 2), 0, 20);
				}
			}
		}
	}

	protected final void handleKey(int keypadKey)
	{
		// Any key restarts the label marquee from its first character.
		scrollOffset = 0;
		switch (keypadKey)
		{
			default:
			{
				break;
			}
			// -1 steps up and -2 steps down. With showBack the range is -1..count-1, so stepping
			// up from row 0 selects the back button; otherwise the selection wraps between 0 and
			// count-1.
			case -1:
			{
				--selected;
				if (showBack)
				{
					if (selected < -1)
					{
						selected = count - 1;
					}
				} else if (selected < 0)
				{
					selected = count - 1;
				}
				setSelected((byte) selected);
				break;
			}
			case -2:
			{
				++selected;
				if (showBack)
				{
					if (selected >= count)
					{
						selected = -1;
					}
				} else if (selected >= count)
				{
					selected = 0;
				}
				setSelected((byte) selected);
				break;
			}
			// Reports the current index, -1 for back, with action code 'J'.
			case -5:
			{
				setSelected((byte) selected);
				int userCode = TextUtils.actionCode('J', (byte) 0);
				callback.processAction(userCode, selected);
				break;
			}
			// Key code 35 is '#'; it sends action 'c' with argument 0 when a callback is set.
			case 35:
			{
				if (callback != null)
				{
					int userCode = TextUtils.actionCode('c', (byte) 0);
					callback.processAction(userCode, 0);
				}
				break;
			}
		}
	}

	public final void paint(Graphics g)
	{
		final int ox = g.getTranslateX();
		final int oy = g.getTranslateY();

		g.setColor(16777215);

		int top = owner.topOffset;
		g.fillRect(0, top, this.width, this.height);
		Image logo = TextUtils.logoImage;
		int logoX = this.width - TextUtils.separatorImage.getWidth() - 2;
		int logoY = owner.getHeight() - oy - TextUtils.scrollImage.getHeight() - 36;
		// Anchor 40 is BOTTOM|RIGHT, so the logo's lower right corner sits 36 pixels plus the
		// scroll image height above the owner's bottom edge.
		g.drawImage(logo, logoX, logoY, 40);
		int height = g.getFont().getHeight();
		g.translate(x + 2, y + 5);

		for (int i = 0; i < count; ++i)
		{
			byte value = values[i];
			int iconWidth;
			if (showIcons)
			{
				iconWidth = 19;
			} else
			{
				iconWidth = 2;
			}

			// Number glyphs are 17x17 frames in numberImage; value picks the frame, and this
			// offset centres it vertically in the row.
			int imageYPos = (iconHeight - 17) / 2;

			g.setClip(iconWidth + 0, imageYPos, 17, 17);
			g.drawImage(TextUtils.numberImage, iconWidth - value * 17, (iconHeight - 17) / 2, 20);
			g.setClip(iconWidth, 0, itemWidth - 10, iconHeight);
			int textColor;
			String scrollText = null;
			if (selected == i)
			{
				textColor = 0xff0000;
			} else
			{
				textColor = 0;
			}

			g.setColor(textColor);
			String potentialScrollText = labels[i];
			iconWidth = iconWidth + 17 + 1;
			Font font = g.getFont();
			// textColor is reused here for the label width in pixels.
			textColor = font.stringWidth(potentialScrollText);
			boolean isSelected;
			if (selected == i)
			{
				isSelected = true;
			} else
			{
				isSelected = false;
			}
			if (isSelected && textColor >= width - iconWidth)
			{
				// Marquee: scrollOffset grows by one per paint, and the label starts at
				// scrollOffset - GameCanvas.scrollOffset, clamped at 0. With
				// GameCanvas.scrollOffset 3 and a 10-character label, three paints show it whole,
				// then one character drops per paint until it is empty, then it restarts.
				isSelected = scrollOffset++ >= labels[i].length() + GameCanvas.scrollOffset;
				if (isSelected)
				{
					scrollOffset = 0;
				}
				textColor = scrollOffset - GameCanvas.scrollOffset;
				if (textColor < 0)
				{
					textColor = 0;
				}
				scrollText = labels[i].substring(textColor);
			} else if (textColor >= width - iconWidth)
			{
				// Unselected labels that do not fit are truncated to the space right of the glyph.
				scrollText = TextUtils.truncateText(labels[i], font, null, this.width - iconWidth);
			}

			textColor = width;
			imageYPos = this.height;
			g.setClip(0, 0, textColor, imageYPos);
			if (null == scrollText)
			{
				scrollText = labels[i];
			}
			g.drawString(scrollText, iconWidth, (iconHeight - height) / 2, 20);
			if (showIcons)
			{
				g.setClip(2, (iconHeight - 17) / 2 + 0, 17, 17);
				int offset = 2;
				Image numImg = TextUtils.numberImage;
				if (i == selected)
				{
					// Bullet offsets 204 and 221 are frames 12 and 13 of the 17-pixel strip, for
					// selected and unselected rows.
					iconWidth = 204;
				} else
				{
					iconWidth = 221;
				}
				int paddingY = (iconHeight - 17) / 2;
				g.drawImage(numImg, offset - iconWidth, paddingY, 20);
			}

			g.translate(0, iconHeight + 2);
			g.setClip(0, 0, labelModel.getWidth(), labelModel.getVisibleHeight());
		}

		g.translate(ox - g.getTranslateX(), oy - g.getTranslateY());
		int backX = (width - 100) / 2;
		int backY = (iconHeight + 2) * 3;
		g.translate(backX, backY);
		if (showBack)
		{
			int iconIndex;
			if (-1 == selected)
			{
				iconIndex = 5;
			} else
			{
				iconIndex = 4;
			}

			g.drawImage(icons[iconIndex], 0, 0, 20);
			if (captionWidth == 0)
			{
				// The caption width is measured once and cached, then used to centre the caption
				// within the 100-pixel button.
				captionWidth = g.getFont().stringWidth(Strings.uiLabels[104]);
			}

			int captionX = 100 - captionWidth;
			int captionY = (iconHeight - height) / 2;
			g.setColor(0);
			g.drawString(Strings.uiLabels[104], captionX / 2, captionY, 20);
		}

		g.translate(ox - g.getTranslateX(), oy - g.getTranslateY());
		g.setClip(x, y, labelModel.getWidth(), labelModel.getVisibleHeight());
		g.setColor(0);
		g.setFont(font);
	}

	public final int getIndex()
	{
		return selected;
	}

	public final int getPosition()
	{
		return selected;
	}

	/**
	 * Returns 1 when row 0 is selected and 0 otherwise; case 0 falls through to the return.
	 */
	public final int isFirstSelected()
	{
		int current = selected;
		int result = 0;
		switch (current)
		{
		case 0:
			result = 1;
		default:
			return result;
		}
	}

	public final void setHeight(int heightValue)
	{
		if (height == heightValue)
		{
			return;
		}
		height = heightValue;
	}

	public final void setWidth(int widthValue)
	{
		if (width == widthValue)
		{
			return;
		}
		width = widthValue;
	}
}
