package gg.telvavio.profiling.agent.profiling.transformers;

import gg.telvavio.profiling.agent.bootstrap.profiling.TracyManager;
import gg.telvavio.profiling.agent.libs.asm.tree.AbstractInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.MethodInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.MethodNode;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the agent's transformer on the classes of the "sample" package and checks which methods get
 * profiler zones.
 */
class PerformanceProfilingTransformerTest {

    static {
        // Read once, when AgentRuntime, FeatherScope and PerformanceProfilingTransformer initialize.
        System.setProperty("dawn.profiling", "3");
        System.setProperty("dawn.profiling.roots", "sample");
        System.setProperty("dawn.profiling.methods", "sample.Plain#listedIn");
        System.setProperty("dawn.profiling.excluded", "SampleMixin#listedOut");
        System.setProperty("dawn.profiling.callstack", "sample.Profiled.traced");
    }

    @Test
    void transformedMethodsEnterAndLeaveZones() throws Exception {
        final byte[] bytes = transform("sample/Profiled", "sample/Profiled");
        final var loader = new ClassLoader(this.getClass().getClassLoader()) {
            Class<?> define() {
                return this.defineClass("sample.Profiled", bytes, 0, bytes.length);
            }
        };
        final Class<?> profiled = loader.define();
        final Object instance = profiled.getDeclaredConstructor().newInstance();

        assertEquals(45L, profiled.getMethod("sum", int.class).invoke(instance, 10));
        final InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
                () -> profiled.getMethod("fail").invoke(instance));
        assertInstanceOf(IllegalStateException.class, thrown.getCause());
        profiled.getMethod("notAnnotated").invoke(instance);

        assertZone("sample.Profiled.sum", 2);
        assertZone("sample.Profiled.fail", 1);
        assertTrue(TracyManager.zones().stream().noneMatch(zone -> zone.name().endsWith(".notAnnotated")));
    }

    @Test
    void selectionRules() throws IOException {
        // @ProfileClass: the @ProfileMethod methods only; CALLSTACK_ZONES take the timed calls.
        assertEquals(Map.of("sum", "profileMethodStart", "fail", "profileMethodStart", "traced", "profileMethodStartTimed"),
                zoneCalls(transform("sample/Profiled", "sample/Profiled")));
        // Without @ProfileClass: what PROFILED_METHODS lists, even when trivial.
        assertEquals(Map.of("listedIn", "profileMethodStart"), zoneCalls(transform("sample/Plain", "sample/Plain")));
        // Mixin classes: every method but constructors, trivial ones, @ProfileDisable and EXCLUDED_METHODS.
        assertEquals(Map.of("render", "profileMethodStart"),
                zoneCalls(transform("sample/mixin/SampleMixin", "sample/mixin/SampleMixin")));
        // A mixin class with @ProfileDisable, and a class outside the scope roots, stay as they are.
        assertNull(transform("sample/mixin/DisabledMixin", "sample/mixin/DisabledMixin"));
        assertNull(transform("sample/Profiled", "other/Profiled"));
    }

    private static byte[] transform(final String resource, final String className) throws IOException {
        final byte[] bytes;
        try (InputStream in = PerformanceProfilingTransformerTest.class.getResourceAsStream("/" + resource + ".class")) {
            bytes = in.readAllBytes();
        }
        return new MultiTransformer().transform(null, className, null, null, bytes);
    }

    // Method name -> the TracyManager start call it makes.
    private static Map<String, String> zoneCalls(final byte[] bytes) {
        final Map<String, String> calls = new TreeMap<>();
        for (final MethodNode method : TransformerUtil.readClass(bytes, 0).methods) {
            for (final AbstractInsnNode insn : method.instructions) {
                if (insn instanceof MethodInsnNode call && call.owner.endsWith("/TracyManager")
                        && call.name.startsWith("profileMethodStart")) {
                    calls.put(method.name, call.name);
                }
            }
        }
        return calls;
    }

    // The zone registered last under the name, i.e. the one of the latest transform.
    private static void assertZone(final String name, final long calls) {
        final List<TracyManager.Zone> zones = TracyManager.zones().stream()
                .filter(zone -> zone.name().equals(name)).toList();
        final TracyManager.Zone zone = zones.get(zones.size() - 1);
        assertEquals(calls, zone.entered(), name + " entered");
        assertEquals(calls, zone.left(), name + " left");
    }

}
