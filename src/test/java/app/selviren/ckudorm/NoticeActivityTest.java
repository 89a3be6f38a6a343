/*
 * Robolectric test of NoticeActivity: its notice board loads in the background into the list, a
 * tapped row opens that post in the browser, and the menu opens the whole board.
 */
package app.selviren.ckudorm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest extends Site {

    @Test
    public void listsTheBoardAndOpensAPostInTheBrowser() throws InterruptedException {
        NoticeActivity notice = start(NoticeActivity.class, drawer(start(MainActivity.class, launcher()), R.id.nav_notice));
        ListView list = notice.findViewById(R.id.listView);
        waitForBackground();
        // Between the end of the background fetch and its posted result, the adapter still reports
        // the rows the ListView was told of.
        assertEquals(list.getCount(), list.getAdapter().getCount()); // rows change only as the list is told
        waitForTask();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("[공지] 동계방학 기숙사 운영 안내", list.getAdapter().getItem(0));
        assertEquals("세탁실 이용 시간 변경", list.getAdapter().getItem(1));

        // Clicking the second row opens that post's page as an ACTION_VIEW intent.
        list.performItemClick(null, 1, 1);
        Intent post = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, post.getAction());
        assertEquals("https://dorm.cku.ac.kr/board/?id=notice&mode=V&no=2", post.getDataString());

        shadowOf(notice).clickMenuItem(R.id.moren);
        assertEquals("https://dorm.cku.ac.kr/board/?id=notice", shadowOf(notice).getNextStartedActivity().getDataString());
    }
}
