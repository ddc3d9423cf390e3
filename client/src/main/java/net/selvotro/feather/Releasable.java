/*
 * A Closeable whose close() is redeclared without throws IOException, so callers need no
 * checked-exception handling.
 */
package net.selvotro.feather;

import java.io.Closeable;

public interface Releasable extends Closeable {

    @Override
    void close();
}
