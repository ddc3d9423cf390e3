// Stand-in for the Fabric loader's net.fabricmc.loader.impl.launch.knot.KnotClassDelegate, through which its game class
// loader reads the classes it defines: the host's game class loader (launch.host.GameClassLoader) reads each class's bytes
// through getRawClassByteArray, and the host's Mixin service each class the Mixin library reads (the mixins among them),
// as the loader's do, so a java agent that patches this class sees them. The code sources the loader lets its parent
// give the game (validParentCodeSources, set through setValidParentClassPath) are kept; the host's loader restricts
// none, so it sets none.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class KnotClassDelegate {
    private final ClassLoader parent;
    private final Set<Path> validParentCodeSources = new HashSet<>();

    public KnotClassDelegate(ClassLoader parent) {
        this.parent = parent;
    }

    public void setValidParentClassPath(Collection<Path> paths) {
        this.validParentCodeSources.clear();
        this.validParentCodeSources.addAll(paths);
    }

    /** The class file of a class (binary name), as the class path holds it; null where it holds none. */
    public byte[] getRawClassByteArray(String name, boolean allowFromParent) throws IOException {
        name = name.replace('.', '/') + ".class";
        URL url = this.parent.getResource(name);
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }
}
