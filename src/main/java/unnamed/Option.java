/*
 * Holds an option's text, label and enabled state; setters ignore null so earlier values stay, and
 * getters return an empty string in place of null.
 */
package unnamed;

public final class Option {
    private String text;
    public boolean enabled;
    private String label = null;

    public Option() {
        enabled = true;
        text = null;
        
    }

    public final String getText() {
        return null == text ? "" : text;
    }

    public final String getLabel() {
        return (null == label ? "" : label);
    }

    public final void setEnabled(String value) {
        // Any non-null value other than TRUE, in any letter case, disables the option.
        enabled = null == value ? enabled : value.equalsIgnoreCase("TRUE");
    }

    public final void setText(String value) {
        text = null == value ? text : value;
    }

    public final void setLabel(String value) {
        label = null == value ? label : value;
    }
}
