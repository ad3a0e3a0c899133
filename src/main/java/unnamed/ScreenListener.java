package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Receives changes to the components and the screen
 */
public interface ScreenListener {
    
    /**
     * No method here declares an exception, so implementations cannot throw checked exceptions.
     */
    public void handleItem(Component item);
    
    public void refresh();
    
    public void handleItemAt(Component item, int index);
    
    public void removeItem(Component item);
    
    public void setScreen(Displayable disp);
    
    public void dismiss();
}
