/*
 * Gson-mapped pair of strings read from the JSON keys reason and expires; the no-argument
 * constructor leaves both null until Gson fills them.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class Suspension {

    @SerializedName("reason")
    private String reason;
    /**
     * Kept as raw text; nothing here parses it.
     */
    @SerializedName("expires")
    private String expires;

    public Suspension() {}

    public Suspension(String reason, String expires) {
        this.reason = reason;
        this.expires = expires;
    }

    public String getReason() {
        return this.reason;
    }

    public String getExpires() {
        return this.expires;
    }

    @Override
    public String toString() {
        return "Reason{" +
                "reason='" + this.reason + '\'' +
                ", expires=" + this.expires +
                '}';
    }
}
