/*
 * Shows a list of news items as alternately coloured rows. Each row has the item's title, a "new"
 * badge if the item's image URL is not empty, and a PDF icon if its link ends in ".pdf". Tapping a
 * row opens a CustomDialog built from the item's title and link. The adapter keeps the list it was
 * given, not a copy, so changes to that list appear only when the view is told to refresh.
 */
package zalravo.in.rguhs.adapters;

import zalravo.in.rguhs.R;
import zalravo.in.rguhs.models.LatestNewsModel;
import zalravo.in.rguhs.ui.custom_view.CustomDialog;
import zalravo.in.rguhs.view_holders.LatestNewsViewHolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class LatestNewsAdapter extends RecyclerView.Adapter<LatestNewsViewHolder> {
    Context context;
    ArrayList<LatestNewsModel> latestNewsModels;
    public LatestNewsAdapter(Context context, ArrayList<LatestNewsModel> latestNewsModels) {
        this.context = context;
        this.latestNewsModels = latestNewsModels;
    }

    @NonNull
    @Override
    public LatestNewsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_latest_news, viewGroup, false);
        return new LatestNewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final LatestNewsViewHolder latestNewsViewHolder, int position) {
        // The model must have a non-null image URL and a non-null link, because both are read
        // below without a null check.
        final LatestNewsModel latestNewsModel = latestNewsModels.get(position);
        // Rows alternate between white on even positions and grey on odd positions. For example,
        // positions 0, 2 and 4 are white. Both set the title colour, as a recycled holder keeps it.
        if(position%2==0){
            latestNewsViewHolder.newsView.setBackgroundColor(context.getColor(R.color.White));
            latestNewsViewHolder.title.setTextColor(context.getColor(android.R.color.black));
        }else{
            latestNewsViewHolder.newsView.setBackgroundColor(context.getColor(R.color.grey_200));
            latestNewsViewHolder.title.setTextColor(context.getColor(R.color.grey_800));
        }
        latestNewsViewHolder.title.setText(latestNewsModel.getTitle());

        // The image URL only decides whether the badge shows. An empty string hides it.
        if(latestNewsModel.getImageUrl().length()<=0){
            latestNewsViewHolder.newImage.setVisibility(View.GONE);
        }else{
            latestNewsViewHolder.newImage.setVisibility(View.VISIBLE);
            // The badge is always the same animated GIF from resources, whatever the model's image
            // URL holds.
            Glide.with(context).asGif().load(R.drawable.new_news).into(latestNewsViewHolder.newImage);
        }

        latestNewsViewHolder.newsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog customDialog = new CustomDialog(context, latestNewsModel.getTitle(), latestNewsModel.getUrl());
                // A transparent window background means only the dialog's own layout is drawn, not
                // the default window frame behind it.
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customDialog.show();
            }
        });

        // The check is case-sensitive. For example, "a.pdf" shows the icon and "a.PDF" hides it.
        if(!latestNewsModel.getUrl().endsWith(".pdf"))
            latestNewsViewHolder.pdfImage.setVisibility(View.GONE);
        else
            latestNewsViewHolder.pdfImage.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return latestNewsModels.size();
    }
}
