/*
 * Holds shared vertex formats: MAIN, built from position, UV0 and normal elements with its vertex
 * writer bound at build time, and BLIT, taken from an existing format constant.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import net.minecraft.class_287;
import net.minecraft.class_290;

public class VertexFormats2 {

    public static final VertexFormat MAIN = new VertexFormatBuilder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .add("Normal", VertexFormatElement.NORMAL)
            .addPadding()
            .build(VertexFormats2::emitVertices);

    public static final VertexFormat BLIT = class_290.field_20888;

    /**
     * Writer bound to MAIN: it passes the position coordinates first, then, in the callback, the
     * U, V pair and the three normal components to the emitter's chained calls.
     */
    private static void emitVertices(class_287 consumer, VertexData vertex) {
        VertexBuilder.VertexEmitter.emitVertex(consumer, vertex.getPosX(), vertex.getPosY(), vertex.getPosZ(),
                emitter -> emitter.method_22913(vertex.getU(), vertex.getV()).method_22914(vertex.getNormalX(), vertex.getNormalY(), vertex.getNormalZ()));
    }

    private static void noop(class_287 consumer, VertexBuilder vertex) {}
}
