#include "version.glsl"

layout(std140) uniform Projection {
    mat4 ProjMat;
};

uniform mat4 ModelViewMat;
uniform vec4 ColorModulator;

#ifdef F_VERTEX_SHADER

in vec3 Position;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
}

#else

out vec4 fragColor;

void main() {
    if (ColorModulator.a == 0.0) {
        discard;
    }
    fragColor = ColorModulator;
}

#endif
