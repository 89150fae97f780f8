package db;

import java.io.Closeable;

/**
 * Closeable, so a compiled program can be released with try-with-resources.
 */
public interface SqlProgram extends Closeable {
    void bindNull(int paramIndex);

    void clearBindings();

    void bindString(int paramIndex, String value);

    void bindLong(int paramIndex, long value);

    void bindDouble(int paramIndex, double value);

    void bindBlob(int paramIndex, byte[] buf);
}
