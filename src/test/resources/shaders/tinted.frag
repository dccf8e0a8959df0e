#version 140
${in} vec2 offset;
${out} vec4 color;
void main() {
	color = vec4(offset, 0.0, 1.0);
}
