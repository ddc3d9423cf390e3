/*
 * Text draw item holding a style key, formatted text, a TextStyle2 and the position kept by
 * AbstractValueEvaluator. Each construction is reported through SceneData.recordCreation.
 * Translucency follows the style's depthWriteEnable flag, and the nested Builder copies a label's
 * fields so that a variant can be built without touching the original.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public final class StyledLabel extends AbstractValueEvaluator implements Geometry, SceneData {
    public final HashedKey style;
    public final TextStyle2 action;
    public final FormattedText text;
    private final int hash;

    public StyledLabel(HashedKey style, MatrixHolder matrix, float x, float y, FormattedText text, TextStyle2 action) {
        // Shorthand constructor that places the label at z 0.
        this(style, matrix, x, y, 0.0f, text, action);
    }

    public StyledLabel(HashedKey style, MatrixHolder matrix, float x, float y, float z, FormattedText text, TextStyle2 action) {
        super(matrix, x, y, z);
        SceneData.recordCreation(this);
        this.style = style;
        this.action = action;
        this.text = text;
        // The hash depends only on style, so labels with equal styles share a sort key whatever
        // their text or position.
        this.hash = 31 * 31 + style.hashCode();
    }

    @Override
    public boolean isTranslucent() {
        // A style that writes depth counts as opaque, and one that does not counts as translucent.
        return !this.style.value.depthWriteEnable;
    }

    @Override
    public long sortKey() {
        // The int hash is sign-extended to long, and masking off bit 63 makes the key
        // non-negative. For example, a hash of -1 becomes 0x7FFFFFFFFFFFFFFF.
        return (long) this.hash & Long.MAX_VALUE;
    }

    public int getWidth() {
        return this.text.getWidth();
    }

    /**
     * Seeds a builder from this label, lets the consumer change it, and returns a new label,
     * leaving this one unchanged.
     */
    public StyledLabel build(Consumer<Builder> consumer) {
        Builder builder = new Builder(this);
        consumer.accept(builder);
        return builder.build();
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * The default style is PRIMARY. The z of a copied label is carried, and is 0 for a new builder.
     */
    public static class Builder {
        private HashedKey style = HashedKey.PRIMARY;
        private MatrixHolder evaluator;
        private float valueX;
        private float valueY;
        private float valueZ;
        private FormattedText text;
        private TextStyle2 action;

        public Builder() {
        }

        /**
         * Copies every field, including evaluator and position, so an unedited build reproduces
         * the label.
         */
        public Builder(StyledLabel label) {
            this.style = label.style;
            this.evaluator = label.evaluator;
            this.valueX = label.valueX;
            this.valueY = label.valueY;
            this.valueZ = label.valueZ;
            this.text = label.text;
            this.action = label.action;
        }

        public Builder setStyle(HashedKey style) {
            this.style = style;
            return this;
        }

        public Builder setEvaluator(MatrixHolder evaluator) {
            this.evaluator = evaluator;
            return this;
        }

        public Builder setValueX(float valueX) {
            this.valueX = valueX;
            return this;
        }

        public Builder setValueY(float valueY) {
            this.valueY = valueY;
            return this;
        }

        public Builder setText(FormattedText text) {
            this.text = text;
            return this;
        }

        /**
         * String, component and ordered-text inputs are converted to FormattedText immediately.
         */
        public Builder setText(String s) {
            this.text = FormattedText.fromString(s);
            return this;
        }

        public Builder setText(class_2561 class_) {
            this.text = FormattedText.fromComponent(class_);
            return this;
        }

        public Builder setText(class_5481 class_) {
            this.text = FormattedText.fromOrdered(class_);
            return this;
        }

        public Builder setAction(TextStyle2 action) {
            this.action = action;
            return this;
        }

        public StyledLabel build() {
            // Every field is passed as it stands, so a builder made with the no-argument
            // constructor passes a null evaluator, text and action unless they were set.
            return new StyledLabel(this.style, this.evaluator, this.valueX, this.valueY, this.valueZ, this.text, this.action);
        }
    }
}
