/*
 * Handles IMPORT_BADLION_PROFILE messages. It passes the requested profile names and the injected
 * configuration to BadlionProfileSource, which reports through the success or failure callback.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;

public class ImportProfileHandler implements MessageHandler<BadlionProfileImport, ImportResult, FailedProfilesMessage> {

    private final Configuration2 configuration;

    @Inject
    public ImportProfileHandler(Configuration2 configuration) {
        this.configuration = configuration;
    }

    @Override
    public void send(
            BadlionProfileImport message,
            Consumer<ImportResult> success,
            Consumer<FailedProfilesMessage> failure
    ) throws Exception {
        // The callbacks are passed failure first, the reverse of their order in send.
        BadlionProfileSource.INSTANCE.importProfiles(message.getProfileNames(), this.configuration, failure, success);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.IMPORT_BADLION_PROFILE;
    }
}
