/*
 * Robolectric test of DormFoodActivity against the site's weekly meals. It checks that the date
 * header starts at today, then steps with the arrows, comparing the three meal panels joined by "
 * | ".
 */
package app.selviren.ckudorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DormFoodActivityTest extends Site {

    static String meals(DormFoodActivity food) {
        View screen = food.findViewById(android.R.id.content);
        return text(screen, R.id.food_content_morning) + " | " + text(screen, R.id.food_content_lunch) + " | "
                + text(screen, R.id.food_content_dinner);
    }

    @Test
    public void showsTodayAndStepsWithinTheWeek() {
        DormFoodActivity food = start(DormFoodActivity.class, new Intent(RuntimeEnvironment.getApplication(), DormFoodActivity.class));
        waitForTask();
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1 when building the expected date prefix.
        assertTrue(text(food.findViewById(android.R.id.content), R.id.food_date).startsWith(
                today.get(Calendar.YEAR) + "년 " + (today.get(Calendar.MONTH) + 1) + "월 " + today.get(Calendar.DAY_OF_MONTH) + "일 "));

        // Eight presses exceed the seven-day span, so from any start day they end on the week's
        // first day; two rights then land on its third day, whose dinner is empty.
        for (int i = 0; i < 8; i++) food.findViewById(R.id.moveLeft).performClick();
        assertEquals("쌀밥\n북어국\n김치 | 잡곡밥\n된장찌개\n제육볶음 | 쌀밥\n미역국\n고등어구이", meals(food));
        for (int i = 0; i < 2; i++) food.findViewById(R.id.moveRight).performClick();
        assertEquals("쌀밥\n콩나물국\n계란말이 | 비빔밥\n유부장국 | ", meals(food)); // no dinner listed
        // Eight rights reach the week's last day and one left gives the day before. This shows the
        // arrows stop at both ends instead of wrapping.
        for (int i = 0; i < 8; i++) food.findViewById(R.id.moveRight).performClick();
        assertEquals("쌀밥\n된장국\n김치 | 라면\n김밥 | 쌀밥\n삼계탕\n깍두기", meals(food));
        food.findViewById(R.id.moveLeft).performClick();
        assertEquals("시리얼\n바나나 | 볶음밥\n짬뽕국 | 쌀밥\n떡국\n잡채", meals(food));
    }
}
