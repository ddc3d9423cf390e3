#include "version.glsl"

// Lays the original image (Sampler1) over the blurred one (Sampler0).

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

#ifdef F_VERTEX_SHADER

#include "fullscreen_vertex.glsl"

#else

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 blurred = texture(Sampler0, texCoord);
    vec4 original = texture(Sampler1, texCoord);
    fragColor = vec4(mix(blurred.rgb, original.rgb, original.a), max(blurred.a, original.a));
}

#endif
