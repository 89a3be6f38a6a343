/*
 * Shows a dormitory home screen with three parts: a swipeable weekly meal menu scraped with Jsoup,
 * a resident info panel filled from a logged-in page using a saved cookie string, and a navigation
 * drawer that opens other screens. onCreate wires the views, starts FoodTask when the static menu
 * list is empty, and asks Play Core for a flexible update. onResume starts DormTask when logged in
 * and the static cell list is empty. Each task shows a spinner in onPreExecute, parses in
 * doInBackground and updates views in onPostExecute. The static fields are shared by every
 * instance, and cookies and isLogin are only read in this class.
 */
package app.selviren.ckudorm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Read by FoodTask for the year, which getWeek uses, and for the weekday, which picks the
     * start page.
     */
    static Calendar mCalendar = Calendar.getInstance();
    /**
     * Static so the adapter's click listener can ask which page is current.
     */
    static ViewPager viewPager;
    static LinearLayout myLayout;
    /**
     * One row per day, shared across instances so a recreated activity can skip refetching;
     * FoodTask swaps in a new list and the adapter's count follows it.
     */
    static ArrayList<FoodListData> fListData = new ArrayList<>();
    Adapter adapter;

    /**
     * Table cells scraped by DormTask in page order. They are read by position in
     * DormTask.onPostExecute, checkScore and checkStayOut.
     */
    static ArrayList<String> list = new ArrayList<>();
    /**
     * Sent as the Cookie header for logged-in requests and forwarded to other screens as the
     * "cookie" extra.
     */
    public static String cookies;
    public static boolean isLogin;

    TextView nowFood, stuName, stuNumber, stuUniv, stuSubj, stuMajor, stuDorm, stuFood;
    Button btnLogin;

    static int nowDay;
    static int nowYear;
    /**
     * Today's page index, counted from Monday as 0; set by FoodTask and used after the menu loads.
     */
    static int dayIndex;
    /**
     * Spinner of the most recently started task, so onStop can dismiss whichever one is newest.
     */
    private Dialog mDialog;
    AppUpdateManager appUpdateManager;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    InstallStateUpdatedListener installListener;

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the spinner so it is not left showing after the activity stops.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is an inner class holding this activity, so it is removed here to stop
        // update callbacks into a destroyed screen.
        appUpdateManager.unregisterListener(installListener);
    }

    LinearLayout foodLayout;
    /**
     * Page holding the resident's info table, fetched with the saved cookies.
     */
    String dormUrl = "http://dorm.cku.ac.kr/mypage/?code=070100";
    String food_url = "http://dorm.cku.ac.kr/cont/?code=020700";
    /**
     * Numbered allergen entries separated by <br>; allegeDialog splits them and matches each
     * entry's leading number against the digits of a day's menu.
     */
    String alleges = "1.난류<br>2.우유<br>3.메밀<br>4.땅콩<br>5.대두<br>6.밀<br>7.고등어<br>8.게<br>9.새우<br>10.돼지고기<br>11.복숭아<br>12.토마토<br>13.닭고기<br>14.오징어<br>15.소고기";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Emptying the shared list makes onResume run DormTask again when logged in, so this new
        // view's info panel gets filled.
        list.clear();

        btnLogin = findViewById(R.id.btnLogin);
        myLayout = findViewById(R.id.infoLayout);
        // Before Lollipop the login button's text is forced to black.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            btnLogin.setTextColor(Color.BLACK);
        }

        // The login button shows when logged out and the info panel when logged in; onResume
        // switches them again once it starts DormTask.
        if (!isLogin) {
            btnLogin.setVisibility(View.VISIBLE);
            myLayout.setVisibility(View.GONE);
        } else if (isLogin) {
            btnLogin.setVisibility(View.GONE);
            myLayout.setVisibility(View.VISIBLE);
        }

        viewPager = findViewById(R.id.viewpager);
        adapter = new Adapter(this);
        viewPager.setAdapter(adapter);

        nowFood = findViewById(R.id.nowFood);
        // Empty when the current time is outside every meal window; see getFoodTime.
        nowFood.setText(getFoodTime());

        stuName = findViewById(R.id.stu_name);
        stuNumber = findViewById(R.id.stu_number);
        stuUniv = findViewById(R.id.stu_univ);
        stuSubj = findViewById(R.id.stu_subject);
        // A TextView scrolls as a marquee only while selected, if its layout uses that ellipsize
        // mode.
        stuSubj.setSelected(true);
        stuMajor = findViewById(R.id.stu_major);
        stuMajor.setSelected(true);
        stuDorm = findViewById(R.id.stu_dorm);
        stuFood = findViewById(R.id.stu_food);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar icon to the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The menu is fetched only while the static list is empty; after a failed fetch it stays
        // empty, so the next onCreate tries again.
        if(fListData.size() == 0) {
            FoodTask(this);
        }

        appUpdateManager = AppUpdateManagerFactory.create(this);

        // An update starts only when one is available and the flexible type is allowed. Request
        // code 7777 ties this flow to the check in onActivityResult.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            MainActivity.this,
                            7777);
                } catch (IntentSender.SendIntentException e) {
                    // A failure to launch the update flow is only logged, and the screen carries
                    // on.
                    e.printStackTrace();
                }
            }
        });

        // Flexible updates download while the app runs. At DOWNLOADED an indefinite snackbar
        // appears, and its action calls completeUpdate to install.
        appUpdateManager.registerListener(installListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(@NonNull InstallState state) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.linearLayout), "새로운 버전이 다운로드 되었습니다.", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("설치", view -> {
                        if (appUpdateManager != null) {
                            appUpdateManager.completeUpdate();
                        }
                    });
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Builds a non-cancelable alert whose single button only closes it. It posts show() to the
     * main looper, so callers need not be on the main thread.
     */
    public void makeDialog(String title, String text) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(text);
        alert.setCancelable(false);
        // 확인 버튼
        alert.setPositiveButton("확인", null);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    /**
     * Lists all allergen entries and draws in black the ones whose number appears in text; title
     * is a FoodListData date. Example: text "(5.6.) (10.)" splits on non-digit runs into "", "5",
     * "6", "10". That marks entries 5, 6 and 10 but not 1, because whole number tokens are
     * compared, not substrings.
     */
    public void allegeDialog(String text, String title) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // The custom layout's TextView receives one line per allergen entry.
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.allege_dialog, null);
        final TextView textView = view.findViewById(R.id.textView);

        // Date "3 15" becomes "3월 15일" for the dialog title.
        String date = title.split(" ")[0] + "월 " + title.split(" ")[1] + "일";
        String[] allegeList = alleges.split("<br>");


        if (allegeList.length != 0) {
            for (int i = 0; i < allegeList.length; i++) {
                // The entry's number is the text before its dot, e.g. "10" from the tenth entry,
                // and it must equal one of text's digit runs.
                if (Arrays.asList(text.split("\\D+")).contains(allegeList[i].split("\\.")[0])) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(allegeList[i]);
                    // The span covers the whole entry, so a matched line is entirely black while
                    // unmatched lines keep the TextView's own color.
                    ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, allegeList[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.append(ssb);
                    textView.append("\n");
                } else {
                    textView.append(allegeList[i]);
                    textView.append("\n");
                }
            }
        }

        alert.setView(view);
        alert.setTitle(date + " 알레르기 정보");
        alert.setCancelable(false);
        alert.setPositiveButton("확인", null);
        // Posted to the main looper just as in makeDialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the update request other than RESULT_OK, including the user cancelling,
        // shows the failure toast.
        if (requestCode == 7777) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "업데이트에 실패하였습니다.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; the activity handles back only when the drawer is
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Notice, more info, site and app info work without login. Score, apply, fix, check and
        // stay-out open LoginActivity instead while isLogin is false.
        if (id == R.id.nav_notice) {
            dormNotice();
        } else if (id == R.id.nav_score) {

            if (isLogin) {
                checkScore();
            } else if (!isLogin) {
                startActivity(new Intent(this, LoginActivity.class));
            }

        } else if (id == R.id.nav_apply) {

            if (isLogin) {
                applyDorm();
            } else if (!isLogin) {
                startActivity(new Intent(this, LoginActivity.class));
            }

        } else if (id == R.id.nav_fix) {

            if (isLogin) {
                brokenFix();
            } else if (!isLogin) {
                startActivity(new Intent(this, LoginActivity.class));
            }

        } else if (id == R.id.nav_check) {

            if (isLogin) {
                checkResult();
            } else if (!isLogin) {
                startActivity(new Intent(this, LoginActivity.class));
            }

        } else if (id == R.id.nav_stayout) {

            if (isLogin) {
                checkStayOut();
            } else if (!isLogin) {
                startActivity(new Intent(this, LoginActivity.class));
            }

        } else if (id == R.id.nav_more) {
            moreInfo();
        } else if (id == R.id.nav_site) {
            // Opens the dormitory site in an external app through ACTION_VIEW.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dorm.cku.ac.kr/"));
            startActivity(browserIntent);
        } else if (id == R.id.nav_info) {
            Intent app_goto = new Intent(this, AppInfoActivity.class);
            startActivity(app_goto);
        }

        // The drawer closes after any item, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Passes the text before the first space of the first scraped cell as the name, or "" when
     * list is still empty, together with the cookie string.
     */
    public void checkScore() {
        Intent i = new Intent(MainActivity.this, ScoreListActivity.class);
        i.putExtra("stuName", list.isEmpty() ? "" : list.get(0).split(" ")[0]);
        i.putExtra("cookie", cookies);
        startActivity(i);
    }

    /**
     * Sends the same name and cookie extras as checkScore.
     */
    public void checkStayOut() {
        Intent i = new Intent(MainActivity.this, StayOutActivity.class);
        i.putExtra("stuName", list.isEmpty() ? "" : list.get(0).split(" ")[0]);
        i.putExtra("cookie", cookies);
        startActivity(i);
    }

    /**
     * Only the cookie string is passed; no name is needed.
     */
    public void brokenFix() {
        Intent i = new Intent(MainActivity.this, FixActivity.class);
        i.putExtra("cookie", cookies);
        startActivity(i);

    }

    /**
     * Only the cookie string is passed to the apply screen.
     */
    public void applyDorm() {
        Intent i = new Intent(MainActivity.this, ApplyActivity.class);
        i.putExtra("cookie", cookies);
        startActivity(i);
    }

    /**
     * Only the cookie string is passed to the result screen.
     */
    public void checkResult() {
        Intent i = new Intent(MainActivity.this, CheckResultActivity.class);
        i.putExtra("cookie", cookies);
        startActivity(i);
    }

    /**
     * Opens a screen that needs neither login nor cookies.
     */
    public void moreInfo() {
        Intent i = new Intent(this, InfoActivity.class);
        startActivity(i);
    }

    public void dormNotice() {
        Intent i = new Intent(this, NoticeActivity.class);
        startActivity(i);
    }

    /**
     * Holds one day's menu. mDate has the form "month day", like "3 15"; FoodTask always leaves
     * mMorning as ""; mLunch and mDinner hold dishes separated by newlines; mAllege holds the
     * non-Hangul text of all three meal cells, which allegeDialog scans for numbers.
     */
    public class FoodListData {
        public String mDate;
        public String mMorning;
        public String mLunch;
        public String mDinner;
        public String mAllege;


        public FoodListData(String mDate, String mMorning, String mLunch, String mDinner, String mAllege) {
            this.mDate = mDate;
            this.mMorning = mMorning;
            this.mLunch = mLunch;
            this.mDinner = mDinner;
            this.mAllege = mAllege;
        }
    }


    /**
     * Its View parameter fits the click-handler signature; it just opens LoginActivity.
     */
    public void moveLogin(View view) {
        Intent moveLogin = new Intent(this, LoginActivity.class);
        startActivity(moveLogin);

    }

    @Override
    public void onResume() {
        super.onResume();
        // DormTask runs only when logged in, a cookie string is present and list is empty, so
        // returning from another screen does not refetch. The button and panel switch at once,
        // before the data arrives.
        if (isLogin) {
            if (cookies.length() != 0) {
                if (list.size() == 0) {
                    DormTask(this);
                    btnLogin.setVisibility(View.GONE);
                    myLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Serves one page per fListData entry. Each page is inflated fresh and removed in destroyItem,
     * and the view itself is the page key, since isViewFromObject compares identity.
     */
    public class Adapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;

        public Adapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return fListData.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.food_item, container, false);

            //item 클릭 이벤트 부분
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allegeDialog(fListData.get(viewPager.getCurrentItem()).mAllege,
                            fListData.get(viewPager.getCurrentItem()).mDate);
                }
            });

            TextView food_date = v.findViewById(R.id.food_date);
            TextView food_lunch = v.findViewById(R.id.food_content_lunch);
            TextView food_dinner = v.findViewById(R.id.food_content_dinner);
            // For mDate "3 15", foodMonth is "3" and foodDay is "15".
            String foodMonth = (fListData.get(position).mDate.split(" "))[0]; //월
            String foodDay = (fListData.get(position).mDate.split(" "))[1]; //일

            // getWeek builds the date with nowYear, which FoodTask sets before any page exists.
            String week = getWeek(Integer.parseInt(foodMonth), Integer.parseInt(foodDay));

            if (week.equals("토")) {
                food_date.setTextColor(Color.parseColor("#0185d0")); //토요일은 파란색
            } else if (week.equals("일")) {
                food_date.setTextColor(Color.parseColor("#ce3e51")); //일요일은 빨간색
            } else {
                food_date.setTextColor(Color.BLACK);
            }

            // Renders, for example, "3월 15일 금요일".
            food_date.setText(foodMonth + "월 " + foodDay + "일 " + week + "요일");
            food_lunch.setText(fListData.get(position).mLunch);
            food_dinner.setText(fListData.get(position).mDinner);

            // A page must be added to the container before it is returned.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Converts the current time to minutes since midnight and returns the label of the meal window
     * it falls in, or "" otherwise; bounds are inclusive. Weekend windows are 480–540, 720–810 and
     * 1050–1140; weekday windows are 470–550, 700–850 and 1050–1140. A weekday at 12:30 gives 750,
     * which is weekday lunch, while a weekend at 11:50 gives 710, which returns "".
     */
    public String getFoodTime() { //음식 시간 가져오기
        Calendar cal = Calendar.getInstance();
        int curDay = cal.get(Calendar.DAY_OF_WEEK);
        int nowTime = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
        String time = "";

        if (curDay == Calendar.SUNDAY || curDay == Calendar.SATURDAY) {
            if (nowTime >= 480 && nowTime <= 540) {
                time = getString(R.string.time_morning_wk);
            } else if (nowTime >= 720 && nowTime <= 810) {
                time = getString(R.string.time_lunch_wk);
            } else if (nowTime >= 1050 && nowTime <= 1140) {
                time = getString(R.string.time_dinner_wk);
            }
        } else {
            if (nowTime >= 470 && nowTime <= 550) {
                time = getString(R.string.time_morning_wd);
            } else if (nowTime >= 700 && nowTime <= 850) {
                time = getString(R.string.time_lunch_wd);
            } else if (nowTime >= 1050 && nowTime <= 1140) {
                time = getString(R.string.time_dinner_wd);
            }
        }

        return time;
    }

    /**
     * Scrapes the weekly menu table. onPreExecute shows a spinner and works out today's page;
     * doInBackground parses rows into the local week list; onPostExecute publishes that list to
     * fListData, refreshes the pager and jumps to today.
     */
    public void FoodTask(Context context) {
        ThreadTask<String, String> mThread = new ThreadTask<String, String>() {
            ArrayList<FoodListData> week = new ArrayList<>(); // read in the background, shown in onPostExecute
            Dialog dialog; // this task's spinner; the other task may have replaced mDialog
            @Override
            protected void onPreExecute() {
                // The local copy lets onPostExecute dismiss this task's own spinner, while the
                // field lets onStop dismiss the newest one.
                dialog = mDialog = new Dialog(context);
                mDialog.setContentView(new ProgressBar(context));
                mDialog.setCancelable(true); // Back key 로 해제 설정
                mDialog.setCanceledOnTouchOutside(false); //외부 클릭으로는 종료되지 않음
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 다이얼로그 투명도
                mDialog.show(); // 프로그레스 다이얼로그 보이기

                nowYear = mCalendar.get(Calendar.YEAR);
                nowDay = mCalendar.get(Calendar.DAY_OF_WEEK);

                // Maps Monday to 0 through Sunday to 6. This index becomes the page selected after
                // loading, so rows are taken to start on Monday.
                switch (nowDay) {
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

                // The shared list stays empty until onPostExecute publishes the new week.
                fListData = new ArrayList<>();
            }
            protected String doInBackground(String params) {
                Document doc;
                try {
                    // Uses a 3-second timeout. On IOException the error is only logged, and week
                    // keeps whatever rows were parsed before it, possibly none.
                    doc = Jsoup.connect(food_url).timeout(3000).get();
                    // Each matched row is one day of the schedule.
                    Elements mealRows = doc.select("div.middleline.ofh > div.table_schedule1.ofh > table > tbody > tr");
                    for (Element elem : mealRows) {

                        String day = elem.select("th").text();
                        if (!day.contains("[") || !day.contains("]")) continue; // a header row has no [date]
                        // For example "[3월15일]" becomes "3월15일", then "3 15일", then "3 15".
                        day = day.substring(day.indexOf("["), day.indexOf("]")).replace("[", "").replace("]", "").replace("월", " ").replace("일", "");
                        // The second li is lunch. Dots, digits and parentheses are stripped, since
                        // those numbers are kept separately in no_al; "&amp;" is decoded and
                        // commas are removed. For example "rice(5.6.)" becomes "rice".
                        String lunch = elem.select("td > ul > li").eq(1).html().replaceAll("[.\\d()]", "").replace("&amp;", "&").replace(",", "");
                        lunch = lunch.replace("<br>", "\n");

                        String dinner = elem.select("td > ul > li").eq(2).html().replaceAll("[.\\d()]", "").replace("&amp;", "&").replace(",", "");
                        // Dinner keeps only the text before the first <br><br>, then its lines are
                        // split the same way as lunch.
                        dinner = dinner.split("<br><br>")[0];
                        dinner = dinner.replace("<br>", "\n");


                        // Strips Hangul from each of the three li cells, keeping digits and
                        // punctuation, and joins them with spaces; allegeDialog later pulls the
                        // numbers out of this text.
                        String no_al = elem.select("td > ul > li").eq(0).text().replaceAll("[ㄱ-힣]", "") + " ";
                        no_al += elem.select("td > ul > li").eq(1).text().replaceAll("[ㄱ-힣]", "") + " ";
                        no_al += elem.select("td > ul > li").eq(2).text().replaceAll("[ㄱ-힣]", "") + " ";
                        no_al = no_al.trim();

                        // The morning slot is left empty; the adapter shows only lunch and dinner.
                        week.add(new FoodListData(day, "", lunch, dinner, no_al));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(String result) {
                // Dismisses this task's own spinner even when mDialog now points to DormTask's.
                dialog.dismiss();
                fListData = week;
                adapter.notifyDataSetChanged();  // 완료되면 알려주기
                // Opens today's page using the dayIndex computed in onPreExecute.
                viewPager.setCurrentItem(dayIndex);
            }
        };
        mThread.execute("");   // 스레드 시작
    }

    /**
     * Fetches the resident info page with the saved cookie string and appends every table cell's
     * text to the static list. onPostExecute then fills the info views from fixed cell positions.
     */
    public void DormTask(Context context) {
        ThreadTask<String, String> mThread = new ThreadTask<String, String>() {
            Dialog dialog; // this task's spinner; the other task may have replaced mDialog
            @Override
            protected void onPreExecute() {
                dialog = mDialog = new Dialog(context);
                mDialog.setContentView(new ProgressBar(context));
                mDialog.setCancelable(true); // Back key 로 해제 설정
                mDialog.setCanceledOnTouchOutside(false); //외부 클릭으로는 종료되지 않음
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 다이얼로그 투명도
                mDialog.show(); // 프로그레스 다이얼로그 보이기
            }

            protected String doInBackground(String params) {
                Document doc;
                try {
                    // The request is sent only when logged in; otherwise list stays empty and no
                    // views change.
                    if (isLogin) {
                        // Browser-like User-Agent and Accept headers go out with the cookie
                        // string, using a 2-second timeout.
                        String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.186 Safari/537.36";
                        String mAccept = "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8";

                        doc = Jsoup.connect(dormUrl)
                                .userAgent(userAgent)
                                .header("Accept", mAccept)
                                .header("Accept-Encoding", "gzip, deflate, br")
                                .header("Cookie", cookies)
                                .timeout(2000).get();

                        Elements infoCells = doc.select("div.middleline table tbody > tr > td");

                        for (Element elem : infoCells) {
                            // Cells are appended in page order and list is not cleared here;
                            // onResume starts this task only when list is empty.
                            list.add(elem.text());
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(String result) {
                dialog.dismiss();
                if (list.size() != 0) {
                    // With 6 to 10 cells, the views get name, number, college, subject, major and
                    // dorm, plus the meal entry at index 6 when present. Six cells leave stuFood
                    // as "", while seven set it to list.get(6). With fewer than 6 cells, only
                    // name, number and dorm (index 2) are shown. With 11 or more, the views are
                    // left as they were.
                    if (list.size() >= 6 && list.size() < 11) {
                        stuName.setText(list.get(0));
                        stuNumber.setText("(" + list.get(1) + ")");
                        stuUniv.setText(list.get(2));
                        stuSubj.setText(list.get(3));
                        // An empty major cell gives "" rather than a bare " 전공".
                        stuMajor.setText(list.get(4).length() != 0 ? list.get(4) + " 전공" : "");
                        stuDorm.setText(list.get(5));
                        stuFood.setText(list.size() > 6 ? list.get(6) : "");
                    } else if (list.size() < 6) {
                        stuName.setText(list.get(0));
                        stuNumber.setText("(" + list.get(1) + ")");
                        stuUniv.setText("");
                        stuSubj.setText("");
                        stuMajor.setText("");
                        stuDorm.setText(list.get(2));
                        stuFood.setText("");
                    }
                }
            }
        };
        mThread.execute("");   // 스레드 시작
    }


    /**
     * Sets a calendar to nowYear, the 1-based month minus one and the day, then returns the
     * one-character Korean weekday name for that date.
     */
    private String getWeek(int month, int day) {
        Calendar mCal = Calendar.getInstance();

        mCal.set(nowYear, month - 1, day);

        switch (mCal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return "일";
            case Calendar.MONDAY:
                return "월";
            case Calendar.TUESDAY:
                return "화";
            case Calendar.WEDNESDAY:
                return "수";
            case Calendar.THURSDAY:
                return "목";
            case Calendar.FRIDAY:
                return "금";
            case Calendar.SATURDAY:
                return "토";
        }
        return null;
    }

}
