package unnamed;

/**
 * Base of the coupon entities that hold no fields of their own.
 */
public class BaseEntity {
}
