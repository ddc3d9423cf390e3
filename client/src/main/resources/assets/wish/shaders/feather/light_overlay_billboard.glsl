#include "version.glsl"

// Light level markers, one instance each: InstancePosition (world) and AtlasIndex, the cell of the
// 8 x 5 overlay atlas (Sampler0). OVERLAY_MODE_BILLBOARD turns a half-block quad to face the camera;
// OVERLAY_MODE_FLAT lays a block-wide quad flat. The quad's corners come from the vertex index.

layout(std140) uniform Projection {
    mat4 ProjMat;
};

uniform mat4 ModelViewMat;
uniform vec3 CameraPosition;
uniform sampler2D Sampler0;

#ifdef F_VERTEX_SHADER

layout(location = 0) in vec3 InstancePosition;
layout(location = 1) in float AtlasIndex;

out vec2 texCoord0;

void main() {
    // Corners 0 to 3: bottom left, bottom right, top right, top left.
    int vertex = gl_VertexID % 4;
    vec2 corner = vec2(vertex == 1 || vertex == 2 ? 1.0 : 0.0, vertex >= 2 ? 1.0 : 0.0);
    vec3 center = InstancePosition - CameraPosition;

#ifdef OVERLAY_MODE_BILLBOARD
    vec4 viewPosition = ModelViewMat * vec4(center, 1.0);
    viewPosition.xy += (corner - 0.5) * 0.5;
#else
    vec4 viewPosition = ModelViewMat * vec4(center + vec3(corner.x - 0.5, 0.0, 0.5 - corner.y), 1.0);
#endif
    gl_Position = ProjMat * viewPosition;

    float cell = floor(AtlasIndex + 0.5);
    float column = mod(cell, 8.0);
    float row = floor(cell / 8.0);
    texCoord0 = vec2((column + corner.x) / 8.0, (row + 1.0 - corner.y) / 5.0);
}

#else

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0);
    if (color.a < 0.1) {
        discard;
    }
    fragColor = color;
}

#endif
