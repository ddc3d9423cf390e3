/*
 * Reads a Wavefront OBJ text file and returns one VertexMesh per named object that has at least
 * one face. parseFile streams the lines, appending "v", "vn" and "vt" entries to file-wide lists
 * and faces to the object opened by the latest "o" line. buildMeshes then resolves each face's
 * 1-based indices against those shared lists into flat per-corner vertices, with no sharing
 * between faces. Objects are kept in a HashMap by name, so the result order does not follow the
 * file, and a repeated name keeps only the later object. Malformed input surfaces as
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

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ObjModelLoader {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("ObjLoader");

    public static List<VertexMesh> loadModel(String assetPath) throws IOException, IllegalArgumentException {
        // The given path is resolved relative to the folder returned by WishMod.getAssetFolder().
        Path path = WishMod.getAssetFolder().resolve(assetPath);
        return loadModelFromPath(path);
    }

    @NotNull
    public static List<VertexMesh> loadModelFromPath(Path path) throws IOException, IllegalArgumentException {
        // Try-with-resources closes the file even when parsing throws partway through.
        try (BufferedReader reader = new BufferedReader(new FileReader(
            path.toFile()
        ))) {
            return parseFile(reader);
        }
    }

    private static List<VertexMesh> parseFile(BufferedReader reader) throws IOException, IllegalArgumentException {
        Map<String, ObjectData> objects = new HashMap<>();

        ObjectData currentObject = null;
        List<Vector3f2> vertices = new ArrayList<>();
        List<Vector3f2> normals = new ArrayList<>();
        List<Vector2f2> uvs = new ArrayList<>();

        String line;
        while ((line = reader.readLine()) != null) {
            // Only lines that are completely empty or start with "#" in the first column are
            // skipped here. A whitespace-only line trims to a single empty token and reaches the
            // default branch, which logs a warning.
            if (line.isEmpty() || line.startsWith("#")) continue;

            // Trimming first keeps leading indentation from producing an empty first token. Any
            // run of spaces or tabs separates tokens.
            String[] split = line.trim().split("\\s+");
            switch (split[0]) {
                case "v":
                    parseVertex(vertices, split);
                    break;
                case "vn":
                    parseNormal(normals, split);
                    break;
                case "vt":
                    parseUv(uvs, split);
                    break;
                case "f":
                    // Faces must belong to an object. A face line before the first "o" aborts the
                    // whole load.
                    if (currentObject == null) {
                        throw new IllegalArgumentException("Error while loading model. 'o' should be specified before first face in .obj file.");
                    }
                    parseFace(currentObject.faces, split);
                    break;
                case "o":
                    // An "o" line without a name is ignored, so following faces keep going to the
                    // previous object.
                    if (split.length > 1) {
                        String objectName = split[1];
                        // Objects with no faces are dropped instead of stored. Storing under an
                        // existing name replaces the earlier object with that name.
                        if (currentObject != null && !currentObject.isEmpty()) {
                            objects.put(currentObject.name, currentObject);
                        }
                        currentObject = new ObjectData(objectName);
                    }
                    break;
                // Material, group and smoothing directives carry no data here and never start a
                // new mesh. The "#" case catches indented comments whose marker is a separate
                // token.
                case "mtllib":
                case "usemtl":
                case "g":
                case "s":
                case "#":
                    break;
                default:
                    logger.warn("Unknown Line: " + line);
            }
        }

        // A file with no "o" line at all is rejected, even an empty one.
        if (currentObject == null) {
            throw new IllegalArgumentException("Error while loading model. 'o' should be specified before first face in .obj file.");
        }

        // Make sure to add the last object to our list.
        if (!currentObject.isEmpty()) {
            objects.put(currentObject.name, currentObject);
        }

        // Every object is built against the same vertex, normal and UV lists, because OBJ indices
        // count across the whole file rather than per object.
        List<VertexMesh> cosmeticMeshes = new ArrayList<>();
        for (ObjectData objectData : objects.values()) {
            if (objectData.isEmpty()){
                continue;
            }

            List<VertexMesh.Vertex> meshVertices = buildMeshes(vertices, normals, uvs, objectData.faces);
            cosmeticMeshes.add(new VertexMesh(meshVertices, objectData.name));
        }

        return cosmeticMeshes;
    }

    /**
     * Emits one vertex per face corner in face order, so N triangles give 3N vertices. Duplicated
     * corners are not merged.
     */
    private static List<VertexMesh.Vertex> buildMeshes(List<Vector3f2> vertices, List<Vector3f2> normals, List<Vector2f2> uvs, List<Face> faces) {
        List<VertexMesh.Vertex> meshVertices = new ArrayList<>();

        for (Face face : faces) {
            int[] vertexIndices = face.getVertexIndices();
            // Normals and UVs are decided per face. A face without them leaves those fields at
            // their defaults, even when other faces in the mesh have them.
            int[] normalIndices = face.hasNormals() ? face.getNormalIndices() : null;
            int[] uvIndices = face.hasUvs() ? face.getUvIndices() : null;

            for (int i = 0; i < vertexIndices.length; i++) {
                int vertexIdx = vertexIndices[i];

                // Validate vertex index (OBJ indices are 1-based)
                if (vertexIdx <= 0 || vertexIdx > vertices.size()) {
                    throw new IllegalArgumentException("Vertex index " + vertexIdx + " out of bounds [1, " + vertices.size() + "]");
                }
                // Example: index 1 reads vertices.get(0), and with 8 vertices the index 9 is
                // rejected above. Zero and negative indices are rejected as well.
                Vector3f2 position = vertices.get(vertexIdx - 1);

                Vector3f2 normal = null;
                if (normalIndices != null) {
                    // A face can have normals on some corners only. The missing corners hold 0 and
                    // fail the range check below, aborting the load.
                    int normalIdx = normalIndices[i];
                    if (normalIdx <= 0 || normalIdx > normals.size()) {
                        throw new IllegalArgumentException("Normal index " + normalIdx + " out of bounds [1, " + normals.size() + "]");
                    }
                    normal = normals.get(normalIdx - 1);
                }

                Vector2f2 uv = null;
                if (uvIndices != null) {
                    int uvIdx = uvIndices[i];
                    if (uvIdx <= 0 || uvIdx > uvs.size()) {
                        throw new IllegalArgumentException("UV index " + uvIdx + " out of bounds [1, " + uvs.size() + "]");
                    }
                    uv = uvs.get(uvIdx - 1);
                }

                // Build Vertex object
                VertexMesh.Vertex vertex = new VertexMesh.Vertex();
                vertex.posX = position.x;
                vertex.posY = position.y;
                vertex.posZ = position.z;

                if (normal != null) {
                    vertex.normalZ = normal.x;
                    vertex.u = normal.y;
                    vertex.v = normal.z;
                }

                if (uv != null) {
                    vertex.normalX = uv.x;
                    vertex.normalY = 1 - uv.y;
                }

                meshVertices.add(vertex);
            }
        }
        return meshVertices;
    }

    /**
     * Tokens after z, such as a w weight or colour values, are ignored. Example: "v 1 2" has 3
     * tokens and throws.
     */
    private static void parseVertex(List<Vector3f2> vertices, String[] split) {
        if (split.length < 4) {
            throw new IllegalArgumentException("Invalid vertex line: expected at least 4 tokens (v x y z), got " + split.length);
        }

        // Number format errors are rewrapped so that every parse failure reaches the caller as
        // IllegalArgumentException, with the whole line in the message.
        try {
            float x = Float.parseFloat(split[1]);
            float y = Float.parseFloat(split[2]);
            float z = Float.parseFloat(split[3]);

            vertices.add(new Vector3f2(x, y, z));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid vertex coordinates: " + String.join(" ", split), e);
        }
    }

    private static void parseNormal(List<Vector3f2> normals, String[] split) {
        if (split.length < 4) {
            throw new IllegalArgumentException("Invalid normal line: expected at least 4 tokens (vn x y z), got " + split.length);
        }

        try {
            float x = Float.parseFloat(split[1]);
            float y = Float.parseFloat(split[2]);
            float z = Float.parseFloat(split[3]);

            normals.add(new Vector3f2(x, y, z));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid normal coordinates: " + String.join(" ", split), e);
        }
    }

    private static void parseUv(List<Vector2f2> uvs, String[] split) {
        // Only u and v are read; an optional third coordinate is ignored.
        if (split.length < 3) {
            throw new IllegalArgumentException("Invalid UV line: expected at least 3 tokens (vt u v), got " + split.length);
        }

        try {
            float u = Float.parseFloat(split[1]);
            float v = Float.parseFloat(split[2]);

            uvs.add(new Vector2f2(u, v));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid UV coordinates: " + String.join(" ", split), e);
        }
    }

    private static void parseFace(List<Face> faces, String[] split) {
        // The count excludes the leading "f" token, so "f 1 2 3" gives 3.
        int vertexCount = split.length - 1;

        // Only triangles are accepted. "f 1 2 3 4" gives 4 and throws, as does a degenerate
        // two-corner face.
        if (vertexCount != 3) {
            throw new IllegalArgumentException(
                "ObjLoader only supports triangular faces. " +
                    "Found face with " + vertexCount + " vertices. " +
                    "Please triangulate your .obj file before loading."
            );
        }

        int[] vertexIndices = new int[vertexCount];
        int[] textureCoordinateIndices = new int[vertexCount];
        int[] normalIndices = new int[vertexCount];

        boolean hasTexture = false;
        boolean hasNormal = false;

        try {
            for (int i = 0; i < vertexCount; i++) {
                // Examples: "3/7/2" splits to [3, 7, 2], and "3//2" to [3, "", 2], whose empty
                // texture slot is skipped. "3" gives [3] only. String.split drops trailing
                // empties, so "3/7/" gives [3, 7]. A token like "/5" leaves parts[0] empty, and
                // parseInt throws.
                String[] parts = split[i + 1].split("/");

                // Vertex index (always present)
                vertexIndices[i] = Integer.parseInt(parts[0]);

                // Texture coordinate index (optional)
                if (parts.length > 1 && !parts[1].isEmpty()) {
                    textureCoordinateIndices[i] = Integer.parseInt(parts[1]);
                    hasTexture = true;
                }

                // Normal index (optional)
                if (parts.length > 2 && !parts[2].isEmpty()) {
                    normalIndices[i] = Integer.parseInt(parts[2]);
                    hasNormal = true;
                }
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                "Invalid face indices: " + String.join(" ", split), e
            );
        }

        // An index array is kept if any corner supplied that component, and null otherwise. Face
        // relies on null to mean "absent".
        faces.add(new Face(
            vertexIndices,
            hasTexture ? textureCoordinateIndices : null,
            hasNormal ? normalIndices: null
        ));
    }

    /**
     * Mutable accumulator for one "o" section, filled while parsing and read once meshes are
     * built.
     */
    static class ObjectData {
        String name;
        List<Face> faces = new ArrayList<>();

        ObjectData(String name) {
            this.name = name;
        }

        boolean isEmpty() {
            return faces.isEmpty();
        }
    }

    /**
     * Stores three parallel per-corner index arrays of equal length. A null array means the face
     * has no normals or no UVs. Getters return the stored arrays themselves.
     */
    static class Face {

        private final int[] vertexIndices;
        private final int[] normalIndices;
        private final int[] uvIndices;

        public boolean hasNormals() {
            return normalIndices != null;
        }

        public boolean hasUvs() {
            return uvIndices != null;
        }

        public int[] getVertexIndices() {
            return vertexIndices;
        }

        public int[] getUvIndices() {
            return uvIndices;
        }

        public int[] getNormalIndices() {
            return normalIndices;
        }

        /**
         * Argument order is vertex, texture, normal; the texture array is stored as uvIndices.
         */
        public Face(int[] vertexIndices, int[] textureCoordinateIndices, int[] normalIndices) {
            this.vertexIndices = vertexIndices;
            this.normalIndices = normalIndices;
            this.uvIndices = textureCoordinateIndices;
        }
    }
}
