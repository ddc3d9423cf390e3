package net.selvotro.feather;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Immutable texture description. Neither the constructor nor the builder calls validate(), so
 * callers must run it before relying on the limits it checks.
 */
public final class TextureDesc
{
    private static final RhiAssert assertions = RhiAssert.forName( "RhiTextureDesc" );

    // --- Core description fields ----------------------------------------

    private final @Unmodifiable Set<TextureUsage> usageFlags;

    private final int width;

    private final int height;

    /**
     * Depth for 3D textures, or 1 for 2D/1D textures.
     */
    private final int depth;

    /**
     * Number of array layers (1 for non-array, 6 for cube). Combined with depth for 2D array textures: total layers = max( depth, arrayLayers ).
     */
    private final int arrayLayers;

    /**
     * Number of MIP levels. Defaults to 1 (no MIPs).
     */
    private final int mipLevels;

    /**
     * Number of samples for multisampling (1, 2, 4, 8, or 16).
     */
    private final int samples;

    /**
     * Dimensionality of the texture.
     */
    private final TextureTarget dimension;

    /**
     * The pixel format of the texture.
     */
    private final TextureFormat2 format;

    /**
     * Optional format override for UAV (unordered access) views.
     */
    @Nullable
    private final TextureFormat2 uavFormat;

    /**
     * If true, the texture is pre-initialized.
     */
    private final boolean preInitialized;

    TextureDesc( Set<TextureUsage> flags, int width, int height, int depth, int arrayLayers, int mipmapLevels, int samples, TextureTarget dimension,
            TextureFormat2 format, @Nullable TextureFormat2 uavFormat, boolean preInitialized )
    {
        if ( flags == null ) assertions.fail( "flags cannot be null" );
        if ( dimension == null ) assertions.fail( "dimension cannot be null" );
        if ( format == null ) assertions.fail( "format cannot be null" );
        // The flags are copied, so later changes to the builder's EnumSet, or to the caller's set,
        // never reach a built description.
        this.usageFlags = Collections.unmodifiableSet( new HashSet<>( flags ) );
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.arrayLayers = arrayLayers;
        this.mipLevels = mipmapLevels;
        this.samples = samples;
        this.dimension = dimension;
        this.format = format;
        this.uavFormat = uavFormat;
        this.preInitialized = preInitialized;
    }

    // --- Validation -----------------------------------------------------

