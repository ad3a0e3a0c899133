/*
 * Looks up words in a dictionary service and shows the results page by page. The screen holds a
 * search field at position 0, a headword list at 1 and a two-entry pager at 2. A search or page
 * request goes to the service with the result list as its id. Choosing a headword sends a second
 * request with the entry view as its id. onResult uses that id to route the reply: headword XML is
 * parsed into the list and entry text goes to the entry view. It then always posts
 * LookupResultTask with any errors. Clipboard text can be copied into the field through
 * doneCommand.
 */
package com.zenvilor.micro.ui;

import com.zenvilor.micro.util.StringSource;
import com.zenvilor.micro.service.ResultCallback;
import com.zenvilor.micro.text.ActionListener;
import com.zenvilor.micro.text.BaseScreen;
import com.zenvilor.micro.text.ChoiceBox;
import com.zenvilor.micro.text.EmoticonTextItem;
import com.zenvilor.micro.text.IconMenu;
import com.zenvilor.micro.text.Widget;
import com.zenvilor.micro.text.render.Graphics2;

import lib.xml.parser.DictionaryParser;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class LookupScreen extends BaseScreen implements
                                             ActionListener,
                                             ResultCallback {
    /**
     * Controller reference; set to null by dispose.
     */
    private MainController settings = MainController.getInstance();
    private Command searchCommand;
    private EmoticonTextItem searchField;
    private ChoiceBox resultList;
    private DictionaryScreen entryView;
    private DictionaryParser dictionaryClient;
    private IconMenu pager;
    /**
     * Zero-based page shown. It is reset to 0 by a new search and then taken from the reply's
     * "page" attribute.
     */
    private int pageIndex;
    /**
     * Page count from the reply's "pages" attribute. It is 0 until the first reply, so nextPage
     * does nothing before then.
     */
    private int pageCount;

    /**
     * Adds the widgets in the order the rest of the class relies on. It focuses the search field
     * and disables the list and pager until there are results.
     */
    public LookupScreen() {
        super("");

        setActionListener(this);

        setDefaultCommand(settings.backCommand);
        searchCommand =
                new Command(settings.getString(105),
                            Command.SCREEN, 0);
        append(getSearchField());
        append(getResultList());
        append(getPager());
        setCurrentIndex(0);
        getResultList().setEnabled(false);
        getPager().setEnabled(false);
    }

    /**
     * With clipboard text present, search and done are both offered; otherwise search becomes the
     * default command.
     */
    public void startLoading() {
        super.startLoading();
        clear();

        if ((settings.clipboardText != null) &&
                (settings.clipboardText.length() > 0)) {
            addCommand(searchCommand, null);
            addCommand(settings.doneCommand, null);
        } else {
            setDefaultCommand(searchCommand);
        }
    }

    public void dispose() {
        super.dispose();
        settings = null;
    }

    private EmoticonTextItem getSearchField() {
        if (searchField == null) {
            searchField = new EmoticonTextItem();
            searchField.setInputMode(0);
            // The 50-character limit matches the truncation in the done branch of onCommand.
            searchField.setMaxSize(50);
            searchField.setEditable(true);
            searchField.setLabel(settings.getString(140));
            searchField.setCommand(new Command(
                                                settings.getString(26), Command.ITEM, 0));
            searchField.setActionListener(this);

            searchField.getLayout().setSpacing(5, 0);
            searchField.getLayout().setOffset(2, 0);
            searchField.getLayout().setInset(2, 0);
        }

        return searchField;
    }

    private ChoiceBox getResultList() {
        if (resultList == null) {
            resultList = new ChoiceBox(3);
            resultList.setFitPolicy(2);
            resultList.getLayout().setInset(0, 0);
            resultList.getLayout().setOffset(0, 0);
            resultList.getLayout().setSpacing(4, 0);
            resultList.setActionListener(this);
            resultList.setCommand(
                    new Command(settings.getString(45), Command.ITEM, 0));
        }

        return resultList;
    }

    private DictionaryScreen getEntryView() {
        if (entryView == null) {
            entryView = new DictionaryScreen();

            entryView.setFont(Font.getFont(display.getFontFace(Font.FACE_SYSTEM),
                                           display.getFontStyle(Font.STYLE_PLAIN),
                                           display.getFontSize(Font.SIZE_SMALL)));
            entryView.getLayout().setSpacing(2, 0);
            entryView.getLayout().setInset(2, 0);
            entryView.setBackgroundColor(0xffffff);
            entryView.setColors(0, 0xff0000);
        }

        return entryView;
    }

    /**
     * Row 0 is previous and row 1 is next, the same mapping handleKey and onCommand use.
     */
    private IconMenu getPager() {
        if (pager == null) {
            pager = new IconMenu(new String[] {
                                 "p", "n"
                                 },
                                 new Image[] {
                                 Icons.getIcon(115),
                                 Icons.getIcon(114)
                                 });
            pager.getLayout().setOffset(2, 0);
            pager.setBackground(pager.getIcon(true), 0xffffff);
            pager.setEditable(false);
            pager.setStyle(12288);
            pager.setColumns(1);
            pager.setActionListener(this);
            pager.setWrap(false);
        }

        return pager;
    }

    /**
     * Returns true even at the first or last page, where the page does not change, so the key
     * never reaches the base screen.
     */
    public boolean handleKey(int keyCode, int type, int x, Graphics2 g) {
        // the two paging keys flip result pages while the result list has focus
        if (((keyCode == 2) || (keyCode == 5)) &&
                (getCurrent() == resultList)) {
            if (keyCode == 2) {
                pager.setSelectedIndex(0, true);
                previousPage();
            } else {
                pager.setSelectedIndex(1, true);
                nextPage();
            }

            return true;
        } else {
            return super.handleKey(keyCode, type, x, g);
        }
    }

    /**
     * Command checks come before widget checks, so back, search and done win over the list and
     * pager branches.
     */
    public void onCommand(Command command, Widget widget) {
        if (command == settings.backCommand) {
            settings.popScreen();
        } else if (command == searchCommand) {
            // A new search starts again at page 0 and empties the list before the request goes
            // out.
            pageIndex = 0;
            getResultList().deleteAll();
            getResultList().setEnabled(false);
            getPager().setEnabled(false);

            String word = getSearchField().getText();

            display.setStatus(
                    MainController.replaceAll(settings.getString(106),
                                              "%1", word));
            // Requests page pageIndex with 5 headwords for "en". The result list is the id that
            // onResult checks against.
            settings.getXlexService().lookup(word, "en", 5, pageIndex, this,
                                            getResultList());
            setCurrentIndex(0);
        } else if (widget == resultList) {
            // Spaces become underscores before lookup, for example "ice cream" becomes
            // "ice_cream".
            String word =
                    resultList.getString(resultList.getSelectedIndex()).replace(' ',
                            '_');

            display.setStatus(
                    MainController.replaceAll(settings.getString(103),
                                              "%1", word));
            settings.getXlexService().lookup(word, "en", "zh-TW", false, false, this,
                                            getEntryView(), false);
        } else if (command == settings.doneCommand) {
            // Done is offered only while clipboard text exists. Text longer than 50 characters is
            // cut to its first 50, so 80 characters keep the first 50.
            if (settings.clipboardText.length() > 50) {
                getSearchField().setText(settings.clipboardText.substring(0, 50));
            } else {
                getSearchField().setText(settings.clipboardText);
            }

            // Clears the clipboard and the commands, and leaves search as the only default.
            settings.clipboardText = null;
            clear();
            setDefaultCommand(searchCommand);
        } else if (widget == pager) {
            if (pager.getSelectedIndex() == 0) {
                previousPage();
            } else {
                nextPage();
            }
        }
    }

    /**
     * At page 0 nothing is requested.
     */
    private void previousPage() {
        if (pageIndex <= 0) {
            return;
        }

        pageIndex--;
        loadPage();
    }

    /**
     * Stops at the last page; with pageCount 3, pageIndex goes no higher than 2.
     */
    private void nextPage() {
        if (pageIndex + 1 >= pageCount) {
            return;
        }

        pageIndex++;
        loadPage();
    }

    /**
     * Same request as a new search but keeps the current pageIndex and shows a different status
     * string.
     */
    private void loadPage() {
        getResultList().deleteAll();
        getResultList().setEnabled(false);
        getPager().setEnabled(false);

        String word = getSearchField().getText();

        display.setStatus(settings.getString(139));
        settings.getXlexService().lookup(word, "en", 5, pageIndex, this,
                                        getResultList());
    }

    /**
     * An Exception result skips parsing but is still posted. Parse or display failures are
     * collected in errors, and LookupResultTask receives the id, result and errors whatever
     * happened.
     */
    public void onResult(Object result, Object id) {
        Vector errors = new Vector(0);

        if (!(result instanceof Exception)) {
            if (id == resultList) {
                DictionaryParser dict = getDictionaryClient();

                try {
                    dict.setSource(new StringSource((String) result));
                    dict.require(0, null, null);
                    dict.begin();
                    dict.require(2, null, "headwords");
                    // A missing or non-numeric attribute makes parseInt throw, and the catch below
                    // records that as an error.
                    pageIndex = Integer.parseInt(dict.getAttribute(null, "page"));

                    pageCount = Integer.parseInt(dict.getAttribute(null, "pages"));
                    // perpage and total are parsed only so that bad values fail here; their values
                    // are not kept.
                    Integer.parseInt(dict.getAttribute(null, "perpage"));
                    Integer.parseInt(dict.getAttribute(null, "total"));
                    boolean done = false;

                    Vector headwords = new Vector();

                    // Reads parser events until type 1; each type 2 event adds its text as one
                    // headword.
                    do {
                        switch (dict.nextEvent()) {

                        case 1:
                            done = true;

                            break;

                        case 2:
                            headwords.addElement(dict.getText());

                            break;
                        }
                    } while (!done);

                    String[] words = new String[headwords.size()];
                    headwords.copyInto(words);
                    // The image array holds only nulls, so result rows have no icons.
                    getResultList().setItems(words, new Image[words.length]);
                } catch (Exception e) {
                    e.printStackTrace();
                    errors.addElement(e);
                }
            } else if (id == entryView) {
                try {
                    getEntryView().onShown();
                    getEntryView().search((String) result);
                } catch (Exception e) {
                    e.printStackTrace();
                    errors.addElement(e);
                }
            }
        }

        display.post(new LookupResultTask(this, id, result, errors));
    }

    /**
     * One parser is created and reused; each reply gets a new source through setSource.
     */
    private DictionaryParser getDictionaryClient() {
        if (dictionaryClient == null) {
            dictionaryClient = new DictionaryParser();
        }

        return dictionaryClient;
    }
}
