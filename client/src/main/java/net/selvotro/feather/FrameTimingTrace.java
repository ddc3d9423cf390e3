/*
 * Times the first FRAMES_TO_TRACE frames after start is called and logs one line that splits each
 * frame into extract, world, to GUI, GUI, after GUI and present+tick segments. The constructor
 * hooks frame start, world, GUI and pre-render events. Each hook stores a time into a shared
 * field, and the stamp is nonzero only while a trace is active (frameCount > 0). onFrame closes
 * the previous frame's report when the next frame starts, so each frame is reported one frame
 * late. The log line is written at the fourth frame start after start.
 */
package net.selvotro.feather;

import java.util.Locale;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.apache.logging.log4j.Logger;

/**
 * Logs per-phase timings of the first frames after a screen is opened.
 */
@Singleton
public class FrameTimingTrace {

  private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FlowOpenTrace");

  static final int FRAMES_TO_TRACE = 3;

  private String label = "";
  private long initNanos;
  private int framesLeft;
  private int frameCount;
  private long frameStart;
  private long worldStart;
  private long worldEnd;
  private long guiStart;
  private long guiEnd;
  private long postGuiEnd;
  private final StringBuilder report = new StringBuilder();

  @Inject
  FrameTimingTrace() {
    FrameRenderCallback.startEvent.addListener((FrameRenderCallback) this::onFrame);

    // With the Vulkan mod loaded and a FrameExecutor returned, the world start and end stamps come
    // from its render phases. Otherwise they come from the Events3 world hooks.
    var executor = VulkanModDetector.isVulkanModLoaded() ? GuiceServices.getInstance(FrameExecutor.class) : null;
    if (executor != null) {
      executor.addPhaseListener(phase -> {
        if (phase == RenderPhase.WORLD_AFTER_SETUP) {
          worldStart = now();
        } else if (phase == RenderPhase.WORLD_END) {
          worldEnd = now();
        }
      });
    } else {
      Events3.worldAfterSetup.addListener((Events3.Listener) ctx -> worldStart = now());
      Events3.worldEnd.addListener((Events3.Listener) ctx -> worldEnd = now());
    }
    Events3.guiStart.addListener((Events3.Listener) ctx -> guiStart = now());
    Events3.guiEnd.addListener((Events3.Listener) ctx -> guiEnd = now());
    FrameRenderCallback.preEvent.addListener((FrameRenderCallback) () -> postGuiEnd = now());
  }

  /**
   * Arms a new trace. The hooks stay idle until the next onFrame sets frameCount to 1. Calling
   * this again in the middle of a trace discards the partial report.
   */
  void start(String name, long initNanos) {
    this.label = name;
    this.initNanos = initNanos;
    this.framesLeft = FRAMES_TO_TRACE;
    this.frameCount = 0;
    this.frameStart = 0L;
    this.report.setLength(0);
  }

  /**
   * Returns 0 while no trace is active, and appendFrameReport reads 0 as "this event did not
   * fire".
   */
  private long now() {
    return this.frameCount > 0 ? System.nanoTime() : 0L;
  }

  private void onFrame() {
    var start = System.nanoTime();

    // The stamps collected since frameStart belong to the frame that just ended, so that frame is
    // reported before the fields are reset below.
    if (this.frameStart != 0L && this.frameCount > 0) {
      this.appendFrameReport(start);
      if (this.framesLeft == 0) {
        LOGGER.info("Opened {}: init {} ms; {}", this.label, formatMillis(this.initNanos), this.report);
        // Zeroing frameCount makes now() return 0 again. With framesLeft at 0, later frames return
        // early.
        this.frameCount = 0;
        this.frameStart = 0L;
        return;
      }
    }

    if (this.framesLeft <= 0) {
      return;
    }

    this.framesLeft--;
    this.frameCount++;
    this.frameStart = start;
    // The stamps are cleared so that a phase that does not fire this frame reads as 0 and not as
    // last frame's value.
    this.worldStart = 0L;
    this.worldEnd = 0L;
    this.guiStart = 0L;
    this.guiEnd = 0L;
    this.postGuiEnd = 0L;
  }

  private void appendFrameReport(long nextStart) {
    if (this.report.length() > 0) {
      this.report.append("; ");
    }

    // A missing stamp falls back to the previous boundary, so an absent phase shows 0.0 and the
    // six segments always add up to the frame total. Example: worldStart is 2 ms after frameStart,
    // worldEnd is 0 and guiStart is 5 ms: world shows 0.0 and to GUI shows 3.0.
    var worldFrom = this.worldStart != 0L ? this.worldStart : this.frameStart;
    var worldTo = this.worldEnd != 0L ? this.worldEnd : worldFrom;
    var guiFrom = this.guiStart != 0L ? this.guiStart : worldTo;
    var guiTo = this.guiEnd != 0L ? this.guiEnd : guiFrom;
    var end = this.postGuiEnd != 0L ? this.postGuiEnd : guiTo;

    this.report.append("frame ").append(this.frameCount).append(' ')
      .append(formatMillis(nextStart - this.frameStart))
      .append(" ms = extract ").append(formatMillis(worldFrom - this.frameStart))
      .append(", world ").append(formatMillis(worldTo - worldFrom))
      .append(", to GUI ").append(formatMillis(guiFrom - worldTo))
      .append(", GUI ").append(formatMillis(guiTo - guiFrom))
      .append(", after GUI ").append(formatMillis(end - guiTo))
      .append(", present+tick ").append(formatMillis(nextStart - end));
  }

  /**
   * Locale.ROOT always prints '.' as the decimal separator. For example, 1_234_567 ns prints as
   * "1.2".
   */
  private static String formatMillis(long nanos) {
    return String.format(Locale.ROOT, "%.1f", nanos / 1_000_000.0D);
  }

}
