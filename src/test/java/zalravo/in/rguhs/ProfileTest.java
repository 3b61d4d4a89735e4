/*
 * Checks the profile screen, its edit screen and the profile picture, with Robolectric running the
 * activities against the in-memory database. Every test starts signed in, with a stored name and
 * registration number. The screens read and write the database through listeners and writes that
 * run later on the main looper, so each action is followed by idle() before anything is asserted.
 * The picture test plays the picker's and the crop screen's parts itself: it hands each started
 * activity a result through the shadow activity.
 */
package zalravo.in.rguhs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import zalravo.in.rguhs.ui.activities.ProfileActivity;
import zalravo.in.rguhs.ui.activities.ProfileEditActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The profile, its edit screen and the profile picture. */
public class ProfileTest extends HostTest {

    @Before
    public void signInWithAProfile() {
        // Only the name and registration number are written here, so course_studying starts
        // absent; the profile screen shows it as "-" and assertRefused depends on it staying
        // absent.
        signIn(PHONE);
        ref(PROFILE + "/user_name/value").setValue("Asha");
        ref(PROFILE + "/user_regno/value").setValue("R1234");
    }

    @Test
    public void profileShowsStoredFieldsAndLeadsToTheEditScreen() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The stored values reach the views only once the main looper runs the posted listener
        // calls, which is why idle() comes before the first assertion.
        idle();
        assertEquals("Asha", text(profile.findViewById(R.id.nameTextView)));
        assertEquals("R1234", text(profile.findViewById(R.id.regNoTextView)));
        assertEquals("-", text(profile.findViewById(R.id.courseStudyingTextView)));
        assertEquals("+91- 9876543210", text(profile.findViewById(R.id.numberTextView)));

        profile.findViewById(R.id.editProfileBtn).performClick();
        // The edit screen is not really started: Robolectric only records its intent, and this
        // line reads that intent back.
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.backBtn).performClick();
        assertTrue(profile.isFinishing());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The check on course_studying proves that a refused update stores nothing: any save would
     * create that key, since the before step never writes it.
     */
    private static void assertRefused(Activity edit) {
        edit.findViewById(R.id.updateBtn).performClick();
        idle();
        assertEquals("Please enter valid details.", toast());
        assertNull(value(PROFILE + "/course_studying"));
    }

    @Test
    public void editRefusesInvalidDetailsAndSavesTheFiveFields() {
        // This makes two colleges under the keys "0" and "1". The spinner then counts three items:
        // one leading entry, then the colleges in key order, so "B College" sits at position 2.
        ref("APP_SETTINGS/STATIC_VALUES/COLLEGE_LIST").setValue(Map.of("0", "A College", "1", "B College"));
        ActivityController<ProfileEditActivity> screen = Robolectric.buildActivity(ProfileEditActivity.class).setup();
        ProfileEditActivity edit = screen.get();
        idle();
        assertEquals("Asha", text((TextView) edit.findViewById(R.id.nameEditText)));
        assertEquals("R1234", text((TextView) edit.findViewById(R.id.regNoEditText)));
        Spinner colleges = edit.findViewById(R.id.collegeNameSpinner);
        assertEquals(3, colleges.getCount());
        assertEquals("B College", colleges.getItemAtPosition(2));

        // Each refused attempt below changes one field from the attempt before it. The cases are a
        // two-letter name, a name with a digit, an empty registration number and the spinner's
        // leading entry at position 0.
        type(edit, R.id.courseStudyingEditText, "MBBS");
        colleges.setSelection(2);
        type(edit, R.id.nameEditText, "Al");
        assertRefused(edit);
        type(edit, R.id.nameEditText, "Asha2");
        assertRefused(edit);
        type(edit, R.id.nameEditText, "Asha Rao");
        type(edit, R.id.regNoEditText, "");
        assertRefused(edit);
        type(edit, R.id.regNoEditText, "R5678");
        colleges.setSelection(0);
        assertRefused(edit);

        colleges.setSelection(2);
        // The address is filled in only now, together with the valid name, number, course and
        // college, so this click saves all five fields.
        type(edit, R.id.collegeAddressEditText, "Bengaluru");
        edit.findViewById(R.id.updateBtn).performClick();
        idle();
        assertEquals("Asha Rao", value(PROFILE + "/user_name/value"));
        assertEquals("R5678", value(PROFILE + "/user_regno/value"));
        assertEquals("MBBS", value(PROFILE + "/course_studying/value"));
        assertEquals("B College", value(PROFILE + "/college_name/value"));
        assertEquals("Bengaluru", value(PROFILE + "/college_address/value"));
        assertTrue(edit.isFinishing());

        // The closed screen no longer follows the college list.
        screen.destroy();
        // This write adds a third college under key "2". The count stays at 3 only because
        // destroying the screen removed its listener; had the listener stayed, the spinner would
        // show four items.
        ref("APP_SETTINGS/STATIC_VALUES/COLLEGE_LIST/2").setValue("C College");
        idle();
        assertEquals(3, colleges.getCount());
    }

    // Showing the cropped picture decodes it, which needs Robolectric's native graphics.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void aPickedPictureIsCroppedSquareUploadedAndItsUrlStored() throws Exception {
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        ShadowActivity screen = shadowOf(edit);
        // Clicking the picture starts a GET_CONTENT pick for a result; the next line takes that
        // pending intent so that it can be answered.
        edit.findViewById(R.id.profile_pic_image_view).performClick();
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The host's part: the picker returns a picture and the crop screen writes its square crop.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // aspect_x and aspect_y of 1 and 1 ask the crop screen for a square crop.
        assertEquals(1, crop.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.getIntExtra("aspect_y", 0));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app's logo stands in for the cropped picture: its bytes are written to the file that
        // the crop intent named as output, which is the crop screen's job.
        byte[] picture = Files.readAllBytes(new File("src/main/res/drawable/logo.png").toPath());
        Files.write(new File(cropped.getPath()).toPath(), picture);
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        idle();

        // The stored value is parsed as a URI, and the file at its path must hold the same bytes
        // as the cropped picture.
        Uri stored = Uri.parse((String) value(PROFILE + "/user_profile_pic/value"));
        assertArrayEquals(picture, Files.readAllBytes(new File(stored.getPath()).toPath()));
        assertEquals("Updated successfully.", toast());
    }
}
