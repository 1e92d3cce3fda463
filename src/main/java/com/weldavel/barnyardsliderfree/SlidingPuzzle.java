package com.weldavel.barnyardsliderfree;

import android.graphics.Point;
import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

/**
 * grid[x][y] holds a tile value, or -1 for the blank. Solved, grid[x][y] equals (size-1-y)*size +
 * x, with the blank at x = size-1, y = 0. Cell (x, y) is drawn and touched at origin + (x, y) *
 * cellSize.
 */
public class SlidingPuzzle
{
    // Drawable sprites
    private TexturedQuad tileSprite;

    private TextureManager.Texture backLayer;
    private TextureManager.Texture puzzleImage;
    private TextureManager.Texture numbersImage;

    // Grid dimension
    private int size;

    // Player settings
    private Settings settings;
    private SoundManager sounds;

    // Layout dimensions
    private float originX;
    private float originY;
    private float cellSize;
    private float tileFraction;

    // Board state
    private int[][] grid;

    // Animation data
    private Point movingCell;
    private PointF tilePosition;
    private PointF slideOffset;

    /**
     * 0 is idle, 1 is a slide animating, and 2 means solved and fading in the last tile.
     */
    private int state;
    private long timer;
    /**
     * 0 moves the tile to y+1, 1 to y-1, 2 to x-1 and 3 to x+1. moveTile and applySlide use the
     * same meaning.
     */
    private int direction;

    private int moveCount;

    // Attempt to move the given tile into the adjacent blank square
    private void tryMove(int x, int y)
    {
        // Bail immediately if a slide is animating or the puzzle is solved
        if (state != 0) {
            return;
        }

        // Bail if this is the blank square
        if (grid[x][y] == -1) {
            return;
        }

        // Check if we're valid
        int result = findEmptyDirection(x, y);
        // -1 means no orthogonal neighbour is blank.
        if (result == -1) {
            return;
        }

        // Play slide sound
        playSlideSound();

        // Kick-start the animation
        direction = result;
        movingCell.x = x;
        movingCell.y = y;
        // The grid is not changed yet. update applies the move once the animation ends.
        state = 1;
        timer = 0;

        // Increment move count
        moveCount += 1;
    }

    // Transform base for rendering tiles
    private void placeTile(GL10 gl, int gridIndex)
    {
        // Place tile on grid
        int row = gridIndex / size;
        // Row and column of the tile's solved place select its texture cell. For size 4 and index
        // 6: row 1, column 2, texture offset (0.5, 0.5).
        int column = gridIndex % size;

        // Switch to texture matrix
        gl.glMatrixMode(GL10.GL_TEXTURE);

        // Calculate texture coordinates
        tilePosition.x = column * tileFraction;
        // Texture v increases upward, so row 0 samples the top strip, from 1-tileFraction to 1.
        tilePosition.y = 1.0F - (row * tileFraction) - tileFraction;

        // Apply texture transform
        gl.glTranslatef(tilePosition.x, tilePosition.y, 0.0F);
    }

