/*
 * Measures GPU time per named section with OpenGL timer queries and logs the averages once enough
 * frames have passed. beginSection starts a section after ending any open one, and endSection ends
 * the current one. incrementFrame counts frames. endFrame ends a dangling section and prints
 * results once the count reaches profileCount. Each section owns a TimerQuery that stores up to
 * profileCount samples.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.nio.LongBuffer;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;

public class GpuProfiler implements AutoCloseable {

    private final String name;
    private final int profileCount;
    /**
     * Sections are created on first use and kept until close, which deletes their queries.
     */
    private final Object2ObjectMap<String, TimerQuery> sections;
    private int frames = 0;
    private String currentSection;

    public GpuProfiler(String name, int profileCount) {
        this.name = name;
        this.profileCount = profileCount;
        this.sections = new Object2ObjectArrayMap<>();
    }

    @Override
    public void close() {
        for (TimerQuery query : sections.values()) {
            query.close();
        }
        sections.clear();
    }

    public void incrementFrame() {
        // Separate from endFrame, which only reads this counter. With profileCount 60, results
        // print at the first endFrame after 60 increments.
        frames++;
    }

    public void endFrame() {
        if (currentSection != null) {
            this.endSection();
        }

        if (frames < profileCount) {
            return;
        }

        this.printResults();
        frames = 0;
    }

    public void beginSection(String section) {
        if (currentSection != null) {
            this.endSection();
        }

        currentSection = section;

        // A new section's query buffer holds profileCount samples, and the section name becomes
        // its label.
        sections.computeIfAbsent(section, (String str) -> new TimerQuery(str, profileCount)).begin();
    }

    public void endSection() {
        String section = currentSection;

        // Also covers a call with no open section, which is logged rather than thrown.
        if (section == null || !sections.containsKey(section)) {
            FeatherLog.FeatherLogger.errorFormatted("GPUProfiler", "Section {} was not found", section);
            return;
        }

        sections.get(section).end();

        currentSection = null;
    }

    private void printResults() {
        FeatherLog.FeatherLogger.infoFormatted("GPUProfiler", "{} was profiled {} times.", name, profileCount);

        long averageTotal = 0;
        double averageMilli = 0;

        for (TimerQuery value : sections.values()) {
            long avg = value.getAverage();
            // Timer query results are in nanoseconds, so 2,500,000 ns becomes 2.5 ms.
            double ms = avg / 1000000.0;

            averageTotal += avg;
            averageMilli += ms;

            FeatherLog.FeatherLogger.infoFormatted("GPUProfiler", "\t{}: {}ms / {}ns", value.label, ms, avg);
        }

        // Overall is the sum of the per-section averages.
        FeatherLog.FeatherLogger.infoFormatted("GPUProfiler", "\tOverall: {}ms / {}ns", averageMilli, averageTotal);
    }

    static class TimerQuery {

        final String label;
        private final LongBuffer samples;
        private int queryId;

        public TimerQuery(String label, int capacity) {
            this.label = label;
            // A heap buffer of fixed capacity. Its position counts the stored samples, and
            // remaining() reaching 0 means it is full.
            this.samples = LongBuffer.allocate(capacity);

            // queryId is assigned inside the task handed to runAsync, so it holds 0 until that
            // task has run.
            RenderMatrices.runAsync(() -> queryId = GL15.glGenQueries(), "GPUProfiler::glGenQueries");
        }

        public void close() {
            RenderMatrices.runAsync(() -> GL15.glDeleteQueries(queryId), "GPUProfiler::glDeleteQueries");
        }

        public void begin() {
            if (samples.remaining() == 0) {
                return; // buffer is full
            }

            // Only one GL_TIME_ELAPSED query can be active at a time. beginSection ends the open
            // section before starting another, so these calls do not overlap.
            GL15.glBeginQuery(GL33.GL_TIME_ELAPSED, queryId);
        }

        public void end() {
            if (samples.remaining() == 0) {
                return; // buffer is full
            }

            GL15.glEndQuery(GL33.GL_TIME_ELAPSED);

            // GL_QUERY_RESULT waits until the GPU has finished the measured work, so this call
            // stalls the CPU once for each section end.
            final long elapsedNanos = GL33.glGetQueryObjecti64(queryId, GL15.GL_QUERY_RESULT);

            samples.put(elapsedNanos);
        }

        public long getAverage() {
            // buffer is not full yet
            if (samples.remaining() != 0) {
                return -1;
            }

            // rewind sets the position back to 0, so remaining() now equals the capacity and the
            // loop reads every sample by absolute index. With capacity 4 and samples of 10, 20, 30
            // and 40 ns, the result is 100 / 4 = 25.
            samples.rewind();

            long total = 0;

            for (int i = 0; i < samples.remaining(); i++) {
                total += samples.get(i);
            }

            return total / samples.remaining();
        }
    }
}
