/*
 * Defines an asynchronous image-loading contract: load takes a URL string and completes a future
 * with a DecodedImage. DecodedImage is an immutable value holding the image's width, height, byte
 * size, a closeable pixel handle and a 64-bit content hash. The value class itself never closes
 * the pixels handle, so whoever receives it decides when that resource is released.
 */
package net.selvotro.feather;

import java.util.concurrent.CompletableFuture;

public interface ImageLoader {

    /**
     * Results and failures both arrive through the returned future, so callers chain on it rather
     * than expecting a value or exception from the call itself.
     */
    CompletableFuture<DecodedImage> load(String url);

    final class DecodedImage {

        private final int width;

        private final int height;

        private final long byteSize;

        /**
         * Resource holding the decoded pixel data; it takes part in equals and hashCode through
         * its own equals and hashCode, so two images are equal only if their handles are too.
         */
        private final AutoCloseable pixels;

        private final long contentHash;

        public DecodedImage(int width,
                            int height,
                            long byteSize,
                            AutoCloseable pixels,
                            long contentHash) {
            this.width = width;
            this.height = height;
            this.byteSize = byteSize;
            this.pixels = pixels;
            this.contentHash = contentHash;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public long getByteSize() {
            return this.byteSize;
        }

        public AutoCloseable getPixels() {
            return this.pixels;
        }

        public long getContentHash() {
            return this.contentHash;
        }

        @Override
        public boolean equals(final Object o) {
            // All five fields must match, with pixels compared null-safely, so two images whose
            // handles are both null can still be equal.
            if (o == this) return true;
            if (!(o instanceof DecodedImage)) return false;
            final DecodedImage other = (DecodedImage) o;
            if (this.getWidth() != other.getWidth()) return false;
            if (this.getHeight() != other.getHeight()) return false;
            if (this.getByteSize() != other.getByteSize()) return false;
            if (this.getContentHash() != other.getContentHash()) return false;
            final Object this$pixels = this.getPixels();
            final Object other$pixels = other.getPixels();
            if (this$pixels == null ? other$pixels != null : !this$pixels.equals(other$pixels)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Each field folds into the running result by multiplying by 59 and adding the field's
            // contribution, so field order affects the hash.
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getWidth();
            result = result * PRIME + this.getHeight();
            final long $byteSize = this.getByteSize();
            // Folds the 64-bit value into 32 bits by XOR of its high and low halves, e.g.
            // 0x0000000100000002 gives 1 ^ 2 = 3 after the cast.
            result = result * PRIME + (int) ($byteSize >>> 32 ^ $byteSize);
            final long $contentHash = this.getContentHash();
            result = result * PRIME + (int) ($contentHash >>> 32 ^ $contentHash);
            final Object $pixels = this.getPixels();
            // A null pixels handle contributes the fixed value 43, so null still changes the hash.
            result = result * PRIME + ($pixels == null ? 43 : $pixels.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "FlowImageLoader.Decoded(width=" + this.getWidth() + ", height=" + this.getHeight() + ", byteSize=" + this.getByteSize() + ", pixels=" + this.getPixels() + ", contentHash=" + this.getContentHash() + ")";
        }
    }
}
