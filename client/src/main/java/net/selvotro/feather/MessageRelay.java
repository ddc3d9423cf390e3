/*
 * Sends an envelope to one destination. It serializes the envelope to JSON once, reports the
 * outgoing text to traffic listeners, then routes it by location. Any LauncherType without a case
 * is only reported and never sent.
 */
package net.selvotro.feather;

import com.google.gson.Gson;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class MessageRelay {
    private final Gson gson;
    private final FrontendChannel feChannel;
    private final StringCallback rustChannel;

    @Inject
    MessageRelay(
            @FeatherModule.GsonQualifier Gson gson,
            FrontendChannel feChannel,
            RustChannelClient rustChannel
    ) {
        this.gson = gson;
        this.feChannel = feChannel;
        this.rustChannel = rustChannel;
    }

    public void send(@NotNull ServiceEnvelope wrapper, @NotNull LauncherType location) {
        String serializedWrapper = this.gson.toJson(wrapper);

        // Runs before the send, so listeners see every message, including those with no matching
        // route.
        MessageTrafficListener.EVENT.invoker().onMessageTraffic(
                true,
                location,
                serializedWrapper
        );

        switch (location) {
            case FRONTEND:
                // Whether the frontend journals the message depends only on the envelope's call
                // type.
                this.feChannel.dispatch(serializedWrapper, FrontendChannel.isJournalable(wrapper.getCallType()));
                break;
            case RUST_LAUNCHER:
                rustChannel.accept(serializedWrapper);
                break;
        }
    }

}