    /**
     * Validates the create-info, throwing {@link IllegalArgumentException} for invalid parameters.
     */
    public void validate()
    {
        if ( width <= 0 ) throw new IllegalArgumentException( "extent.width must be greater than 0" );
        if ( height <= 0 ) throw new IllegalArgumentException( "extent.height must be greater than 0" );
        if ( depth <= 0 ) throw new IllegalArgumentException( "extent.depth must be greater than 0" );
        if ( mipLevels <= 0 ) throw new IllegalArgumentException( "mipLevels must be greater than 0" );
        if ( arrayLayers <= 0 ) throw new IllegalArgumentException( "arrayLayers must be greater than 0" );

        // A cube texture must be 2D and square with at least 6 layers. A layer count that is not a
        // multiple of 6 is not rejected here.
        if ( usageFlags.contains( TextureUsage.CUBE_COMPATIBLE ) )
        {
            if ( dimension != TextureTarget.TEXTURE_2D ) throw new IllegalArgumentException( "imageType must be 2D" );
            if ( width != height ) throw new IllegalArgumentException( "extent.width and extent.height must be equal" );
            if ( arrayLayers < 6 ) throw new IllegalArgumentException( "arrayLayers must be greater than or equal to 6" );
        }

        if ( dimension == TextureTarget.TEXTURE_1D )
        {
            if ( height != 1 || depth != 1 ) throw new IllegalArgumentException( "both extent.height and extent.depth must be 1" );
        }

        // Only TEXTURE_2D gets this check. TEXTURE_RECTANGLE is not held to depth 1.
        if ( dimension == TextureTarget.TEXTURE_2D )
        {
            if ( depth != 1 ) throw new IllegalArgumentException( "extent.depth must be 1" );
        }

        {
            int maxDim = Math.max( width, height );
            // Only width and height count here, not depth. Example: 1024x512 gives 32 - 21 = 11
            // levels, and 1000x1000 gives 10.
            int maxMips = 32 - Integer.numberOfLeadingZeros( maxDim ); // log2(maxDim) + 1
            if ( mipLevels > maxMips )
            {
                throw new IllegalArgumentException( "mipLevels must be at most " + maxMips + " for a texture of width " + width + " and height " + height + " (asked for " + mipLevels + " mipLevels)" );
            }
        }

        if ( dimension == TextureTarget.TEXTURE_3D )
        {
            if ( arrayLayers != 1 ) throw new IllegalArgumentException( "arrayLayers must be 1" );
        }

        // A multisampled texture must be 2D, single-mip and not cube-compatible.
        if ( samples != 1 )
        {
            if ( usageFlags.contains( TextureUsage.CUBE_COMPATIBLE ) ) throw new IllegalArgumentException( "usage must not contain CUBEMAP_COMPATIBLE_BIT" );
            if ( mipLevels != 1 ) throw new IllegalArgumentException( "mipLevels must be 1" );
            if ( dimension != TextureTarget.TEXTURE_2D ) throw new IllegalArgumentException( "samples must be 1" );
        }

        // A transient texture may also carry RENDER_TARGET, INPUT_ATTACHMENT or CUBE_COMPATIBLE,
        // but RENDER_TARGET is required.
        if ( usageFlags.contains( TextureUsage.TRANSIENT ) )
        {
            if ( usageFlags.contains( TextureUsage.TRANSFER_SRC ) || usageFlags.contains( TextureUsage.TRANSFER_DST )
                    || usageFlags.contains( TextureUsage.SHADER_RESOURCE ) || usageFlags.contains( TextureUsage.UAV ) )
            {
                throw new IllegalArgumentException( "usage must only contain RENDER_TARGET, INPUT_ATTACHMENT, or CUBE_COMPATIBLE" );
            }
            if ( !usageFlags.contains( TextureUsage.RENDER_TARGET ) )
            {
                throw new IllegalArgumentException( "usage must contain RENDER_TARGET or INPUT_ATTACHMENT" );
            }
        }

        if ( usageFlags.contains( TextureUsage.UAV ) )
        {
            if ( samples != 1 ) throw new IllegalArgumentException( "samples must be 1" );
        }

        if ( format.isPowerOfTwo() )
        {
            // A bit count of exactly 1 means a power of two. Zero and negative sizes were already
            // rejected above.
            if ( Integer.bitCount( width ) != 1 ) throw new IllegalArgumentException( "extent.width must be a power of 2" );
            if ( Integer.bitCount( height ) != 1 ) throw new IllegalArgumentException( "extent.height must be a power of 2" );
        }

        if ( usageFlags.contains( TextureUsage.RENDER_TARGET ) )
        {
            if ( !format.isRenderable() ) throw new IllegalArgumentException( "format must be renderable" );
        }

        // For positive counts, these two checks leave only 1, 2, 4, 8 and 16.
        if ( Integer.bitCount( samples ) != 1 ) throw new IllegalArgumentException( "samples must be a power of 2" );
        if ( samples > 16 ) throw new IllegalArgumentException( "samples must be 1, 2, 4, 8, or 16" );
    }

    // --- Mip dimension helpers ------------------------------------------

    /**
     * Returns the width at the given MIP level.
     *
     * @param mipLevel the MIP level (0 = base level)
     */
    public int mipWidth( int mipLevel )
    {
        // Example: width 100 at level 3 gives 12. At level 10 the shift gives 0, which is raised
        // to 1. Java masks the shift count to 0..31, so level 32 returns the full width.
        return Math.max( 1, width >> mipLevel );
    }

    /**
     * Returns the height at the given MIP level.
     *
     * @param mipLevel the MIP level (0 = base level)
     */
    public int mipHeight( int mipLevel )
    {
        return Math.max( 1, height >> mipLevel );
    }

    /**
     * Returns the depth at the given MIP level.
     *
     * @param mipLevel the MIP level (0 = base level)
     */
    public int mipDepth( int mipLevel )
    {
        return Math.max( 1, depth >> mipLevel );
    }

