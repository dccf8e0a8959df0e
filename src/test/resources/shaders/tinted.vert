#version 140
${in} vec2 position;
${out} vec2 offset;
void main() {
	offset = position + vec2(${in_InstanceID});
	gl_Position = vec4(position, 0.0, 1.0);
}
