/*
 * Lets the user edit their profile. Fields are prefilled from the profile node keyed by phone
 * number, and a college is chosen from a spinner fed by a standing COLLEGE_LIST listener. Update
 * validates the form and writes each field back. Tapping the picture starts a pick-then-crop flow
 * through onActivityResult; the cropped square image is uploaded to Storage, and its download URL
 * is written to user_profile_pic/value. The shared progress bar is shown when each async job
 * starts and hidden in that job's callbacks.
 */
package zalravo.in.rguhs.ui.activities;

import zalravo.in.rguhs.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles taps on the picture and the two buttons through one onClick keyed by view id.
 */
public class ProfileEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Always the first spinner entry. validateProfile treats position 0 as no college chosen, and
     * each list refresh keeps this entry at index 0.
     */
    private static final String SELECT_COLLEGE_NAME = "Select College Name";
    /*
    * Views */
    TextInputEditText mobileEditText,
            nameEt,
            regNoEt,
            courseEt,
            collegeAddEt;
    Spinner collegeNameSpinner;
    ImageView profilePicImageView;
    Button dismissBtn, updateBtn;
    /**
     * One progress view shared by the spinner load, the picture upload and the profile save; each
     * job hides it when it finishes.
     */
    View progressBar;

    /*
    * Firebase */
    FirebaseUser firebaseUser;
    /**
     * Kept as fields so onDestroy can detach the same listener from the same reference.
     */
    DatabaseReference collegeListRef;
    ValueEventListener collegeListListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // The upload and save paths use this cached user; setProfileData fetches its own.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        setToolbar();
        // init must run before setProfileData and setCollegeNameListSpinner, since both use the
        // views it binds.
        init();
        setProfileData();
        setCollegeNameListSpinner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the standing COLLEGE_LIST listener so its callback no longer touches this
        // activity's views after it is gone.
        collegeListRef.removeEventListener(collegeListListener);
    }

    /**
     * Installs the toolbar as the action bar. Its up arrow finishes the activity just as the
     * dismiss button does.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Edit Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Prefills the form once from the stored profile. Missing fields become empty strings rather
     * than "-", so an untouched empty field fails validateProfile instead of saving a dash.
     */
    private void setProfileData() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        String phoneNumber = firebaseUser.getPhoneNumber();

        // Display only: "+91" gains "- " after it, while the raw number keys the read below.
        mobileEditText.setText(phoneNumber.replace("+91", "+91- "));

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        databaseReference.child("USERS").child("PROFILES").child(phoneNumber)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        String userName, regNo, courseStudying, collegeName, collegeAddress, profilePicUrl;
                        userName = (snapshot.child("user_name").child("value").getValue() != null) ?
                                String.valueOf(snapshot.child("user_name").child("value").getValue()) : "";
                        // No default here, so a missing value makes the text "null" the Glide
                        // source.
                        profilePicUrl = String.valueOf(snapshot.child("user_profile_pic")
                                .child("value").getValue());
                        regNo = (snapshot.child("user_regno").child("value").getValue() != null) ?
                                String.valueOf(snapshot.child("user_regno").child("value").getValue()) : "";
                        courseStudying = (snapshot.child("course_studying").child("value").getValue() != null) ?
                                String.valueOf(snapshot.child("course_studying").child("value").getValue()) : "";
                        collegeName = (snapshot.child("college_name").child("value").getValue() != null) ?
                                String.valueOf(snapshot.child("college_name").child("value").getValue()) : "";
                        collegeAddress = (snapshot.child("college_address").child("value").getValue() != null) ?
                                String.valueOf(snapshot.child("college_address").child("value").getValue()) : "";

                        nameEt.setText(userName);
                        regNoEt.setText(regNo);
                        courseEt.setText(courseStudying);
                        collegeAddEt.setText(collegeAddress);

                        // DATA disk caching keeps the downloaded bytes, so a later load of the
                        // same URL can skip refetching.
                        Glide.with(getApplicationContext())
                                .load(profilePicUrl)
                                .placeholder(R.drawable.logo)
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(profilePicImageView);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }


    /**
     * Binds all views and registers this activity as the click listener for the picture and both
     * buttons; every later method relies on these fields being set.
     */
    private void init() {
        progressBar = findViewById(R.id.progress_bar);
        mobileEditText = findViewById(R.id.mobileEditText);
        profilePicImageView = findViewById(R.id.profile_pic_image_view);

        nameEt = findViewById(R.id.nameEditText);
        regNoEt = findViewById(R.id.regNoEditText);
        courseEt = findViewById(R.id.courseStudyingEditText);

        collegeNameSpinner = findViewById(R.id.collegeNameSpinner);
        collegeAddEt = findViewById(R.id.collegeAddressEditText);

        dismissBtn = findViewById(R.id.dismissBtn);
        updateBtn = findViewById(R.id.updateBtn);

        profilePicImageView.setOnClickListener(this);
        dismissBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.profile_pic_image_view:
                // Opens an image picker; its result comes back to onActivityResult with
                // Crop.REQUEST_PICK.
                Crop.pickImage(this);
                break;
            case R.id.dismissBtn:
                finish();
                break;
            case R.id.updateBtn:
                initProfileUpdate();
                break;
        }

    }

    /**
     * Drives the two-step picture flow. A successful pick starts cropping, and the crop result is
     * passed on whatever its result code, since handleCrop separates success, error and cancel. A
     * cancelled pick does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }

    }

    /**
     * The crop output always goes to the same cache file, so each crop overwrites the previous
     * one; asSquare fixes the aspect ratio at one to one.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * A result that is neither OK nor Crop.RESULT_ERROR, such as a cancel, ends the flow silently.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            uploadProfilePic(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads to a fixed object path per phone number, so a new picture replaces the earlier
     * object rather than adding one. The progress bar shown here is hidden by each failure branch
     * below, or by updateProfilePicUrl on the success path.
     */
    private void uploadProfilePic(Uri finalImgUri) {

        progressBar.setVisibility(View.VISIBLE);

        StorageReference profilePicRef = FirebaseStorage.getInstance().getReference()
                .child("USERS/" + firebaseUser.getPhoneNumber() + "/PROFILE_PIC/profile_pic");

        final UploadTask uploadTask = profilePicRef.putFile(finalImgUri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        taskSnapshot.getBytesTransferred();
                        taskSnapshot.getTotalByteCount();
                    }
                })

                .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(Task<UploadTask.TaskSnapshot> task) {

                        // A finished upload still needs a second request for a download URL; only
                        // that URL, not the storage path, is stored in the profile.
                        if (task.isSuccessful()) {
                            task.getResult().getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    //then updating image view
                                    profilePicImageView.setImageURI(finalImgUri);
                                    updateProfilePicUrl(uri);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "Failed to update profile pic.", Toast.LENGTH_LONG).show();
                                }
                            });

                        } else {
                            // The upload finished unsuccessfully, so progress is hidden and the
                            // failure reported.
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Failed to update profile pic.", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Failed to update profile pic.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Stores the download URL as text at user_profile_pic/value, then hides the progress bar shown
     * by uploadProfilePic, or tells of the failure.
     */
    private void updateProfilePicUrl(Uri uri) {
        String phoneNumber = firebaseUser.getPhoneNumber();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        // Writes only the picture field and leaves the other profile fields untouched.
        databaseReference.child("USERS").child("PROFILES").child(phoneNumber)
                .child("user_profile_pic").child("value")
                .setValue(String.valueOf(uri))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),
                                "Updated successfully.",
                                Toast.LENGTH_LONG).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Failed to update profile pic.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Either saves or shows one generic toast; validateProfile gives no reason for a rejection.
     */
    private void initProfileUpdate() {
        if (validateProfile()) {
            updateProfile();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Please enter valid details.",
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Rejects, in this order: an empty name, a name containing any digit, a name of two characters
     * or fewer, an empty registration number, an empty course, and the spinner prompt still
     * selected. For example, "Al" fails the length test, "R2D2" fails the digit test and "Asha"
     * passes. The college address is not checked, so it may be saved empty.
     */
    private boolean validateProfile() {
        if (TextUtils.isEmpty(nameEt.getText()))
            return false;
        if (nameEt.getText().toString().matches(".*\\d.*"))
            return false;
        if (nameEt.getText().length() <= 2)
            return false;
        if (TextUtils.isEmpty(regNoEt.getText()))
            return false;
        if (TextUtils.isEmpty(courseEt.getText()))
            return false;

        // Position 0 is SELECT_COLLEGE_NAME, so any real college passes.
        return collegeNameSpinner.getSelectedItemPosition() != 0;
    }

    /**
     * Issues five separate writes under the profile node. Only the college_address write has a
     * completion listener, and its result alone decides whether the screen closes. The "" + prefix
     * turns each Editable into its String text.
     */
    private void updateProfile() {
        progressBar.setVisibility(View.VISIBLE);

        String phoneNumber = firebaseUser.getPhoneNumber();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference()
                .child("USERS").child("PROFILES").child(phoneNumber);

        databaseReference.child("user_name").child("value").setValue("" + nameEt.getText());
        databaseReference.child("user_regno").child("value").setValue("" + regNoEt.getText());
        databaseReference.child("course_studying").child("value").setValue("" + courseEt.getText());
        // Validation has already ruled out position 0, so the stored name is a real list entry,
        // never the prompt text.
        databaseReference.child("college_name").child("value").setValue("" + collegeNameSpinner
                .getSelectedItem()
                .toString());
        databaseReference.child("college_address").child("value").setValue("" + collegeAddEt.getText())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // The toast uses the application context, so it still shows after
                            // finish.
                            finish();
                            Toast.makeText(getApplicationContext(), "Update successfully.", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getApplicationContext(), "Failed to update profile!!!", Toast.LENGTH_LONG).show();

                        progressBar.setVisibility(View.GONE);

                    }
                });
    }

    /**
     * Fills the spinner from APP_SETTINGS/STATIC_VALUES/COLLEGE_LIST. spinnerArray is created once
     * here and reused by every later callback.
     */
    private void setCollegeNameListSpinner() {
        progressBar.setVisibility(View.VISIBLE);
        final ArrayList<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(SELECT_COLLEGE_NAME);

        // This listener stays registered after the first read until onDestroy, so onDataChange
        // can run again whenever COLLEGE_LIST changes.
        collegeListRef = FirebaseDatabase.getInstance().getReference()
                .child("APP_SETTINGS")
                .child("STATIC_VALUES")
                .child("COLLEGE_LIST");
        collegeListListener = collegeListRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Each read lists the colleges anew after the prompt.
                        spinnerArray.subList(1, spinnerArray.size()).clear();
                        for (DataSnapshot collegeSnapshot : snapshot.getChildren()) {
                            // Each child's value, not its key, becomes a spinner entry.
                            spinnerArray.add(String.valueOf(collegeSnapshot.getValue()));
                        }
                        // A fresh adapter is set on every update, and the Spinner then starts
                        // again at position 0, the prompt.
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                                (getApplicationContext(), android.R.layout.simple_spinner_item, spinnerArray);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        collegeNameSpinner.setAdapter(spinnerArrayAdapter);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled or denied read still hides the progress bar, and the spinner
                        // keeps whatever it held.
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

}
