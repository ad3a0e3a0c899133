package unnamed;

/**
 * Type of OutlineEntry's unused constructor argument.
 */
interface ModelAccessor {
}
