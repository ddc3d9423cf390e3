package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a configuration file by its filename.
 */
public class ConfigFile implements ActionProvider {

    /** The filename of the configuration file. */
    @SerializedName("filename")
    private final String filename;

    /**
     * Creates a new ConfigFile.
     *
     * @param filename The filename of the config file
     */
    public ConfigFile(String filename) {
        // Stored as given. A null or empty filename is not rejected and comes back unchanged from
        // getFilename.
        this.filename = filename;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return null;
    }

    /**
     * Gets the filename.
     *
     * @return The filename of the config file
     */
    public String getFilename() {
        return this.filename;
    }

}
