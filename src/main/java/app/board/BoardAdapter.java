package app.board;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldatia.game.imarblefree.R;

import java.util.List;

/**
 * Board adapter to provide the data to the card
 */
public class BoardAdapter extends ArrayAdapter {

  /** Dynamic size of the mini board */
  private int viewSize;
  /** Context used to inflate the cards */
  Context context;
  /** Items shown by the adapter */
  List items;
  /** Layout for each card */
  private int itemLayout;

  private int timeTextSize;
  private int selectedPosition;

  /**
   * viewSize is the card size in pixels. Every child size and the padding are derived from it.
   */
  public BoardAdapter(Context context, int viewResourceId, List objects, int viewSize, int selectedPosition) {
    super(context, viewResourceId, objects);
    this.context = context;
    this.items = objects;
    this.itemLayout = viewResourceId;
    this.viewSize = viewSize;
    this.selectedPosition = selectedPosition;
    // Text is a sixth of the card but never below 14dp. At viewSize 300 on a 2x screen, that is
    // max(50, 28) = 50px.
    this.timeTextSize = Math.max(viewSize / 6, dpToPx(context, 14));
  }

  /**
   * Converts dp to px
   *
   * @param context current context
   * @param dpValue density bound value
   */
  public int dpToPx(Context context, int dpValue) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
  }

  /**
   * Sets the dynamic view size
   */
  void setViewSize(View view, int width, int height) {
    // This assumes the view already has layout params, which inflated children from the item
    // layout have.
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    // A non-positive width or height leaves that dimension as the layout defines it.
    if (width > 0) {
      layoutParams.width = width;
    }
    if (height > 0) {
      layoutParams.height = height;
    }
    view.setLayoutParams(layoutParams);
  }

  /**
   * Draws the card for every board
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    BoardItem item = (BoardItem) getItem(position);
    ViewHolder viewHolder = null;
    // Sizes, text size and padding are set only when a view is first inflated. Recycled views keep
    // them, so a later change to viewSize does not reach views already created.
    if (convertView == null) {
      convertView = View.inflate(this.context, this.itemLayout, null);
      viewHolder = new ViewHolder();
      viewHolder.time = (TextView) convertView.findViewById(R.id.time);
      viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
      viewHolder.stars = (ImageView) convertView.findViewById(R.id.stars);
      // set layout
      setViewSize(viewHolder.icon, viewSize * 8 / 10, viewSize * 8 / 10);
      // The stars image keeps a 528:128 aspect ratio at 80% of the card width. The steps run left
      // to right in integer math, so viewSize 300 gives 240 wide and 240 * 128 / 528 = 58 high.
      setViewSize(viewHolder.stars, viewSize * 8 / 10, viewSize * 8 / 10 * 128 / 528);
      viewHolder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.timeTextSize);
      // padding
      int padding = viewSize / 16;
      convertView.setPadding(padding, padding, padding, padding);
      convertView.findViewById(R.id.card).setPadding(padding, padding, padding, padding);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // An empty time shows a placeholder instead of a blank field.
    viewHolder.time.setText(item.getTime().isEmpty() ? "--:--:--" : item.getTime());
    viewHolder.icon.setImageResource(item.getIconResource());
    viewHolder.stars.setImageResource(item.getStarsResource());
    // set background for card
    int image;
    // The background is set on every bind, because a recycled view may still carry the selected
    // background from another position.
    if (position == selectedPosition) {
      image = R.drawable.board_active;
    }  else {
      image = R.drawable.board_inactive;
    }
    convertView.findViewById(R.id.card).setBackgroundResource(image);
    return convertView;
  }

  /**
   * Holder for card
   */
  private class ViewHolder {

    ImageView icon;
    ImageView stars;
    TextView time;

  }

}
