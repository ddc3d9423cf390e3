/*
 * Measures GPU time of named render sections with OpenGL GL_TIME_ELAPSED queries and logs each
 * section's average. Callers bracket work with startSection and endSection, and starting a section
 * first closes any open one. endFrame also closes an open section; once incrementCounter has
 * raised the counter to interval, it logs the results and resets the counter. Each section stores
 * up to interval samples in a fixed buffer. close asks every section to delete its query, then
 * empties the map.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.nio.LongBuffer;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;

public class GpuProfiler implements AutoCloseable {
  private static final Logger LOGGER = DevLog.getLogger("GPUProfiler");
  private final String name;
  private final int interval;
  private final Object2ObjectMap<String, GpuSection> sections;

  private int counter = 0;
  private String currentSection;

  public GpuProfiler(String name, int interval) {
    this.name = name;
    this.interval = interval;
    this.sections = new Object2ObjectArrayMap<>();
  }

  @Override
  public void close() {
    this.sections.values().forEach(GpuSection::close);
    this.sections.clear();
  }

  public void incrementCounter() {
    this.counter++;
  }

  public void endFrame() {
    if (this.currentSection != null) {
      this.endSection();
    }

    // Results print only when incrementCounter has been called at least interval times since the
    // last print; endFrame never advances the counter itself.
    if (this.counter < this.interval) {
      return;
    }

    this.printResults();

    this.counter = 0;
  }

  public void startSection(String sectionName) {
    if (this.currentSection != null) {
      this.endSection();
    }

    this.currentSection = sectionName;
    GpuSection section =
        this.sections.computeIfAbsent(
            this.currentSection, (k) -> new GpuSection(k, this.interval));
    section.beginQuery();
  }

  public void endSection() {
    final String currentSection = this.currentSection;

    // A null or unknown current section is logged and cleared, and no query is ended.
    if (currentSection == null || !this.sections.containsKey(currentSection)) {
      LOGGER.error("Section {} was not found", currentSection);
      this.currentSection = null;
      return;
    }

    GpuSection section = this.sections.get(currentSection);
    section.endQuery();
    this.currentSection = null;
  }

  private void printResults() {
    LOGGER.info("{} was profiled {} times.", this.name, this.interval);

    long overallNanos = 0L;
    double overallMillis = 0;
    for (GpuSection profileSection : this.sections.values()) {
      // getAverageNanos gives -1 for a section whose buffer is not yet full, and that value is
      // printed and added to the overall totals as it is.
      long nanos = profileSection.getAverageNanos();
      double millis = nanos / 1_000_000.0D;

      overallNanos += nanos;
      overallMillis += millis;

      LOGGER.info("\t{}: {}ms / {}ns", profileSection.sectionName, millis, nanos);
    }

    LOGGER.info("\tOverall: {}ms / {}ns", overallMillis, overallNanos);
  }

  static class GpuSection {
    final String sectionName;

    /**
     * Holds up to queryCount samples, and its position counts the recorded ones; once it is full,
     * beginQuery and endQuery do nothing.
     */
    private final LongBuffer queryResults;

    private int queryId;

    public GpuSection(String sectionName, int queryCount) {
      this.sectionName = sectionName;
      this.queryResults = LongBuffer.allocate(queryCount);

      // queryId keeps its default 0 until the task given to ErrorGuard.runAsync runs.
      ErrorGuard.runAsync(() -> this.queryId = GL15.glGenQueries(), "GPUProfiler::glGenQueries");
    }

    public void close() {
      ErrorGuard.runAsync(
          () -> GL15.glDeleteQueries(this.queryId), "GPUProfiler::glDeleteQueries");
    }

    public void beginQuery() {
      if (this.queryResults.remaining() == 0) return;
      GL15.glBeginQuery(GL33.GL_TIME_ELAPSED, this.queryId);
    }

    public void endQuery() {
      if (this.queryResults.remaining() == 0) return;

      GL15.glEndQuery(GL33.GL_TIME_ELAPSED);

      // GL_QUERY_RESULT makes this call wait until the GPU has the elapsed time, so each sample is
      // read right after its query ends.
      final long nanos = GL33.glGetQueryObjecti64(this.queryId, GL15.GL_QUERY_RESULT);
      this.queryResults.put(nanos);
    }

    public long getAverageNanos() {
      if (this.queryResults.remaining() != 0) return -1L;
      // After rewind, remaining equals the buffer capacity, so the sum covers every sample; e.g.
      // interval 3 with samples 2, 4 and 6 ns averages 12 / 3 = 4 ns.
      this.queryResults.rewind();

      long sum = 0L;
      for (int i = 0; i < this.queryResults.remaining(); i++) {
        sum += this.queryResults.get(i);
      }

      return sum / this.queryResults.remaining();
    }
  }
}
