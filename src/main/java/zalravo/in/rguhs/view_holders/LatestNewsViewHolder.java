/*
 * Looks up the four views of one news row once, when the holder is made, so an adapter can bind a
 * row through these public fields without searching the layout again.
 */
package zalravo.in.rguhs.view_holders;

import zalravo.in.rguhs.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of one layout_latest_news row.
 */
public class LatestNewsViewHolder extends RecyclerView.ViewHolder {
    public View newsView;
    public TextView title;
    public ImageView newImage, pdfImage;

    public LatestNewsViewHolder(@NonNull View itemView) {
        super(itemView);
        newsView = itemView.findViewById(R.id.news_view);
        title = itemView.findViewById(R.id.news_title);
        newImage = itemView.findViewById(R.id.news_new_image);
        pdfImage = itemView.findViewById(R.id.news_pdf_image);
    }
}
