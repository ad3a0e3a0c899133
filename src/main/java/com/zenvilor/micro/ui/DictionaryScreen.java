/*
 * Builds a scrollable dictionary result from text: search wraps the given string in a StringSource
 * and hands it to a parser, and nested parse methods walk the parser's statuses to turn each entry
 * into display rows. The output lives in two parallel vectors: items holds the row widget and
 * itemTypes holds one of five Integer type codes at the same index. parseDictionary passes each
 * "entry" to parseEntry, which adds the headword and hands pronunciations, part-of-speech blocks
 * and word lists to their own methods. parseSense adds explanations and phrases. layoutItems reads
 * the type codes to indent every row except headwords, and paintItems stacks the rows top to
 * bottom.
 */
package com.zenvilor.micro.ui;

import com.zenvilor.micro.io.StringSource;
import com.zenvilor.micro.text.AnimatedImage;
import com.zenvilor.micro.text.EmoticonTextItem;
import com.zenvilor.micro.text.Widget;
import com.zenvilor.micro.text.render.Graphics2;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DictionaryScreen extends Widget {

    public DictionaryScreen () {
        super(false, false);
    }

    /**
     * Parallel to items: element i is the type code of items element i. Every add to one vector
     * must be matched by an add to the other, or layoutItems will read the wrong code or run past
     * the end.
     */
    private Vector itemTypes = new Vector();
    /**
     * Rows in document order; paintItems and layoutItems cast each element to Widget, so only
     * Widget instances may be stored.
     */
    private Vector items = new Vector();

    /**
     * Type codes kept in itemTypes; layoutItems switches on their int values 0 to 4, so these
     * values and its case labels must stay in step.
     */
    private final static Integer HEADWORD_TYPE = new Integer(0);
    private final static Integer POS_TYPE = new Integer(1);
    private final static Integer PRON_TYPE = new Integer(2);
    private final static Integer EXPLANATION_TYPE = new Integer(3);
    private final static Integer PHRASE_TYPE = new Integer(4);

    /**
     * Stays null until initAbbreviations runs, and posItem would then throw a NullPointerException
     * on its containsKey call.
     */
    public static Hashtable posAbbreviations;

    /**
     * Builds a new table on every call. Keys are matched exactly, so "pass." with its dot differs
     * from "pass", and "n" differs from "N".
     */
    public static void initAbbreviations() {
        posAbbreviations = new Hashtable();
        posAbbreviations.put("adj", "adjective");
        posAbbreviations.put("adv", "adverb");
        posAbbreviations.put("conj", "conjunction");
        posAbbreviations.put("interj", "interjection");
        posAbbreviations.put("n", "noun");
        posAbbreviations.put("pass.", "passive");
        posAbbreviations.put("phr", "phrasal verb");
        posAbbreviations.put("prep", "preposition");
        posAbbreviations.put("pron", "pronoun");
        posAbbreviations.put("v", "verb");
        posAbbreviations.put("determiner", "determiner");
        posAbbreviations.put("indefinite", "indefinite");
    }

    public void search(String url) {

        // Clearing both vectors together keeps them aligned, and makes each search replace the
        // previous results instead of appending to them.
        items.removeAllElements();
        itemTypes.removeAllElements();

        a.d.a.a_2 dictionaryParser = new a.d.a.a_2();
        dictionaryParser.a(new StringSource(url));

        dictionaryParser.a(0, null, null);
        dictionaryParser.f();

        parseDictionary(dictionaryParser, items, itemTypes);
    }

    /**
     * Calls a(2, null, "dict") and then loops over the parser's statuses. Status 1 ends the loop,
     * status 2 whose c() is "entry" hands control to parseEntry, and status 3 whose c() is "dict"
     * also ends it; any other status or name is passed over. Each nested parse method follows the
     * same pattern and stops on status 3 named by its own tag, so control comes back here
     * afterwards.
     */
    private void parseDictionary(a.a.a.a_2 parser, Vector items, Vector itemTypes) {
        parser.a(2, null, "dict");

        boolean stop = false;

        while (!stop) {
            int parseStatus = parser.f();

            switch (parseStatus) {
                case 1:
                    stop = true;
                    break;
                case 2: {
                    String tagName = parser.c();

                    if ("entry".equals(tagName)) {
                        parseEntry(parser, items, itemTypes);
                    }
                }
                    break;
                case 3:
                    if ("dict".equals(parser.c())) {
                        stop = true;
                    }

                    break;
            }
        }
    }

    /**
     * Takes one f() step and calls a(2, null, "hwd"), then uses d_3() as the headword. Each
     * entry's rows therefore begin with a HEADWORD_TYPE row, ahead of any pronunciation,
     * part-of-speech or sense rows. The loop then dispatches on c() until status 1, or status 3
     * named "entry".
     */
    private void parseEntry(a.a.a.a_2 parser, Vector items, Vector itemTypes) {
        parser.f();
        parser.a(2, null, "hwd");
        items.addElement(headwordItem(parser.d_3()));
        itemTypes.addElement(HEADWORD_TYPE);

        boolean stop = false;

        while (!stop) {
            int parseStatus = parser.f();

            switch (parseStatus) {
                case 1:
                    stop = true;
                    break;
                case 2: {
                    String tagName = parser.c();

                    if ("pron".equals(tagName)) {
                        // A pronunciation can sit directly under an entry as well as inside a
                        // posentry; both places add the same PRON_TYPE row.
                        AnimatedImage pronunciationImage = loadImage(parser.d_3());

                        // A failed image adds nothing to either vector, which keeps the two
                        // aligned.
                        if (pronunciationImage != null) {
                            items.addElement(pronunciationImage);
                            itemTypes.addElement(PRON_TYPE);
                        }
                    } else if ("posentry".equals(tagName)) {
                        parsePosEntry(parser, items, itemTypes);
                    } else if ("synonyms".equals(tagName)) {
                        // parseWordList runs its own loop on the same parser until status 3 named
                        // "synonyms" or "antonyms", and then this loop carries on.
                        parseSynonyms(parser);
                    } else if ("antonyms".equals(tagName)) {
                        parseAntonyms(parser);
                    }
                }

                    break;
                case 3:
                    if ("entry".equals(parser.c())) {
                        stop = true;
                    }

                    break;
            }
        }
    }

    /**
     * Fetches bytes through a.c.a.a_2.a and decodes them with Image.createImage. Any Exception,
     * including a decode failure or a null byte array, makes the method return null.
     */
    private AnimatedImage loadImage(String url) {
        try {
            byte[] rawData = a.c.a.a_2.a(url);
            Image image = Image.createImage(rawData, 0, rawData.length);
            return new AnimatedImage(image);
        } catch (Exception e) {
            /* ignore errors loading images */
        }

        return null;
    }

    /**
     * Handles one posentry in the order its parts come: status 2 named "pos" adds a POS_TYPE row,
     * "sense" descends into parseSense, and "pron" adds a pronunciation row. Status 1, or status 3
     * named "posentry", returns to parseEntry.
     */
    private void parsePosEntry(a.a.a.a_2 parser, Vector items, Vector itemTypes) {
        boolean stop = false;

        while (!stop) {
            int parseStatus = parser.f();

            switch (parseStatus) {
                case 1:
                    stop = true;
                    break;
                case 2: {
                    String tagName = parser.c();

                    if ("pos".equals(tagName)) {
                        items.addElement(posItem(parser.d_3()));
                        itemTypes.addElement(POS_TYPE);
                    } else if ("sense".equals(tagName)) {
                        parseSense(parser, items, itemTypes);
                    } else if ("pron".equals(tagName)) {
                        AnimatedImage pronunciationImage = loadImage(parser.d_3());

                        if (pronunciationImage != null) {
                            items.addElement(pronunciationImage);
                            itemTypes.addElement(PRON_TYPE);
                        }
                    }
                }

                    break;
                case 3:
                    if ("posentry".equals(parser.c())) {
                        stop = true;
                    }

                    break;
            }
        }
    }

    /**
     * Adds an EXPLANATION_TYPE row for "expl" and a PHRASE_TYPE row for "phrase", in the order
     * they come. It returns on status 1, or on status 3 named "sense".
     */
    private void parseSense(a.a.a.a_2 parser, Vector items, Vector itemTypes) {
        boolean stop = false;

        while (!stop) {
            int parseStatus = parser.f();

            switch (parseStatus) {
                case 1:
                    stop = true;
                    break;
                case 2: {
                    String tagName = parser.c();

                    if ("expl".equals(tagName)) {
                        items.addElement(explanationItem(parser.d_3()));
                        itemTypes.addElement(EXPLANATION_TYPE);
                    } else if ("phrase".equals(tagName)) {
                        items.addElement(phraseItem(parser.d_3()));
                        itemTypes.addElement(PHRASE_TYPE);
                    }
                }

                    break;
                case 3:
                    if ("sense".equals(parser.c())) {
                        stop = true;
                    }

                    break;
            }
        }
    }

    private Vector parseSynonyms(a.a.a.a_2 parser) {
        return parseWordList(parser, "synonyms");
    }

    private Vector parseAntonyms(a.a.a.a_2 parser) {
        return parseWordList(parser, "antonyms");
    }

    /**
     * Collects d_3() for each status 2 named "hwd" into a new Vector, stopping on status 1 or on
     * status 3 whose name equals listTag. A list with no "hwd" yields an empty Vector, not null.
     */
    private Vector parseWordList(a.a.a.a_2 parser, String listTag) {
        boolean stop = false;
        Vector words = new Vector();

        while (!stop) {
            int parseStatus = parser.f();

            switch (parseStatus) {
                case 1:
                    stop = true;
                    break;
                case 2: {
                    String tagName = parser.c();

                    if ("hwd".equals(tagName)) {
                        words.addElement(parser.d_3());
                    }
                }

                    break;
                case 3:
                    if (listTag.equals(parser.c())) {
                        stop = true;
                    }

                    break;
            }
        }

        return words;
    }

    private EmoticonTextItem headwordItem(String headword) {
        EmoticonTextItem result = new EmoticonTextItem(headword);
        // Headwords use a fixed bold, medium system font and their own color, while the other row
        // builders use the widget's getFont().
        result.setColor(32768);
        result.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        return result;
    }

    private EmoticonTextItem posItem(String pointOfSpeech) {
        // Values not in the table pass through unchanged: "adj" becomes "adjective:", while "noun"
        // stays "noun:".
        if (posAbbreviations.containsKey(pointOfSpeech)) {
            pointOfSpeech = (String) posAbbreviations.get(pointOfSpeech);
        }

        EmoticonTextItem result = new EmoticonTextItem(pointOfSpeech + ":");
        result.setFont(getFont());
        result.setColor(0);

        return result;
    }

    private EmoticonTextItem explanationItem(String explanation) {
        // For "tall" the row text is "- tall".
        EmoticonTextItem result = new EmoticonTextItem("- " + explanation);
        result.setFont(getFont());
        result.setColor(0);

        return result;
    }

    private EmoticonTextItem phraseItem(String phrase) {
        // Puts the phrase in quotes after the dash, so "on time" becomes - "on time".
        EmoticonTextItem result = new EmoticonTextItem("- \"" + phrase + "\"");
        result.setFont(getFont());
        result.setColor(0x505050);

        return result;
    }

    /**
     * Draws rows top to bottom by moving the origin down by the sum of the earlier heights; rows
     * of height 20 and 15 put the third row at y = 35. Translating back after each paint keeps
     * every shift relative to the original origin. Without it the offsets would pile up, and the
     * third row would land at 55.
     */
    protected void paintItems(Graphics g, Graphics2 g2) {
        int heightSum = 0;

        for (int i = 0; i < items.size(); i++) {
            Widget item = (Widget) items.elementAt(i);

            g.translate(0, heightSum);
            item.paint(g);
            g.translate(0, -heightSum);

            heightSum += item.getHeight();
        }
    }

    protected boolean shouldClip() {
        return true;
    }

    /**
     * Lays out each row and adds up the heights into the viewport's content height, which matches
     * the stacking in paintItems. Headwords (code 0) get the full width. Codes 1 to 4 get a left
     * margin of 10 and are laid out 10 narrower, for example 230 on a screen 240 wide. A code
     * outside 0 to 4 throws RuntimeException.
     */
    protected void layoutItems(int screenWidth, int screenHeight) {
        int heightSum = 0;
        int itemCount = items.size();

        for (int i = 0; i < itemCount; i++) {
            Widget item = (Widget) items.elementAt(i);

            switch (((Integer) itemTypes.elementAt(i)).intValue()) {
                case 0:
                   /* headword */
                    item.layout(screenWidth, screenHeight);
                    break;
                case 1:
                    /* POS */
                    item.getBox().setLeftMargin(10, 0);
                    item.layout(screenWidth - 10, screenHeight);
                    break;
                case 2:
                    item.getBox().setLeftMargin(10, 0);
                    item.layout(screenWidth - 10, screenHeight);
                    break;
                case 3:
                    item.getBox().setLeftMargin(10, 0);
                    item.layout(screenWidth - 10, screenHeight);
                    break;
                case 4:
                    item.getBox().setLeftMargin(10, 0);
                    item.layout(screenWidth - 10, screenHeight);
                    break;
                default:
                    throw new RuntimeException();
            }

            heightSum += item.getHeight();
        }

        viewport.setContentHeight(heightSum);
    }

    public void onShown() {
        super.onShown();
    }
}
