package unnamed;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * The enclosure of an RSS item: url, length and MIME type, stored in that order.
 */
public final class RssEnclosure implements Storable {
	private String url;
	private String length;
	private String type;

	public RssEnclosure() {
	}

	/**
	 * Takes the attributes of the enclosure tag the parser is on.
	 */
	final void parse(Slot parser) {
		url = parser.getAttributeValue(null, "url");
		length = parser.getAttributeValue(null, "length");
		type = parser.getAttributeValue(null, "type");
	}

	public final void read(DataInput in) {
		url = (String) ObjectSerializer.readObject(in);
		length = (String) ObjectSerializer.readObject(in);
		type = (String) ObjectSerializer.readObject(in);
	}

	public final void write(DataOutput out) {
		ObjectSerializer.writeObject(out, url);
		ObjectSerializer.writeObject(out, length);
		ObjectSerializer.writeObject(out, type);
	}

	public final String getClassName() {
		return "com.zenvilor.micro.rss.RssEnclosure";
	}
}
