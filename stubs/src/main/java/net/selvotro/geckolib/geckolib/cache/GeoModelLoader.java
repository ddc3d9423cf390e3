// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.class_243;
import net.selvotro.geckolib.geckolib.GeckoLibException;
import net.selvotro.geckolib.geckolib.cache.object.BakedGeoModel;
import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.cache.object.GeoCube;
import net.selvotro.geckolib.geckolib.cache.object.GeoQuad;
import net.selvotro.geckolib.geckolib.cache.object.GeoVertex;
import org.joml.Vector3f;

/**
 * Bakes a Bedrock geometry file ("minecraft:geometry": bones with pivot, rotation and cubes of
 * origin, size and box or per-face UVs). The file's x axis is mirrored into the model's: pivots
 * and cube x are negated, and x and y rotations change sign. Vertices are in blocks (pixels / 16),
 * pivots in pixels, rotations in radians.
 */
final class GeoModelLoader {
    private static final String[] FACES = {"west", "east", "north", "south", "up", "down"};

    private GeoModelLoader() {
    }

    static BakedGeoModel bake(JsonObject file) {
        JsonArray geometries = file.getAsJsonArray("minecraft:geometry");
        if (geometries == null || geometries.isEmpty()) {
            throw new GeckoLibException("Geometry file holds no minecraft:geometry");
        }
        JsonObject geometry = geometries.get(0).getAsJsonObject();
        JsonObject description = geometry.has("description") ? geometry.getAsJsonObject("description") : new JsonObject();
        float textureWidth = description.has("texture_width") ? description.get("texture_width").getAsFloat() : 64;
        float textureHeight = description.has("texture_height") ? description.get("texture_height").getAsFloat() : 64;

        Map<String, GeoBone> bones = new LinkedHashMap<>();
        List<GeoBone> topLevel = new ArrayList<>();
        JsonArray boneArray = geometry.has("bones") ? geometry.getAsJsonArray("bones") : new JsonArray();
        // Parents may be listed after their children, so bones are made in passes until all are placed.
        List<JsonObject> pending = new ArrayList<>();
        boneArray.forEach(element -> pending.add(element.getAsJsonObject()));
        while (!pending.isEmpty()) {
            boolean progressed = false;
            for (int i = 0; i < pending.size(); i++) {
                JsonObject json = pending.get(i);
                String parentName = json.has("parent") ? json.get("parent").getAsString() : null;
                GeoBone parent = parentName == null ? null : bones.get(parentName);
                if (parentName != null && parent == null && containsBone(pending, parentName)) {
                    continue;
                }
                GeoBone bone = bakeBone(json, parent, textureWidth, textureHeight);
                bones.put(bone.getName(), bone);
                (parent == null ? topLevel : parent.getChildBones()).add(bone);
                pending.remove(i--);
                progressed = true;
            }
            if (!progressed) {
                throw new GeckoLibException("Bone parents form a cycle");
            }
        }
        return new BakedGeoModel(topLevel);
    }

    private static boolean containsBone(List<JsonObject> bones, String name) {
        for (JsonObject bone : bones) {
            if (bone.has("name") && bone.get("name").getAsString().equals(name)) return true;
        }
        return false;
    }

    private static GeoBone bakeBone(JsonObject json, GeoBone parent, float textureWidth, float textureHeight) {
        boolean mirror = json.has("mirror") && json.get("mirror").getAsBoolean();
        double inflate = json.has("inflate") ? json.get("inflate").getAsDouble() : 0;
        GeoBone bone = new GeoBone(parent, json.get("name").getAsString(), mirror, inflate);
        double[] pivot = vector(json, "pivot");
        double[] rotation = vector(json, "rotation");
        bone.setPivotX((float) -pivot[0]);
        bone.setPivotY((float) pivot[1]);
        bone.setPivotZ((float) pivot[2]);
        bone.setRotX((float) Math.toRadians(-rotation[0]));
        bone.setRotY((float) Math.toRadians(-rotation[1]));
        bone.setRotZ((float) Math.toRadians(rotation[2]));
        if (json.has("cubes")) {
            for (JsonElement cube : json.getAsJsonArray("cubes")) {
                bone.getCubes().add(bakeCube(cube.getAsJsonObject(), mirror, inflate, textureWidth, textureHeight));
            }
        }
        bone.saveInitialSnapshot();
        return bone;
    }

