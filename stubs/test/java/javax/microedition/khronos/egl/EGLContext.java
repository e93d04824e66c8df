package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Renderer stand-in (test class path only, ahead of android-all): the original builds a native
 * EGL in its static initialiser. This one hands out an EGL10 that reports one config and succeeds.
 */
public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[]{EGL10.class}, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					String name = method.getName();
					if (name.equals("eglChooseConfig")) {
						EGLConfig[] configs = (EGLConfig[]) args[2];
						if (configs != null && configs.length > 0) configs[0] = new EGLConfig() {};
						((int[]) args[4])[0] = 1;
						return true;
					}
					if (name.equals("eglGetConfigAttrib")) {
						((int[]) args[3])[0] = 8;
						return true;
					}
					if (name.equals("eglGetDisplay")) return new EGLDisplay() {};
					Class<?> type = method.getReturnType();
					if (type == boolean.class) return true;
					if (type == int.class) return 0;
					return null;
				}
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
