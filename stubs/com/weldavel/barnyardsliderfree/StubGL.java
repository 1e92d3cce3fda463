/*
 * Stand-in for the device's OpenGL ES 1.0 (GL10) and its GL thread: Robolectric
 * has no GPU and its GLSurfaceView never calls the renderer. glGenTextures hands
 * out ids; every other GL call does nothing but count draws and bound textures.
 */
package com.weldavel.barnyardsliderfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class StubGL
{
    // What the last frame did
    public int draws;
    public final Set<Integer> bound = new HashSet<Integer>();
    public FloatBuffer vertices;

    private int nextId;
    private final GameActivity activity;

    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
        switch (method.getName()) {
            case "glGenTextures":
                for (int i = 0; i < (Integer) args[0]; i++) {
                    ((int[]) args[1])[(Integer) args[2] + i] = ++nextId;
                }
                break;
            case "glBindTexture":
                bound.add((Integer) args[1]);
                break;
            case "glDrawElements":
                draws++;
                break;
            case "glVertexPointer":
                vertices = (FloatBuffer) args[3];
                break;
        }
        return null;
    });

    public StubGL(GameActivity activity)
    {
        this.activity = activity;
    }

    // One frame of the GL thread; a new surface first when the engine is not running
    public int frame()
    {
        if (activity.engine.lock == null || activity.engine.state == 2) {
            activity.renderer.onSurfaceCreated(gl, null);
            activity.renderer.onSurfaceChanged(gl, 480, 800);
        }
        draws = 0;
        bound.clear();
        activity.renderer.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
        return draws;
    }

    // Frames for the given time
    public void frames(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
        }
    }

    // Frames until the board is drawn: a loading frame binds only the loading
    // texture and the one it loads
    public void untilBoard()
    {
        int i = 0;
        do {
            frame();
        } while (bound.size() < 3 && ++i < 100);
    }

    // A touch on the game view, then frames for the slide
    public void tap(float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(250);
    }
}
