/*
 * Turns a fragment of HTML into plain text: characters inside tags are dropped, br tags become
 * line breaks, and the href of a tags and the src of img tags are appended to the links and images
 * vectors. stripTags scans the text once and hands a and img tags to findAttribute, which extracts
 * the value and returns the index where scanning resumes.
 */
package unnamed;

import java.util.Vector;

public final class HtmlStripper {

    public static String stripTags(String text,
                                   Vector images,
                                   Vector links) {
        String original = text;
        // Tag names are matched on this lowercased copy so <BR> and <br> are treated alike, while
        // the output is copied from the original so the text keeps its case.
        text = text.toLowerCase();
        StringBuffer sb = new StringBuffer(original.length());
        boolean filterOn = false;
        int len = original.length();

        for (int i = 0; i < len; i++) {
            char c = original.charAt(i);

            switch (c) {
                case '<': {
                    switch (i + 1 < len ? text.charAt(i + 1) : -1) {
                        case 'a':
                            // The required space means a tag such as <abbr> or a bare <a> is only
                            // filtered and not searched for href.
                            if (text.startsWith("a ", i + 1)) {
                                i = findAttribute(text, i, links, "href", "a");
                            } else {
                                filterOn = true;
                            }
                            break;
                        case 'b':
                            filterOn = true;
                            // Every tag starting with b is filtered; a br also adds a newline
                            // unless nothing has been output yet, so "<br>Hi<br>you" gives
                            // "Hi\nyou".
                            if (text.startsWith("br", i + 1)) {
                                if (sb.length() > 0) {
                                    sb.append("\n");
                                }
                            }
                            break;
                        case 'i':
                            if (text.startsWith("img", i + 1)) {
                                i = findAttribute(text, i, images, "src", "img");
                            } else {
                                filterOn = true;
                            }
                            break;
                        default:
                            filterOn = true;
                            break;
                    }
                    break;
                }
                case '>': {
                    // Ends any tag being skipped; the '>' itself is never copied to the output.
                    filterOn = false;
                    break;
                }
                default: {
                    if (!filterOn) {
                        sb.append(c);
                    }
                    break;
                }
            }
        }

        return sb.toString();
    }

    /**
     * Scans from the '<' at offset for the attribute name. Once a non-empty value is found it
     * skips to the end of the matching closing tag, so for <a href="x">link</a> rest, "x" is added
     * to out and the returned index is that of the '>' in </a>, which drops the link text. If '>'
     * comes before the name, its index is returned and the element's text stays in the output. A
     * missing '=' or a value with no end returns the text length, which ends stripping.
     */
    private static int findAttribute(String text,
                                     int offset,
                                     Vector out,
                                     String name,
                                     String tag) {
        int len = text.length();
        int j;
        for (j = offset; j < len; j++) {
            char ch = text.charAt(j);

            if (ch == '>') {
                return j;
            } else if (text.startsWith(name, j)) {
                // The value runs from '=' to the next space or '>', whichever comes first.
                int equal = text.indexOf('=', j);
                if (equal == -1) {
                    return len;
                }
                int space = text.indexOf(' ', equal + 1);
                int close = text.indexOf('>', equal + 1);
                if (space == -1 || (close != -1 && close < space)) {
                    space = close;
                }
                if (space == -1) {
                    return len;
                }

                String attr = text.substring(equal + 1, space);
                // Quotes become spaces and are trimmed away, so href="x" and href=x both yield x;
                // an empty value lets the scan go on.
                attr = attr.replace('"', ' ').trim();
                if (attr.length() > 0) {
                    out.addElement(attr);
                    break;
                }
            }
        }

        // With no closing tag, as for img, scanning resumes after the first '>' from where the
        // attribute scan stopped.
        int end = text.indexOf("</" + tag + '>', j);
        if (-1 == end) {
            end = text.indexOf('>', j);
        } else {
            end = text.indexOf('>', end);
        }

        if (end == -1) {
            end = len;
        }

        return end;
    }
}
