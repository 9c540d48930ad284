package app.board;

import com.meldatia.game.imarblefree.R;

/**
 * Best score of one board, shown as a card by BoardAdapter
 */
public class BoardItem {

  /**
   * Indexed by star count, so the order must run from stars_0 up to stars_5.
   */
  private static final int[] starIcons = {
    R.drawable.stars_0,
    R.drawable.stars_1,
    R.drawable.stars_2,
    R.drawable.stars_3,
    R.drawable.stars_4,
    R.drawable.stars_5
  };

  private int iconResource;
  private int stars;
  private String time;

  public BoardItem(int iconResource, int stars, String time) {
    this.iconResource = iconResource;
    this.stars = stars;
    this.time = time;
  }

  /**
   * Maps 0..5 stars to their drawable; 0 marks a board never won
   */
  public static int starDrawable(int stars) {
    // A count outside 0..5 throws ArrayIndexOutOfBoundsException.
    return starIcons[stars];
  }

  public String getTime() {
    return time;
  }

  public int getIconResource() {
    return iconResource;
  }

  public int getStarsResource() {
    return starDrawable(stars);
  }
}
