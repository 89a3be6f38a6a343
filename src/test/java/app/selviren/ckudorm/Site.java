package app.selviren.ckudorm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stand-in site started, MainActivity's static state reset, and screens
 * started as the program starts them.
 */
public abstract class Site {
    static final TimeZone ZONE = TimeZone.getDefault();

    /** Starts the site (once) inside the test's environment, so its TLS uses that environment's providers. */
    @Before
    public void startSiteAndResetMainActivity() throws Exception {
        site.DormSite.start();
        MainActivity.cookies = null;
        MainActivity.isLogin = false;
        MainActivity.list.clear();
        MainActivity.fListData = new ArrayList<>();
    }

    /** Lets every ThreadTask of the test end here, so that none posts its result into the next test. */
    @After
    public void finishTasksAndRestoreClock() {
        waitFor(() -> !taskRunning());
        TimeZone.setDefault(ZONE);
    }

    static boolean taskRunning() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(ThreadTask.class.getName()));
    }

    /** Waits until the ThreadTasks' background work has ended, their results still queued on the main looper. */
    static void waitForBackground() throws InterruptedException {
        for (int i = 0; i < 1000 && taskRunning(); i++) Thread.sleep(10);
    }

    /** Sets the clock that Calendar reads to the day of this or next week and time given. */
    static void clockAt(DayOfWeek day, int hour, int minute) {
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        LocalDateTime then = now.toLocalDate().with(TemporalAdjusters.nextOrSame(day)).atTime(hour, minute, 30);
        TimeZone.setDefault(new SimpleTimeZone((int) Duration.between(now, then).toMillis(), "clock"));
    }

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("app.selviren.ckudorm");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainActivity as LoginActivity leaves it for a resident of the site's data. */
    static MainActivity loggedIn(String session) {
        MainActivity.isLogin = true;
        MainActivity.cookies = "PHPSESSID=" + session;
        MainActivity main = start(MainActivity.class, launcher());
        waitFor(() -> !MainActivity.list.isEmpty() && text(main.findViewById(R.id.infoLayout), R.id.stu_name).length() > 0);
        return main;
    }

    /** The intent that a drawer item starts. */
    static Intent drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /** The latest dialog's title and message, once the main looper has shown it. */
    static String dialog() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return (title == null || title.length() == 0 ? "" : title.getText() + ": ") + text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the condition holds, as ThreadTask's fetch ends on another thread. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the screen's ThreadTask has closed its progress dialog. */
    static void waitForTask() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