    /**
     * Returns the depth-or-layers count at the given MIP level. For 2D array textures, this is {@code max( depth, arrayLayers )}.
     *
     * @param mipLevel the MIP level (0 = base level)
     */
    public int mipDepthOrLayers( int mipLevel )
    {
        // Only a 3D texture's depth shrinks per level; array layers stay constant. Example: depth 1
        // with 6 layers at level 0 gives 6.
        if ( dimension == TextureTarget.TEXTURE_3D ) return Math.max( 1, depth >> mipLevel );
        return Math.max( 1, Math.max( depth, arrayLayers ) );
    }

    /**
     * Creates a {@link TextureViewDesc} compatible with this texture. The view type is derived from the texture's properties.
     *
     * @return a new view creation info
     */
    @Contract( value = "->new", pure = true )
    public TextureViewDesc createViewInfo()
    {
        ImageTargetType viewType;

        if ( usageFlags.contains( TextureUsage.CUBE_COMPATIBLE ) )
        {
            // Exactly 6 layers gives a single cube view. Only more than 6 gives a cube array.
            viewType = arrayLayers > 6 ? ImageTargetType.TYPE_CUBE_ARRAY : ImageTargetType.TYPE_CUBE;
        }
        else
        {
            // The switch has no default, so a new TextureTarget constant needs its own case here.
            viewType = switch ( dimension )
            {
                case TEXTURE_1D -> arrayLayers > 1 ? ImageTargetType.TYPE_1D_ARRAY : ImageTargetType.TYPE_1D;
                case TEXTURE_2D -> arrayLayers > 1 ? ImageTargetType.TYPE_2D_ARRAY : ImageTargetType.TYPE_2D;
                case TEXTURE_RECTANGLE -> ImageTargetType.TYPE_RECTANGLE;
                case TEXTURE_3D -> ImageTargetType.TYPE_3D;
            };
        }

        // Only the view type is set. All other view fields keep the view builder's defaults.
        return TextureViewDesc.builder().viewType( viewType ).build();
    }

    /**
     * Creates a {@link SubresourceRange} covering the full texture (all MIP levels and all array layers).
     *
     * @return the full subresource range for this texture
     */
    @Contract( value = "->new", pure = true )
    public SubresourceRange subresourceRange()
    {
        // The range spans arrayLayers and ignores depth, so a 3D texture yields one layer.
        return new SubresourceRange( 0, mipLevels, 0, arrayLayers );
    }

    // --- Convenience predicates -----------------------------------------

    /**
     * Returns true if this texture is a 1D texture.
     *
     * @return true if this texture is a 1D texture
     */
    public boolean is1D()
    {
        return dimension == TextureTarget.TEXTURE_1D;
    }

    /**
     * Returns true if this texture is a 2D texture (includes {@link TextureTarget#TEXTURE_RECTANGLE}).
     *
     * @return true if this texture is a 2D texture
     */
    public boolean is2D()
    {
        // Unlike is2D(), validate() and createViewInfo() treat TEXTURE_RECTANGLE separately from
        // TEXTURE_2D.
        return dimension == TextureTarget.TEXTURE_2D || dimension == TextureTarget.TEXTURE_RECTANGLE;
    }

    /**
     * Returns true if this texture is a 3D texture.
     *
     * @return true if this texture is a 3D texture
     */
    public boolean is3D()
    {
        return dimension == TextureTarget.TEXTURE_3D;
    }

    /**
     * Returns true if this texture has more than one array layer.
     *
     * @return true if this texture is an array texture
     */
    public boolean isArray()
    {
        return arrayLayers > 1;
    }

    /**
     * Returns true if this texture has more than one MIP level.
     *
     * @return true if this texture has MIP levels
     */
    public boolean hasMipmaps()
    {
        return mipLevels > 1;
    }

    /**
     * Returns true if this texture uses multisampling ({@link #samples} &gt; 1).
     *
     * @return true if this texture is multisampled
     */
    public boolean isMultisampled()
    {
        return samples > 1;
    }

