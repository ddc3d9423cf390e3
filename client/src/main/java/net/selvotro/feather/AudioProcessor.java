/*
 * A byte-buffer audio stage; AudioEffectChain runs higher getPriority values first.
 */
package net.selvotro.feather;

import java.io.Closeable;

public interface AudioProcessor extends Closeable {
    byte[] process(byte[] src);
    int getPriority();
}
