#include "version.glsl"

// Halves the image: averages texels around each output pixel, TexelScale texels of the source
// apart (Advanced: the dual filter's weighted taps). The source's size is read from Sampler0, or
// from InSize where the including shader defines BLUR_IN_SIZE (blur/dual_blur_downsample.glsl).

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
    vec4 sum = texture(Sampler0, texCoord - offset)
             + texture(Sampler0, texCoord + offset)
             + texture(Sampler0, texCoord + vec2(offset.x, -offset.y))
             + texture(Sampler0, texCoord - vec2(offset.x, -offset.y));
    if (Advanced != 0) {
        // Dual filter: the centre weighs as much as the four corners together.
        sum += texture(Sampler0, texCoord) * 4.0;
        fragColor = sum / 8.0;
    } else {
        fragColor = sum / 4.0;
    }
}

#endif
