/*
 * Builds the signed-in home: a two-page pager holding the notifications tab and the feeds tab, a
 * tab strip that takes its titles from that pager, and five buttons that share one click handler.
 * onCreate opens the news cache before inflating the layout, then sets the adapter, binds the tabs
 * and registers the listeners. onClick maps each button id either to NotificationsActivity with a
 * "type" extra or to a screen of its own.
 */
package zalravo.in.rguhs.ui.activities;

import zalravo.in.rguhs.R;
import zalravo.in.rguhs.ui.fragments.FragmentTabFeeds;
import zalravo.in.rguhs.ui.fragments.FragmentTabNotifications;
import zalravo.in.rguhs.utilities.MySqlite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The home screen after sign-in: the notifications and feeds tabs, and buttons to the screens
 * that nothing else opens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tabs and the screens opened from here read the news cache, so it is opened first.
        MySqlite.open(this);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // With this behaviour only the page on screen is resumed, while the other page is created
        // but held at STARTED at most, so work tied to onResume runs only in the visible tab.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the feeds tab, and getCount keeps positions to
                // 0 and 1, so getItem, getCount and getPageTitle must change together.
                return position == 0 ? new FragmentTabNotifications() : new FragmentTabFeeds();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Notifications" : "Feeds";
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);

        // Every id here must exist in activity_main, because a null from findViewById would throw
        // when the listener is set.
        for (int id : new int[]{R.id.notificationsBtn, R.id.examNotificationsBtn, R.id.quesPapersBtn,
                R.id.profileBtn, R.id.inviteBtn})
            findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notificationsBtn:
                loadNotifications("notifications");
                break;
            case R.id.examNotificationsBtn:
                loadNotifications("exam");
                break;
            case R.id.quesPapersBtn:
                startActivity(new Intent(getApplicationContext(), QuesPapersActivity.class));
                break;
            case R.id.profileBtn:
                startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
                break;
            case R.id.inviteBtn:
                startActivity(new Intent(getApplicationContext(), ReferActivity.class));
                break;
        }
    }

    /**
     * The "type" extra chooses the page: the notifications button passes "notifications" and the
     * exam button passes "exam".
     */
    private void loadNotifications(String type) {
        Intent intent = new Intent(getApplicationContext(), NotificationsActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
