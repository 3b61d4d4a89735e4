/*
 * Signs a user up through a step-by-step chat-like screen: name, then mobile number, then
 * accepting the terms, then a one-time code. Each step validates its input and calls updateUI with
 * a state constant, which disables the finished field and reveals the next views one by one
 * through showViews. Accepting the terms sends a code by SMS through Firebase phone auth. The
 * callbacks store the verification ID, or sign in directly when the number is verified without the
 * user typing a code. A successful sign-in writes the entered name to Firebase Realtime Database
 * and then opens MainActivity. A user who is already signed in goes straight to MainActivity.
 */
package zalravo.in.rguhs.ui.activities;

import zalravo.in.rguhs.R;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.concurrent.TimeUnit;

public class AuthActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag used for the Firebase phone auth steps.
     */
    private static final String TAG = "AuthActivity";
    // [START declare_auth]
    private FirebaseAuth mAuth;
    // [END declare_auth]

    ScrollView scrollView;
    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tncAcceptedTextView;
    EditText nameEt, mobileEt, otpEt;
    Button send1, send2, acceptTncBtn, verifyOtpBtn;
    ImageButton clearBtn;
    View progressBar;

    /**
     * These values only choose a branch in updateUI and are never stored. STATE_OTP_INVALID
     * returns the user to code entry after a failed sign-in.
     */
    private static final int STATE_INIT=0;
    private static final int STATE_NAME_VALIDATED=1;
    private static final int STATE_MOBILE_VALIDATED=2;
    private static final int STATE_TNC_ACCEPTED=3;
    private static final int STATE_OTP_VALIDATED=4;
    private static final int STATE_OTP_INVALID=5;

    /**
     * Set in onCodeSent and read when the typed code is checked. The verify button appears only
     * after onCodeSent, so this is set by the time the user can press it.
     */
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    // [START phone_auth_callbacks]
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    // [END phone_auth_callbacks]

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // init must run first, because updateUI and setOnClickListeners use the view fields it
        // fills.
        init();
        updateUI(STATE_INIT);
        // All five buttons share the single onClick below, which tells them apart by view ID.
        setOnClickListeners(send1, send2, acceptTncBtn, verifyOtpBtn, clearBtn);
        // [START initialize_auth]
        mAuth = FirebaseAuth.getInstance();
        // [END initialize_auth]
        if(mAuth.getCurrentUser()!=null)
            loadHomePage();

        // Initialize phone auth callbacks
        // [START phone_auth_callbacks]
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically detect the incoming verification SMS and perform verification without user action.
                Log.d(TAG, "onVerificationCompleted:" + credential);
                // On this path the user never types a code. The credential goes straight to
                // sign-in, and the code field may never appear.
                tv7.setText("OTP auto-verified.");
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made, for instance if the the phone number format is not valid.
                Log.w(TAG, "onVerificationFailed", e);
                // These two failure types show their own message. Any other failure shows a general
                // one and brings back the terms button, so accepting again sends a new code.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(getApplicationContext(), "Invalid phone number!", Toast.LENGTH_LONG).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Toast.makeText(getApplicationContext(), "SMS quota for this App has been exceeded!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_LONG).show();
                    // The terms button comes back after the one-second delay. Pressing it runs
                    // STATE_TNC_ACCEPTED again and so sends a new code.
                    showViews(acceptTncBtn);
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                super.onCodeSent(verificationId, token);
                Log.d(TAG, "onCodeSent:" + verificationId);
                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                mResendToken = token;
                // The number is shown as typed, without the +91 prefix that sendOTP adds.
                tv7.setText("OTP sent to "+mobileEt.getText());
                // The code field and verify button appear only once a code has actually been sent.
                showViews(otpEt, verifyOtpBtn);
            }
        };
        // [END phone_auth_callbacks]
    }
    /**
     * Every view passed in gets this activity as its click listener.
     */
    private void setOnClickListeners(View... views){
        for(View view:views){
            view.setOnClickListener(this);
        }
    }
    /**
     * Looks up every view the other methods use. Nothing here sets visibility.
     * updateUI(STATE_INIT) does that.
     */
    private void init(){
        scrollView=findViewById(R.id.scrollView);
        tv1 = findViewById(R.id.textView1);
        tv2 = findViewById(R.id.textView2);
        nameEt = findViewById(R.id.nameEditText);
        send1 = findViewById(R.id.send1);

        tv3 = findViewById(R.id.textView3);
        tv4 = findViewById(R.id.textView4);
        mobileEt = findViewById(R.id.mobileEditText);
        send2 = findViewById(R.id.send2);

        tv5 = findViewById(R.id.textView5);
        acceptTncBtn = findViewById(R.id.acceptTncBtn);
        tncAcceptedTextView = findViewById(R.id.tncAcceptedTextView);

        tv6 = findViewById(R.id.textView6);
        tv7 = findViewById(R.id.textView7);
        otpEt = findViewById(R.id.otpEditText);
        verifyOtpBtn = findViewById(R.id.verifyOtpBtn);
        tv8 = findViewById(R.id.textView8);
        tv9 = findViewById(R.id.textView9);
        clearBtn = findViewById(R.id.clear_btn);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Each state shows and hides views relative to the state before it. Only STATE_INIT hides
     * everything, so calling a later state out of order can leave earlier steps on screen.
     */
    private void updateUI(int STATE){
        switch (STATE){
            case STATE_INIT:{
                // Used both at start-up and by the clear button. Everything is hidden at once, and
                // the first step then reappears with the delays of showViews. The fields that the
                // later steps disabled take input again.
                enableViews(nameEt, mobileEt, otpEt);
                hideViews(tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,nameEt,mobileEt,otpEt,verifyOtpBtn,acceptTncBtn,tncAcceptedTextView,send1,send2);
                showViews(tv1,tv2,nameEt,send1);
                break;
            }
            case STATE_NAME_VALIDATED:{
                disableViews(nameEt);
                hideViews(send1);
                showViews(tv3,tv4,mobileEt,send2);
                // The greeting text is set right away, but tv3 becomes visible only after the
                // first one-second delay of showViews.
                tv3.setText("Welcome "+nameEt.getText().toString()+"!");
                break;
            }
            case STATE_MOBILE_VALIDATED:{
                disableViews(mobileEt);
                hideViews(send2);
                showViews(tv5, tv6, acceptTncBtn);
                break;
            }
            case STATE_TNC_ACCEPTED:{

                hideViews(acceptTncBtn);
                showViews(tncAcceptedTextView, tv7);
                // The code request starts at the same moment as the reveal delays. Its callbacks
                // may therefore update tv7 before tv7 is shown.
                sendOTP(mobileEt.getText().toString());
                break;
            }
            case STATE_OTP_VALIDATED:{
                disableViews(otpEt);
                hideViews(verifyOtpBtn);
                showViews(tv8);
                // Uses the ID saved in onCodeSent together with the six digits the user typed.
                verifyPhoneNumberWithCode(mVerificationId, otpEt.getText().toString());
                break;
            }
            case STATE_OTP_INVALID:{
                enableViews(otpEt);
                showViews(verifyOtpBtn);
                // tv9 is shown by the sign-in callback. Hiding it here, together with tv8, clears
                // the "checking" views before the user retries.
                hideViews(tv8,tv9);
                break;
            }
        }
    }

    /**
     * A new MediaPlayer is created on every call and released when the tone ends. It plays on the
     * music stream.
     */
    private void playMsgTune(){
        // Each call creates its own player, so tones from overlapping reveals can play at the same
        // time.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.msg_tone);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mp.start();
    }
    /**
     * GONE also removes the views from layout, so the later steps close up the space they leave.
     */
    private void hideViews(View... views){
        for(View view:views){
            view.setVisibility(View.GONE);
        }
    }
    // Reveals the views one at a time, one second apart, scrolling down and playing a tone for each
    private void showViews(final View... views){
        // A one-element array lets the Runnable move its counter forward, because the variables it
        // captures must stay final.
        final int[] index = {0};
        // The Handler takes the looper of the calling thread. Every caller here runs on the main
        // thread.
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example with four views: they appear at 1, 2, 3 and 4 seconds, and the run at 5
                // seconds finds index 4, which equals the length, so it stops.
                if(index[0] < views.length && !isFinishing()){
                    views[index[0]].setVisibility(View.VISIBLE);
                    // The scroll is posted so that it runs after layout has measured the view that
                    // was just made visible.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    index[0]++;
                    playMsgTune();
                    handler.postDelayed(this,1000L);
                } else {
                    // After the last view, or once the screen is finishing, nothing is posted
                    // again, so the loop ends.
                    handler.removeCallbacks(this);
                }
            }
        }, 1000L);
    }
    private void enableViews(View... views){
        for(View view:views){
            view.setEnabled(true);
        }
    }
    private void disableViews(View... views){
        for(View view:views){
            view.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with other IDs fall through all the cases and do nothing.
        switch (v.getId()){
            case R.id.acceptTncBtn:{
                updateUI(STATE_TNC_ACCEPTED);
                break;
            }

            case R.id.clear_btn:{
                updateUI(STATE_INIT);
                break;
            }

            case R.id.send1:{
                if(validateName(nameEt.getText()))
                    updateUI(STATE_NAME_VALIDATED);
                else
                    Toast.makeText(getApplicationContext(), "Please enter a valid name!", Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.send2:{
                if(validateMobile(mobileEt.getText()))
                    updateUI(STATE_MOBILE_VALIDATED);
                else
                    Toast.makeText(getApplicationContext(), "Please enter a valid mobile number.", Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.verifyOtpBtn:{
                if(validateOTP(otpEt.getText()))
                    updateUI(STATE_OTP_VALIDATED);
                else
                    Toast.makeText(getApplicationContext(), "Please enter a valid OTP.", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
    /**
     * Exactly six digits pass. "123456" passes, while "12345" and "12a456" fail. isDigitsOnly is
     * true for an empty string, so the length check is what rejects empty input.
     */
    private boolean validateOTP(CharSequence otp){
        return TextUtils.isDigitsOnly(otp) && otp.length()==6;
    }
    /**
     * Exactly ten digits pass, for example "1234567890". A leading "+91" fails, because sendOTP
     * adds the prefix itself.
     */
    private boolean validateMobile(CharSequence mobile){
        return TextUtils.isDigitsOnly(mobile) && mobile.length()==10;
    }
    /**
     * The name must have at least two characters and must not be all digits. "A1" passes, while
     * "12" and "A" fail.
     */
    private boolean validateName(CharSequence name){
        return !TextUtils.isEmpty(name) && !TextUtils.isDigitsOnly(name) && name.length()>=2;
    }

    // [START sendOTP]
    private void sendOTP(String mobileNumber){
        // The number is sent as +91 plus the ten typed digits, and automatic detection of the code
        // gives up after 60 seconds. Passing the activity ties the callbacks to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                "+91"+mobileNumber,     // Phone number to verify
                60,                       // Timeout duration
                TimeUnit.SECONDS,         // Unit of timeout
                this,                 // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks
    }
    // [END sendOTP]

    // [START verify_with_code]
    private void verifyPhoneNumberWithCode(String verificationId, String otp) {
        // [START verify_with_code]
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otp);
        // [END verify_with_code]
        signInWithPhoneAuthCredential(credential);
    }
    // [END verify_with_code]

    // [START sign_in_with_phone]
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // Both the code path and the auto-verified path end here.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // The status text and progress bar show for success and failure alike. The
                        // failure branches hide them again.
                        tv9.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        if (task.isSuccessful()) {
                            // Sign in success
                            Log.d(TAG, "signInWithCredential:success");
                            // On success, the profile name is written before the home page opens.
                            final FirebaseUser user = task.getResult().getUser();
                            DatabaseReference databaseReference=FirebaseDatabase.getInstance().getReference();
                            // The name is stored at USERS/PROFILES/<phone number from
                            // Firebase>/user_name/value. It is trimmed, so " Ravi " is saved as
                            // "Ravi".
                            databaseReference.child("USERS")
                                    .child("PROFILES")
                                    .child(user.getPhoneNumber())
                                    .child("user_name")
                                    .child("value")
                                    .setValue(nameEt.getText().toString().trim())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()){
                                                loadHomePage();
                                            }else{
                                                // Signing out matters because onCreate jumps
                                                // straight home whenever a user is signed in.
                                                // Without it, a failed write would leave a signed-in
                                                // user with no stored name.
                                                FirebaseAuth.getInstance().signOut();
                                                updateUI(STATE_INIT);
                                                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_LONG).show();
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                        } else {
                            // Sign in failed, display a message and update the UI
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // A wrong code sends the user back to OTP entry to try again. Any
                            // other failure does too, with a general message.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                Toast.makeText(getApplicationContext(), "Invalid verification code!!!", Toast.LENGTH_LONG).show();
                                // The code field is enabled again and the verify button returns,
                                // so the user can correct the code and try again.
                                updateUI(STATE_OTP_INVALID);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_LONG).show();
                                updateUI(STATE_OTP_INVALID);
                                progressBar.setVisibility(View.GONE);
                            }

                        }
                    }
                });
    }
    // [END sign_in_with_phone]
    private void loadHomePage(){
        // finish removes this screen, so Back from MainActivity does not return to sign-up.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }
}
