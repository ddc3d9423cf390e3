/*
 * Implements SpatialMetrics with process and system readings. getWidthRatio divides a value from
 * the class_310 instance by 100, and getHeightRatio returns system CPU load as a fraction. The two
 * offset getters report used and maximum JVM heap in megabytes. CPU load is sampled asynchronously
 * on the TaskScheduler with at most one sample in flight, and each call returns the last stored
 * value.
 */
package net.selvotro.feather;

import java.util.concurrent.atomic.AtomicBoolean;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;

@Singleton
public class SystemUtilImpl implements SpatialMetrics {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("SystemUtilImpl");

    private static final long BYTES_PER_MB = 1024L * 1024L;

    private final class_310 minecraft;
    private final TaskScheduler scheduler;

    /**
     * Shared by all instances. It stays null when OSHI cannot reach the processor; sampling then
     * does nothing and the load stays 0.
     */
    private static CentralProcessor cpu;
    private static long[] previousTicks = new long[CentralProcessor.TickType.values().length];

    static {
        try {
            cpu = new SystemInfo().getHardware().getProcessor();
        } catch (Throwable ignored) {
            LOGGER.error("Wish failed to access CPU");
        }
    }

    private final AtomicBoolean sampling = new AtomicBoolean();
    private volatile double cpuLoad;

    @Inject
    SystemUtilImpl(class_310 minecraft, TaskScheduler scheduler) {
        this.minecraft = minecraft;
        this.scheduler = scheduler;
    }

    private void sampleCpuUsageSafely() {
        try {
            this.sampleCpuUsage();
        } catch (Throwable throwable) {
            LOGGER.error("Failed to sample CPU usage", throwable);
        } finally {
            // Cleared in finally, so a failed sample still lets the next call schedule another
            // one.
            this.sampling.set(false);
        }
    }

    private void sampleCpuUsage() {
        if (cpu == null) {
            return;
        }

        double load = cpu.getSystemCpuLoadBetweenTicks(previousTicks) * 100.0;
        // Non-positive readings keep the previous load, so once a positive load is stored the
        // value never falls back to 0.
        if (load > 0) {
            this.cpuLoad = load;
        }

        // The tick snapshot is taken after the load, so the next sample measures the interval
        // since this one.
        previousTicks = cpu.getSystemCpuLoadTicks();
    }

    @Override
    public double getWidthRatio() {
        return this.minecraft.method_41734() / 100D;
    }

    @Override
    public double getHeightRatio() {
        // compareAndSet schedules a sample only when none is running. This call returns the
        // earlier value; for example, a stored 37.5 gives 0.375.
        if (this.sampling.compareAndSet(false, true)) {
            this.scheduler.execute(this::sampleCpuUsageSafely);
        }
        return this.cpuLoad / 100D;
    }

    @Override
    public int getOffsetX() {
        // For example, 512 MB total and 200 MB free give 312.
        long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        return (int) (used / BYTES_PER_MB);
    }

    @Override
    public int getOffsetY() {
        long max = Runtime.getRuntime().maxMemory();
        return (int) (max / BYTES_PER_MB);
    }
}
