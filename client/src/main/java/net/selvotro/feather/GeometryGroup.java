/*
 * Bundles several geometry items into one IGeometryData with a single transparency flag; the list
 * reference is stored as passed in, and the material id is always 0.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import java.util.List;

public final class GeometryGroup implements IGeometryData {
   private final List<IGeometryData> items;
   private final boolean transparent;

   public GeometryGroup(List<IGeometryData> items, boolean transparent) {
      this.items = items;
      this.transparent = transparent;
   }

   public List<IGeometryData> getItems() {
      return this.items;
   }

   public long getMaterialUID() {
      return 0L;
   }

   public boolean isTransparent() {
      return this.transparent;
   }
}
