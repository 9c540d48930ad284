/*
 * Binds a list of FavoriteItem objects to square grid cells: each cell shows a screen as its
 * backdrop, with a board background and a marble layered on top, and one selected cell is
 * outlined. Every list item is cast to FavoriteItem, so the list must hold only that type. The
 * selection is kept in selectedPosition. setSelected redraws the grid at once, while
 * setSelectedPosition only stores the value and leaves the refresh to the caller.
 */
package app.board;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.meldatia.game.imarblefree.R;

import java.util.List;

/**
 * Grid of favorite themes: each cell shows its screen, board background and marble
 */
public class FavoriteAdapter extends ArrayAdapter {

  /** Context used to inflate the cells */
  private Context context;
  /** Layout for each cell */
  private int itemLayout;
  /** Width and height of a cell in pixels */
  private int cellSize;
  private int selectedPosition;

  public FavoriteAdapter(Context context, int itemLayout, List favorites, int cellSize, int selectedPosition) {
    super(context, itemLayout, favorites);
    this.context = context;
    this.itemLayout = itemLayout;
    this.cellSize = cellSize;
    this.selectedPosition = selectedPosition;
  }

  /**
   * Does not call notifyDataSetChanged, so cells already on screen keep their old outline until
   * the grid next redraws.
   */
  public void setSelectedPosition(int position) {
    selectedPosition = position;
  }

  /**
   * Selects the cell at the given position and redraws the grid
   */
  public void setSelected(int position) {
    selectedPosition = position;
    notifyDataSetChanged();
  }

  public int getPosition() {
    return selectedPosition;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    FavoriteItem item = (FavoriteItem) getItem(position);

    // Size and padding are set only when a view is inflated, and recycled views keep them. For a
    // 160-pixel cell, the cell gets 10 pixels of padding and its icon 20.
    if (convertView == null) {
      convertView = View.inflate(context, itemLayout, null);
      convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
      int padding = cellSize / 16;
      convertView.setPadding(padding, padding, padding, padding);
      padding = cellSize / 8;
      convertView.findViewById(R.id.icon).setPadding(padding, padding, padding, padding);
    }

    Resources r = context.getResources();
    ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
    // Each index stored in the item selects an entry of a BoardResources array, so a value outside
    // that array throws ArrayIndexOutOfBoundsException.
    icon.setBackgroundResource(BoardResources.screenIcons[item.screen()]);
    // The first layer is drawn first, so the marble sits over the transparent board background.
    icon.setImageDrawable(new LayerDrawable(new Drawable[] {
        r.getDrawable(BoardResources.boardBackgroundsTransparent[item.background()]),
        r.getDrawable(BoardResources.marbleIcons[item.marble()])
    }));
    // Set on every bind so that a recycled view does not carry another position's outline.
    convertView.setBackgroundResource(position == selectedPosition ? R.drawable.board_active : R.drawable.board_inactive);
    return convertView;
  }
}
