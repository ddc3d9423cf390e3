#include "version.glsl"

// Doubles the image back: averages texels around each output pixel, TexelScale texels of the source
// apart (Advanced: the dual filter's weighted taps). The source's size is read from Sampler0, or
// from InSize where the including shader defines BLUR_IN_SIZE (blur/dual_blur_upsample.glsl).

uniform sampler2D Sampler0;
#ifdef BLUR_IN_SIZE
uniform vec2 InSize;
#endif
uniform float TexelScale;
uniform int Advanced;

#ifdef F_VERTEX_SHADER

#include "fullscreen_vertex.glsl"

#else

#ifdef BLUR_IN_SIZE
#define oneTexel (1.0 / InSize)
#else
#define oneTexel (1.0 / vec2(textureSize(Sampler0, 0)))
#endif

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 offset = oneTexel * TexelScale;
    vec4 sum = texture(Sampler0, texCoord + vec2(-offset.x, offset.y))
             + texture(Sampler0, texCoord + vec2(offset.x, offset.y))
             + texture(Sampler0, texCoord + vec2(offset.x, -offset.y))
             + texture(Sampler0, texCoord + vec2(-offset.x, -offset.y));
    if (Advanced != 0) {
        // Dual filter: the diagonal taps count twice, beside four taps twice as far on the axes.
        sum = sum * 2.0
            + texture(Sampler0, texCoord + vec2(-offset.x * 2.0, 0.0))
            + texture(Sampler0, texCoord + vec2(offset.x * 2.0, 0.0))
            + texture(Sampler0, texCoord + vec2(0.0, offset.y * 2.0))
            + texture(Sampler0, texCoord + vec2(0.0, -offset.y * 2.0));
        fragColor = sum / 12.0;
    } else {
        fragColor = sum / 4.0;
    }
}

#endif
