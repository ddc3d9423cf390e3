#include "version.glsl"

// Halves the image: averages texels around each output pixel, TexelScale texels of the
// source (InSize) apart (Advanced: the dual filter's weighted taps).

uniform sampler2D Sampler0;
uniform vec2 InSize;
uniform float TexelScale;
uniform int Advanced;

#ifdef F_VERTEX_SHADER

in vec3 Position;
in vec2 UV0;

out vec2 texCoord;

// The quad comes in clip space, -1 to 1, with UV 0 to 1.
void main() {
    gl_Position = vec4(Position, 1.0);
    texCoord = UV0;
}

#else

#define oneTexel (1.0 / InSize)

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
