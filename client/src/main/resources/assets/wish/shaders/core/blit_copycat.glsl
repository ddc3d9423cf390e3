#include "version.glsl"

// Composites the world pass copy (Sampler0, its depth copycat_depth) over the scene: only where the
// copy lies in front of the scene's depth (iris_depth).

uniform sampler2D Sampler0;
uniform sampler2D copycat_depth;
uniform sampler2D iris_depth;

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
    if (texture(copycat_depth, texCoord).r > texture(iris_depth, texCoord).r) {
        discard;
    }
    fragColor = texture(Sampler0, texCoord);
}

#endif
