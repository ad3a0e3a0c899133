/*
 * Shows a word list from a WordData as a single choice box with one image per word, and lets the
 * user mark a word's entries in a follow-up form. loadData fills the box at once, using cached
 * images or a placeholder icon, and starts loads for the remaining images. Their results come back
 * through onImageLoaded and go to a ListItemUpdater via screenManager.invokeLater. Selecting a
 * word opens a multiple-choice form built from its WordEntry array, and the form's OK command
 * writes the chosen flags back into those entries.
 */
package com.zenvilor.micro.ui;

import com.zenvilor.micro.data.WordData;
import com.zenvilor.micro.data.WordEntry;
import com.zenvilor.micro.service.ImageCallback;
import com.zenvilor.micro.text.ActionListener;
import com.zenvilor.micro.text.BaseScreen;
import com.zenvilor.micro.text.ChoiceBox;
import com.zenvilor.micro.text.FormScreen;
import com.zenvilor.micro.text.Widget;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ImageListScreen extends BaseScreen implements ActionListener, ImageCallback {

    /**
     * Created lazily by getGallery; code that runs after the first getGallery call may read the
     * field directly.
     */
    private ChoiceBox gallery;
    private MainController resources = MainController.getInstance();

    private WordData dataSource;
    private String[] names;

    public ImageListScreen(String title) {
        super(title);
    }

    /**
     * Once the field is cleared, resourcesOf returns MainController.getInstance() instead of null.
     */
    public void destroy() {
        super.destroy();

        resources = null;
    }

    // ****
    // BEGIN CONTENT HANDLING CODE

    public void loadData(WordData dataSource) {
        
        // The box becomes the only widget on the screen, and its old rows are deleted before the
        // new words are set.
        removeAll();
        append(getGallery());

        scrollTo(0);
        this.dataSource = dataSource;
        getGallery().deleteAll();
        names = dataSource.getWords();
        Image[] placeholders = new Image[names.length];

        int length = names.length;

        for (int i = 0; i < length; i++) {
            if (dataSource.getImageUrl(names[i]) != null) {
                // A cache hit is shown at once. On a miss, placeholder icon 106 is shown and a
                // load starts with the names array and the row index as client data, so the result
                // can be matched to its row.
                placeholders[i] = resources.getImageCache().get(dataSource.getImageUrl(names[i]));
                if (placeholders[i] == null) {
                    placeholders[i] = Icons.get(106);
                    resources.getImageCache().load(dataSource.getImageUrl(names[i]), this, new Object[] { names, new Integer(i) });
                }
            } else {
                // Words without an image URL keep the placeholder and start no load.
                placeholders[i] = Icons.get(106);
            }
        }
        getGallery().setItems(names, placeholders);
        // Row 0 is preselected only for a non-empty list; an empty word set leaves nothing
        // selected.
        if (gallery.size() > 0) {
            gallery.setSelectedIndex(0, true);
        }
        refresh();
    }

    /**
     * Adds up the entries of all words, so words with 3 and 2 entries give 5; returns 0 before any
     * loadData.
     */
    public int getItemCount() {
        int count = 0;

        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                count += dataSource.getEntries(names[i]).length;
            }
        }

        return count;
    }

    // END CONTENT HANDLING CODE
    // ****

    // ****
    // BEGIN MENU CODE

    private ChoiceBox getGallery() {
        if (gallery == null) {
            gallery = new ChoiceBox(Choice.IMPLICIT);
            gallery.addCommand(resources.previewCommand);
            gallery.setActionListener((ActionListener) this);
            gallery.setFitPolicy(Choice.TEXT_WRAP_ON);
            gallery.getBox().setRightMargin(0, 0);
            gallery.getBox().setTopMargin(0, 0);
            gallery.getBox().setBottomMargin(4, 0);
        }

        return gallery;
    }

    public void onCommand(Command command, Widget sender) {
        if (sender == gallery) {
            int index = gallery.getSelectedIndex();

            // -1 means no row is selected, so no form opens.
            if (index == -1) {
                return;
            } else {
                WordEntry[] items = dataSource.getEntries(names[index]);
                FormScreen optionsForm = screenManager.createChoiceForm(0, new ChoiceBox(Choice.MULTIPLE));

                Choice optionsChoice = optionsForm.getChoice();

                for (int i = 0; i < items.length; i++) {
                    optionsChoice.append(items[i].text, null);
                    // Each option starts checked or unchecked from its entry's marked flag, at the
                    // same index as in the entries array.
                    optionsChoice.setSelectedIndex(i, items[i].marked);
                }

                optionsChoice.setFitPolicy(Choice.TEXT_WRAP_ON);
                optionsForm.setTitle(names[index]);
                optionsForm.addCommand(new Command(resources.getString(9), Command.CANCEL, 0));
                optionsForm.addCommand(new Command(resources.getString(57), Command.OK, 0));
                // With this screen as listener, the form's commands come back to this method
                // through the FormScreen branch below.
                optionsForm.setActionListener((ActionListener) this);

                screenManager.pushScreen(optionsForm);
            }
        } else if ((sender instanceof FormScreen) && (command.getCommandType() == Command.OK)) {
            // Finds the entries from the current box selection, so this relies on the selection
            // being the one that opened the form. The flags array has one slot per entry, matching
            // the options appended above. Any other command, such as Cancel, leaves the marks
            // unchanged.
            WordEntry[] items = dataSource.getEntries(names[gallery.getSelectedIndex()]);
            boolean[] markedItems = new boolean[items.length];

            ((FormScreen) sender).getChoice().getSelectedFlags(markedItems);

            for (int i = 0; i < markedItems.length; i++) {
                items[i].marked = markedItems[i];
            }
        }
    }
    // BEGIN FIT POLICY HANDLING CODE

    private void updateItemFit(Widget item) {
        // layoutItems passes the box itself, so the test asks whether the box fits in half the
        // inner height. With inner height 300, a box of 140 gets flag 4096 (140 <= 160), while a
        // box of 160 gets 0 (160 > 140). The flag is set only while the ticker is enabled.
        if (resources.isTickerEnabled() && item.getHeight() <= getBox().getInnerHeight() - getGallery().getHeight()) {
            item.setLayoutFlags(4096);
        } else {
            item.setLayoutFlags(0);
        }
    }

    // END FIT POLICY HANDLING CODE

    // END MENU CODE
    // ****

    public void onImageLoaded(final Image image, final String url, final Object clientData, final Exception error) {
        // Leaves the box alone here and passes every callback value, including any error, to a
        // ListItemUpdater run through screenManager.invokeLater.
        screenManager.invokeLater(new ListItemUpdater(this, image, error, url, clientData));
    }

    // ****
    // BEGIN CANVAS DELEGATION CODE

    protected void layoutItems(int maxWidth, int maxHeight) {
        // updateItemFit runs after the superclass layout and reads the heights that layout leaves.
        super.layoutItems(maxWidth, maxHeight);

        updateItemFit(getGallery());
    }

    // END CANVAS DELEGATION CODE
    // ****


    static MainController resourcesOf(ImageListScreen imagelistscreen) {
        return imagelistscreen.resources != null ? imagelistscreen.resources : MainController.getInstance();
    }
    static ChoiceBox galleryOf(ImageListScreen imagelistscreen) {
        return imagelistscreen.gallery;
    }
    static String[] namesOf(ImageListScreen imagelistscreen) {
        return imagelistscreen.names;
    }
}