    // Undo last transform and switch to model matrix
    private void endTile(GL10 gl)
    {
        // Pairs with placeTile and reuses its stored offset. It leaves modelview current.
        gl.glTranslatef(-tilePosition.x, -tilePosition.y, 0.0F);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    // Linear interpolation
    private float lerp(float d, float first, float second)
    {
        return first + d * (second - first);
    }

    // Determine which direction (from given position) we can move
    private int findEmptyDirection(int x, int y)
    {
        // Each bounds test runs before its array read. With a single blank, at most one branch can
        // match.
        int result = -1;

        // Check below
        if ((y > 0) && (grid[x][y-1] == -1))
        {
            result = 1;
        }

        // Check above
        else if ((y < (size - 1)) && (grid[x][y+1] == -1))
        {
            result = 0;
        }

        // Check left
        else if ((x > 0) && (grid[x-1][y] == -1))
        {
            result = 2;
        }

        // Check right
        else if ((x < (size - 1)) && (grid[x+1][y] == -1))
        {
            result = 3;
        }

        return result;
    }

    // Render tile layers
    private void drawTiles(GL10 gl)
    {
        // Get to upper-left corner of board and compensate for OpenGL
        gl.glTranslatef(0.0F, cellSize * size, 0.0F);

        // Draw solved puzzle
        if ((state == 0) || (state == 2))
        {
            int j, i;

            // Starting at the top edge and stepping down before each row puts row i at y =
            // i*cellSize. After the loop the net translation is zero.
            for (i = size - 1; i >= 0; i--)
            {
                // Move down a row
                gl.glTranslatef(0.0F, -cellSize, 0.0F);

                for (j = 0; j < size; j++)
                {
                    // Check for blank cell
                    if (grid[j][i] == -1) {
                        // The blank is skipped here. In state 2 it is drawn separately as it fades
                        // in.
                        continue;
                    }

                    // Move right a column
                    gl.glTranslatef(cellSize * j, 0.0F, 0.0F);

                    // Calculate texture coordinates
                    placeTile(gl, grid[j][i]);

                    // Draw tile
                    tileSprite.drawElements(gl);

                    // Undo texture transform
                    endTile(gl);

                    // Undo model transform
                    gl.glTranslatef(-(cellSize * j), 0.0F, 0.0F);
                }
            }

            // Draw the blank tile solved
            if (state == 2)
            {
                // Switch to alpha blending
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                // Alpha is timer/800, so 400 gives 0.5. update clamps timer at 800, keeping alpha
                // at most 1.
                gl.glEnable(GL10.GL_BLEND);

                // Determine alpha for tile
                float alpha = (float) timer / 800;

                // Apply alpha
                gl.glColor4f(1.0F, 1.0F, 1.0F, alpha);

                // Move to blank position
                gl.glTranslatef((size - 1) * cellSize, 0.0F, 0.0F);

                // Render blank tile
                placeTile(gl, (size * size) - 1);
                // After the rows, the modelview is back at y = 0, so this lands on the blank's
                // solved cell. Index size*size-1 is that cell of the texture.
                tileSprite.drawElements(gl);
                endTile(gl);

                // Undo model transform
                gl.glTranslatef(-((size - 1) * cellSize), 0.0F, 0.0F);

                // Resume default blending rules
                gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                // Restores (ONE, ONE_MINUS_SRC_ALPHA) for all other drawing.
                gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }
        }

            // Draw as a slide-in-progress
        else if (state == 1)
        {
            int j, i;

            // Same row walk as the static branch; only the tile at movingCell gets the slide
            // offset.
            for (i = size - 1; i >= 0; i--)
            {
                // Move down a row
                gl.glTranslatef(0.0F, -cellSize, 0.0F);

                for (j = 0; j < size; j++)
                {
                    // Check for blank cell
                    if (grid[j][i] == -1) {
                        continue;
                    }

                    // Move right a column
                    gl.glTranslatef(cellSize * j, 0.0F, 0.0F);

                    // Check for moving tile
                    if ((j == movingCell.x) && (i == movingCell.y))
                    {
                        // Animate tile in position
                        applySlide(gl);

                        // Place tile appropriately
                        placeTile(gl, grid[j][i]);

                        // Draw moving tile
                        tileSprite.drawElements(gl);

                        // Undo texture transform
                        endTile(gl);

                        // Reset slide animation
                        undoSlide(gl);
                    }
                    else
                    {
                        // Place tile appropriately
                        placeTile(gl, grid[j][i]);

                        // Draw tile
                        tileSprite.drawElements(gl);

                        // Undo texture coordinate transform
                        endTile(gl);
                    }

                    // Undo model space transform
                    gl.glTranslatef(-(cellSize * j), 0.0F, 0.0F);
                }
            }
        }
    }

    // Apply the sliding animation offset
    private void applySlide(GL10 gl)
    {
        // Cleared so that undoSlide has nothing to undo when timer is 0.
        slideOffset.x = 0.0F;
        slideOffset.y = 0.0F;

        // Determine slide transform
        if (timer != 0)
        {
            // Step along the slide path
            float slideStep = (float)timer / 165L;

            // Calculate sliding transform
            switch (direction) {
                // slideStep is timer/165. update moves the tile once timer reaches 165, so a
                // sliding draw always sees a value below 1. Timer 66 shifts the tile 0.4 of a
                // cell.
                case 0:
                    slideOffset.y =  lerp(slideStep, 0.0F, cellSize);
                    break;
                case 1:
                    slideOffset.y =  lerp(slideStep, 0.0F, -cellSize);
                    break;
                case 2:
                    slideOffset.x = lerp(slideStep, 0.0F, -cellSize);
                    break;
                case 3:
                    slideOffset.x = lerp(slideStep, 0.0F, cellSize);
                    break;
            }

            // Apply current sliding position
            gl.glTranslatef(slideOffset.x, slideOffset.y, 0.0F);
        }
    }

    // Undo animation transform
    private void undoSlide(GL10 gl)
    {
        // Uses the offset stored by the matching applySlide.
        gl.glTranslatef(-slideOffset.x, -slideOffset.y, 0.0F);
    }

    // Internal: Shuffle grid
    private void shuffle()
    {
        // Get total count
        int numCells = size * size;

        // Prepare arrays
        ArrayList<Integer> randomList = new ArrayList<Integer>();

        // Reset move count
        moveCount = 0;

        // Initialize ordered board
        for (int i = 0; i < numCells-1; i++) {
            // Tiles 0 to numCells-2 in solved order, then the blank last. moveCount is cleared
            // here, so construction and reset both start at zero.
            randomList.add(i);
        }

        // Add blank square
        randomList.add(-1);

        // Shuffle until the board is not already solved
        int i, j, value;
        // Repeats only if the result is the solved board itself.
        do
        {
            // Randomize tile order
            Collections.shuffle(randomList);

            // Solvable only if the order's parity (blank last) matches the blank's distance from its corner
            int blank = randomList.indexOf(-1);
            // The blank's row plus column distance from its solved last place.
            int parity = (size - 1 - blank / size) + (size - 1 - blank % size);
            for (i = 0; i < numCells; i++) {
                for (j = i + 1; j < numCells; j++) {
                    int first = randomList.get(i), second = randomList.get(j);
                    // The blank is counted as numCells, the largest value, matching its solved
                    // last position. The board is solvable only when inversions plus distance are
                    // even.
                    if ((first == -1 ? numCells : first) > (second == -1 ? numCells : second)) {
                        parity++;
                    }
                }
            }

            // Swap two tiles to flip it
            if (parity % 2 != 0) {
                // Swapping two tiles flips the inversion parity and leaves the blank in place. The
                // indices avoid the blank: blank at 0 swaps 2 and 1, blank at 1 swaps 0 and 2.
                // This needs at least 3 cells.
                Collections.swap(randomList, blank == 0 ? 2 : 0, blank == 1 ? 2 : 1);
            }

            // Recreate board in random order
            value = 0;
            // List index k goes to column k%size, y = size-1-k/size. This is the same order
            // isSolved checks.
            for (i = size - 1; i >= 0; i--)
            {
                for (j = 0; j < size; j++, value++)
                {
                    // Store tile
                    grid[j][i] = randomList.get(value);
                }
            }

        } while (isSolved());
    }

    // Check if the puzzle is completed
    private boolean isSolved()
    {
        int i, j, value;
        value = 0;

        // Walks cells in solved-value order, from the top row down and left to right within a row.
        for (i = size-1; i >= 0; i--)
        {
            for (j = 0; j < size; j++, value++)
            {
                // Check for blank tile
                if ((i == 0) && (j == (size-1)))
                {
                    // The blank's solved place is x = size-1, y = 0.
                    if (grid[j][i] != -1) {
                        return false;
                    }
                }
                else
                {
                   if (grid[j][i] != value) {
                       return false;
                   }
                }
            }
        }

        return true;
    }

    // Construction
    public SlidingPuzzle(Settings playerSettings, TextureManager textureManager,
                         SoundManager soundMgr, String path, int image, int gridSize)
    {
        // Store player settings
        settings = playerSettings;

        // Store sound manager and load the slide sound
        sounds = soundMgr;
        // Sound id 2 is also the id played in playSlideSound.
        sounds.loadSound(2, R.raw.slide);

        // Request textures
        backLayer = textureManager.requestTexture(path + "misc/back_layer.png");
        puzzleImage = textureManager.requestTexture(path + "puzzles/" + Integer.toString(image) + ".png");

        // Choose number overlay
        if (gridSize == 3) {
            numbersImage = textureManager.requestTexture("tex/ui/numbers9.png");
        } else if (gridSize == 4) {
            numbersImage = textureManager.requestTexture("tex/ui/numbers15.png");
        } else {
            // Any size other than 3 or 4 uses the 25-cell overlay, which matches the largest
            // level's 5 by 5.
            numbersImage = textureManager.requestTexture("tex/ui/numbers25.png");
        }

        // Initialize various objects
        tilePosition = new PointF();
        slideOffset = new PointF();
        movingCell = new Point();

        // Initialize grid size
        size = gridSize;

        // Create grid
        grid = new int[size][size];

        // Shuffle initial state
        shuffle();
    }

    // Number of layers the puzzle uses
    public static int baseLayerCount() {
        // backLayer, puzzleImage and numbersImage, as counted by countLoadedLayers.
        return 3;
    }

    // Handle a potential move
    public void handleTouch(float x, float y)
    {
        // Ignore touches left of or above the board
        if ((x < originX) || (y < originY)) {
            // Touches right of or below the board match no cell and make no move.
            return;
        }

        int i, j;

        // Determine cell position
        for (i = 0; i < size; i++)
        {
            // Check vertical position
            if (y < originY + (i + 1) * cellSize)
            {
                // Find the column
                for (j = 0; j < size; j++)
                {
                    // With originX 24 and cellSize 108, x = 150 falls in column 1.
                    if (x < originX + (j + 1) * cellSize)
                    {
                        // Attempt move
                        tryMove(j, i);
                        return;
                    }
                }
            }
        }
    }

    // Initialize based on current layout
    public void layout(float boardSize, float originXIn, float originYIn)
    {
        // Store origin offsets
        originX = originXIn;
        // Must run before draw or handleTouch, since cellSize and tileSprite are set here. A 432
        // board at size 4 gives cellSize 108.
        originY = originYIn;

        // Calculate cell size
        cellSize = boardSize / size;

        // Determine texture coordinate scale factor
        tileFraction = 1.0F / size;

        // Create sprite for an individual puzzle cell
        tileSprite = new TexturedQuad(cellSize, cellSize, 0, 0, tileFraction, tileFraction);
    }

    // Load state
    public void readState(DataInputStream stream)
            throws IOException
    {
        // Read state markers and coordinates
        state = stream.readInt();
        // Must read in the order writeState writes. size is not stored, so it must equal the size
        // used when writing.
        timer = stream.readLong();
        movingCell.x = stream.readInt();
        movingCell.y = stream.readInt();
        direction = stream.readInt();
        moveCount = stream.readInt();

        // Iterate through board
        for (int x = 0; x < size; x++)
        {
            for (int y = 0; y < size; y++)
            {
                grid[x][y] = stream.readInt();
            }
        }
    }

    // Store state
    public void writeState(DataOutputStream stream)
            throws IOException
    {
        // Write state markers and coordinates
        stream.writeInt(state);
        // The grid follows in x-major order, with each int written big-endian by DataOutputStream.
        stream.writeLong(timer);
        stream.writeInt(movingCell.x);
        stream.writeInt(movingCell.y);
        stream.writeInt(direction);
        stream.writeInt(moveCount);

        // Iterate through board
        for (int x = 0; x < size; x++)
        {
            for (int y = 0; y < size; y++)
            {
                stream.writeInt(grid[x][y]);
            }
        }
    }

    // Render
    public void draw(GL10 gl)
    {
        // Move to puzzle origin
        gl.glTranslatef(originX, originY, 0.0F);

        // Set up tile geometry pointers
        tileSprite.setPointers(gl);

        // Draw back layer, puzzle image, and numbers
        backLayer.bind();
        // drawTiles leaves the modelview where it began, so it can be called once per texture.
        // Later layers are drawn over earlier ones.
        drawTiles(gl);

        puzzleImage.bind();
        drawTiles(gl);

        // Draw numbers
        if (shouldShowNumbers())
        {
            numbersImage.bind();
            drawTiles(gl);
        }

        // Reset model space origin
        gl.glTranslatef(-originX, -originY, 0.0F);
    }

    // Update objects on screen
    public boolean update(long elapsedTime)
    {
        // Calculate animation state
        if (state == 1)
        {
            // Move along the timeline
            timer += elapsedTime;
            // The grid changes only after the full slide, so during state 1 the tile is still
            // drawn from its old cell.
            if (timer >= 165L)
            {
                // Apply current move
                moveTile();

                // Animate slide-in-place
                if (isSolved())
                {
                    timer = 0;
                    state = 2;
                    // Returns true only on the update that completes the puzzle.
                    return true;
                }

                // Reset to default state
                state = 0;
            }
        }

        // Progress solved board alpha
        else if (state == 2)
        {
            timer += elapsedTime;
            if (timer > 800) {
                // Holds the fade at full alpha.
                timer = 800;
            }
        }

        return false;
    }

    // Apply the given move
    private void moveTile()
    {
        // Move tile into the blank square
        switch (direction)
        {
            case 0:
                // The destination is the blank found by findEmptyDirection.
                grid[movingCell.x][movingCell.y+1] = grid[movingCell.x][movingCell.y];
                break;
            case 1:
                grid[movingCell.x][movingCell.y-1] = grid[movingCell.x][movingCell.y];
                break;
            case 2:
                grid[movingCell.x-1][movingCell.y] = grid[movingCell.x][movingCell.y];
                break;
            case 3:
                grid[movingCell.x+1][movingCell.y] = grid[movingCell.x][movingCell.y];
                break;
        }

        // Update blank
        grid[movingCell.x][movingCell.y] = -1;
    }

    // Play slide sound
    private void playSlideSound()
    {
        // The slide sound follows the music setting.
        if (settings.isMusicOn()) {
            sounds.playSound(2);
        }
    }

    // Check if we should show numbers
    private boolean shouldShowNumbers()
    {
        // Numbers are hidden once the puzzle is solved.
        return (state != 2) && (settings.isNumbersOn());
    }

    // Check how many layers have loaded
    public int countLoadedLayers()
    {
        int count = 0;

        // Check back layer
        if ((backLayer != null) && backLayer.loaded) {
            count += 1;
        }

        // Check puzzle image
        if ((puzzleImage != null) && puzzleImage.loaded) {
            count += 1;
        }

        // Check the numbers
        if ((numbersImage != null) && numbersImage.loaded) {
            count += 1;
        }

        return count;
    }

    // Reset puzzle
    public void reset()
    {
        // Drops any slide or fade in progress before reshuffling.
        state = 0;
        shuffle();
    }

    // Get count of moves made
    public int getMoveCount() {
        return moveCount;
    }
}
