#include "version.glsl"

// Draws one layer texture (premultiplied colour) at its opacity. With a mask, u_MaskMap takes the
// layer's UV to pixels (x = u * map.x + map.y, y = v * map.z + map.w, from the top left), where the
// mask is a box (x, y, width, height) with rounded corners (top left, top right, bottom right,
// bottom left) and u_ClipRect (left, top, right, bottom) clips.

uniform sampler2D Sampler0;
uniform vec4 u_Layer;
uniform vec4 u_MaskMap;
uniform vec4 u_MaskBox;
uniform vec4 u_MaskRadii;
uniform vec4 u_ClipRect;

#ifdef F_VERTEX_SHADER

#include "fullscreen_vertex.glsl"

#else

in vec2 texCoord;

out vec4 fragColor;

// Signed distance to the box's rounded outline, negative inside.
float roundedBoxDistance(vec2 point) {
    vec2 halfSize = u_MaskBox.zw * 0.5;
    vec2 fromCenter = point - (u_MaskBox.xy + halfSize);
    float radius = fromCenter.x < 0.0
            ? (fromCenter.y < 0.0 ? u_MaskRadii.x : u_MaskRadii.w)
            : (fromCenter.y < 0.0 ? u_MaskRadii.y : u_MaskRadii.z);
    vec2 corner = abs(fromCenter) - halfSize + radius;
    return length(max(corner, 0.0)) + min(max(corner.x, corner.y), 0.0) - radius;
}

void main() {
    float coverage = u_Layer.x;
    if (u_Layer.y > 0.5) {
        vec2 pixel = vec2(texCoord.x * u_MaskMap.x + u_MaskMap.y, texCoord.y * u_MaskMap.z + u_MaskMap.w);
        if (pixel.x < u_ClipRect.x || pixel.y < u_ClipRect.y || pixel.x > u_ClipRect.z || pixel.y > u_ClipRect.w) {
            discard;
        }
        coverage *= clamp(0.5 - roundedBoxDistance(pixel), 0.0, 1.0);
    }
    fragColor = texture(Sampler0, texCoord) * coverage;
}

#endif
