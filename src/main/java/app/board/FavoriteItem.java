/*
 * Holds a theme as marble, background and screen indices, and round-trips it through the text
 * "marble,background,screen" via the string constructor and toString.
 */
package app.board;

/**
 * A saved theme: marble, board background and screen, written as "marble,background,screen"
 */
public class FavoriteItem {

  private int marble;
  private int background;
  private int screen;

  public FavoriteItem(String text) {
    // Spaces around each number are trimmed, so " 1, 4 ,0" gives 1, 4, 0. Fewer than three parts
    // throws ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException, and parts
    // past the third are ignored.
    String[] parts = text.split(",");
    marble = Integer.parseInt(parts[0].trim());
    background = Integer.parseInt(parts[1].trim());
    screen = Integer.parseInt(parts[2].trim());
  }

  public FavoriteItem(int marble, int background, int screen) {
    this.marble = marble;
    this.background = background;
    this.screen = screen;
  }

  public int marble() {
    return marble;
  }

  public int background() {
    return background;
  }

  public int screen() {
    return screen;
  }

  @Override
  public String toString() {
    return marble + "," + background + "," + screen;
  }
}
