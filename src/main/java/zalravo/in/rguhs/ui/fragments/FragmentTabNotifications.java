/*
 * Shows a notifications tab with an ad image carousel from Firebase and a list of latest news
 * scraped from the page at Utils.getSiteUrl(). On view creation, init binds the views,
 * getCarouselData reads ADS/ADS_TO_SHOW once ordered by sort, keeps the visible ads and hands them
 * to the carousel, whose image listener loads each image with Glide. For clickable ads, that
 * listener also opens a link and counts the click in a transaction. getLatestNews first fills the
 * list from MySqlite and the sync label from shared preferences, then fetches and parses the page
 * on a background thread. When at least one item is found, it replaces the list, stores it back
 * and records a new sync time.
 */
package zalravo.in.rguhs.ui.fragments;

import zalravo.in.rguhs.R;
import zalravo.in.rguhs.adapters.LatestNewsAdapter;
import zalravo.in.rguhs.models.CustomAds;
import zalravo.in.rguhs.models.LatestNewsModel;
import zalravo.in.rguhs.ui.activities.WebActivity;
import zalravo.in.rguhs.utilities.MySharedPref;
import zalravo.in.rguhs.utilities.MySqlite;
import zalravo.in.rguhs.utilities.Utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FragmentTabNotifications extends Fragment {

    private View view;
    private ProgressBar progressBar;
    private TextView lastUpdateTextView;
    private RecyclerView latestNewsRecyclerView;
    private LatestNewsAdapter latestNewsAdapter;
    private CarouselView carouselView;
    public FragmentTabNotifications() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tab_notifications, container, false);
    }
    @Override
    public void onViewCreated(View fragView, Bundle savedInstanceState) {
        super.onViewCreated(fragView, savedInstanceState);
        // init reads every view through this field, so it must be assigned before init
        // runs.
        this.view = fragView;

        // init must come first since both loaders use its views; the carousel read and the news
        // fetch then run independently of each other.
        init();
        getCarouselData();
        getLatestNews();
    }

    private void init() {
        carouselView = view.findViewById(R.id.carousel_view);


        lastUpdateTextView = view.findViewById(R.id.lastUpdateTextView);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        latestNewsRecyclerView = view.findViewById(R.id.latestnews_recyclerview);
    }

    private void getCarouselData(){
        DatabaseReference adsToShowRef = FirebaseDatabase.getInstance().getReference().child("ADS").child("ADS_TO_SHOW");
        // keepSynced keeps the local copy of this node updated, so the single read below can be
        // answered from the local cache as well as the server.
        adsToShowRef.keepSynced(true);
        // Ordering by the sort child makes the snapshot's children iterate in ascending sort
        // value, which becomes the page order of the carousel.
        adsToShowRef.orderByChild("sort").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<CustomAds> adsList = new ArrayList<>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Log.d("ADS",String.valueOf(postSnapshot));
                    CustomAds ads = postSnapshot.getValue(CustomAds.class);
                    // Only ads whose visibility value passes Utils.isTrue are kept, and the kept
                    // list's order and size define the carousel pages.
                    if(Utils.isTrue(ads.getVisibility())){
                        adsList.add(ads);
                    }
                }

                // Called even when no ad is kept, which sets the page count to zero.
                setCarouselData(adsList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * The image listener captures this list and indexes it by page position, so the page count set
     * below has to equal the list size.
     */
    private void setCarouselData(ArrayList<CustomAds> customAdsArrayList){

        ImageListener imageListener = new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {

                // Position runs from 0 to size-1 because the page count is the list size.
                CustomAds singleCustomAds = customAdsArrayList.get(position);
                // DiskCacheStrategy.DATA caches the downloaded source data on disk, and the
                // placeholder is shown until the image cross-fades in.
                Glide.with(getContext()).load(singleCustomAds.getImg_url())
                        .placeholder(R.drawable.ic_baseline_image_place_holder_24)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transition(DrawableTransitionOptions.withCrossFade()).into(imageView);

                // FIT_XY stretches the image to fill the view in both directions, ignoring its
                // aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // Only ads whose onclick value passes Utils.isTrue get a click handler; the others
                // are image-only.
                if(Utils.isTrue(singleCustomAds.getOnclick())){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // redirect_to is compared case-insensitively; "web" with is_internal
                            // true opens WebActivity titled "RGUHS", and "web" otherwise hands the
                            // URL to the system with ACTION_VIEW.
                            if(singleCustomAds.getRedirect_to()!=null){
                                if(singleCustomAds.getRedirect_to().equalsIgnoreCase("web")){
                                    if(Utils.isTrue(singleCustomAds.getIs_internal())){
                                        if(singleCustomAds.getRedirect_url()!=null){
                                            loadWebActivity("RGUHS",singleCustomAds.getRedirect_url());
                                        }
                                    }else{
                                        Intent viewIntent =
                                                new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(singleCustomAds.getRedirect_url()));
                                        startActivity(viewIntent);
                                    }

                                }else if(singleCustomAds.getRedirect_to().equalsIgnoreCase("app")){
                                    // in-app redirects are not handled
                                }
                            }

                            // The click is counted on every tap, including when redirect_to is
                            // null or "app" and nothing opens.
                            DatabaseReference adsClickRef = FirebaseDatabase.getInstance().getReference().child("ADS").child("ADS_CLICK");
                            // The counter is keyed by ad id, and runTransaction reruns
                            // doTransaction if the stored value changed concurrently, so taps from
                            // different devices each add one.
                            adsClickRef.child(singleCustomAds.getId()).runTransaction(new Transaction.Handler() {
                                @Override
                                public Transaction.Result doTransaction(MutableData mutableData) {
                                    // A null value means no click has been recorded yet, so the
                                    // count starts at 1; otherwise, for example, 41 becomes 42
                                    // (Firebase returns whole numbers as Long).
                                    if (mutableData.getValue() == null) {
                                        mutableData.setValue(1L);
                                    } else {
                                        mutableData.setValue((Long) mutableData.getValue() + 1L);
                                    }
                                    return Transaction.success(mutableData);
                                }
                                @Override
                                public void onComplete(DatabaseError databaseError, boolean committed,
                                                       DataSnapshot dataSnapshot) {
                                }
                            });
                        }
                    });
                }

            }

        };
        // setClipToOutline clips the carousel's content to the view's outline shape.
        carouselView.setClipToOutline(true);
        carouselView.setImageListener(imageListener);
        // Setting the page count after the listener lets the carousel request images through it
        // for every page.
        carouselView.setPageCount(customAdsArrayList.size());
    }



    /**
     * The title and URL travel to WebActivity as intent extras under the keys "title" and "url".
     */
    private void loadWebActivity(String title, String url){
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    private void getLatestNews() {
        // A null value means no successful sync has been stored yet, so the label reads
        // "Updating..." until a fetch succeeds.
        String lastupdatedon = MySharedPref.getData(getActivity(), "SharedPref_App", "Field_LastUpdatedOn");
        if(lastupdatedon==null){
            lastUpdateTextView.setText("Updating...");
        }else{
            lastUpdateTextView.setText("Last synced on: "+lastupdatedon);
        }

        // The bar stays visible until the UI-thread runnable at the end of the fetch hides it.
        progressBar.setVisibility(View.VISIBLE);

        // The stored notifications are shown at once, so the list has content while the network
        // fetch runs.
        latestNewsAdapter = new LatestNewsAdapter(getActivity(), MySqlite.getNotifications());
        latestNewsRecyclerView.setDrawingCacheEnabled(true);
        latestNewsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        latestNewsRecyclerView.setAdapter(latestNewsAdapter);

        // The fetch runs on a separate thread because Android disallows network access on the main
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LatestNewsModel> latestList = new ArrayList<>();
                Document doc = null;
                try {
                    doc = Jsoup.connect(Utils.getSiteUrl()).get();
                    // Each element with class n12n is a candidate news row on the fetched page.
                    Elements elements = doc.getElementsByClass("n12n");
                    Log.d("n12n", String.valueOf(elements));
                    for (Element s : elements) {
                        // A row is kept only when the first td carrying a bgcolor attribute has
                        // the value #FFFFFF; text() joins the text of all its td cells, and the
                        // link and image come from the first a and img that carry those
                        // attributes.
                        if (s.getElementsByTag("td").attr("bgcolor").equals("#FFFFFF")) {
                            LatestNewsModel latestNewsModel = new LatestNewsModel();
                            latestNewsModel.setTitle(s.getElementsByTag("td").text());
                            latestNewsModel.setUrl(s.getElementsByTag("a").attr("href"));
                            latestNewsModel.setImageUrl(s.getElementsByTag("img").attr("src"));
                            latestList.add(latestNewsModel);
                        }
                    }
                } catch (Exception e) {
                    // On any failure, items parsed before it stay in latestList and still reach
                    // the UI step below, while the label turns red with a server-down message.
                    Log.e("Thread", "Exception", e);
                    // views may only be touched on the UI thread
                    lastUpdateTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            lastUpdateTextView.setText(Utils.getSiteUrl() + " server might be down!!!");
                            lastUpdateTextView.setBackgroundColor(lastUpdateTextView.getContext().getColor(R.color.Red));
                        }
                    });
                }
                try {
                    // getActivity() is null once the fragment is detached, and the resulting
                    // exception is caught and logged below, so nothing is updated in that case.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a non-empty result replaces the shown list, the stored
                            // notifications and the sync time; an empty one leaves the cached list
                            // and the old label in place.
                            if (latestList.size() > 0) {
                                latestNewsAdapter = new LatestNewsAdapter(getActivity(), latestList);
                                latestNewsRecyclerView.setDrawingCacheEnabled(true);
                                latestNewsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                latestNewsRecyclerView.setAdapter(latestNewsAdapter);
                                MySqlite.setNotifications(latestList);
                                String cTime = Utils.getCurrentTime();
                                MySharedPref.putData(getContext(), "SharedPref_App", "Field_LastUpdatedOn", cTime);
                                lastUpdateTextView.setText("Last synced on: " + cTime);
                            }
                            // The progress bar is hidden whether or not new items arrived.
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    Log.e("runOnUiThread", "Exception", e);
                }
            }
        });
        thread.start();
    }

}
