#include "version.glsl"

// Mixes the previous frame (Sampler1) into the current one (Sampler0) by Phosphor.

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform vec3 Phosphor;

#ifdef F_VERTEX_SHADER

#include "fullscreen_vertex.glsl"

#else

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 current = texture(Sampler0, texCoord).rgb;
    vec3 previous = texture(Sampler1, texCoord).rgb;
    fragColor = vec4(mix(current, previous, Phosphor), 1.0);
}

#endif
