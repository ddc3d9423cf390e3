/*
 * Base for named server icons. It stores the name returned by getName and fetches a Renderer
 * provider from GuiceServices at construction, for subclasses to use in render.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;

public abstract class AbstractServerIcon implements ServerIcon {
   private final String name;
   protected final Provider<Renderer> rendererProvider;

   public AbstractServerIcon(String name) {
      this.name = name;
      this.rendererProvider = GuiceServices.getProvider(Renderer.class);
   }

   @Override
   public String getName() {
      return this.name;
   }
}
