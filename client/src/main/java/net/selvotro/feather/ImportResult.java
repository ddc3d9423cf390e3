/*
 * Callback payload for an import that lists the imported names and, for each failure, a profile
 * name and a reason; Gson serializes them under imported and failed, and getAction marks the
 * message as CALLBACK.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ImportResult implements ActionProvider {

    @SerializedName("imported")
    private final List<String> imported;
    @SerializedName("failed")
    private final List<ImportFailure> failed;

    public ImportResult(List<String> imported, List<ImportFailure> failed) {
        this.imported = imported;
        this.failed = failed;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CALLBACK;
    }

    /**
     * One failed entry; its fields are only written in the constructor and are read solely by
     * serialization.
     */
    public static class ImportFailure {

        @SerializedName("profileName")
        private final String profileName;
        @SerializedName("reason")
        private final String reason;

        public ImportFailure(String profileName, String reason) {
            this.profileName = profileName;
            this.reason = reason;
        }
    }
}
