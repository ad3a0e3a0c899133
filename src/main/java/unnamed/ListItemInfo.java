/*
 * Plain holder for one list entry's position, size, labels, priority, active state and percentage;
 * percent starts at -1, which isValidPercent reports as outside its accepted 0..100 range.
 */
package unnamed;

public final class ListItemInfo {
    public int priority, percent = -1;
    public boolean active = false;
    public Object info;
    public int x, y, w, h;
    public String name, text;
    
    public ListItemInfo(int w, int h) {
        this.w = w;
        this.h = h;
    }
    
    public final boolean isValidPercent() {
        return (percent > 100 || percent < 0) ? false : true;
    }
    
    public final void setOffset(int x, int y) {
        this.x = x;
        this.y = y;
    }
    
    public final void setNames(String name, String label) {
        this.name = name;
        this.text = label;
    }
}
