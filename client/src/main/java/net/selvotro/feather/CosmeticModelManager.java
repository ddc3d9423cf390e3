/*
 * Decides per cosmetic whether a mesh model can be drawn and lazily creates one shared
 * MeshCosmetic renderer per slug. canRender checks for the model file once and caches the answer
 * in the inherited flags map under the slug. loadModel, which getRenderer delegates to, builds a
 * renderer into the inherited renderers map.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public class CosmeticModelManager extends ModelRendererCache<MeshCosmetic, MeshCosmeticsModel> {
   @Override
   public boolean canRender(Cosmetic cosmetic) {
      if (cosmetic == null) {
         return false;
      } else {
         // A cached answer is reused, so a model file added after the first check is not seen
         // while the slug's flag stays in the map.
         boolean isSupported = this.flags.containsKey(cosmetic.getSlug());
         if (isSupported) {
            return this.flags.get(cosmetic.getSlug());
         } else if (!cosmetic.getIcon().hasModel()) {
            this.flags.put(cosmetic.getSlug(), false);
            return false;
         } else {
            Path base = CosmeticsInitializer.cosmeticsPath(cosmetic.getIcon());
            // The file name prefers the title over the slug, but the cache key stays the slug: a
            // cosmetic titled "Halo" is looked for at <cosmetics path>/Halo.obj.
            String slug = cosmetic.getTitle() != null ? cosmetic.getTitle() : cosmetic.getSlug();
            Path modelPath = base.resolve(slug + ".obj");
            boolean isModelSupported = modelPath.toFile().exists();
            this.flags.put(cosmetic.getSlug(), isModelSupported);
            return isModelSupported;
         }
      }
   }

   @Nullable
   public MeshCosmetic loadModel(Cosmetic cosmetic) {
      // Only the icon's hasModel is checked here, not the file check that canRender does, and
      // computeIfAbsent keeps one renderer per slug after the first call.
      return !cosmetic.getIcon().hasModel() ? null : this.renderers.computeIfAbsent(cosmetic.getSlug(), (c) -> {
         return new MeshCosmetic(cosmetic);
      });
   }

   @Override
   @Nullable
   public MeshCosmetic getRenderer(Cosmetic cosmetic) {
      return this.loadModel(cosmetic);
   }
}
