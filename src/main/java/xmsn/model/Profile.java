/*
 * Holds two integer values and a ServiceDetails created at construction; setSecondary also
 * overwrites primary with the same value, while setPrimary changes primary alone.
 */
package xmsn.model;

/**
 * User profile state with its service details.
 */
public final class Profile {
    private int primary;
    private int secondary;
    private ServiceDetails info;

    public Profile() {
        primary = 0;
        secondary = 0;
        info = new ServiceDetails();
    }

    public final void setPrimary(int new_primary) {
        primary = new_primary;
    }

    public final void setSecondary(int new_secondary) {
        secondary = new_secondary;
        primary = secondary;
    }

    public final int getSecondary() {
        return secondary;
    }

    public final ServiceDetails getInfo() {
        return info;
    }

    public final int getPrimary() {
        return primary;
    }
}
