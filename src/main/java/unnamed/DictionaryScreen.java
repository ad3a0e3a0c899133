/*
 * Parses an XML dictionary document, passed in as a string, into a vertical list of display items:
 * bold headwords, part-of-speech labels, indented senses and phrases, and pronunciation images.
 * search fills two parallel vectors, items with the components and kinds with a type code at the
 * same index. onSizeChanged reads each code to pick the indent and width and sums the item
 * heights. paintContent then stacks the items using those heights, so a size pass must follow
 * search before new results are drawn at the right positions.
 */
package unnamed;

import com.zenvilor.micro.text.AnimatedImage;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.bouncycastle.util.encoders.Base64;

public final class DictionaryScreen extends Component {

    /**
     * Type codes kept in kinds alongside items; they are boxed because Vector holds objects, and
     * their values 0 to 4 must match the case labels in onSizeChanged.
     */
    private static final Integer KIND_HEADWORD =
        new Integer(0);
    private static final Integer KIND_POS =
        new Integer(1);
    private static final Integer KIND_PRON =
        new Integer(2);
    private static final Integer KIND_EXPL =
        new Integer(3);
    private static final Integer KIND_PHRASE =
        new Integer(4);
    /**
     * Maps part-of-speech labels from pos tags to full words; keys are exact and case-sensitive,
     * so "pass." needs its dot, and determiner and indefinite map to themselves.
     */
    private static Hashtable ABBREVIATIONS = new Hashtable();

    static {
        ABBREVIATIONS.put("adj", "adjective");
        ABBREVIATIONS.put("adv", "adverb");
        ABBREVIATIONS.put("conj", "conjunction");
        ABBREVIATIONS.put("interj", "interjection");
        ABBREVIATIONS.put("n", "noun");
        ABBREVIATIONS.put("pass.", "passive");
        ABBREVIATIONS.put("phr", "phrasal verb");
        ABBREVIATIONS.put("prep", "preposition");
        ABBREVIATIONS.put("pron", "pronoun");
        ABBREVIATIONS.put("v", "verb");
        ABBREVIATIONS.put("determiner", "determiner");
        ABBREVIATIONS.put("indefinite", "indefinite");
    }

    /**
     * Display components in top-to-bottom order; every add here is paired with an add to kinds, so
     * index i in both vectors refers to the same item.
     */
    private Vector items = new Vector();
    private Vector kinds = new Vector();

    /**
     * Decodes Base64 text into image bytes and wraps the resulting image; any failure, whether bad
     * Base64 or bytes the platform cannot turn into an image, returns null so the caller can drop
     * that pronunciation.
     */
    private static AnimatedImage decodeImage(String source) {
        try {
            byte[] dat = Base64.decode(source);
            Image img = Image.createImage(dat, 0, dat.length);
            return new AnimatedImage(img);
        } catch (Exception e) {
            return null;
        }
    }

    // Parser event types: 1 end of document, 2 start tag, 3 end tag.
    private void addSense(Slot parser, Vector texts, Vector kinds) {
        // Reads events until the sense end tag or the end of the document, passing over other end
        // tags such as a closing expl. Each expl becomes "- text" and each phrase is quoted, so a
        // phrase "make do" shows as - "make do". Unknown start tags are skipped, but expl or
        // phrase tags nested inside them are still picked up by this loop.
        for (boolean done = false; !done;) {
            switch (parser.next()) {
                case 1:
                    done = true;
                    break;
                case 2:
                    if ("expl".equals(parser.getName())) {
                        String text = parser.nextText();
                        SmileyTextBox sense = new SmileyTextBox("- " + text);
                        sense.setFont2(getFont2());
                        sense.setScrollOffset(0);
                        texts.addElement(sense);
                        kinds.addElement(KIND_EXPL);
                    } else if ("phrase".equals(parser.getName())) {
                        String text = parser.nextText();
                        SmileyTextBox phrase = new SmileyTextBox("- \"" +
                            text + '"');
                        phrase.setFont2(getFont2());
                        phrase.setScrollOffset(5263440);
                        texts.addElement(phrase);
                        kinds.addElement(KIND_PHRASE);
                    }
                    break;
                case 3:
                    if ("sense".equals(parser.getName())) {
                        done = true;
                    }
                    break;
            }
        }
    }

    /**
     * Returns the text of each hwd start tag met before the end tag named by tag, or before the
     * end of the document; for <synonyms><hwd>a</hwd><hwd>b</hwd></synonyms> it yields [a, b].
     */
    private static Vector collectHeadwords(Slot parser, String tag) {
        boolean done = false;
        Vector words = new Vector();

        while (!done) {
            int type = parser.next();

            switch (type) {
                case 1:
                    done = true;
                    break;
                case 2:
                    if ("hwd".equals(parser.getName())) {
                        words.addElement(parser.nextText());
                    }
                    break;
                case 3:
                    if (tag.equals(parser.getName())) {
                        done = true;
                    }
                    break;
            }
        }

        return words;
    }

    public DictionaryScreen() {
        super(false, false);
    }

