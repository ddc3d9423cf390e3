/*
 * Registers the agent's class transformers with the JVM, doing nothing when AgentRuntime reports
 * the tracy client disabled or PERFORMANCE_PROFILING is zero. MultiTransformer is registered as
 * retransform-capable, while KnotClassDelegateTransformer uses the one-argument form, which is
 * not.
 */
package gg.telvavio.profiling.agent.profiling;

import gg.telvavio.profiling.agent.bootstrap.AgentRuntime;
import gg.telvavio.profiling.agent.profiling.transformers.MultiTransformer;
import gg.telvavio.profiling.agent.profiling.transformers.fabric.KnotClassDelegateTransformer;

import java.lang.instrument.Instrumentation;

public class ProfilingAgent {

    public static void setup(final Instrumentation instrumentation) {
        if (AgentRuntime.isTracyClientDisabled()) {
            return;
        }

        if (AgentRuntime.PERFORMANCE_PROFILING == 0) {
            return;
        }

        instrumentation.addTransformer(new MultiTransformer(), true);
        instrumentation.addTransformer(new KnotClassDelegateTransformer());
    }

}
