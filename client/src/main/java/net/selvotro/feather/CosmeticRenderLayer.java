/*
 * Draws one cosmetic's meshes onto a player model as a PlayerRenderCallback. Its
 * ItemMeshCosmeticsModel is built from the CosmeticItem in the constructor. It holds the loaded
 * state, the cached Atlas, the pairs of mesh and anchor, and the metadata. renderPlayer moves each
 * mesh to its ModelAnchor on the player model and binds the atlas sprite, and nothing is drawn
 * until the model reports loaded.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmeticRenderLayer implements PlayerRenderCallback
{
    private final CosmeticItem module;
    private final ItemMeshCosmeticsModel renderState;

    public CosmeticRenderLayer( CosmeticItem module )
    {
        this.module = module;

        this.renderState = new ItemMeshCosmeticsModel( module );
    }

    @Override
    public ItemMeshCosmeticsModel getSettings() {
        return renderState;
    }

    public void renderModel( @NotNull TerrainMesh mesh, @NotNull Atlas atlas, int light )
    {
        // Checked again here because renderModel is public and can be called outside renderPlayer.
        if ( ! this.renderState.isLoaded() )
            return;

        mesh.bindSprite( atlas, light );
    }

    @Override
    public void renderPlayer( class_591 model, @NotNull AnimatableItem entityRenderer,
                              @Nullable class_742 player, @NotNull class_4587 ps, @NotNull class_4597 buffer, int light,
                              float playerYaw )
    {
        final Atlas cachedData = this.renderState.getCachedData();

        // Both checks are needed: a loaded state without a cached atlas still skips the frame.
        if ( ! this.renderState.isLoaded() || cachedData == null )
            return;

        // popGroup at the end receives the same formatted label, so a change here must be made
        // there too.
        Profiler.pushGroup( String.format( "Rendering %s", this.module.getName() ) );

        RenderMatrices.pushPose( ps );
        RenderMatrices.pushStack();
        // Flips X and Y first, then offsets Y by -1.5 in the flipped space before any anchor
        // transform.
        RenderMatrices.scale( -1, -1, 1 );
        RenderMatrices.translate( 0, -1.5F, 0 );

        for ( Pair2<TerrainMesh, ModelAnchor> binding : this.renderState.getAnchorBindings() )
        {
            TerrainMesh mesh = binding.getFirst();
            ModelAnchor anchor = binding.getSecond();

            // Each pair gets its own push and pop, so one anchor's transform does not carry into
            // the next.
            RenderMatrices.pushStack();

            // Apply translations to model
            PlayerModelTransforms.applyModelPartTransform( entityRenderer, anchor, model, (PlayerExtension) player );

            // Apply the anchor's offset when a player is present
            if ( player instanceof class_742 )
                PlayerModelTransforms.applyBodyItemOffset( anchor, player );

            // 0.0625 is 1/16, so 16 mesh units span one unit of the transformed pose.
            RenderMatrices.scale( 0.0625f, 0.0625f, 0.0625f );

            this.renderModel( mesh, cachedData, light );

            RenderMatrices.popStack();
        }

        // Pops in the reverse order of the pushes at the top: the stack first, then the pose.
        RenderMatrices.popStack();
        RenderMatrices.popPose();

        Profiler.popGroup(String.format( "Rendering %s", this.module.getName() ));
    }

    @Override
    public boolean isEnabled() {
        return this.renderState.isLoaded();
    }

    @Override
    public @org.jetbrains.annotations.Nullable HeldItemConfig getModelPart() {
        return  this.renderState.metadata;
    }
}
