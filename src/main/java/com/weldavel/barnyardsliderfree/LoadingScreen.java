/*
 * Draws the loading view: a 128 by 128 textured sprite above the screen centre and, beneath it, a
 * 119 by 32 progress bar as a gold outline and gold fill. One four-vertex buffer serves both bar
 * parts; draw rewrites the x of its two right-hand corners before each use. setScreenSize must
 * supply the surface size for the centring to work.
 */
package com.weldavel.barnyardsliderfree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class LoadingScreen
{
	private TexturedQuad sprite;
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	private TextureManager.Texture texture;
	private int screenWidth;
	private int screenHeight;

	LoadingScreen(TextureManager textures)
	{
		texture = textures.loadTexture("tex/ui/loading.png", false);
		createBuffers();
	}

	private void createBuffers()
	{
		sprite = new TexturedQuad(-64f, 0f, 128f, 128f, 0f, 0f, 1f, 1f);

		// our vertices.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(48);
		// 48 bytes hold four vertices of three 4-byte floats, in native byte order as GL expects.
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();

		float left = 0f;
		float bottom = 0f;
		float z = 0f;
		float width = 119f;
		float height = 32f;

		// fill in the four corners of the bar
		vertexBuffer.put(left);
		vertexBuffer.put(bottom);
		vertexBuffer.put(z);
		vertexBuffer.put(left + width);
		vertexBuffer.put(bottom);
		vertexBuffer.put(z);
		vertexBuffer.put(left + width);
		vertexBuffer.put(bottom + height);
		vertexBuffer.put(z);
		vertexBuffer.put(left);
		vertexBuffer.put(bottom + height);
		vertexBuffer.put(z);

		// our indices.
		ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(12);
		indexByteBuffer.order(ByteOrder.nativeOrder());
		indexBuffer = indexByteBuffer.asShortBuffer();

		// put the indices into the index buffer
		indexBuffer.put((short) 0);
		indexBuffer.put((short) 1);
		indexBuffer.put((short) 2);
		// Indices 0 to 3 walk the corners counter-clockwise and serve both the outline loop and
		// the filled fan.
		indexBuffer.put((short) 3);
		// set the buffer to read the first coordinate
		indexBuffer.position(0);
	}

	public void setScreenSize(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
	}

	public void draw(GL10 g, float progress)
	{
		g.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// draw sprite
		g.glEnable(GL10.GL_BLEND);
		g.glEnable(GL10.GL_TEXTURE_2D);
		g.glDisableClientState(GL10.GL_COLOR_ARRAY);
		g.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		texture.bind();

		g.glTranslatef(screenWidth / 2f, screenHeight / 2f, 0f);
		sprite.draw(g);

		// Moves to the bar's bottom-left corner, 59 left and 16 down and then 80 further down, so
		// the bar spans x from -59 to 60 around the centre.
		g.glTranslatef(-59f, -16f, 0f);
		//draw border
		g.glTranslatef(0f, -80f, 0f);
		// Floats 3 and 6 are the x of the two right-hand corners; setting them to 119 undoes the
		// fill width left from the last frame.
		vertexBuffer.position(3);
		vertexBuffer.put(119f);
		vertexBuffer.position(6);
		vertexBuffer.put(119f);
		vertexBuffer.position(0);

		g.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		g.glDisable(GL10.GL_BLEND);
		g.glDisable(GL10.GL_TEXTURE_2D);
		g.glDisableClientState(GL10.GL_COLOR_ARRAY);
		g.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		g.glColor4f(212f / 255f, 170f / 255f, 0f / 255f, 1f);

		g.glDrawElements(GL10.GL_LINE_LOOP, 4, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		//draw progress
		float endX = progress * 119f;
		vertexBuffer.position(3);
		vertexBuffer.put(endX);
		vertexBuffer.position(6);
		vertexBuffer.put(endX);
		vertexBuffer.position(0);

		g.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		// Resets to white so later drawing isn't tinted gold.
		g.glColor4f(1f, 1f, 1f, 1f);
		// Undoes the centring and all three offsets: x nets w/2 - 59 - (w/2 - 59) = 0 and y nets
		// h/2 - 96 - (h/2 - 96) = 0, leaving the matrix as draw found it.
		g.glTranslatef(-(screenWidth / 2f - 59f), -(screenHeight / 2f - 16f - 80f), 0f);
	}
}
