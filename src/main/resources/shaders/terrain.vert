attribute vec3 a_position;
attribute vec3 a_normal;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
uniform vec4 u_diffuseUVTransform;
varying vec2 v_texCoord;
varying float v_light;

void main() {
	vec4 pos = u_worldTrans * vec4(a_position, 1.0);
	// The mesh has no texture coordinates, so the texture is laid over x and z.
	v_texCoord = u_diffuseUVTransform.xy + pos.xz * u_diffuseUVTransform.zw;
	v_light = 0.45 + 0.55 * max(dot(normalize(a_normal), normalize(vec3(0.3, 1.0, 0.2))), 0.0);
	gl_Position = u_projViewTrans * pos;
}
