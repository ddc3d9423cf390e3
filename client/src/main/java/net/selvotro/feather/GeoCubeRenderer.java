package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldPose;

import net.selvotro.geckolib.geckolib.cache.object.GeoQuad;
import net.selvotro.geckolib.geckolib.cache.object.GeoVertex;
import net.selvotro.geckolib.geckolib.renderer.GeoCubeGeometry;
import net.minecraft.class_11659;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Draws cosmetic cubes through the game's own render pass, for the frame whose entities are
 * submitted to the given collector. The cube's vertices are transformed by its own pose before
 * they are written, so they stand under the shared identity pose.
 */
public class GeoCubeRenderer implements CubeRenderCallback {
    /**
     * The shared identity pose. PoseRedirectMixin hands it on without copying it, so nothing may
     * change it.
     */
    public static final class_4587.class_4665 identityPose = new class_4587().method_23760();

    private final class_11659 collector;

    public GeoCubeRenderer(class_11659 collector) {
        this.collector = collector;
    }

    @Override
    public void renderCube(class_1921 renderType, GeoCubeGeometry cube) {
        class_4588 buffer = class_310.method_1551().method_22940().method_23000().method_73477(renderType);
        IWorldPose pose = cube.getPose();

        for (GeoQuad quad : cube.getCube().quads()) {
            if (quad == null) {
                continue;
            }
            Vector3f normal = pose.normal().transform(new Vector3f(quad.normal()));
            for (GeoVertex vertex : quad.vertices()) {
                Vector3f position = vertex.position();
                Vector4f transformed = pose.pose().transform(new Vector4f(position.x(), position.y(), position.z(), 1.0F));
                buffer.method_22912(transformed.x(), transformed.y(), transformed.z());
                buffer.method_39415(cube.getColor());
                buffer.method_22913(vertex.texU() * cube.getTexU() + cube.getTexUOffset(), vertex.texV() * cube.getTexV() + cube.getTexVOffset());
                buffer.method_22922(cube.getPackedOverlay());
                buffer.method_60803(cube.getPackedLight());
                buffer.method_22914(normal.x(), normal.y(), normal.z());
            }
        }
    }
}
