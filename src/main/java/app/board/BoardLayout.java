/*
 * Turns one of eight fixed text drawings of a marble board into an 11 by 11 integer grid and
 * reports its marble count and a square size. The constructor reads the drawing chosen by its
 * index row by row and fills cells in row-major order, so row r, column c sits at index r * 11 +
 * c. It works out height and width while it reads. The getters then expose those results, and
 * getNeighbors returns the move table stored at the same index, so one index must be valid for
 * shapes and neighbors alike.
 */
package app.board;

import com.meldatia.game.imarblefree.R;

public class BoardLayout {
  /**
   * Holds eight drawable ids, the same count as the entries in shapes and neighbors.
   */
  public static final int[] boardIcons = {
    R.drawable.board_0,
    R.drawable.board_1,
    R.drawable.board_2,
    R.drawable.board_3,
    R.drawable.board_4,
    R.drawable.board_5,
    R.drawable.board_6,
    R.drawable.board_7
  };

  /**
   * Each drawing has eleven rows of eleven characters. A space becomes an empty cell (0), X a
   * marble (1), a dash a cell coded 3, and any other character, here O, a cell coded 2. A row
   * shorter than eleven characters would make charAt throw in the constructor.
   */
  public static final String[][] shapes = new String[][] {
    new String[] {
      "           ",
      "           ",
      "    XXX    ",
      "    XXX    ",
      "  XXXXXXX  ",
      "  XXXOXXX  ",
      "  XXXXXXX  ",
      "    XXX    ",
      "    XXX    ",
      "           ",
      "           ",
    },
    new String[] {
      "           ",
      "           ",
      "    XXX    ",
      "   XXXXX   ",
      "  XXXOXXX  ",
      "  XXXXXXX  ",
      "  XXXXXXX  ",
      "   XXXXX   ",
      "    XXX    ",
      "           ",
      "           ",
    },
    new String[] {
      "           ",
      "    XXX    ",
      "    XXX    ",
      "    XXX    ",
      " XXXXXXXXX ",
      " XXXXOXXXX ",
      " XXXXXXXXX ",
      "    XXX    ",
      "    XXX    ",
      "    XXX    ",
      "           ",
    },
    new String[] {
      "           ",
      " --XXX---  ",
      " --XXX---  ",
      " --XXX---  ",
      " XXXXXXXX  ",
      " XXXOXXXX  ",
      " XXXXXXXX  ",
      " --XXX---  ",
      " --XXX---  ",
      "           ",
      "           ",
    },
    new String[] {
      "           ",
      "     X     ",
      "    XXX    ",
      "   XXXXX   ",
      "  XXXXXXX  ",
      " XXXXXXOXX ",
      "  XXXXXXX  ",
      "   XXXXX   ",
      "    XXX    ",
      "     X     ",
      "           ",
    },
    new String[] {
      "           ",
      "     X     ",
      "    XXX    ",
      "   XXXXX   ",
      "  XXXOXXX  ",
      "  XXXXXXX  ",
      "   XXXXX   ",
      "    XXX    ",
      "     X     ",
      "           ",
      "           ",
    },
    new String[] {
      "           ",
      " XXXXXX    ",
      " XXXXXX    ",
      " XXXOXX    ",
      " XXXXXX    ",
      " XXXXXX    ",
      " XXXXXX    ",
      "           ",
      "           ",
      "           ",
      "           ",
    },
    new String[] {
      "           ",
      " XXXXXXXXX ",
      " XXXXXXXXX ",
      " XXXXXXXXX ",
      " XXXXXXXXX ",
      " XXXXOXXXX ",
      " XXXXXXXXX ",
      " XXXXXXXXX ",
      " XXXXXXXXX ",
      " XXXXXXXXX ",
      "           ",
    },
  };


