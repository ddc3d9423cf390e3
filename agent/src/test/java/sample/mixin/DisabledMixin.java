package sample.mixin;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

@ProfileDisable
public class DisabledMixin {

    public String render() {
        return String.valueOf(this.hashCode());
    }

}
