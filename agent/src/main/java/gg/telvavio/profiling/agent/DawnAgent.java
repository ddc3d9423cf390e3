package gg.telvavio.profiling.agent;

import gg.telvavio.profiling.agent.profiling.ProfilingAgent;

import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.jar.JarFile;

/**
 * Entry point of the java agent (Premain-Class and Agent-Class of the agent jar). The agent jar is
 * first added to the bootstrap class path, so the agent's classes, the profiler zones and the
 * backend the client looks up there are shared by every class loader, Fabric's included.
 */
public final class DawnAgent {

    private DawnAgent() {}

    public static void premain(final String args, final Instrumentation instrumentation) {
        start(instrumentation);
    }

    public static void agentmain(final String args, final Instrumentation instrumentation) {
        start(instrumentation);
    }

    private static void start(final Instrumentation instrumentation) {
        try {
            instrumentation.appendToBootstrapClassLoaderSearch(new JarFile(getAgentJarPath().toFile()));
        } catch (final IOException e) {
            System.err.println("[Dawn::DawnAgent] Cannot add the agent jar to the bootstrap class path: " + e);
        }
        ProfilingAgent.setup(instrumentation);
    }

    /**
     * The agent jar (or the class folder the agent runs from), found through the class file of
     * this class, so both the copy the system class loader started and the bootstrap copy give it.
     */
    public static Path getAgentJarPath() {
        final String resource = DawnAgent.class.getName().replace('.', '/') + ".class";
        final URL url = ClassLoader.getSystemResource(resource);
        final String location = url.toString();
        // "jar:file:/a/agent.jar!/gg/.../DawnAgent.class" or "file:/a/classes/gg/.../DawnAgent.class"
        final String root = location.startsWith("jar:")
                ? location.substring("jar:".length(), location.indexOf("!/"))
                : location.substring(0, location.length() - resource.length());
        return Path.of(URI.create(root));
    }

}
