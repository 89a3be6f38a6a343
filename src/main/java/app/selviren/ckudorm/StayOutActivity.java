/*
 * Lists the resident's overnight-leave requests with their period, reason, request date and
 * approval state, and links to the screen for filing a new one. StayOutTask uses the session
 * cookie from the intent to read the first list page and every linked page. For each row it also
 * POSTs a view request for that record and takes the reason from the detail page it gets back.
 * onPostExecute swaps mListData for the gathered rows and refreshes ListAdapter, whose getView
 * picks the shape and icon from the status text. Swipe-to-refresh reruns the task, and the stay
 * menu item opens WriteStayoutActivity with the same cookie.
 */
package app.selviren.ckudorm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StayOutActivity extends AppCompatActivity{

    private ListView listView;
    private Dialog mDialog;
    /**
     * cookies comes from the "cookie" extra; it is sent with every request here and also forwarded
     * to WriteStayoutActivity.
     */
    String stay_url = "https://dorm.cku.ac.kr/mypage/?code=070200", cookies;
    SwipeRefreshLayout swipe;
    /**
     * Replaced as a whole by each load that returns rows; ListAdapter always reads the current
     * field.
     */
    ArrayList<ListData> mListData = new ArrayList<>();
    ListAdapter listAdapter = null;

    @Override
    protected void onStop() {
        super.onStop();
        // mDialog stays null until StayOutTask's onPreExecute runs.
        if ( mDialog != null){
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_out);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.listView);
        listView.setFastScrollEnabled(true);
        listAdapter = new ListAdapter(this);
        listView.setAdapter(listAdapter);

        swipe=findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                StayOutTask(StayOutActivity.this);
                // The swipe spinner is hidden at once, and the task's progress dialog covers the
                // loading.
                swipe.setRefreshing(false);
            }
        });

        // Has to be read before StayOutTask starts, because every request in doInBackground sends
        // it.
        cookies = getIntent().getStringExtra("cookie");
        StayOutTask(this);

        getSupportActionBar().setSubtitle(getIntent().getStringExtra("stuName"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stayout_menu, menu);
        return true;
    }

    //여기서 커스텀 메뉴와 관련된 작업을 한다.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            //stay 항목이 선택되었을 때
            case R.id.stay:

                // Passes the cookie on so the new screen keeps working within the same session.
                Intent intent = new Intent(this, WriteStayoutActivity.class);
                intent.putExtra("cookie",cookies);
                startActivity(intent);

                break;

            //그 외의 항목이 선택되었을 때
            default:
                //super의 onOptionsItemSelected() 결과를 반환한다. 특별한 수정이 없다면 이렇게 super의 메소드를 호출하여 반환하면 디폴트 동작을 수행한다.
                return super.onOptionsItemSelected(item);
        }
        // Marks the handled stay item as consumed.
        return true;
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView mDiv, mDate, mStatus;
        public TextView mContent;
        public ImageView mImg, mIcon;
    }

    /**
     * mDiv holds the leave period, mContent the reason taken from the detail page, mDate the
     * request date and mStatus the approval text.
     */
    public class ListData {
        public String mDiv;
        public String mContent;
        public String mDate;
        public String mStatus;

        public ListData(String mDiv, String mContent, String mDate, String mStatus) {
            this.mDiv = mDiv;
            this.mContent = mContent;
            this.mDate = mDate;
            this.mStatus = mStatus;
        }
    }

    public class ListAdapter extends BaseAdapter {
        private Context mContext = null;

        public ListAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {

            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled row is offered; otherwise it reuses the stored
            // holder.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item, null);

                holder.mImg = convertView.findViewById(R.id.imageView);
                holder.mIcon = convertView.findViewById(R.id.checkIcon);
                holder.mDiv = convertView.findViewById(R.id.textContent);
                holder.mDiv.setSelected(true);
                holder.mContent = convertView.findViewById(R.id.dormText);
                holder.mDate = convertView.findViewById(R.id.textDate);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListData mData = mListData.get(position);

            // Labels are prefixed here, so a period cell of "-" shows as "기간 : -".
            holder.mDiv.setText("기간 : "+mData.mDiv);
            holder.mContent.setText(mData.mContent);
            holder.mDate.setText("신청일 : "+mData.mDate);

            // The status is checked in order: text containing 승인 gets the done shape and icon,
            // then 거절 or 반려 get the cancel ones, and anything else, including "-", gets the
            // waiting ones.
            if(mData.mStatus.contains("승인")){
                holder.mImg.setImageResource(R.drawable.shape_done);
                holder.mIcon.setImageResource(R.drawable.done);
            }else if(mData.mStatus.contains("거절") || mData.mStatus.contains("반려")){
                holder.mImg.setImageResource(R.drawable.shape_cancel);
                holder.mIcon.setImageResource(R.drawable.cancel);
            }else{
                holder.mImg.setImageResource(R.drawable.shape_waiting);
                holder.mIcon.setImageResource(R.drawable.waiting);
            }

            return convertView;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void StayOutTask(final Context context){
        new ThreadTask<String, String>() {
            // Created fresh in onPreExecute, so every run starts empty.
            ArrayList<ListData> rows; // read in the background, shown in onPostExecute

            @Override
            protected void onPreExecute() {
                mDialog = new Dialog(context);
                mDialog.setContentView(new ProgressBar(context));
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.show();
                rows = new ArrayList<>();
            }

            @Override
            protected String doInBackground(String _url) {
                try {

                    SSLConnect ssl = new SSLConnect();
                    int connectTimeout = 1000;
                    int readTimeout = 1000;
                    // Called with 1000 ms timeouts before the list page is read; its result is not
                    // used.
                    ssl.postHttps(stay_url,connectTimeout,readTimeout );


                    Document doc = Jsoup.connect(stay_url)
                            .header("Cookie", cookies)
                            .get();

                    // Each tr is one request row; cells 2, 3 and 4 are the period, request date
                    // and status.
                    Elements item = doc.select("div.middleline table > tbody > tr");
                    Elements pageLinks = doc.select("div.list_page.bfont.oth > a");

                    // With no rows at all, the else branch below adds a single fixed row instead.
                    if(!item.isEmpty()){

                        for (Element i : item){

                            // POSTing the row's registrationNo and seq with mode=view to the list
                            // address returns that record's detail page; this happens before the
                            // cell count is checked.
                            Document doc3 = Jsoup.connect(stay_url)
                                    .header("Cookie", cookies)
                                    .header("Accept-Encoding", "gzip, deflate, br")
                                    .header("Accept-Language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7,tr;q=0.6")
                                    .data("registrationNo", i.select("td > form > input[name=registrationNo]").attr("value"))
                                    .data("seq", i.select("td > form > input[name=seq]").attr("value"))
                                    .data("mode", "view")
                                    .post();

                            // A row with fewer than five cells is taken as the board's no-records
                            // row and shown as 외박신청 내역 없음, which gets the waiting icon because its
                            // status is "-".
                            if(i.select("td").size() < 5){
                                rows.add(new ListData("-","외박신청 내역 없음","-","-"));
                            } else {
                                String div = i.select("td").get(2).text();
                                // The reason is the text of the fourth row, index 3, of the detail
                                // page's table.
                                String content = doc3.select("div.table_view1 > table > tbody > tr").get(3).select("td").text();
                                String date = i.select("td").get(3).text();
                                String status = i.select("td").get(4).text();
                                rows.add(new ListData(div,content,date,status));
                            }

                        }

                        // Each linked page is fetched with the cookie and its rows are handled
                        // like those of the first page.
                        for (Element link : pageLinks){

                            Document doc2 = Jsoup.connect("https://dorm.cku.ac.kr"+link.attr("href"))
                                    .header("Cookie", cookies)
                                    .get();

                            Elements item2 = doc2.select("div.middleline table > tbody > tr");

                            for (Element i : item2){

                                // Same view POST as above, but sent to the linked page's address.
                                Document doc3 = Jsoup.connect("https://dorm.cku.ac.kr"+link.attr("href"))
                                        .header("Cookie", cookies)
                                        .header("Accept-Encoding", "gzip, deflate, br")
                                        .header("Accept-Language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7,tr;q=0.6")
                                        .data("registrationNo", i.select("td > form > input[name=registrationNo]").attr("value"))
                                        .data("seq", i.select("td > form > input[name=seq]").attr("value"))
                                        .data("mode", "view")
                                        .post();

                                // Rows on linked pages are read without the five-cell check used
                                // on the first page.
                                String div = i.select("td").get(2).text();
                                String content = doc3.select("div.table_view1 > table > tbody > tr").get(3).select("td").text();
                                String date = i.select("td").get(3).text();
                                String status = i.select("td").get(4).text();
                                rows.add(new ListData(div,content,date,status));
                            }
                        }

                    }else{
                        // Shown as period "-", date "20XX.XX.XX" and the waiting icon.
                        rows.add(new ListData("-","-", "20XX.XX.XX","-"));
                    }

                } catch (IOException e) {
                    // Only IOException is caught here; rows gathered before it remain in rows.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                mDialog.dismiss();
                // An empty result keeps the previous list on screen.
                if(rows.size() != 0) {
                    mListData = rows;
                    listAdapter.notifyDataSetChanged();
                    // Rebinds the adapter so the view redraws against the new mListData.
                    listView.setAdapter(listAdapter);
                }
            }
        }.execute("");
    }
}
