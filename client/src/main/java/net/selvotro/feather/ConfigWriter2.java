/*
 * Serializes an RPC response to JSON with the injected Gson and sends the text to one of two
 * string sinks, picked by launcher type: the frontend channel or the Rust launcher channel. Under
 * @Singleton the injector shares one instance, which holds both sinks for its lifetime.
 */
package net.selvotro.feather;

import com.google.gson.Gson;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ConfigWriter2 {

    private final Gson gson;
    private final StringCallback frontendSink;
    private final StringCallback rustLauncherSink;

    /**
     * Both channels are stored as plain StringCallback values, so write relies only on their
     * accept method.
     */
    @Inject
    ConfigWriter2(
            @FeatherModule.GsonQualifier Gson gson,
            FrontendChannel frontendSink,
            RustChannelClient rustLauncherSink
    ) {
        this.gson = gson;
        this.frontendSink = frontendSink;
        this.rustLauncherSink = rustLauncherSink;
    }

    /**
     * The response is serialized once, before the branch. Any other launcher type is silently
     * dropped and nothing is written.
     */
    public void write(@NotNull RpcResponse response, @NotNull LauncherType launcher) {
        String responseText = gson.toJson(response);
        switch (launcher) {
            case FRONTEND:
                this.frontendSink.accept(responseText);
                break;
            case RUST_LAUNCHER:
                this.rustLauncherSink.accept(responseText);
                break;
            default:
                break;
        }
    }

}
