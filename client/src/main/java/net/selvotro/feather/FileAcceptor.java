/*
 * Interface for file handlers that report whether they are supported, with a shared array of three
 * built-in implementations.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.IOException;

public interface FileAcceptor {
    FileAcceptor[] filters = new FileAcceptor[]{new DesktopTrashHandler(), new TrashFileDeleter(), new WindowsRecycler()};

    boolean accepts(File file) throws IOException;

    boolean isSupported();
}
