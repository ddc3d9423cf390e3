/*
 * Collects one vertex's position, color, texture, normal, overlay and light through chained
 * setters; finish then hands the builder to the FormatWriter bound to the target buffer's vertex
 * format. Writers are stored on VertexFormat objects through FormatHolder: each VertexFormatType
 * constant binds its own vanilla format when the enum loads, and registerFormats adds Iris formats
 * when IrisSupport reports Iris as loaded. Position setters can transform their input through the
 * current model matrix, a given matrix, a pose holder or a DrawTransform before storing it. A
 * builder is reused by setting its fields again, since nothing resets them between vertices.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Consumer;

import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Holds the data of one vertex and writes it to a {@link class_287} through the format
 * implementation registered for the buffer's vertex format.
 */
public class VertexBuilder {

    /**
     * Static and shared by every builder: the position setters fill it, transform it in place and
     * read it back at once, so it holds nothing between calls.
     */
    private static final Vector4f scratchVector = new Vector4f();

    /**
     * Package-private so the enum writers read them directly; the setters store values as given,
     * with no clamping.
     */
    float posX, posY, posZ;
    int colorR, colorG, colorB, colorA;
    float texU, texV;
    float normalX, normalY, normalZ;
    int overlay;
    int light;

    /**
     * The buffer must implement FormatAccessor. A format with no bound writer throws
     * FeatherException naming the format; otherwise the writer emits the stored fields.
     */
    public void finish(class_287 buffer) {
        FormatWriter formatWriter = ((FormatAccessor) buffer).feather$getFormatImplementation();

        if (formatWriter == null) {
            throw new FeatherLog.FeatherException("Vertex", "Unregistered format: {}", ((FormatAccessor) buffer).feather$getMinecraftFormat().toString());
        }

        formatWriter.end(buffer, this);
    }

    public VertexBuilder transformedPosition(float x, float y, float z) {
        return this.position(true, x, y, z);
    }

    /**
     * Per-builder holder for the untransformed normal; it starts as (0, 1, 0) but is overwritten
     * by each normal call.
     */
    private final Vector3f normalVector = new Vector3f(0, 1, 0);

    /**
     * Without transform the normal is stored as given. With it, the normal goes through the matrix
     * that method_23762 returns for the top pose, and the result is stored without being
     * normalized.
     */
    public VertexBuilder normal(boolean transform, float x, float y, float z) {
        normalVector.set(x, y, z);
        Vector3f n = normalVector;

        if (transform) {
            n = MatrixUtils.MatrixAccessors.transformVector(RenderMatrices.peekPose().method_23760().method_23762(), normalVector);
        }

        return this.normalRaw(n.x(), n.y(), n.z());
    }

    public VertexBuilder normalRaw(float x, float y, float z) {
        this.normalX = x;
        this.normalY = y;
        this.normalZ = z;

        return this;
    }

    /**
     * Stores whatever the DrawTransform returns, with no further matrix applied.
     */
    public VertexBuilder positionVia(DrawTransform drawTransform, float x, float y, float z) {
        var vector3f = drawTransform.transformVector(x, y, z);

        this.posX = vector3f.x();
        this.posY = vector3f.y();
        this.posZ = vector3f.z();

        return this;
    }

    /**
     * Uses w = 1 so the matrix translation applies: a model matrix that translates by (5, 0, 0)
     * stores (1, 2, 3) as (6, 2, 3). The resulting w is not divided out.
     */
    public VertexBuilder position(boolean transform, float x, float y, float z) {
        if (transform) {
            Matrix4f modelMat = RenderMatrices.currentModelMatrix();

            scratchVector.set(x, y, z, 1.0F);
            modelMat.transform(scratchVector);

            x = scratchVector.x();
            y = scratchVector.y();
            z = scratchVector.z();
        }

        this.posX = x;
        this.posY = y;
        this.posZ = z;

        return this;
    }

    /**
     * Same as the transforming branch above, but with the caller's matrix.
     */
    public VertexBuilder position(Matrix4f matrix, float x, float y, float z) {
        scratchVector.set(x, y, z, 1.0F);

        matrix.transform(scratchVector);

        this.posX = scratchVector.x();
        this.posY = scratchVector.y();
        this.posZ = scratchVector.z();

        return this;
    }

