package app.board;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * One shared holder for the loaded interstitial, so that it outlives the activity's recreate()
 */
public class InterstitialCache {

  /**
   * Created eagerly; static state lasts as long as the process, past any one activity.
   */
  private static final InterstitialCache instance = new InterstitialCache();

  private InterstitialAd interstitialAd;
  /**
   * Stays 0 until a caller sets it.
   */
  private long lastShownTime;
  /** Set after a won game; the next onCreate shows the interstitial */
  private boolean pending;

  private InterstitialCache() {
  }

  public static InterstitialCache getInstance() {
    return instance;
  }

  public InterstitialAd getInterstitialAd() {
    return interstitialAd;
  }

  public void setInterstitialAd(InterstitialAd interstitialAd) {
    this.interstitialAd = interstitialAd;
  }

  public long getLastShownTime() {
    return lastShownTime;
  }

  public void setLastShownTime(long lastShownTime) {
    this.lastShownTime = lastShownTime;
  }

  public void setPending(boolean pending) {
    this.pending = pending;
  }

  /**
   * Returns only the pending flag; the time since lastShownTime is not checked here.
   */
  public boolean shouldShowInterstitial() {
    return pending;
  }
}
