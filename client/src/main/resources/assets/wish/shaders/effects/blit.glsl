#include "version.glsl"

uniform sampler2D Sampler0;
#ifdef EFFECT_COLOR_MODULATOR
uniform vec4 ColorModulator;
#endif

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

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord);
#ifdef EFFECT_COLOR_MODULATOR
    color *= ColorModulator;
#endif
    fragColor = color;
}

#endif