  // pre-calculated jump moves per layout, as pairs of cell indices
  public static final int[][] neighbors = new int[][] {
    new int[] { 58, 60, 81, 59, 68, 70, 71, 69, 73, 71, 94, 72, 61, 83, 92, 94, 94, 72, 48, 70, 26, 48, 39, 61, 61, 83, 83, 81, 81, 59, 59, 37, 46, 68, 68, 70, 70, 72, 52, 50, 49, 51, 74, 52, 52, 50, 28, 26, 26, 48, 47, 49, 49, 51, 51, 73, 73, 71, 71, 49, 38, 60 },
    new int[] { 47, 49, 26, 48, 69, 47, 71, 69, 49, 71, 39, 37, 47, 49, 28, 26, 72, 70, 61, 39, 93, 71, 36, 38, 74, 72, 80, 58, 52, 50, 39, 37, 26, 48, 63, 61, 71, 69, 92, 70, 49, 47, 69, 71, 84, 82, 46, 48, 48, 70, 61, 83, 71, 69, 57, 59, 94, 72, 68, 70, 59, 81, 81, 83, 83, 61, 61, 39, 40, 38 },
    new int[] { 62, 60, 39, 61, 52, 50, 74, 52, 53, 51, 75, 53, 50, 52, 53, 51, 60, 62, 72, 74, 51, 73, 74, 72, 48, 50, 26, 48, 28, 26, 15, 37, 17, 15, 48, 26, 15, 37, 37, 39, 39, 61, 46, 48, 68, 46, 45, 47, 67, 45, 48, 46, 45, 47, 70, 68, 92, 70, 94, 92, 103, 81, 105, 103, 70, 92, 103, 81, 47, 69, 68, 70, 82, 60, 60, 58, 81, 59, 58, 60, 60, 62, 83, 61, 62, 60 },
    new int[] { 37, 59, 15, 37, 50, 48, 52, 50, 74, 52, 73, 51, 60, 62, 71, 73, 51, 49, 73, 51, 52, 50, 38, 60, 47, 49, 50, 48, 59, 61, 57, 59, 45, 47, 36, 58, 14, 36, 59, 57, 56, 58, 69, 47, 16, 38, 91, 69, 69, 71, 67, 69, 93, 91, 36, 58, 58, 80, 91, 69, 82, 80, 80, 58, 37, 59, 58, 60, 71, 49, 38, 60, 61, 59 },
    new int[] { 40, 62, 49, 51, 52, 50, 73, 51, 51, 49, 71, 73, 74, 72, 64, 62, 93, 71, 71, 73, 73, 51, 94, 72, 28, 50, 37, 39, 59, 37, 80, 82, 16, 38, 26, 48, 39, 37, 37, 59, 59, 81, 81, 83, 84, 82, 68, 70, 46, 48, 49, 47, 47, 69, 69, 71, 71, 93, 56, 58, 104, 82, 61, 83, 83, 81, 92, 70, 51, 49, 49, 71, 71, 69, 69, 47, 36, 58 },
    new int[] { 71, 49, 38, 60, 73, 71, 71, 49, 36, 38, 38, 60, 59, 37, 26, 48, 50, 72, 52, 50, 40, 38, 57, 59, 59, 37, 37, 39, 93, 71, 71, 49, 49, 51, 28, 50, 63, 61, 61, 39, 81, 59, 83, 61, 16, 38, 38, 40, 40, 62, 62, 60, 60, 58, 46, 48, 69, 47, 47, 49 },
    new int[] { 15, 37, 28, 26, 17, 15, 50, 28, 14, 16, 72, 50, 37, 39, 12, 14, 35, 37, 37, 15, 24, 26, 15, 37, 48, 26, 58, 36, 39, 17, 17, 15, 15, 37, 50, 48, 48, 26, 70, 48, 71, 49, 49, 47, 47, 25, 26, 24, 23, 25, 14, 36, 45, 47, 36, 58, 67, 45, 34, 56, 69, 67, 67, 45, 58, 56, 56, 34 },
    new int[] { 58, 60, 36, 58, 38, 36, 40, 38, 62, 40, 84, 62, 82, 84, 80, 82, 78, 80, 85, 83, 83, 81, 81, 79, 100, 78, 78, 80, 101, 79, 79, 81, 102, 80, 80, 82, 103, 81, 81, 83, 104, 82, 82, 84, 105, 83, 83, 85, 106, 84, 29, 51, 51, 73, 73, 95, 108, 106, 106, 84, 97, 95, 95, 73, 86, 84, 84, 62, 75, 73, 73, 51, 64, 62, 62, 40, 53, 51, 51, 29, 42, 40, 35, 37, 37, 39, 39, 41, 20, 42, 42, 40, 19, 41, 41, 39, 18, 40, 40, 38, 17, 39, 39, 37, 16, 38, 38, 36, 15, 37, 37, 35, 14, 36, 69, 47, 47, 25, 12, 14, 14, 36, 23, 25, 25, 47, 34, 36, 36, 58, 45, 47, 47, 69, 56, 58, 58, 80, 61, 39, 60, 38, 39, 37, 37, 59, 59, 81, 67, 69, 72, 70, 80, 58, 81, 59, 58, 60 },
  };

