/*
 * Holds one downloadable file as Gson maps it: its url, filename, a primary flag, a size, and a
 * nested pair of hash strings. Each field is bound to the JSON key named in its SerializedName
 * annotation.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class DownloadFile {

    @SerializedName("url")
    private final String url;

    @SerializedName("filename")
    private final String filename;

    @SerializedName("primary")
    private final boolean primary;

    @SerializedName("size")
    private final long size;

    @SerializedName("hashes")
    private final FileHashes hashes;

    /**
     * Values are stored as given, with no null checks.
     */
    public DownloadFile(String url, String filename, boolean primary, long size, FileHashes hashes) {
        this.url = url;
        this.filename = filename;
        this.primary = primary;
        this.size = size;
        this.hashes = hashes;
    }

    public String getUrl() {
        return url;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isPrimary() {
        return primary;
    }

    public long getSize() {
        return size;
    }

    public FileHashes getHashes() {
        return hashes;
    }

    /**
     * Holds the two hash strings read from the "sha1" and "sha512" JSON keys.
     */
    public static class FileHashes {

        @SerializedName("sha1")
        private final String sha1;

        @SerializedName("sha512")
        private final String sha512;

        public FileHashes(String sha1, String sha512) {
            this.sha1 = sha1;
            this.sha512 = sha512;
        }
    }

}
