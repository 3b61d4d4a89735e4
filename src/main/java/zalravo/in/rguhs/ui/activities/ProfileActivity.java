/*
 * Shows the signed-in user's profile read-only. onCreate binds the views once. onStart reads the
 * profile node keyed by the user's phone number and fills the text views and both images. Because
 * the read happens in onStart, returning from ProfileEditActivity, which the edit button opens,
 * shows the saved changes. The back button just finishes the activity.
 */
package zalravo.in.rguhs.ui.activities;

import zalravo.in.rguhs.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Acts as the click listener for its own back and edit buttons, so both are routed through one
 * onClick by view id.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /*
    * Views */
    ImageView primaryImageView, secondaryImageView;
    /**
     * Text views for the profile fields; each one gets "-" when the database holds no value for
     * it.
     */
    TextView nameTextView,
            numberTextView,
            collegeNameTextView,
            collegeAddressTextView,
            regNoTextView,
            courseStudyingTextView;
    Button editProfileBtn;
    ImageButton backBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        init();
    }

    /**
     * Runs on every return to the foreground, not only at creation, so data saved elsewhere is
     * read again each time. The views it fills are bound in onCreate, which always runs first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setProfileData();
    }

    private void init() {

        /*
        * Views */
        primaryImageView = findViewById(R.id.primaryImageView);
        secondaryImageView = findViewById(R.id.secondaryImageView);
        nameTextView = findViewById(R.id.nameTextView);
        numberTextView = findViewById(R.id.numberTextView);
        collegeNameTextView = findViewById(R.id.collegeNameTextView);
        collegeAddressTextView = findViewById(R.id.collegeAddressTextView);
        regNoTextView = findViewById(R.id.regNoTextView);
        courseStudyingTextView = findViewById(R.id.courseStudyingTextView);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        editProfileBtn = findViewById(R.id.editProfileBtn);
        editProfileBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; any id other than the two buttons falls through and does nothing.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.editProfileBtn:
                // The edit screen is stacked on top, so finishing it comes back here and onStart
                // reloads the data.
                startActivity(new Intent(getApplicationContext(), ProfileEditActivity.class));
                break;
        }
    }

    private void setProfileData() {
        // Expects a signed-in user with a phone number; the number is both shown and used as the
        // profile key.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        String phoneNumber = firebaseUser.getPhoneNumber();

        // Inserts "- " after the "+91" prefix for display only, so "+911234567890" shows as "+91-
        // 1234567890". The unchanged number is used for the database path below.
        numberTextView.setText(phoneNumber.replace("+91", "+91- "));

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        // A single read, not a standing listener, so later database changes do not reach this
        // screen until the next onStart.
        databaseReference.child("USERS").child("PROFILES").child(phoneNumber)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        String userName, regNo, courseStudying, collegeName, collegeAddress, profilePicUrl;
                        // Each field is stored at <field>/value; a missing value shows as "-".
                        userName = (snapshot.child("user_name").child("value").getValue() != null) ?
                                String.valueOf(snapshot.child("user_name").child("value").getValue()) : "-";
                        // Unlike the text fields this has no default, so a missing picture makes
                        // String.valueOf return the text "null" as the load source.
                        profilePicUrl = String.valueOf(snapshot.child("user_profile_pic")
                                .child("value").getValue());
                        regNo = (snapshot.child("user_regno").child("value").getValue() != null) ?
                                String.valueOf(snapshot.child("user_regno").child("value").getValue()) : "-";
                        courseStudying = (snapshot.child("course_studying").child("value").getValue() != null) ?
                                String.valueOf(snapshot.child("course_studying").child("value").getValue()) : "-";
                        collegeName = (snapshot.child("college_name").child("value").getValue() != null) ?
                                String.valueOf(snapshot.child("college_name").child("value").getValue()) : "-";
                        collegeAddress = (snapshot.child("college_address").child("value").getValue() != null) ?
                                String.valueOf(snapshot.child("college_address").child("value").getValue()) : "-";

                        nameTextView.setText(userName);
                        regNoTextView.setText(regNo);
                        courseStudyingTextView.setText(courseStudying);
                        collegeNameTextView.setText(collegeName);
                        collegeAddressTextView.setText(collegeAddress);

                        // The same URL loads into both image views, each with its own placeholder
                        // while loading. DiskCacheStrategy.DATA caches the downloaded source
                        // bytes, so a later load of the same URL can skip the network fetch.
                        Glide.with(getApplicationContext())
                                .load(profilePicUrl)
                                .placeholder(R.drawable.logo)
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(primaryImageView);
                        Glide.with(getApplicationContext())
                                .load(profilePicUrl)
                                .placeholder(R.drawable.ic_baseline_account_circle_24)
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(secondaryImageView);

                    }

                    // A cancelled or denied read leaves the views as they were.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }
}
