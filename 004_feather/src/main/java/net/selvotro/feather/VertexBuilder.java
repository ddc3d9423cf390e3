/*
 * Collects one vertex's attributes in mutable fields through chained setters, then writes them
 * into a class_287 builder using a per-format writer. Positions can be stored as given,
 * transformed by a supplied matrix or Transform, or transformed by the current pose from
 * ErrorGuard. Normals can be transformed by the pose entry's method_23762 matrix. A writer is
 * bound to a format by storing a FormatImplementation on the VertexFormat through
 * FormatImplementationAccessor. FormatType constants bind their own formats when the enum
 * initializes, and registerAllFormats adds the Iris formats when Iris is loaded. end2 fetches the
 * writer through the builder and throws if none is found.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Consumer;

import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class VertexBuilder {

    /**
     * Reused by positionWorld and positionTransformed so that no vector is allocated per vertex;
     * fields are overwritten, never cleared, between vertices.
     */
    private final Vector4f scratchVector = new Vector4f();
    /**
     * Package-private so the FormatType writers can read the attribute fields directly.
     */
    float x;
    float y;
    float z;
    int red;
    int green;
    int blue;
    int alpha;
    float u;
    float v;
    float normalX;
    float normalY;
    float normalZ;
    int overlay;
    int light;

    /**
     * The builder is cast to VertexFormatAccessor to find its writer. A missing writer throws a
     * WishException naming the Minecraft format, so an unregistered format fails instead of
     * emitting nothing.
     */
    public void end2(final class_287 builder) {
        final FormatImplementation formatImplementation = ((VertexFormatAccessor) builder).feather$getFormatImplementation();
        if (formatImplementation == null) {
            throw new Check.WishException("Vertex", "Unregistered format: {}", ((VertexFormatAccessor) builder).feather$getMinecraftFormat().toString());
        }
        formatImplementation.end(builder, this);
    }

    /**
     * Same as positionWorld(true, ...), so the current GUI pose or ErrorGuard matrix is always
     * applied.
     */
    public VertexBuilder position(final float x, final float y, final float z) {
        this.positionWorld(true, x, y, z);
        return this;
    }

    /**
     * Starts as (0, 1, 0) and is overwritten in place on every normal() call.
     */
    private final Vector3f normal = new Vector3f(0.0F, 1.0F, 0.0F);

    /**
     * When transformed is true and the pose stack and its top entry are both non-null, the vector
     * goes through MatrixMath.transformVector with that entry's method_23762 matrix. In every
     * other case the input is stored unchanged.
     */
    public VertexBuilder normal(boolean transformed, final float x, final float y, final float z) {
        this.normal.set(x, y, z);
        Vector3f result = this.normal;
        if (transformed) {
            final class_4587 poseStack = ErrorGuard.peekPoseStack();
            if (poseStack != null && poseStack.method_23760() != null) {
                result = MatrixUtils.MatrixMath.transformVector(poseStack.method_23760().method_23762(), this.normal);
            }
        }
        return this.setNormal(result.x(), result.y(), result.z());
    }

    public VertexBuilder setNormal(final float normalX, final float normalY, final float normalZ) {
        this.normalX = normalX;
        this.normalY = normalY;
        this.normalZ = normalZ;
        return this;
    }

    public VertexBuilder positionByTransform(final Transform transform, final float x, final float y, final float z) {
        final Vector3f result = transform.transformPoint(x, y, z);
        this.x = result.x();
        this.y = result.y();
        this.z = result.z();
        return this;
    }

    /**
     * For a 2D holder, x and y go through the 3x2 matrix and z comes from mapZ(x, y, z). Otherwise
     * all three coordinates go through the 4x4 matrix. Each call allocates a new result vector.
     */
    public VertexBuilder positionByPose(final MatrixHolder guiTransform, final float x, final float y, final float z) {
        if (guiTransform.is2D()) {
            final Vector2f result = new Vector2f();
            guiTransform.getMat3x2().transformPosition(x, y, result);
            this.x = result.x();
            this.y = result.y();
            this.z = guiTransform.mapZ(x, y, z);
            return this;
        }
        final Vector3f result = new Vector3f();
        guiTransform.getMat4().transformPosition(x, y, z, result);
        this.x = result.x();
        this.y = result.y();
        this.z = result.z();
        return this;
    }

    /**
     * With world false, the coordinates are stored as given. Otherwise the point is multiplied by
     * ErrorGuard.getMatrix() with w = 1, so translation applies, and the resulting w is dropped
     * without dividing.
     */
    public VertexBuilder positionWorld(final boolean world, final float x, final float y, final float z) {
        if (!world) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
        // A GUI pose stack takes precedence over ErrorGuard.getMatrix(). Only x and y are
        // transformed, and z is replaced by the delegate's depth, so a z argument of 5 is ignored.
        if (ErrorGuard.peekPoseStack() instanceof GuiPoseStack) {
            final GuiPoseStack guiStack = (GuiPoseStack) ErrorGuard.peekPoseStack();
            final Vector2f result = new Vector2f();
            guiStack.getDelegate().getPoseMatrix().transformPosition(x, y, result);
            this.x = result.x();
            this.y = result.y();
            this.z = guiStack.getDelegate().getDepth();
            return this;
        }
        final Matrix4f matrix = ErrorGuard.getMatrix();
        this.scratchVector.set(x, y, z, 1.0F);
        matrix.transform(this.scratchVector);
        this.x = this.scratchVector.x();
        this.y = this.scratchVector.y();
        this.z = this.scratchVector.z();
        return this;
    }

    public VertexBuilder positionTransformed(final Matrix4f matrix, final float x, final float y, final float z) {
        this.scratchVector.set(x, y, z, 1.0F);
        matrix.transform(this.scratchVector);
        this.x = this.scratchVector.x();
        this.y = this.scratchVector.y();
        this.z = this.scratchVector.z();
        return this;
    }

    /**
     * Unpacks ARGB. For 0x80FF2010: red = 255, green = 0x20 = 32, blue = 0x10 = 16, and alpha =
     * 128, because & 255 removes the sign that >> 24 carries from the top bit.
     */
    public VertexBuilder color(final int argb) {
        return this.color(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >> 24 & 255);
    }

    /**
     * Values are stored as given, with no clamping to 0 to 255.
     */
    public VertexBuilder color(final int red, final int green, final int blue, final int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        return this;
    }

    public VertexBuilder uv(final float u, final float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public VertexBuilder overlay(final int overlay) {
        this.overlay = overlay;
        return this;
    }

    public VertexBuilder light(final int light) {
        this.light = light;
        return this;
    }

    public int getLight() {
        return this.light;
    }

    public float getNormalX() {
        return this.normalX;
    }

    public float getNormalY() {
        return this.normalY;
    }

    public float getNormalZ() {
        return this.normalZ;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getZ() {
        return this.z;
    }

    public float getU() {
        return this.u;
    }

    public float getV() {
        return this.v;
    }

    public int getRed() {
        return this.red;
    }

    public int getGreen() {
        return this.green;
    }

    public int getBlue() {
        return this.blue;
    }

    public int getAlpha() {
        return this.alpha;
    }

    /**
     * Touching FormatType here initializes the enum, whose constructors already bind all nine
     * formats; these two calls then rebind field_1590 and field_1580 to the same writers.
     */
    public static void registerBaseFormats() {
        registerFormat(class_290.field_1590, FormatType.BLOCK);
        registerFormat(class_290.field_1580, FormatType.NEW_ENTITY);
    }

    /**
     * Iris formats are bound first, then the base formats. A null format returned by
     * IrisVertexFormatHolder is skipped by registerFormat.
     */
    public static void registerAllFormats() {
        if (IrisCompat.isIrisLoaded()) {
            registerFormat(IrisCompat.IrisVertexFormatHolder.getTerrainFormat(), FormatType.BLOCK);
            registerFormat(IrisCompat.IrisVertexFormatHolder.getEntityFormat(), FormatType.NEW_ENTITY);
            registerFormat(IrisCompat.IrisVertexFormatHolder.getGlyphFormat(), FormatType.POSITION_COLOR_TEX_LIGHTMAP);
        }
        registerBaseFormats();
    }

    public static void registerFormat(final VertexFormat format, final FormatType formatType) {
        registerFormat(format, formatType.formatImplementation);
    }

    /**
     * A null format is ignored. Registering the same format again replaces its earlier writer.
     */
    public static void registerFormat(final VertexFormat format, final FormatImplementation formatImplementation) {
        if (format == null) {
            return;
        }
        ((FormatImplementationAccessor) format).feather$setFormatImplementation(formatImplementation);
    }

    @FunctionalInterface
    public interface FormatImplementation {

        void end(class_287 builder, VertexBuilder vertex);

    }

    /**
     * Each of the nine constants pairs a vanilla format with a writer and registers the pair in
     * its constructor. Every writer first emits the position through EmitHelper, then calls the
     * other attribute setters in the order shown.
     */
    public enum FormatType {

        POSITION_COLOR_NORMAL(class_290.field_29337, (builder, vertex) -> EmitHelper.emitWith(builder, vertex.x, vertex.y, vertex.z, consumer -> consumer.method_1336(vertex.red, vertex.green, vertex.blue, vertex.alpha).method_22914(vertex.normalX, vertex.normalY, vertex.normalZ))),
        POSITION_COLOR_TEX_LIGHTMAP(class_290.field_20888, FormatType::POSITION_COLOR_TEX_LIGHTMAP_CONSUMER),
        NEW_ENTITY(class_290.field_1580, FormatType::NEW_ENTITY_CONSUMER),
        BLOCK(class_290.field_1590, FormatType::BLOCK_CONSUMER),
        POSITION(class_290.field_1592, (builder, vertex) -> EmitHelper.emit(builder, vertex.x, vertex.y, vertex.z)),
        POSITION_COLOR(class_290.field_1576, (builder, vertex) -> EmitHelper.emitWith(builder, vertex.x, vertex.y, vertex.z, consumer -> consumer.method_1336(vertex.red, vertex.green, vertex.blue, vertex.alpha))),
        POSITION_TEX(class_290.field_1585, (builder, vertex) -> EmitHelper.emitWith(builder, vertex.x, vertex.y, vertex.z, consumer -> consumer.method_22913(vertex.u, vertex.v))),
        POSITION_TEX_COLOR(class_290.field_1575, (builder, vertex) -> EmitHelper.emitWith(builder, vertex.x, vertex.y, vertex.z, consumer -> consumer.method_22913(vertex.u, vertex.v).method_1336(vertex.red, vertex.green, vertex.blue, vertex.alpha))),
        POSITION_TEX_COLOR_NORMAL(class_290.field_1577, (builder, vertex) -> EmitHelper.emitWith(builder, vertex.x, vertex.y, vertex.z, consumer -> consumer.method_22913(vertex.u, vertex.v).method_1336(vertex.red, vertex.green, vertex.blue, vertex.alpha).method_22914(vertex.normalX, vertex.normalY, vertex.normalZ)));

        final FormatImplementation formatImplementation;

        FormatType(final VertexFormat format, final FormatImplementation formatImplementation) {
            this.formatImplementation = formatImplementation;

            VertexBuilder.registerFormat(format, formatImplementation);
        }

        public void end(final class_287 builder, final VertexBuilder vertex) {
            this.formatImplementation.end(builder, vertex);
        }

        /**
         * Writes color, uv, light and normal, but not overlay.
         */
        private static void BLOCK_CONSUMER(final class_287 builder, final VertexBuilder vertex) {
            EmitHelper.emitWith(builder, vertex.x, vertex.y, vertex.z, consumer -> {
                consumer.method_1336(vertex.red, vertex.green, vertex.blue, vertex.alpha).method_22913(vertex.u, vertex.v);
                consumer.method_60803(vertex.light);
                consumer.method_22914(vertex.normalX, vertex.normalY, vertex.normalZ);
            });
        }

        private static void POSITION_COLOR_TEX_LIGHTMAP_CONSUMER(final class_287 builder, final VertexBuilder vertex) {
            EmitHelper.emitWith(builder, vertex.x, vertex.y, vertex.z, consumer2 -> consumer2.method_1336(vertex.red, vertex.green, vertex.blue, vertex.alpha).method_22913(vertex.u, vertex.v).method_60803(vertex.light));
        }

        /**
         * Packs color into one int with ColorUtil.packColor for method_39415, unlike the other
         * writers, which pass four ints to method_1336. It also writes overlay.
         */
        private static void NEW_ENTITY_CONSUMER(final class_287 builder, final VertexBuilder vertex) {
            EmitHelper.emitWith(builder, vertex.x, vertex.y, vertex.z, consumer -> {
                consumer.method_39415(ColorUtil.packColor(vertex.red, vertex.green, vertex.blue, vertex.alpha));
                consumer.method_22913(vertex.u, vertex.v);
                consumer.method_22922(vertex.overlay);
                consumer.method_60803(vertex.light);
                consumer.method_22914(vertex.normalX, vertex.normalY, vertex.normalZ);
            });
        }

    }

    /**
     * Every helper returns the same consumer it received. The plain variants start the vertex with
     * method_22912, while emitTransformed uses method_22918 with a matrix.
     */
    public static class EmitHelper {

        public static class_4588 emit(final class_4588 vertexConsumer, final float x, final float y, final float z) {
            vertexConsumer.method_22912(x, y, z);
            return vertexConsumer;
        }

        public static class_4588 emitWith(final class_4588 vertexConsumer, final float x, final float y, final float z, final Consumer<class_4588> consumer) {
            vertexConsumer.method_22912(x, y, z);
            consumer.accept(vertexConsumer);
            return vertexConsumer;
        }

        public static class_4588 emitTransformed(final class_4588 vertexConsumer, final Matrix4f matrix4f, final float x, final float y, final float z, final Consumer<class_4588> consumer) {
            vertexConsumer.method_22918(matrix4f, x, y, z);
            consumer.accept(vertexConsumer);
            return vertexConsumer;
        }

        /**
         * Uses the pose's method_23761 matrix as the matrix for emitTransformed.
         */
        public static class_4588 emitWithPose(final class_4588 vertexConsumer, final class_4587.class_4665 pose, final float x, final float y, final float z, final Consumer<class_4588> consumer) {
            return emitTransformed(vertexConsumer, pose.method_23761(), x, y, z, consumer);
        }
    }

}
