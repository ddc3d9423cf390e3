/*
 * Receives read-back pixel bytes and a Runnable to run when finished; ItemPreviewRenderer passes
 * its slot's reset.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

@FunctionalInterface
public interface ReadbackCallback {

    void finish(ByteBuffer buffer, Runnable onDone);

}
