/*
 * Lets the user share an invite. Tapping the refer button builds a short Firebase Dynamic Link
 * whose target carries the user's phone number, then offers it through the system share sheet. The
 * button stays disabled from the request until sharing starts or the request fails, and the
 * progress view covers the wait for the link.
 */
package zalravo.in.rguhs.ui.activities;

import zalravo.in.rguhs.BuildConfig;
import zalravo.in.rguhs.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class ReferActivity extends AppCompatActivity implements View.OnClickListener {

    /*
     * Views */
    Button referBtn;
    View progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);
        init();
    }

    private void init() {

        /*
         * Views */
        referBtn = findViewById(R.id.referBtn);
        referBtn.setOnClickListener(this);

        progressBar = findViewById(R.id.progress_bar);


    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.referBtn)
            createInviteLink();
    }

    /**
     * Expects a signed-in user with a phone number.
     */
    private void createInviteLink() {
        // Disabled so repeated taps cannot start a second link request while one is pending. It is
        // enabled again in the failure branch or in sendInvitation.
        referBtn.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        String phoneNumber = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
        // The phone number is passed as the invitedby query value to identify who sent the invite.
        // It is encoded, so its leading "+" is not read back as a space.
        String invitationLink = "https://invite-links.example/?invitedby=" + Uri.encode(phoneNumber);
        // The prefix is the domain the short link is issued under. AndroidParameters with this
        // app's package id makes the link open this app on Android.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(invitationLink))
                .setDomainUriPrefix("https://invite-links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(BuildConfig.APPLICATION_ID)
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            // The preview link is only logged, never shared.
                            Uri previewLink = task.getResult().getPreviewLink();
                            Log.d("SD:shortLink", String.valueOf(shortLink));
                            Log.d("SD:previewLink", String.valueOf(previewLink));
                            sendInvitation(shortLink);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            // Error
                            Log.d("ShortDynamicLink", "task Failed", task.getException());
                            Toast.makeText(getApplicationContext(), "Failed to create link.", Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                            referBtn.setEnabled(true);
                        }
                    }
                });
    }


    /**
     * Builds a plain-text share intent with the link appended to the message and offers it through
     * a chooser.
     */
    private void sendInvitation(Uri shortLink) {
        String message = "Hi there, " +
                "I am using RGUHS App to get my Results, Latest Notification, Old Question Papers etc.\n"
                + "Click " + shortLink;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "RGUHS App Invitation");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        // With no app to handle ACTION_SEND, startActivity would throw, so the chooser opens only
        // when one resolves; the button is re-enabled either way.
        if (sendIntent.resolveActivity(getPackageManager()) != null)
            startActivity(Intent.createChooser(sendIntent, "Invite via"));
        referBtn.setEnabled(true);

    }

}
