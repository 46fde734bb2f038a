// Stand-in for the device's EGL context handle (tests and Start only; see EGLImpl beside it): the class that
// javax.microedition.khronos.egl.EGL10 builds its EGL_NO_CONTEXT from. The android-all one opens the native GL
// library (UnsatisfiedLinkError here); the sandbox's device has no GPU, so a context has no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext
{
    long mEGLContext;

    public EGLContextImpl(long ctx)
    {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL()
    {
        return null;
    }
}
