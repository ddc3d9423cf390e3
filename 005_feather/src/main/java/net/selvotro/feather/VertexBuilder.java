package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Consumer;

import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * The VertexBuilder class provides a fluent API for building vertex data in a custom format.
 * It is used to construct vertices with various attributes such as position, color, texture coordinates, and normals.
 *
 * <p>Example usage:</p>
 * <pre>{@code
 * VertexBuilder builder = new VertexBuilder();
 * builder.position(1.0f, 2.0f, 3.0f)
 *        .setColor(255, 255, 255, 255)
 *        .texture(0.5f, 0.5f)
 *        .normal(false, 0.0f, 1.0f, 0.0f)
 *        .light(15728880);
 *
 * builder.writeToBuffer(buffer);
 * }</pre>
 *
 */
public class VertexBuilder {

    /**
     * Shared by all instances. setPosition and transformPosition fill it and read it back at once,
     * so calls from several threads at the same time would mix their results.
     */
    private static final org.joml.Vector4f tempVector = new Vector4f();
    /**
     * Package-visible so the VertexFormats writers read these fields directly.
     */
    float posX, posY, posZ;
    int colorR, colorG, colorB, colorA;
    float texU, texV;
    float normalX, normalY, normalZ;
    int overlay, light;


    /**
     * Writes the vertex data to the provided buffer.
     *
     * @param buffer The buffer to write the vertex data to.
     */
    public void writeToBuffer(class_287 buffer) {
        // The buffer's format must have a writer registered through setFormatImplementation.
        // Otherwise this throws, naming the format, before anything is written.
        VertexWriter writer = ((VertexFormatHolder) buffer).feather$getFormatImplementation();
        if (writer == null) {
            throw new Log2.CategoryException("Vertex", "Unregistered format: {}", ((VertexFormatHolder) buffer).feather$getMinecraftFormat().toString());
        }
        writer.end(buffer, this);
    }

    /**
     * Sets the position of the vertex, transformed by the current model matrix.
     *
     * @param x The x-coordinate of the position.
     * @param y The y-coordinate of the position.
     * @param z The z-coordinate of the position.
     * @return This VertexBuilder instance for method chaining.
     */
    public VertexBuilder position(float x, float y, float z) {
        this.setPosition(true, x, y, z);
        return this;
    }

    /**
     * Reused on every normal() call, so one builder must not be used from two threads at once.
     */
    private final Vector3f normalVector = new Vector3f(0,1,0);

    /**
     * Sets the normal vector of the vertex.
     *
     * @param shouldTransform Whether the normal should be transformed using the current normal matrix or not.
     * @param x The x-component of the normal vector.
     * @param y The y-component of the normal vector.
     * @param z The z-component of the normal vector.
     * @return This VertexBuilder instance for method chaining.
     */
    public VertexBuilder normal(boolean shouldTransform, float x, float y, float z) {
        // Without a transform, the components are stored exactly as given; nothing here normalises
        // them.
        normalVector.set(x, y, z);

        Vector3f transformedNormal = normalVector;
        if (shouldTransform) {
            // The normal matrix of the top pose on RenderMatrices's matrix stack.
            Matrix3f matrix = RenderMatrices.peekPose().method_23760().method_23762();
            transformedNormal = RenderPhase.NormalTransformer.transform(matrix, normalVector);
        }

        return setNormal(transformedNormal.x(), transformedNormal.y(), transformedNormal.z());
    }

    public VertexBuilder setNormal(float x, float y, float z) {
        this.normalX = x;
        this.normalY = y;
        this.normalZ = z;
        return this;
    }

    /**
     * Uses the transformer's result directly; RenderMatrices's matrices play no part.
     */
    public VertexBuilder positionFrom(Transformer transformer, float x, float y, float z) {
        Vector3f transformedPosition = transformer.transformPoint(x, y, z);
        this.posX = transformedPosition.x();
        this.posY = transformedPosition.y();
        this.posZ = transformedPosition.z();
        return this;
    }

    /**
     * w is set to 1 so the matrix's translation applies. The resulting w is discarded, with no
     * perspective divide. Example: a translation of (10, 0, 0) maps (1, 2, 3) to (11, 2, 3).
     */
    public VertexBuilder setPosition(boolean shouldTransform, float x, float y, float z) {
        if (shouldTransform) {
            Matrix4f matrix4f = RenderMatrices.currentModelMatrix();

            tempVector.set(x, y, z, 1);

            matrix4f.transform(tempVector);

            x = tempVector.x();
            y = tempVector.y();
            z = tempVector.z();
        }

        this.posX = x;
        this.posY = y;
        this.posZ = z;

        return this;
    }

    /**
     * Same as setPosition with a transform, but with an explicit matrix instead of RenderMatrices's model
     * matrix.
     */
    public VertexBuilder transformPosition(Matrix4f matrix4f, float x, float y, float z) {
        tempVector.set(x, y, z, 1);
        matrix4f.transform(tempVector);

        this.posX = tempVector.x();
        this.posY = tempVector.y();
        this.posZ = tempVector.z();
        return this;
    }