    /**
     * A 2D transform maps x and y through its matrix and adds its depth to z; a 3D one uses its
     * matrix as the overload above does.
     */
    public VertexBuilder positionByPose(MatrixHolder transform, float x, float y, float z) {
        return this.position(transform.is2D() ? MatrixHolder.toMat4(transform.getMat3x2(), transform.getDepth()) : transform.getMat4(), x, y, z);
    }

    /**
     * Reads the int as ARGB: 0x80FF2000 gives r 255, g 32, b 0 and a 128. The & 0xFF on alpha
     * drops the sign bits that >> copies in for negative colors.
     */
    public VertexBuilder colorPacked(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int a = (color >> 24) & 0xFF;

        return this.color(r, g, b, a);
    }

    /**
     * Channels are stored as given; nothing checks that they lie in 0..255.
     */
    public VertexBuilder color(int r, int g, int b, int a) {
        this.colorR = r;
        this.colorG = g;
        this.colorB = b;
        this.colorA = a;

        return this;
    }

    public VertexBuilder texture(float u, float v) {
        this.texU = u;
        this.texV = v;

        return this;
    }

    public VertexBuilder overlay(int overlay) {
        this.overlay = overlay;

        return this;
    }

    public VertexBuilder light(int light) {
        this.light = light;

        return this;
    }

    public int getLight() {
        return light;
    }

    public float getNormalX() {
        return normalX;
    }

    public float getNormalY() {
        return normalY;
    }

    public float getNormalZ() {
        return normalZ;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosZ() {
        return posZ;
    }

    public float getTexU() {
        return texU;
    }

    public float getTexV() {
        return texV;
    }

    public int getColorR() {
        return colorR;
    }

    public int getColorG() {
        return colorG;
    }

    public int getColorB() {
        return colorB;
    }

    public int getColorA() {
        return colorA;
    }

    /**
     * Each of the nine constants pairs a vanilla vertex format with a writer that puts the
     * position first and then that format's other elements; the constructor binds the pair, so
     * loading the enum binds all nine.
     */
    public enum VertexFormatType {
        POSITION_COLOR_NORMAL(class_290.field_29337, ((buffer, vertex) -> {
            VertexEmitter.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ, vc -> vc.method_1336(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA).method_22914(vertex.normalX, vertex.normalY, vertex.normalZ));
        })),

        POSITION_COLOR_TEX_LIGHTMAP(class_290.field_20888, (buffer, vertex) -> {
            VertexEmitter.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ, vc ->
                    vc.method_1336(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA)
                            .method_22913(vertex.texU, vertex.texV)
                            .method_60803(vertex.light)
            );
        }),

