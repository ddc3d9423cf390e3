#include "version.glsl"

// Text drawn through walls (its pipeline tests no depth): each glyph quad samples the font atlas
// (Sampler0) and takes its vertex colour.

layout(std140) uniform Projection {
    mat4 ProjMat;
};

uniform mat4 ModelViewMat;
uniform vec4 ColorModulator;
uniform sampler2D Sampler0;

#ifdef F_VERTEX_SHADER

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;

out vec4 vertexColor;
out vec2 texCoord0;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    vertexColor = Color;
    texCoord0 = UV0;
}

#else

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (color.a < 0.1) {
        discard;
    }
    fragColor = color;
}

#endif
