/*
 * Builds a square frame of a given thickness around an inner square from four textured trapezoids
 * and draws it with glDrawElements. The constructor fills three direct buffers once, and draw only
 * hands them to GL. The caller must already have enabled the vertex and texture-coordinate arrays
 * and bound the border texture.
 */
package com.weldavel.barnyardsliderfree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BorderMesh
{
    // Buffers
    private FloatBuffer vertices;
    /**
     * Two floats per vertex, with u taken only from 0 to 0.25 of the texture and v running 0 to 1
     * across each side.
     */
    private FloatBuffer texCoords;
    /**
     * Six indices per side, forming triangles a-b-c and a-c-d over that side's four vertices, 24
     * in all.
     */
    private ShortBuffer indices;

    // Create the mesh
    public BorderMesh(float x, float y, float innerSize, float thickness)
    {
        // Initialize vertices
        float v[] =
        {
            x-thickness,    y-thickness,    0.0F,
            x,              y,              0.0F,
            x,              y+innerSize,    0.0F,
            x-thickness,    y+innerSize+thickness,  0.0F,
            x+innerSize,    y,              0.0F,
            x+innerSize+thickness, y-thickness,     0.0F,
            x+innerSize+thickness, y+innerSize+thickness, 0.0F,
            x+innerSize,    y+innerSize,    0.0F,
            x,              y+innerSize,    0.0F,
            x+innerSize,    y+innerSize,    0.0F,
            x+innerSize+thickness, y+innerSize+thickness, 0.0F,
            x-thickness,    y+innerSize+thickness, 0.0F,
            x,              y,              0.0F,
            x+innerSize,    y,              0.0F,
            x+innerSize+thickness, y-thickness, 0.0F,
            x-thickness,    y-thickness,    0.0F
        };

        // Initialize tex coords
        float t[] =
        {
            0.0F, 1.0F,
            0.25F, 1.0F,
            0.25F, 0.0F,
            0.0F, 0.0F,
            0.0F, 0.0F,
            0.25F, 0.0F,
            0.25F, 1.0F,
            0.0F, 1.0F,
            0.25F, 0.0F,
            0.25F, 1.0F,
            0.0F, 1.0F,
            0.0F, 0.0F,
            0.25F, 1.0F,
            0.25F, 0.0F,
            0.0F, 0.0F,
            0.0F, 1.0F
        };

        // Initialize indices
        short ix[] =
        {
            0, 1, 2, 0, 2, 3,
            4, 5, 6, 4, 6, 7,
            8, 9, 10, 8, 10, 11,
            12, 13, 14, 12, 14, 15
        };

        // Initialize buffers
        ByteBuffer buf = ByteBuffer.allocateDirect(v.length * 4);
        // Vertices 0-3, 4-7, 8-11 and 12-15 form the left, right, top and bottom sides, each
        // joining inner corners to outer corners pushed out by thickness; with x=10, y=20,
        // innerSize=100 and thickness=5, the outer square runs from (5,15) to (115,125).
        buf.order(ByteOrder.nativeOrder());
        vertices = buf.asFloatBuffer();
        vertices.put(v);
        // GL reads from the buffer's current position, so each buffer is rewound after put.
        vertices.position(0);

        buf = ByteBuffer.allocateDirect(t.length * 4);
        buf.order(ByteOrder.nativeOrder());
        texCoords = buf.asFloatBuffer();
        texCoords.put(t);
        texCoords.position(0);

        buf = ByteBuffer.allocateDirect(ix.length * 2);
        buf.order(ByteOrder.nativeOrder());
        indices = buf.asShortBuffer();
        indices.put(ix);
        indices.position(0);
    }

    // Render
    public void draw(GL10 gl)
    {
        // capacity is all 24 indices, so the four sides go out in one call.
        int numElements = indices.capacity();
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glDrawElements(GL10.GL_TRIANGLES, numElements, GL10.GL_UNSIGNED_SHORT, indices);
    }
}
