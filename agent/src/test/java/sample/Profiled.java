package sample;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

@ProfileClass
public class Profiled {

    @ProfileMethod
    public long sum(final int n) {
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += i;
        }
        return sum;
    }

    @ProfileMethod
    public void fail() {
        throw new IllegalStateException("fail");
    }

    // Listed in CALLSTACK_ZONES by the test.
    @ProfileMethod
    public String traced() {
        return String.valueOf(this.sum(3));
    }

    public long notAnnotated() {
        return this.sum(2);
    }

    @ProfileDisable
    public long disabled() {
        return this.sum(2);
    }

}
