package gg.telvavio.profiling.agent.profiling;

import gg.telvavio.profiling.agent.api.FeatherScope;
import gg.telvavio.profiling.agent.bootstrap.AgentRuntime;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a profiling curation file and applies it: the scope roots go to {@link FeatherScope}, the profiled, excluded
 * and callstack method lists go to {@link AgentRuntime}. A short JSON summary of the loaded curation is kept and
 * available through {@link #summary()}.
 * 加载性能分析分类文件（curation），并将其应用于 FeatherScope 与 AgentRuntime。
 * <p>
 * The file format is line-based: blank lines and lines starting with '#' are ignored, every other line is a command
 * made of a keyword and a single argument: {@code kind <name>}, {@code root <package>},
 * {@code PROFILED_METHODS <Class#method|Class.method>}, {@code EXCLUDED_METHODS <Class#method|Class.method>}
 * and {@code CALLSTACK_ZONES <Class#method|Class.method>}.
 */
public final class ProfilingCurationLoader {

    private static final String LOG_PREFIX = "[Dawn::ProfilingCuration] ";

    private ProfilingCurationLoader() {}

    /**
     * Reported as is when no curation has been loaded.
     */
    private static String summary = "{\"curation\":\"none\"}";

    public static String summary() {
        return summary;
    }

    public static void load(final Path bundled) throws IOException {
        final Path path = resolvePath(bundled);
        // An IOException here leaves the scope, the method lists and the summary from any earlier
        // load untouched.
        final List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);

        String kind = "unknown";
        final List<String> roots = new ArrayList<>();
        final List<String> profiled = new ArrayList<>();
        final List<String> excluded = new ArrayList<>();
        final List<String> callstack = new ArrayList<>();

        for (final String raw : lines) {
            final String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            final int space = line.indexOf(' ');
            // Lines with no argument after the keyword are skipped without a message; unknown
            // keywords are logged.
            if (space <= 0 || space == line.length() - 1) {
                continue;
            }
            final String entryKind = line.substring(0, space);
            // The argument is everything after the first space, trimmed, so "root a b" gives "a
            // b".
            final String value = line.substring(space + 1).trim();
            switch (entryKind) {
                // A later kind line replaces an earlier one; the other keywords accumulate and
                // keep duplicates.
                case "kind" -> kind = value;
                case "root" -> roots.add(value);
                case "PROFILED_METHODS" -> profiled.add(value);
                case "EXCLUDED_METHODS" -> excluded.add(value);
                case "CALLSTACK_ZONES" -> callstack.add(value);
                default -> System.err.println(LOG_PREFIX + "Unknown entry kind: " + entryKind);
            }
        }

        FeatherScope.configure(roots);
        // Each load replaces the previous arrays instead of merging into them; an empty list
        // yields an empty array.
        AgentRuntime.PROFILED_METHODS = profiled.toArray(new String[0]);
        AgentRuntime.EXCLUDED_METHODS = excluded.toArray(new String[0]);
        AgentRuntime.CALLSTACK_ZONES = callstack.toArray(new String[0]);

        // Counts are list sizes, so a duplicated line is counted twice.
        final String report = "{\"curation\":\"" + kind + "\",\"roots\":" + roots.size()
                + ",\"profiled\":" + profiled.size() + ",\"excluded\":" + excluded.size()
                + ",\"callstack\":" + callstack.size() + "}";
        summary = report;

        System.out.printf(LOG_PREFIX + "Loaded %s (%s): %d roots, %d profiled, %d excluded, %d callstack%n",
                path, kind, roots.size(), profiled.size(), excluded.size(), callstack.size());
    }

    /**
     * Uses the file named by the "dawn.profiling.curation" system property when it is readable, otherwise the
     * bundled curation.
     */
    private static Path resolvePath(final Path bundled) {
        final String explicit = System.getProperty("dawn.profiling.curation");
        if (explicit == null || explicit.isEmpty()) {
            return bundled;
        }

        final Path path = Path.of(explicit);
        if (Files.isReadable(path)) {
            return path;
        }

        System.err.println(LOG_PREFIX + "Not readable: " + explicit + ", using the bundled curation");
        return bundled;
    }

}
