/*
 * Shows a plain list of video rows without ad or loading rows, binding each row's thumbnail
 * through Glide and its title. Tapping a row opens VideoScreenActivity with the video's id, title,
 * thumb and url, and with "ad" always set to true.
 */
package com.pelrolio.dailyvideostatus.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.activity.VideoScreenActivity;
import com.pelrolio.dailyvideostatus.model.VideoItem;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private Activity activity;
    private ArrayList<VideoItem> videos;

    /**
     * The list is kept by reference and must be non-null, because getItemCount calls size on it
     * directly.
     */
    public VideoAdapter(Activity activity, ArrayList<VideoItem> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent as root but not attaching it gives the row the parent's layout
        // parameters, which RecyclerView then attaches itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.video_row, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        VideoItem item = videos.get(position);
        Glide.with(activity).load(item.getThumb()).into(holder.thumbnail);
        holder.title.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
            title = (TextView) itemView.findViewById(R.id.tv_video_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the video opened is the one at this
                    // row now.
                    VideoItem item = videos.get(getAdapterPosition());
                    Intent i = new Intent(activity, VideoScreenActivity.class);
                    i.putExtra("vid", item.getVideoId());
                    i.putExtra("title",item.getTitle());
                    i.putExtra("thumb",item.getThumb());
                    i.putExtra("url", item.getUrl());
                    // Unlike AdsVideoAdapter, which passes its showAds flag, this adapter always
                    // asks the video screen for ads.
                    i.putExtra("ad",true);
                    activity.startActivity(i);
                }
            });
        }
    }
}
