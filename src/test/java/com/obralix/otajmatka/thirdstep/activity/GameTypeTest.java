/*
 * Checks the game-type grid. Five types are laid out in two columns, with the last one spanning
 * both. Tapping a type opens GameBid with the game extras passed through plus the tapped type, and
 * back returns to GameBoard. A separate test checks that the autofit layout manager picks its
 * column count from the list width.
 */
package com.obralix.otajmatka.thirdstep.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;
import com.obralix.otajmatka.secondstep.GameBoard;
import com.obralix.otajmatka.thirdstep.helper.GridAutofitLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class GameTypeTest {

    @Test
    public void fiveTypesInTwoColumnsOpenBidForTheTappedType() {
        Intent in = new Intent().putExtra("gameId", "3").putExtra("gameTitle", "Day Bazar")
                .putExtra("gameOpen", "13:00:00").putExtra("gameClose", "15:00:00");
        GameType activity = Robolectric.buildActivity(GameType.class, in).setup().get();
        // Idling lets the adapter bind and lay out its rows, so view holders can be looked up.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(2, grid.getSpanCount());
        String[] names = {"Single Digits", "Jodi Digits", "Single Pana", "Double Pana", "Triple Pana"};
        for (int i = 0; i < 5; i++) {
            // With two columns, the fifth item spans both and fills its own row instead of leaving
            // a gap.
            assertEquals(i == 4 ? 2 : 1, grid.getSpanSizeLookup().getSpanSize(i));
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_type);
            assertEquals(names[i], name.getText().toString());
        }
        // Position 4 gives typeId "5" and the title Triple Pana, so type ids count from 1.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent bid = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameBid.class.getName(), bid.getComponent().getClassName());
        assertEquals("3|Day Bazar|13:00:00|15:00:00|5|Triple Pana", String.join("|", bid.getStringExtra("gameId"),
                bid.getStringExtra("gameTitle"), bid.getStringExtra("gameOpen"), bid.getStringExtra("gameClose"),
                bid.getStringExtra("typeId"), bid.getStringExtra("typeTitle")));
    }

    @Test
    public void backReturnsToTheBoardBelowInsteadOfStackingAnother() {
        GameType activity = Robolectric.buildActivity(GameType.class).setup().get();
        // Back starts GameBoard with CLEAR_TOP, which returns to the board already below this
        // screen instead of stacking a new one.
        activity.onBackPressed();
        Intent board = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameBoard.class.getName(), board.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, board.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void autofitGridFitsAsManyColumnsAsTheWidthHolds() {
        RecyclerView list = Robolectric.buildActivity(GameType.class).setup().get().findViewById(R.id.rv_list);
        shadowOf(getMainLooper()).idle();
        // With a column width of 100, a 450-pixel list fits 4 columns, and the leftover half
        // column is dropped.
        GridAutofitLayoutManager grid = new GridAutofitLayoutManager(100) { };
        list.setLayoutManager(grid);
        // Measuring and laying out by hand gives the manager a real width to compute its columns
        // from.
        list.measure(View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 450, 800);
        assertEquals(4, grid.getSpanCount());
    }
}
