/*
 * Runs a marble jumping game on an 11 by 11 grid: a marble jumps over a neighbour into a hole, and
 * the jumped marble is removed. onCreate reads preferences, may restore a saved game, loads the
 * chosen BoardLayout, builds cell drawables and lays out one view per cell. Taps go through
 * onCellSelected, which selects a marble or starts a jump; animateMove records it and finishMove
 * updates the board, checks for game over and continues jump chains. An integer gameState is
 * shared by lifecycle methods, menus and both timers: 0 stopped, 1 paused game, 2 running, 3 demo
 * playing, 4 demo paused, 5 demo ended. Settings, per-board best scores, favorites and an
 * in-progress game are kept in preferences, so recreate() can rebuild everything after a change.
 */
package com.meldatia.game.imarblefree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.c_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.board.BoardAdapter;
import app.board.BoardLayout;
import app.board.BoardResources;
import app.board.AdManager;
import app.board.BoardItem;
import app.board.FavoriteAdapter;
import app.board.FavoriteItem;
import app.board.GridAdapter;
import app.board.InterstitialCache;
import app.board.SessionTracker;

import m0.f_2;
import m0.g_2;
import m0.h_2;

/**
 * Main Activity Class
 *
 */
public class MarbleActivity extends AdsActivity implements f_2 {
	// Ads and IAP
	private AdManager exitPromo;
	/**
	 * Preference key for the ads-disabled flag. onCreate reads it before initAds, and
	 * handlePurchase and queryOwnedPurchases both write it, so the last known result applies on
	 * the next launch.
	 */
	private final String proKey = "IS_PRO";
	/**
	 * Preference key for a counter that onCreate increases once per creation while ads are on.
	 */
	private String playedCountKey = "PLAYED_COUNT";
	/**
	 * Static, so the value set by the billing setup callback stays set across recreate().
	 * queryOwnedPurchases returns early while it is false, and startPurchase hides the remove-ads
	 * button instead of buying.
	 */
	public static boolean billingReady;
	private com.android.billingclient.api.a_2 billingClient;
	/**
	 * Filled by querySkuDetails. While it is null, startPurchase hides the remove-ads button
	 * instead of starting a purchase.
	 */
	private SkuDetails premiumSku;
	/**
	 * The activity itself, kept as a Context for dialogs, adapters and inflation inside anonymous
	 * listeners.
	 */
	private Context appContext = this;
	// Game state
	private int gameState = 0;
	/**
	 * previousState records the state before a pause or a demo, so resumeFromPause can tell a
	 * paused running game from other states. startMarbles, boardHeight and boardWidth come from
	 * BoardLayout in onCreate. marblesLeft drops by one per finished jump and rises by one per
	 * undo.
	 */
	int previousState, startMarbles, marblesLeft,boardHeight, boardWidth;
	/**
	 * Created by startGame or by a resumed onCreate and cancelled by cancelGameTimer. Its task
	 * ticks once per second.
	 */
	Timer gameTimer;
	private Timer demoTimer;
	/**
	 * loadSettings sets animateMoves and showHints to true and resumeFlag to false on every
	 * creation. finishMove saves animateMoves and restores it around a chained selection.
	 */
	boolean animateMoves = false, resumeFlag = false, showHints;
	private String scorer = "";
	List boardScores;
	BoardLayout boardData;
	final int optionBoard = 0, optionMarble = 1, optionScreen = 2, optionFavorite = 3, optionBackground = 4, optionColor = 5;
	// From/To source and destination indices
	int fromIndex, jumpedIndex, toIndex = -1;
	/**
	 * Index into BoardResources.marbleIcons. It also builds the resource name marble_N for the
	 * floating marble view in onCreate.
	 */
	private int selectedMarble = 0;		// Current marble icon
	/**
	 * Chooses the BoardLayout and the suffix of the per-board score keys, so board 2 reads
	 * BEST_MARBLES_2.
	 */
	private int selectedBoard = 0;		// Current board layout
	/**
	 * Values of 4 and above show the board overlay image. Values below 4 make the marble grid use
	 * the big screen icon as its background.
	 */
	private int selectedBackground = 0;		// index of current usage of boardBackgrounds[]
	private int selectedScreen = 0;		// Current screen background
	/**
	 * Starting cell values, replaced in onCreate by BoardLayout.getCells(). The index is row * 11
	 * + col, so row 2, column 3 is 25. A 1 is a marble, a 2 is a hole and a 3 is a hidden
	 * placeholder cell.
	 */
	int[] initialBoard = new int[121];
	/**
	 * The live board in the same encoding. Moves and undos change only this array, and saveGame
	 * writes it out.
	 */
	int[] board = new int[121];			// A copy of initialBoard
	// Demo mode
	private int[] demoMoves;
	// True if possible moves are highlighted
	private boolean hiliteEnabled;
	// Root of options, color choice menu
	private View optionsView, clickGuard;
	// GridView for submenu
	private GridView subMenuGrid;
	// Game timer
	private TextView timerText;
	// Button(start / stop)
	private ImageView startStopButton, starsImage, snapshotImage, overlayImage;
	// Time counter
	int elapsedSeconds;
	// Marble Moves tracked in a stack for undo function
	private ArrayList undoStack = new ArrayList();
	// True if the selected marble can jump
	private boolean selectionValid = false;
	// Current selected cell(0..120)
	int selectedCell = -1;
	/**
	 * Set from isGameOver after every finished move and cleared by startGame.
	 */
	boolean isFinished = true;
	/**
	 * demoIndex is the next entry of demoMoves to feed to onCellSelected. moveCount is bumped by
	 * animateMove, lowered by undoMove and stored with a best score.
	 */
	int demoIndex = 0, moveCount = 0;
	// Best score in current board
	private int bestMarbles = 100, bestMoves, bestTime;
	// Best scores for each board
	private int [] bestMarblesPerBoard = new int[BoardResources.boardIcons.length],
			bestTimePerBoard = new int[BoardResources.boardIcons.length];
	// Lookup Table for drawables
	private Hashtable drawableCache = new Hashtable();
	// For move animation
	ImageView marbleView;
	// Board scale factors
	int layoutScaleX = 1, layoutScaleY = 1, layoutDivisor = 1;
	// for UI stuff
	int [] optionButtonIds = new int[]{
			R.id.optBoard, 	
			R.id.optTheme,
			R.id.btnHelp,
			R.id.btnUndo,
			R.id.btnHilite,
			R.id.btnStartStop
	};
	
	/**
	 * The three popup views that hideSubMenu hides together.
	 */
	int [] popupIds = new int[]{
			R.id.popupOptions,
			R.id.popupClickGuard,
			R.id.popupSubMenu
	};
	
	/**
	 * When set, togglePopup skips the grow animation and hideOptions hides the views at once
	 * instead of animating.
	 */
	boolean  optionsAnimating = false;
	/**
	 * Length in milliseconds of the popup scale animations, and also the delay before hideOptions
	 * hides the views.
	 */
	int popupDuration = 300;
	/**
	 * Drawable id of the active tab in the color menu. It stays -1 until showSelectedOptionGrid
	 * loads COLOR_ICON, and it also serves as the key into scrollPositions.
	 */
	int colorIcon = -1;
	// GridViews
	GridView colorGrid = null;
	/**
	 * Adapter for the five tab icons; setMode marks which tab is active.
	 */
	GridAdapter colorAdapter = null;
	/**
	 * Maps a tab's drawable id to the grid's first visible position at the moment the user left
	 * that tab.
	 */
	HashMap scrollPositions = new HashMap(); // to remember scroll positions
	// Scroll positions of the grids
	int marbleScroll = 0, boardScroll = 0, screenScroll =0;
	// The adapters
	GridAdapter marbleAdapter = null, boardAdapter = null, screenAdapter = null;
	/**
	 * Built on the first showFavorites and then reused. It is given the favorites list itself, so
	 * removals and inserts show up on the next setAdapter.
	 */
	FavoriteAdapter favoriteAdapter = null;
	/**
	 * Starts at -1 so showFavorites does not scroll until btnNextClicked or btnPrevClicked records
	 * a position.
	 */
	int favoriteScroll = -1;
	// Favorites
	String defaultFavorites = "0,4,0;10,0,30;5,36,6;7,0,28;19,34,7;2,46,21;3,56,3;63,0,1;4,0,5;70,0,4;6,35,20;18,1,74";
	/**
	 * FavoriteItem entries in display order. New ones go to the front, and the list is written
	 * back to FAVS after every change.
	 */
	ArrayList favorites = new ArrayList();

	/**
	 * A game paused by onPause (1) goes back to running (2), and a paused demo (4) goes back to
	 * playing (3). The timer tasks test gameState, so counting and demo steps resume without new
	 * timers.
	 */
	@Override
	protected void onResume() {
		if (gameState == 1)
			gameState = 2;
		else if (gameState == 4)
			gameState = 3;

		super.onResume();
	}

	/**
	 * Reverse of onResume: running 2 becomes 1 and demo 3 becomes 4. TimerTickTask then stops
	 * counting and DemoTickTask stops posting steps, while both timers keep running.
	 */
	@Override
	public void onPause() {
		if (gameState == 2)
			gameState = 1;
		else if (gameState == 3)
			gameState = 4;

		super.onPause();
	}

	/**
	 * A missing or empty FAVS value is replaced by the default list and written back, so the
	 * defaults are stored once. Each ';'-separated entry is parsed by FavoriteItem, and the list
	 * is cleared first so repeated calls do not duplicate entries.
	 */
	private void loadFavorites() {
		String fav = prefs.getString("FAVS", "");
		
		if (fav.isEmpty()) {
			fav = defaultFavorites;
			saveString("FAVS", fav);
		}
		
		String[] favs = fav.split(";");
		favorites.clear();
		
		for (int f = 0; f < favs.length; f++)
			favorites.add(new FavoriteItem(favs[f]));
	}

