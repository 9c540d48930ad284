/*
 * Base activity that sets up a full-screen portrait game screen, derives shared static size values
 * from the display, and manages banner and interstitial ads through the Google Mobile Ads SDK.
 * onCreate records display metrics, marks the first run in shared preferences, computes
 * contentSize and scaledSize and starts the idle timer. initAds must run after the layout is in
 * place, because it looks up the ad container that loadBanner later fills once MobileAds finishes
 * initializing. Interstitials live in the shared InterstitialCache instance, so loading, showing
 * and the last-shown time go through one object. Ads are suppressed when adsDisabled is set or
 * when the device reports it is running in Firebase Test Lab.
 */
package com.meldatia.game.imarblefree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.board.BoardResources;
import app.board.InterstitialCache;

public abstract class AdsActivity extends IdleActivity {
    boolean initialized = false;
    final int maxRetry = 11;
    final int maxDimension = 121;
    SharedPreferences prefs;
    Context context = this;
    /**
     * Once true, showInterstitial and loadInterstitial return at once, getAdHeight returns 0, and
     * loadBanner tears the banner down; loadInterstitial sets it when running in Test Lab.
     */
    boolean adsDisabled = false;
    /**
     * True when the IS_FIRST_RUN preference is absent or still true at the time onCreate reads it,
     * before onCreate stores false.
     */
    public boolean isFirstRun = false;

    /**
     * These sizes are static, so any code can read them; each onCreate overwrites them with the
     * values for the current display.
     */
    static int screenWidth;
    static int screenHeight;
    static int minScreenSize;
    static int scaledSize;
    static int contentSize;
    private static float density;
    private static float densityDpi;

    /**
     * Converts the display width from pixels to density-independent units, as the adaptive banner
     * call expects; for example, 1080 px at density 2.625 gives (int) 411.4 = 411.
     */
    private AdSize createAdSize()
    {
        final Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int)(adWidthPixels / density);
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Shows the cached interstitial only when ads are enabled, one is loaded, and at least three
     * minutes have passed since the last show.
     */
    public void showInterstitial()
    {
        if(adsDisabled)
            return;

        InterstitialCache cache = InterstitialCache.getInstance();

        InterstitialAd ad = cache.getInterstitialAd();

        if(ad == null)
            return;

        long now = System.currentTimeMillis();

        // Show at most one interstitial every three minutes
        if(now - cache.getLastShownTime() < 3 * 60000)
            return;

        // The time is recorded before show, so a second call right afterwards is refused even
        // while the first ad is still opening.
        cache.setLastShownTime(now);
        ad.show(AdsActivity.this);
    }

    /**
     * If the id is not in the current layout, findViewById returns null; the resulting exception
     * is swallowed, so a missing view is silently skipped.
     */
    void showView(int id)
    {
        try {
            findViewById(id).setVisibility(View.VISIBLE);
        }
        catch(Exception ex){}
    }

    void showViews(int ...ids)
    {
        for(int id: ids)
        {
            showView(id);
        }
    }

