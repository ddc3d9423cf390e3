/*
 * Network payload describing a podium rising from startY to endY over a tick count, with a block
 * name, centre X and Z, and a sound flag. Encoding goes through the private encode method and
 * decoding through the private buffer constructor, and STREAM_CODEC wires both together. Every
 * construction path ends in the compact constructor, so a decoded packet with bad values fails
 * with IllegalArgumentException just as a locally built one does. The two short constructors set
 * podiumId to 0 and playSound to true.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record PodiumRisePayload(
  long podiumId,
  double startY,
  double endY,
  int durationTicks,
  String blockName,
  int centerX,
  int centerZ,
  boolean playSound
) implements class_8710 {
  /**
   * Identifies this payload by the mod path podium_rise, and method_56479 returns it.
   */
  public static final class_8710.class_9154<PodiumRisePayload> TYPE = new class_8710.class_9154(ModIds.forPath("podium_rise"));
  public static final class_9139<class_2540, PodiumRisePayload> STREAM_CODEC = class_8710.method_56484(
    (value, buffer) -> value.encode(buffer),
    PodiumRisePayload::new
  );

  /**
   * Reads the fields in exactly the order encode writes them: id, start Y, end Y, duration, name,
   * centre X, centre Z, sound flag. Changing the order on one side only would shift every later
   * read. The 256 cap matches both the write side and the check in the compact constructor.
   */
  private PodiumRisePayload(class_2540 buffer) {
    this(
      buffer.method_10792(),
      buffer.readDouble(),
      buffer.readDouble(),
      buffer.method_10816(),
      buffer.method_10800(256),
      buffer.readInt(),
      buffer.readInt(),
      buffer.readBoolean()
    );
  }

  /**
   * Leaves blockName empty. An empty name passes validation, because only a null name or one over
   * 256 characters is rejected.
   */
  public PodiumRisePayload(double startY, double endY, int durationTicks, int centerX, int centerZ) {
    this(0L, startY, endY, durationTicks, "", centerX, centerZ, true);
  }

  public PodiumRisePayload(double startY, double endY, int durationTicks, String blockName, int centerX, int centerZ) {
    this(0L, startY, endY, durationTicks, blockName, centerX, centerZ, true);
  }

  /**
   * For example, a podiumId of -1, a NaN or infinite Y, or a durationTicks of 0 each throw. A
   * durationTicks of 1 and a name of exactly 256 characters pass.
   */
  public PodiumRisePayload {
    if (podiumId < 0L) {
      throw new IllegalArgumentException("podiumId must be non-negative");
    }
    if (!Double.isFinite(startY) || !Double.isFinite(endY)) {
      throw new IllegalArgumentException("Podium Y levels must be finite");
    }
    if (durationTicks < 1) {
      throw new IllegalArgumentException("durationTicks must be at least 1");
    }
    if (blockName == null || blockName.length() > 256) {
      throw new IllegalArgumentException("blockName must be non-null and at most 256 characters");
    }
  }

  private void encode(class_2540 buffer) {
    buffer.method_10791(this.podiumId);
    buffer.method_52940(this.startY);
    buffer.method_52940(this.endY);
    buffer.method_10804(this.durationTicks);
    buffer.method_10788(this.blockName, 256);
    buffer.method_53002(this.centerX);
    buffer.method_53002(this.centerZ);
    buffer.method_52964(this.playSound);
  }

  public class_8710.class_9154<? extends class_8710> method_56479() {
    return TYPE;
  }

  /**
   * These getters return the same values as the record's generated accessors.
   */
  public long getPodiumId() { return this.podiumId; }

  public double getStartY() { return this.startY; }

  public double getEndY() { return this.endY; }

  public int getDurationTicks() { return this.durationTicks; }

  public String getBlockName() { return this.blockName; }

  public int getCenterX() { return this.centerX; }

  public int getCenterZ() { return this.centerZ; }

  public boolean getPlaySound() { return this.playSound; }
}
