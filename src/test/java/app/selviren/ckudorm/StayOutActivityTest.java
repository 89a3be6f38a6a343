/*
 * Tests the stay-out history list that the drawer's stay-out item opens. Each row is flattened
 * into one string of its three texts and its two drawable ids, and compared for a resident with
 * four applications and for one with none.
 */
package app.selviren.ckudorm;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StayOutActivityTest extends Site {

    /**
     * The row is built as "content | dorm | date | background icon", with the two drawable ids
     * joined by a space. Passing null as the view to reuse asks the adapter for a fresh row on
     * every call.
     */
    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.textContent) + " | " + text(row, R.id.dormText) + " | " + text(row, R.id.textDate) + " | "
                + ScoreListActivityTest.drawable(row, R.id.imageView) + " " + ScoreListActivityTest.drawable(row, R.id.checkIcon);
    }

    @Test
    public void listsEveryApplicationWithItsDestinationAndStatus() {
        StayOutActivity stayOut = start(StayOutActivity.class, drawer(loggedIn("s-kim"), R.id.nav_stayout));
        waitForTask();
        ListView list = stayOut.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("기간 : 2026.03.06 ~ 2026.03.08 | 서울 본가 (가족 행사) | 신청일 : 2026.03.05 | "
                + R.drawable.shape_done + " " + R.drawable.done, row(list, 0));
        assertEquals("기간 : 2026.03.20 ~ 2026.03.21 | 강릉 시내 (친구 방문) | 신청일 : 2026.03.19 | "
                + R.drawable.shape_cancel + " " + R.drawable.cancel, row(list, 1));
        // Only the status drawables of the third row are checked. Splitting on " | " gives four
        // parts, and part 3 is "shape_cancel cancel".
        assertEquals(R.drawable.shape_cancel + " " + R.drawable.cancel, row(list, 2).split(" \\| ")[3]);
        assertEquals("기간 : 2026.05.01 ~ 2026.05.05 | 대구 본가 (연휴 귀가) | 신청일 : 2026.04.28 | "
                + R.drawable.shape_waiting + " " + R.drawable.waiting, row(list, 3));
        // Refreshing reloads the list, and the count must stay 4, so a reload replaces the rows
        // rather than adding to them.
        ScoreListActivityTest.refresh(stayOut);
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void aResidentWithoutApplicationsGetsTheNoneRow() {
        StayOutActivity stayOut = start(StayOutActivity.class, drawer(loggedIn("s-new"), R.id.nav_stayout));
        waitForTask();
        ListView list = stayOut.findViewById(R.id.listView);
        // With no applications the adapter still holds one row, a placeholder whose message is in
        // the dormText field.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("외박신청 내역 없음", text(list.getAdapter().getView(0, null, list), R.id.dormText));
    }
}
