/*
 * Base for choosing a renderer per cosmetic: subclasses decide through canRender and a nullable
 * getRenderer, using two String-keyed maps they share.
 */
package net.selvotro.feather;

import com.google.common.collect.Maps;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class ModelRendererCache<TModelRenderer extends EmoteRenderer, TModel extends ModelAsset> {
  protected final Map<String, TModelRenderer> renderers = Maps.newHashMap();
  /**
   * Filled by subclasses alongside renderers.
   */
  protected final Map<String, Boolean> flags = Maps.newHashMap();

  public abstract boolean canRender(Cosmetic cosmetic);

  @Nullable
  public abstract TModelRenderer getRenderer(Cosmetic cosmetic);
}
