/*
 * Drives MarbleActivity through Robolectric as a player would: it taps cells by view id, presses
 * controls by visible text, and reads state through fields, reflection and SharedPreferences. Many
 * actions end in the activity's own recreate(), so afterRecreate runs the main looper and takes
 * the replacement activity from the controller. The tests cover play, winning and records, undo,
 * hints, resuming, the help demo, board and theme menus, favorites, the exit dialog, ad removal,
 * ads, the clock, screen timeout and session counts.
 */
package com.meldatia.game.imarblefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.a_2;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import app.board.BoardItem;
import app.board.BoardLayout;
import app.board.FavoriteAdapter;
import app.board.GridAdapter;
import app.board.InterstitialCache;

@RunWith(RobolectricTestRunner.class)
public class MarbleActivityTest {
    /**
     * Board 0's scripted moves, stored as pairs of from and to cells.
     */
    private static final int[] SOLUTION = BoardLayout.neighbors[0];
    private ActivityController<MarbleActivity> controller;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The cache is a singleton that outlives every activity, so a pending interstitial or
        // loaded ad from one test would otherwise reach the next.
        InterstitialCache cache = InterstitialCache.getInstance();
        cache.setInterstitialAd(null);
        cache.setLastShownTime(0);
        cache.setPending(false);
        a_2.setOwned();
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.meldatia.game.imarblefree.prefs", Context.MODE_PRIVATE);
    }

    private MarbleActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MarbleActivity.class).setup();
        return controller.get();
    }

    /** The activity that the game's own recreate() left in place of the old one */
    private MarbleActivity afterRecreate(MarbleActivity old) {
        // Running the main looper lets the posted recreate finish; the test relies on the
        // controller then returning the new instance.
        ShadowLooper.idleMainLooper();
        assertNotSame(old, controller.get());
        return controller.get();
    }

    /**
     * Advances the main looper's clock by the given time, running every delayed task that falls
     * due.
     */
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * The values seen in these tests are 0 when idle or stopped, 1 while the exit dialog is open,
     * 2 while playing, 3 during the demo, and 5 once the demo ends.
     */
    private static int state(MarbleActivity a) {
        return ReflectionHelpers.getField(a, "gameState");
    }

    /**
     * The tests compare by identity, so a cell's background must be the very drawable stored in
     * the cache under that name.
     */
    private static Drawable cached(MarbleActivity a, String name) {
        return (Drawable) ((Map) ReflectionHelpers.getField(a, "drawableCache")).get(name);
    }

    /**
     * Cell views use their board index as their view id.
     */
    private static void tap(MarbleActivity a, int cell) {
        a.findViewById(cell).performClick();
    }

    /** Clicks the control that shows this word, as a user would */
    private static void press(View root, String word) {
        // Only shown views count, and exactly one must match, so a word shared by two visible
        // controls fails the helper. performClick returns true only when a click listener ran.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown());
        assertEquals(word, 1, found.size());
        assertTrue(word, found.get(0).performClick());
    }

    /** Closes the help screen that the very first start shows */
    private static MarbleActivity closeHelp(MarbleActivity a) {
        press(a.getWindow().getDecorView(), "Close");
        return a;
    }

    private static void click(MarbleActivity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    private static boolean visible(MarbleActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Robolectric records the resource id a drawable was loaded from, which lets tests check which
     * image is shown.
     */
    private static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * Counts cells equal to 1, that is, marbles.
     */
    private static int marbles(MarbleActivity a) {
        int n = 0;
        for (int cell : a.board)
            if (cell == 1)
                n++;
        return n;
    }

    /** Plays board 0's scripted solution by taps, checking that a marble that can jump on stays selected */
    private static void win(MarbleActivity a) {
        for (int i = 0; i < SOLUTION.length; i += 2) {
            tap(a, SOLUTION[i]);
            tap(a, SOLUTION[i + 1]);
            // After the last jump, the check is skipped; before that, a marble that lands where it
            // can jump again is expected to stay selected.
            if (i + 2 < SOLUTION.length && a.canJump(SOLUTION[i + 1]))
                assertEquals(SOLUTION[i + 1], a.selectedCell);
        }
        // Lets the delayed win handling run before the caller makes its assertions.
        idle(Duration.ofSeconds(1));
    }

    private static GridView subMenu(MarbleActivity a) {
        return a.findViewById(R.id.popupSubMenu);
    }

    private static void pick(GridView grid, int position) {
        // Builds a fresh view for the position and reports it as clicked, with the position also
        // used as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void startShowsTheChosenBoardAndHelpOnTheFirstRunOnly() {
        MarbleActivity a = start();
        // Board 0 starts with 32 marbles around a centre hole at cell 60; a new game begins in
        // state 0 with help shown on the first run.
        assertEquals(32, a.startMarbles);
        assertEquals(2, a.initialBoard[60]);
        assertTrue(a.findViewById(60).isShown());
        assertTrue(visible(a, R.id.layoutOptionsBar));
        assertTrue(visible(a, R.id.textTimer));
        assertTrue(visible(a, R.id.layoutHelp));
        assertEquals(0, state(a));

        // Choosing board 7 gives the 80-marble board, and help is not shown on later starts.
        prefs.edit().putInt("SELECTED_BOARD", 7).commit();
        MarbleActivity second = start();
        assertEquals(80, second.startMarbles);
        assertFalse(visible(second, R.id.layoutHelp));
    }

    @Test
    public void tappingMarksMarblesAndJumpsIntoTheTargetHole() throws Exception {
        MarbleActivity a = start();
        // A tap starts the game in state 2. Marble 26 gets the red highlight, while marble 38 gets
        // green with hole 60 in yellow as its target.
        tap(a, 26);
        assertSame(cached(a, "redhilite"), a.findViewById(26).getBackground());
        assertEquals(2, state(a));

        tap(a, 38);
        assertSame(cached(a, "greenhilite"), a.findViewById(38).getBackground());
        assertSame(cached(a, "yellowhilite"), a.findViewById(60).getBackground());
        // The jump from 38 over 49 into 60 leaves 31 marbles and shows undo.
        tap(a, 60);
        assertEquals(1, a.board[60]);
        assertEquals(2, a.board[49]);
        assertEquals(2, a.board[38]);
        assertEquals(31, a.marblesLeft);
        assertTrue(visible(a, R.id.btnUndo));

        // Waits real time before idling the looper, and the timer is expected to show at least one
        // elapsed second.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertTrue(a.elapsedSeconds >= 1);
        assertTrue(((TextView) a.findViewById(R.id.textTimer)).getText().toString().startsWith("00:00:0"));
    }

    @Test
    public void winningShowsTheWinScreenAndKeepsTheRecordPerBoard() {
        MarbleActivity a = start();
        win(a);
        assertEquals(1, marbles(a));
        // Winning with one marble shows the win screen and a guard over the board, hides undo, and
        // returns to state 0.
        assertTrue(visible(a, R.id.layoutWin));
        assertTrue(visible(a, R.id.clickGuard));
        assertFalse(visible(a, R.id.btnUndo));
        assertEquals(0, state(a));
        assertEquals(R.drawable.stars_5, resId(((ImageView) a.findViewById(R.id.imgStars)).getDrawable()));
        assertNotNull(((ImageView) a.findViewById(R.id.imgSnapshot)).getDrawable());
        TextView time = a.findViewById(R.id.txtTime);
        assertEquals(MarbleActivity.formatTime(a.elapsedSeconds), time.getText().toString());
        assertNotNull(time.getCompoundDrawables()[0]);
        // A won game marks the interstitial as pending for the next onCreate.
        assertTrue(InterstitialCache.getInstance().shouldShowInterstitial());

        // Records are stored per board under keys ending in the board index; the default of 100
        // makes a missing key fail.
        assertEquals(0, prefs.getInt("BEST_MARBLES_0", 100));
        assertTrue(prefs.contains("SCORER_0"));
        assertFalse(prefs.contains("BEST_MARBLES_1"));
        assertFalse(prefs.getBoolean("IS_RESUME", true));
    }

    @Test
    public void aSlowerWinIsNoRecord() {
        // A stored record of 0 marbles in 0 seconds cannot be beaten on time, so the win shows no
        // record icon beside the time.
        prefs.edit().putInt("BEST_MARBLES_0", 0).putInt("BEST_TIME_0", 0).commit();
        MarbleActivity a = start();
        win(a);
        TextView time = a.findViewById(R.id.txtTime);
        assertNull(time.getCompoundDrawables()[0]);
    }

    @Test
    public void winScreenRatesSharesClosesAndThenOffersMore() {
        MarbleActivity a = closeHelp(start());
        win(a);
        View root = a.getWindow().getDecorView();
        // Rate is offered on the first win and More only after rating. Pressing Rate opens the
        // rate URL and saves RATED.
        assertTrue(visible(a, R.id.imgRate));
        assertFalse(visible(a, R.id.imgMore));
        press(root, "Rate");
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse(a.getString(R.string.rate_url)), rate.getData());
        assertTrue(prefs.getBoolean("RATED", false));

        // Share writes imarble.jpg to the files directory and sends it as image/jpeg through a
        // chooser with a content Uri.
        press(root, "Share");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(new File(a.getFilesDir(), "imarble.jpg").length() > 0);

        // Close recreates the activity, leaving no win screen and state 0.
        press(root, "Close");
        MarbleActivity next = afterRecreate(a);
        assertFalse(visible(next, R.id.layoutWin));
        assertEquals(0, state(next));

        win(next);
        assertFalse(visible(next, R.id.imgRate));
        assertTrue(visible(next, R.id.imgMore));
        click(next, R.id.imgMore);
        assertEquals(Uri.parse(next.getString(R.string.more_url)),
                shadowOf(next).getNextStartedActivity().getData());
    }

    @Test
    public void undoPutsTheLastJumpBack() {
        MarbleActivity a = start();
        tap(a, 38);
        tap(a, 60);
        // Undo moves the marble back from 60 to 38 and restores 49. A second undo with nothing
        // left to undo keeps the count at 32.
        click(a, R.id.btnUndo);
        assertEquals(1, a.board[38]);
        assertEquals(1, a.board[49]);
        assertEquals(2, a.board[60]);
        assertEquals(32, a.marblesLeft);
        click(a, R.id.btnUndo);
        assertEquals(32, a.marblesLeft);
    }

    @Test
    public void hintsTurnOffAndStayOff() {
        MarbleActivity a = start();
        // Turning hints off is saved in IS_HILITED, and the target hole then keeps its plain hole
        // background.
        click(a, R.id.btnHilite);
        assertFalse(prefs.getBoolean("IS_HILITED", true));
        assertEquals(R.drawable.hilite_off,
                resId(((ImageView) a.findViewById(R.id.btnHilite)).getDrawable()));
        tap(a, 38);
        assertSame(cached(a, "hole"), a.findViewById(60).getBackground());

        // A new activity reads the saved setting and keeps hints off until the button is clicked
        // again.
        MarbleActivity again = start();
        tap(again, 38);
        assertSame(cached(again, "hole"), again.findViewById(60).getBackground());
        click(again, R.id.btnHilite);
        assertSame(cached(again, "yellowhilite"), again.findViewById(60).getBackground());
    }

    @Test
    public void startAndStopAGame() {
        MarbleActivity a = start();
        // The first click starts a game and shows the stop icon. The second stops it, recreates
        // the activity and clears IS_RESUME.
        click(a, R.id.btnStartStop);
        assertEquals(2, state(a));
        assertEquals(R.drawable.stop, resId(((ImageView) a.findViewById(R.id.btnStartStop)).getDrawable()));

        click(a, R.id.btnStartStop);
        MarbleActivity next = afterRecreate(a);
        assertEquals(0, state(next));
        assertFalse(prefs.getBoolean("IS_RESUME", true));
    }

    @Test
    public void aRunningGameComesBackAfterARestartAndAfterTheExitDialog() {
        MarbleActivity a = start();
        // The jump from 58 over 59 into 60 is kept through a restart, with the game still running
        // and 31 marbles.
        tap(a, 58);
        tap(a, 60);
        a.restartActivity();
        MarbleActivity restarted = afterRecreate(a);
        assertEquals(2, state(restarted));
        assertEquals(2, restarted.board[58]);
        assertEquals(31, restarted.marblesLeft);

        // A second jump, from 81 over 70 into 59, leaves 30 marbles. Exiting through the dialog
        // finishes the activity.
        tap(restarted, 81);
        tap(restarted, 59);
        restarted.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.findViewById(R.id.imgExit).performClick());
        assertTrue(restarted.isFinishing());

        // A fresh start resumes at 30 marbles, and undo still restores the jump from 81, so the
        // undo history survives the exit.
        MarbleActivity next = start();
        assertEquals(2, state(next));
        assertEquals(30, next.marblesLeft);
        assertEquals(1, next.board[59]);
        click(next, R.id.btnUndo);
        assertEquals(1, next.board[81]);
        assertEquals(31, next.marblesLeft);
    }

    @Test
    public void helpDemoPlaysTheScriptedJumpsThenEnds() {
        MarbleActivity a = start();
        click(a, R.id.btnHelp);
        assertTrue(visible(a, R.id.layoutHelp));
        // Clicking the demo image closes help, and after 500 ms the demo runs in state 3 with the
        // demo bar replacing the options bar.
        click(a, R.id.imgDemoBase);
        assertFalse(visible(a, R.id.layoutHelp));
        idle(Duration.ofMillis(500));
        assertEquals(3, state(a));
        assertTrue(visible(a, R.id.demoBar));
        assertFalse(visible(a, R.id.layoutOptionsBar));

        // Runs each demo step directly and lets 600 ms pass after it, until the demo leaves state
        // 3.
        while (state(a) == 3) {
            a.demoRunnable.run();
            idle(Duration.ofMillis(600));
        }
        // The demo plays every scripted move, leaves one marble and ends in state 5 without a win
        // screen. Three seconds later, a new activity in state 0 replaces it.
        assertEquals(5, state(a));
        assertEquals(1, marbles(a));
        assertEquals(SOLUTION.length, a.demoIndex);
        assertFalse(visible(a, R.id.layoutWin));

        idle(Duration.ofSeconds(3));
        MarbleActivity next = controller.get();
        assertNotSame(a, next);
        assertEquals(0, state(next));
    }

    @Test
    public void backOrStopEndsTheDemo() {
        MarbleActivity a = closeHelp(start());
        // Back, or the demo button, during a demo is expected to recreate the activity in state 0.
        a.startDemo();
        a.onBackPressed();
        MarbleActivity next = afterRecreate(a);
        next.startDemo();
        click(next, R.id.btnDemo);
        assertEquals(0, state(afterRecreate(next)));
    }

    @Test
    public void boardPickerListsBestScoresAndStartsThePickedBoard() {
        // A record of 3 marbles in 65 seconds on board 2 is expected to show two stars and "
        // 00:01:05" with a leading space.
        prefs.edit().putInt("BEST_MARBLES_2", 3).putInt("BEST_TIME_2", 65).commit();
        MarbleActivity a = start();
        click(a, R.id.optBoard);
        assertTrue(visible(a, R.id.popupSubMenu));
        assertFalse(visible(a, R.id.layoutColors));
        ListAdapter boards = subMenu(a).getAdapter();
        assertEquals(8, boards.getCount());
        BoardItem scored = (BoardItem) boards.getItem(2);
        assertEquals(R.drawable.stars_2, scored.getStarsResource());
        assertEquals(" 00:01:05", scored.getTime());
        // A board never won shows no stars and "--:--:--", and the selected board 0 has the active
        // card background.
        assertEquals(R.drawable.stars_0, ((BoardItem) boards.getItem(0)).getStarsResource());
        View card = boards.getView(0, null, subMenu(a));
        assertEquals("--:--:--", ((TextView) card.findViewById(R.id.time)).getText().toString());
        assertEquals(R.drawable.board_active, resId(card.findViewById(R.id.card).getBackground()));

        // Picking board 3 saves it and restarts with that board's marble count.
        pick(subMenu(a), 3);
        MarbleActivity next = afterRecreate(a);
        assertEquals(3, prefs.getInt("SELECTED_BOARD", 0));
        assertEquals(new BoardLayout(3).getMarbleCount(), next.startMarbles);
    }

    @Test
    public void themeMenuCyclesItsGridsAndAPickRestartsWithIt() {
        MarbleActivity a = start();
        click(a, R.id.optTheme);
        assertTrue(visible(a, R.id.layoutColors));
        // The colour menu has five tabs, and the sub-menu opens on favorites.
        assertEquals(5, ((GridView) a.findViewById(R.id.gridColors)).getAdapter().getCount());
        assertTrue(subMenu(a).getAdapter() instanceof FavoriteAdapter);

        View root = a.getWindow().getDecorView();
        // ">" cycles from favorites to marbles (80, with 0 selected), then backgrounds (4
        // selected), then screens, and back to favorites. "<" is expected to return the same
        // screens adapter rather than a new one.
        press(root, ">");
        GridAdapter marbles = (GridAdapter) subMenu(a).getAdapter();
        assertEquals(80, marbles.getCount());
        assertEquals(0, marbles.getSelectedPosition());
        press(root, ">");
        assertEquals(4, ((GridAdapter) subMenu(a).getAdapter()).getSelectedPosition());
        press(root, ">");
        GridAdapter screens = (GridAdapter) subMenu(a).getAdapter();
        assertNotSame(marbles, screens);
        press(root, ">");
        assertTrue(subMenu(a).getAdapter() instanceof FavoriteAdapter);
        press(root, "<");
        assertSame(screens, subMenu(a).getAdapter());

        // Picking screen 7 saves SELECTED_SCREEN and restarts with screen_7 behind the main
        // layout.
        pick(subMenu(a), 7);
        MarbleActivity next = afterRecreate(a);
        assertEquals(7, prefs.getInt("SELECTED_SCREEN", 0));
        assertEquals(R.drawable.screen_7, resId(next.findViewById(R.id.layoutMain).getBackground()));
    }

    @Test
    public void favoritesAreAddedAppliedAndDeletedAfterConfirming() {
        prefs.edit().putInt("SELECTED_MARBLE", 1).commit();
        MarbleActivity a = start();
        click(a, R.id.optTheme);
        // With marble 1 selected, tab 4 adds the current theme "1,4,0" at the front of FAVS and
        // selects it at position 0.
        pick(a.findViewById(R.id.gridColors), 4);
        assertTrue(prefs.getString("FAVS", "").startsWith("1,4,0;0,4,0;10,0,30;"));
        assertEquals(0, ((FavoriteAdapter) subMenu(a).getAdapter()).getPosition());

        GridView grid = subMenu(a);
        View cell = grid.getAdapter().getView(0, null, grid);
        // A long click only asks for confirmation, so FAVS keeps the entry until the delete image
        // is clicked.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prefs.getString("FAVS", "").startsWith("1,4,0;"));
        assertTrue(confirm.findViewById(R.id.imgDelete).performClick());
        assertTrue(prefs.getString("FAVS", "").startsWith("0,4,0;10,0,30;"));

        // After the deletion, position 1 is "10,0,30", and picking it saves all three of its
        // values.
        pick(subMenu(a), 1);
        afterRecreate(a);
        assertEquals(10, prefs.getInt("SELECTED_MARBLE", 0));
        assertEquals(0, prefs.getInt("SELECTED_BOARD_BACKGROUND", 4));
        assertEquals(30, prefs.getInt("SELECTED_SCREEN", 0));
    }

    @Test
    public void backOpensTheExitDialogWhoseCancelResumesAndExitFinishes() {
        MarbleActivity a = closeHelp(start());
        tap(a, 38);
        tap(a, 60);
        // Back pauses the game in state 1 behind the exit dialog, which shows the exit logo.
        // Cancel closes the dialog and returns the game to state 2.
        a.onBackPressed();
        assertEquals(1, state(a));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ImageView logo = dialog.findViewById(R.id.imgExitLogo);
        assertEquals(R.drawable.exit_meldatia, resId(logo.getDrawable()));
        assertTrue(dialog.findViewById(R.id.imgExitCancel).performClick());
        assertFalse(dialog.isShowing());
        assertEquals(2, state(a));
        assertFalse(a.isFinishing());

        // Exit in the dialog finishes the activity.
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imgExit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void removeAdsStaysUnpaidUnlessAPurchaseIsOwned() {
        MarbleActivity a = start();
        assertTrue(MarbleActivity.billingReady);
        // Without an owned purchase, the purchase fails with a toast, and the banner and IS_PRO
        // stay as they were.
        click(a, R.id.imgRemoveAds);
        assertEquals("Unable to initiate purchase.\nPlease try later.", ShadowToast.getTextOfLatestToast());
        assertTrue(visible(a, R.id.adViewLayout));
        assertFalse(prefs.getBoolean("IS_PRO", false));

        // With the upgrade owned, the same click saves IS_PRO, hides the banner and drops its
        // height to 0, and a new start shows no banner. PLAYED_COUNT is expected to be 1 after
        // these two starts.
        a_2.setOwned("premium_upgrade");
        click(a, R.id.imgRemoveAds);
        assertTrue(prefs.getBoolean("IS_PRO", false));
        assertFalse(visible(a, R.id.adViewLayout));
        assertEquals(0, a.getAdHeight());

        MarbleActivity next = start();
        assertFalse(visible(next, R.id.adViewLayout));
        assertEquals(1, prefs.getInt("PLAYED_COUNT", 0));
    }

    @Test
    public void theBannerSitsInItsLayout() {
        MarbleActivity a = start();
        android.widget.LinearLayout banner = a.findViewById(R.id.adViewLayout);
        // The banner layout is shown with an AdView as its first child, and its height equals
        // getAdHeight.
        assertTrue(banner.isShown());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(a.getAdHeight(), banner.getLayoutParams().height);
        assertTrue(a.getAdHeight() > 0);
        assertTrue(visible(a, R.id.adSeparator));
    }

    @Test
    public void anInterstitialFollowsAWonGameAtMostOnceInThreeMinutes() {
        MarbleActivity a = closeHelp(start());
        // After a win the ad is loaded and pending. Close recreates the activity, which shows the
        // ad, clears it, stamps lastShownTime and clears pending.
        win(a);
        InterstitialCache cache = InterstitialCache.getInstance();
        assertNotNull(cache.getInterstitialAd());
        press(a.getWindow().getDecorView(), "Close");
        MarbleActivity next = afterRecreate(a);
        assertNull(cache.getInterstitialAd());
        long shown = cache.getLastShownTime();
        assertTrue(shown > 0);
        assertFalse(cache.shouldShowInterstitial());

        // A second win right after that, well inside the three minutes in the test's name, keeps
        // the new ad and leaves lastShownTime unchanged.
        click(next, R.id.btnStartStop);
        win(next);
        assertNotNull(cache.getInterstitialAd());
        press(next.getWindow().getDecorView(), "Close");
        afterRecreate(next);
        assertNotNull(cache.getInterstitialAd());
        assertEquals(shown, cache.getLastShownTime());
    }

    @Test
    public void theClockShowsTheTimeAndRefreshesOnEachMinuteTick() {
        MarbleActivity a = start();
        TextView clock = a.findViewById(R.id.digiclock);
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d"));
        // Clearing the text and sending ACTION_TIME_TICK checks that the broadcast refills the
        // clock with HH:MM.
        clock.setText("");
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void theScreenMayTurnOffAfterThreeIdleMinutes() {
        MarbleActivity a = start();
        View content = a.findViewById(android.R.id.content);
        assertTrue(content.getKeepScreenOn());
        // The screen stays on at 170 idle seconds and is off by 190. Any user interaction turns
        // keep-screen-on back on.
        idle(Duration.ofSeconds(170));
        assertTrue(content.getKeepScreenOn());
        idle(Duration.ofSeconds(20));
        assertFalse(content.getKeepScreenOn());
        a.onUserInteraction();
        assertTrue(content.getKeepScreenOn());
    }

    @Test
    public void eachStartRecordsASessionAndAPlay() {
        start();
        long first = prefs.getLong("SESSION_START", 0);
        assertTrue(first > 0);
        // Each start adds one to SESSION_COUNT and PLAYED_COUNT and stamps SESSION_START.
        start();
        assertEquals(2, prefs.getInt("SESSION_COUNT", 0));
        assertEquals(2, prefs.getInt("PLAYED_COUNT", 0));
    }
}
