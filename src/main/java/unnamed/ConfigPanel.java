/*
 * Empty final subclass of Panel that adds no members of its own.
 */
package unnamed;

public final class ConfigPanel extends Panel {
}
