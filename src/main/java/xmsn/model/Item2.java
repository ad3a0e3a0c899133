/*
 * Holds one list entry: its text, an optional shortened display text, an index, a nesting level, a
 * type code that defaults to 2, and a byte of bit flags. Each boolean state is one bit of flags (1
 * selected, 2 expanded, 4 locked, 8 modified, 16 read-only), set by OR and cleared by AND with the
 * bit's complement. getDisplayText returns the shortened text once setDisplayText has run, and the
 * plain text before that.
 */
package xmsn.model;

import app.messaging.TextUtil;

public final class Item2 {
	
	/**
	 * Shared by all instances, so changing it affects only later setDisplayText calls and not
	 * texts already stored.
	 */
	private static int maxTitleLength = 30;

	private int index;
	private byte flags;
	private String text, displayText;
	private byte type;
	private int level = 0;

	public final void setIndex(final int i) {
		index = i;
	}

	public final void setLevel(final int lev) {
		level = lev;
	}

	public final void setSelected(final boolean isSel) {
		if (isSel) {
			flags |= 1;
		} else {
			flags &= ~1;
		}
	}

	protected final boolean isSelected() {
		if ((flags & 1) != 0) {
			return true;
		}
		return false;
	}

	public final void setExpanded(final boolean isSel) {
		if (isSel) {
			flags |= 2;
		} else {
			flags &= ~2;
		}
	}

	protected final boolean isExpanded() {
		if ((flags & 2) != 0) {
			return true;
		}
		return false;
	}

	public final void setLocked(final boolean inLock) {
		if (inLock) {
			flags |= 4;
		} else {
			// -5 is ~4, so only the locked bit is cleared: flags 13 becomes 9.
			flags &= -5;
		}
	}

	public final void setModified(final boolean inMod) {
		if (inMod) {
			flags |= (byte) 8;
		} else {
			flags &= ~8;
		}
	}

	public final boolean isModified() {
		if ((flags & 8) != 0) {
			return true;
		}
		return false;
	}

	public final void setReadOnly(final boolean inRead) {
		if (inRead) {
			flags |= (byte) 16;
		} else {
			flags &= ~16;
		}
	}

	public final void setText(final String text) {
		this.text = text;
	}

	public final void setDisplayText(final String displayText2) {
		// displayText2 must not be null. A longer text goes through TextUtil.expandSymbols with
		// the limit and then gets three dots appended. A text at or under the limit is kept as is.
		if (displayText2.length() > maxTitleLength) {
			this.displayText = new StringBuffer().append(TextUtil.expandSymbols(displayText2, maxTitleLength)).append("...").toString();
		} else {
			this.displayText = displayText2;
		}
	}

	public final String getDisplayText() {
		if (null == displayText) // not yet set (formatted)
			return this.text;
		else // it has a formatted (shortened) text
			return this.displayText;
	}

	public final void setType(final byte type) {
		this.type = type;
	}

	protected final int getLevel() {
		return level;
	}

	protected final int getIndex() {
		return index;
	}

	public final String getText() {
		return text;
	}

	public final byte getType() {
		return type;
	}

	protected final byte getFlagsExceptLocked() {
		// Masking with -5 drops bit 4, so flags 12 gives 8.
		return (byte) (flags & -5);
	}

	protected final void setFlags(final byte flagz) {
		flags = flagz;
	}

	protected final Item2 copy() {
		// The text constructor sets the modified bit, but the flag byte is overwritten below, so
		// the copy's bits match the source's bits.
		final Item2 item = new Item2(text);
		item.index = index;
		item.level = level;
		item.flags = flags;
		item.displayText = displayText;
		item.type = type;
		return item;
	}

	/**
	 * Copies every field except text, which keeps its current value; a null source changes
	 * nothing.
	 */
	protected final void copyFrom(final Item2 item) {
		if (item == null) {
			return;
		}
		index = item.index;
		level = item.level;
		flags = item.flags;
		displayText = item.displayText;
		type = item.type;
	}

	public Item2(final int i, final String text2) {
		index = -1;
		level = 0;
		flags = 0;
		type = 2;
		index = i;
		text = text2;
		setModified(true);
	}

	public Item2(final int i, final String text2, final int l) {
		index = -1;
		level = 0;
		flags = 0;
		type = 2;
		index = i;
		text = text2;
		level = l;
		type = 2;
		setModified(true);
	}

	public Item2(final String text2) {
		index = -1;
		level = 0;
		flags = 0;
		type = 2;
		text = text2;
		setModified(true);
	}

	/**
	 * Unlike the other constructors, this one leaves the modified bit clear and text null.
	 */
	public Item2() {
		index = -1;
		level = 0;
		flags = 0;
		type = 2;
	}

	public static void setMaxTitleLength(int maxTitleLength2) {
		maxTitleLength = maxTitleLength2;

	}
}