    /**
     * Releases the banner, clears the container, and in every case nulls adView and hides the ad
     * views, so the next loadBanner builds a fresh AdView.
     */
    public void destroyAds()
    {
        try {
            if(adView != null)
            {
                adView.destroy();
            }

            // If adContainer is still null because initAds never ran, the exception is swallowed
            // and the finally block still resets state.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    adContainer.removeAllViews();
                }});
        }
        catch(Exception ex){}
        finally {
            adView = null;
            hideViews(R.id.adViewLayout, R.id.adSeparator, R.id.imgRemoveAds);
        }
    }

    /**
     * Banner height in pixels, computed in initAds; it is 0 when ads are off.
     */
    int adHeight;

    /**
     * Returns 0 when ads are disabled or running in Test Lab, so layouts reserve no banner space;
     * otherwise it returns the adaptive banner's pixel height for the current width.
     */
    public int getAdHeight()
    {
        if(adsDisabled || isTestLab())
            return 0;

        return createAdSize().getHeightInPixels(context);
    }

    /**
     * The array order sets the drawing order: bg is drawn first and fg on top of it.
     */
    Drawable combineDrawables(Drawable bg, Drawable fg)
    {
        Drawable[] array = new Drawable[] { bg, fg };
        return new LayerDrawable(array);
    }

    LinearLayout adContainer;

    void hideView(int id)
    {
        try {
            findViewById(id).setVisibility(View.GONE);
        }
        catch(Exception ex){}
    }

    void hideViews(int ...ids)
    {
        for(int id: ids)
        {
            hideView(id);
        }
    }

    /**
     * Needs the content view set first, because it looks up the ad container. The banner loads
     * asynchronously after MobileAds initializes, while adHeight is computed immediately.
     */
    public void initAds()
    {
        adContainer = findViewById(R.id.adViewLayout);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadBanner();
            }
        });

        adHeight = getAdHeight();
    }

    // Expects elements sorted in ascending order
    boolean containsSorted(int key, int[] elements)
    {
        // The loop stops at the first element larger than key; for example, key 5 in {1, 3, 7, 9}
        // returns false after reaching 7. An empty array returns false.
        for(int i = 0; i < elements.length; i++)
        {
            int e = elements[i];

            if(e == key)
                return true;

            if(e > key)
                return false;
        }

        return false;
    }

    boolean isPortrait()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Reads the firebase.test.lab system setting, which is set on Firebase Test Lab devices.
     */
    boolean isTestLab()
    {
        // Boolean.valueOf yields false for a null or non-"true" setting.
        return Boolean.valueOf(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
    }

    /**
     * Unlike showView and hideView, this throws when the id is not in the layout.
     */
    boolean isVisible(int id)
    {
        return findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Skips loading while an ad is already cached. The cache is cleared after the ad shows or
     * fails, so the next call fetches a new one.
     */
    public void loadInterstitial()
    {
        if(adsDisabled)
            return;

        InterstitialCache cache = InterstitialCache.getInstance();

        InterstitialAd ad = cache.getInterstitialAd();

        if(ad != null)
            return;

        // In Test Lab, ads are turned off for this activity instance instead of loading.
        if(isTestLab())
        {
            adsDisabled = true;
            return;
        }

        InterstitialAd.load(this,"INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Stored only on success; a failed load leaves the cache null, so a later
                        // call retries.
                        cache.setInterstitialAd(interstitialAd);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {}
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A shown or failed interstitial is removed from the cache, which
                                // lets loadInterstitial request a replacement.
                                cache.setInterstitialAd(null);
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                cache.setInterstitialAd(null);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        cache.setInterstitialAd(null);
                    }
                });
    }

    /**
     * Tiles bitmap backgrounds; other drawable types are left as set.
     */
    void setRepeatBackground(int viewId, int backgroundId)
    {
        View view = findViewById(viewId);
        view.setBackgroundResource(backgroundId);
        Drawable drawable = view.getBackground();

        if(drawable==null)
            return;

        if(drawable instanceof BitmapDrawable){
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            // mutate gives this view its own drawable state, so the tile mode does not leak to
            // other users of the same resource.
            bmpDrawable.mutate();
            bmpDrawable.setTileModeXY(Shader.TileMode.REPEAT,  Shader.TileMode.REPEAT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content view is set; the flags hide the status
        // bar.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = getSharedPreferences("com.meldatia.game.imarblefree.prefs", Context.MODE_PRIVATE);
        // The default of true means a missing key counts as a first run. It is then stored as
        // false, so later launches read false.
        isFirstRun = prefs.getBoolean("IS_FIRST_RUN", true);

        if(isFirstRun)
        {
            saveBoolean("IS_FIRST_RUN", false);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        density = metrics.density;
        densityDpi = metrics.densityDpi;

        // This local value shadows the adHeight field and is 0 when ads are off.
        int adHeight = getAdHeight();

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        minScreenSize = Math.min(screenWidth, screenHeight);

        // The content square is the shorter side, reduced if it does not fit within the height
        // minus an eighth of the short side and the banner. For example, 1080x1920 with a 150 px
        // banner gives min(1080, 1920-135-150=1635) = 1080, so scaledSize = 96*1080/100 = 1036.
        contentSize = Math.min(minScreenSize, screenHeight - minScreenSize / 8 - adHeight);
        scaledSize = 96 * contentSize / 100;

        // Sets IdleActivity's contentView, which IdleActivity.onResume uses; onCreate always runs
        // before onResume.
        startIdleTimer();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // destroyAds also hides the ad views and nulls adView, so onPause and onResume skip the
        // banner afterwards.
        destroyAds();
    }

    AdView adView = null;

    /**
     * Subclasses position the ad container; loadBanner passes a width of 0 and the banner's pixel
     * height.
     */
    abstract void placeAdView(View view, int width, int height);

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, bracketing
        // the inherited lifecycle work.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    void resizeView(int id, int width, int height, int textSize)
    {
        View view = findViewById(id);
        applyLayout(view, width, height, textSize);
    }

    /**
     * A width, height or text size of zero or less leaves that property unchanged; for example,
     * applyLayout(v, 0, 120, 0) sets only the height.
     */
    void applyLayout(View view, int width, int height, int textSize)
    {
        ViewGroup.LayoutParams lp = view.getLayoutParams();

        if(width > 0)
            lp.width = width;

        if(height > 0)
            lp.height = height;

        // Reassigning the params makes the view request a new layout with the changed size.
        view.setLayoutParams(lp);

        if(textSize > 0)
            scaleText(view, textSize);
    }

    void resizeViews(int width, int height, int textSize, int ...ids)
    {
        for(int id : ids)
        {
            resizeView(id, width, height, textSize);
        }
    }

    protected void setThemeBackground(int id, int background)
    {
        // background indexes BoardResources.bigScreenIcons, so an index outside that array throws.
        setRepeatBackground(id, BoardResources.bigScreenIcons[background]);
    }

    void setDrawable(View v, Drawable d)
    {
        v.setBackground(d);
    }

    void saveInt(String key, int value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously and blocks until the preferences are on disk; saveBoolean
        // and saveString do the same.
        editor.commit();
    }

    void saveBoolean(String key, Boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    void saveString(String key, String value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The size is applied in raw pixels, not sp, so callers pass values already scaled to the
     * screen; views that are not text views are left unchanged.
     */
    void scaleText(View view, int textSize)
    {
        if(view instanceof TextView)
        {
            ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        else if(view instanceof Button)
        {
            ((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        else if(view instanceof EditText)
        {
            ((EditText)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        else if(view instanceof AutoCompleteTextView)
        {
            ((AutoCompleteTextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        else if(view instanceof CheckBox)
        {
            ((CheckBox)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Runs from the MobileAds initialization callback. It creates the AdView once and reuses it
     * for later loads until destroyAds clears it.
     */
    public void loadBanner()
    {
        // When ads are off, this tears down any existing banner instead of loading one.
        if(adsDisabled || isTestLab())
        {
            destroyAds();
            return;
        }

        if(adView == null) {
            adView = new AdView(this);
            adSize = createAdSize();
            adView.setAdSize(adSize);
            adView.setAdUnitId("BANNER_AD_UNIT_ID");
            // Clearing the container first keeps at most one AdView inside it.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            placeAdView(adContainer, 0, getAdHeight());
            // A newly built AdView always gets a fresh request below.
            adRequest = null;
        }

        adContainer.setVisibility(View.VISIBLE);

        // The same request object is reused each time this AdView reloads.
        if(adRequest == null) {
            adRequest =  new AdRequest.Builder().build();
        }

        showViews(R.id.adViewLayout, R.id.adSeparator, R.id.imgRemoveAds);

        adView.loadAd(adRequest);
    }

    /**
     * The size chosen when the current AdView was built.
     */
    AdSize adSize;

    AdRequest adRequest = null;
}
