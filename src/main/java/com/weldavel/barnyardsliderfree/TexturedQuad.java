/*
 * Builds an axis-aligned textured rectangle in the z=0 plane as direct native-order buffers for
 * OpenGL ES 1.x client arrays. draw sets the texture-coordinate and vertex pointers and draws;
 * setPointers and drawElements split those two steps. The vertex and texture-coordinate arrays
 * must be enabled and a texture bound before drawing.
 */
package com.weldavel.barnyardsliderfree;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TexturedQuad 
{
	private FloatBuffer vertices;
	private FloatBuffer texCoords;
	private ShortBuffer indices;
	
	TexturedQuad ( float width , float height,float texMinX, float texMinY, float texMaxX, float texMaxY )
	{
		initBuffers ( 0.0f,0.0f,width,height,texMinX,texMinY,texMaxX,texMaxY );
	}
	
	TexturedQuad ( float x,float y,float width , float height, float texMinX, float texMinY, float texMaxX, float texMaxY )
	{
		initBuffers ( x,y,width,height,texMinX,texMinY,texMaxX,texMaxY );
	}
	
	private void initBuffers ( float x,float y,float width,float height, float texMinX, float texMinY, float texMaxX, float texMaxY )
	{
		// Corners run counter-clockwise from (x,y): x=0, y=0, width=2, height=1 gives (0,0),
		// (2,0), (2,1), (0,1).
		float[] vertexData={
			x,y,0,
			x+width,y,0,
			x+width,y+height,0,
			x,y+height,0};
			
		// Each corner takes the matching texture corner, so texMin maps to (x,y) and texMax to the
		// opposite corner.
		float[] textureData = {
			texMinX,texMinY,
			texMaxX,texMinY,
		    texMaxX,texMaxY,
			texMinX,texMaxY};
		
		// A fan over indices 0 to 3 draws triangles 0,1,2 and 0,2,3, covering the rectangle.
		short[] indexData = { 0, 1, 2, 3 };
		
		// Four bytes per float; GL reads direct native-order memory, and position is reset to 0 so
		// reading starts at the first value.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertexData.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertices = vbb.asFloatBuffer();
		vertices.put(vertexData);
		((Buffer) vertices).position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(textureData.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		texCoords = tbb.asFloatBuffer();
		texCoords.put(textureData);
		((Buffer) texCoords).position(0);

		ByteBuffer ibb = ByteBuffer.allocateDirect(indexData.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		indices = ibb.asShortBuffer();
		indices.put(indexData);
		((Buffer) indices).position(0);
	}
	
	public void draw ( GL10 gl )
	{
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN,4,GL10.GL_UNSIGNED_SHORT,indices );
	}
	
	public void setPointers ( GL10 gl )
	{
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
	}
	
	public void drawElements ( GL10 gl )
	{
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN,4,GL10.GL_UNSIGNED_SHORT,indices );
	}
}
