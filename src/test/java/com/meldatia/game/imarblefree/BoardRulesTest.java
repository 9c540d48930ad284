/*
 * Checks game rules on MarbleActivity and BoardLayout directly: board shapes and marble counts,
 * that each layout's scripted move list is legal and ends with one marble, and how canJump reads
 * cells. It also covers time formatting, the sizes the board gets beside the options bar and
 * banner, and that ads stay off under the test-lab setting. In these tests, 1 is a marble, 2 a
 * hole, 3 a cell that blocks a jump, and 0 marks a place where the board has no cell.
 */
package com.meldatia.game.imarblefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.board.BoardLayout;
import app.board.BoardResources;

@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

    private static MarbleActivity game() {
        return Robolectric.buildActivity(MarbleActivity.class).setup().get();
    }

    private static boolean gameOver(MarbleActivity a) {
        // isGameOver is private, so it is called by reflection.
        return ReflectionHelpers.callInstanceMethod(a, "isGameOver");
    }

    @Test
    public void shapesGiveSquareGridsWithTheirMarbles() {
        BoardLayout english = new BoardLayout(0);
        assertEquals(7, english.getWidth());
        assertEquals(7, english.getHeight());
        assertEquals(32, english.getMarbleCount());
        // Cell 60 of the 7 by 7 English board holds the starting hole.
        assertEquals(2, english.getCells()[60]);
        assertEquals(0, english.getCells()[0]);

        BoardLayout hidden = new BoardLayout(3);
        assertEquals(8, hidden.getWidth());
        assertEquals(8, hidden.getHeight());
        assertEquals(3, hidden.getCells()[12]);

        BoardLayout square = new BoardLayout(7);
        assertEquals(9, square.getHeight());
        assertEquals(80, square.getMarbleCount());

        BoardLayout corner = new BoardLayout(6);
        assertEquals(6, corner.getWidth());
        assertEquals(35, corner.getMarbleCount());
    }

    @Test
    public void everyScriptedDemoIsPlayableAndLeavesOneMarble() {
        MarbleActivity a = game();
        // Each shape needs a move list and a board icon, so the three arrays must have equal
        // lengths.
        assertEquals(BoardLayout.shapes.length, BoardLayout.neighbors.length);
        assertEquals(BoardLayout.shapes.length, BoardResources.boardIcons.length);
        for (int l = 0; l < BoardLayout.neighbors.length; l++) {
            BoardLayout layout = new BoardLayout(l);
            a.copyArray(layout.getCells(), a.board);
            int[] moves = layout.getNeighbors();
            for (int i = 0; i < moves.length; i += 2) {
                // Moves are pairs of from and to cells, two steps apart in a line, so the jumped
                // cell is their midpoint: 38 to 60 jumps over 49.
                int from = moves[i], to = moves[i + 1], jumped = (from + to) / 2;
                assertTrue("layout " + l + " move " + i / 2, a.canJump(from));
                assertEquals(2, a.board[to]);
                a.board[from] = 2;
                a.board[jumped] = 2;
                a.board[to] = 1;
            }
            assertEquals(layout.getMarbleCount() - moves.length / 2,
                    (int) Arrays.stream(a.board).filter(c -> c == 1).count());
            // Each jump removes one marble, so 32 marbles need 31 jumps, or 62 entries, to end
            // with one.
            assertEquals(1, layout.getMarbleCount() - moves.length / 2);
            assertTrue(gameOver(a));
        }
    }

    @Test
    public void aJumpNeedsAMarbleBetweenAndAHoleBeyond() {
        MarbleActivity a = game();
        // In these tests a cell's neighbours lie 1 across and 11 down: 60, 61, 62 form a row and
        // 60, 49, 38 a column.
        Arrays.fill(a.board, 0);
        a.board[60] = 1;
        assertFalse(a.canJump(60));
        assertTrue(gameOver(a));

        a.board[61] = 1;
        a.board[62] = 2;
        assertTrue(a.canJump(60));
        assertFalse(a.canJump(61));
        assertFalse(a.canJump(62));
        assertFalse(gameOver(a));

        // A 3 beyond the marble is not a hole, so the row jump fails; the jump succeeds again once
        // the column 49, 38 offers one.
        a.board[62] = 3;
        assertFalse(a.canJump(60));
        a.board[38] = 2;
        a.board[49] = 1;
        assertTrue(a.canJump(60));
        assertFalse(gameOver(a));

        // Cell 1 next to 0 has no room to jump left, and 120 has none beyond it; both are expected
        // to return false.
        Arrays.fill(a.board, 0);
        a.board[1] = 1;
        a.board[0] = 1;
        assertFalse(a.canJump(1));
        a.board[120] = 1;
        assertFalse(a.canJump(120));
    }

    @Test
    public void timesWrapAtADay() {
        // 3725 seconds is 1 h 2 min 5 s. 90000 seconds is 25 h, expected as 01, so hours wrap at
        // 24.
        assertEquals("01:02:05", MarbleActivity.formatTime(3725));
        assertEquals("01:00:00", MarbleActivity.formatTime(90000));
    }

    @Test
    @Config(qualifiers = "w400dp-h420dp-mdpi")
    public void theBoardFitsBesideTheBarAndTheBanner() {
        MarbleActivity a = game();
        int banner = a.getAdHeight();
        assertEquals(62, banner);
        assertEquals(400, AdsActivity.minScreenSize);
        // The options bar takes an eighth of the width, 50 pixels, and the banner takes 62. The
        // remaining height, capped at 400, holds the content, and the board is 96 percent of it:
        // for a height of 420, that gives 308 and 295.
        assertEquals(Math.min(400, AdsActivity.screenHeight - 400 / 8 - banner), AdsActivity.contentSize);
        assertTrue(AdsActivity.contentSize < 400);
        assertEquals(96 * AdsActivity.contentSize / 100, AdsActivity.scaledSize);
        assertEquals(AdsActivity.scaledSize, a.findViewById(R.id.layoutBoard).getLayoutParams().width);
        assertEquals(400 / 8, a.findViewById(R.id.layoutOptionsBar).getLayoutParams().height);

        assertTrue(a.containsSorted(8, BoardResources.boardIndices));
        assertFalse(a.containsSorted(9, BoardResources.boardIndices));
        assertFalse(a.containsSorted(20, BoardResources.boardIndices));
    }

    @Test
    public void underTheTestLabNoAdsShow() {
        MarbleActivity a = game();
        // The system setting is expected to make getAdHeight return 0, hide the banner, and set
        // adsDisabled after loadInterstitial.
        Settings.System.putString(a.getContentResolver(), "firebase.test.lab", "true");
        assertEquals(0, a.getAdHeight());
        a.loadBanner();
        assertEquals(View.GONE, a.findViewById(R.id.adViewLayout).getVisibility());
        a.loadInterstitial();
        assertTrue(a.adsDisabled);
    }
}
