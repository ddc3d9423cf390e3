// The vertex stage of the fullscreen passes, included under F_VERTEX_SHADER: the quad comes in clip
// space, -1 to 1, with UV 0 to 1.

in vec3 Position;
in vec2 UV0;

out vec2 texCoord;

void main() {
    gl_Position = vec4(Position, 1.0);
    texCoord = UV0;
}
