#include "version.glsl"

// Composites the copycat colour (Sampler0) over the scene: only where its depth (CopycatDepth) lies
// in front of the target's depth (TargetDepth), writing the copycat depth there.

uniform sampler2D Sampler0;
uniform sampler2D CopycatDepth;
uniform sampler2D TargetDepth;

#ifdef F_VERTEX_SHADER

#include "fullscreen_vertex.glsl"

#else

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float depth = texture(CopycatDepth, texCoord).r;
    if (depth > texture(TargetDepth, texCoord).r) {
        discard;
    }
    fragColor = texture(Sampler0, texCoord);
    gl_FragDepth = depth;
}

#endif
