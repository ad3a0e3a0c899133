/*
 * Shows the titles of an OpmlDocument as a selectable list with one icon per title. Icons come
 * from the app's image cache, and any not yet cached are requested and delivered later through
 * onImageLoaded, which hands the work to ScreenCanvas.invokeLater. Choosing a title opens a page
 * of its outlines with check state, and confirming it with an OK command writes the flags back
 * into each Outline's selected field. load must run before onCommand or getItemCount, since source
 * and names are set there.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ScreenList extends ItemContainer implements EventListener, CommandListener2 {
    private SelectList list;

    private AppController app;

    private OpmlDocument source;

    private String[] names;

    public ScreenList(String title) {
        super(title);
        app = AppController.getInstance();
    }

    /**
     * Rebuilds the whole screen: the list becomes the only item and is refilled from the
     * document's titles.
     */
    public final void load(OpmlDocument source) {
        clearItems();
        addItem(getList());
        selectItem(0);
        this.source = source;
        getList().deleteAll();
        names = source.getTitles();
        Image[] icons = new Image[names.length];
        int i = 0;
        for (int len = names.length; i < len; i++) {
            if (source.getIcon(names[i]) != null) {
                icons[i] = app.getImageCache().getImage(source.getIcon(names[i]));
                if (icons[i] == null) {
                    // A placeholder icon (106) is shown while loading. The tag carries the titles
                    // and the row index so the loaded image can go into row i later, and only
                    // while the list still shows these titles.
                    icons[i] = IconLoader.getIcon(106);
                    app.getImageCache().requestImage(source.getIcon(names[i]), this,
                            new Object[]{names, new Integer(i)});
                }
            } else {
                // A title with no icon path gets the same placeholder and no request.
                icons[i] = IconLoader.getIcon(106);
            }
        }

        getList().appendAll(names, icons);
        // Selecting row 0 only when the list is non-empty avoids an out-of-range index for a
        // document with no titles.
        if (list.size() > 0)
            list.setSelectedIndex(0, true);
        refresh();
    }

    public int getItemCount() {
        // Counts outlines across all titles, for example 3 and 2 outlines give 5, and 0 before
        // load.
        int count = 0;
        if (names != null)
            for (int i = 0; i < names.length; i++)
                count += source.getOutlines(names[i]).length;

        return count;
    }

    /**
     * Created on first use and reused by every later load.
     */
    private SelectList getList() {
        if (list == null) {
            list = new SelectList(3
            );
            list.setDefaultCommand(app.editCommand
            );
            list.setCommandListener2(this
            );
            list.setFitPolicy(1);
            list.getLayout().setMarginC(0, 0);
            list.getLayout().setMarginB(0, 0);
            list.getLayout().setMarginA(4, 0);
        }
        return list;
    }

    public void onCommand(Command c, Component src) {
        Outline[] col;
        if (src == list) {
            int selectedIndex = list.getSelectedIndex();
            // -1 means no row is selected, so there is nothing to open.
            if (selectedIndex == -1) {
                return;
            }

            col = source.getOutlines(names[selectedIndex]);
            ItemPanel aPanel = display.
                    createPage(0,
                            new SelectList(2));
            Choice aList = aPanel.getChoice();
            for (int i = 0; i < col.length; i++) {
                aList.append(col[i].text, null);
                // Each row's check state starts from the outline's current selected field.
                aList.setSelectedIndex(i, col[i].selected);
            }

            // For a Choice, fit policy 1 is TEXT_WRAP_ON, so long outline texts wrap.
            aList.setFitPolicy(1);
            aPanel.setLabelText(names[selectedIndex]);
            aPanel.setDefaultCommand(new Command(app.getText(9), 3,
                    0));
            aPanel.setDefaultCommand(new Command(app.getText(57), 4,
                    0));
            aPanel.setCommandListener2(this);
            display.addPage(aPanel);
        } else if (src instanceof ItemPanel &&
                c.getCommandType() == 4) {
            // The main list's current selection decides whose outlines get updated, so it must
            // still be the title the page was opened for.
            col = source.getOutlines(names[list.getSelectedIndex()]);
            boolean[] arr = new boolean[col.length];
            ((ItemPanel) src).getChoice().getSelectedFlags(arr);
            for (int i = 0; i < arr.length; i++)
                col[i].
                        selected = arr[i];

        }
    }

    public void onImageLoaded(final Image image, final String filename, final Object tag, final Exception exception) {
        // Rather than updating the list here, the result and its tag go to
        // ScreenCanvas.invokeLater wrapped in an ImageLoadTask.
        ScreenCanvas.invokeLater(new ImageLoadTask(this, image, exception, filename, tag));
    }

    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // After a resize the list goes back to index 0.
        getList().setIndex(0
        );
    }

    /**
     * These package-level accessors expose private state to other classes in the package, such as
     * helpers given this screen.
     */
    static AppController appOf(ScreenList screen) {
        return screen.app;
    }

    static SelectList listOf(ScreenList screen) {
        return screen.list;
    }

    static String[] namesOf(ScreenList screen) {
        return screen.names;
    }
}
