package stubs;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Renderer stand-in (test class path only): there is no GPU here. Shaders compile and link, and
 * objects get fresh ids; every other GLES20 call is already a no-op under Robolectric.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {
	private static int nextId = 1;

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
		params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
	}

	@Implementation
	protected static String glGetString(int name) {
		return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
	}

	@Implementation
	protected static int glCreateShader(int type) {
		return nextId++;
	}

	@Implementation
	protected static int glCreateProgram() {
		return nextId++;
	}

	@Implementation
	protected static void glGenBuffers(int n, IntBuffer buffers) {
		fill(n, buffers);
	}

	@Implementation
	protected static void glGenTextures(int n, IntBuffer textures) {
		fill(n, textures);
	}

	private static void fill(int n, IntBuffer ids) {
		for (int i = 0; i < n; i++) ids.put(ids.position() + i, nextId++);
	}
}