    /**
     * Sets the color of the vertex.
     *
     * @param color The ARGB color of the vertex
     * @return This VertexBuilder instance for method chaining.
     */
    public VertexBuilder color(int color) {
        // Unpacks ARGB. The mask after each shift keeps every channel in 0-255, even for negative
        // ints, where the shift carries sign bits. Example: 0x80FF0000 gives r 255, g 0, b 0, a
        // 128.
        this.setColor(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >> 24 & 0xFF);
        return this;
    }

    /**
     * Sets the color of the vertex.
     *
     * @param r The red component of the color (range from 0 to 255).
     * @param g The green component of the color (range from 0 to 255).
     * @param b The blue component of the color (range from 0 to 255).
     * @param a The alpha (transparency) component of the color (range from 0 to 255).
     * @return This VertexBuilder instance for method chaining.
     */
    public VertexBuilder setColor(int r, int g, int b, int a) {
        this.colorR = r;
        this.colorG = g;
        this.colorB = b;
        this.colorA = a;
        return this;
    }

    /**
     * Sets the texture coordinates of the vertex.
     *
     * @param u The U texture coordinate.
     * @param v The V texture coordinate.
     * @return This VertexBuilder instance for method chaining.
     */
    public VertexBuilder texture(float u, float v) {
        this.texU = u;
        this.texV = v;
        return this;
    }

    /**
     * Sets the overlay value of the vertex.
     *
     * @param overlay The overlay value.
     * @return This VertexBuilder instance for method chaining.
     */
    public VertexBuilder overlay(int overlay) {
        this.overlay = overlay;
        return this;
    }

    /**
     * Sets the light value of the vertex.
     *
     * @param light The light value.
     * @return This VertexBuilder instance for method chaining.
     */
    public VertexBuilder light(int light) {
        this.light = light;
        return this;
    }

    /**
     * Returns the light value of the vertex.
     *
     * @return The light value.
     */
    public int getLight() {
        return this.light;
    }

    /** Returns the x-component of the normal vector.  */
    public float getNormalX() {
        return this.normalX;
    }

    /** Returns the y-component of the normal vector.  */
    public float getNormalY() {
        return this.normalY;
    }

    /** Returns the z-component of the normal vector.  */
    public float getNormalZ() {
        return this.normalZ;
    }

    /** Returns the x-coordinate of the position. */
    public float getPosX() {
        return posX;
    }

    /** Returns the y-coordinate of the position. */
    public float getPosY() {
        return posY;
    }

    /** Returns the z-coordinate of the position. */
    public float getPosZ() {
        return posZ;
    }

    /** Returns the U texture coordinate.  */
    public float getTexU() {
        return texU;
    }

    /** Returns the V texture coordinate. */
    public float getTexV() {
        return texV;
    }

    /** Returns the red component of the vertex color.  */
    public int getColorR() {
        return colorR;
    }

    /** Returns the green component of the vertex color. */
    public int getColorG() {
        return colorG;
    }

    /** Returns the blue component of the vertex color.  */
    public int getColorB() {
        return colorB;
    }

    /** Returns the alpha (transparency) component of the vertex color. */
    public int getColorA() {
        return colorA;
    }

    /**
     * Registers the format implementations for Minecraft's default VertexFormats.
     */
    public static void registerDefaultFormats() {
        setFormat(class_290.field_1590, VertexFormats.BLOCK);
        setFormat(class_290.field_1580, VertexFormats.NEW_ENTITY);
    }

    /**
     * Registers the format implementations for different VertexFormats, including support for shader formats and Minecraft's default formats.
     */
    public static void registerFormats() {
        // Shader formats are registered first, then the default ones. setFormatImplementation
        // skips null, so a shader format that returns null is ignored.
        if (ShaderSupport.isEnabled()) {
            setFormat(ShaderSupport.Formats.blockFormat(), VertexFormats.BLOCK);
            setFormat(ShaderSupport.Formats.newEntityFormat(), VertexFormats.NEW_ENTITY);
            setFormat(ShaderSupport.Formats.positionColorTexLightmapFormat(), VertexFormats.POSITION_COLOR_TEX_LIGHTMAP);
        }

        registerDefaultFormats();
    }

    public static void setFormat(VertexFormat mcFormat, VertexFormats format) {
        setFormatImplementation(mcFormat, format.formatImplementation);
    }

    /**
     * Sets the format implementation for the given VertexFormat.
     *
     * @param format The VertexFormat for which to set the implementation.
     * @param implementation The VertexWriter implementation for the given format.
     */
    public static void setFormatImplementation(VertexFormat format, VertexWriter implementation) {
        // A null format is ignored without error.
        if (format == null) return;
        ((FormatImplementationHolder) format).feather$setFormatImplementation(implementation);
    }

    /**
     * Functional interface for writing the vertex data to a buffer.
     */
    @FunctionalInterface
    public interface VertexWriter {
        void end(class_287 buffer, VertexBuilder vertex);
    }

