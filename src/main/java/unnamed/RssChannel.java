package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Date;
import java.util.Vector;

public final class RssChannel implements Storable {

	// CHANNEL ELEMENTS
	protected String title;
	protected String link;
	protected String category;
	protected String description;
	// ITEMS
	protected Vector items;

	private String language;
	private Date updated;
	private String ttl;
	private boolean highlightNew;

	/**
	 * Constructor,  initialize private
	 * fields.
	 **/
	public RssChannel() {

		items = new Vector();
		updated = new Date();
		highlightNew = true;
	}


	/**
	 * Retrieves the title of the feed.
	 * @return a String.
	 */
	public final String getTitle() {

		return title;
	}

	/**
	 * Retrieves the language of the feed items.
	 * @return a String.
	 */
	public final String getLanguage() {

		return language;
	}

	/**
	 * Retrieves the number of minutes to cache
	 * the feed.
	 * @return an int.
	 */
	private int parseTtl() {

		if (ttl == null) {
			return -1;
		} else {
			try {
				return Integer.parseInt(ttl);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}

	/**
	 * Checks whether new items in the
	 * feed should be highlighted.
	 * @return a boolean.
	 */
	public final boolean isHighlightNew() {

		return highlightNew;
	}

	/**
	 * Retrieves the RSS items from this
	 * feed.
	 * @return a RssItem[].
	 */
	public synchronized final RssItem[] getItems() {

		RssItem[] channel;

		channel = new RssItem[items.size()];

		items.copyInto(channel);

		return channel;
	}

	/**
	 * Retrieves a single item from the
	 * feed.
	 * @param position index of item to retrieve.
	 * @return a RssItem.
	 */
	public synchronized final RssItem getItem(int position) {

		return (RssItem) items.elementAt(position);
	}

	/**
	 * Checks whether the feed has
	 * been cached for longer than 
	 * the cache duration.
	 * @return a boolean.
	 */
	public final boolean isExpired() {

		long duration;
		int minutes;

		if (ttl == null) {
			return false;
		}

		duration = (System.currentTimeMillis()) - (updated.getTime());

		minutes = parseTtl();

		if (minutes > 0) {
			return (minutes * 60L * 1000) < duration;
		}

		return false;
	}

	/**
	 * Initializes data from the given
	 * parser.
	 * @param parser parser positioned at the rss element.
	 */
	public final void parse(Slot parser) {

		boolean exit = false;
		String value;
		String text;
		int type = 0;
		boolean pending = false;
		int depth = 0;

		// 2 is a start tag
		parser.require(2, null, "rss");
		items.removeAllElements();
		title = category = description = language = link = title = ttl = null;

		// initialize update date
		if ((value = parser.getAttributeValue("", "updated")) != null && value.length() > 0) {

			updated.setTime(Long.parseLong(value));

		} else {

			updated.setTime(System.currentTimeMillis());
		}

		// check whether new items are highlighted
		value = parser.getAttributeValue(null, "highlightNew");

		if ("false".equals(value)) {
			highlightNew = false;
		} else { // default
			highlightNew = true;
		}

		// read the channel elements until the channel closes
		do {
			if (!pending) {
				type = parser.next();
			}
			pending = false;
			switch (type) {
				case 3: // end tag
					depth--;
					exit = "channel".equals(parser.getName());
					break;
				case 2: // start tag
					value = parser.getName();

					if ("item".equals(value)) {
						RssItem item = new RssItem();
						item.parseItem(parser);
						items.addElement(item);
					} else {

						depth++;
						type = parser.next();

						if (type == 4 && depth == 2) { // text

							text = parser.getText();

							if ("title".equals(value)) {
								title = text;
							} else if ("link".equals(value)) {
								link = text;
							} else if ("description".equals(value)) {
								description = text;
							} else if ("category".equals(value)) {
								category = text;
							} else if ("language".equals(value)) {
								language = text;
							} else if ("ttl".equals(value)) {
								ttl = text;
							}

						} else if (type != 4) {
							pending = true;
						}
					}
					break;
				case 1: // end of document
					exit = true;
			}

		} while (!exit);

		if (title == null) {
			title = "";
		}

		if (link == null) {
			link = "";
		}
	}

	public final void read(DataInput input) {

		category = (String) ObjectSerializer.readObject(input);
		description = (String) ObjectSerializer.readObject(input);

		items = (Vector) ObjectSerializer.readObject(input);
		language = (String) ObjectSerializer.readObject(input);
		updated = (Date) ObjectSerializer.readObject(input);
		link = (String) ObjectSerializer.readObject(input);
		title = (String) ObjectSerializer.readObject(input);
		ttl = (String) ObjectSerializer.readObject(input);

		highlightNew = ((Boolean) ObjectSerializer.readObject(input)).booleanValue();
	}

	public final void write(DataOutput output) {

		ObjectSerializer.writeObject(output, category);
		ObjectSerializer.writeObject(output, description);

		ObjectSerializer.writeObject(output, items);
		ObjectSerializer.writeObject(output, language);
		ObjectSerializer.writeObject(output, updated);
		ObjectSerializer.writeObject(output, link);
		ObjectSerializer.writeObject(output, title);
		ObjectSerializer.writeObject(output, ttl);

		ObjectSerializer.writeObject(output, new Boolean(highlightNew));
	}

	public final String getClassName() {

		return "com.zenvilor.micro.rss.RssChannel";
	}
}
