/*
 * Immutable pair of texture handles, returned unchanged by getFirst and getSecond.
 */
package net.selvotro.feather;

public class AttachmentPair {
    private final TextureHandle first;
    private final TextureHandle second;

    public AttachmentPair(TextureHandle first, TextureHandle second) {
        this.first = first;
        this.second = second;
    }

    public TextureHandle getFirst() {
        return this.first;
    }

    public TextureHandle getSecond() {
        return this.second;
    }
}
