/*
 * Lists notices from one of two pages of the site, chosen by the "type" extra of the launching
 * intent. The list saved earlier in MySqlite is shown at once. A background thread then fetches
 * the page with Jsoup, picks a nested table by a fixed CSS path and turns each non-blank row into
 * a LatestNewsModel holding the row text and a link. Back on the main thread, a non-empty result
 * replaces the shown list and the saved copy. An empty result, which includes any fetch or parse
 * failure, leaves the saved list on screen.
 */
package zalravo.in.rguhs.ui.activities;

import zalravo.in.rguhs.R;
import zalravo.in.rguhs.adapters.LatestNewsAdapter;
import zalravo.in.rguhs.models.LatestNewsModel;
import zalravo.in.rguhs.utilities.MySqlite;
import zalravo.in.rguhs.utilities.Utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NotificationsActivity extends AppCompatActivity {

    private RecyclerView latestNewsRecyclerView;
    private LatestNewsAdapter latestNewsAdapter;
    View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        progressBar = findViewById(R.id.progress_bar);
        latestNewsRecyclerView = findViewById(R.id.latestnews_recyclerview);
        // The caller must pass "type". With no extra the value is null, and the equalsIgnoreCase
        // call below throws.
        String notificationType = getIntent().getStringExtra("type");
        if(notificationType.equalsIgnoreCase("notifications")){
            setToolbar("Notifications / Circulars");
            getNotifications();
        }else if(notificationType.equalsIgnoreCase("exam")){
            setToolbar("Exam Notifications");
            getExamNotifications();
        }else {
            // Any other type only sets an error title. Nothing is loaded and no progress bar is
            // shown.
            setToolbar("Error in loading...");
        }
    }

    private void getExamNotifications() {
        progressBar.setVisibility(View.VISIBLE);
        // The saved list is shown right away, so something is on screen before the network request
        // finishes.
        latestNewsAdapter = new LatestNewsAdapter(NotificationsActivity.this, MySqlite.getExamNotifications());
        latestNewsRecyclerView.setDrawingCacheEnabled(true);
        latestNewsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        latestNewsRecyclerView.setAdapter(latestNewsAdapter);

        // The page is fetched off the main thread, because Android does not allow network calls on
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LatestNewsModel> latestNewsModels = new ArrayList<>();
                try {
                    Document document = Jsoup.connect(Utils.getSiteUrl() + "/examination_section_rguhs_26.html")
                            .get();
                    // If the page layout no longer matches this path, get(0) throws. The catch
                    // below then logs it, and the saved list stays.
                    Elements tableBodies=document.select("body > table > tbody > tr:nth-child(7) > td > table > tbody > tr:nth-child(2) > td:nth-child(2) > table > tbody > tr > td > table > tbody > tr:nth-child(4) > td > table > tbody");
                    Elements rows=tableBodies.get(0).getElementsByTag("tr");

                    for(Element element : rows){
                        if(TextUtils.isEmpty(element.text()))
                            continue;
                        LatestNewsModel latestNewsModel = new LatestNewsModel();
                        latestNewsModel.setTitle(element.text());
                        // Takes the href of the first link in the row that has one, or "" if there
                        // is none. The link is stored as written, relative or absolute.
                        latestNewsModel.setUrl(element.getElementsByTag("a").attr("href"));
                        // An empty image URL hides the adapter's "new" badge for every scraped
                        // item.
                        latestNewsModel.setImageUrl("");
                        latestNewsModels.add(latestNewsModel);
                    }
                }catch (Exception e){
                    // Rows added before the exception remain in the list, so a fetch that fails
                    // part way through still shows and saves those rows.
                    Log.e("Thread", "Exception", e);
                }
                // View and adapter changes must run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh adapter is built, not the old one updated, so the new list fully
                        // replaces the saved one on screen.
                        if(latestNewsModels.size()>0) {
                            latestNewsAdapter = new LatestNewsAdapter(NotificationsActivity.this, latestNewsModels);
                            latestNewsRecyclerView.setDrawingCacheEnabled(true);
                            latestNewsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                            latestNewsRecyclerView.setAdapter(latestNewsAdapter);
                            // The exam page keeps its own cache, apart from the notifications page.
                            MySqlite.setExamNotifications(latestNewsModels);
                        }
                        // The progress bar is hidden whether or not any rows were found.
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * The toolbar's up arrow closes this screen.
     */
    private void setToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Works the same way as getExamNotifications, but with a different page, a different saved
     * list, and a table path that differs only in its final row index.
     */
    private void getNotifications() {
        progressBar.setVisibility(View.VISIBLE);

        latestNewsAdapter = new LatestNewsAdapter(NotificationsActivity.this, MySqlite.getLatestNews());
        latestNewsRecyclerView.setDrawingCacheEnabled(true);
        latestNewsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        latestNewsRecyclerView.setAdapter(latestNewsAdapter);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LatestNewsModel> latestNewsModels = new ArrayList<>();
                try {
                    Document document = Jsoup.connect(Utils.getSiteUrl() + "/notification_circulars_rguhs.html")
                            .get();
                    Elements tableBodies=document.select("body > table > tbody > tr:nth-child(7) > td > table > tbody > tr:nth-child(2) > td:nth-child(2) > table > tbody > tr > td > table > tbody > tr:nth-child(2) > td > table > tbody");
                    Elements rows=tableBodies.get(0).getElementsByTag("tr");

                    for(Element element : rows){
                        if(TextUtils.isEmpty(element.text()))
                            continue;
                        LatestNewsModel latestNewsModel = new LatestNewsModel();
                        latestNewsModel.setTitle(element.text());
                        latestNewsModel.setUrl(element.getElementsByTag("a").attr("href"));
                        latestNewsModel.setImageUrl("");
                        latestNewsModels.add(latestNewsModel);
                    }
                }catch (Exception e){
                    Log.e("Thread", "Exception", e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(latestNewsModels.size()>0) {
                            latestNewsAdapter = new LatestNewsAdapter(NotificationsActivity.this, latestNewsModels);
                            latestNewsRecyclerView.setDrawingCacheEnabled(true);
                            latestNewsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                            latestNewsRecyclerView.setAdapter(latestNewsAdapter);
                            // This saved list belongs to the notifications page only. The exam
                            // page keeps its own.
                            MySqlite.setLatestNews(latestNewsModels);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }
}
