#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
varying vec2 v_texCoord;
varying float v_light;

void main() {
	gl_FragColor = vec4(texture2D(u_diffuseTexture, v_texCoord).rgb * v_light, 1.0);
}
