/*
 * Holds one mutable vertex whose chained setters gather position, color, UV, normal, overlay and
 * light, then finishVertex writes it into a class_287 builder. The writer used is a
 * FormatEndConsumer stored on the builder's VertexFormat through accessor casts. VertexLayout
 * constants bind their writers to vanilla formats in their constructors, and registerAllFormats
 * also binds Iris formats when Iris is present. A vertex can only be finished for a format that
 * has been bound, or finishVertex throws. VertexWriter's helpers write the position first and then
 * the remaining elements.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;
import gg.telvavio.renderer.matrix.IMatrixStack;

import java.util.function.Consumer;

import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix3fc;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

@ProfileDisable
public class VertexData {

    /**
     * Scratch vector reused by setPositionMatrix so that method allocates nothing per vertex.
     */
    private final Vector4f homogeneousPosition = new Vector4f();

    /**
     * Nothing resets these between vertices, so a value not set for the next vertex carries over
     * from the previous one.
     */
    float posX, posY, posZ;
    int colorR, colorG, colorB, colorA;
    float texU, texV;
    float normalX, normalY, normalZ;
    int overlay;
    int light;
    /**
     * Touching VertexLayout initializes the enum, whose constructors bind every constant's vanilla
     * format; these two calls then bind the terrain and entity formats explicitly.
     */
    public static void registerBasicFormats() {
        bindLayout(class_290.field_1590, VertexLayout.BLOCK); // terrain
        bindLayout(class_290.field_1580, VertexLayout.NEW_ENTITY); // entity
    }

    public static void registerAllFormats() {
        // The Iris terrain, entity and glyph formats reuse the BLOCK, NEW_ENTITY and
        // POSITION_COLOR_TEX_LIGHTMAP writers, so their element order must match those layouts.
        if (IrisCompat.isIrisPresent()) {
            // bind iris format to the vertex layout
            bindLayout(IrisCompat.IrisVertexFormatBridge.getTerrainFormat(), VertexLayout.BLOCK);
            bindLayout(IrisCompat.IrisVertexFormatBridge.getEntityFormat(), VertexLayout.NEW_ENTITY);
            bindLayout(IrisCompat.IrisVertexFormatBridge.getGlyphFormat(), VertexLayout.POSITION_COLOR_TEX_LIGHTMAP);
        }

        registerBasicFormats();
    }

    public static void bindLayout(VertexFormat vertexFormat, VertexLayout format) {
        bindFormatImplementation(vertexFormat, format.formatImplementation);
    }

    public static void bindFormatImplementation(VertexFormat vertexFormat, FormatEndConsumer formatImplementation) {
        // A null format skips binding silently instead of failing.
        if (vertexFormat == null) return;
        ((FormatImplementationAccessor) (Object) vertexFormat).feather$setFormatImplementation(formatImplementation);
    }

    /**
     * Writes one VertexData into a builder in the element order of one specific vertex format.
     */
    @FunctionalInterface
    public interface FormatEndConsumer {
        void end(class_287 builder, VertexData vertex);
    }

    /**
     * Pairs a vanilla VertexFormat with the writer for its element order; every writer calls
     * method_22912 for the position first, then the other element setters in sequence.
     */
    public enum VertexLayout {
        POSITION_COLOR_NORMAL(class_290.field_29337, (consumer, v) -> VertexWriter.putPositionWith(consumer, v.posX, v.posY, v.posZ, vert -> vert.method_1336(v.colorR, v.colorG, v.colorB, v.colorA).method_22914(v.normalX, v.normalY, v.normalZ))),
        POSITION_COLOR_TEX_LIGHTMAP(class_290.field_20888, VertexLayout::POSITION_COLOR_TEX_LIGHTMAP_CONSUMER), // not normal!
        NEW_ENTITY(class_290.field_1580, VertexLayout::NEW_ENTITY_CONSUMER),
        BLOCK(class_290.field_1590, VertexLayout::BLOCK_CONSUMER),
        POSITION(class_290.field_1592, (consumer, v) -> VertexWriter.putPosition(consumer, v.posX, v.posY, v.posZ)),
        POSITION_COLOR(class_290.field_1576, (consumer, v) -> VertexWriter.putPositionWith(consumer, v.posX, v.posY, v.posZ, vert -> vert.method_1336(v.colorR, v.colorG, v.colorB, v.colorA))),
        POSITION_TEX(class_290.field_1585, (consumer, v) -> VertexWriter.putPositionWith(consumer, v.posX, v.posY, v.posZ, vert -> vert.method_22913(v.texU, v.texV))),
        POSITION_TEX_COLOR(class_290.field_1575, (consumer, v) -> VertexWriter.putPositionWith(consumer, v.posX, v.posY, v.posZ, vert -> vert.method_22913(v.texU, v.texV).method_1336(v.colorR, v.colorG, v.colorB, v.colorA))),
        POSITION_TEX_COLOR_NORMAL(class_290.field_1577, (consumer, v) -> VertexWriter.putPositionWith(consumer, v.posX, v.posY, v.posZ, vert -> vert.method_22913(v.texU, v.texV).method_1336(v.colorR, v.colorG, v.colorB, v.colorA).method_22914(v.normalX, v.normalY, v.normalZ)));

        final FormatEndConsumer formatImplementation;

        VertexLayout(VertexFormat vanillaFormat, FormatEndConsumer formatImplementation) {
            this.formatImplementation = formatImplementation;
            // Binding happens during enum initialization, so every constant's vanilla format is
            // bound the first time VertexLayout is used.
            VertexData.bindFormatImplementation(vanillaFormat, formatImplementation);
        }

        public void end(class_287 consumer, VertexData vertex) {
            formatImplementation.end(consumer, vertex);
        }

        /**
         * Writes position, color, UV, packed light and normal, with no overlay.
         */
        private static void BLOCK_CONSUMER(class_287 consumer, VertexData v) {
            VertexWriter.putPositionWith(consumer, v.posX, v.posY, v.posZ, vert -> {
                vert.method_1336(v.colorR, v.colorG, v.colorB, v.colorA).method_22913(v.texU, v.texV);
                vert.method_60803(v.light);
                vert.method_22914(v.normalX, v.normalY, v.normalZ);
            });
        }

        private static void POSITION_COLOR_TEX_LIGHTMAP_CONSUMER(class_287 consumer, VertexData v) {
            VertexWriter.putPositionWith(consumer, v.posX, v.posY, v.posZ, vert -> vert.method_1336(v.colorR, v.colorG, v.colorB, v.colorA).method_22913(v.texU, v.texV).method_60803(v.light));
        }

        /**
         * Packs the four channels into one int with ColorUtil.argb instead of passing them
         * separately. This is the only layout that writes the overlay.
         */
        private static void NEW_ENTITY_CONSUMER(class_287 consumer, VertexData v) {
            VertexWriter.putPositionWith(consumer, v.posX, v.posY, v.posZ, b -> {
                b.method_39415(ColorUtil.argb(v.colorR, v.colorG, v.colorB, v.colorA));
                b.method_22913(v.texU, v.texV);
                b.method_22922(v.overlay);
                b.method_60803(v.light);
                b.method_22914(v.normalX, v.normalY, v.normalZ);
            });
        }
    }

    /**
     * Casting the builder to VertexFormatAccess requires it to implement that interface at
     * runtime; a format that was never bound makes this throw a WishException naming the Minecraft
     * format.
     */
    public void finishVertex(class_287 builder) {
        FormatEndConsumer featherFormat = ((VertexFormatAccess) builder).feather$getFormatImplementation();
        if (featherFormat == null) {
            throw new Check.WishException("Vertex", "Unregistered format: {}", ((VertexFormatAccess) builder).feather$getMinecraftFormat().toString());
        }

        featherFormat.end(builder, this);
    }

    public VertexData setPosition(float x, float y, float z) {
        posX = x;
        posY = y;
        posZ = z;
        return this;
    }

    /**
     * Scratch normal reused by setNormalTransformed; its starting value is overwritten on every
     * call, and this shared state means one instance should not be used from several threads at
     * once.
     */
    private final Vector3f normalBuffer = new Vector3f(0, 1, 0);

    public VertexData setNormalTransformed(Matrix3fc from, float nx, float ny, float nz) {
        normalBuffer.set(nx, ny, nz);
        Vector3f normal = normalBuffer;

        // Normalizing after the transform keeps unit length: a uniform scale of 2 turns (0,1,0)
        // into (0,2,0), which would otherwise be written with length 2.
        normal = MatrixHelpers.MatrixMath.transform(from, normalBuffer);
        normal.normalize();

        return setNormal(normal.x(), normal.y(), normal.z());
    }

    public VertexData setNormal(float nx, float ny, float nz) {
        normalX = nx;
        normalY = ny;
        normalZ = nz;
        return this;
    }

    public VertexData setPositionTransformed(IMatrixStack matrixStack, float x, float y, float z) {
        // The position is transformed by the stack's current matrix, so any translate or scale
        // must be applied before this call.
        Vector3f transformedPosition = matrixStack.transformPosition(x, y, z); // transformed
        posX = transformedPosition.x();
        posY = transformedPosition.y();
        posZ = transformedPosition.z();
        return this;
    }

    /**
     * A 2D transform maps x and y with the 3x2 matrix and derives depth separately through
     * transformZ; otherwise the full 4x4 matrix maps all three coordinates. Each call allocates a
     * new vector.
     */
    public VertexData setPositionGui(Transform guiTransform, float x, float y, float z) {
        if (guiTransform.is2D()) {
            final Vector2f transform = new Vector2f();
            guiTransform.getMat3x2().transformPosition(x, y, transform);
            this.posX = transform.x();
            this.posY = transform.y();
            this.posZ = guiTransform.transformZ(x, y, z);
        } else {
            final Vector3f transform = new Vector3f();
            guiTransform.getMat4().transformPosition(x, y, z, transform);
            this.posX = transform.x();
            this.posY = transform.y();
            this.posZ = transform.z();
        }
        return this;
    }

    /**
     * A w of 1 lets translation apply, so a translation of (5,0,0) moves (1,2,3) to (6,2,3); the
     * resulting w is discarded and no perspective divide is done.
     */
    public VertexData setPositionMatrix(Matrix4fc matrix, float x, float y, float z) {
        this.homogeneousPosition.set(x, y, z, 1);
        matrix.transform(this.homogeneousPosition);
        this.posX = homogeneousPosition.x();
        this.posY = homogeneousPosition.y();
        this.posZ = homogeneousPosition.z();
        return this;
    }

    /**
     * Delegates to setPositionMatrix, so it shares the same scratch vector.
     */
    public VertexData setPositionFromVector(Matrix4fc matrix, Vector3fc position) {
        return setPositionMatrix(matrix, position.x(), position.y(), position.z());
    }

    /**
     * Splits packed ARGB: 0x80FF4020 gives r=255, g=64, b=32 and a=128. The right shift by 24
     * sign-extends, and the mask by 255 strips those extra bits.
     */
    public VertexData setColorArgb(int color) {
        return setColor(((color >> 16) & 255), ((color >> 8) & 255), (color & 255), ((color >> 24) & 255));
    }

    /**
     * Channels are stored without clamping; the layout writers pass them on to method_1336 or
     * ColorUtil.argb.
     */
    public VertexData setColor(int r, int g, int b, int a) {
        this.colorR = r;
        this.colorG = g;
        this.colorB = b;
        this.colorA = a;
        return this;
    }

    public VertexData setUv(float u, float v) {
        texU = u;
        texV = v;
        return this;
    }

    public VertexData setOverlay(int overlayCoords) {
        this.overlay = overlayCoords;
        return this;
    }

    /**
     * The packed light value is written only by the BLOCK, NEW_ENTITY and
     * POSITION_COLOR_TEX_LIGHTMAP layouts; the other layouts ignore it.
     */
    public VertexData setLight(int uv2) {
        this.light = uv2;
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

    public float getU() {
        return texU;
    }

    public float getV() {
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
     * Each helper writes the position before it runs the callback, so the callback appends the
     * remaining elements in format order and the same consumer is returned for chaining.
     */
    public static class VertexWriter {


        public static class_4588 putPosition(class_4588 consumer, float posX, float posY, float posZ) {
            consumer.method_22912(posX, posY, posZ);
            return consumer;
        }

        public static class_4588 putPositionWith(class_4588 consumer, float posX, float posY, float posZ, Consumer<class_4588> more) {
            consumer.method_22912(posX, posY, posZ);
            more.accept(consumer);
            return consumer;
        }

        /**
         * Here the position goes through method_22918 together with the matrix instead of being
         * written as given.
         */
        public static class_4588 putPositionMatrix(class_4588 consumer, Matrix4f matrix4f, float posX, float posY, float posZ, Consumer<class_4588> more) {
            consumer.method_22918(matrix4f, posX, posY, posZ);
            more.accept(consumer);
            return consumer;
        }

        /**
         * Uses the pose's method_23761 matrix to place the position, the same way
         * putPositionMatrix does.
         */
        public static class_4588 putPositionPose(class_4588 consumer, class_4587.class_4665 pose, float posX, float posY, float posZ, Consumer<class_4588> more) {
            consumer.method_22918(pose.method_23761(), posX, posY, posZ);
            more.accept(consumer);
            return consumer;
        }

        public static void finish(class_4588 consumer) {
        }
    }
}