    /**
     * Returns the base extent of this texture.
     *
     * @return a new array of {@code { width, height, depth }}
     */
    @Contract( value = "->new", pure = true )
    public int[] getExtent()
    {
        // A fresh array is returned on each call, so writing to it does not change this
        // description.
        return new int[] { width, height, depth };
    }

    // --- MIP level helpers ----------------------------------------------

    /**
     * Computes the number of mipmap levels for a texture of the given dimensions. Uses the formula: {@code floor( log2( max( width, height, depth ) ) ) + 1}
     *
     * @param width  base mip level width
     * @param height base mip level height
     * @param depth  base mip level depth (use 1 for 2D textures)
     *
     * @return the full mipmap chain length
     */
    public static int computeMipLevels( int width, int height, int depth )
    {
        int maxDim = Math.max( width, Math.max( height, depth ) );
        // Zero or negative sizes yield 1 level rather than 0.
        if ( maxDim <= 0 ) return 1;
        // Example: max(300, 200, 1) = 300 needs 9 bits, so the full chain has 9 levels.
        return 32 - Integer.numberOfLeadingZeros( maxDim ); // floor( log2( maxDim ) ) + 1
    }

    /**
     * Computes the number of mipmap levels for a 2D texture of the given dimensions.
     *
     * @param width  base mip level width
     * @param height base mip level height
     *
     * @return the full mipmap chain length
     */
    public static int computeMipLevels( int width, int height )
    {
        return computeMipLevels( width, height, 1 );
    }

    // --- Static factory methods for common texture types ----------------

    /**
     * Creates a 1D texture description builder.
     *
     * <p>Creates a single-mip, single-layer 1D texture with the {@code transferDstSampled} usage flags.</p>
     *
     * @param width  the texture width
     * @param format the pixel format
     *
     * @return a builder pre-configured as a 1D texture
     */
    public static TextureDescBuilder texture1d( int width, TextureFormat2 format )
    {
        return TextureDesc.builder().dimension( TextureTarget.TEXTURE_1D ).flags( ResourceStates.transferDstSampled ).width( width ).height( 1 ).depth( 1 ).arrayLayers( 1 ).mipLevels( 1 ).samples( 1 ).format( format );
    }

    /**
     * Creates a 1D texture description builder with a full mipmap chain.
     *
     * @param width  the texture width
     * @param format the pixel format
     *
     * @return a builder pre-configured as a 1D texture with auto-computed mip levels
     */
    public static TextureDescBuilder texture1dWithMips( int width, TextureFormat2 format )
    {
        // Height is 1, so the chain length comes from width alone.
        return texture1d( width, format ).mipLevels( computeMipLevels( width, 1 ) );
    }

    /**
     * Creates a 1D texture array description builder.
     *
     * @param width     the texture width
     * @param arraySize the number of array layers
     * @param format    the pixel format
     *
     * @return a builder pre-configured as a 1D texture array
     */
    public static TextureDescBuilder texture1dArray( int width, int arraySize, TextureFormat2 format )
    {
        return TextureDesc.builder().dimension( TextureTarget.TEXTURE_1D ).flags( ResourceStates.transferDstSampled ).width( width ).height( 1 ).depth( 1 ).arrayLayers( arraySize ).mipLevels( 1 ).samples( 1 ).format( format );
    }

    /**
     * Creates a 2D texture description builder.
     *
     * <p>Creates a single-mip, single-layer 2D texture with the {@code transferDstSampled} usage flags.</p>
     *
     * @param width  the texture width
     * @param height the texture height
     * @param format the pixel format
     *
     * @return a builder pre-configured as a 2D texture
     */
    public static TextureDescBuilder texture2d( int width, int height, TextureFormat2 format )
    {
        return TextureDesc.builder().dimension( TextureTarget.TEXTURE_2D ).flags( ResourceStates.transferDstSampled ).width( width ).height( height ).depth( 1 ).arrayLayers( 1 ).mipLevels( 1 ).samples( 1 ).format( format );
    }

    /**
     * Creates a 2D texture description builder with a full mipmap chain.
     *
     * @param width  the texture width
     * @param height the texture height
     * @param format the pixel format
     *
     * @return a builder pre-configured as a 2D texture with auto-computed mip levels
     */
    public static TextureDescBuilder texture2dWithMips( int width, int height, TextureFormat2 format )
    {
        return texture2d( width, height, format ).mipLevels( computeMipLevels( width, height ) );
    }

