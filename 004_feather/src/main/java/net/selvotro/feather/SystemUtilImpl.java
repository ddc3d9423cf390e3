/*
 * Supplies CPU load, GPU load and JVM heap figures for SystemUtil. Loads are returned as fractions
 * and memory in megabytes. The OSHI processor is looked up once when the class loads, and if that
 * fails cpu stays null and CPU load stays 0.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;

@Singleton
public class SystemUtilImpl implements SystemUtil {
  private static final Logger logger = DevLog.getLogger("SystemUtilImpl");

  private static final long BYTES_PER_MB = 1024 * 1024;
  private final class_310 client;
  private static CentralProcessor cpu;

  static {
    try {
      cpu = new SystemInfo().getHardware().getProcessor();
    } catch (Throwable e) {
      logger.error("Feather failed to access CPU");
    }
  }

  /**
   * Static and shared by every instance: each getCpuLoad measures since the previous call's tick
   * snapshot, starting from all zeros.
   */
  private static long[] cpuTicks = new long[CentralProcessor.TickType.values().length];
  private double cpuLoad;

  @Inject
  SystemUtilImpl(class_310 client) {
    this.client = client;
  }

  private void updateCpuLoad() {
    if (cpu == null) return;
    double currentCpuUsage = cpu.getSystemCpuLoadBetweenTicks(cpuTicks) * 100;
    // A non-positive reading keeps the previous load rather than dropping to 0.
    if (currentCpuUsage > 0) {
      cpuLoad = currentCpuUsage; // Keep the previous value otherwise
    }
    cpuTicks = cpu.getSystemCpuLoadTicks();
  }

  @Override
  public double getGpuLoad() {
    // A client value of 45 gives 0.45.
    return client.method_41734() / 100.0;
  }

  @Override
  public double getCpuLoad() {
    updateCpuLoad();
    return cpuLoad / 100.0;
  }

  @Override
  public int getUsedMemory() {
    // Heap in use, for example 512 MB total minus 128 MB free gives 384.
    return (int) ((Runtime.getRuntime().totalMemory()
        - Runtime.getRuntime().freeMemory())
        / BYTES_PER_MB);
  }

  @Override
  public int getMaxMemory() {
    return (int) (Runtime.getRuntime().maxMemory() / BYTES_PER_MB);
  }
}