  /**
   * layout index
   */
  int layoutIndex;
  /**
   * total game cells
   */
  int[] cells = new int[11 * 11];
  /**
   * size of space in height
   */
  int height;
  /**
   * size of space in width
   */
  int width;
  /**
   * number of marbles
   */
  int marbleCount;

  /**
   * Constructs the final game grid using the initial layout
   */
  public BoardLayout(int l) {
    // l indexes shapes here and neighbors later, so a value outside 0 to 7 throws
    // ArrayIndexOutOfBoundsException at shapes[layoutIndex]. height is not reset here and starts
    // from the int field default of zero.
    layoutIndex = l;
    marbleCount = 0;
    width = 0;
    String row;
    int n = 0;

    // n counts up across both loops, so it always equals i * 11 + j and ends at 121, the length of
    // cells.
    for (int i = 0; i < 11; i++) {
      row = shapes[layoutIndex][i];
      int marbles = 0;
      int width_row = 0;
      int width_row_remove = 0;
      for (int j = 0; j < 11; j++) {
        switch (row.charAt(j)) {
          case ' ':
            cells[n] = 0;
            break;
          case 'X':
            // marble
            cells[n] = 1;
            marbles++;
            break;
          // Dash cells are counted apart from marbles and only enter width when their row raises
          // the width.
          case '-':
            cells[n] = 3;
            width_row_remove++;
            break;
          // Any other character, the O in every shape, is coded 2 and counts toward the row width
          // without being a marble.
          default:
            cells[n] = 2;
            width_row++;
            break;
        }
        n++;
      }
      // Rows without marbles add nothing to height or width. When a row's marble plus coded-2
      // count exceeds the width so far, width becomes that count plus the row's dash cells. For
      // shape 3, row " --XXX---  " has 3 marbles and 5 dashes, so width becomes 3 + 5 = 8. The
      // later row " XXXOXXXX  " gives 7 + 1 = 8, which is not greater, so width stays 8.
      if (marbles > 0) {
        height++;
        marbleCount += marbles;
        width_row += marbles;
        if (width_row > width) {
          width = width_row + width_row_remove;
        }
      }
    }
    // Both sizes end up as the larger of the two. Shape 0 has seven marble rows and a widest row
    // of 7, giving 7 by 7. Shape 6 has six rows of width 6, giving 6 by 6.
    if (width > height) {
      height = width;
    } else if (width < height) {
      width = height;
    }
  }

  /**
   * Cells of the current game grid
   */
  public int[] getCells() {
    // Returns the internal array itself, not a copy, so writes by the caller change this layout's
    // grid.
    return cells;
  }

  /**
   * Width of the grid
   */
  public int getWidth() {
    // Always equal to getHeight after construction, since the constructor squares the two sizes.
    return width;
  }

  /**
   * Number of marbles on the board
   */
  public int getMarbleCount() {
    // Counts X cells only; O and dash cells are not included.
    return marbleCount;
  }

  /**
   * Height of the grid
   */
  public int getHeight() {
    return height;
  }

  /**
   * Pre-calculated jump moves of this layout
   */
  public int[] getNeighbors() {
    // Returns the shared static array for this layout, so a write through it affects every
    // BoardLayout built with the same index.
    return neighbors[layoutIndex];
  }
}
