package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Failure reply to an import in which no profile was imported, serialized by Gson under the key
 * "failed".
 */
public class FailedProfilesMessage implements ActionProvider {

    @SerializedName("failed")
    private final List<ImportResult.ImportFailure> failed;

    public FailedProfilesMessage(List<ImportResult.ImportFailure> failed) {
        this.failed = failed;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CALLBACK;
    }
}