    /**
     * Each emitter starts the vertex with its position, then lets the finalizer append the
     * remaining attributes. The returned consumer is the one passed in. The matrix overloads
     * transform the position while emitting it.
     */
    public static class VertexEmitters {
        public static class_4588 emitVertex(class_4588 vertexConsumer, float x, float y, float z) {
            vertexConsumer.method_22912(x, y, z);
            return vertexConsumer;
        }

        public static class_4588 emitVertex(class_4588 vertexConsumer, float x, float y, float z, Consumer<class_4588> finalizer) {
            vertexConsumer.method_22912(x, y, z);
            finalizer.accept(vertexConsumer);
            return vertexConsumer;
        }

        public static class_4588 emitVertex(class_4588 vertexConsumer, Matrix4f matrix4f, float x, float y, float z, Consumer<class_4588> finalizer) {
            vertexConsumer.method_22918(matrix4f, x, y, z);
            finalizer.accept(vertexConsumer);
            return vertexConsumer;
        }

        public static class_4588 emitVertex(class_4588 vertexConsumer, class_4587.class_4665 pose, float x, float y, float z, Consumer<class_4588> finalizer) {
            vertexConsumer.method_22918(pose.method_23761(), x, y, z);
            finalizer.accept(vertexConsumer);
            return vertexConsumer;
        }
    }

    /**
     * Defines various VertexFormats with their respective writer implementations.
     */
    public enum VertexFormats {
        POSITION_COLOR_NORMAL(class_290.field_29337, (buffer, vertex) -> VertexEmitters.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ,
                consumer -> consumer.method_1336(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA)
                        .method_22914(vertex.normalX, vertex.normalY, vertex.normalZ))),

        POSITION_COLOR_TEX_LIGHTMAP(class_290.field_20888, VertexFormats::POSITION_COLOR_TEX_LIGHTMAP_CONSUMER),

        NEW_ENTITY(class_290.field_1580, VertexFormats::NEW_ENTITY_CONSUMER),

        BLOCK(class_290.field_1590, VertexFormats::BLOCK_CONSUMER),

        /**
         * Writes position only; any other values set on the builder are ignored.
         */
        POSITION(class_290.field_1592, (buffer, vertex) -> VertexEmitters.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ)),

        POSITION_COLOR(class_290.field_1576, (buffer, vertex) -> VertexEmitters.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ,
                consumer -> consumer.method_1336(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA))),

        POSITION_TEX(class_290.field_1585, (buffer, vertex) -> VertexEmitters.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ,
                consumer -> consumer.method_22913(vertex.texU, vertex.texV))),

        POSITION_TEX_COLOR(class_290.field_1575, (buffer, vertex) -> VertexEmitters.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ,
                consumer -> consumer.method_22913(vertex.texU, vertex.texV)
                        .method_1336(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA))),

        POSITION_TEX_COLOR_NORMAL(class_290.field_1577, (buffer, vertex) -> VertexEmitters.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ,
                consumer -> consumer.method_22913(vertex.texU, vertex.texV)
                        .method_1336(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA)
                        .method_22914(vertex.normalX, vertex.normalY, vertex.normalZ)));



        final VertexWriter formatImplementation;

        /**
         * Each constant registers its writer on its Minecraft format from this constructor, so
         * loading the enum registers all of them. registerDefaultFormats sets BLOCK and NEW_ENTITY
         * again.
         */
        VertexFormats(VertexFormat mcFormat, VertexWriter implementation) {
            this.formatImplementation = implementation;
            setFormatImplementation(mcFormat, implementation);
        }

        public void end(class_287 buffer, VertexBuilder vertex) {
            formatImplementation.end(buffer, vertex);
        }

        /**
         * Writes colour, texture, light and normal, but not overlay.
         */
        private static void BLOCK_CONSUMER(class_287 buffer, VertexBuilder vertex) {
            VertexEmitters.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ, consumer -> {
                consumer.method_1336(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA).method_22913(vertex.texU, vertex.texV);
                consumer.method_60803(vertex.light);
                consumer.method_22914(vertex.normalX, vertex.normalY, vertex.normalZ);
            });
        }

        /**
         * No normal or overlay is written for this format.
         */
        private static void POSITION_COLOR_TEX_LIGHTMAP_CONSUMER(class_287 buffer, VertexBuilder vertex) {
            VertexEmitters.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ, consumer -> {
                consumer.method_1336(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA)
                        .method_22913(vertex.texU, vertex.texV)
                        .method_60803(vertex.light);
            });
        }

        /**
         * Colour goes out as one packed int from ColorUtil2.pack rather than four components. This
         * is the only writer that uses overlay.
         */
        private static void NEW_ENTITY_CONSUMER(class_287 buffer, VertexBuilder vertex) {
            VertexEmitters.emitVertex(buffer, vertex.posX, vertex.posY, vertex.posZ, consumer -> {
                consumer.method_39415(ColorUtil2.pack(vertex.colorR, vertex.colorG, vertex.colorB, vertex.colorA));
                consumer.method_22913(vertex.texU, vertex.texV);
                consumer.method_22922(vertex.overlay);
                consumer.method_60803(vertex.light);
                consumer.method_22914(vertex.normalX, vertex.normalY, vertex.normalZ);
            });
        }
    }
}
