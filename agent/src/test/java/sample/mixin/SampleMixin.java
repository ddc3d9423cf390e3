package sample.mixin;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

// A mixin class of the client's scope: every method is profiled but the ones below.
public class SampleMixin {

    private int value;

    public String render() {
        return String.valueOf(this.value).repeat(2);
    }

    // Trivial: no calls, no loops.
    public int getValue() {
        return this.value;
    }

    @ProfileDisable
    public String disabled() {
        return this.render();
    }

    // Listed in EXCLUDED_METHODS by the test.
    public String listedOut() {
        return this.render();
    }

}
