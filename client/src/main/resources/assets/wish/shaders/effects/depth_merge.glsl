#include "version.glsl"

// Carries the input colour (Sampler0) over and writes the nearer of the input depth (CopycatDepth)
// and the scene depth (IrisDepth).

uniform sampler2D Sampler0;
uniform sampler2D CopycatDepth;
uniform sampler2D IrisDepth;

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
    fragColor = texture(Sampler0, texCoord);
    gl_FragDepth = min(texture(CopycatDepth, texCoord).r, texture(IrisDepth, texCoord).r);
}

#endif
