/*
 * Counts bytes passed to it without storing them, so a caller can measure output size; the ranged
 * write checks bounds before counting.
 */
package app.encoding;

import java.io.OutputStream;

final class CountingOutputStream extends OutputStream {
    private long count = 0;

    long getCount() {
        return count;
    }

    @Override
    public void write(int i) {
        count += 1;
    }

    @Override
    public void write(byte[] buffer) {
        count += buffer.length;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        // The last test catches int overflow of offset plus length.
        if (offset < 0 || offset > buffer.length || length < 0 || (offset + length) > buffer.length || (offset + length) < 0) {
            throw new IndexOutOfBoundsException();
        }
        count += length;
    }
}
