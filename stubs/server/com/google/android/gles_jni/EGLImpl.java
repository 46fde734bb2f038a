// Stand-in for the device's EGL (OpenGL ES display) library behind javax.microedition.khronos.egl.EGLContext.getEGL()
// (tests and Start only). Robolectric never loads javax.* classes in its sandbox, so EGLContext and the EGLImpl it
// creates come from the android-all jar on the plain class path, where no shadow reaches and the native library is
// absent (UnsatisfiedLinkError in its class init); this class, earlier on the test class path, takes its place.
// The sandbox's device has no GPU: EGL finds no display, and every call fails with EGL_BAD_DISPLAY, as EGL does for
// EGL_NO_DISPLAY (EGLContextImpl beside it stands in too; a caller that asks for the largest texture, the served image cropper, then takes its own default).
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10
{
    private int error = EGL_SUCCESS;

    private boolean noDisplay()
    {
        error = EGL_BAD_DISPLAY;
        return false;
    }

    @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return EGL_NO_DISPLAY; }
    @Override public boolean eglInitialize(EGLDisplay display, int[] majorMinor) { return noDisplay(); }
    /** The count is left as given: EGL writes it only on success. */
    @Override public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] numConfig) { return noDisplay(); }
    @Override public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return noDisplay(); }
    @Override public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] numConfig) { return noDisplay(); }
    @Override public boolean eglTerminate(EGLDisplay display) { return noDisplay(); }
    @Override public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) { noDisplay(); return EGL_NO_CONTEXT; }
    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { noDisplay(); return EGL_NO_SURFACE; }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { noDisplay(); return EGL_NO_SURFACE; }
    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { noDisplay(); return EGL_NO_SURFACE; }
    @Override public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return noDisplay(); }
    @Override public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return noDisplay(); }
    @Override public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return noDisplay(); }
    @Override public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return noDisplay(); }
    @Override public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return noDisplay(); }
    @Override public String eglQueryString(EGLDisplay display, int name) { noDisplay(); return null; }
    @Override public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return noDisplay(); }
    @Override public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return noDisplay(); }
    @Override public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
    @Override public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
    @Override public EGLSurface eglGetCurrentSurface(int readDraw) { return EGL_NO_SURFACE; }
    @Override public boolean eglWaitGL() { return true; }
    @Override public boolean eglReleaseThread() { return true; }
    @Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }

    @Override
    public int eglGetError()
    {
        int e = error;
        error = EGL_SUCCESS;
        return e;
    }
}
