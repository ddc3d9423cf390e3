#include "version.glsl"

// Copies Sampler0: times ColorModulator with EFFECT_COLOR_MODULATOR, with an alpha of 1 where the
// including shader defines BLIT_OPAQUE (core/blit_opaque.glsl, blit_opaque.glsl).

uniform sampler2D Sampler0;
#ifdef EFFECT_COLOR_MODULATOR
uniform vec4 ColorModulator;
#endif

#ifdef F_VERTEX_SHADER

#include "fullscreen_vertex.glsl"

#else

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord);
#ifdef EFFECT_COLOR_MODULATOR
    color *= ColorModulator;
#endif
#ifdef BLIT_OPAQUE
    color.a = 1.0;
#endif
    fragColor = color;
}

#endif
