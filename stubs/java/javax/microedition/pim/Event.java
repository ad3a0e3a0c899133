/*
 * Stand-in for JSR 75 (PIM), which MicroEmulator 2.0.4 lacks: an in-memory contact list with only
 * the members this program calls. Not the real API implementation.
 */
package javax.microedition.pim;

public interface Event extends PIMItem {
    int CLASS = 101;
}
