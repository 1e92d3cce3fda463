/*
 * Draws a two-colour background quad and, once the cloud texture has loaded, twenty cloud sprites
 * drifting right to left on separate random timers. init must run before update or draw, because
 * it stores the size, creates the clouds and builds the buffers. update advances each cloud's
 * timer and position. draw paints the background, then places each cloud with a model-view
 * translation and picks its picture with a texture-matrix translation.
 */
package com.weldavel.barnyardsliderfree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class CloudLayer
{
    /**
     * elapsed counts up in the units passed to update until it passes duration, which is the
     * length of one crossing; frame picks the atlas cell.
     */
    private class Cloud
    {
        public float posX;
        public float posY;
        public long elapsed;
        public long duration;
        public int frame;
    }

    // Cloud texture
    private TextureManager.Texture cloudTexture;
    private TexturedQuad sprite;

    // Background attributes
    private FloatBuffer colors;
    private FloatBuffer vertices;
    private ShortBuffer indices;

    // Cloud data
    private Cloud[] clouds;
    private int baseDelay;
    private int delayRange;
    private float width;
    private float height;
    private Random random = new Random();

    // Offset transform
    private float offsetX;
    /**
     * Hold the last offset applied by applyFrame so that restoreFrame subtracts exactly the same
     * amount; the two calls must be paired.
     */
    private float offsetY;

    // Construction
    CloudLayer(TextureManager textureManager)
    {
        // Request cloud texture
        cloudTexture = textureManager.requestTexture("tex/bg/clouds.png");
    }

    // Linear interpolation
    private float lerp(float d, float first, float second)
    {
        return first + d * (second - first);
    }

    // Apply offset transform
    private void applyFrame(GL10 gl, int frame)
    {
        // The texture is a 2x4 atlas: frames 1-3 step up the left column by 0.25 and 4-7 use the
        // right column. Frame 0 and any other value fall to (0,0); for example, frame 6 gives
        // (0.5, 0.5).
        switch (frame) {
            case 1:
                offsetX = 0;
                offsetY = 0.25F;
                break;
            case 2:
                offsetX = 0;
                offsetY = 0.50F;
                break;
            case 3:
                offsetX = 0;
                offsetY = 0.75F;
                break;
            case 4:
                offsetX = 0.50F;
                offsetY = 0;
                break;
            case 5:
                offsetX = 0.50F;
                offsetY = 0.25F;
                break;
            case 6:
                offsetX = 0.50F;
                offsetY = 0.50F;
                break;
            case 7:
                offsetX = 0.50F;
                offsetY = 0.75F;
                break;
            default:
                offsetX = 0.0F;
                offsetY = 0.0F;
                break;
        }

        // Apply transform
        gl.glTranslatef(offsetX, offsetY, 0);
    }

    // Undo offset transform
    private void restoreFrame(GL10 gl)
    {
        // Must run while GL_TEXTURE is still the matrix mode, or the inverse lands on the
        // model-view matrix.
        gl.glTranslatef(-offsetX, -offsetY, 0);
    }

    // Create background buffers
    private void createBuffers()
    {
        short ix[] = {0, 1, 2, 3};

        float v[] =
        {
            0.0F,  0.0F, 0.0F,
            width, 0.0F, 0.0F,
            width, height, 0.0F,
            0.0F,  height, 0.0F
        };

        // The two bottom vertices share one colour and the two top vertices another, giving a
        // vertical gradient.
        float colorData[] =
        {
            0.39607844F, 0.56078434F, 0.9372549F, 1.0F,
            0.39607844F, 0.56078434F, 0.9372549F, 1.0F,
            0.06274510F, 0.65882355F, 0.9647059F, 1.0F,
            0.06274510F, 0.65882355F, 0.9647059F, 1.0F
        };

        // Create buffers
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

    // Check if our texture is loaded
    public int textureReady()
    {
        if (cloudTexture == null) {
            return 0;
        }

        return cloudTexture.loaded ? 1 : 0;
    }

    // Initialize
    public void init(float widthIn, float heightIn)
    {
        // Store incoming values
        width = widthIn;
        height = heightIn;

        // Determine base delay between fly-bys
        baseDelay = 12000;
        // Durations fall in [12000, 22000), since nextInt(delayRange) yields 0 to 9999.
        delayRange = 22000 - baseDelay;

        // Create cloud array
        clouds = new Cloud[20];

        // Initialize clouds
        for (int i = 0; i < 20; i++)
        {
            clouds[i] = new Cloud();
            clouds[i].duration = baseDelay + random.nextInt(delayRange);
            // A random start point inside the first pass spreads the clouds out instead of having
            // them all enter together.
            clouds[i].elapsed = random.nextInt((int)clouds[i].duration);
            // nextInt needs a positive bound, so height must be at least 1; the -32 applies only
            // to this first pass.
            clouds[i].posY = random.nextInt((int)height)-32;
            clouds[i].frame = random.nextInt(8);
        }

        // Create sprite
        sprite = new TexturedQuad(128, 64, 0, 0, 0.5F, 0.25F);

        // Create buffers
        createBuffers();
    }

    // Update
    public void update(long elapsedTime)
    {
        int numClouds = clouds.length;
        // A cloud goes from 128 past the right edge to -128. For example, width 800, duration
        // 15000 and elapsed 7500 give d = 0.5 and posX = 928 + 0.5 * -1056 = 400.
        float x = 128+width;
        for (int i = 0; i < numClouds; i++)
        {
            clouds[i].elapsed += elapsedTime;

            if (clouds[i].elapsed > clouds[i].duration)
            {
                // When a cloud expires it sits at -128 for this frame and restarts from the right
                // on the next update, with a new height, duration and frame.
                clouds[i].elapsed = 0;
                clouds[i].posY = random.nextInt((int)height);
                clouds[i].duration = baseDelay + random.nextInt(delayRange);
                clouds[i].posX = -128;
                clouds[i].frame = random.nextInt(8);
            }
            else
            {
                float d = (float)clouds[i].elapsed / (float)clouds[i].duration;
                clouds[i].posX = lerp(d, x, -128);
            }
        }
    }

    // Render
    public void draw(GL10 gl)
    {
        int numClouds = clouds.length;

        // Set up to draw blue background
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Render blue background
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, indices);

        // Handle unloaded texture
        if ((cloudTexture == null) || !cloudTexture.loaded) {
            // Without the texture, only the background is drawn and GL is left with texturing and
            // blending off.
            return;
        }

        // Set up to draw clouds
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        cloudTexture.bind();
        sprite.setPointers(gl);

        // Render clouds
        for (int i = 0; i < numClouds; i++)
        {
            // Both translations are undone in reverse order, so each cloud starts from the same
            // matrices.
            gl.glTranslatef(clouds[i].posX, clouds[i].posY, 0);
            gl.glMatrixMode(GL10.GL_TEXTURE);
            applyFrame(gl, clouds[i].frame);
            sprite.drawElements(gl);
            restoreFrame(gl);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glTranslatef(-clouds[i].posX, -clouds[i].posY, 0);
        }
    }

    // Check if we're ready yet
    public boolean isReady() {
        return textureReady() == 1;
    }
}
