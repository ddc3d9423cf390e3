/*
 * Implements SystemMetrics from OSHI processor ticks, the Runtime memory figures and the client's
 * method_41734. The processor is looked up once in the static block; if that fails the error is
 * logged, processor stays null and getCpuUsage keeps returning 0.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;

import static net.selvotro.feather.Loggers.LOGGER;

@Singleton
public class SystemMetricsImpl implements SystemMetrics {

	private static final long BYTES_PER_MB = 1024 * 1024;
	private final class_310 client;
	private static CentralProcessor processor;
	
	/**
	 * Static, so every instance shares one tick baseline; the first reading compares against all
	 * zeros.
	 */
	private static long[] prevTicks = new long[CentralProcessor.TickType.values().length];
	private double cpuLoad;

	static {
		try {
			processor = new SystemInfo().getHardware().getProcessor();
		} catch (Throwable t) {
			LOGGER.error("Feather failed to access CPU");
		}
	}

	@Inject
	SystemMetricsImpl(class_310 client) {
		this.client = client;
	}
	
	private void updateCpuLoad() {
		if (processor == null) return;
		// OSHI gives the load between prevTicks and now as a fraction; it is scaled by 100 here
		// and divided by 100 in getCpuUsage, so 0.37 comes back as 0.37. Each call moves the
		// baseline, so the window is the time since the previous call.
		double load = processor.getSystemCpuLoadBetweenTicks(prevTicks) * 100;
		if (load > 0) {
			// Non-positive readings keep the previous value
			this.cpuLoad = load;
		}
		prevTicks = processor.getSystemCpuLoadTicks();
	}

	@Override
	public double getFrameLoad() {
		return this.client.method_41734() / 100.0;
	}

	@Override
	public double getCpuUsage() {
		this.updateCpuLoad();
		return this.cpuLoad / 100.0;
	}

	@Override
	public int getUsedMemoryMb() {
		// Integer division truncates: 1,610,612,736 used bytes gives 1536.
		return (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / BYTES_PER_MB);
	}

	@Override
	public int getMaxMemoryMb() {
		return (int) (Runtime.getRuntime().maxMemory() / BYTES_PER_MB);
	}
}
