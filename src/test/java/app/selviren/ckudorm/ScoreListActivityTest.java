/*
 * Robolectric tests of ScoreListActivity opened from a logged-in MainActivity drawer. They check
 * each point row's text, colour and icons, the total in the subtitle, pull-to-refresh reloading,
 * and the placeholder row for a resident without points.
 */
package app.selviren.ckudorm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class ScoreListActivityTest extends Site {

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons can be compared
     * with R.drawable values.
     */
    static int drawable(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Pull to refresh: while it loads, the list's rows stay as it was told of them (else ListView throws at its next layout). */
    static void refresh(Activity screen) {
        ListView list = screen.findViewById(R.id.listView);
        // SwipeRefreshLayout keeps its listener in a private field, so reflection fetches it and
        // calls onRefresh as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(screen.findViewById(R.id.swipe), "mListener").onRefresh();
        assertEquals(list.getCount(), list.getAdapter().getCount());
        waitForTask();
    }

    @Test
    public void listsThePointsOfEveryPageWithTheTotal() {
        Intent intent = drawer(loggedIn("s-kim"), R.id.nav_score);
        assertEquals("김민수", intent.getStringExtra("stuName"));
        ScoreListActivity score = start(ScoreListActivity.class, intent);
        waitForTask();
        ListView list = score.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("총 2점", score.getSupportActionBar().getSubtitle());

        // A merit shows its points in blue with shape_p and thumb_up. A demerit of the same 2
        // points shows red with shape_m and thumb_down, so the sign is shown by colour and icons,
        // not by the number.
        View merit = list.getAdapter().getView(0, null, list);
        assertEquals("2점 봉사활동 참여 2026.03.02", text(merit, R.id.scoreText) + " " + text(merit, R.id.textContent) + " " + text(merit, R.id.textDate));
        assertEquals(Color.parseColor("#2196f3"), ((TextView) merit.findViewById(R.id.scoreText)).getCurrentTextColor());
        assertEquals(R.drawable.shape_p, drawable(merit, R.id.imageView));
        assertEquals(R.drawable.thumb_up, drawable(merit, R.id.thumbIcon));
        View demerit = list.getAdapter().getView(3, null, list);
        assertEquals("2점 소등 시간 위반", text(demerit, R.id.scoreText) + " " + text(demerit, R.id.textContent));
        assertEquals(Color.parseColor("#ff5252"), ((TextView) demerit.findViewById(R.id.scoreText)).getCurrentTextColor());
        assertEquals(R.drawable.shape_m, drawable(demerit, R.id.imageView));
        assertEquals(R.drawable.thumb_down, drawable(demerit, R.id.thumbIcon));

        // Refreshing replaces the rows instead of appending to them, so the count stays at 4.
        refresh(score);
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void aResidentWithoutPointsGetsThePlaceholderRow() {
        // With no points, one placeholder row of 0 points with a dash and an XX date is shown, and
        // the subtitle totals 0.
        ScoreListActivity score = start(ScoreListActivity.class, drawer(loggedIn("s-new"), R.id.nav_score));
        waitForTask();
        ListView list = score.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("0점 - 20XX.XX.XX", text(row, R.id.scoreText) + " " + text(row, R.id.textContent) + " " + text(row, R.id.textDate));
        assertEquals("총 0점", score.getSupportActionBar().getSubtitle());
    }
}