    public final void search(String q) {
        // Clears both vectors together so the results replace any earlier search and the two stay
        // the same length.
        items.removeAllElements();
        kinds.removeAllElements();

        // q is the XML text itself; the checks require the parser to start at event 0 and the
        // first next() to reach a dict start tag.
        Slot parser = new Slot();
        parser.setInput(new StringCharReader(q));
        parser.require(0, null, null);
        parser.next();
        // These are the same vectors as items and kinds, so everything below appends directly into
        // the screen's state.
        Vector texts = items;
        Vector links = kinds;

        parser.require(2, null, "dict");

        for (boolean done = false; !done;) {
            switch (parser.next()) {
                case 1:
                    done = true;
                    break;
                case 2:
                    if ("entry".equals(parser.getName())) {
                        // The headword is taken from the event straight after the entry start tag,
                        // so hwd must follow entry with nothing reported in between.
                        parser.next();
                        parser.require(2, null, "hwd");
                        String text = parser.nextText();
                        SmileyTextBox headword = new SmileyTextBox(text);
                        headword.setScrollOffset(32768);
                        // Only headwords get this bold medium system font; every other text item
                        // uses the screen's font from getFont2.
                        headword.setFont2(Font.getFont(
                            Font.FACE_SYSTEM,
                            Font.STYLE_BOLD,
                            Font.SIZE_MEDIUM));
                        texts.addElement(headword);
                        links.addElement(KIND_HEADWORD);

                        // Walks the rest of the entry until its end tag or the end of the
                        // document; pron, posentry, synonyms and antonyms are handled here and
                        // other start tags are skipped.
                        for (boolean exit = false; !exit;) {
                            int type = parser.next();

                            switch (type) {
                                case 1:
                                    exit = true;
                                    break;
                                case 2:
                                    if ("pron".equals(parser.getName())) {
                                        String data = parser.nextText();
                                        // A pron that cannot be decoded adds nothing to either
                                        // vector, which keeps them aligned.
                                        AnimatedImage pron = decodeImage(data);
                                        if (pron != null) {
                                            texts.addElement(pron);
                                            links.addElement(KIND_PRON);
                                        }
                                    } else if ("posentry".equals(
                                        parser.getName())) {

                                        for (boolean leave = false;
                                            !leave;) {
                                            type = parser.next();

                                            switch (type) {
                                                case 1:
                                                    leave = true;
                                                    break;
                                                case 2:
                                                    if ("pos".equals(
                                                        parser.getName())) {
                                                        text = parser.nextText();
                                                        // For example, pos "n" becomes "noun:", while an
                                                        // unlisted label such as "num" stays "num:".
                                                        if (ABBREVIATIONS.containsKey(text)) {
                                                            text = (String) ABBREVIATIONS.get(text);
                                                        }
                                                        SmileyTextBox pos = new SmileyTextBox(text + ":");
                                                        pos.setFont2(getFont2());
                                                        pos.setScrollOffset(0);
                                                        texts.addElement(pos);
                                                        links.addElement(KIND_POS);
                                                    } else if (
                                                        "sense".equals(
                                                            parser.getName())) {
                                                        // addSense consumes events up to the sense end tag,
                                                        // so that sense's children are not seen again by
                                                        // this loop.
                                                        addSense(parser, texts, links);
                                                    } else if ("pron".equals(parser.getName())) {
                                                        text = parser.nextText();
                                                        AnimatedImage pr = decodeImage(text);
                                                        if (pr != null) {
                                                            texts.addElement(pr);
                                                            links.addElement(KIND_PRON);
                                                        }
                                                    }
                                                    break;
                                                case 3:
                                                    if ("posentry".equals(parser.getName())) {
                                                        leave = true;
                                                    }
                                                    break;
                                            }
                                        }
                                    } else if ("synonyms".equals(
                                        parser.getName())) {
                                        // collectHeadwords moves the parser past the whole
                                        // synonyms or antonyms element, up to its end tag.
                                        collectHeadwords(parser, "synonyms");
                                    } else if ("antonyms".equals(
                                        parser.getName())) {
                                        collectHeadwords(parser, "antonyms");
                                    }
                                    break;
                                case 3:
                                    if ("entry".equals(parser.getName())) {
                                        exit = true;
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                case 3:
                    if ("dict".equals(parser.getName())) {
                        done = true;
                    }
                    break;
            }
        }
    }

    /**
     * Each item is painted with the origin moved down by the sum of the earlier heights, then
     * moved back so the next translate starts from the original origin. With heights 20 and 15,
     * the third item is drawn at y = 35.
     */
    protected final void paintContent(Graphics g, Rect clip) {
        int translated = 0;
        for (int i = 0; i < items.size(); i++) {
            Component item = (Component) items.elementAt(i);
            g.translate(0, translated);
            item.paint(g);
            g.translate(0, -translated);
            translated += item.getLayout().getSize();
        }
    }

    protected final boolean isLabelShown() {
        return true;
    }

    /**
     * Headwords are laid out at full width; pos, pron, expl and phrase items start 10 in and get
     * width - 10, so a width of 176 gives them 166. A kind outside 0 to 4 throws a
     * RuntimeException. For example, heights of 18, 12 and 30 give a total of 60.
     */
    protected final void onSizeChanged(int width, int height) {
        int total = 0;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            Component item = (Component) items.elementAt(i);
            switch (((Integer) kinds.elementAt(i)).intValue()) {
                case 0:
                    item.relayout(width, height);
                    break;
                case 1:
                    item.getLayout().setOrigin(10, 0);
                    item.relayout(width - 10, height);
                    break;
                case 2:
                    item.getLayout().setOrigin(10, 0);
                    item.relayout(width - 10, height);
                    break;
                case 3:
                    item.getLayout().setOrigin(10, 0);
                    item.relayout(width - 10, height);
                    break;
                case 4:
                    item.getLayout().setOrigin(10, 0);
                    item.relayout(width - 10, height);
                    break;
                default:
                    throw new RuntimeException();
            }
            total += item.getLayout().getSize();
        }

        // Total height of all items.
        layout.applyHeight(total);
    }
}