    /**
     * Creates a 2D texture array description builder.
     *
     * @param width     the texture width
     * @param height    the texture height
     * @param arraySize the number of array layers
     * @param format    the pixel format
     *
     * @return a builder pre-configured as a 2D texture array
     */
    public static TextureDescBuilder texture2dArray( int width, int height, int arraySize, TextureFormat2 format )
    {
        return TextureDesc.builder().dimension( TextureTarget.TEXTURE_2D ).flags( ResourceStates.transferDstSampled ).width( width ).height( height ).depth( 1 ).arrayLayers( arraySize ).mipLevels( 1 ).samples( 1 ).format( format );
    }

    /**
     * Creates a 3D texture description builder.
     *
     * @param width  the texture width
     * @param height the texture height
     * @param depth  the texture depth (number of slices)
     * @param format the pixel format
     *
     * @return a builder pre-configured as a 3D texture
     */
    public static TextureDescBuilder texture3d( int width, int height, int depth, TextureFormat2 format )
    {
        return TextureDesc.builder().dimension( TextureTarget.TEXTURE_3D ).flags( ResourceStates.transferDstSampled ).width( width ).height( height ).depth( depth ).arrayLayers( 1 ).mipLevels( 1 ).samples( 1 ).format( format );
    }

    /**
     * Creates a cubemap texture description builder.
     *
     * <p>Creates a single-mip cubemap with {@code CUBE_COMPATIBLE} flag and 6 array layers.</p>
     *
     * @param size   the face size (width = height)
     * @param format the pixel format
     *
     * @return a builder pre-configured as a cubemap
     */
    public static TextureDescBuilder cubemap( int size, TextureFormat2 format )
    {
        // addFlag adds CUBE_COMPATIBLE to the set started by flags(); it does not replace that
        // set.
        return TextureDesc.builder().dimension( TextureTarget.TEXTURE_2D ).flags( ResourceStates.transferDstSampled ).addFlag( TextureUsage.CUBE_COMPATIBLE ).width( size ).height( size ).depth( 1 ).arrayLayers( 6 ).mipLevels( 1 )
                .samples( 1 ).format( format );
    }

    /**
     * Creates a cubemap array texture description builder.
     *
     * @param size      the face size (width = height)
     * @param arraySize the number of cubemap array elements (total layers = arraySize * 6)
     * @param format    the pixel format
     *
     * @return a builder pre-configured as a cubemap array
     */
    public static TextureDescBuilder cubemapArray( int size, int arraySize, TextureFormat2 format )
    {
        // The layer count is 6 * arraySize. An arraySize of 1 gives 6 layers, which
        // createViewInfo() turns into a plain cube view, not a cube array.
        return TextureDesc.builder().dimension( TextureTarget.TEXTURE_2D ).flags( ResourceStates.transferDstSampled ).addFlag( TextureUsage.CUBE_COMPATIBLE ).width( size ).height( size ).depth( 1 ).arrayLayers( 6 * arraySize ).mipLevels( 1 ).samples( 1 )
                .format( format );
    }

    // --- Common render target presets -----------------------------------

    /**
     * Creates a render-target texture description (2D, single-mip, single-sample). Uses the {@code renderTargetShaderResource} flags.
     *
     * <p>Use this for render targets that will be both rendered to and sampled from.</p>
     *
     * @param width  the texture width
     * @param height the texture height
     * @param format the pixel format (should be renderable)
     *
     * @return a builder configured for render-target and shader-resource usage
     */
    public static TextureDescBuilder renderTarget( int width, int height, TextureFormat2 format )
    {
        // clearFlags() is needed because flags() adds rather than replaces. Without it, the
        // transferDstSampled flags from texture2d would remain.
        return texture2d( width, height, format ).clearFlags().flags( ResourceStates.renderTargetShaderResource );
    }

