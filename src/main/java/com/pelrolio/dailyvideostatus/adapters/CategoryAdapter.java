/*
 * Shows categories as rows with an image and a name, taking the image from the VideoItem's tag,
 * parsed as a Uri, and the name from its extra. Tapping a row opens VideoListActivity with that
 * name as "category" and the ads flag as "ads".
 */
package com.pelrolio.dailyvideostatus.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.activity.VideoListActivity;
import com.pelrolio.dailyvideostatus.model.VideoItem;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Activity activity;
    private ArrayList<VideoItem> categories;
    private boolean showAds;

    /**
     * The list is kept by reference and must be non-null, because getItemCount calls size on it
     * directly.
     */
    public CategoryAdapter(Activity activity, ArrayList<VideoItem> categories,boolean ads) {
        this.activity = activity;
        this.categories = categories;
        this.showAds=ads;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.category_row, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Loading through Glide with the activity ties the image request to the activity's
        // lifecycle.
        Glide.with(activity).load(Uri.parse(categories.get(position).getTag())).into(holder.thumbnail);
        holder.title.setText(categories.get(position).getExtra());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;

        CategoryViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_category);
            title = (TextView) itemView.findViewById(R.id.tv_category);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the category sent is the one at this
                    // row now, not the one it was bound with.
                    VideoItem item = categories.get(getAdapterPosition());
                    Intent i = new Intent(activity, VideoListActivity.class);
                    i.putExtra("category", item.getExtra());
                    // The flag given to the constructor passes straight through to the list
                    // screen.
                    i.putExtra("ads",showAds);
                    activity.startActivity(i);
                }
            });
        }
    }

}
