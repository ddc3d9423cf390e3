package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;

/**
 * Direct backend operations for buffer and texture transfers.
 */
@NotNullByDefault
@ApiStatus.NonExtendable
public interface DrawCommandFactory {

    // ==================================================================================================
    // Buffer Operations
    // ==================================================================================================

    /**
     * Writes data from a CPU byte buffer to a GPU buffer.
     *
     * @param target GPU buffer handle to write to
     * @param sourceData source buffer with data to upload
     */
    @Contract("_,_->new")
    TransferFuture create(BufferView target, ByteBuffer sourceData);

    /**
     * Copies data between two GPU buffers.
     *
     * @param source GPU buffer handle to copy from
     * @param target GPU buffer handle to copy to
     */
    @Contract("_,_->new")
    TransferFuture create(BufferView source, BufferView target);

    // ==================================================================================================
    // Texture Operations
    // ==================================================================================================

    /**
     * Copies data from a texture to a GPU buffer.
     *
     * @param source texture handle to copy from
     * @param target GPU buffer handle to copy to
     * @param descriptor texture region and format to copy
     */
    @Contract("_,_,_->new")
    TransferFuture create(RhiTexture source, BufferView target, RhiTextureToBufferCopyDesc descriptor);

    /**
     * Writes CPU data to a texture.
     *
     * @param target texture handle to write to
     * @param descriptor upload region and format
     * @param sourceData source buffer with texture data
     */
    @Contract("_,_,_->new")
    TransferFuture create(RhiTexture target, RhiTextureUploadDesc descriptor, ByteBuffer sourceData);

    /**
     * Copies data between two textures.
     *
     * @param source texture handle to copy from
     * @param target texture handle to copy to
     * @param descriptor copy region and format
     */
    @Contract("_,_,_->new")
    TransferFuture create(RhiTexture source, RhiTexture target, RhiTextureCopyDesc descriptor) throws ConfigException;

    /**
     * Blits data between two textures.
     *
     * @param source texture handle to copy from
     * @param target texture handle to copy to
     * @param descriptor blit region and format
     */
    @Contract("_,_,_->new")
    TransferFuture create(RhiTexture source, RhiTexture target, RhiTextureBlitDesc descriptor) throws ConfigException;

    // ==================================================================================================
    // Present Operations
    // ==================================================================================================

    /**
     * Creates a view over the given texture.
     *
     * @param source texture to create a view over.
     * @return handle to the view
     */
    @Contract("_->new")
    TransferFuture createView(RhiTexture source);

    // ==================================================================================================
    // Lifecycle Operations
    // ==================================================================================================

    /**
     * Submits all recorded commands for execution.
     */
    void submit();

    /**
     * Lifecycle call grouped with submit and dispose. Every create overload above returns a new
     * TransferFuture per call. Only the texture copy and blit overloads declare ConfigException;
     * buffer transfers and uploads declare no checked exception.
     */
    void finish();

    /**
     * Last of the lifecycle operations. The interface is marked NonExtendable, so it is not meant
     * to be implemented by client code.
     */
    void dispose();

}
