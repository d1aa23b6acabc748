/*
 * Stand-in for the device's GL driver, which Robolectric does not run: a shadow of GLSurfaceView
 * that, once a renderer is set, calls its onSurfaceCreated on a thread of its own with a GL10
 * whose glGetString answers GL_VENDOR and GL_RENDERER with words of this stand-in. No GL is
 * drawn, and no other GL call is answered.
 */
package stubs;

import android.opengl.GLSurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {

    public static final String VENDOR = "GL stand-in vendor";
    public static final String RENDERER = "GL stand-in renderer";

    @Implementation
    protected void setRenderer(final GLSurfaceView.Renderer renderer) {
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (!method.getName().equals("glGetString")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    int name = (Integer) args[0];
                    return name == GL10.GL_VENDOR ? VENDOR
                        : name == GL10.GL_RENDERER ? RENDERER : null;
                }
            });
        new Thread(new Runnable() {
            @Override
            public void run() {
                renderer.onSurfaceCreated(gl, null);
            }
        }, "GLThread stand-in").start();
    }
}
