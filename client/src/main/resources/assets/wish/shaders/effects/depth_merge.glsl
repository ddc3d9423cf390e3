#include "version.glsl"

// Carries the input colour (Sampler0) over and writes the nearer of the input depth (CopycatDepth)
// and the scene depth (IrisDepth).

uniform sampler2D Sampler0;
uniform sampler2D CopycatDepth;
uniform sampler2D IrisDepth;

#ifdef F_VERTEX_SHADER

#include "fullscreen_vertex.glsl"

#else

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(Sampler0, texCoord);
    gl_FragDepth = min(texture(CopycatDepth, texCoord).r, texture(IrisDepth, texCoord).r);
}

#endif
