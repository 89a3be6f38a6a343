/*
 * Robolectric tests of MainActivity run against the site's data with MainActivity's static state
 * reset before each test. They cover the logged-out start, the seven-page meal pager and its
 * allergen dialog, and the resident panel after login. They also cover the drawer's targets and
 * extras, the back key, the meal being served at a set clock, the app-info screen and the update
 * result.
 */
package app.selviren.ckudorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.Preference;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Site {

    @Test
    public void startsFromTheLauncherLoggedOut() {
        // Logged out, the login button is visible and the resident panel is hidden.
        MainActivity main = start(MainActivity.class, launcher());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.app_name), toolbar.getTitle());
        assertEquals(main.getColor(R.color.primary_material_dark), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.infoLayout).getVisibility());
    }

    @Test
    public void pagerHoldsTheWeeksMealsOpenAtToday() {
        MainActivity main = start(MainActivity.class, launcher());
        ViewPager pager = main.findViewById(R.id.viewpager);
        waitForTask();
        assertEquals(7, pager.getAdapter().getCount());
        // Calendar numbers Sunday 1 to Saturday 7 and the pager runs Monday 0 to Sunday 6. So (day
        // + 5) % 7 maps Monday 2 to 0, Saturday 7 to 5 and Sunday 1 to 6.
        assertEquals((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7, pager.getCurrentItem());
        for (int i = 0; i < 7; i++) pager.setCurrentItem(i, false);
        // ViewPager keeps one page on each side by default, so on the last page only it and its
        // neighbour remain.
        assertEquals(2, pager.getChildCount()); // Saturday's and Sunday's pages; the others are removed

        // instantiateItem builds a page's view directly, so any day can be inspected whatever the
        // current item. Saturday's date is blue, Sunday's red and a weekday's black.
        View saturday = (View) pager.getAdapter().instantiateItem(pager, 5);
        TextView date = saturday.findViewById(R.id.food_date);
        assertTrue(date.getText().toString().endsWith("일 토요일"));
        assertEquals(Color.parseColor("#0185d0"), date.getCurrentTextColor());
        assertEquals("볶음밥\n짬뽕국", text(saturday, R.id.food_content_lunch));
        assertEquals("쌀밥\n떡국\n잡채", text(saturday, R.id.food_content_dinner));
        View sunday = (View) pager.getAdapter().instantiateItem(pager, 6);
        assertEquals(Color.parseColor("#ce3e51"), ((TextView) sunday.findViewById(R.id.food_date)).getCurrentTextColor());
        View monday = (View) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals(Color.BLACK, ((TextView) monday.findViewById(R.id.food_date)).getCurrentTextColor());
        assertEquals("", text((View) pager.getAdapter().instantiateItem(pager, 2), R.id.food_content_dinner)); // Wednesday lists none
    }

    @Test
    public void tappingAMealShowsThatDaysAllergensInBlack() {
        MainActivity main = start(MainActivity.class, launcher());
        ViewPager pager = main.findViewById(R.id.viewpager);
        waitForTask();
        pager.setCurrentItem(6);
        pager.getChildAt(0).performClick();
        // Clicking a meal page opens a dialog whose text arrives from a background fetch, so the
        // test waits until its text view exists.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView) != null);

        Spanned text = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText();
        String[] lines = text.toString().split("\n");
        assertEquals(15, lines.length);
        StringBuilder black = new StringBuilder();
        // Every coloured span must be black, and together the spans cover exactly the allergen
        // entries of that day's menu.
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            assertEquals(Color.BLACK, span.getForegroundColor());
            black.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append(' ');
        }
        assertEquals("1.난류 5.대두 6.밀 9.새우 13.닭고기 ", black.toString());
    }

    @Test
    public void residentInfoFillsAfterLogin() {
        // Logged in, the panel replaces the login button and joins name, number, college,
        // department, major, dorm room and meal plan.
        MainActivity main = loggedIn("s-kim");
        View info = main.findViewById(R.id.infoLayout);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnLogin).getVisibility());
        assertEquals("김민수 (20231234) 인문대학 국어국문학과 국어국문학 전공 제1기숙사 301호 주 7일 3식",
                text(info, R.id.stu_name) + " " + text(info, R.id.stu_number) + " " + text(info, R.id.stu_univ) + " "
                        + text(info, R.id.stu_subject) + " " + text(info, R.id.stu_major) + " "
                        + text(info, R.id.stu_dorm) + " " + text(info, R.id.stu_food));
    }

    @Test
    public void newcomersShortRowShowsNameNumberAndDorm() {
        // A newcomer's shorter row fills only name, number and dorm, leaving college, major and
        // meal plan empty, hence "[]".
        View info = loggedIn("s-new").findViewById(R.id.infoLayout);
        assertEquals("이신입 (20261001) 제2기숙사 205호 []",
                text(info, R.id.stu_name) + " " + text(info, R.id.stu_number) + " " + text(info, R.id.stu_dorm)
                        + " [" + text(info, R.id.stu_univ) + text(info, R.id.stu_major) + text(info, R.id.stu_food) + "]");
    }

    @Test
    public void anExpiredSessionStillOpensPointsAndStayOuts() {
        // The flag says logged in but the session is expired, so the resident list stays empty.
        // Points and stay-outs still open, with an empty stuName extra.
        MainActivity.isLogin = true;
        MainActivity.cookies = "PHPSESSID=expired";
        MainActivity main = start(MainActivity.class, launcher());
        waitFor(() -> !taskRunning());
        assertTrue(MainActivity.list.isEmpty());
        assertEquals("", drawer(main, R.id.nav_score).getStringExtra("stuName"));
        assertEquals("", drawer(main, R.id.nav_stayout).getStringExtra("stuName"));
    }

    @Test
    public void drawerOpensEachScreenLoginOnlyOnesAskingToLogInFirst() {
        int[] items = {R.id.nav_score, R.id.nav_apply, R.id.nav_fix, R.id.nav_check, R.id.nav_stayout, R.id.nav_notice, R.id.nav_more};
        Class<?>[] screens = {ScoreListActivity.class, ApplyActivity.class, FixActivity.class, CheckResultActivity.class,
                StayOutActivity.class, NoticeActivity.class, InfoActivity.class};
        MainActivity out = start(MainActivity.class, launcher());
        // Logged out, the first five items lead to LoginActivity. Logged in, those same five carry
        // the cookie, and only points (0) and stay-outs (4) also carry the resident's name.
        for (int i = 0; i < items.length; i++)
            assertEquals((i < 5 ? LoginActivity.class : screens[i]).getName(), drawer(out, items[i]).getComponent().getClassName());

        MainActivity in = loggedIn("s-kim");
        for (int i = 0; i < items.length; i++) {
            Intent intent = drawer(in, items[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(i < 5 ? "PHPSESSID=s-kim" : null, intent.getStringExtra("cookie"));
            assertEquals(i == 0 || i == 4 ? "김민수" : null, intent.getStringExtra("stuName"));
        }

        DrawerLayout drawer = in.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open closes the drawer and keeps the activity. Only with it closed
        // does back finish the activity.
        in.onBackPressed();
        assertFalse(in.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        in.onBackPressed();
        assertTrue(in.isFinishing());
    }

    @Test
    public void nowFoodNamesTheMealBeingServed() {
        // At 14:05 on a Tuesday the screen still names weekday lunch. getFoodTime rereads the
        // clock on every call, so later clockAt calls change its answer: "" on Saturday at 14:05,
        // weekend lunch on Sunday at 12:30.
        clockAt(DayOfWeek.TUESDAY, 14, 5);
        MainActivity main = start(MainActivity.class, launcher());
        assertEquals(main.getString(R.string.time_lunch_wd), text(main.findViewById(android.R.id.content), R.id.nowFood));
        clockAt(DayOfWeek.SATURDAY, 14, 5);
        assertEquals("", main.getFoodTime());
        clockAt(DayOfWeek.SUNDAY, 12, 30);
        assertEquals(main.getString(R.string.time_lunch_wk), main.getFoodTime());
    }

    @Test
    public void siteItemOpensTheDormSiteInTheBrowser() {
        Intent site = drawer(start(MainActivity.class, launcher()), R.id.nav_site);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site item opens the plain-http home page in a browser.
        assertEquals("http://dorm.cku.ac.kr/", site.getDataString());
    }

    @Test
    public void appInfoShowsTheAppsNameAndVersion() {
        // The first preference carries the app name as title and "버전 " plus the build's version
        // name as summary.
        AppInfoActivity info = start(AppInfoActivity.class, drawer(start(MainActivity.class, launcher()), R.id.nav_info));
        Preference about = ((PreferenceFragment) info.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .getPreferenceScreen().getPreference(0);
        assertEquals(info.getString(R.string.app_name), about.getTitle());
        assertEquals("버전 " + BuildConfig.VERSION_NAME, about.getSummary());
    }

    @Test
    public void withoutThePlayStoreNoUpdateIsOfferedAndAFailedOneIsToldOf() {
        MainActivity main = start(MainActivity.class, launcher());
        waitForTask();
        // Without the Play Store, no update activity is started. With request code 7777, RESULT_OK
        // shows no toast and RESULT_CANCELED shows the failure toast.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        main.onActivityResult(7777, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getLatestToast());
        main.onActivityResult(7777, Activity.RESULT_CANCELED, null);
        assertEquals("업데이트에 실패하였습니다.", ShadowToast.getTextOfLatestToast());
    }
}
