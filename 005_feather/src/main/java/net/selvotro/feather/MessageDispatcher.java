/*
 * Serialises a payload to JSON with the injected Gson and hands the text to the frontend or
 * launcher bridge chosen by the target. A single shared instance is provided by injection.
 */
package net.selvotro.feather;

import com.google.gson.Gson;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class MessageDispatcher {

    private final Gson gson;

    private final MessageSender frontendSender;
    private final MessageSender launcherSender;

    @Inject
    MessageDispatcher(
        @Qualifiers.GsonQualifier Gson gson,
        FrontendBridge frontendBridge,
        LauncherBridge launcherBridge
    ) {
        this.gson = gson;
        this.frontendSender = frontendBridge;
        this.launcherSender = launcherBridge;
    }

    public void dispatch(
        @NotNull Payload payload,
        @NotNull DispatchTarget dispatchTarget
    ) {
        // Serialisation happens before the target is checked, so it runs even for targets that
        // send nothing.
        String stringPayload = gson.toJson(payload);

        switch (dispatchTarget) {
            case FRONTEND:
                this.frontendSender.send(stringPayload);
                break;
            case RUST_LAUNCHER:
                this.launcherSender.send(stringPayload);
                break;
            // Any target other than FRONTEND or RUST_LAUNCHER sends nothing and reports nothing.
            default:
                break;
        }
    }

}
