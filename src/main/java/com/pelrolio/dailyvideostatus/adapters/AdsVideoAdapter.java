/*
 * Shows a RecyclerView list that mixes video rows, native ad rows and a loading row, and picks the
 * row kind from each list entry. A null entry is a loading row, an item whose status contains
 * "ADS" is an ad row, and any other item is a video row. The constructor adds a scroll listener
 * that calls the load-more Callback once the last visible row comes within threshold of the end.
 * It then sets isLoading so the callback is not called again until resetLoading. Tapping a video
 * row opens VideoScreenActivity with the item's fields, and each ad row starts its own native ad
 * request when its holder is created.
 */
package com.pelrolio.dailyvideostatus.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.activity.VideoScreenActivity;
import com.pelrolio.dailyvideostatus.model.Callback;
import com.pelrolio.dailyvideostatus.model.VideoItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.List;

public class AdsVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static String encodedVideosUrl = "aHR0cDovL2FwcHMud2h5cGh5aW5mb3RlY2guY29tL1ZpZGVvU3RhdHVzL3ZpZGVvcy5waHA=";
    /**
     * The three view-type codes are returned by getItemViewType and matched again in
     * onCreateViewHolder, so the two places must use the same values.
     */
    private final int TYPE_VIDEO = 0;
    private final int TYPE_LOADING = 1;
    private final int TYPE_AD = 2;
    /**
     * True from the moment load-more fires until resetLoading is called; it stops every later
     * scroll event from calling the callback again.
     */
    private boolean isLoading;

    private Callback loadMoreListener;

    private ArrayList<VideoItem> videos;
    private Activity activity;
    /**
     * The first two are recomputed on each scroll event; threshold is how many rows from the end
     * the load-more call is made.
     */
    private int lastVisibleItem, totalItemCount, threshold;
    /**
     * Only passed on to the video screen as the "ad" extra; whether ad rows appear here depends
     * only on each item's status.
     */
    private boolean showAds;

    /**
     * The RecyclerView must already have a LinearLayoutManager, because it is cast and captured
     * once here and then used on every scroll event.
     */
    public AdsVideoAdapter(final FloatingActionButton fab, final RecyclerView recyclerView, Activity activity, ArrayList<VideoItem> videos, int threshold, boolean showAds) {
        this.activity = activity;
        this.videos = videos;
        this.threshold = threshold;
        this.showAds = showAds;

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 20 items and threshold 5, the check passes when the last visible position
                // reaches 15 (20 <= 15 + 5) and fails at 14 (20 <= 19).
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // ask for more items once the threshold is reached, only once until reset
                if (!isLoading && totalItemCount <= lastVisibleItem + AdsVideoAdapter.this.threshold) {
                    if (loadMoreListener != null)
                        loadMoreListener.onComplete();
                    // Set even when no listener is registered, so a listener added later is not
                    // called until resetLoading runs.
                    isLoading = true;
                }

                // Returns -1 when no row is fully visible, and in that case the button keeps
                // whatever visibility it had; otherwise it shows from the eleventh row (position
                // 10) onward.
                int visibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (visibleItem != -1 && visibleItem >= 10) {
                    fab.setVisibility(View.VISIBLE);
                } else if (visibleItem != -1) {
                    fab.setVisibility(View.GONE);
                }
            }
        });
    }



    /**
     * Replaces any earlier listener; null stops the calls, but isLoading still flips to true on
     * the next trigger.
     */
    public void setLoadMoreListener(Callback listener) {
        this.loadMoreListener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        // Every non-null item must have a non-null status because contains is called on it; "ADS"
        // anywhere in the status, for example "NO_ADS", selects the ad row.
        return videos.get(position) == null ? TYPE_LOADING : videos.get(position).getStatus().contains("ADS") ? TYPE_AD : TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the three that getItemViewType returns.
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_row, parent, false);
            vh = new VideoViewHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_row, parent, false);
            vh = new LoadingViewHolder(view);
        } else if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_row, parent, false);
            vh = new AdViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad holders get nothing on bind because their ad is requested once in the constructor, so
        // a recycled ad holder keeps the ad it loaded first.
        if (holder instanceof VideoViewHolder) {
            VideoItem item = videos.get(position);
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            Glide.with(activity).load(item.getThumb()).into(videoViewHolder.thumbnail);
            videoViewHolder.title.setText(item.getTitle());
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        } else if (holder instanceof AdViewHolder) {
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before the data arrives.
        return videos == null ? 0 : videos.size();
    }

    /**
     * The caller must call this after the next page is added or the load fails; otherwise the
     * scroll listener never calls the load-more callback again.
     */
    public void resetLoading() {
        isLoading = false;
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
            title = (TextView) itemView.findViewById(R.id.tv_video_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the intent carries the item that is
                    // at that row now.
                    VideoItem item = videos.get(getAdapterPosition());
                    Intent i = new Intent(activity, VideoScreenActivity.class);
                    i.putExtra("vid", item.getVideoId());
                    i.putExtra("title",item.getTitle());
                    i.putExtra("thumb",item.getThumb());
                    i.putExtra("url", item.getUrl());
                    // The adapter's showAds flag is sent along so the video screen can decide on
                    // its own ads.
                    i.putExtra("ad",showAds);
                    activity.startActivity(i);
                }
            });
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        AdLoader adLoader;
        FrameLayout adFrame;

        AdViewHolder(View itemView) {
            super(itemView);
            adFrame = (FrameLayout) itemView.findViewById(R.id.nativeAds);
            // The ad unit id comes from the native_adv string resource; both the app-install and
            // the content formats are accepted, and whichever one arrives fills adFrame.
            adLoader = new AdLoader.Builder(activity, activity.getString(R.string.native_adv))
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                              @Override
                              public void onAppInstallAdLoaded(NativeAppInstallAd installAd) {
                                  // Inflated without a parent; it only becomes part of the row
                                  // when it is added to adFrame below.
                                  CardView cardView = (CardView) activity.getLayoutInflater().inflate(R.layout.native_install_ads, null, true);
                                  NativeAppInstallAdView installAdView = (NativeAppInstallAdView) cardView.findViewById(R.id.adInstall);
                                  ImageView adImage = (ImageView) cardView.findViewById(R.id.nv_adImage);
                                  MediaView adMedia = (MediaView) cardView.findViewById(R.id.nv_adMedia);
                                  ImageView adLogo = (ImageView) cardView.findViewById(R.id.nv_adLogo);
                                  TextView headline = (TextView) cardView.findViewById(R.id.nv_adHeadLine);
                                  TextView body = (TextView) cardView.findViewById(R.id.nv_adBody);
                                  Button callToAction = (Button) cardView.findViewById(R.id.nv_adAction);

                                  // Video ads use the MediaView. Other ads show their first image,
                                  // and with no images the image view stays visible but empty.
                                  if (installAd.getVideoController().hasVideoContent()) {
                                      adMedia.setVisibility(View.VISIBLE);
                                      adImage.setVisibility(View.GONE);
                                      installAdView.setMediaView(adMedia);
                                  } else {
                                      adMedia.setVisibility(View.GONE);
                                      adImage.setVisibility(View.VISIBLE);
                                      List<NativeAd.Image> images = installAd.getImages();
                                      if (images.size() > 0)
                                          adImage.setImageDrawable(images.get(0).getDrawable());
                                  }

                                  // The asset views are registered with the ad view before
                                  // setNativeAd is called, so the ad view knows which child shows
                                  // each asset.
                                  installAdView.setIconView(adLogo);
                                  installAdView.setHeadlineView(headline);
                                  installAdView.setBodyView(body);
                                  installAdView.setCallToActionView(callToAction);

                                  adLogo.setImageDrawable(installAd.getIcon().getDrawable());
                                  headline.setText(installAd.getHeadline());
                                  body.setText(installAd.getBody());
                                  callToAction.setText(installAd.getCallToAction());

                                  installAdView.setNativeAd(installAd);

                                  // Clearing first means a second ad loaded into the same frame
                                  // replaces the first one instead of stacking under it.
                                  adFrame.removeAllViews();
                                  adFrame.addView(cardView);
                              }
                          }
                    )
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd contentAd) {
                            // Content ads carry no app icon, so unlike the install layout no logo
                            // view is looked up or registered.
                            CardView cardView = (CardView) activity.getLayoutInflater().inflate(R.layout.native_content_ads, null);
                            NativeContentAdView contentAdView = (NativeContentAdView) cardView.findViewById(R.id.adContent);
                            ImageView adImage = (ImageView) cardView.findViewById(R.id.nv_adImage);
                            MediaView adMedia = (MediaView) cardView.findViewById(R.id.nv_adMedia);
                            TextView headline = (TextView) cardView.findViewById(R.id.nv_adHeadLine);
                            TextView body = (TextView) cardView.findViewById(R.id.nv_adBody);
                            Button callToAction = (Button) cardView.findViewById(R.id.nv_adAction);

                            if (contentAd.getVideoController().hasVideoContent()) {
                                adMedia.setVisibility(View.VISIBLE);
                                adImage.setVisibility(View.GONE);
                                contentAdView.setMediaView(adMedia);
                            } else {
                                adMedia.setVisibility(View.GONE);
                                adImage.setVisibility(View.VISIBLE);
                                List<NativeAd.Image> images = contentAd.getImages();
                                if (images.size() > 0)
                                    adImage.setImageDrawable(images.get(0).getDrawable());
                            }

                            contentAdView.setHeadlineView(headline);
                            contentAdView.setBodyView(body);
                            contentAdView.setCallToActionView(callToAction);

                            headline.setText(contentAd.getHeadline());
                            body.setText(contentAd.getBody());
                            callToAction.setText(contentAd.getCallToAction());

                            contentAdView.setNativeAd(contentAd);

                            adFrame.removeAllViews();
                            adFrame.addView(cardView);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // The frame is shown only when an ad loads; while no ad loads, this
                            // code never changes its visibility.
                            adFrame.setVisibility(View.VISIBLE);
                            super.onAdLoaded();
                        }
                    })
                    .build();
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            // One request is made per created holder, so the number of ad requests follows the
            // number of ad holders RecyclerView creates, not the number of ad items.
            adLoader.loadAd(adRequest);
        }
    }
}
