/*
 * Concrete BaseEntity that adds nothing, giving a subclass that can be instantiated directly.
 */
package unnamed;

public class SimpleBaseEntity extends BaseEntity {

    public SimpleBaseEntity() {

        super();
    }
}
