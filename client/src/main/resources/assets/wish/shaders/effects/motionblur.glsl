#include "version.glsl"

// Mixes the previous frame (Sampler1) into the current one (Sampler0) by Phosphor.

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform vec3 Phosphor;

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
    vec3 current = texture(Sampler0, texCoord).rgb;
    vec3 previous = texture(Sampler1, texCoord).rgb;
    fragColor = vec4(mix(current, previous, Phosphor), 1.0);
}

#endif
