/*
 * Lists the signed-in resident's merit and demerit point records and shows their total in the
 * action bar. The session cookie and student name arrive as intent extras, and onCreate shows the
 * name as the subtitle before running ScoreTask. ScoreTask fetches the points page and turns every
 * table row, plus the rows of each linked page, into ListData objects, and it also reads the
 * total. onPostExecute swaps mListData for the new rows and refreshes ListAdapter, whose getView
 * turns each record into a colored row; the subtitle is then replaced by the total.
 * Swipe-to-refresh reruns the same task.
 */
package app.selviren.ckudorm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ScoreListActivity extends AppCompatActivity{

    private ListView listView;
    private Dialog mDialog;
    /**
     * cookies holds the session cookie from the "cookie" extra and is sent as the Cookie header on
     * every page request ScoreTask makes.
     */
    String score_url = "https://dorm.cku.ac.kr/mypage/?code=070300", cookies;
    SwipeRefreshLayout swipe;
    /**
     * Replaced as a whole by each successful load rather than changed in place; ListAdapter reads
     * this field on every call, so it always sees the current list.
     */
    ArrayList<ListData> mListData = new ArrayList<>();
    ListAdapter listAdapter = null;

    @Override
    protected void onStop() {
        super.onStop();
        if ( mDialog != null){
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_list);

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
                ScoreTask(ScoreListActivity.this);
                // The swipe spinner is hidden right away; the progress dialog opened by ScoreTask
                // shows the loading state instead.
                swipe.setRefreshing(false);
            }
        });

        // Has to be set before ScoreTask starts, since doInBackground reads it for each request.
        cookies = getIntent().getStringExtra("cookie");
        ScoreTask(this);

        // Overwritten with the point total once a load returns rows.
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("stuName"));
    }

    /**
     * Builds a non-cancelable alert with a single 확인 button; show() is posted to the main looper,
     * so the dialog appears on the UI thread whichever thread calls this.
     */
    public void makeDialog(String title, String message){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);

        alert.setCancelable(false);
        alert.setPositiveButton("확인", null);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                alert.show();
            }
        });
    }

    /**
     * Holds a row's child views in the row's tag so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        public TextView mDiv,mDate;
        public TextView mContent;
        public ImageView mImg, mThumb;
    }

    /**
     * One record: mDiv is the raw point cell, which holds the kind and the number, mContent is the
     * reason and mDate is the date cell.
     */
    public class ListData {
        public String mDiv;
        public String mContent;
        public String mDate;

        public ListData(String mDiv, String mContent, String mDate) {
            this.mDiv = mDiv;
            this.mContent = mContent;
            this.mDate = mDate;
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a new row only when no recycled view is offered; otherwise it reuses the
            // holder stored with setTag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.socre_list_item, null);

                holder.mImg = convertView.findViewById(R.id.imageView);
                holder.mThumb = convertView.findViewById(R.id.thumbIcon);
                holder.mDiv = convertView.findViewById(R.id.scoreText);

                holder.mContent = convertView.findViewById(R.id.textContent);
                holder.mContent.setSelected(true);
                holder.mDate = convertView.findViewById(R.id.textDate);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListData mData = mListData.get(position);

            holder.mContent.setText(mData.mContent);
            holder.mDate.setText(mData.mDate);
            // Every non-digit is stripped, so a cell of "상점 3" shows as "3점" and the fixed
            // empty-table row "0" shows as "0점".
            holder.mDiv.setText(mData.mDiv.replaceAll("[^0-9]","")+"점");

            // Blue styling for records containing 상점 and red for 벌점; the check uses the raw cell,
            // before the digits were extracted.
            if(mData.mDiv.contains("상점")) {
                holder.mImg.setImageResource(R.drawable.shape_p);
                holder.mThumb.setImageResource(R.drawable.thumb_up);
                holder.mDiv.setTextColor(Color.parseColor("#2196f3"));
            }
            else if(mData.mDiv.contains("벌점")){
                holder.mImg.setImageResource(R.drawable.shape_m);
                holder.mThumb.setImageResource(R.drawable.thumb_down);
                holder.mDiv.setTextColor(Color.parseColor("#ff5252"));
            }
            return convertView;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void ScoreTask(final Context context){
        // A one-element array, so the anonymous task can write the total that onPostExecute later
        // reads.
        final int[] total = {0};

        new ThreadTask<String, String>() {
            // Created fresh in onPreExecute, so each run, including a swipe refresh, starts from
            // an empty list.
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
                    // Called with 1000 ms timeouts before the page is read; its result is not
                    // used.
                    ssl.postHttps(score_url,connectTimeout,readTimeout );

                    Document doc = Jsoup.connect(score_url)
                            .header("Cookie", cookies)
                            .get();

                    // Each tr is one record; cells 2, 3 and 4 are read as the date, the point text
                    // and the reason.
                    Elements item = doc.select("div.middleline table > tbody > tr");
                    // Links to the other pages of the same list; each one is fetched in turn
                    // below.
                    Elements pageLinks = doc.select("div.list_page.bfont.oth > a");

                    // An empty table yields one fixed row, which also keeps rows non-empty so
                    // onPostExecute still replaces the list.
                    if(item.isEmpty()){
                        rows.add(new ListData("0","-", "20XX.XX.XX"));

                    }else{

                        for (Element i : item){
                            // get throws if a row has fewer than five cells; the broad catch below
                            // then ends the parse with the rows read so far.
                            String div = i.select("td").get(3).text();
                            String content = i.select("td").get(4).text();
                            String date = i.select("td").get(2).text();
                            rows.add(new ListData(div, content, date));
                        }

                        for (Element link : pageLinks){

                            // The href is appended to the site origin and fetched with the same
                            // cookie.
                            Document doc2 = Jsoup.connect("https://dorm.cku.ac.kr"+link.attr("href"))
                                    .header("Cookie", cookies)
                                    .get();

                            Elements item2 = doc2.select("div.middleline table > tbody > tr");

                            for (Element i : item2){

                                // For each row of a linked page a view POST is sent with
                                // registrationNo, seq and mode=view; the response is discarded and
                                // the row is built from the list page cells.
                                Jsoup.connect("https://dorm.cku.ac.kr"+link.attr("href"))
                                        .header("Cookie", cookies)
                                        .header("Accept-Encoding", "gzip, deflate, br")
                                        .header("Accept-Language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7,tr;q=0.6")
                                        .data("registrationNo", item2.select("td > form > input[name=registrationNo]").attr("value"))
                                        .data("seq", item2.select("td > form > input[name=seq]").attr("value"))
                                        .data("mode", "view")
                                        .post();

                                String div = i.select("td").get(3).text();
                                String content = i.select("td").get(4).text();
                                String date = i.select("td").get(2).text();

                                rows.add(new ListData(div, content, date));
                            }
                        }

                        // A non-numeric total throws NumberFormatException, which the catch below
                        // absorbs, leaving the total at 0 while keeping the parsed rows.
                        total[0] = Integer.parseInt(doc.select("div#pointX > dl.t > dd").text());
                    }

                } catch (Exception e) {
                    // Catching Exception makes network errors, short rows and a bad total all end
                    // the same way, with the rows collected up to that point.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                mDialog.dismiss();
                // An empty result leaves the current list and subtitle untouched, so a failed
                // refresh keeps the old data on screen.
                if(rows.size() != 0) {
                    mListData = rows;
                    listAdapter.notifyDataSetChanged();
                    // Rebinds the same adapter so the list view redraws against the newly assigned
                    // mListData.
                    listView.setAdapter(listAdapter);

                    if(getSupportActionBar() != null)
                        getSupportActionBar().setSubtitle("총 "+total[0]+"점");
                }
            }
        }.execute("");
    }
}
