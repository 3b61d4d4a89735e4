/*
 * Drives the signed-in home under Robolectric: its tabs, the screens its buttons start, the ad
 * carousel and its click counts, the feeds tab's empty and filled states, the web screen and the
 * referral share. Each test writes what it needs under the database paths the app reads, opens an
 * activity after signIn, clicks views and checks the intents the shadow activity recorded. idle is
 * called wherever database callbacks must be delivered before a check.
 */
package zalravo.in.rguhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import zalravo.in.rguhs.ui.activities.MainActivity;
import zalravo.in.rguhs.ui.activities.NotificationsActivity;
import zalravo.in.rguhs.ui.activities.ProfileActivity;
import zalravo.in.rguhs.ui.activities.QuesPapersActivity;
import zalravo.in.rguhs.ui.activities.ReferActivity;
import zalravo.in.rguhs.ui.activities.WebActivity;
import zalravo.in.rguhs.ui.fragments.FragmentTabFeeds;
import zalravo.in.rguhs.ui.fragments.FragmentTabNotifications;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The home, its tabs and the screens that it opens. */
public class HomeTest extends HostTest {

    /**
     * Signs in before the activity is built, then idles so that database callbacks started during
     * setup are delivered before the caller checks any view.
     */
    private MainActivity openHome() {
        signIn(PHONE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return home;
    }

    /**
     * getNextStartedActivity removes and returns the oldest intent not yet taken, so each call
     * pairs with the click just made.
     */
    private static Intent opened(MainActivity home, int buttonId) {
        home.findViewById(buttonId).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeHasBothTabsAndOpensEveryOtherScreen() {
        MainActivity home = openHome();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals("Notifications", tabs.getTabAt(0).getText());
        assertEquals("Feeds", tabs.getTabAt(1).getText());
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments())
            shown.add(fragment.getClass());
        // The pager keeps one page on each side alive, so with two pages both fragments exist
        // right after setup.
        assertTrue(shown.containsAll(List.of(FragmentTabNotifications.class, FragmentTabFeeds.class)));

        Intent notifications = opened(home, R.id.notificationsBtn);
        assertEquals(NotificationsActivity.class.getName(), notifications.getComponent().getClassName());
        assertEquals("notifications", notifications.getStringExtra("type"));
        assertEquals("exam", opened(home, R.id.examNotificationsBtn).getStringExtra("type"));
        assertEquals(ProfileActivity.class.getName(), opened(home, R.id.profileBtn).getComponent().getClassName());
        assertEquals(ReferActivity.class.getName(), opened(home, R.id.inviteBtn).getComponent().getClassName());

        // The question papers screen is built from the very intent the button started, and its
        // first content child is expected to read "Question papers".
        QuesPapersActivity quesPapers = Robolectric.buildActivity(QuesPapersActivity.class,
                opened(home, R.id.quesPapersBtn)).setup().get();
        ViewGroup content = quesPapers.findViewById(android.R.id.content);
        assertEquals("Question papers", text((TextView) content.getChildAt(0)));
    }

    /**
     * The flags are passed as text because CustomAds keeps them as strings, which the app reads
     * with Utils.isTrue. Each redirect_url ends in the ad's id, so every click can be told apart.
     */
    private static Map<String, Object> ad(String id, long sort, String visibility, String onclick, String isInternal) {
        return Map.of("id", id, "sort", sort, "visibility", visibility, "onclick", onclick,
                "redirect_to", "web", "is_internal", isInternal, "redirect_url", "https://example.org/" + id);
    }

    @Test
    public void carouselShowsVisibleAdsBySortAndCountsEachClick() {
        // Worked case: "hidden" has visibility false and is dropped. That leaves outside (sort 1),
        // inside (sort 3) and still (sort 4) in that order, so the carousel counts 3 pages and
        // page 0 is outside.
        ref("ADS/ADS_TO_SHOW").setValue(Map.of(
                "a", ad("inside", 3, "true", "true", "true"),
                "b", ad("outside", 1, "true", "true", "false"),
                "c", ad("hidden", 0, "false", "true", "false"),
                "d", ad("still", 4, "true", "false", "false")));
        MainActivity home = openHome();
        ViewPager carousel = home.findViewById(R.id.carousel_view);
        assertEquals(3, carousel.getAdapter().getCount());

        // outside has is_internal false, so its click starts a plain ACTION_VIEW on its URL.
        // inside, at page 1, has it true and opens WebActivity with the URL as the "url" extra.
        carousel.getChildAt(0).performClick();
        Intent external = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.org/outside", external.getDataString());
        carousel.getChildAt(1).performClick();
        Intent internal = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), internal.getComponent().getClassName());
        assertEquals("https://example.org/inside", internal.getStringExtra("url"));
        // A second click on outside raises its count to 2 while inside stays at 1, each count kept
        // under ADS/ADS_CLICK by ad id.
        carousel.getChildAt(0).performClick();
        idle();
        assertEquals(2L, value("ADS/ADS_CLICK/outside"));
        assertEquals(1L, value("ADS/ADS_CLICK/inside"));

        // Older intents are cleared so that the null below can only mean that the click on still,
        // whose onclick is false, started nothing and recorded no count.
        shadowOf(home).clearNextStartedActivities();
        carousel.setCurrentItem(2, false);
        carousel.getChildAt(carousel.getChildCount() - 1).performClick();
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(value("ADS/ADS_CLICK/still"));
    }

    @Test
    public void webPageShowsItsTitleAndLoadsItsUrl() {
        Intent intent = new Intent().putExtra("title", "RGUHS").putExtra("url", "https://example.org/page");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("RGUHS", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle());
        assertEquals("https://example.org/page", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void feedsShowsTheEmptyViewOrTheListAndCountsColleges() {
        // Three colleges are stored so the count shown by the add-group button can be checked as
        // "3"; only their number matters.
        ref("APP_SETTINGS/STATIC_VALUES/COLLEGE_LIST_V2").setValue(Map.of(
                "c1", Map.of("name", "A"), "c2", Map.of("name", "B"), "c3", Map.of("name", "C")));
        MainActivity home = openHome();
        View noGroup = home.findViewById(R.id.no_group_view), groups = home.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, noGroup.getVisibility());
        assertEquals(View.GONE, groups.getVisibility());

        // Writing one group under the profile flips the feeds tab from the empty view to the list
        // without reopening the activity.
        ref(PROFILE + "/college_groups/value/g1").setValue("Group one");
        idle();
        assertEquals(View.GONE, noGroup.getVisibility());
        assertEquals(View.VISIBLE, groups.getVisibility());

        home.findViewById(R.id.add_group_btn).performClick();
        idle();
        assertEquals("3", toast());
    }

    @Test
    public void referOffersTheShortLinkToTheShareChooser() {
        signIn(PHONE);
        // The host's part: a device has an app that shares text.
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "share.app";
        share.activityInfo.name = "share.app.Share";
        ReferActivity refer = Robolectric.buildActivity(ReferActivity.class).setup().get();
        // The share target is registered for ACTION_SEND of text/plain so the chooser has an app
        // to offer; the check then reads the text of the wrapped intent.
        shadowOf(refer.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), share);

        refer.findViewById(R.id.referBtn).performClick();
        idle();
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String message = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // (?s) lets . cross line breaks, so the message may span lines as long as it ends with
        // "Click " and the short link. The button must also be enabled again after the share.
        assertTrue(message, message.matches("(?s).*Click https://invite-links\\.example/\\w+"));
        assertTrue(refer.findViewById(R.id.referBtn).isEnabled());
    }
}
