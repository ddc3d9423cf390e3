/*
 * Gson-mapped description of one downloadable cosmetic file: its URL, file name, whether it is the
 * primary file, its size, and its SHA-1 and SHA-512 hashes. The serialized names fix the JSON
 * keys, so renaming the Java fields does not change the format.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class CosmeticFile {
    @SerializedName("url")
    private final String url;
    @SerializedName("filename")
    private final String fileName;
    @SerializedName("primary")
    private final boolean primary;
    @SerializedName("size")
    private final long size;
    @SerializedName("hashes")
    private final FileHashes hashes;

    public CosmeticFile(String url, String fileName, boolean primary, long size, FileHashes hashes) {

        this.url = url;
        this.fileName = fileName;
        this.primary = primary;
        this.size = size;
        this.hashes = hashes;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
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
     * Hash pair read from the nested "hashes" object under the keys sha1 and sha512.
     */
    public static class FileHashes {
        @SerializedName("sha1")
        private final String sha1Hash;
        @SerializedName("sha512")
        private final String sha512Hash;

        public FileHashes(String sha1Hash, String sha512Hash) {
            this.sha1Hash = sha1Hash;
            this.sha512Hash = sha512Hash;
        }
    }
}
