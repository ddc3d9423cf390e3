/*
 * Reads Wavefront OBJ text into one TerrainMesh per named object. parse walks the file line by
 * line. It collects positions, normals and texture coordinates into lists shared by the whole
 * file, and it adds faces to the ObjGroup opened by the last 'o' line. After reading,
 * buildVertices expands each group's faces into a flat list of vertices that index into those
 * shared lists. A face before any 'o', or a file with no 'o', is rejected with
 * IllegalArgumentException.
 */
package net.selvotro.feather;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public class ObjLoader {

    /**
     * Loads a <code>.obj</code> file relative to the
     * <code>feather</code> folder in the game directory.
     *
     * @return A list of meshes, one per object
     */
    public static List<TerrainMesh> loadFromFeatherFolder(String path) {
        // The given path is appended to "feather/" and resolved under the directory held in
        // field_1697 of the shared class_310 instance.
        return load(class_310.method_1551()
                .field_1697
                .toPath()
                .resolve("feather/" + path));
    }

    /**
     * Loads a <code>.obj</code> file from a path.
     *
     * @return A list of meshes, one per object
     */
    @NotNull
    public static List<TerrainMesh> load(Path path) {
        try (BufferedReader br = new BufferedReader(new FileReader(path.toFile()))) {
            return parse(br);
        } catch (Throwable $ex) {
            // Any Throwable, including IOException and the parser's IllegalArgumentException, is
            // rethrown unchanged without being declared. The reader is closed by
            // try-with-resources either way.
            throw sneakyThrow($ex);
        }
    }

    /**
     * @throws IOException If an I/O error occurs
     */
    private static List<TerrainMesh> parse(BufferedReader br) throws IOException {
        String line;
        Map<String, ObjGroup> groups = new HashMap<>();
        ObjGroup currentGroup = null;
        // The vertex, normal and texture lists live outside the groups because OBJ face indices
        // count across the whole file, not per object.
        List<Vector3f2> vertices = new ArrayList<>();
        List<Vector3f2> normals = new ArrayList<>();
        List<Vector2f2> textures = new ArrayList<>();

        while ((line = br.readLine()) != null) {
            // Only truly empty lines and lines starting with '#' are skipped here. A line of only
            // whitespace trims to an empty first token and is logged by the default branch.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }

            // Splitting on whitespace runs makes "v  1 2 3" yield v, 1, 2, 3. Fewer than three
            // numbers after v or vn makes the parse helpers throw ArrayIndexOutOfBoundsException.
            String[] tokens = line.trim().split("\\s+");
            switch (tokens[0]) {
                case "v":
                    parseVertex(vertices, tokens);
                    break;

                case "vn":
                    parseNormal(normals, tokens);
                    break;

                case "vt":
                    parseTexCoord(textures, tokens);
                    break;

                case "f": {
                    if (currentGroup == null) {
                        throw new IllegalArgumentException(
                                "Error while loading model. 'o' should be specified before first face in .obj file.");
                    }

                    parseFace(currentGroup.faces, tokens);
                    break;
                }

                case "o": {
                    // An 'o' with no name is ignored, so later faces keep going to the current
                    // group.
                    if (tokens.length > 1) {
                        String groupName = tokens[1];

                        // The previous group is stored only if it received faces. Groups are keyed
                        // by name, so a later group named 'hat' replaces an earlier 'hat'.
                        if (currentGroup != null && !currentGroup.hasNoFaces()) {
                            groups.put(currentGroup.name, currentGroup);
                        }

                        currentGroup = new ObjGroup(groupName);
                    }
                    break;
                }

                case "mtllib":
                case "usemtl":
                case "g":
                case "s":
                // Catches indented comments such as "  # note", which skip the startsWith check
                // but trim to a '#' token.
                case "#":
                    break;

                default:
                    // Unknown keywords are only logged, so the file still loads.
                    FeatherLog.FeatherLogger.warn("ObjLoader", "Unknown Line: " + line);
                    break;
            }
        }

        if (currentGroup == null) {
            throw new IllegalArgumentException(
                    "Error while loading model. 'o' should be specified before first face in .obj file.");
        }

        if (!currentGroup.hasNoFaces()) {
            groups.put(currentGroup.name, currentGroup);
        }

        List<TerrainMesh> partGroups = new ArrayList<>();

        // groups is a HashMap, so the returned meshes are not in file order.
        for (ObjGroup objGroup : groups.values()) {
            if (objGroup.hasNoFaces())
                continue;

            List<TerrainMesh.Vertex> partVertices = buildVertices(vertices, normals, textures, objGroup.faces);
            partGroups.add(new TerrainMesh(partVertices, objGroup.name));
        }

        return partGroups;
    }

    private static List<TerrainMesh.Vertex> buildVertices(
            List<Vector3f2> vertices,
            List<Vector3f2> normals,
            List<Vector2f2> uvs,
            List<ObjFace> objFaces
    ) {
        // Produces one Vertex per face corner with no sharing and no triangulation: a triangle
        // adds 3 entries and a quad adds 4.
        List<TerrainMesh.Vertex> vertexBuffer = new ArrayList<>();

        for (ObjFace objFace : objFaces) {
            // Vertex, normal and texture indices (1-based)
            int[] v = objFace.getVertexIndices();
            // Here t holds the normal indices and n the texture indices, matching how each is read
            // below.
            int[] t = objFace.hasNormals()
                    ? objFace.getNormalIndices()
                    : null;
            int[] n = objFace.hasTexCoords()
                    ? objFace.getTexCoordIndices()
                    : null;

            for (int i = 0; i < v.length; i++) {
                // OBJ indices start at 1, so index 1 maps to element 0.
                Vector3f2 vertex = vertices.get(v[i] - 1);
                Vector3f2 normal =
                        t != null
                                ? normals.get(t[i] - 1)
                                : null;
                Vector2f2 texture =
                        n != null
                                ? uvs.get(n[i] - 1)
                                : null;

                TerrainMesh.Vertex vertex2 = new TerrainMesh.Vertex();
                vertex2.pause = vertex.x;
                vertex2.black = vertex.y;
                vertex2.blue = vertex.z;

                if (normal != null) {
                    vertex2.black2 = normal.x;
                    vertex2.chicken = normal.y;
                    vertex2.blue2 = normal.z;
                }

                if (texture != null) {
                    vertex2.peaceMan = texture.x;
                    // V is flipped, so an OBJ v of 0.25 is stored as 0.75.
                    vertex2.the = 1 - texture.y;
                }

                vertexBuffer.add(vertex2);
            }

        }

        return vertexBuffer;
    }

    private static void parseVertex(List<Vector3f2> vertices, String[] tokens) {
        float x = Float.parseFloat(tokens[1]);
        float y = Float.parseFloat(tokens[2]);
        float z = Float.parseFloat(tokens[3]);
        vertices.add(new Vector3f2(x, y, z));
    }

    private static void parseNormal(List<Vector3f2> normals, String[] tokens) {
        float x = Float.parseFloat(tokens[1]);
        float y = Float.parseFloat(tokens[2]);
        float z = Float.parseFloat(tokens[3]);
        normals.add(new Vector3f2(x, y, z));
    }

    private static void parseTexCoord(List<Vector2f2> uvs, String[] tokens) {
        float u = Float.parseFloat(tokens[1]);
        float v = Float.parseFloat(tokens[2]);
        uvs.add(new Vector2f2(u, v));
    }

    private static void parseFace(List<ObjFace> faceList, String[] tokens) {
        int faceVertices = tokens.length - 1;
        int[] vertexIndices = new int[faceVertices];
        int[] uvIndices = new int[faceVertices];
        int[] normalIndices = new int[faceVertices];
        boolean hasUV = false;
        boolean hasN = false;

        for (int i = 0; i < faceVertices; i++) {
            // "3/7/2" gives vertex 3, texture 7 and normal 2. "3//2" leaves info[1] empty, so no
            // texture index is set. "3" sets only the vertex.
            String[] info = tokens[i + 1].split("/");
            vertexIndices[i] = Integer.parseInt(info[0]);
            if (info.length > 1 && !info[1].isEmpty()) {
                uvIndices[i] = Integer.parseInt(info[1]);
                hasUV = true;
            }
            if (info.length > 2 && !info[2].isEmpty()) {
                normalIndices[i] = Integer.parseInt(info[2]);
                hasN = true;
            }
        }

        // A texture or normal array is kept only if at least one corner supplied it; otherwise
        // null makes hasTexCoords or hasNormals false.
        faceList.add(new ObjFace(
                vertexIndices,
                hasUV ? uvIndices : null,
                hasN ? normalIndices : null));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * One object from an 'o' line, with the faces read until the next 'o'.
     */
    static class ObjGroup {

        String name;
        List<ObjFace> faces = new ArrayList<>();

        ObjGroup(String name) {
            this.name = name;
        }

        boolean hasNoFaces() {
            return faces.isEmpty();
        }

    }

    /**
     * Holds three parallel arrays, where position i refers to the same corner. The normal and
     * texture arrays are null when the face lacked them.
     */
    static class ObjFace {

        private final int[] vertexIndices;
        private final int[] normalIndices;
        private final int[] texCoordIndices;

        public boolean hasNormals() {
            return normalIndices != null;
        }

        public boolean hasTexCoords() {
            return texCoordIndices != null;
        }

        public int[] getVertexIndices() {
            return vertexIndices;
        }

        public int[] getTexCoordIndices() {
            return texCoordIndices;
        }

        public int[] getNormalIndices() {
            return normalIndices;
        }

        /**
         * Takes texture indices before normal indices, unlike the field order, so callers must
         * pass them in this order.
         */
        public ObjFace(int[] vertexIndices, int[] texCoordIndices, int[] normalIndices) {
            this.vertexIndices = vertexIndices;
            this.normalIndices = normalIndices;
            this.texCoordIndices = texCoordIndices;
        }
    }
}
