/*
 * Immutable text placement that pairs a style, a layer and formatted content with the transform
 * and offsets kept by Placement2. Changes go through Builder: edit and toBuilder seed a builder
 * from an existing placement, and build creates a new object instead of changing the old one. The
 * style decides both whether the placement is enabled and its sort key.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

import org.joml.Matrix4f;

public final class Placement extends Placement2 {
   public final ValueKey style;
   public final TextStyle2 layer;
   public final FormattedText content;
   /**
    * Precomputed from the style hash in the constructor, so getSortKey does no work per call.
    */
   private final int hashBase;

   public Placement(ValueKey style, Matrix4f matrix4f, float offsetX, float offsetY, FormattedText content, TextStyle2 layer) {
      // Every placement built through this constructor has a depth of 0.0F.
      super(matrix4f, offsetX, offsetY, 0.0F);
      this.style = style;
      this.layer = layer;
      this.content = content;
      // 31 * 31 = 961 is added to the style's hash in int arithmetic, so a hash of 5 gives 966;
      // equal style hashes give equal sort keys.
      this.hashBase = 31 * 31 + style.hashCode();
   }

   @Override
   public boolean isEnabled() {
      // Enabled only when the style's value has depth writes turned off.
      return !this.style.value.depthWriteEnable;
   }

   @Override
   public long getSortKey() {
      // Widening keeps the sign, and the mask clears the top bit, so a hashBase of -1 becomes
      // 9223372036854775807 and the key is never negative.
      return (long) this.hashBase & 9223372036854775807L;
   }

   public int getWidth() {
      return this.content.getWidth();
   }

   /**
    * This placement is left unchanged: the consumer edits a builder seeded from it, and a new
    * Placement is returned.
    */
   public Placement edit(Consumer<Placement.Builder> consumer) {
      Placement.Builder builder = new Placement.Builder(this);
      consumer.accept(builder);
      return builder.build();
   }

   public Placement.Builder toBuilder() {
      return new Placement.Builder(this);
   }

   public static class Builder {
      private ValueKey style;
      private Matrix4f transform;
      private float offsetX;
      private float offsetY;
      private FormattedText content;
      private TextStyle2 layer;

      /**
       * A fresh builder starts with the DEFAULT_PRIMARY style; transform, content and layer stay
       * null and both offsets stay 0 until set.
       */
      public Builder() {
         this.style = ValueKey.DEFAULT_PRIMARY;
      }

      /**
       * Copies every field, reading the offsets from Placement2's x and y.
       */
      public Builder(Placement placement) {
         this.style = placement.style;
         this.transform = placement.transform;
         this.offsetX = placement.x;
         this.offsetY = placement.y;
         this.content = placement.content;
         this.layer = placement.layer;
      }

      public Placement.Builder setStyle(ValueKey style) {
         this.style = style;
         return this;
      }

      public Placement.Builder setTransform(Matrix4f matrix4f) {
         this.transform = matrix4f;
         return this;
      }

      public Placement.Builder setOffsetX(float f) {
         this.offsetX = f;
         return this;
      }

      public Placement.Builder setOffsetY(float f) {
         this.offsetY = f;
         return this;
      }

      public Placement.Builder setContent(FormattedText content) {
         this.content = content;
         return this;
      }

      /**
       * setContent, setText, setTextComponent and setOrderedText all overwrite the same content
       * field, so the last call wins.
       */
      public Placement.Builder setText(String string) {
         this.content = FormattedText.fromString(string);
         return this;
      }

      public Placement.Builder setTextComponent(class_2561 text) {
         this.content = FormattedText.fromComponent(text);
         return this;
      }

      public Placement.Builder setOrderedText(class_5481 orderedText) {
         this.content = FormattedText.fromOrdered(orderedText);
         return this;
      }

      public Placement.Builder setLayer(TextStyle2 layer) {
         this.layer = layer;
         return this;
      }

      public Placement build() {
         return new Placement(this.style, this.transform, this.offsetX, this.offsetY, this.content, this.layer);
      }
   }
}
