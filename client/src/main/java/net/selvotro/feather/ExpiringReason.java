/*
 * Gson-read pair of a reason and an expiry, both kept as raw strings. Fields missing from the JSON
 * stay null, and toString then prints them as "null".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class ExpiringReason {

    @SerializedName("reason")
    private String reason;

    @SerializedName("expires")
    private String expires;

    /**
     * The no-argument constructor leaves both fields null until deserialisation fills them. No
     * setters exist.
     */
    public ExpiringReason() {

    }

    public String getReason() {
        return this.reason;
    }

    public String getExpires() {
        return this.expires;
    }

    @Override
    public String  toString() {
        return "Reason{" +
                "reason='" + this.reason + '\'' +
                ", expires=" + this.expires +
                '}';
    }
}