        /**
         * Color goes in as one packed int from ColorUtil.argb rather than as four channels, and
         * this is the only writer that emits overlay.
         */
        NEW_ENTITY(class_290.field_1580, (buffer, vertex) -> {
            VertexEmitter.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ, vc -> {
                vc.method_39415(ColorUtil.argb(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA));
                vc.method_22913(vertex.texU, vertex.texV);
                vc.method_22922(vertex.overlay);
                vc.method_60803(vertex.light);
                vc.method_22914(vertex.normalX, vertex.normalY, vertex.normalZ);
            });
        }),

        BLOCK(class_290.field_1590, ((buffer, vertex) -> {
            VertexEmitter.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ, vc -> {
                vc.method_1336(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA).method_22913(vertex.texU, vertex.texV);
                vc.method_60803(vertex.light);
                vc.method_22914(vertex.normalX, vertex.normalY, vertex.normalZ);
            });
        })),

        /**
         * Writes the position only; the builder's other fields are ignored.
         */
        POSITION(class_290.field_1592, (buffer, vertex) -> {
            VertexEmitter.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ);
        }),

        POSITION_COLOR(class_290.field_1576, (buffer, vertex) -> {
            VertexEmitter.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ, vc ->
                    vc.method_1336(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA)
            );
        }),

        POSITION_TEX(class_290.field_1585, (buffer, vertex) -> {
            VertexEmitter.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ, vc ->
                    vc.method_22913(vertex.texU, vertex.texV)
            );
        }),

        POSITION_TEX_COLOR(class_290.field_1575, (buffer, vertex) -> {
            VertexEmitter.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ, vc ->
                    vc.method_22913(vertex.texU, vertex.texV).method_1336(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA)
            );
        }),

        POSITION_TEX_COLOR_NORMAL(class_290.field_1577, (buffer, vertex) -> {
            VertexEmitter.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ, vc ->
                    vc.method_22913(vertex.texU, vertex.texV).method_1336(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA).method_22914(vertex.normalX, vertex.normalY, vertex.normalZ)
            );
        });

        final FormatWriter formatImplementation;

        /**
         * Binds the pair as each constant is created; bindFormat skips a null format.
         */
        VertexFormatType(VertexFormat minecraftFormat, FormatWriter formatImplementation) {
            this.formatImplementation = formatImplementation;

            bindFormat(minecraftFormat, formatImplementation);
        }

        public void end(class_287 buffer, VertexBuilder vertexBuilder) {
            formatImplementation.end(buffer, vertexBuilder);
        }
    }

    /**
     * Naming the constants loads the enum, whose constructors bind all nine formats; these two
     * calls then set the same writers on the BLOCK and NEW_ENTITY formats again.
     */
    public static void registerBaseFormats() {
        bindFormat(class_290.field_1590, VertexFormatType.BLOCK);
        bindFormat(class_290.field_1580, VertexFormatType.NEW_ENTITY);
    }

    /**
     * Binds the Iris terrain, entity and glyph formats to the matching vanilla writers, then the
     * base formats. Any Iris format getter that returns null is skipped by bindFormat.
     */
    public static void registerFormats() {
        if (IrisSupport.isIrisLoaded()) {
            bindFormat(IrisSupport.IrisVertexFormatHolder.getTerrainFormat(), VertexFormatType.BLOCK);
            bindFormat(IrisSupport.IrisVertexFormatHolder.getEntityFormat(), VertexFormatType.NEW_ENTITY);
            bindFormat(IrisSupport.IrisVertexFormatHolder.getGlyphFormat(), VertexFormatType.POSITION_COLOR_TEX_LIGHTMAP);
        }

        registerBaseFormats();
    }

    public static void bindFormat(VertexFormat format, VertexFormatType formatImplementation) {
        bindFormat(format, formatImplementation.formatImplementation);
    }

    /**
     * A null format is ignored, so the Iris getters above can be passed without their own checks.
     */
    public static void bindFormat(VertexFormat format, FormatWriter writer) {
        if (format == null) {
            return;
        }

        ((FormatHolder) format).feather$setFormatImplementation(writer);
    }

    /**
     * Writes one vertex from a builder's fields into a buffer.
     */
    @FunctionalInterface
    public interface FormatWriter {
        void end(class_287 buffer, VertexBuilder vertexBuilder);
    }

    /**
     * Each emitter writes the position first, then lets the modifier add the remaining elements,
     * and returns the same consumer. The matrix and pose overloads transform the position through
     * the consumer's method_22918.
     */
    public static class VertexEmitter {
        public static class_4588 emitVertex(class_4588 vertexConsumer, float x, float y, float z) {
            vertexConsumer.method_22912(x, y, z);
            return vertexConsumer;
        }

        public static class_4588 emitVertex(class_4588 vertexConsumer, float x, float y, float z, Consumer<class_4588> modifier) {
            vertexConsumer.method_22912(x, y, z);
            modifier.accept(vertexConsumer);
            return vertexConsumer;
        }

        public static class_4588 emitVertex(class_4588 vertexConsumer, Matrix4f matrix, float x, float y, float z, Consumer<class_4588> modifier) {
            vertexConsumer.method_22918(matrix, x, y, z);
            modifier.accept(vertexConsumer);
            return vertexConsumer;
        }

        public static class_4588 emitVertex(class_4588 vertexConsumer, class_4587.class_4665 pose, float x, float y, float z, Consumer<class_4588> modifier) {
            vertexConsumer.method_22918(pose.method_23761(), x, y, z);
            modifier.accept(vertexConsumer);
            return vertexConsumer;
        }
    }
}
