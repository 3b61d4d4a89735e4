package zalravo.in.rguhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import zalravo.in.rguhs.ui.activities.AuthActivity;
import zalravo.in.rguhs.ui.activities.MainActivity;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Phone sign-in, step by step. */
public class SignInTest extends HostTest {
    /**
     * Set by open() or by the test itself; type, click and shown all act on it.
     */
    private AuthActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        steps();
    }

    /** Each step's views appear one second apart. */
    private void steps() {
        // Ten seconds of simulated time covers the delays between steps and runs any posted
        // sign-in callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        steps();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void reachCodeEntry() {
        open();
        // The name is padded with spaces; the first test expects the stored name to be "Asha Rao",
        // without them.
        type(R.id.nameEditText, "  Asha Rao ");
        click(R.id.send1);
        type(R.id.mobileEditText, "9876543210");
        click(R.id.send2);
        click(R.id.acceptTncBtn);
    }

    @Test
    public void theSentCodeSignsInStoresTheTrimmedNameAndOpensHome() {
        reachCodeEntry();
        // The confirmation shows the ten digits as typed, without the country code that PHONE
        // carries.
        assertEquals("OTP sent to 9876543210", text((TextView) activity.findViewById(R.id.textView7)));
        type(R.id.otpEditText, sentCode());
        click(R.id.verifyOtpBtn);

        assertEquals(PHONE, FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals("Asha Rao", value(PROFILE + "/user_name/value"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongCodeReturnsToCodeEntry() {
        reachCodeEntry();
        // This gives a six-digit code that always differs from the sent one: "111111" when the
        // sent code is "000000", otherwise "000000".
        type(R.id.otpEditText, sentCode().equals("000000") ? "111111" : "000000");
        click(R.id.verifyOtpBtn);

        assertEquals("Invalid verification code!!!", toast());
        assertTrue(shown(R.id.verifyOtpBtn));
        assertTrue(activity.findViewById(R.id.otpEditText).isEnabled());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBadNameNumberOrCodeOnlyShowsItsToast() {
        open();
        // "12" is refused as a name, so the mobile field stays hidden. Later, five digits are
        // refused as a number and "12a456" as a code, and each time the next step's view stays
        // hidden.
        type(R.id.nameEditText, "12");
        click(R.id.send1);
        assertEquals("Please enter a valid name!", toast());
        assertFalse(shown(R.id.mobileEditText));

        type(R.id.nameEditText, "Asha");
        click(R.id.send1);
        type(R.id.mobileEditText, "98765");
        click(R.id.send2);
        assertEquals("Please enter a valid mobile number.", toast());
        assertFalse(shown(R.id.acceptTncBtn));

        type(R.id.mobileEditText, "9876543210");
        click(R.id.send2);
        click(R.id.acceptTncBtn);
        type(R.id.otpEditText, "12a456");
        click(R.id.verifyOtpBtn);
        assertEquals("Please enter a valid OTP.", toast());
        assertFalse(shown(R.id.textView8));
    }

    @Test
    public void clearStartsOverWithANewNameAndNumber() {
        reachCodeEntry();
        // Clear goes back to the name step, and a new name then opens the number step again with a
        // new welcome.
        click(R.id.clear_btn);
        assertFalse(shown(R.id.mobileEditText));
        type(R.id.nameEditText, "Ravi");
        click(R.id.send1);
        assertEquals("Welcome Ravi!", text((TextView) activity.findViewById(R.id.textView3)));
        assertTrue(activity.findViewById(R.id.mobileEditText).isEnabled());
    }

    @Test
    public void aSignedInUserGoesStraightHome() {
        signIn(PHONE);
        // With a user already signed in, setup alone starts MainActivity, before any step delay
        // runs; even after the steps, textView1 stays hidden.
        activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        steps();
        assertFalse(shown(R.id.textView1));
    }
}
