package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

/**
 * Guice uses SystemMetricsImpl unless another binding is given.
 */
@ImplementedBy(SystemMetricsImpl.class)
public interface SystemMetrics {

	double getFrameLoad();

	/** Returns the system CPU load as a fraction between 0.0 and 1.0. */
	double getCpuUsage();

	/** Returns the currently used memory in MB. */
	int getUsedMemoryMb();

	/** Returns the maximum memory in MB. */
	int getMaxMemoryMb();
}
