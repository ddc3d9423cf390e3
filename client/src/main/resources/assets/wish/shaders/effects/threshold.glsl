#include "version.glsl"

// Keeps the pixels that are covered (alpha above 0.1) and clears the rest.

uniform sampler2D Sampler0;

#ifdef F_VERTEX_SHADER

#include "fullscreen_vertex.glsl"

#else

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord);
    fragColor = color.a > 0.1 ? color : vec4(0.0);
}

#endif
