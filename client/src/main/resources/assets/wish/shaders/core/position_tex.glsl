#include "version.glsl"

// Samples Sampler0 at UV0, times ColorModulator. An including shader may define POSITION_TEX_COLOR
// (times the vertex colour too: core/position_tex_color.glsl) or POSITION_TEX_RECT (a rectangle
// texture, sampled in texels: fui/position_tex_rect.glsl).

layout(std140) uniform Projection {
    mat4 ProjMat;
};

uniform mat4 ModelViewMat;
uniform vec4 ColorModulator;
#ifdef POSITION_TEX_RECT
uniform sampler2DRect Sampler0;
#else
uniform sampler2D Sampler0;
#endif

#ifdef F_VERTEX_SHADER

in vec3 Position;
in vec2 UV0;
#ifdef POSITION_TEX_COLOR
in vec4 Color;
#endif

out vec2 texCoord0;
#ifdef POSITION_TEX_COLOR
out vec4 vertexColor;
#endif

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    texCoord0 = UV0;
#ifdef POSITION_TEX_COLOR
    vertexColor = Color;
#endif
}

#else

in vec2 texCoord0;
#ifdef POSITION_TEX_COLOR
in vec4 vertexColor;
#endif

out vec4 fragColor;

void main() {
#ifdef POSITION_TEX_COLOR
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
#else
    vec4 color = texture(Sampler0, texCoord0) * ColorModulator;
#endif
    if (color.a == 0.0) {
        discard;
    }
    fragColor = color;
}

#endif
