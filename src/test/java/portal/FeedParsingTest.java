package portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.OpmlDocument;
import unnamed.Outline;
import unnamed.RssChannel;
import unnamed.RssItem;
import unnamed.Slot;
import unnamed.StringCharReader;

/** The profile/feed RSS and the service directory's OPML, read as the portal reads them. */
public class FeedParsingTest {

    private static Slot parserAt(String xml) {
        Slot parser = new Slot();
        parser.setInput(new StringCharReader(xml));
        parser.require(0, null, null);
        parser.nextTag();
        return parser;
    }

    /** RssChannel takes the event after the channel tag as the channel's own, so a line break follows it. */
    @Test
    public void channelWithGroupItemAndSubChannel() {
        RssChannel channel = new RssChannel();
        channel.parse(parserAt("<rss updated=\"1000\" highlightNew=\"false\">\n<channel>\n"
                + "<title>Home</title><link>http://a.example/</link><ttl>30</ttl>"
                + "<item><title>News</title><type>group</type><guid>g1</guid><iconSmall>s.png</iconSmall>"
                + "<rss><channel>\n<title>sub</title>"
                + "<item><title>World</title><type>feed</type><link>http://a.example/world</link></item>"
                + "</channel></rss></item>"
                + "<item><title>Dictionary</title><type>xlex</type></item>"
                + "</channel></rss>"));
        assertEquals("Home", channel.getTitle());
        assertFalse(channel.isHighlightNew());
        RssItem[] items = channel.getItems();
        assertEquals(2, items.length);
        assertEquals("group", items[0].getType());
        assertEquals("g1", items[0].getGuid());
        assertEquals("s.png", items[0].getIconSmall());
        RssItem world = items[0].getSubChannel().getItem(0);
        assertEquals("World", world.getTitle());
        assertEquals("http://a.example/world", world.getLink());
        assertEquals("xlex", items[1].getType());
        assertNull(items[1].getSubChannel());
    }

    @Test
    public void opmlCategoriesAndOutlines() throws Exception {
        OpmlDocument opml = new OpmlDocument();
        Slot parser = new Slot();
        parser.setInput(new StringCharReader("<opml><body lang=\"en\">"
                + "<outline text=\"News\" icon=\"n.png\">"
                + "<outline id=\"7\" type=\"rss\" text=\"World\" xmlUrl=\"http://a.example/w\"/>"
                + "<outline id=\"8\" type=\"rss\" text=\"Sport\" xmlUrl=\"http://a.example/s\"/>"
                + "</outline><outline text=\"Fun\"><outline id=\"9\" text=\"Jokes\"/></outline>"
                + "</body></opml>"));
        opml.parse(parser);
        String[] titles = opml.getTitles();
        assertEquals(2, titles.length);
        assertEquals("News", titles[0]);
        assertEquals("n.png", opml.getIcon("News"));
        Outline[] news = opml.getOutlines("News");
        assertEquals(2, news.length);
        assertEquals("7", news[0].id);
        assertEquals("Sport", news[1].text);
        assertEquals("9", opml.getOutlines("Fun")[0].id);
        int count = 0;
        for (java.util.Enumeration e = opml.enumerateTitles(); e.hasMoreElements(); e.nextElement()) {
            count++;
        }
        assertEquals(3, count);
    }
}
