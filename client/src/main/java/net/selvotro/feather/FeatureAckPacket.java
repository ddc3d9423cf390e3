/*
 * Carries a revision number and a mask as a network payload. CODEC writes the two values with
 * write and decodes them with the private buffer constructor. The compact constructor rejects
 * negative values, and ID is the type returned by method_56479.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record FeatureAckPacket(long revision, long mask) implements class_8710 {

  public static final class_8710.class_9154<FeatureAckPacket> ID =
          new class_8710.class_9154<>(ModIds.forPath("shadow_feature_ack"));

  public static final class_9139<class_2540, FeatureAckPacket> CODEC =
          class_8710.method_56484(FeatureAckPacket::write, FeatureAckPacket::new);

  private FeatureAckPacket(class_2540 buffer) {
    // Reads the two values in the order write emits them, revision then mask; the compact
    // constructor still runs, so a decoded negative value throws.
    this(buffer.method_10792(), buffer.method_10792());
  }

  /**
   * Creates a new acknowledgement message.
   */
  public FeatureAckPacket {
    if (revision < 0 || mask < 0) {
      throw new IllegalArgumentException("feature revision and mask must be non-negative");
    }
  }

  private void write(class_2540 buffer) {
    buffer.method_10791(this.revision);
    buffer.method_10791(this.mask);
  }

  @Override
  public class_8710.class_9154<FeatureAckPacket> method_56479() {
    return ID;
  }

  public long getRevision() {
    return this.revision;
  }

  public long getMask() {
    return this.mask;
  }
}
