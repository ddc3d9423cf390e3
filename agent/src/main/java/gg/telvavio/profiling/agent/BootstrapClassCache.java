package gg.telvavio.profiling.agent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Bytes of the classes the agent added to the bootstrap class path. The bootstrap class loader
 * shows no resources for them, so Fabric's class loader, when it may ask its parent for a class it
 * cannot read, is served them from here.
 */
public final class BootstrapClassCache {

    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private static JarFile agentJar;

    private BootstrapClassCache() {}

    /**
     * @param className internal name, e.g. "gg/telvavio/profiling/agent/bootstrap/AgentRuntime"
     * @return the class file, or null when the agent jar holds no such class
     */
    public static byte[] getClassBytes(final String className) {
        return CACHE.computeIfAbsent(className, BootstrapClassCache::read);
    }

    private static synchronized byte[] read(final String className) {
        try {
            if (agentJar == null) {
                agentJar = new JarFile(DawnAgent.getAgentJarPath().toFile());
            }
            final JarEntry entry = agentJar.getJarEntry(className + ".class");
            if (entry == null) {
                return null;
            }
            try (InputStream in = agentJar.getInputStream(entry)) {
                return in.readAllBytes();
            }
        } catch (final IOException e) {
            // Also when the agent runs from a class folder rather than a jar.
            return null;
        }
    }

}
