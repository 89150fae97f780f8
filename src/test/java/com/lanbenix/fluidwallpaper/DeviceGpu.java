package com.lanbenix.fluidwallpaper;

import android.opengl.GLES20;
import java.util.HashMap;
import java.util.Map;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** The start's GPU driver: it answers as a device's does, so that a GL thread runs its renderer; GL calls draw nothing here. */
public class DeviceGpu {
    /** EGL: a display, a config of the sizes asked for, contexts and window surfaces; a swap waits for the next vsync. */
    @Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
    public static class Egl {
        /** A config of the sizes asked for, as a device offers one among its many (8 bits for any size not asked). */
        static class Config extends EGLConfig {
            final Map<Integer, Integer> attributes = new HashMap<>();
        }

        @Implementation protected static void _nativeClassInit() {}
        @Implementation protected long _eglGetDisplay(Object id) { return 1; }
        @Implementation protected boolean eglInitialize(EGLDisplay display, int[] version) { return true; }
        @Implementation
        protected boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] count) {
            count[0] = 1;
            if (configs == null || size == 0) return true;
            Config config = new Config();
            for (int i = 0; i + 1 < spec.length && spec[i] != EGL10.EGL_NONE; i += 2) config.attributes.put(spec[i], spec[i + 1]);
            configs[0] = config;
            return true;
        }
        @Implementation
        protected boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
            count[0] = 1;
            if (configs != null && size > 0) configs[0] = new Config();
            return true;
        }
        @Implementation
        protected boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            value[0] = ((Config) config).attributes.getOrDefault(attribute, 8);
            return true;
        }
        @Implementation protected long _eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) { return 1; }
        @Implementation protected long _eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) { return 1; }
        @Implementation protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
        @Implementation
        protected boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) throws InterruptedException {
            Thread.sleep(16);
            return true;
        }
        @Implementation protected boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
        @Implementation protected boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
        @Implementation protected boolean eglTerminate(EGLDisplay display) { return true; }
        @Implementation protected int eglGetError() { return EGL10.EGL_SUCCESS; }
    }

    /** GLES strings: the half-float extensions that fluid simulations look for. */
    @Implements(GLES20.class)
    public static class Gles extends ShadowGLES20 {
        @Implementation
        protected static String glGetString(int name) {
            return name == GLES20.GL_EXTENSIONS
                ? "GL_OES_texture_half_float GL_OES_texture_half_float_linear GL_EXT_color_buffer_half_float" : "OpenGL ES 3.0";
        }
    }
}
