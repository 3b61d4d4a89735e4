/*
 * Checks the news lists that the home tab and NotificationsActivity read from the local sample
 * site, and what MySqlite keeps of them. Each test signs in, opens a screen and waits until its
 * progress bar is gone, which marks the end of the background read. Some tests then point the site
 * at a closed port and reopen the screen. They show that the cached rows are listed instead and
 * that the cache is not cleared.
 */
package zalravo.in.rguhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import zalravo.in.rguhs.models.LatestNewsModel;
import zalravo.in.rguhs.ui.activities.MainActivity;
import zalravo.in.rguhs.ui.activities.NotificationsActivity;
import zalravo.in.rguhs.utilities.MySqlite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The news lists read from the site, their cache and their rows. */
public class NewsTest extends HostTest {

    /** Opens the home and waits for its news tab to finish reading the site. */
    private MainActivity openHome() throws InterruptedException {
        // Does not sign in; every caller signs in first.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = home.findViewById(R.id.progressBar);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        return home;
    }

    private static TextView lastUpdate(Activity activity) {
        return activity.findViewById(R.id.lastUpdateTextView);
    }

    private static RecyclerView rows(Activity activity) {
        // The home tab and the notifications page both use this id for their list, so one helper
        // serves both.
        return activity.findViewById(R.id.latestnews_recyclerview);
    }

    private static List<String> titles(List<LatestNewsModel> latestNewsModels) {
        List<String> titles = new ArrayList<>();
        for (LatestNewsModel latestNewsModel : latestNewsModels)
            titles.add(latestNewsModel.getTitle());
        return titles;
    }

    @Test
    public void homeNewsComesFromTheSiteAndReplacesTheCache() throws InterruptedException {
        signIn(PHONE);
        MainActivity home = openHome();
        assertTrue(text(lastUpdate(home)).startsWith("Last synced on: "));
        // The sample site yields two rows, and the same titles, in page order, are what the home's
        // notifications cache holds afterwards.
        assertEquals(2, rows(home).getAdapter().getItemCount());
        assertEquals(List.of("Results of the May examinations", "Fee notice"), titles(MySqlite.getNotifications()));
    }

    @Test
    public void anUnreachableSiteIsShownInRedAndTheCacheKept() throws Exception {
        signIn(PHONE);
        // The first opening fills the cache from the site; only then is the site made unreachable.
        openHome();
        siteUnreachable();
        MainActivity home = openHome();
        // The failed read shows the error text on a red background, while the two cached rows are
        // still listed and the cache still holds them.
        assertTrue(text(lastUpdate(home)).endsWith(" server might be down!!!"));
        assertEquals(home.getColor(R.color.Red), ((ColorDrawable) lastUpdate(home).getBackground()).getColor());
        assertEquals(2, rows(home).getAdapter().getItemCount());
        assertEquals(2, MySqlite.getNotifications().size());
    }

    private static NotificationsActivity openPage(Intent intent) throws InterruptedException {
        NotificationsActivity page = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
        View progress = page.findViewById(R.id.progress_bar);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        return page;
    }

    private static String title(Activity page) {
        return String.valueOf(((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void notificationPagesListTheirRowsAndKeepTheLastOnes() throws Exception {
        signIn(PHONE);
        MainActivity home = openHome();
        home.findViewById(R.id.notificationsBtn).performClick();
        Intent notifications = shadowOf(home).getNextStartedActivity();
        // The intent the notifications button started is reused, so the page sees "type" =
        // "notifications" and titles itself "Notifications / Circulars". Its rows go to the
        // latest-news cache, not the notifications cache.
        NotificationsActivity circulars = openPage(notifications);
        assertEquals("Notifications / Circulars", title(circulars));
        assertEquals(2, rows(circulars).getAdapter().getItemCount());
        assertEquals(List.of("Circular on internal assessment", "Circular on fee payment"), titles(MySqlite.getLatestNews()));

        home.findViewById(R.id.examNotificationsBtn).performClick();
        Intent exam = shadowOf(home).getNextStartedActivity();
        assertEquals("Exam Notifications", title(openPage(exam)));
        assertEquals(List.of("Examination time table"), titles(MySqlite.getExamNotifications()));

        // With the site down, each page is reopened from the same intent and lists its cached
        // rows: one exam row and two circulars.
        siteUnreachable();
        assertEquals(1, rows(openPage(exam)).getAdapter().getItemCount());
        assertEquals(2, rows(openPage(notifications)).getAdapter().getItemCount());

        // A type the page does not know gets the error title and no adapter at all, so getAdapter
        // returns null.
        NotificationsActivity other = openPage(new Intent(home, NotificationsActivity.class).putExtra("type", "results"));
        assertEquals("Error in loading...", title(other));
        assertNull(rows(other).getAdapter());
    }

    @Test
    public void newsRowsShowTheirMarksAndOpenTheirDialog() throws InterruptedException {
        signIn(PHONE);
        MainActivity home = openHome();
        RecyclerView rows = rows(home);
        // Worked case from the sample page: row 0 is white and row 1 is grey_200, and only row 0
        // shows the new mark and the PDF mark.
        View first = rows.getChildAt(0), second = rows.getChildAt(1);
        assertEquals(home.getColor(R.color.White), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(home.getColor(R.color.grey_200), ((ColorDrawable) second.getBackground()).getColor());
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_new_image).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.news_new_image).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_pdf_image).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.news_pdf_image).getVisibility());

        first.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Results of the May examinations", text(dialog.findViewById(R.id.dialog_title)));
        assertEquals("https://example.org/results.pdf", text(dialog.findViewById(R.id.dialog_url)));
        // Open starts an ACTION_VIEW on the row's URL, and the dialog dismisses itself, as it does
        // after any of its buttons.
        dialog.findViewById(R.id.dialog_open_btn).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://example.org/results.pdf", viewer.getDataString());
        assertFalse(dialog.isShowing());
    }
}
