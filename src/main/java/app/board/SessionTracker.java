package app.board;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records each play session in the game's preferences: how many there were and when the last began
 */
public class SessionTracker {

  private SharedPreferences prefs;

  public SessionTracker(Context context) {
    prefs = context.getSharedPreferences("com.meldatia.game.imarblefree.prefs", Context.MODE_PRIVATE);
  }

  public void start() {
    // A missing count reads as 0, so the first session stores 1. commit() writes before start
    // returns.
    prefs.edit()
        .putInt("SESSION_COUNT", prefs.getInt("SESSION_COUNT", 0) + 1)
        .putLong("SESSION_START", System.currentTimeMillis())
        .commit();
  }
}