    private static GeoCube bakeCube(JsonObject json, boolean boneMirror, double boneInflate, float textureWidth, float textureHeight) {
        double[] origin = vector(json, "origin");
        double[] size = vector(json, "size");
        double[] pivot = json.has("pivot") ? vector(json, "pivot") : new double[]{origin[0] + size[0] / 2, origin[1] + size[1] / 2, origin[2] + size[2] / 2};
        double[] rotation = vector(json, "rotation");
        boolean mirror = json.has("mirror") ? json.get("mirror").getAsBoolean() : boneMirror;
        double inflate = json.has("inflate") ? json.get("inflate").getAsDouble() : boneInflate;

        double minX = (-(origin[0] + size[0]) - inflate) / 16, maxX = (-origin[0] + inflate) / 16;
        double minY = (origin[1] - inflate) / 16, maxY = (origin[1] + size[1] + inflate) / 16;
        double minZ = (origin[2] - inflate) / 16, maxZ = (origin[2] + size[2] + inflate) / 16;
        // Corners of each face, top-left, bottom-left, bottom-right, top-right as seen from outside.
        double[][][] corners = {
                {{maxX, maxY, maxZ}, {maxX, minY, maxZ}, {maxX, minY, minZ}, {maxX, maxY, minZ}}, // west (the file's -x is the model's +x)
                {{minX, maxY, minZ}, {minX, minY, minZ}, {minX, minY, maxZ}, {minX, maxY, maxZ}}, // east
                {{maxX, maxY, minZ}, {maxX, minY, minZ}, {minX, minY, minZ}, {minX, maxY, minZ}}, // north (-z)
                {{minX, maxY, maxZ}, {minX, minY, maxZ}, {maxX, minY, maxZ}, {maxX, maxY, maxZ}}, // south (+z)
                {{minX, maxY, minZ}, {minX, maxY, maxZ}, {maxX, maxY, maxZ}, {maxX, maxY, minZ}}, // up
                {{maxX, minY, minZ}, {maxX, minY, maxZ}, {minX, minY, maxZ}, {minX, minY, minZ}}  // down
        };
        Vector3f[] normals = {new Vector3f(1, 0, 0), new Vector3f(-1, 0, 0), new Vector3f(0, 0, -1),
                new Vector3f(0, 0, 1), new Vector3f(0, 1, 0), new Vector3f(0, -1, 0)};
        double[][] uvs = faceUvs(json, size);

        GeoQuad[] quads = new GeoQuad[6];
        for (int face = 0; face < 6; face++) {
            double[] uv = uvs[face];
            if (uv == null || uv[2] == 0 && uv[3] == 0) {
                continue;
            }
            float u0 = (float) (uv[0] / textureWidth), v0 = (float) (uv[1] / textureHeight);
            float u1 = (float) ((uv[0] + uv[2]) / textureWidth), v1 = (float) ((uv[1] + uv[3]) / textureHeight);
            if (mirror) {
                float swap = u0;
                u0 = u1;
                u1 = swap;
            }
            float[][] faceUv = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
            GeoVertex[] vertices = new GeoVertex[4];
            for (int i = 0; i < 4; i++) {
                double[] c = corners[face][i];
                vertices[i] = new GeoVertex(c[0], c[1], c[2], faceUv[i][0], faceUv[i][1]);
            }
            quads[face] = new GeoQuad(vertices, normals[face]);
        }
        return new GeoCube(quads,
                new class_243(-pivot[0], pivot[1], pivot[2]),
                new class_243(Math.toRadians(-rotation[0]), Math.toRadians(-rotation[1]), Math.toRadians(rotation[2])),
                new class_243(size[0], size[1], size[2]), inflate, mirror);
    }

    /**
     * Texture rectangles (u, v, width, height in texels) of the six faces in FACES order; a face
     * without area or without an entry is null.
     */
    private static double[][] faceUvs(JsonObject json, double[] size) {
        double[][] uvs = new double[6][];
        double sx = size[0], sy = size[1], sz = size[2];
        JsonElement uv = json.get("uv");
        if (uv == null || uv.isJsonArray()) {
            double u = 0, v = 0;
            if (uv != null) {
                u = uv.getAsJsonArray().get(0).getAsDouble();
                v = uv.getAsJsonArray().get(1).getAsDouble();
            }
            double fx = Math.floor(sx), fy = Math.floor(sy), fz = Math.floor(sz);
            uvs[0] = area(fz, fy) ? new double[]{u + fz + fx, v + fz, fz, fy} : null;
            uvs[1] = area(fz, fy) ? new double[]{u, v + fz, fz, fy} : null;
            uvs[2] = area(fx, fy) ? new double[]{u + fz, v + fz, fx, fy} : null;
            uvs[3] = area(fx, fy) ? new double[]{u + fz + fx + fz, v + fz, fx, fy} : null;
            uvs[4] = area(fx, fz) ? new double[]{u + fz, v, fx, fz} : null;
            uvs[5] = area(fx, fz) ? new double[]{u + fz + fx, v, fx, fz} : null;
            return uvs;
        }
        JsonObject perFace = uv.getAsJsonObject();
        for (int face = 0; face < 6; face++) {
            if (!perFace.has(FACES[face])) {
                continue;
            }
            JsonObject entry = perFace.getAsJsonObject(FACES[face]);
            double[] at = vector(entry, "uv");
            double[] extent = entry.has("uv_size") ? vector(entry, "uv_size") : new double[]{0, 0, 0};
            uvs[face] = new double[]{at[0], at[1], extent[0], extent[1]};
        }
        return uvs;
    }

    private static boolean area(double a, double b) {
        return a != 0 && b != 0;
    }

    /** A JSON array of up to three numbers; missing entries are 0. */
    private static double[] vector(JsonObject json, String key) {
        double[] values = new double[3];
        if (json.has(key) && json.get(key).isJsonArray()) {
            JsonArray array = json.getAsJsonArray(key);
            for (int i = 0; i < Math.min(3, array.size()); i++) {
                values[i] = array.get(i).getAsDouble();
            }
        }
        return values;
    }
}
