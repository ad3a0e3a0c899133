package unnamed;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * One item of an RssChannel. Besides the RSS elements title, link, description, guid and
 * enclosure, the profile's items carry type, iconSmall and iconBig elements, and a group item
 * holds its entries as a nested rss element, read as the sub channel.
 */
public final class RssItem implements Storable {
	private String title;
	private String link;
	private String description;
	private String guid;
	private String type;
	private String iconSmall;
	private String iconBig;
	private RssEnclosure enclosure;
	private RssChannel subChannel;

	public RssItem() {
	}

	/**
	 * Reads the item the parser is on, up to and including its end tag.
	 */
	public final void parseItem(Slot parser) {
		parser.require(2, null, "item");
		boolean exit = false;
		do {
			switch (parser.next()) {
				case 3: // end tag
					exit = "item".equals(parser.getName());
					break;
				case 2: // start tag
					String name = parser.getName();
					if ("rss".equals(name)) {
						subChannel = new RssChannel();
						subChannel.parse(parser);
					} else if ("enclosure".equals(name)) {
						enclosure = new RssEnclosure();
						enclosure.parse(parser);
					} else if (parser.next() == 4) { // text
						String text = parser.getText();
						if ("title".equals(name)) {
							title = text;
						} else if ("link".equals(name)) {
							link = text;
						} else if ("description".equals(name)) {
							description = text;
						} else if ("guid".equals(name)) {
							guid = text;
						} else if ("type".equals(name)) {
							type = text;
						} else if ("iconSmall".equals(name)) {
							iconSmall = text;
						} else if ("iconBig".equals(name)) {
							iconBig = text;
						}
					}
					break;
				case 1: // end of document
					exit = true;
					break;
			}
		} while (!exit);
	}

	public final String getTitle() {
		return title;
	}

	public final String getLink() {
		return link;
	}

	public final String getDescription() {
		return description;
	}

	public final String getGuid() {
		return guid;
	}

	public final String getType() {
		return type;
	}

	public final String getIconSmall() {
		return iconSmall;
	}

	public final String getIconBig() {
		return iconBig;
	}

	public final RssChannel getSubChannel() {
		return subChannel;
	}

	public final void read(DataInput in) {
		title = (String) ObjectSerializer.readObject(in);
		link = (String) ObjectSerializer.readObject(in);
		description = (String) ObjectSerializer.readObject(in);
		guid = (String) ObjectSerializer.readObject(in);
		type = (String) ObjectSerializer.readObject(in);
		iconSmall = (String) ObjectSerializer.readObject(in);
		iconBig = (String) ObjectSerializer.readObject(in);
		enclosure = (RssEnclosure) ObjectSerializer.readObject(in);
		subChannel = (RssChannel) ObjectSerializer.readObject(in);
	}

	public final void write(DataOutput out) {
		ObjectSerializer.writeObject(out, title);
		ObjectSerializer.writeObject(out, link);
		ObjectSerializer.writeObject(out, description);
		ObjectSerializer.writeObject(out, guid);
		ObjectSerializer.writeObject(out, type);
		ObjectSerializer.writeObject(out, iconSmall);
		ObjectSerializer.writeObject(out, iconBig);
		ObjectSerializer.writeObject(out, enclosure);
		ObjectSerializer.writeObject(out, subChannel);
	}

	public final String getClassName() {
		return "com.zenvilor.micro.rss.RssItem";
	}
}
