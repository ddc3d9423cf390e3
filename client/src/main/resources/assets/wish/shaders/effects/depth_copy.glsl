#include "version.glsl"

// Writes the source depth; the pipeline masks every colour channel.

uniform sampler2D SourceDepth;

#ifdef F_VERTEX_SHADER

#include "fullscreen_vertex.glsl"

#else

in vec2 texCoord;

void main() {
    gl_FragDepth = texture(SourceDepth, texCoord).r;
}

#endif
