/*
 * Posts the outcome of a background request onto the owning SearchScreen. It shows the outcome
 * only if the component the request was for is still the screen's current result list or
 * definition view, so late results from a replaced component are dropped. Exceptions are printed
 * and reported as a page, with its own text for ServerException.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * A result object is handed to one run call that carries out the matching screen change.
 */
final class ResultHandler implements Runnable {
    private final Object expected;
    private final Object result;
    private final Vector items;
    private final SearchScreen owner;

    ResultHandler(SearchScreen owner, Object expected, Object result,
                  Vector items) {
        this.owner = owner;
        this.expected = expected;
        this.result = result;
        this.items = items;
    }

    public final void run() {
        // Any pending delayed display action is cancelled before the outcome is shown, whichever
        // branch follows.
        owner.display.cancelDelayed();
        // The comparison is by identity: a new result list object makes this handler's result
        // stale.
        if (expected == SearchScreen.resultListOf(owner)) {
            if (result instanceof Exception) {
                ((Exception) result).printStackTrace();
                if (result instanceof ServerException) {
                    owner.display.addPage(null, SearchScreen.appOf(owner).getText(134), null,
                            SearchScreen.appOf(owner).getText(57), null);
                } else {
                    owner.display.addPage(null, SearchScreen.appOf(owner).getText(32), null,
                            SearchScreen.appOf(owner).getText(57), null);
                }
            } else if (items.size() != 0) {
                owner.display.addPage(null, SearchScreen.appOf(owner).getText(32), null,
                        SearchScreen.appOf(owner).getText(57), null);
            } else {
                SearchScreen.resultListOf(owner).setShown(true);
                SearchScreen.pageSelectorOf(owner).setShown(true);
                owner.display.layoutAll();
            }
        } else if (expected == SearchScreen.definitionViewOf(owner)) {
            if (result instanceof Exception) {
                ((Exception) result).printStackTrace();
                owner.display.addPage(null, SearchScreen.appOf(owner).getText(32), null,
                        SearchScreen.appOf(owner).getText(57), null);
            } else if (items.size() != 0) {
                owner.display.addPage(null, SearchScreen.appOf(owner).getText(32), null,
                        SearchScreen.appOf(owner).getText(57), null);
            } else {
                ItemPanel page = owner.display.newPage(3);
                page.addItem(SearchScreen.definitionViewOf(owner));
                // Command type 2 is Command.BACK in MIDP, with priority 0.
                page.setDefaultCommand(new Command(SearchScreen.appOf(owner).getText(4), 2, 0));
                owner.display.addPage(page);
            }
        }
    }
}
