/*
 * Shows meal service hours and sets the label of the meal being served now in bold. onCreate binds
 * four labels, the wd and wk lunch and dinner times, enables the up arrow when an action bar
 * exists and calls setFoodTime once, so the bold is not refreshed while the screen stays open. The
 * options menu opens the map screen or an external web page.
 */
package app.selviren.ckudorm;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class InfoActivity extends AppCompatActivity
{
    TextView wdLunch, wdDinner, wkLunch, wkDinner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        wdLunch = findViewById(R.id.wd_lunch);
        wdDinner = findViewById(R.id.wd_dinner);
        wkLunch = findViewById(R.id.wk_lunch);
        wkDinner = findViewById(R.id.wk_dinner);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setFoodTime();
    }

    public void setFoodTime(){
        Calendar mCalendar = Calendar.getInstance();
        int nowDay = mCalendar.get(Calendar.DAY_OF_WEEK);
        int nowHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int nowMin = mCalendar.get(Calendar.MINUTE);
        // Minutes since midnight; for example, 12:30 gives 750.
        int nowTime = nowHour * 60 + nowMin;

        // Highlights the meal time that is currently being served
        if (nowDay == Calendar.SUNDAY || nowDay == Calendar.SATURDAY){
            // Saturday and Sunday: 700 to 780 is 11:40 to 13:00 for lunch and 1050 to 1140 is
            // 17:30 to 19:00 for dinner; outside both windows nothing is bold.
            if (nowTime >= 700 && nowTime <= 780)
                wkLunch.setTypeface(wkLunch.getTypeface(), Typeface.BOLD);
            else if (nowTime >= 1050 && nowTime <= 1140)
                wkDinner.setTypeface(wkDinner.getTypeface(), Typeface.BOLD);
        }else{
            // Other days allow lunch until 840, which is 14:00; dinner uses the same window as
            // weekends.
            if (nowTime >= 700 && nowTime <= 840)
                wdLunch.setTypeface(wdLunch.getTypeface(), Typeface.BOLD);
            else if (nowTime >= 1050 && nowTime <= 1140)
                wdDinner.setTypeface(wdDinner.getTypeface(), Typeface.BOLD);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.map:
            {
                Intent intent = new Intent(this, DormMapActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.mores:
            {
                // ACTION_VIEW hands the fixed address to whatever app handles web links, usually a
                // browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dorm.cku.ac.kr/cont/?code=020100"));
                startActivity(intent);
                return true;
            }
        }
        // Unmatched ids, such as the up arrow, fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
