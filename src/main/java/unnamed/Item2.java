/*
 * Base for list items that hold an id, display strings, shortcuts, a position and an optional icon
 * decoded from image bytes. String and char setters ignore null, empty or space input rather than
 * clearing a field, and the string getters return "" when a value is unset, so callers never see
 * null text.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class Item2
{
    public int id;
    public char shortcut;
    private String name;
    private String alias;
    public Image icon;
    public byte[] imageData;
    public char altShortcut;
    public int position;
    private String label;
    private String hint;
    
    public Item2() {
        this.id = 0;
        this.imageData = null;
        this.icon = null;
        this.label = null;
        this.altShortcut = ' ';
        this.position = 0;
        this.shortcut = ' ';
        this.hint = null;
        this.alias = null;
        this.name = "bigGeneric.png";
    }
    
    /**
     * Two items are equal when their ids match, whatever their subclass or other fields.
     */
    public boolean equals(final Object o) {
        if (o instanceof Item2) {
            if (this.id == ((Item2)o).id) {
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }
    
    public final String getName() {
        if (null == this.name) {
            return "";
        }
        return this.name;
    }
    
    public final String getLabel() {
        if (null == this.label) {
            return "";
        }
        return this.label;
    }
    
    /**
     * The base version ignores the loader argument. The method is not final, so subclasses may
     * override it.
     */
    public String getAlias(final CoolServiceLoader coolServiceLoader) {
        if (null == this.alias) {
            return "";
        }
        return this.alias;
    }
    
    public final String getHint() {
        if (null == this.hint) {
            return "";
        }
        return this.hint;
    }
    
    public final void setName(final String name) {
        this.name = ((null == name || 0 == name.length()) ? this.name : name);
    }
    
    public final void setShortcut(final char shortcut) {
        this.shortcut = ((' ' == shortcut) ? this.shortcut : shortcut);
    }
    
    public final void setImageData(final byte[] imageData) throws Exception {
        if (null == imageData || 0 == imageData.length) {
            return;
        }
        // imageData is assigned before decoding, so if createImage throws, the new bytes are kept
        // while icon keeps its old value.
        this.icon = Image.createImage((this.imageData = imageData), 0, imageData.length);
    }
    
    public final void setId(final int id) {
        // Zero and negative ids are stored as -1.
        this.id = ((0 >= id) ? -1 : id);
    }
    
    // A changed position marks the item with the 'U' shortcut.
    public final void setPosition(final int position) {
        // The stored position is compared with the raw argument before the new value is stored. An
        // unchanged position passes ' ', which setShortcut ignores, leaving any earlier mark.
        // After setPosition(0) has stored -1, a second setPosition(0) marks 'U' again.
        this.setShortcut((this.position == position) ? ' ' : 'U');
        this.position = ((0 >= position) ? -1 : position);
    }
    
    public final void setLabel(final String label) {
        this.label = ((null == label || 0 == label.length()) ? this.label : label);
    }
    
    public final void setAltShortcut(final char altShortcut) {
        this.altShortcut = ((' ' == altShortcut) ? this.altShortcut : altShortcut);
    }
    
    public final void setHint(final String hint) {
        this.hint = ((null == hint || 0 == hint.length()) ? this.hint : hint);
    }
    
    public abstract byte[] serialize() throws Exception;
    
    public abstract String toString();
}
