#include "version.glsl"

// The browser's frame as a rectangle texture, sampled in texels.

uniform sampler2DRect Sampler0;

#ifdef F_VERTEX_SHADER

#include "fullscreen_vertex.glsl"

#else

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord);
#ifdef EFFECT_DISCARD
    if (color.a < EFFECT_ALPHA_CUTOFF) {
        discard;
    }
#endif
    fragColor = color;
}

#endif
