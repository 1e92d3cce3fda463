/*
 * Builds a single-colour rectangle with its corner at the origin in direct buffers and draws it as
 * a four-vertex triangle fan. setAlpha rewrites the colour buffer in place, so a fade shows on the
 * next draw.
 */
package com.weldavel.barnyardsliderfree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ColoredQuad
{
    // Buffers
    private FloatBuffer colors;
    private FloatBuffer vertices;
    private ShortBuffer indices;

    // Constructor
    ColoredQuad(float width, float height, float r, float g, float b, float a)
    {
        // Create buffers
        initBuffers(0, 0, width, height, r, g, b, a);
    }

    // Initialize buffers
    private void initBuffers(float x, float y, float w, float h,
                             float r, float g, float b, float a)
    {
        // The fan 0-1-2-3 walks the corners counter-clockwise from (x, y), splitting the rectangle
        // into triangles 0-1-2 and 0-2-3.
        short ix[] = {0, 1, 2, 3};

        float v[] =
        {
            x,   y,   0.0F,
            x+w, y,   0.0F,
            x+w, y+h, 0.0F,
            x,   y+h, 0.0F
        };

        float colorData[] =
        {
            r, g, b, a,
            r, g, b, a,
            r, g, b, a,
            r, g, b, a
        };

        ByteBuffer buf = ByteBuffer.allocateDirect(v.length * 4);
        buf.order(ByteOrder.nativeOrder());

        vertices = buf.asFloatBuffer();
        vertices.put(v);
        vertices.position(0);

        buf = ByteBuffer.allocateDirect(colorData.length * 4);
        buf.order(ByteOrder.nativeOrder());

        colors = buf.asFloatBuffer();
        colors.put(colorData);
        colors.position(0);

        buf = ByteBuffer.allocateDirect(ix.length * 2);
        buf.order(ByteOrder.nativeOrder());
        indices = buf.asShortBuffer();
        indices.put(ix);
        indices.position(0);
    }

    // Set alpha
    public void setAlpha(float a)
    {
        int len = colors.capacity();
        if (len < 4) {
            return;
        }

        // Alpha is every fourth float from index 3, so with 16 floats that means indices 3, 7, 11
        // and 15; absolute put leaves the position unchanged.
        for (int i = 3; i < len; i += 4) {
            colors.put(i, a);
        }

        colors.position(0);
    }

    // Render
    public void draw(GL10 gl)
    {
        // The colours apply only if the caller has enabled GL_COLOR_ARRAY.
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, indices);
    }
}
