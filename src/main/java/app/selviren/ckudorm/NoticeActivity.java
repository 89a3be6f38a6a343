/*
 * Shows the dormitory notice board as a tappable list of titles and opens the chosen notice in a
 * browser. onCreate binds an ArrayAdapter to the titles list and then starts NoticeTask.
 * NoticeTask shows a progress dialog, fetches and parses the board page with Jsoup, and in
 * onPostExecute appends the parsed titles and links to the two activity lists before telling the
 * adapter to redraw. titles and urls are filled together, so position N in the list view maps to
 * urls.get(N) when an item is tapped. The shared mDialog field lets onStop close the progress
 * dialog if the activity stops while loading.
 */
package app.selviren.ckudorm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NoticeActivity extends AppCompatActivity {

    ListView notList;
    /**
     * Backed by the titles list itself, so adding to titles and then calling notifyDataSetChanged
     * is how new rows appear.
     */
    ArrayAdapter adapter;
    private Dialog mDialog;
    String notice_url = "https://dorm.cku.ac.kr/board/?id=notice";

    /**
     * Parallel to urls: each parsed board row adds exactly one entry to both lists, keeping their
     * indexes aligned.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> urls = new ArrayList<>();

    @Override
    protected void onStop() {
        super.onStop();
        // mDialog is null until NoticeTask's onPreExecute has run, hence the check.
        if ( mDialog != null){
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notList = findViewById(R.id.listView);
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, titles);
        notList.setAdapter(adapter);
        notList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dorm.cku.ac.kr"+urls.get(position)));
                startActivity(intent);
            }
        });

        // Runs once per onCreate; results are appended to titles and urls with addAll rather than
        // replacing them.
        NoticeTask(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notice_menu, menu);
        return true;
    }

    //여기서 커스텀 메뉴와 관련된 작업을 한다.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            //moren 항목이 선택되었을 때
            case R.id.moren:

                // Opens the whole notice board, the same address as notice_url, outside the app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dorm.cku.ac.kr/board/?id=notice"));
                startActivity(intent);
                break;

            //그 외의 항목이 선택되었을 때
            default:
                //super의 onOptionsItemSelected() 결과를 반환한다. 특별한 수정이 없다면 이렇게 super의 메소드를 호출하여 반환하면 디폴트 동작을 수행한다.
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the menu event as handled so it is not passed on to the superclass.
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    public void NoticeTask(final Context context){
        new ThreadTask<String, String>() {
            // Kept on the task object so doInBackground never touches the adapter's list; the rows
            // reach titles and urls only in onPostExecute.
            ArrayList<String> pageTitles = new ArrayList<>(), pageUrls = new ArrayList<>(); // read in the background, shown in onPostExecute

            @Override
            protected void onPreExecute() {
                // The dialog holds only a ProgressBar on a transparent window and ignores back
                // presses and outside touches, so it stays until onPostExecute or onStop dismisses
                // it.
                mDialog = new Dialog(context);
                mDialog.setContentView(new ProgressBar(context));
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.show();
            }

            @Override
            protected String doInBackground(String _url) {
                try {

                    SSLConnect ssl = new SSLConnect();
                    int connectTimeout = 1000;
                    int readTimeout = 1000;
                    // postHttps is called with 1000 ms connect and read timeouts before the Jsoup
                    // fetch; its result is not used here.
                    ssl.postHttps(notice_url,connectTimeout,readTimeout );

                    // Jsoup is given a 2000 ms timeout and browser-like Accept and User-Agent
                    // headers for this request.
                    Document doc = Jsoup.connect(notice_url)
                            .timeout(2000)
                            .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3")
                            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.80 Safari/537.36")
                            .get();

                    // Each matching tr is one row of the board's list table.
                    Elements items = doc.select("div.margin_t_20.margin_b_20.table_listA > table > tbody > tr");

                    for (Element item : items) {

                        // Pinned rows carry the literal text "[공지]" in their first cell, so a
                        // pinned row whose link reads "Water outage" becomes "[공지] Water outage";
                        // other rows keep the bare link text.
                        if(item.select("td").get(0).text().equals("[공지]")){
                            pageTitles.add("[공지] "+item.select("td > a").text());
                        }else{
                            pageTitles.add(item.select("td > a").text());
                        }
                        // Added for every row, pinned or not, so pageUrls always stays the same
                        // length as pageTitles.
                        pageUrls.add(item.select("td > a").attr("href"));

                    }

                } catch (IOException e) {
                    // The exception is only printed and the method returns normally, keeping any
                    // rows parsed before the failure.
                    e.printStackTrace();
                }
                // The return value is ignored; onPostExecute reads the task's own lists instead.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // The dialog is closed first, whether or not any rows were parsed.
                mDialog.dismiss();
                titles.addAll(pageTitles);
                urls.addAll(pageUrls);
                adapter.notifyDataSetChanged();
            }

        }.execute("");
    }
}
