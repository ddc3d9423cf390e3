// Stand-in for the Fabric loader's game class loader: defines the game stand-ins, the mods and LWJGL itself, reading each
// class's bytes through its delegate (the loader's KnotClassDelegate) and handing them to the Mixin transformer first; the
// libraries it shares with the launch (the JDK, Mixin, MixinExtras, ASM, logging, this package) and every other library
// come from the parent, the application loader.
package net.fabricmc.loader.impl.launch.host;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.impl.launch.knot.KnotClassDelegate;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.throwables.IllegalClassLoadError;

public final class GameClassLoader extends SecureClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final List<String> SHARED = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "com.llamalad7.mixinextras.", "org.objectweb.asm.", "org.apache.logging.", "org.slf4j.",
            "net.fabricmc.loader.impl.launch.host.");
    /** Classes the transformer makes up (argument bundles of injectors); they have no file. */
    private static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";

    /** URL prefixes of the jars and folders whose classes this loader defines (the host's own and the mods'). */
    private final List<String> origins;
    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private final KnotClassDelegate delegate;
    private volatile IMixinTransformer transformer;
    private volatile Outcome outcome;

    /** What to define for a class, given its bytes as read and what the transformer made of them (or its error). */
    interface Outcome {
        byte[] settle(String name, byte[] original, byte[] transformed, Throwable error);
    }

    GameClassLoader(ClassLoader parent, List<String> origins) {
        super(parent);
        this.origins = origins;
        this.delegate = new KnotClassDelegate(parent);
    }

    KnotClassDelegate getDelegate() {
        return this.delegate;
    }

    void setTransformer(IMixinTransformer transformer, Outcome outcome) {
        this.transformer = transformer;
        this.outcome = outcome;
    }

    /** Whether this loader has defined the class already (the Mixin class tracker asks). */
    boolean isLoaded(String name) {
        return this.findLoadedClass(name) != null;
    }

    /** Whether a class of that name and file is defined here (and transformed) rather than by the parent. */
    boolean isGameClass(String name, URL resource) {
        if (SHARED.stream().anyMatch(name::startsWith)) {
            return false;
        }
        if (name.startsWith("org.lwjgl.")) {
            return true;
        }
        String url = resource.toString();
        return this.origins.stream().anyMatch(url::startsWith);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (this.getClassLoadingLock(name)) {
            Class<?> type = this.findLoadedClass(name);
            if (type == null) {
                String path = name.replace('.', '/') + ".class";
                URL resource = this.getParent().getResource(path);
                if (resource != null && this.isGameClass(name, resource)) {
                    type = this.define(name, path, resource);
                } else if (resource == null && this.transformer != null
                        && (name.startsWith(SYNTHETIC) || SHARED.stream().noneMatch(name::startsWith))) {
                    byte[] generated = this.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                    if (generated != null) {
                        type = this.defineClass(name, generated, 0, generated.length);
                    }
                }
            }
            if (type == null) {
                type = this.getParent().loadClass(name);
            }
            if (resolve) {
                this.resolveClass(type);
            }
            return type;
        }
    }

    private Class<?> define(String name, String path, URL resource) throws ClassNotFoundException {
        byte[] bytes;
        URL codeBase;
        try {
            URLConnection connection = resource.openConnection();
            bytes = this.delegate.getRawClassByteArray(name, false);
            String url = resource.toString();
            codeBase = connection instanceof JarURLConnection jar ? jar.getJarFileURL() : new URL(url.substring(0, url.length() - path.length()));
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        IMixinTransformer transformer = this.transformer;
        if (transformer != null) {
            byte[] transformed = null;
            Throwable error = null;
            try {
                transformed = transformer.transformClassBytes(name, name, bytes);
            } catch (Throwable e) {
                if (hasCause(e, IllegalClassLoadError.class)) {
                    throw e; // a mixin class asked for by name, as the game's loader refuses it
                }
                error = e;
            }
            bytes = this.outcome.settle(name, bytes, transformed, error);
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0 && this.getDefinedPackage(name.substring(0, dot)) == null) {
            try {
                this.definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
            } catch (IllegalArgumentException alreadyDefined) {
                // another thread defined it
            }
        }
        ProtectionDomain domain = this.domains.computeIfAbsent(codeBase.toString(),
                url -> new ProtectionDomain(new CodeSource(codeBase, (CodeSigner[]) null), null, this, null));
        return this.defineClass(name, bytes, 0, bytes.length, domain);
    }

    private static boolean hasCause(Throwable error, Class<? extends Throwable> type) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (type.isInstance(cause)) {
                return true;
            }
        }
        return false;
    }
}
