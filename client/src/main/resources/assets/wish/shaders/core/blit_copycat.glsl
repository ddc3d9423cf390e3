#include "version.glsl"

// Composites the world pass copy (Sampler0, its depth copycat_depth) over the scene: only where the
// copy lies in front of the scene's depth (iris_depth).

uniform sampler2D Sampler0;
uniform sampler2D copycat_depth;
uniform sampler2D iris_depth;

#ifdef F_VERTEX_SHADER

#include "../effects/fullscreen_vertex.glsl"

#else

in vec2 texCoord;

out vec4 fragColor;

void main() {
    if (texture(copycat_depth, texCoord).r > texture(iris_depth, texCoord).r) {
        discard;
    }
    fragColor = texture(Sampler0, texCoord);
}

#endif
