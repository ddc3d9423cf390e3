/*
 * Handles IMPORT_LUNAR_PROFILE messages by passing the requested profile names and the injected
 * configuration to LunarProfileSource's shared instance, which reports the outcome through the two
 * consumers.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;

public class LunarProfileImportHandler implements MessageHandler<
        ImportLunarProfilesAction,
        ImportResult,
        FailedProfilesMessage
        > {

    private final Configuration2 configuration;

    @Inject
    public LunarProfileImportHandler(Configuration2 configuration) {
        this.configuration = configuration;
    }

    @Override
    public void handle(
            ImportLunarProfilesAction message,
            Consumer<ImportResult> success,
            Consumer<FailedProfilesMessage> failure
    ) throws Exception {
        // The failure consumer is passed before the success consumer here, the reverse of their
        // order in handle's parameters.
        LunarProfileSource.INSTANCE.importProfiles(message.getProfileNames(), this.configuration, failure, success);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.IMPORT_LUNAR_PROFILE;
    }
}
