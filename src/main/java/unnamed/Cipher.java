package unnamed;

/**
 * Marker type of the cipher parameters (key, IV, random holders), written from its callers.
 * The tree names the same marker Cipher, CipherParameters and bj; its callers point here.
 */
public interface Cipher
{
}
