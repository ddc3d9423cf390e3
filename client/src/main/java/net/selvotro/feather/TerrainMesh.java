/*
 * Holds a named list of vertices, eight floats each, along with helpers for drawing it with
 * OpenGL. buildMesh transforms every vertex position by the top of a matrix stack and returns the
 * box that encloses the results. toByteBuffer packs the vertices into a native buffer, and
 * uploadBuffer copies such a buffer into a new GL array buffer, then restores the previous
 * binding. updateUv picks a tile in a sprite atlas from the atlas's current frame.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.class_290;
import net.minecraft.class_3532;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;

public class TerrainMesh implements AutoCloseable {
    private static final VertexFormat carriedTypes;
    /**
     * Bytes per vertex: eight 4-byte floats, which matches the 32 bytes per vertex that
     * toByteBuffer allocates.
     */
    private static final int stride = 32;
    private final ShaderProgramKey spinTreadmillOffsetId = null;
    private final String name;
    private final List<Vertex> vertices;
    private final ColorValue atlasBounds = new ColorValue();
    private final Vector4f tempVector4f = new Vector4f();
    private FeatherTexture spritePackTexture = null;
    private int vaoId = 0;
    private int vboId = 0;
    private boolean dirty = false;
    private int spinTreadmillTick = 0;
    private final Matrix4f modelViewMatrix = new Matrix4f();
    private final Vector3f tempVector3f = new Vector3f();
    private final Matrix3f interPolationOffsets = new Matrix3f();
    private final Vector3f theifsWrath = VectorMath.normalized(new Vector3f(0.2F, 1.0F, -0.7F));
    private final Vector3f otherTheifsWrath = VectorMath.normalized(new Vector3f(-0.2F, 1.0F, 0.7F));

    public TerrainMesh(@NotNull List<Vertex> vertices, @NotNull String name) {
        this.name = name;
        this.vertices = vertices;
    }

    @Override
    public void close() {
    }

    /**
     * Only the first three floats of each vertex are treated as its position, and w is set to 1 so
     * the matrix's translation applies. An empty list returns the box from createEmpty unchanged.
     */
    public MutableBox buildMesh(MatrixStack matrices) {
        MutableBox bounds = MutableBox.createEmpty();

        for(Vertex vertex : this.vertices) {
            // Reuses one scratch vector that belongs to the mesh, so concurrent calls on the same
            // mesh would overwrite each other's values.
            this.tempVector4f.set(vertex.pause, vertex.black, vertex.blue, 1.0F);
            MatrixUtils.MatrixAccessors.transformVector4f(matrices.peek(), this.tempVector4f);
            bounds.includePoint(this.tempVector4f.x(), this.tempVector4f.y(), this.tempVector4f.z());
        }
        return bounds;
    }

    /**
     * Frames are laid out row by row across atlas textures of tilesPerTexture tiles each. With 4
     * columns, 16 tiles per texture and frame 21, the column is 21 % 4 = 1 and the row is (21 %
     * 16) / 4 = 1. That gives u = uScale and v = vScale, on texture 21 / 16 = 1.
     */
    private void updateUv(@NotNull Atlas atlasConfig) {
        AtlasGrid grid = atlasConfig.getGrid();
        int currentFrame = atlasConfig.getCurrentFrame();
        float newU = (float)(currentFrame % grid.columns) * grid.uScale;
        // The row comes from integer division done before the float cast, so it is always a whole
        // row number.
        float newV = (float)(currentFrame % grid.tilesPerTexture / grid.columns) * grid.vScale;
        float newWidth = grid.uScale;
        float newHeight = grid.vScale;
        this.atlasBounds.setBounds(newU, newV, newWidth, newHeight);
        // The texture index also uses integer division, so frames 0 to tilesPerTexture - 1 all use
        // texture 0.
        this.spritePackTexture = atlasConfig.getFrame(currentFrame / grid.tilesPerTexture);
    }

    public void bindSprite(@NotNull Atlas atlasConfig, int glId) {
    }

    /**
     * Saves and restores the GL_ARRAY_BUFFER binding so the upload leaves the caller's bound
     * buffer in place. Needs a current GL context on the calling thread, and the returned buffer
     * id is not freed here.
     */
    private int uploadBuffer(ByteBuffer buffer) {
        int lastBoundIndex = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
        int newIndex = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, newIndex);
        // GL_STATIC_DRAW hints that the data is written once and drawn many times.
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, GL15.GL_STATIC_DRAW);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, lastBoundIndex);
        return newIndex;
    }

    /**
     * Writes each vertex's floats in field order: pause, black, blue, black2, chicken, blue2,
     * peaceMan, the.
     */
    private static ByteBuffer toByteBuffer(List<Vertex> vertices) {
        ByteBuffer byteBuffer = BufferUtil.allocateNative(vertices.size() * 32);

        for(Vertex vertex : vertices) {
            byteBuffer.putFloat(vertex.pause);
            byteBuffer.putFloat(vertex.black);
            byteBuffer.putFloat(vertex.blue);
            byteBuffer.putFloat(vertex.black2);
            byteBuffer.putFloat(vertex.chicken);
            byteBuffer.putFloat(vertex.blue2);
            byteBuffer.putFloat(vertex.peaceMan);
            byteBuffer.putFloat(vertex.the);
        }

        // flip sets the limit to the bytes written and the position to 0, so a reader such as
        // glBufferData sees exactly the packed vertices.
        byteBuffer.flip();
        return byteBuffer;
    }
    /**
     * Clamps the value to [-1, 1], scales it by 127 and keeps the low 8 bits as a signed byte: 0.5
     * becomes 63 and -1.0 becomes -127.
     */
    private static byte toNormalizedByte(float value) {
        value = class_3532.method_15363(value, -1.0F, 1.0F);
        return (byte)((int)(value * 127.0F) & 255);
    }


    private void onResize(int spinTreadmillOffsetId) {
    }

    /**
     * Passes tempVector3f as the destination and normalizes the result, because the matrix can
     * change the vector's length. A caller that keeps the result should copy it before the next
     * call.
     */
    private Vector3f transformNormal(Matrix3f matrix3f, Vector3f normal) {
        Vector3f normalized = MatrixUtils.MatrixAccessors.transformVectorTo(matrix3f, normal, this.tempVector3f);
        normalized.normalize();
        return normalized;
    }

    static {
        carriedTypes = class_290.field_1592;
    }
    public static class MatrixConstants {
        public static final Matrix4f IDENTITY_MATRIX = new Matrix4f();
    }

    public String getName() {
        return this.name;
    }

    /**
     * Eight floats per vertex, in the order toByteBuffer writes them; the first three are the
     * position that buildMesh transforms.
     */
    public static class Vertex {
        public float pause;
        public float black;
        public float blue;
        public float black2;
        public float chicken;
        public float blue2;
        public float peaceMan;
        public float the;
    }
}
