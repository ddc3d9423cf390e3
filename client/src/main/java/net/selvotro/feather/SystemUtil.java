/*
 * Contract for load and memory readings; @ImplementedBy makes the injector use SystemUtilImpl when
 * no explicit binding exists.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(SystemUtilImpl.class)
public interface SystemUtil {
  double getGpuLoad();

  double getCpuLoad();

  int getUsedMemory();

  int getMaxMemory();
}
