// Stand-in for the Fabric loader's Mixin service bootstrap: names the host's service to the served Mixin library
// (found through META-INF/services); nothing else has to be set up before the service is made.
package net.fabricmc.loader.impl.launch.host;

import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.ServiceInitialisationException;

public final class HostMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "Host";
    }

    @Override
    public String getServiceClassName() {
        return HostMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
        if (MixinHost.loader() == null) {
            throw new ServiceInitialisationException("the host's game class loader is not set up");
        }
    }
}
