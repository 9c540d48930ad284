package app.board;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.meldatia.game.imarblefree.R;

/**
 * Grid of square icons: marbles, board backgrounds, screens or the colour-menu tabs
 */
public class GridAdapter extends ArrayAdapter {

  /** Context used to build the cells */
  private Context context;
  /**
   * Drawable resource ids, one per cell.
   */
  private Integer[] icons;
  private int selectedPosition;
  /** Width and height of a cell in pixels */
  private int cellSize;
  /**
   * In pixels, applied on all four sides of each cell.
   */
  private int padding;
  /** Drawable shown behind every icon, 0 for none */
  private int iconBackground = 0;

  public GridAdapter(Context context, Integer[] icons, int selectedPosition, int cellSize, int padding) {
    // Resource 0 because getView builds its own ImageView instead of inflating a layout.
    super(context, 0, icons);
    this.context = context;
    this.icons = icons;
    this.selectedPosition = selectedPosition;
    this.cellSize = cellSize;
    this.padding = padding;
  }

  /**
   * Puts the given drawable behind every icon
   */
  public void setIconBackground(int drawable) {
    iconBackground = drawable;
    notifyDataSetChanged();
  }

  /**
   * Selects the cell at the given position
   */
  public void setMode(int position) {
    // The redraw lets the old and the new cell swap highlights.
    selectedPosition = position;
    notifyDataSetChanged();
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ImageView cell = (ImageView) convertView;

    // Layout, padding and scale type are set only on new cells; recycled cells keep them.
    if (cell == null) {
      cell = new ImageView(context);
      cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
      cell.setPadding(padding, padding, padding, padding);
      cell.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    Drawable icon = context.getResources().getDrawable(icons[position]);

    // The background becomes the bottom layer and the icon sits on top; 0 skips the layer.
    if (iconBackground != 0) {
      icon = new LayerDrawable(new Drawable[] { context.getResources().getDrawable(iconBackground), icon });
    }

    cell.setImageDrawable(icon);
    // Reset on every call so that a recycled cell drops an old highlight.
    cell.setBackgroundResource(position == selectedPosition ? R.drawable.board_active : R.drawable.board_inactive);
    return cell;
  }
}
