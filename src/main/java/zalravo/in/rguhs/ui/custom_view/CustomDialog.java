package zalravo.in.rguhs.ui.custom_view;

import zalravo.in.rguhs.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows a news row's title and URL, with a button that opens the URL in a viewer and one that
 * closes the dialog.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    private final String url;

    public CustomDialog(Context context, String title, String url) {
        super(context);
        this.url = url;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_news);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_url)).setText(url);
        findViewById(R.id.dialog_open_btn).setOnClickListener(this);
        findViewById(R.id.dialog_close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_open_btn)
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        dismiss();
    }
}