    /**
     * Creates a depth-buffer texture description (2D, single-mip, single-sample). Uses the {@code renderTargetSampled} flags.
     *
     * @param width  the texture width
     * @param height the texture height
     * @param format the depth format
     *
     * @return a builder configured for render-target and sampled usage
     */
    public static TextureDescBuilder depthBuffer( int width, int height, TextureFormat2 format )
    {
        return texture2d( width, height, format ).clearFlags().flags( ResourceStates.renderTargetSampled );
    }

    /**
     * Creates a multisampled render-target texture description. Adds the {@code renderTargetSampled} flags to a render target, with 1 MIP level and the specified sample count.
     *
     * @param width      the texture width
     * @param height     the texture height
     * @param format     the pixel format
     * @param numSamples the sample count (2, 4, 8, or 16)
     *
     * @return a builder configured for a multisampled render target
     */
    public static TextureDescBuilder multisampledRenderTarget( int width, int height, TextureFormat2 format, int numSamples )
    {
        // flags() adds renderTargetSampled on top of renderTargetShaderResource. texture2d already
        // sets 2D with one mip level, which validate() requires for a sample count other than 1.
        return renderTarget( width, height, format ).flags( ResourceStates.renderTargetSampled ).samples( numSamples );
    }

    // --- Builder defaults -----------------------------------------------

    private static Set<TextureUsage> emptyFlags()
    {
        return Collections.emptySet();
    }

    private static int defaultDepth()
    {
        return 1;
    }

    private static int defaultArrayLayers()
    {
        return 1;
    }

    private static int defaultMipLevels()
    {
        return 1;
    }

    private static int defaultSamples()
    {
        return 1;
    }

    private static TextureTarget defaultDimension()
    {
        return TextureTarget.TEXTURE_2D;
    }

    private static TextureFormat2 defaultFormat()
    {
        return TextureFormat2.RGBA8_UNORM;
    }

    private static boolean defaultPreInitialized()
    {
        return false;
    }

    public static TextureDescBuilder builder()
    {
        return new TextureDescBuilder();
    }

    /**
     * flags() copies usageFlags into a new EnumSet, so adding flags to the returned builder never
     * touches this description.
     */
    public TextureDescBuilder toBuilder()
    {
        return new TextureDescBuilder().flags( usageFlags ).width( width ).height( height ).depth( depth ).arrayLayers( arrayLayers ).mipLevels( mipLevels ).samples( samples ).dimension( dimension ).format( format ).uavFormat( uavFormat ).preInitialized( preInitialized );
    }

    // --- Accessors ------------------------------------------------------

