/*
 * Callback for leaked resources. defaultReporter reports each leak as an RhiAssert failure naming
 * the resource, and adds its recorded stack trace as text when one is present.
 */
package net.selvotro.feather;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.selvotro.feather.rhi.environment.RhiAssert;

/**
 * Listener for leaked resources.
 */
public interface ResourceLeakReporter {

	RhiAssert LOG = RhiAssert.forName("IResourceLeakReporter");
	ResourceLeakReporter defaultReporter = leakInfo -> {
		Throwable stackTrace = leakInfo.getStackTrace();
		if (stackTrace == null) {
			LOG.fail("Detected a memory leak of {}", leakInfo.getName());
		} else {
			StringWriter sw = new StringWriter();
			stackTrace.printStackTrace(new PrintWriter(sw, true));
			LOG.fail("Detected a memory leak of {} from {}", leakInfo.getName(), sw.toString());
		}
	};

	void reportLeak(ResourceLeakInfo leakInfo);
}
