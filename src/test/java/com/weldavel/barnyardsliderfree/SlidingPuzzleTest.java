/*
 * Tests SlidingPuzzle directly on fixed 3x3 grids. state() writes a grid in writeState's byte
 * layout for readState to load, and grid() reads the cells back from writeState, so every check
 * compares grids. The layout puts 100-pixel cells at the origin, with y rising with the row, so
 * the cell at (x, y) is touched at (50 + 100x, 50 + 100y).
 */
package com.weldavel.barnyardsliderfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidingPuzzleTest
{
    // grid[x][y], y = 0 the bottom row; -1 the blank
    static final int[][] SOLVED = {{6, 3, 0}, {7, 4, 1}, {-1, 5, 2}};
    /**
     * Tile 7 sits at (2, 0) and the blank at (1, 0); sliding 7 left gives SOLVED.
     */
    static final int[][] ONE_MOVE = {{6, 3, 0}, {-1, 4, 1}, {7, 5, 2}};
    /**
     * The blank sits at (1, 1), with tile 4 moved to (2, 0), so four tiles touch the blank.
     */
    private static final int[][] BLANK_IN_MIDDLE = {{6, 3, 0}, {7, -1, 1}, {4, 5, 2}};

    // SlidingPuzzle.writeState's bytes for a board at rest
    static byte[] state(int[][] grid) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The leading int, the long and the four ints are all written as 0, giving a board at
        // rest.
        out.writeInt(0);
        out.writeLong(0);
        for (int i = 0; i < 4; i++) {
            out.writeInt(0);
        }
        for (int[] column : grid) {
            for (int cell : column) {
                out.writeInt(cell);
            }
        }
        return bytes.toByteArray();
    }

    // The grid in SlidingPuzzle.writeState's bytes
    static int[][] grid(byte[] state) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(state));
        // 4 + 8 + 16 = 28 bytes come before the cells.
        in.skipBytes(28);
        // Example: a 3x3 state is 64 bytes, (64 - 28) / 4 = 9 cells, and the square root gives 3.
        int size = (int) Math.sqrt((state.length - 28) / 4);
        int[][] grid = new int[size][size];
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                grid[x][y] = in.readInt();
            }
        }
        return grid;
    }

    private static SlidingPuzzle puzzle(int size)
    {
        SoundManager sounds = new SoundManager();
        sounds.initialize(RuntimeEnvironment.getApplication());
        // Built with real helpers on the test application; only the size differs between the 3x3
        // and 4x4 cases.
        return new SlidingPuzzle(new Settings(RuntimeEnvironment.getApplication()),
                new TextureManager(RuntimeEnvironment.getApplication(), null), sounds, "tex/themes/barnyard/", 0, size);
    }

    // A 3x3 puzzle with 100-pixel cells from the origin
    private SlidingPuzzle puzzle(int[][] grid) throws IOException
    {
        SlidingPuzzle puzzle = puzzle(3);
        // 300 pixels over three cells gives the 100-pixel cells that the touch coordinates below
        // assume.
        puzzle.layout(300, 0, 0);
        puzzle.readState(new DataInputStream(new ByteArrayInputStream(state(grid))));
        return puzzle;
    }

    private static int[][] grid(SlidingPuzzle puzzle) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        puzzle.writeState(new DataOutputStream(bytes));
        return grid(bytes.toByteArray());
    }

    @Test
    public void aTileBesideTheBlankSlidesInFromEachSide() throws IOException
    {
        // The cells above, below, left and right of the blank.
        int[][] cells = {{1, 2}, {1, 0}, {0, 1}, {2, 1}};
        for (int[] cell : cells) {
            SlidingPuzzle puzzle = puzzle(BLANK_IN_MIDDLE);
            int tile = BLANK_IN_MIDDLE[cell[0]][cell[1]];
            puzzle.handleTouch(50 + 100 * cell[0], 50 + 100 * cell[1]);
            assertEquals(1, puzzle.getMoveCount());
            // After 164 ms the tile still counts in its old cell, and one more millisecond lands
            // it, so a slide takes 165 ms of updates.
            assertFalse(puzzle.update(164));
            assertEquals(tile, grid(puzzle)[cell[0]][cell[1]]); // still sliding
            puzzle.update(1);
            int[][] after = grid(puzzle);
            assertEquals(tile, after[1][1]);
            assertEquals(-1, after[cell[0]][cell[1]]);
        }
    }

    @Test
    public void tapsAwayFromTheBlankOrOffTheBoardMoveNothing() throws IOException
    {
        // blank in the bottom right corner: the far corners and edges look past the board
        SlidingPuzzle puzzle = puzzle(SOLVED);
        // The first four taps are two cells from the blank or diagonal to it, (250, 50) is the
        // blank itself, and the last three lie past the left, right and top edges.
        float[][] taps = {{50, 250}, {250, 250}, {50, 50}, {150, 150}, {250, 50}, {-10, 50}, {350, 50}, {250, 350}};
        for (float[] tap : taps) {
            puzzle.handleTouch(tap[0], tap[1]);
        }
        puzzle.update(200);
        assertEquals(0, puzzle.getMoveCount());
        assertArrayEquals(SOLVED, grid(puzzle));

        // no second move while a tile slides
        puzzle.handleTouch(150, 50);
        // (150, 50) is cell (1, 0), beside the blank, and starts a slide; (250, 150) is cell (2,
        // 1), also beside the blank, but arrives while that slide runs.
        puzzle.handleTouch(250, 150);
        puzzle.update(200);
        assertEquals(1, puzzle.getMoveCount());
    }

    @Test
    public void updateReportsSolvedOnlyWhenTheLastMovePutsEveryTileHome() throws IOException
    {
        SlidingPuzzle puzzle = puzzle(BLANK_IN_MIDDLE);
        puzzle.handleTouch(150, 50); // leaves 4 out of place
        // 165 ms finishes the slide, yet the board is not solved.
        assertFalse(puzzle.update(165));

        puzzle = puzzle(ONE_MOVE);
        puzzle.handleTouch(250, 50);
        assertTrue(puzzle.update(165));
        assertArrayEquals(SOLVED, grid(puzzle));
        puzzle.handleTouch(250, 150); // solved: no more moves
        assertFalse(puzzle.update(165));
        assertEquals(1, puzzle.getMoveCount());
    }

    @Test
    public void everyShuffledBoardCanBeSolved() throws IOException
    {
        // Forty shuffles each of 3x3 and 4x4 boards, covering both parity rules.
        for (int size = 3; size <= 4; size++) {
            SlidingPuzzle puzzle = puzzle(size);
            for (int n = 0; n < 40; n++) {
                puzzle.reset();
                int[][] grid = grid(puzzle);
                List<Integer> tiles = new ArrayList<Integer>();
                int blankRow = 0; // counted from the bottom, from 1
                // Tiles are listed from the top row down, left to right, the order in which the
                // parity rule counts.
                for (int y = size - 1; y >= 0; y--) {
                    for (int x = 0; x < size; x++) {
                        if (grid[x][y] == -1) {
                            blankRow = y + 1;
                        } else {
                            tiles.add(grid[x][y]);
                        }
                    }
                }
                int inversions = 0;
                for (int i = 0; i < tiles.size(); i++) {
                    for (int j = i + 1; j < tiles.size(); j++) {
                        inversions += tiles.get(i) > tiles.get(j) ? 1 : 0;
                    }
                }
                // solvable: odd width, even inversions; even width, inversions + blank row odd
                if (size % 2 == 1) {
                    assertEquals(0, inversions % 2);
                } else {
                    // Example: on a 4x4 board with the blank in the bottom row, blankRow is 1, so
                    // the inversions must be even.
                    assertEquals(1, (inversions + blankRow) % 2);
                }
            }
        }
    }
}
