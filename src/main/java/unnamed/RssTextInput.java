/*
 * Holds four strings of a feed item and saves or restores them through ObjectSerializer as a
 * Storable.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;

public final class RssTextInput implements Storable {
	private String title;
	private String description;
	private String link;
	private String pubDate;

	/**
	 * Reads in the same order write emits (title, link, description, pubDate), not declaration
	 * order; changing one order alone would swap values on reload.
	 */
	public final void read(DataInput in) {
		title = (String) ObjectSerializer.readObject(in);
		link = (String) ObjectSerializer.readObject(in);
		description = (String) ObjectSerializer.readObject(in);
		pubDate = (String) ObjectSerializer.readObject(in);
	}

	public final void write(DataOutput out) {
		ObjectSerializer.writeObject(out, title);
		ObjectSerializer.writeObject(out, link);
		ObjectSerializer.writeObject(out, description);
		ObjectSerializer.writeObject(out, pubDate);
	}

	public final String getClassName() {
		return "com.zenvilor.micro.rss.RssTextInput";
	}
}