	/**
	 * Joins the entries' string forms with ';', the format loadFavorites splits. An empty list is
	 * stored as an empty string, which loadFavorites turns back into the defaults on the next
	 * load.
	 */
	private void saveFavorites() {
		if (favorites.isEmpty())
			saveString("FAVS", "");
		else
			saveString("FAVS", TextUtils.join(";", favorites));
	}

	/**
	 * Cells are sized from the shorter screen side. With 1080 px, padding is 1080 / 64 = 16,
	 * usable width is 1080 - 32 = 1048, and each of four columns is 1048 / 4 = 262 px. The current
	 * marble, background and screen trio is looked up so the matching favorite is marked, with -1
	 * when none matches.
	 */
	private void showFavorites(){
		int width = AdsActivity.minScreenSize;
		int padding = width / 64;
		width -= padding * 2;
		
		int cellDim = width / 4;
		FavoriteItem current = new FavoriteItem(selectedMarble, selectedBackground, selectedScreen);
		int index = indexOfFavorite(current);

		if (favoriteAdapter == null) {
			loadFavorites();
			favoriteAdapter = new FavoriteAdapter(
					appContext ,		
					R.layout.fav_list_item,
					favorites,
					cellDim,
					index);
		}

		favoriteAdapter.setSelectedPosition(index);
		subMenuGrid.setBackgroundResource(0);
		subMenuGrid.setPadding(padding, padding, padding, padding);
		subMenuGrid.setNumColumns(4);
		subMenuGrid.setAdapter(favoriteAdapter);

		// Choosing a favorite stores its three values in one commit and then restarts.
		// restartActivity saves an active game first, and the new instance draws everything from
		// preferences.
		subMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(
					final AdapterView parent,
					View v,
					final int position,
					long id) {
				selectedScreen = position;
				FavoriteItem item = (FavoriteItem) favorites.get(position);
				selectedMarble = item.marble();
				selectedBackground = item.background();
				selectedScreen = item.screen();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("SELECTED_MARBLE", selectedMarble);
				editor.putInt("SELECTED_BOARD_BACKGROUND", selectedBackground);
				editor.putInt("SELECTED_SCREEN", selectedScreen);
				editor.commit();
				restartActivity();
			}
		});

		// Handle delete
		subMenuGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// A long press asks for confirmation and shows a snapshot taken from the pressed
			// cell's drawing cache. Delete removes the entry by position, saves the list and
			// rebuilds the grid through showFavorites.
			public boolean onItemLongClick(AdapterView parent, View v, final int position, long id) {
				View dview = View.inflate(appContext, R.layout.delete_confirm, null);
				v.setDrawingCacheEnabled(true);
				ImageView snapshot = (ImageView) dview.findViewById(R.id.imgSnapshot);
				snapshot.setImageBitmap(v.getDrawingCache());
				final AlertDialog dialog = new AlertDialog.Builder(appContext).setView(dview).show();
				dview.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();
					}});
				dview.findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						favorites.remove(position);
						saveFavorites();
						showFavorites();
						dialog.dismiss();
					}});
				
				return true;
			}
		});

		if (favoriteScroll > 0) {
			subMenuGrid.setSelection(favoriteScroll);
		}
	}

	/**
	 * Compares string forms, so two items count as the same favorite when their toString output is
	 * equal. Returns the first match, or -1.
	 */
	private int indexOfFavorite(FavoriteItem current) {
		String str = current.toString();

		for (int i = 0; i < favorites.size(); i++)
			if (((FavoriteItem) favorites.get(i)).toString().equals(str))
				return i;

		return -1;
	}

	/**
	 * Reads the persisted choices. The board background defaults to 4, the lowest value that shows
	 * the board overlay.
	 */
	private void loadSettings() {
		animateMoves = true;
		resumeFlag = false;
		hiliteEnabled = prefs.getBoolean("IS_HILITED", true);
		selectedBoard = prefs.getInt("SELECTED_BOARD", 0);
		selectedScreen = prefs.getInt("SELECTED_SCREEN", 0);
		showHints = true;
		selectedMarble = prefs.getInt("SELECTED_MARBLE", 0);
		selectedBackground = prefs.getInt("SELECTED_BOARD_BACKGROUND", 4);
	}

	/**
	 * The keys carry the board index as a suffix. A value of 100 marbles means no score;
	 * isNewRecord and showBoardOptions test for it.
	 */
	private void loadBestScore() {
		bestMarbles = prefs.getInt("BEST_MARBLES_" + selectedBoard, 100);
		bestMoves = prefs.getInt("BEST_MOVES_" + selectedBoard, 0);
		bestTime = prefs.getInt("BEST_TIME_" + selectedBoard, 0);
		scorer = prefs.getString("SCORER_" + selectedBoard,"");
	}

	// Load best scores for each board
	private void loadAllBestScores() {
		// Uses the same key suffixes and defaults as loadBestScore, so a board never played reads
		// 100 marbles and zero time.
		for (int i = 0; i < BoardResources.boardIcons.length; i++) {
			bestMarblesPerBoard[i] = prefs.getInt("BEST_MARBLES_" + i, 100);
			bestTimePerBoard[i] = prefs.getInt("BEST_TIME_" + i, 0);
		}
	}

	/**
	 * Pauses a running game (2 to 1), records that it was running and saves it. Any other state is
	 * left alone, so a second menu opened while paused does not overwrite previousState.
	 */
	private void saveGameIfRunning() {
		if (gameState == 2) {
			previousState = gameState;
			gameState = 1;
			saveGame();
		}
	}

	/**
	 * Only undoes a pause made by saveGameIfRunning. A game paused while previousState holds
	 * another value stays paused.
	 */
	private void resumeFromPause() {
		if (gameState == 1 && previousState == 2)
			gameState = 2;
	}

	/**
	 * Writes the whole game in one commit and marks it resumable. Each undo entry is joined with
	 * commas and entries with '~'. A stack holding {24,25,26} and {48,37,26} becomes
	 * 24,25,26~48,37,26: each entry's trailing comma is deleted, a '~' is appended, and the
	 * substring drops the last '~'.
	 */
	private void saveGame() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("MARBLES_LEFT", marblesLeft);
		editor.putInt("TIMER", elapsedSeconds);
		editor.putInt("LAST_BOARD", selectedBoard);
		editor.putInt("MOVES", moveCount);
		editor.putBoolean("IS_RESUME", true);
		StringBuffer sbuf = new StringBuffer();
		
		for (int i = 0; i < board.length; i++) {
			sbuf.append(board[i] + ",");
		}
		
		StringBuffer undo = new StringBuffer("");
		
		if (undoStack.size() > 0) {
			// undo stack array string
			for (int u = 0; u < undoStack.size(); u++) {
				int[] tmp = (int[]) undoStack.get(u);
				for (int j = 0; j < tmp.length; j++)
					undo.append(tmp[j] + ",");
				undo.deleteCharAt(undo.length() - 1);
				undo.append('~');
			}
			String temp = undo.substring(0, undo.length() - 1);
			editor.putString("UNDO_POSITIONS", temp);
		} else
			editor.putString("UNDO_POSITIONS", "");
	
		// Drops the trailing comma. The board always has 121 cells, so the buffer is never empty
		// here.
		editor.putString("MARBLE_ARRAY", sbuf.substring(0, sbuf.length() - 1));
		editor.commit();
	}

	/**
	 * False makes the next onCreate start fresh instead of calling restoreGame.
	 */
	void setResumable(boolean resumable) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("IS_RESUME", resumable);
		editor.commit();
	}

	/**
	 * Accepts a missing timer. The field is cleared either way, so later checks see no timer.
	 */
	private void cancelGameTimer() {
		if (gameTimer != null)
			gameTimer.cancel();

		gameTimer = null;
	}

	/**
	 * Counterpart of cancelGameTimer for the demo timer; stopGame, quitDemo and the stop button
	 * all use it.
	 */
	private void cancelDemoTimer() {
		if (demoTimer != null) {
			demoTimer.cancel();
			demoTimer = null;
		}
	}

	/**
	 * Rebuilds the board, undo stack, counters and board choice from the keys saveGame writes. It
	 * runs in onCreate before BoardLayout is built, so the saved LAST_BOARD becomes selectedBoard
	 * and is also stored as SELECTED_BOARD. If MARBLE_ARRAY is absent or any parse throws, the
	 * board is copied from initialBoard, the count is set to startMarbles and the time to zero.
	 */
	private void restoreGame() {
		try {
			String[] multi = null;
			String array = prefs.getString("MARBLE_ARRAY", null);
			if (array != null) {
				multi = array.split(",");

				for (int a = 0; a < multi.length; a++)
					board[a] = Integer.parseInt(multi[a]);

				String undo = prefs.getString("UNDO_POSITIONS", "");
				if (undo.length() > 0) {
					multi = undo.split("~");
					
					for (int i = 0; i < multi.length; i++) {
						String array2D[] = multi[i].split(",");
						int[] tmp = new int[initialBoard.length];
						
						for (int a = 0; a < array2D.length; a++) {
							tmp[a] = Integer.parseInt(array2D[a]);
						}
						
						undoStack.add(tmp);
					}
				} else
					undoStack.clear();

				marblesLeft = prefs.getInt("MARBLES_LEFT", startMarbles);
				elapsedSeconds = prefs.getInt("TIMER", 0);
				moveCount = prefs.getInt("MOVES", 0);
				selectedBoard = prefs.getInt("LAST_BOARD", selectedBoard);
				saveInt("SELECTED_BOARD", selectedBoard);
			} else {
				copyArray(initialBoard, board);
				marblesLeft = startMarbles;
				elapsedSeconds = 0;
			}
		} catch (Exception ex) {
			copyArray(initialBoard, board);
			marblesLeft = startMarbles;
			elapsedSeconds = 0;
		}

		// The undo button is shown whether or not the restore succeeded.
		showView(R.id.btnUndo);
	}

	/**
	 * Uses the same cell sizing as showFavorites. The adapter is built once, with the selection
	 * and icon background current at that time. A pick restarts the activity, and the new instance
	 * builds its own adapter.
	 */
	private void showMarbleGrid() {
		int width = AdsActivity.minScreenSize;
		int padding = width / 64;
		width -= padding * 2;
		int cellDim = width / 4;
		
		if (marbleAdapter == null) {
			marbleAdapter = new GridAdapter(
					this,
					BoardResources.marbleIcons,
					selectedMarble,
					cellDim,
					cellDim / 8);
			
			marbleAdapter.setIconBackground(selectedBackground < 4 ?
					BoardResources.bigScreenIcons[selectedScreen] :
					BoardResources.boardBackgroundsTransparent[selectedBackground]);
		}

		subMenuGrid.setPadding(padding, padding, padding, padding);
		subMenuGrid.setNumColumns(4);
		subMenuGrid.setAdapter(marbleAdapter);
		// A pick is saved and the activity restarted, because onCreate builds the cell drawables
		// from selectedMarble.
		subMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView parent, View v, final int position, long id) {
				selectedMarble = position;
				saveInt("SELECTED_MARBLE", selectedMarble);
				restartActivity();
			}
		});
		if (marbleScroll > 0) {
			subMenuGrid.setSelection(marbleScroll);
		}
	}

	/**
	 * Board background grid, sized like the marble grid. A pick is stored under
	 * SELECTED_BOARD_BACKGROUND and applied through a restart, since buildDrawables and
	 * layoutBoard read it.
	 */
	private void showBoardBackgrounds() {
		int width = AdsActivity.minScreenSize;
		int padding = width / 64;
		width -= padding * 2;
		int cellDim = width / 4;
		
		if (boardAdapter == null)
			boardAdapter = new GridAdapter(
					this,
					BoardResources.boardBackgrounds,
					selectedBackground,
					cellDim,
					cellDim / 8);

		subMenuGrid.setBackgroundResource(0);
		subMenuGrid.setPadding(padding, padding, padding, padding);
		subMenuGrid.setNumColumns(4);
		subMenuGrid.setAdapter(boardAdapter);
		subMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView parent, View v, final int position, long id) {
				selectedBackground = position;
				saveInt("SELECTED_BOARD_BACKGROUND", selectedBackground);
				restartActivity();
			}
		});
		
		if (boardScroll > 0) {
			subMenuGrid.setSelection(boardScroll);
		}
	}

	/**
	 * Screen background grid. onCreate applies SELECTED_SCREEN to the main layout and to the win
	 * snapshot, so a pick restarts the activity.
	 */
	private void showScreenGrid() {
		int width = AdsActivity.minScreenSize;
		int padding = width / 64;
		width -= padding * 2;
		int cellDim = width / 4;
		
		if (screenAdapter == null)
			screenAdapter = new GridAdapter(
					this,
					BoardResources.screenIcons,
					selectedScreen,
					cellDim,
					cellDim / 8);

		subMenuGrid.setBackgroundResource(0);
		subMenuGrid.setPadding(padding, padding, padding, padding);
		subMenuGrid.setNumColumns(4);
		subMenuGrid.setAdapter(screenAdapter);
		subMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView parent, View v, final int position, long id) {
				selectedScreen = position;
				saveInt("SELECTED_SCREEN", selectedScreen);
				restartActivity();
			}
		});
		if (screenScroll > 0) {
			subMenuGrid.setSelection(screenScroll);
		}
	}

	/**
	 * A running game's next timer tick writes the text again.
	 */
	private void clearStatusText() {
		timerText.setText("");
	}

	/**
	 * Called in onCreate and after each toggle so the button icon matches hiliteEnabled.
	 */
	private void updateHiliteIcon() {
		int res = hiliteEnabled ? R.drawable.hilite_on : R.drawable.hilite_off;
		((ImageView) findViewById(R.id.btnHilite)).setImageResource(res);
	}

	/**
	 * Copies src.length values, so dest must be at least that long. Both board arrays hold 121
	 * cells.
	 */
	void copyArray(int[] src, int[] dest) {
		for (int i = 0; i < src.length; i++)
			dest[i] = src[i];
	}

	/**
	 * Paints every marble and hole from board. Values other than 1 and 2 are skipped, so hidden
	 * cells keep their state.
	 */
	void resetBoard() {
		for (int i = 0; i < board.length; i++) {
			int content = board[i];
			
			if (content == 1)
				showMarble(i);
			else if (content == 2)
				showHole(i);
		}
		
		setStatusText("");
		clearStatusText();
	}

	/**
	 * Repaints marbles and holes from board, which wipes highlight drawables left by an earlier
	 * selection. onCellSelected calls it before drawing new highlights.
	 */
	void redrawBoard() {
		for (int i = 0; i < board.length; i++) {
			int content = board[i];
			
			if (content == 2) {
				showHole(i);
			} else if (content == 1) {
				showMarble(i);
			}
		}
	}

	/**
	 * Builds parameters from purchase.d() only when purchase.g() is false. The callback ignores
	 * its result, and any exception here is swallowed.
	 */
	private void acknowledgePurchase(Purchase purchase) {
		try{
			// State 1: purchased
			if (purchase.c() == 1) {
				if(!purchase.g()){
					// Acknowledge purchase
					m0.a_2 acknowledgePurchaseParams = 
						m0.a_2.b().b(purchase.d()).a();
			
					billingClient.a(acknowledgePurchaseParams, new m0.b_2() {
						@Override
						public void a(com.android.billingclient.api.d_2 billingResult) {}});
				}
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Does nothing until billing setup has succeeded. On result code 0, adsDisabled is set from
	 * the owned purchase list, so a missing purchase turns ads back on, and the value is stored
	 * under IS_PRO. refreshAds is posted to the UI thread because it changes views. Other codes
	 * leave the stored flag unchanged.
	 */
	private void queryOwnedPurchases() {
		if(!billingReady)
			return;
		
		g_2 q_params = g_2.a().b("inapp").a();
		
		billingClient.d(q_params,
			new m0.e_2() {
				public void a(com.android.billingclient.api.d_2 billingResult, List purchases) {
					if (billingResult.b() == 0) {
						boolean disabled = false;
					
						for (Iterator i = purchases.iterator(); i.hasNext();) {
							Purchase purchase = (Purchase) i.next();
							
							// Only a purchased premium upgrade disables ads
							if (purchase.b().contains("premium_upgrade") && purchase.c() == 1) {
								acknowledgePurchase(purchase);
								disabled = true;
								break;
							}
						}
						
						adsDisabled = disabled;
						prefs.edit().putBoolean(proKey, adsDisabled).commit();
						runOnUiThread(new Runnable() {
							public void run() {
								refreshAds();
						}});
					}
			}});
	}

	/**
	 * Removes ads when disabled; otherwise loads the banner.
	 */
	private void refreshAds() {
		if (adsDisabled)
			destroyAds();
		else
			loadBanner();
	}
	
	/**
	 * Used after a look change. An active or paused game is saved so onCreate resumes it;
	 * otherwise the game is marked not resumable. The timer is cancelled before recreate() builds
	 * the new instance.
	 */
	public void restartActivity() {
		cancelGameTimer();
		
		if (gameState == 2 || gameState == 1)
			saveGame();
		else
			setResumable(false);

		recreate();
	}

	/**
	 * Adds the current trio at the front only when it is not already a favorite. It then redraws
	 * the grid and scrolls to, and marks, the position the adapter reports.
	 */
	public void addFavorite() {
		FavoriteItem item = new FavoriteItem(
				selectedMarble,
				selectedBackground,
				selectedScreen);
		
		if (indexOfFavorite(item) == -1) {
			favorites.add(0, item);
			saveFavorites();
		}

		showFavorites();
		int index = favoriteAdapter.getPosition();
		
		if (index > -1) {
			subMenuGrid.setSelection(index);
			favoriteAdapter.setSelected(index);
		}
	}

	/**
	 * Opens the URL restricted to the single package set on the intent. If nothing can handle it,
	 * the exception is ignored.
	 */
	public void openPlayStore(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setPackage("com.android.vending");
			appContext.startActivity(intent);
		} catch (Exception ex) {}
	}
	
	void showToast(CharSequence str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	// Revert a move taken from the undo stack
	private void undoMove(int[] tmp) {
		// The redraw clears any highlights first. The entry is {from, jumped, to}: from and jumped
		// get marbles back and to becomes a hole, which reverses finishMove, and both counters
		// move one step back.
		redrawBoard();
		
		// increase marble count and decrease move count
		marblesLeft++;
		moveCount--;
		
		int from = tmp[0];
		int jumped = tmp[1];
		int to = tmp[2];
		
		showMarble(from);
		showMarble(jumped);
		showHole(to);
		
		board[from] = 1;
		board[jumped] = 1;
		board[to] = 2;
	}

	void setStatusText(String str) {
	}

	/**
	 * Scans rows 1 to 9 and columns 1 to 9, indices 12 through 108, and reports game over when no
	 * marble there can jump.
	 */
	private boolean isGameOver() {
		for (int row = 1; row < 10; row++)
			for (int col = 1; col < 10; col++)
				if (canJump(row * 11 + col))
					return false;

		return true;
	}

	private boolean isNewRecord() {
		// No previous scorer
		if (bestMarbles == 100)
			return true;

		// new record with less marbles left( --marblesLeft because marblesLeft is decremented upon finish )
		if ((marblesLeft - 1) < bestMarbles)
			return true;

		// tie, but faster
		if (((marblesLeft - 1) == bestMarbles) && (elapsedSeconds < bestTime))
			return true;

		return false;
	}

	// Save score for current board
	private void saveBestScore(String name) {
		// Stores marblesLeft - 1 as the best count, the same value isNewRecord compared. All four
		// values go out in one commit under the board's suffixed keys.
		bestMarbles = marblesLeft - 1;
		bestMoves = moveCount;
		bestTime = elapsedSeconds;
		scorer = name;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("BEST_MARBLES_" + selectedBoard, bestMarbles);
		editor.putInt("BEST_MOVES_" + selectedBoard, bestMoves);
		editor.putInt("BEST_TIME_" + selectedBoard, bestTime);
		editor.putString("SCORER_" + selectedBoard, scorer);
		editor.commit();
	}

	/**
	 * Read, add one, write back. With the default of 0, the first call stores 1.
	 */
	private void incrementPlayedCount(){
		int counter = getPlayedCount();
		counter += 1;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(playedCountKey, counter);
		editor.commit();
	}
	
	private int getPlayedCount(){
		return 	prefs.getInt(playedCountKey, 0);
	}
	
	/**
	 * The cell helpers paint only the view, using drawables that buildDrawables put in
	 * drawableCache during onCreate. board itself is not changed.
	 */
	void showHole(int index) {
		setDrawable(getCellView(index), (Drawable) drawableCache.get("hole"));
	}

	void showMarble(int index) {
		setDrawable(getCellView(index), (Drawable) drawableCache.get("marble"));
	}

	/**
	 * Yellow landing marker. It is always drawn during a demo; otherwise it depends on showHints,
	 * and without it the cell is a plain hole.
	 */
	void hiliteTarget(int index) {
		if (gameState == 3 || showHints)
			setDrawable(getCellView(index), (Drawable) drawableCache.get("yellowhilite"));
		else
			showHole(index);
	}

	/**
	 * Dotted marker over a marble that can jump, drawn by hiliteMoves under the same demo and
	 * showHints rule.
	 */
	void hiliteDotted(int index) {
		if (gameState == 3 || showHints)
			setDrawable(getCellView(index), (Drawable) drawableCache.get("dottedhilite"));
		else
			showHole(index);
	}

	/**
	 * Red marble for a selection that cannot jump. Clearing selectionValid makes the next tap on a
	 * hole do nothing.
	 */
	void hiliteInvalid(int index) {
		setDrawable(getCellView(index), (Drawable) drawableCache.get("redhilite"));
		selectionValid = false;
	}

	/**
	 * Green marble for a selection that can jump. Setting selectionValid lets the next tap on a
	 * hole try a move.
	 */
	void hiliteSelected(int index) {
		setDrawable(getCellView(index), (Drawable) drawableCache.get("greenhilite"));
		selectionValid = true;
	}

	/**
	 * Marks every marble that can jump, but only when highlights are on or a demo runs, and only
	 * early in a game. With 32 start marbles, 31 left gives 32 - 31 = 1 and highlights; 30 left
	 * gives 2 and returns.
	 */
	private void hiliteMoves() {
		if (gameState == 3 || hiliteEnabled) {
			if (startMarbles - marblesLeft > 1)
				return;

			for (int i = 0; i < board.length; i++)
				if (canJump(i))
					hiliteDotted(i);
		}
	}

	/**
	 * Uses the same four neighbour tests as canJump but marks every reachable landing hole instead
	 * of returning at the first.
	 */
	private void highlightJumps(int index) {
		if (gameState != 3 && !hiliteEnabled)
			return;

		if (board[index] != 1)
			return;

		if (index >= 13)
			if ((board[index - 2] == 2) && (board[index - 1] == 1))
				hiliteTarget(index - 2);

		if (index <= 108)
			if ((board[index + 2] == 2) && (board[index + 1] == 1))
				hiliteTarget(index + 2);

		if (index >= 34)
			if ((board[index - 22] == 2) && (board[index - 11] == 1))
				hiliteTarget(index - 22);

		if (index <= 87)
			if ((board[index + 22] == 2) && (board[index + 11] == 1))
				hiliteTarget(index + 22);
	}

	/**
	 * A jump needs a marble here, a marble next to it and a hole two cells beyond. The index
	 * limits keep each look-up inside 0..120: index 13 reads 11, 108 reads 110, 34 reads 12 and 87
	 * reads 109.
	 */
	boolean canJump(int index) {
		if (board[index] != 1)
			return false;

		// hole is to left, marble is between
		if (index >= 13 && board[index - 2] == 2 && board[index - 1] == 1)
			return true;

		// hole is on right, marble is between
		if (index <= 108 && board[index + 2] == 2 && board[index + 1] == 1)
			return true;

		// hole is above, marble is between:
		if (index >= 34 && board[index - 22] == 2 && board[index - 11] == 1)
			return true;

		// hole is below, marble is between:
		if (index <= 87 && board[index + 22] == 2 && board[index + 11] == 1)
			return true;

		return false;
	}

	/**
	 * addCell gives each cell view its board index as id, so the index is used directly as a view
	 * id.
	 */
	ImageButton getCellView(int index) {
		return (ImageButton) findViewById(index);
	}

	/**
	 * Taps are ignored while a demo plays, is paused or has ended, so only the demo's own calls
	 * move marbles then.
	 */
	private final class CellClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (gameState != 3 && gameState != 4 && gameState != 5)
				onCellSelected(((ImageButton) v).getId());
		}
	}

	/**
	 * Runs on the Timer thread every second and posts the next demo step to the UI thread only
	 * while the demo plays. In state 4 the ticks are skipped, so the demo keeps its place.
	 */
	class DemoTickTask extends TimerTask {
		public void run() {
			if (gameState == 3 && demoIndex < demoMoves.length){
				runOnUiThread(demoRunnable);
			}
		}
	}

	/**
	 * Counts a second only while a game runs, so paused time (state 1) is not added. The text
	 * update is posted because this task runs off the UI thread.
	 */
	private class TimerTickTask extends TimerTask {
		public void run() {
			if (gameState == 2) { 
				runOnUiThread(updateTimerRunnable);
				elapsedSeconds++;
			}
		}
	}

	/**
	 * Reads elapsedSeconds at the moment it runs on the UI thread.
	 */
	private Runnable updateTimerRunnable = new Runnable() {
		public void run() {
			timerText.setText(formatTime(elapsedSeconds));
		}
	};

	// Plays the next demo move; ends the demo after the last one
	Runnable demoRunnable = new Runnable() {
		// Feeds one demoMoves entry to onCellSelected per tick: an entry on a marble selects it
		// and an entry on a hole completes the jump, as two taps would. Progress is demoIndex *
		// 100 / length, so 15 of 60 gives 25. After the last entry, or if a step throws, the timer
		// stops, state 5 blocks taps, and the activity is recreated 3 seconds later.
		public void run() {
			boolean failed = true;

			try {
				onCellSelected(demoMoves[demoIndex++]);
				setStatusText("Demo running... (" + demoIndex * 100 / demoMoves.length + "%)");
				failed = false;
			} catch (Exception ex) {}

			if (!failed && demoIndex < demoMoves.length)
				return;

			demoTimer.cancel();
			demoTimer = null;
			gameState = 5;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					quitDemo(null);
				}
			}, 3000);
		}
	};

	/**
	 * Saves an active game first, because the demo reuses board and the counters. The demo starts
	 * from initialBoard with an empty undo stack, and its first step plays one second after the
	 * timer is scheduled.
	 */
	public void startDemo() {
		destroyAds();
		hideViews(R.id.layoutOptionsBar);
		showViews(R.id.demoBar);

		// cancel game timer
		previousState = gameState;
		if (gameState == 2 || gameState == 1) {
			cancelGameTimer();
			saveGame();
		}
		
		elapsedSeconds = 0;
		gameState = 3;
		copyArray(initialBoard, board);
		undoStack.clear();
		marblesLeft = startMarbles;
		resetBoard();
		setStatusText("Demo running... Press STOP to exit demo");
		demoTimer = new Timer();
		demoIndex = 0;
		demoTimer.scheduleAtFixedRate(new DemoTickTask(), 1000, 1000);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_image);
		findViewById(R.id.btnDemo).startAnimation(animation);
	}

	/**
	 * Recreating rebuilds from preferences, so a game that startDemo saved comes back as it was.
	 */
	public void quitDemo(View V) {
		cancelDemoTimer();
		recreate();
	}

	/**
	 * Central tap handler, also called by the demo, the highlight toggle and finishMove. The first
	 * tap while stopped starts a fresh game. A tapped marble becomes the selection: green with its
	 * targets (or, in a demo, the next demo target) when it can jump, red otherwise. A tapped hole
	 * with a valid selection tries a jump from the selected cell.
	 */
	void onCellSelected(int index) {
		if (gameState == 0)
			startGame();

		redrawBoard();
		int content = board[index];

		 if (content == 1) {
			int from = selectedCell;
			
			if (from != -1)
				showMarble(from);
			
			if (canJump(index)) {
				if (gameState == 3 || gameState == 4 || gameState == 5) {
					if (demoIndex < demoMoves.length)
						hiliteTarget(demoMoves[demoIndex]);
				} else
					highlightJumps(index);

				hiliteSelected(index);
			} else {
				hiliteInvalid(index);
				hiliteMoves();
			}

			selectedCell = index;

		 } else if (content == 2) {
			int from = selectedCell;
			if (from == -1)
				return;
			
			if (!selectionValid)
				return;

			if (from == -1) {
				hiliteMoves();
			} else if ((from - index) == 2 && board[index + 1] == 1) {
				animateMove(from, from - 1, index);
			} else if ((index - from) == 2 && board[index - 1] == 1) {
				animateMove(from, from + 1, index);
			} else if ((index - from) == 22 && board[index - 11] == 1) {
				animateMove(from, from + 11, index);
			} else if ((from - index) == 22 && board[index + 11] == 1) {
				animateMove(from, from - 11, index);
			} else {
				// The hole is not a legal landing spot, so the selection and its targets are drawn
				// again.
				hiliteSelected(from);
				highlightJumps(selectedCell);
			}
			
		}
	}

	/**
	 * Stores the move in the index fields and pushes it to the undo stack only during a real game
	 * (state 2), so demo moves cannot be undone. Outside a demo the move completes at once; during
	 * a demo the shared marble view slides from source to destination first.
	 */
	void animateMove(int src, int jumped, int dst) {
		// The move counter is bumped unless this jump starts where the last one ended. A chain of
		// jumps by the same marble therefore counts as one move.
		if (toIndex != src) {
			moveCount++;
		}
		
		fromIndex = src;
		jumpedIndex = jumped;
		toIndex = dst;
		
		if (gameState == 2) {
			undoStack.add(new int[] { src, jumped, dst });
		}
		
		// Get the location of layoutBoard
		int[] parent = new int[2];
		// Screen positions are made relative to layoutBoard, the parent of marbleView, to give the
		// slide's start and end.
		findViewById(R.id.layoutBoard).getLocationOnScreen(parent);
		int[] source = new int[2];
		getCellView(src).getLocationOnScreen(source);
		int[] dest = new int[2];
		getCellView(dst).getLocationOnScreen(dest);
		if (gameState != 3) {
			finishMove();
		} else {
			TranslateAnimation marbleAnimation = new TranslateAnimation(
					source[0] - parent[0], dest[0] - parent[0], 
					source[1] - parent[1], dest[1] - parent[1]
			);
			marbleAnimation.setDuration(500);
			marbleAnimation.setFillAfter(false);
			
			// When the slide starts, the source cell shows a hole and the floating marble appears.
			// The main layout stays disabled until finishMove enables it again.
			marbleAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation a) {
					finishMove();
				}
				
				public void onAnimationRepeat(Animation a) {
				}
				
				public void onAnimationStart(Animation a) {
					showHole(fromIndex);
					marbleView.setVisibility(View.VISIBLE);
					findViewById(R.id.layoutMain).setEnabled(false);
				}
			});
			
			marbleView.startAnimation(marbleAnimation);
		}
	}

	/**
	 * Applies the stored move to board and the views. It then either ends the game or, when the
	 * landed marble can jump again, selects that marble so the chain continues. The next jump
	 * starts at toIndex, so animateMove does not count it as a new move.
	 */
	private void finishMove() {
		findViewById(R.id.layoutMain).setEnabled(true);
		marbleView.clearAnimation();
		marbleView.setVisibility(View.INVISIBLE);
		showHole(jumpedIndex);
		showMarble(toIndex);
		board[jumpedIndex] = 2;
		board[fromIndex] = 2;
		board[toIndex] = 1;
		selectedCell = -1;
		marblesLeft--;
		redrawBoard();

		// check if game over
		if ((isFinished = isGameOver()) == true) {
			// A demo that ends the game stops here; demoRunnable handles the end of the demo.
			if (gameState == 5)
				return;

			// Checked before saving, so the win screen can show the record icon.
			final boolean newScore = isNewRecord();

			if (newScore)
				saveBestScore("");

			// Stop the game and clear the resume state
			stopGame();
			setResumable(false);
			// -1 matches no board index, so no last board is kept once a game is over.
			saveInt("LAST_BOARD", -1);
			hideView(R.id.btnUndo);
			showView(R.id.clickGuard);		

			// Find if rated
			boolean rated = prefs.getBoolean("RATED", false);
			findViewById(R.id.imgRate).setVisibility(rated ? View.GONE : View.VISIBLE);
			findViewById(R.id.imgMore).setVisibility(rated ? View.VISIBLE : View.GONE);
			Animation winAnim =
					AnimationUtils.loadAnimation(appContext, R.anim.pulse);
			
			// After the pulse, stars come from the marbles left: counter = marblesLeft - 1 and
			// stars = 5 - counter up to 4, else 1. So 0 gives 5 stars, 3 gives 2 and 7 gives 1.
			// The board's drawing cache becomes the snapshot that shareClicked shares.
			winAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					int counter = marblesLeft - 1;
					int stars = (counter > 4 ? 1 : 5 - counter); 
					starsImage.setImageResource(BoardItem.starDrawable(stars));
					// save winner snapshot
					View v = findViewById(R.id.layoutBoard);
					v.setDrawingCacheEnabled(true);
					snapshotImage.setImageBitmap( v.getDrawingCache());
					TextView timeView = (TextView)findViewById(R.id.txtTime);
					timeView.setText(formatTime(elapsedSeconds));
					timeView.setCompoundDrawablesWithIntrinsicBounds(newScore? R.drawable.records:0, 0, 0, 0);
					showViews(R.id.layoutWin);
					// Flags an interstitial for the next onCreate, which runs after closeClicked
					// recreates the activity.
					InterstitialCache.getInstance().setPending(true);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {}
				});
			
			findViewById(R.id.layoutBoard).startAnimation(winAnim);
		} else if (canJump(toIndex)) {
			// animateMoves is forced to true for the chained selection and put back afterwards.
			boolean tmp = animateMoves;
			animateMoves = true;
			onCellSelected(toIndex);
			animateMoves = tmp;
		}
	}

	/**
	 * Sizes the board, toolbar and texts from screen sizes in AdsActivity, then builds 11 row
	 * layouts of cells from initialBoard. Cell side = scaledSize * layoutScaleY / (boardWidth *
	 * layoutDivisor), so scaledSize 770, width 7 and both factors 1 give 110 px. Values 1, 2 and 3
	 * get a cell and other values get no view, and each row is centred.
	 */
	void layoutBoard() {		
		// Layout board
		int length = AdsActivity.scaledSize;
		resizeView(R.id.layoutBoard, length, length, 0);
		// The options bar and its buttons are an eighth of the shorter side, for example 1080 / 8
		// = 135 px.
		length = AdsActivity.minScreenSize / 8;
		resizeView(R.id.layoutOptionsBar, 0, length, 0);
		
		// Resize option buttons
		resizeViews(length, length, 0, optionButtonIds);
		
		// Pad option buttons
		int padding = AdsActivity.minScreenSize / 64;
		
		for (int i = 0; i < optionButtonIds.length; i++)
			findViewById(optionButtonIds[i]).setPadding(padding, padding, padding, padding);
		
		padding = length / 3;	
		resizeView(R.id.textTimer, 0, 0, padding);
		resizeView(R.id.digiclock, 0, 0, padding);
		length = AdsActivity.minScreenSize / 24;
		resizeView(R.id.demoText, 0, 0, length);
		clearStatusText();		
		
		// Size the grid of rows
		LinearLayout rows = (LinearLayout) findViewById(R.id.layoutRows);
		ViewGroup.LayoutParams params = rows.getLayoutParams();
		length = AdsActivity.scaledSize;
		params.width = length * boardWidth * layoutScaleY / (boardWidth * layoutDivisor);
		params.height = length * boardHeight * layoutScaleY / (boardHeight * layoutDivisor);
		rows.setLayoutParams(params);
				
		// Cell size
		length = AdsActivity.scaledSize * layoutScaleY / (boardWidth * layoutDivisor);
		params = marbleView.getLayoutParams();
		params.height = length;
		params.width = length;
		marbleView.setLayoutParams(params);
				
		for (int i = 0; i < 11; i++) {
			LinearLayout rowlayout = new LinearLayout(getApplicationContext());
			rowlayout.setOrientation(LinearLayout.HORIZONTAL);
			rows.addView(rowlayout);
			rowlayout.setGravity(Gravity.CENTER);
			
			for (int j = 0; j < 11; j++) {
				int k = i * 11 + j;
				int content = initialBoard[k];
				
				if (content == 1 || content == 2 || content == 3)
					addCell(k, rowlayout, length);
			}
		}
		
		// The overlay image appears only for board backgrounds 4 and above.
		overlayImage.setImageResource(selectedBackground >= 4 ? BoardResources.overlayIcons[selectedBoard]:0);
		overlayImage.setVisibility( selectedBackground >= 4 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Each cell takes the board index as its id and starts from initialBoard. A 3 is made
	 * invisible, so it keeps its space in the row without being seen.
	 */
	private void addCell(int id, LinearLayout row, int cellDim) {
		ImageButton toAdd = (ImageButton) getLayoutInflater().inflate(R.layout.cell, null);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(cellDim, cellDim);
		toAdd.setLayoutParams(params);
		toAdd.setId(id);
		toAdd.setOnClickListener(new CellClickListener());
		row.addView(toAdd);
		int init = initialBoard[id];
				
		if (init == 1)
			showMarble(id);
		else if (init == 2)
			showHole(id);
		else if (init == 3)
			toAdd.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Resets the counters, copies initialBoard into board, empties the undo stack, switches to
	 * state 2 and starts the one-second timer. It runs from the start button or from the first tap
	 * while stopped.
	 */
	public void startGame() {
		// reset counter
		elapsedSeconds = 0;
		moveCount = 0;
		// copy initial board and marbles
		copyArray(initialBoard, board);
		// Clear undoStack
		undoStack.clear();
		// Initialize timer
		elapsedSeconds = 0;
		// Reset marblesLeft
		marblesLeft = startMarbles;
		resetBoard();
		showView(R.id.btnUndo);
		isFinished = false;

		gameState = 2;
		gameTimer = new Timer();
		gameTimer.scheduleAtFixedRate(new TimerTickTask(), 1000, 1000);
		startStopButton.setImageResource(R.drawable.stop);
		showView(R.id.btnUndo);
		loadInterstitial();
	}

	/**
	 * Shrinks width from 1 to 0 around the top-left corner. Fill-after is not set, so hideOptions
	 * hides the view once the duration has passed.
	 */
	void collapsePopupHorizontal(int id, int duration) {
		ScaleAnimation a = new ScaleAnimation(
				1.0f,
				0.0f,
				1.0f,
				1.0f,
				0.0f,
				0.0f
		);
		
		a.setDuration(duration);
		findViewById(id).startAnimation(a);
	}

	/**
	 * Like the horizontal collapse but shrinks height; hideOptions uses it in portrait.
	 */
	void collapsePopupVertical(int id, int duration) {
		ScaleAnimation a = new ScaleAnimation(
				1.0f,
				1.0f,
				1.0f,
				0.0f,
				0.0f,
				0.0f);
		
		a.setDuration(duration);
		findViewById(id).startAnimation(a);
	}

	/**
	 * Grows height from 0 to full from the top edge when a popup opens.
	 */
	void expandPopup(int id, int duration) {
		ScaleAnimation a = new ScaleAnimation(
				1.0f,
				1.0f,
				0.0f,
				1.0f,
				0.0f,
				0.0f);
		
		a.setDuration(duration);
		findViewById(id).startAnimation(a);
	}

	/**
	 * The options popup with the color section hidden means the board list is on screen.
	 */
	private boolean isBoardOptionsShown() {
		return isVisible(R.id.popupOptions) && !isVisible(R.id.layoutColors);
	}
	
	/**
	 * A game or paused game goes to stopped (0) with the start icon; a playing or paused demo goes
	 * to ended (5). Any other state is left as it is.
	 */
	private void stopGame() {
		if (gameState == 2 || gameState == 1) {
			cancelGameTimer();
			
			gameState = 0;
			startStopButton.setImageResource(R.drawable.start);
			clearStatusText();
		} else if (gameState == 3 || gameState == 4) {
			cancelDemoTimer();
			
			gameState = 5;
		}
	}

	/**
	 * Hours wrap at 24: 3725 s gives 01:02:05, and 90000 s (25 h) gives 01:00:00.
	 */
	public static String formatTime(int totalSeconds) {
		int sec = totalSeconds % 60;
		int min = totalSeconds / 60 % 60;
		int hr = (totalSeconds / 3600) % 24;
		return String.format("%02d:%02d:%02d", hr, min, sec);
	}

    /**
     * Back closes the topmost layer in this order: help, win screen, options popup (resuming a
     * game it paused), then a running demo. Only when none of these is open does it show the exit
     * dialog.
     */
    @Override
    public void onBackPressed() {
    	if (isVisible(R.id.layoutHelp)) {
    		closeHelpClicked(null);
    		return;
    	} else if (isVisible(R.id.layoutWin)) {
    		closeClicked(null);
    		return;
    	} else if (isVisible(R.id.popupOptions)) {
    		hideOptions(null);
    		
    		if (gameState == 1)
    			resumeFromPause();
    		
    		return;
    	} else if (gameState == 3) {
    		quitDemo(null);
    		return;
    	}
    	
    	showExitDialog();
    }

	/**
	 * Saves the game or clears the resumable flag before leaving. With ads disabled it exits at
	 * once. Otherwise the promo image gets 80% of the shorter side at a 528:309 width to height,
	 * so 1080 gives 864 by 505, and the buttons get an eighth of that side.
	 */
	private void showExitDialog() {
		saveGameIfRunning();

		if (gameState != 2 && gameState != 1)
			setResumable(false);
		else
			saveGame();

		if (adsDisabled) {
			cancelGameTimer();
			finish();
			System.exit(0);
			return;
		}

		final View dialogView = View.inflate(appContext, R.layout.exit_dialog, null);
		final ImageView exitLogo = (ImageView) dialogView.findViewById(R.id.imgExitLogo);
		ImageView exitCancel = (ImageView) dialogView.findViewById(R.id.imgExitCancel);
		ImageView exitButton = (ImageView) dialogView.findViewById(R.id.imgExit);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int min = Math.min(metrics.widthPixels, metrics.heightPixels);
		int logoWidth = min * 8 / 10;
		placeAdView(exitLogo, logoWidth, logoWidth * 309 / 528);
		int buttonSize = min / 8;
		placeAdView(exitCancel, 0, buttonSize);
		placeAdView(exitButton, 0, buttonSize);

		// Locks the promo object while reading it and falls back to its icon resource when it has
		// no image.
		synchronized (exitPromo) {
			if (exitPromo.getImage() != null)
				exitLogo.setImageBitmap(exitPromo.getImage());
			else
				exitLogo.setImageResource(exitPromo.getIconResId());
		}

		// Cancelling the dialog counts as staying, so a game that was paused resumes.
		final AlertDialog dialog = new AlertDialog.Builder(appContext).setView(dialogView)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface di) {
						resumeFromPause();
					}
				}).create();

		exitLogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				openPlayStore(exitPromo.getStoreUrl());
				cancelGameTimer();
				finish();
				System.exit(0);
			}
		});

		dialogView.findViewById(R.id.imgExitCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				resumeFromPause();
			}
		});

		// Exit finishes the activity; the game was already saved above.
		dialogView.findViewById(R.id.imgExit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				cancelGameTimer();
				finish();
			}
		});

		// Fit the promo image to the dialog width once it is laid out
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			// Recomputes the logo once the dialog has a width. A width of 960 gives padding 30 and
			// a logo 900 wide and 900 * 309 / 528 = 526 high.
			public void onShow(DialogInterface di) {
				int width = dialogView.getWidth();
				int pad = width / 32;
				int logo = width - pad * 2;
				placeAdView(exitLogo, logo, logo * 309 / 528);
				((LinearLayout) exitLogo.getParent()).setPadding(pad, pad, pad, pad);
			}
		});

		dialog.show();
	}

	/**
	 * Closing help resumes a game that showHelp paused.
	 */
	public void closeHelpClicked(View v) {
		hideViews(R.id.layoutHelp);
		resumeFromPause();
	}

	/**
	 * Help is hidden and its spinning demo icon stopped before startDemo runs 500 ms later on this
	 * thread's handler.
	 */
	public void imgDemoClicked(View v) {
		hideViews(R.id.layoutHelp);
		findViewById(R.id.imgDemoBase).clearAnimation();
		// Start the demo after a short delay
		Handler h = new Handler();
		h.postDelayed(new Runnable() { public void run() { startDemo(); } }, 500);
	}

	/**
	 * Has no body, so a view wired to it takes the click without any effect.
	 */
	public void doNothing(View v) {}

	/**
	 * Tapping outside the popup closes it and resumes a game the popup paused.
	 */
	public void popupClickGuardClicked(View v) {
		if (gameState == 1 && previousState == 2)
			resumeFromPause();
		
		hideOptions(null);
	}

	/**
	 * RATED is stored only when the activity launches without an exception. The win screen then
	 * shows the more button instead of rate.
	 */
	public void rateClicked(View v) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_url))));
			saveBoolean("RATED", true);
		} catch (Exception ex) {}
	}

	/**
	 * The new instance reads the stored state, so the win screen is gone and, with no resumable
	 * game saved, play starts fresh.
	 */
	public void closeClicked(View v) {
		recreate();
	}

	public void moreClicked(View v) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_url))));
		} catch (Exception ex) {}
	}

	/**
	 * Shares the win snapshot through the image view's drawing cache.
	 */
	public void shareClicked(View v) {
		snapshotImage.setDrawingCacheEnabled(true);
		shareBitmap(snapshotImage.getDrawingCache());
	}

	/**
	 * Pauses a running game before showing help. The rotating demo icon is stopped in
	 * imgDemoClicked.
	 */
	public void showHelp(View v) {
		saveGameIfRunning();
		hideSubMenu();
		showViews(R.id.layoutHelp);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_image);
		findViewById(R.id.imgDemoBase).startAnimation(animation);
	}

	/**
	 * Selecting the current cell again repaints it, so the new setting shows at once.
	 */
	public void btnHiliteClicked(View v) {
		hiliteEnabled = !hiliteEnabled;
		saveBoolean("IS_HILITED", hiliteEnabled);
		updateHiliteIcon();
		
		if (selectedCell != -1)
			onCellSelected(selectedCell);
	}

	/**
	 * In state 0 this starts a game. From any demo state it quits the demo. Otherwise it stops the
	 * game, marks it not resumable and recreates, which discards the game.
	 */
	public void btnStartStopClicked(View v) {
		if (gameState == 0) // Stopped
			startGame();
		else if (gameState == 3 || gameState == 4 || gameState == 5) { // Quit demo 
			cancelDemoTimer();
			recreate();
		} else { // Running
			stopGame();
			setResumable(false);
			// Reset everything
			recreate();
		}
	}

	/**
	 * Pops the last {from, jumped, to} entry. An empty stack does nothing.
	 */
	public void btnUndoClicked(View v) {
		if (undoStack.size() > 0)
			undoMove((int[]) undoStack.remove(undoStack.size() - 1));
	}

	/**
	 * Cycles the tabs forward: marble, board, screen, favorites, then marble again. It records the
	 * grid's first visible position for the tab being left. fav_add and unknown ids do nothing.
	 */
	public void btnNextClicked(View v) {
		switch(colorIcon) {
		case R.drawable.color_board:
			colorIcon = R.drawable.color_screen;
			boardScroll = subMenuGrid.getFirstVisiblePosition();
			showScreenGrid();
			break;

		case R.drawable.color_fav:
			colorIcon = R.drawable.color_marble;
			favoriteScroll = subMenuGrid.getFirstVisiblePosition();
			showMarbleGrid();
			break;

		case R.drawable.color_marble:
			colorIcon = R.drawable.color_board;
			marbleScroll = subMenuGrid.getFirstVisiblePosition();
			showBoardBackgrounds();
			break;

		case R.drawable.color_screen:
			colorIcon = R.drawable.color_fav;
			screenScroll = subMenuGrid.getFirstVisiblePosition();
			showFavorites();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The same cycle in reverse order, also recording the position of the tab being left.
	 */
	public void btnPrevClicked(View v) {
		switch(colorIcon) {
		case R.drawable.color_board:
			colorIcon = R.drawable.color_marble;
			boardScroll = subMenuGrid.getFirstVisiblePosition();
			showMarbleGrid();
			break;

		case R.drawable.color_fav:
			colorIcon = R.drawable.color_screen;
			favoriteScroll = subMenuGrid.getFirstVisiblePosition();
			showScreenGrid();
			break;

		case R.drawable.color_marble:
			colorIcon = R.drawable.color_fav;
			marbleScroll = subMenuGrid.getFirstVisiblePosition();
			showFavorites();
			break;

		case R.drawable.color_screen:
			colorIcon = R.drawable.color_board;
			screenScroll = subMenuGrid.getFirstVisiblePosition();
			showBoardBackgrounds();
			break;

		default:
			break;
		}
	}

	public void imgRemoveAdsClicked(View v) {
		startPurchase();
	}
	
    /**
     * Called when the activity is first created.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. adsDisabled is read before initAds. restoreGame runs before
		// BoardLayout so a saved board choice is used. buildDrawables runs before layoutBoard
		// because addCell paints from drawableCache. marbleView is added to layoutBoard before
		// layoutBoard sets its size.
		super.onCreate(savedInstanceState);
		loadSettings();
		adsDisabled = prefs.getBoolean(proKey, false);
		setContentView(R.layout.activity_main);
		initAds();
		timerText = (TextView) findViewById(R.id.textTimer);
		subMenuGrid = (GridView) findViewById(R.id.popupSubMenu);
		optionsView = findViewById(R.id.popupOptions);
		clickGuard = findViewById(R.id.clickGuard);
		startStopButton = (ImageView) findViewById(R.id.btnStartStop);
		starsImage = (ImageView) findViewById(R.id.imgStars);
		snapshotImage = (ImageView) findViewById(R.id.imgSnapshot);
		overlayImage = (ImageView) findViewById(R.id.imgOverlay);
		setThemeBackground(R.id.layoutMain, selectedScreen);
		setThemeBackground(R.id.imgSnapshot, selectedScreen);

		// Restoring here can change selectedBoard, which the BoardLayout below is built from.
		if (prefs.getBoolean("IS_RESUME", false))
			restoreGame();

		boardData = new BoardLayout(selectedBoard);
		startMarbles = boardData.getMarbleCount();
		boardHeight = boardData.getHeight();
		boardWidth = boardData.getWidth();
		initialBoard = boardData.getCells();
		// demoMoves is the sequence of cell indices the demo replays as taps.
		demoMoves = boardData.getNeighbors();

		loadBestScore();
		loadFavorites();
		updateHiliteIcon();
		buildDrawables();
		
		marbleView =
				(ImageView) getLayoutInflater().inflate(R.layout.one_marble, null);

		setDrawable(marbleView,
				getResources().getDrawable(
						getResources().getIdentifier("marble_" + selectedMarble,
							"drawable",
							getPackageName())));

		((RelativeLayout) findViewById(R.id.layoutBoard)).addView(marbleView);
		marbleView.setVisibility(View.INVISIBLE);
		layoutBoard();
		
		// A resumed game goes straight to running, with the stop icon and a new timer. On a first
		// run with no saved game, help is shown instead.
		if (prefs.getBoolean("IS_RESUME", false)) {
			try {
				resetBoard();
				startStopButton.setImageResource(R.drawable.stop);
				gameState = 2;
				gameTimer = new Timer();
				gameTimer.scheduleAtFixedRate(new TimerTickTask(), 1000, 1000);
			} catch (Exception ex) {}
		} else if (isFirstRun) {
			showHelp(null);
		}
		refreshAds();	
		billingClient = com.android.billingclient.api.a_2.c(appContext).c(this).b().a();
		
		// On result code 0, billingReady is set and owned purchases are checked. The premium
		// product is looked up only while ads are on.
		billingClient.f(
				new m0.d_2() {
					@Override
					public void a(com.android.billingclient.api.d_2 billingResult) {
						if (billingResult.b() == 0) {
						    // Query owned purchases
							billingReady = true;
							queryOwnedPurchases();
							
							if(!adsDisabled)
								querySkuDetails();
						}
					}
					
					@Override
					public void b() {
					}});

		// The exit promo and the played counter are set up only while ads are on.
		if(!adsDisabled){
			exitPromo = new AdManager();
			exitPromo.loadAds(appContext);
			incrementPlayedCount();
		}
		
		SessionTracker sessionTracker = new SessionTracker(appContext);
		sessionTracker.start();
		
		// Shows an interstitial when the cache asks for one, then clears the pending flag that
		// finishMove set.
		if(InterstitialCache.getInstance().shouldShowInterstitial()){
			showInterstitial();
		}
		
		InterstitialCache.getInstance().setPending(false);
	}
	
	/**
	 * Asks for the single premium_upgrade product. On code 0 with a non-null list, the matching
	 * entry is kept for startPurchase.
	 */
	private void querySkuDetails(){
		final List skuList = new ArrayList();
		skuList.add("premium_upgrade");
	    com.android.billingclient.api.e_2.a_2 p_params = com.android.billingclient.api.e_2.c();
	    p_params.b(skuList).c("inapp");
		billingClient.e(
			p_params.a(),
			new h_2() {
			public void a(com.android.billingclient.api.d_2 billingResult, List skuDetailsList) {
				if (billingResult.b() == 0 && skuDetailsList != null) {
					for(Iterator i = skuDetailsList.iterator(); i.hasNext();)  {
						SkuDetails skuDetails = (SkuDetails) i.next();
						String sku = skuDetails.b();
						skuDetails.a();
						if ("premium_upgrade".equals(sku)) {
							premiumSku = skuDetails;
						}
					}	
				}
			}
		});
	}

	/**
	 * When purchase.c() is 1, the pro flag is stored, the purchase is acknowledged and ads are
	 * removed. When it is 2, a pending-purchase dialog appears. Other values do nothing.
	 */
	void handlePurchase(Purchase purchase) {
		if (purchase.c() == 1) {
			adsDisabled = true;
			prefs.edit().putBoolean(proKey, adsDisabled).commit();
			acknowledgePurchase(purchase);
			destroyAds();
		} else if (purchase.c() == 2){
			AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
			builder.setTitle("Purchase Pending");
			builder.setMessage("Your purchase is pending.\n\n" + "Please Check mail from Google for further instructions.");
			builder.setPositiveButton("CLOSE",null);
			builder.show();
		}
	}
	
	// Start an IAP intent
	private void startPurchase() {
		// Starts the purchase flow only when billing is ready and the product is known. Otherwise
		// the remove-ads button is hidden.
		if(billingReady && premiumSku!=null){
			try{
	            c_2 billingFlowParams = c_2.a().b(premiumSku).a();
	            billingClient.b(MarbleActivity.this, billingFlowParams);
			}catch(Exception ex){}
		}else{
			hideView(R.id.imgRemoveAds);
		}
	}
	
	/**
	 * Purchase update callback. On code 0 with a non-null list, the first purchase whose list
	 * contains premium_upgrade goes to handlePurchase. Code 7 and all other codes each show their
	 * own toast.
	 */
	@Override
	public void a(com.android.billingclient.api.d_2 billingResult, List purchases) {
		int responseCode = billingResult.b();
		
		if (responseCode == 0 && purchases != null) {
			for (Iterator i = purchases.iterator(); i.hasNext();)  {
				Purchase purchase = (Purchase) i.next();
				
				if (purchase.f().contains("premium_upgrade")) {
					handlePurchase(purchase);
					break;
				}
			}
		} else  if(responseCode==7){
			showToast("Unable to initiate purchase.\nTry clearing Play Store Cache/Data.");
		} else {
			showToast("Unable to initiate purchase.\nPlease try later.");
		}
	}

	/**
	 * A second tap while the board list is open acts as back. Each board gets an entry: a stored
	 * best of 100 means no score and 0 stars; otherwise stars = 5 - marbles up to 4, else 1, shown
	 * with the best time. Picking a board stops the game, drops the resumable state and recreates
	 * with the new board.
	 */
	public void showBoardOptions(View v) {
		if (isBoardOptionsShown()) {
			onBackPressed();
			return;
		}
		
		saveGameIfRunning();
		hideSubMenu();
		int padding = minScreenSize / 64;
		loadAllBestScores();
		boardScores = new ArrayList();
		BoardAdapter adapter = null;
		
		for (int i = 0; i < bestMarblesPerBoard.length; i++) {
			int marbles = bestMarblesPerBoard[i];
			
			if (marbles != 100) {
				int stars = (marbles > 4 ? 1 : 5 - marbles);
				boardScores.add(
						new BoardItem(
								BoardResources.boardIcons[i],
								stars,
								" " + formatTime(bestTimePerBoard[i])
						)
				);
			} else {
				boardScores.add(new BoardItem(BoardResources.boardIcons[i], 0, ""));
			}
		}
		
		adapter = new BoardAdapter(
				this,
				R.layout.score_list_item,
				boardScores,
				minScreenSize / 4,
				selectedBoard
		);

		subMenuGrid.setPadding(padding, padding, padding, padding);
		subMenuGrid.setNumColumns(3);
		subMenuGrid.setAdapter(adapter);
		subMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				stopGame();
				selectedBoard = position;
				saveInt("SELECTED_BOARD", selectedBoard);
				setResumable(false);
				recreate();
			}
		});
		hideView(R.id.layoutColors);
		togglePopup(R.id.popupSubMenu);
	}

	void hideSubMenu() {
		hideViews(popupIds);
	}

	/**
	 * An open popup is closed. Otherwise the options panel grows in unless an animation is
	 * running, every popup is hidden, and the requested one is shown with the panel and the click
	 * guard.
	 */
	public void togglePopup(int index) {
		if (isVisible(index)) {
			hideOptions(null);
		} else {
			if (!optionsAnimating)
				expandPopup(R.id.popupOptions, popupDuration);

			hideSubMenu();
			showViews(index, R.id.popupOptions, R.id.popupClickGuard);
		}
	}

	/**
	 * In portrait the panel shrinks vertically and in landscape horizontally. The views are hidden
	 * after popupDuration, so the shrink can be seen. While optionsAnimating is set, the views are
	 * hidden at once.
	 */
	public void hideOptions(View v) {
		if (optionsAnimating) {
			hideSubMenu();
		} else if (isVisible(R.id.popupOptions)) {
			if (isPortrait())
				collapsePopupVertical(R.id.popupOptions, popupDuration);
			else
				collapsePopupHorizontal(R.id.popupOptions, popupDuration);
				
			new Handler().postDelayed(new Runnable() {
					public void run() {
						hideSubMenu();
					}
				}, popupDuration);
		}
	}

	// Share the bitmap as a JPEG image
	private void shareBitmap(Bitmap bitmap) {
		// Writes the bitmap as a JPEG at quality 100 to imarble.jpg in the app's files directory,
		// replacing any earlier file. It shares it through the FileProvider authority, granting
		// read and write to every activity able to receive it. A null bitmap or a write error
		// returns quietly, and other exceptions are swallowed.
		if (bitmap == null)
			return;
		
		try {
			// Compress the image to JPEG
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			File f = new File(getFilesDir(), "imarble.jpg");
			
			// write the bytes in file
			try {
				f.createNewFile();
				try (FileOutputStream out = new FileOutputStream(f)) {
					out.write(bytes.toByteArray());
				}
			} catch (IOException ex) {
				return;
			}

			// Make an intent to share and finally share as image
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url));
			Uri uri = FileProvider.getUriForFile(this, "com.meldatia.app.imarblefree.files", f);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			
			for (ResolveInfo resolveInfo : resInfoList) {
				grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
		} catch (Exception ex) {}
	}

	// Show popup menu on options(Help, Score, Options)
	public void showColorOptions(View v) {
		// A second tap while the color menu is open acts as back. The five-tab grid is built once.
		// A tab tap stores the old tab's position, saves the new tab as COLOR_ICON and shows it
		// with newFav true, so only a tap on fav_add adds a favorite. Reopening the menu shows the
		// saved tab with newFav false.
		if (isVisible(R.id.popupOptions) && !isBoardOptionsShown()) {
			onBackPressed();
			return;
		}
		
		saveGameIfRunning();
		hideSubMenu();
		subMenuGrid.setBackgroundResource(0);

		if (colorGrid == null) {
			colorGrid = (GridView)findViewById(R.id.gridColors);
			int width = AdsActivity.minScreenSize;
			int padding = width / 64;
			width -= padding * 2;
			int cellDim = width / 5;
			final Integer[] gridIcons = {
					R.drawable.color_marble,
					R.drawable.color_board,
					R.drawable.color_screen,
					R.drawable.color_fav,
					R.drawable.fav_add
			};
			
			colorAdapter = new GridAdapter(
					this,
					gridIcons,
					-1,
					cellDim,
					cellDim / 8);

			colorGrid.setPadding(padding, padding, padding, padding);
			colorGrid.setNumColumns(5);
			colorGrid.setAdapter(colorAdapter);
			colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					scrollPositions.put(colorIcon, subMenuGrid.getFirstVisiblePosition());
					colorIcon = gridIcons[position];
					saveInt("COLOR_ICON", colorIcon);
					showSelectedOptionGrid(true);
				}
			});
		}

		showView(R.id.layoutColors);
		togglePopup(R.id.popupSubMenu);
		showSelectedOptionGrid(false);
	}

	/**
	 * Uses the position saved for the current tab, or the favorites adapter's position when none
	 * was saved. Errors are ignored and leave the grid where it is.
	 */
	private void restoreFavoriteScrollPosition(){
		try{
			int position;
			if(!scrollPositions.containsKey(colorIcon)){
				FavoriteAdapter adapter = (FavoriteAdapter) subMenuGrid.getAdapter();
				position = (adapter == null) ? 0 : adapter.getPosition();
			}else{
				position = (Integer) scrollPositions.get(colorIcon);
			}
			subMenuGrid.setSelection(position);
		}catch(Exception ex){}
	}

	/**
	 * Same as the favorites version, but falls back to the grid adapter's selected position.
	 */
	private void restoreGridScrollPosition(){
		try{
			int position;
			
			if(!scrollPositions.containsKey(colorIcon)){
				GridAdapter adapter = (GridAdapter) subMenuGrid.getAdapter();
				position = adapter.getSelectedPosition();
			}else{
				position = (Integer) scrollPositions.get(colorIcon);
			}
			subMenuGrid.setSelection(position);
		}catch(Exception ex){}
	}

	/**
	 * Reads COLOR_ICON again, defaulting to favorites, and shows that tab's grid. fav_add uses
	 * favorites mode and adds the current trio only when newFav is true. Unknown ids fall back to
	 * the marble grid.
	 */
	private void showSelectedOptionGrid(boolean newFav) {
		colorIcon = prefs.getInt("COLOR_ICON", R.drawable.color_fav);

		switch (colorIcon) {
		
		case R.drawable.color_marble:
			colorAdapter.setMode(0);
			showMarbleGrid();
			restoreGridScrollPosition();
			break;

		case R.drawable.color_board:
			colorAdapter.setMode(1);
			showBoardBackgrounds();
			restoreGridScrollPosition();
			break;

		case R.drawable.color_screen:
			colorAdapter.setMode(2);
			showScreenGrid();
			restoreGridScrollPosition();
			break;

		case R.drawable.color_fav:
			colorAdapter.setMode(3);
			showFavorites();
			restoreFavoriteScrollPosition();
			break;

		case R.drawable.fav_add:
			colorAdapter.setMode(3);
			
			if (newFav)
				addFavorite();
			else
				showFavorites();
			
			break;

		default: // Marble
			colorAdapter.setMode(0);
			showMarbleGrid();
		}
	}
	
	/**
	 * Applies only positive sizes; 0 keeps the current width or height, as the exit buttons do for
	 * width.
	 */
	@Override
	void placeAdView(View adView, int w, int h) {
		ViewGroup.LayoutParams params = adView.getLayoutParams();
		
		if (w > 0)
			params.width = w;

		if (h > 0)
			params.height = h;

		adView.setLayoutParams(params);
	}

	/**
	 * Builds the six cell images by layering onto the transparent board background. The hole goes
	 * on the background; the marble goes on the background or on the hole, depending on whether
	 * selectedMarble is listed in BoardResources.boardIndices. Red, green and dotted markers go on
	 * the marble and yellow on the hole. They are cached under the keys the show and hilite
	 * methods read.
	 */
	private void buildDrawables() {
		Resources r = getResources();
		Drawable b = r.getDrawable(BoardResources.boardBackgroundsTransparent[selectedBackground]);
		Drawable h = combineDrawables(b, r.getDrawable(R.drawable.hole));
		Drawable m = null;

		if (containsSorted(selectedMarble, BoardResources.boardIndices)) {
			m = combineDrawables(b, r.getDrawable(BoardResources.marbleIcons[selectedMarble]));
		} else {
			m = combineDrawables(h, r.getDrawable(BoardResources.marbleIcons[selectedMarble]));
		}

		Drawable r1 = combineDrawables(m, r.getDrawable(R.drawable.hilite_red));
		Drawable g1 = combineDrawables(m, r.getDrawable(R.drawable.hilite_green));
		Drawable y1 = combineDrawables(h, r.getDrawable(R.drawable.hilite_yellow));
		Drawable d1 = combineDrawables(m, r.getDrawable(R.drawable.hilite_dotted));
		drawableCache.put("marble", m);
		drawableCache.put("hole", h);
		drawableCache.put("redhilite", r1);
		drawableCache.put("greenhilite", g1);
		drawableCache.put("yellowhilite", y1);
		drawableCache.put("dottedhilite", d1);
	}
}
