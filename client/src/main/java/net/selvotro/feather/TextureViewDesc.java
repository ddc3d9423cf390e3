package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a view of a texture: its type, an optional subresource range (null covers every mip
 * level and array layer) and the channel swizzle. Create it through Builder.
 */
public final class TextureViewDesc {
    private final ImageTargetType type;
    @Nullable private final SubresourceRange range;
    private final ChannelSource red;
    private final ChannelSource green;
    private final ChannelSource blue;
    private final ChannelSource alpha;

    private TextureViewDesc(Builder builder) {
        this.type = builder.type;
        this.range = builder.range;
        this.red = builder.red;
        this.green = builder.green;
        this.blue = builder.blue;
        this.alpha = builder.alpha;
    }

    @Contract("->new")
    public static Builder builder() {
        return new Builder();
    }

    public ImageTargetType getType() {
        return this.type;
    }

    public ImageTargetType getTextureType() {
        return this.type;
    }

    public @Nullable SubresourceRange getRange() {
        return this.range;
    }

    public ChannelSource getRed() {
        return this.red;
    }

    public ChannelSource getGreen() {
        return this.green;
    }

    public ChannelSource getBlue() {
        return this.blue;
    }

    public ChannelSource getAlpha() {
        return this.alpha;
    }

    /** Whether every channel reads its own. */
    public boolean isIdentitySwizzle() {
        return this.red == ChannelSource.IDENTITY && this.green == ChannelSource.IDENTITY
                && this.blue == ChannelSource.IDENTITY && this.alpha == ChannelSource.IDENTITY;
    }

    /**
     * The format the view reads the texture with: the texture's own.
     */
    public TextureFormat2 resolveFormat(TextureDesc textureDesc) {
        return textureDesc.getFormat();
    }

    /**
     * The view's own range, or the whole texture when the view sets none.
     */
    public SubresourceRange resolveSubresourceRange(TextureDesc textureDesc) {
        return this.range != null ? this.range
                : new SubresourceRange(0, textureDesc.getMipLevels(), 0, textureDesc.getArrayLayers());
    }

    /**
     * Checks that the view's range lies inside the texture.
     */
    public void checkTexture(RhiTexture texture) throws ConfigException {
        TextureDesc textureDesc = texture.getDescriptor();
        SubresourceRange resolved = this.resolveSubresourceRange(textureDesc);
        if (resolved.getMipLevelCount() <= 0 || resolved.getBaseMipLevel() < 0
                || resolved.getBaseMipLevel() + resolved.getMipLevelCount() > textureDesc.getMipLevels()) {
            throw new ConfigException("mip levels " + resolved + " are outside texture " + texture.getName());
        }
        if (resolved.getArrayLayerCount() <= 0 || resolved.getBaseArrayLayer() < 0
                || resolved.getBaseArrayLayer() + resolved.getArrayLayerCount() > textureDesc.getArrayLayers()) {
            throw new ConfigException("array layers " + resolved + " are outside texture " + texture.getName());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TextureViewDesc that)) return false;
        return this.type == that.type && Objects.equals(this.range, that.range)
                && this.red == that.red && this.green == that.green && this.blue == that.blue && this.alpha == that.alpha;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.type, this.range, this.red, this.green, this.blue, this.alpha);
    }

    @Override
    public String toString() {
        return "TextureViewDesc{type=" + this.type + ", range=" + this.range
                + ", swizzle=" + this.red + "/" + this.green + "/" + this.blue + "/" + this.alpha + '}';
    }

    public static final class Builder {
        private ImageTargetType type = ImageTargetType.TYPE_2D;
        @Nullable private SubresourceRange range;
        private ChannelSource red = ChannelSource.IDENTITY;
        private ChannelSource green = ChannelSource.IDENTITY;
        private ChannelSource blue = ChannelSource.IDENTITY;
        private ChannelSource alpha = ChannelSource.IDENTITY;

        private Builder() {
        }

        public Builder type(ImageTargetType type) {
            this.type = type;
            return this;
        }

        public Builder viewType(ImageTargetType type) {
            return this.type(type);
        }

        public Builder range(@Nullable SubresourceRange range) {
            this.range = range;
            return this;
        }

        /** Where the view's red, green, blue and alpha channels read from. */
        public Builder swizzle(ChannelSource red, ChannelSource green, ChannelSource blue, ChannelSource alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            return this;
        }

        public TextureViewDesc build() {
            return new TextureViewDesc(this);
        }
    }
}
