/*
 * An atlas entry whose placement can move. It keeps a replaceable slot and allocation id, forwards
 * size and texture-coordinate queries to the current slot, and carries a cost and an optional
 * untyped payload. reassign swaps the id and the slot together and flags the entry for update, so
 * later queries read from the new slot.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public abstract class CacheEntry<K> extends AtlasEntry<K> {
   private int allocId;
   private AtlasSlot owner;
   private int cost = 1;
   @Nullable
   private Object userData;

   /**
    * The slot also goes to the superclass, but every getter here reads the owner field, which
    * reassign can replace.
    */
   protected CacheEntry(AtlasSlot owner, K identityKey, int allocId) {
      super(owner, identityKey);
      this.owner = owner;
      this.allocId = allocId;
   }

   @Override
   public AtlasSlot getSlot() {
      return this.owner;
   }

   @Override
   public int getWidth() {
      return this.owner.getWidth();
   }

   @Override
   public int getHeight() {
      return this.owner.getSlot();
   }

   @Override
   public float getU() {
      return this.owner.getU();
   }

   @Override
   public float getV() {
      return this.owner.getV();
   }

   @Override
   public float getTextureWidth() {
      return this.owner.getTextureWidth();
   }

   @Override
   public float getTextureHeight() {
      return this.owner.getTextureHeight();
   }

   /**
    * The id and the slot always change together; markNeedsUpdate then tells the base entry that
    * its placement changed.
    */
   public void reassign(int allocId, AtlasSlot owner) {
      this.allocId = allocId;
      this.owner = owner;
      this.markNeedsUpdate();
   }

   public int getAllocId() {
      return this.allocId;
   }

   public int getCost() {
      return this.cost;
   }

   /**
    * Values below 1 are raised to 1, so setCost(0) and setCost(-5) both store 1.
    */
   public void setCost(int cost) {
      this.cost = Math.max(1, cost);
   }

   @Nullable
   public <T> T getUserData() {
      return (T)this.userData;
   }

   public void setUserData(@Nullable Object userData) {
      this.userData = userData;
   }

   public void clearUserData() {
      this.userData = null;
   }

   /**
    * Any negative id, such as -1, counts as not allocated.
    */
   public boolean isAllocated() {
      return this.allocId >= 0;
   }

   @Override
   public String toString() {
      return this.getClass().getSimpleName()
         + "{key="
         + this.getIdentityKey()
         + ", allocId="
         + this.allocId
         + ", ready="
         + this.isReady()
         + ", cost="
         + this.cost
         + "}";
   }
}
