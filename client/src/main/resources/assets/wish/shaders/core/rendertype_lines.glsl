#include "version.glsl"

// Lines: each segment comes as two vertex pairs, Normal holding the segment's direction; the vertex
// stage widens it on screen to LineWidth pixels, across its direction.

layout(std140) uniform Projection {
    mat4 ProjMat;
};

uniform mat4 ModelViewMat;
uniform vec4 ColorModulator;
uniform float LineWidth;
uniform vec2 ScreenSize;

#ifdef F_VERTEX_SHADER

in vec3 Position;
in vec4 Color;
in vec3 Normal;

out vec4 vertexColor;

void main() {
    vec4 start = ProjMat * ModelViewMat * vec4(Position, 1.0);
    vec4 end = ProjMat * ModelViewMat * vec4(Position + Normal, 1.0);

    vec3 startNdc = start.xyz / start.w;
    vec3 endNdc = end.xyz / end.w;

    vec2 direction = normalize((endNdc.xy - startNdc.xy) * ScreenSize);
    vec2 offset = vec2(-direction.y, direction.x) * LineWidth / ScreenSize;
    if (offset.x < 0.0) {
        offset = -offset;
    }

    if (gl_VertexID % 2 == 0) {
        gl_Position = vec4((startNdc + vec3(offset, 0.0)) * start.w, start.w);
    } else {
        gl_Position = vec4((startNdc - vec3(offset, 0.0)) * start.w, start.w);
    }
    vertexColor = Color;
}

#else

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec4 color = vertexColor * ColorModulator;
    if (color.a == 0.0) {
        discard;
    }
    fragColor = color;
}

#endif
