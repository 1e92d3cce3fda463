package com.weldavel.barnyardsliderfree;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the board background, its border and the sliding puzzle, centred in the largest square
 * that fits.
 */
public class PuzzleView
{
    // Textures
    private TextureManager.Texture borderTexture;
    private TextureManager.Texture boardTexture;

    // Puzzle manager
    private SlidingPuzzle puzzle;

    // Static geometry
    private BorderMesh frame;
    private TexturedQuad background;

    // Bounds
    private float boardSize;
    private float originX;
    private float originY;
    private float innerSize;

    // Construction
    public PuzzleView(Settings settings, TextureManager textureManager,
                      SoundManager soundMgr, int gridSizeLevel, int image)
    {
        // Request static textures
        boardTexture = textureManager.requestTexture("tex/themes/barnyard/misc/board.png");
        borderTexture = textureManager.requestTexture("tex/themes/barnyard/misc/border.png");

        // Determine grid size from preference level
        int gridSize = gridSizeFor(gridSizeLevel);

        // Create puzzle
        puzzle = new SlidingPuzzle(settings, textureManager, soundMgr,
                                   "tex/themes/barnyard/", image, gridSize);
    }

    // Determine grid size from level
    private int gridSizeFor(int level)
    {
        // Determine grid size
        switch (level)
        {
            // Unknown levels fall back to a 3 by 3 grid.
            case 0:
            default:
                return 3;
            case 1:
                return 4;
            case 2:
                return 5;
        }
    }

    // Select GL settings for rendering the board and tiles.
    private void beginDraw(GL10 gl)
    {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    // Provide minimum
    private float min(float a, float b)
    {
        return (a < b) ? a : b;
    }

    // Number of textures that must be loaded before the view is ready
    public static int requiredCount() {
        // Three puzzle textures plus the board and border textures, for 5 in all.
        return SlidingPuzzle.baseLayerCount() + 2;
    }

    // Get the number of loaded textures
    public int getLayerCount()
    {
        int layers = 0;

        // Check if board texture is loaded
        if ((boardTexture != null) && boardTexture.loaded) {
            layers += 1;
        }

        // Check if the border texture is loaded
        if ((borderTexture != null) && borderTexture.loaded) {
            layers += 1;
        }

        // isLoaded compares this sum against requiredCount.
        return layers + puzzle.countLoadedLayers();
    }

    // Set up the drawables
    public void layout(float width, float height)
    {
        // Determine largest square that will fit in current dimensions
        float size = min(width, height);

        // Calculate positioning and bounds for borders and board edges
        boardSize = size * 0.95F;
        // For 480 by 800: size 480, boardSize 456, innerSize 432, borderSize 12, originX 24,
        // originY 184.
        innerSize = size * 0.90F;
        float borderSize = (boardSize - innerSize) * 0.5F;

        // Calculate origin of the centered board
        float innerHalf = innerSize * 0.5F;
        // The origin is the inner square's corner. The border extends borderSize beyond it on
        // every side.
        originX = width / 2.0F - innerHalf;
        originY = height / 2.0F - innerHalf;

        // Create static background
        background = new TexturedQuad(originX, originY, innerSize, innerSize, 0, 0, 1, 1);

        // Initialize frame
        frame = new BorderMesh(originX, originY, innerSize, borderSize);

        // Set up positioning for blocks
        puzzle.layout(innerSize, originX, originY);
    }

    // Load state
    public void readState(DataInputStream stream)
            throws IOException
    {
        // Load puzzle state
        puzzle.readState(stream);
    }

    // Store state
    public void writeState(DataOutputStream stream)
            throws IOException
    {
        // Store current state
        puzzle.writeState(stream);
    }

    public void draw(GL10 gl)
    {
        // Valid only after layout, which creates background and frame.
        beginDraw(gl);

        // Draw the background
        boardTexture.bind();
        background.draw(gl);

        // Draw the border
        borderTexture.bind();
        frame.draw(gl);

        // Draw slides
        puzzle.draw(gl);
    }

    // Update the display
    public boolean update(long elapsedTime)
    {
        // Update puzzle and return status
        return puzzle.update(elapsedTime);
    }

    // Handle touch input
    public void onTouch(float touchX, float touchY)
    {
        // Touch coordinates must be in the same space as the origin given to layout.
        puzzle.handleTouch(touchX, touchY);
    }

    // Check whether all textures are loaded
    public boolean isLoaded()
    {
        // Get layer count and compare with required count
        return getLayerCount() >= PuzzleView.requiredCount();
    }

    // Reset this view
    public void reset()
    {
        // Reset the puzzle
        puzzle.reset();
    }

    // Get move count
    public int getMoveCount() {
        return puzzle.getMoveCount();
    }
}
