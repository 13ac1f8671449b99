/*
 * Stand-in for the GPU and its GL thread, which the JVM under Robolectric lacks. It is a
 * Robolectric shadow of libGDX's AndroidGraphics, named in robolectric.properties:
 * - checkGL20() answers true instead of asking EGL's natives;
 * - a GL that draws nothing (a Proxy of GL20 and GL10) becomes Gdx.gl and Gdx.gl20;
 * - a thread plays the GL thread's part: onSurfaceChanged once with the view's size, then
 *   onDrawFrame for every frame. It draws from the first onResumeGLSurfaceView until
 *   onPauseGLSurfaceView, as the real one does, so frames still come while the activity pauses.
 * AndroidGraphics, shadowed, is instrumented: the frames' time is Robolectric's clock.
 */
package glstub;

import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    private static final long FRAME_MILLIS = 16;
    private static final Object GL = Proxy.newProxyInstance(ShadowAndroidGraphics.class.getClassLoader(),
            new Class<?>[] {GL20.class, GL10.class}, (proxy, method, args) -> answer(method, args));
    private static final AtomicInteger NAMES = new AtomicInteger();
    private static GlThread current;

    @RealObject
    private AndroidGraphics graphics;
    private GlThread thread;

    /** Compile and link succeed, and every object made gets a name of its own; the rest answers nothing. */
    private static Object answer(Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = (Integer) args[1];
            if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) {
                ((IntBuffer) args[2]).put(0, 1);
            }
        }
        Class<?> type = method.getReturnType();
        if (type == int.class) {
            // A real GL gets names from the driver; here each glCreate or glGen call that returns
            // an int gets the next counter value, never reused, every other int result is 0, and
            // glGen calls that fill a buffer leave it untouched.
            return name.startsWith("glCreate") || name.startsWith("glGen") ? NAMES.incrementAndGet() : 0;
        }
        // Every boolean query, such as glIsEnabled, answers false.
        if (type == boolean.class) {
            return false;
        }
        if (type == float.class) {
            return 0f;
        }
        // A real GL returns version and log strings; here strings are empty and every other object
        // is null.
        return type == String.class ? "" : null;
    }

    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected void onResumeGLSurfaceView() {
        if (thread == null) {
            reset();
            thread = current = new GlThread(graphics);
            thread.start();
        }
        thread.setDrawing(true);
    }

    @Implementation
    protected void onPauseGLSurfaceView() {
        if (thread != null) {
            thread.setDrawing(false);
        }
    }

    /** Ends the GL thread of the last test's activity. */
    @Resetter
    public static void reset() {
        if (current != null) {
            current.finish();
            current = null;
        }
    }

    private static final class GlThread extends Thread {
        private final AndroidGraphics graphics;
        private boolean drawing, finished;

        GlThread(AndroidGraphics graphics) {
            super("GLThread stand-in");
            setDaemon(true);
            this.graphics = graphics;
        }

        synchronized void setDrawing(boolean drawing) {
            this.drawing = drawing;
            notifyAll();
        }

        void finish() {
            synchronized (this) {
                finished = true;
                notifyAll();
            }
            try {
                join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /** Waits for the next frame; false once the thread is finished. */
        private synchronized boolean nextFrame() throws InterruptedException {
            while (!drawing && !finished) {
                wait();
            }
            return !finished;
        }

        @Override
        public void run() {
            View view = graphics.getView();
            try {
                while (view.getWidth() == 0 || view.getHeight() == 0) {
                    if (!nextFrame()) {
                        return;
                    }
                    sleep(FRAME_MILLIS);
                }
                Gdx.gl = (GL20) GL;
                Gdx.gl20 = (GL20) GL;
                graphics.onSurfaceChanged((GL10) GL, view.getWidth(), view.getHeight());
                while (nextFrame()) {
                    graphics.onDrawFrame((GL10) GL);
                    sleep(FRAME_MILLIS);
                }
            } catch (InterruptedException e) {
                // ended with the test
            }
        }
    }
}
