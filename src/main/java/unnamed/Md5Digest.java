/*
 * Holds MD5 digest state: a 64-byte block buffer, a byte count and four chaining words. It can
 * start fresh or copy another instance.
 */
package unnamed;

public final class Md5Digest {
    byte[] buffer = new byte[64];
    long byteCount = 0L;
    int[] state;

    public Md5Digest() {
        this.state = new int[4];
        // These are the standard MD5 starting chaining values.
        this.state[0] = 1732584193;
        this.state[1] = -271733879;
        this.state[2] = -1732584194;
        this.state[3] = 271733878;
    }

    public Md5Digest(Md5Digest md5Digest) {
        this();
        int i = 0;
        while (i < this.buffer.length) {
            this.buffer[i] = md5Digest.buffer[i];
            ++i;
        }
        i = 0;
        while (i < this.state.length) {
            this.state[i] = md5Digest.state[i];
            ++i;
        }
        this.byteCount = md5Digest.byteCount;
    }
}