    public Set<TextureUsage> getUsageFlags()
    {
        return usageFlags;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getDepth()
    {
        return depth;
    }

    public int getArrayLayers()
    {
        return arrayLayers;
    }

    public int getMipLevels()
    {
        return mipLevels;
    }

    public int getSamples()
    {
        return samples;
    }

    public TextureTarget getDimension()
    {
        return dimension;
    }

    public TextureFormat2 getFormat()
    {
        return format;
    }

    @Nullable
    public TextureFormat2 getUavFormat()
    {
        return uavFormat;
    }

    public boolean isPreInitialized()
    {
        return preInitialized;
    }

    /**
     * Every field takes part in equality, and hashCode() uses the same fields, so equal
     * descriptions hash alike.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( o == this ) return true;
        if ( !( o instanceof TextureDesc ) ) return false;
        TextureDesc other = (TextureDesc) o;
        if ( getWidth() != other.getWidth() ) return false;
        if ( getHeight() != other.getHeight() ) return false;
        if ( getDepth() != other.getDepth() ) return false;
        if ( getArrayLayers() != other.getArrayLayers() ) return false;
        if ( getMipLevels() != other.getMipLevels() ) return false;
        if ( getSamples() != other.getSamples() ) return false;
        if ( isPreInitialized() != other.isPreInitialized() ) return false;
        Object thisFlags = getUsageFlags();
        Object otherFlags = other.getUsageFlags();
        if ( thisFlags == null ? otherFlags != null : !thisFlags.equals( otherFlags ) ) return false;
        Object thisDimension = getDimension();
        Object otherDimension = other.getDimension();
        if ( thisDimension == null ? otherDimension != null : !thisDimension.equals( otherDimension ) ) return false;
        Object thisFormat = getFormat();
        Object otherFormat = other.getFormat();
        if ( thisFormat == null ? otherFormat != null : !thisFormat.equals( otherFormat ) ) return false;
        Object thisUavFormat = getUavFormat();
        Object otherUavFormat = other.getUavFormat();
        if ( thisUavFormat == null ? otherUavFormat != null : !thisUavFormat.equals( otherUavFormat ) ) return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + getWidth();
        result = result * PRIME + getHeight();
        result = result * PRIME + getDepth();
        result = result * PRIME + getArrayLayers();
        result = result * PRIME + getMipLevels();
        result = result * PRIME + getSamples();
        // Distinct constants keep true and false apart in the hash.
        result = result * PRIME + ( isPreInitialized() ? 79 : 97 );
        Object flags = getUsageFlags();
        result = result * PRIME + ( flags == null ? 43 : flags.hashCode() );
        Object dimension = getDimension();
        result = result * PRIME + ( dimension == null ? 43 : dimension.hashCode() );
        Object format = getFormat();
        result = result * PRIME + ( format == null ? 43 : format.hashCode() );
        Object uavFormat = getUavFormat();
        result = result * PRIME + ( uavFormat == null ? 43 : uavFormat.hashCode() );
        return result;
    }

    @Override
    public String toString()
    {
        return "RhiTextureDesc(flags=" + getUsageFlags() + ", width=" + getWidth() + ", height=" + getHeight() + ", depth=" + getDepth()
                + ", arrayLayers=" + getArrayLayers() + ", mipmapLevels=" + getMipLevels() + ", samples=" + getSamples() + ", dimension=" + getDimension()
                + ", format=" + getFormat() + ", uavFormat=" + getUavFormat() + ", preInitialized=" + isPreInitialized() + ")";
    }

    /**
     * Each optional field has a matching *Set flag, and build() substitutes the default for any
     * field never set. Width and height have no defaults and stay 0 unless set, so validate()
     * rejects them.
     */
    public static class TextureDescBuilder
    {
        private boolean flagsSet;
        private Set<TextureUsage> flags;
        private int width;
        private int height;
        private boolean depthSet;
        private int depth;
        private boolean arrayLayersSet;
        private int arrayLayers;
        private boolean mipLevelsSet;
        private int mipLevels;
        private boolean samplesSet;
        private int samples;
        private boolean dimensionSet;
        private TextureTarget dimension;
        private boolean formatSet;
        private TextureFormat2 format;
        private TextureFormat2 uavFormat;
        private boolean preInitializedSet;
        private boolean preInitialized;

        /**
         * Despite its name, this adds to the current flags and does not replace them.
         */
        private TextureDescBuilder flags( Set<TextureUsage> flags )
        {
            return addFlags( flags );
        }

        public TextureDescBuilder clearFlags()
        {
            // After clearing, the next add starts a fresh set. If nothing is added, build() uses
            // the empty default.
            this.flags = null;
            flagsSet = false;
            return this;
        }

        public TextureDescBuilder addFlags( Collection<TextureUsage> flags )
        {
            // The EnumSet is created on the first add after construction or clearFlags(). Later
            // adds extend it.
            if ( !flagsSet ) this.flags = EnumSet.noneOf( TextureUsage.class );
            flagsSet = true;
            this.flags.addAll( flags );
            return this;
        }

        public TextureDescBuilder addFlag( TextureUsage flag )
        {
            if ( !flagsSet ) this.flags = EnumSet.noneOf( TextureUsage.class );
            flagsSet = true;
            this.flags.add( flag );
            return this;
        }

        public TextureDescBuilder addFlagArray( TextureUsage... flags )
        {
            if ( !flagsSet ) this.flags = EnumSet.noneOf( TextureUsage.class );
            flagsSet = true;
            this.flags.addAll( Arrays.asList( flags ) );
            return this;
        }

        public TextureDescBuilder withUsage( TextureUsage... usages )
        {
            return addFlagArray( usages );
        }

        TextureDescBuilder()
        {

        }

        /**
         * Sets the texture width.
         *
         * @param width the width in pixels
         */
        public TextureDescBuilder width( int width )
        {
            this.width = width;
            return this;
        }

        /**
         * Sets the texture height.
         *
         * @param height the height in pixels
         */
        public TextureDescBuilder height( int height )
        {
            this.height = height;
            return this;
        }

        /**
         * Sets the texture depth (for 3D textures, or 1 for 2D/1D).
         *
         * @param depth the depth in pixels or slices
         */
        public TextureDescBuilder depth( int depth )
        {
            this.depth = depth;
            this.depthSet = true;
            return this;
        }

        /**
         * Sets the number of array layers.
         *
         * @param arrayLayers the number of array layers
         */
        public TextureDescBuilder arrayLayers( int arrayLayers )
        {
            this.arrayLayers = arrayLayers;
            this.arrayLayersSet = true;
            return this;
        }

        /**
         * Sets the number of MIP levels.
         *
         * @param mipmapLevels the number of MIP levels (1 = no MIPs)
         */
        public TextureDescBuilder mipLevels( int mipmapLevels )
        {
            this.mipLevels = mipmapLevels;
            this.mipLevelsSet = true;
            return this;
        }

        /**
         * Sets the number of samples for multisampling.
         *
         * @param samples the sample count (1, 2, 4, 8, or 16)
         */
        public TextureDescBuilder samples( int samples )
        {
            this.samples = samples;
            this.samplesSet = true;
            return this;
        }

        /**
         * Sets the texture dimensionality.
         *
         * @param dimension the desired dimension
         */
        public TextureDescBuilder dimension( TextureTarget dimension )
        {
            this.dimension = dimension;
            this.dimensionSet = true;
            return this;
        }

        /**
         * Sets the pixel format.
         *
         * @param format the desired pixel format
         */
        public TextureDescBuilder format( TextureFormat2 format )
        {
            this.format = format;
            this.formatSet = true;
            return this;
        }

        /**
         * Sets an optional UAV format override.
         *
         * @param uavFormat the UAV format override, or null
         */
        public TextureDescBuilder uavFormat( @Nullable TextureFormat2 uavFormat )
        {
            // uavFormat has no Set flag. Leaving it null means no override.
            this.uavFormat = uavFormat;
            return this;
        }

        /**
         * Sets whether the texture is pre-initialized.
         *
         * @param preInitialized true if the texture is pre-initialized
         */
        public TextureDescBuilder preInitialized( boolean preInitialized )
        {
            this.preInitialized = preInitialized;
            this.preInitializedSet = true;
            return this;
        }

        /**
         * build() does not call validate().
         */
        public TextureDesc build()
        {
            Set<TextureUsage> flags = this.flags;
            if ( !flagsSet ) flags = TextureDesc.emptyFlags();
            int depth = this.depth;
            if ( !depthSet ) depth = TextureDesc.defaultDepth();
            int arrayLayers = this.arrayLayers;
            if ( !arrayLayersSet ) arrayLayers = TextureDesc.defaultArrayLayers();
            int mipLevels = this.mipLevels;
            if ( !mipLevelsSet ) mipLevels = TextureDesc.defaultMipLevels();
            int samples = this.samples;
            if ( !samplesSet ) samples = TextureDesc.defaultSamples();
            TextureTarget dimension = this.dimension;
            if ( !dimensionSet ) dimension = TextureDesc.defaultDimension();
            TextureFormat2 format = this.format;
            if ( !formatSet ) format = TextureDesc.defaultFormat();
            boolean preInitialized = this.preInitialized;
            if ( !preInitializedSet ) preInitialized = TextureDesc.defaultPreInitialized();
            return new TextureDesc( flags, width, height, depth, arrayLayers, mipLevels, samples, dimension, format, uavFormat, preInitialized );
        }

        @Override
        public String toString()
        {
            return "RhiTextureDesc.RhiTextureDescBuilder(flags$value=" + this.flags + ", width=" + this.width + ", height=" + this.height + ", depth$value=" + this.depth + ", arrayLayers$value=" + this.arrayLayers + ", mipmapLevels$value=" + this.mipLevels + ", samples$value=" + this.samples + ", dimension$value=" + this.dimension + ", format$value=" + this.format + ", uavFormat=" + this.uavFormat + ", preInitialized$value=" + this.preInitialized + ")";
        }
    }
}
