/*
 * Shows one day of a weekly meal table scraped from a web page. onCreate binds the views and calls
 * MealTask. Its ThreadTask shows a spinner, picks dayIndex from today's weekday, parses the table
 * rows with Jsoup into fListData, then dismisses the spinner and calls setFoodText. The arrow
 * handlers move dayIndex and redraw, and setFoodText reads the shared fields fListData, dayIndex
 * and nowYear.
 */
package app.selviren.ckudorm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DormFoodActivity extends AppCompatActivity {

    TextView textDate, textM, textL, textD;
    Button foodLeft, foodRight;

    /**
     * Plain http page whose table is parsed; a layout change on that page breaks the selectors in
     * doInBackground.
     */
    String food_url = "http://dorm.cku.ac.kr/cont/?code=020700";

    ArrayList<FoodListData> fListData;
    /**
     * Captured when the activity is created, so the starting day and the displayed year come from
     * that moment.
     */
    Calendar mCalendar = Calendar.getInstance();
    int nowDay, nowYear, dayIndex;

    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorm_food);

        foodLeft = findViewById(R.id.moveLeft);
        foodRight = findViewById(R.id.moveRight);
        textDate = findViewById(R.id.food_date);
        textM = findViewById(R.id.food_content_morning);
        textL = findViewById(R.id.food_content_lunch);
        textD = findViewById(R.id.food_content_dinner);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            foodLeft.setTextColor(Color.BLACK);
            foodRight.setTextColor(Color.BLACK);
        }

        MealTask(this);
    }
    
    public void MealTask(final Context context) {
        new ThreadTask<String, String>() {
            @Override
            protected void onPreExecute() {
                // The dialog holds only a ProgressBar on a transparent background; back can cancel
                // it, an outside touch cannot.
                mDialog = new Dialog(context);
                mDialog.setContentView(new ProgressBar(context));
                mDialog.setCancelable(true);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.show();

                nowYear = mCalendar.get(Calendar.YEAR);
                nowDay = mCalendar.get(Calendar.DAY_OF_WEEK);

                // The menu table starts on Monday
                switch (nowDay) {
                    // Sunday maps to 6, the last row; for example, Wednesday gives 2, the third
                    // parsed row.
                    case Calendar.SUNDAY:
                        dayIndex = 6;
                        break;
                    case Calendar.MONDAY:
                        dayIndex = 0;
                        break;
                    case Calendar.TUESDAY:
                        dayIndex = 1;
                        break;
                    case Calendar.WEDNESDAY:
                        dayIndex = 2;
                        break;
                    case Calendar.THURSDAY:
                        dayIndex = 3;
                        break;
                    case Calendar.FRIDAY:
                        dayIndex = 4;
                        break;
                    case Calendar.SATURDAY:
                        dayIndex = 5;
                        break;
                }
                fListData = new ArrayList<>();
            }
            @Override
            protected String doInBackground(String s) {
                Document foodDoc;

                try {
                    // Waits at most 2000 ms for the page; an IOException, including a timeout,
                    // lands in the catch below.
                    foodDoc = Jsoup.connect(food_url).timeout(2000).get();
                    Elements foodElements = foodDoc.select("div.middleline.ofh > div.table_schedule1.ofh > table > tbody > tr");

                    for (Element e : foodElements) {
                        String date = e.select("th").text();
                        if (!date.contains("[") || !date.contains("]")) continue; // a header row has no [date]
                        // Keeps the text between the brackets as month and day separated by a
                        // space: a cell holding [3월15일] becomes "3 15", which setFoodText reads as
                        // month 3, day 15.
                        date = date.substring(date.indexOf("["), date.indexOf("]")).replace("[", "").replace("]", "").replace("월", " ").replace("일", "");

                        // The first li in a row is the morning menu; <br> becomes a newline and
                        // parentheses, digits, periods and commas are removed, so "rice(1,5)"
                        // becomes "rice".
                        String morning = e.select("td > ul > li").eq(0).html().replace("<br>", "\n").replace("(", "").replace(")", "").replaceAll("[0-9]", "").replace(".", "").replace(",", "");
                        // Lunch and dinner take the second and third li with the same cleanup.
                        String lunch = e.select("td > ul > li").eq(1).html().replace("<br>", "\n").replace("(", "").replace(")", "").replaceAll("[0-9]", "").replace(".", "").replace(",", "");
                        String dinner = e.select("td> ul > li").eq(2).html().replace("<br>", "\n").replace("(", "").replace(")", "").replaceAll("[0-9]", "").replace(".", "").replace(",", "");

                        // Refers to the nested FoodListData below, not the top-level class of the
                        // same name; rows are appended in page order, so index 0 is the first
                        // dated row.
                        fListData.add(new FoodListData(date, morning, lunch, dinner));
                    }

                } catch (IOException e) {
                    // On failure the list keeps only the rows added before the error, possibly
                    // none, and setFoodText then shows nothing if dayIndex is past the end.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                mDialog.dismiss();
                setFoodText();
            }
        }.execute("");
    }

    /**
     * Nested holder with public fields for one parsed row; as an inner class, each instance keeps
     * a reference to this activity.
     */
    public class FoodListData {
        public String mDate, mMorning, mLunch, mDinner;

        public FoodListData(String date, String morning, String lunch, String dinner) {
            this.mDate = date;
            this.mMorning = morning;
            this.mLunch = lunch;
            this.mDinner = dinner;
        }
    }
    
    public void setFoodText(){
        // Nothing to show when the menu could not be loaded
        if (fListData == null || dayIndex >= fListData.size()) return;

        // Splitting on a single space yields month and day, as produced by the parsing above.
        String[] date = fListData.get(dayIndex).mDate.split(" ");

        textDate.setText(nowYear + "년 " + date[0] + "월 " + date[1] + "일 " + getWeek(Integer.parseInt(date[0]), Integer.parseInt(date[1])) + "요일");
        textM.setText(fListData.get(dayIndex).mMorning);
        textL.setText(fListData.get(dayIndex).mLunch);
        textD.setText(fListData.get(dayIndex).mDinner);
    }

    private String getWeek(int month, int day) {
        String week = "";
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so month 3 is set as 2.
        cal.set(nowYear, month -1, day);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // Returns the short weekday name in the device's primary locale; getLocales() exists
            // from Android N, and earlier versions use the locale field.
            week = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, getResources().getConfiguration().getLocales().get(0));
        }else{
            week = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, getResources().getConfiguration().locale);
        }

        return week;
    }

    public void FoodMoveLeft(View view){
        dayIndex--;
        // dayIndex stays in 0 to 6; if fewer rows were parsed, setFoodText returns early and the
        // previous day's text stays on screen.
        if (dayIndex < 0) dayIndex = 0;
        else if (dayIndex > 6) dayIndex = 6;
        setFoodText();
    }

    public void FoodMoveRight(View view){
        dayIndex++;
        if (dayIndex < 0) dayIndex = 0;
        else if (dayIndex > 6) dayIndex = 6;
        setFoodText();
    }

}
