/*
 * Shows the question papers layout and nothing else; it holds no state and handles no input.
 */
package zalravo.in.rguhs.ui.activities;

import zalravo.in.rguhs.R;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class QuesPapersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ques_papers);
    }
}
