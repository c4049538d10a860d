/*
 * Builds explicit intents that open the app's screens (settings, the player, folder lists, video
 * details and an in-app browser) and a store page for rating. Each static method puts extras under
 * fixed string keys and then starts the target. Settings and folder lists start for a result with
 * request code 201 when the context is an Activity. The browser always starts for a result with
 * code 200, so those results reach the caller's onActivityResult.
 */
package video.videoplayer.vmplayer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import video.videoplayer.vmplayer.AppSettingsActivity;
import video.videoplayer.vmplayer.FolderVideoActivity;
import video.videoplayer.vmplayer.PlayerActivity;
import video.videoplayer.vmplayer.PrivateBrowserActivity;
import video.videoplayer.vmplayer.VideoDetailsActivity;
import video.videoplayer.vmplayer.model.FolderItem;
import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.utils2.PlaybackPositions;

public class ActivityLauncher {
    public static void openSettings(Context context){
        Intent intent=new Intent();
        intent.setClass(context, AppSettingsActivity.class);
        // A plain Context has no result callback, so only an Activity can start for a result; any
        // other context falls back to an ordinary start and the request code is dropped.
        if(context instanceof Activity){
            ((Activity)context).startActivityForResult(intent, 201);
        }else{
            context.startActivity(intent);
        }
    }

    /**
     * Each int parameter uses -1 to mean absent, and that extra is then left out of the intent;
     * e.g. openPlayer(ctx, path, null, -1, 2, -1, -1) carries only data_url and a banner position
     * of 2.
     */
    public static void openPlayer(Context context, String path,
                                  Bundle playerHeaders, int adtype, int bannerAdPos, int rewardedAdDelay,
                                  int bannerAdDelay){
        Intent intent=new Intent();
        intent.putExtra("data_url", path);
        intent.setClass(context, PlayerActivity.class);
        // Headers travel as a nested Bundle under their own key; with null, no key is written at
        // all.
        if(playerHeaders != null){
            intent.putExtra("Activitylauncher.player_headers",
                    playerHeaders);
        }
        if(adtype != -1){
            intent.putExtra("INTENT_EXTRA_AD_TYPE", adtype);
        }
        if(bannerAdPos != -1){
            intent.putExtra("INTENT_EXTRA_BANNER_AD_POS", bannerAdPos);
        }
        if(rewardedAdDelay != -1){
            intent.putExtra("REWARDED_AD_DELAY", rewardedAdDelay);
        }
        if(bannerAdDelay != -1){
            intent.putExtra("INTENT_EXTRA_BANNER_AD_DELAY", bannerAdDelay);
        }
        context.startActivity(intent);
    }

    /**
     * Sends only the folder item's URL, with no position or playlist, unlike openPlayerAtPosition.
     */
    public static void playFolderVideo(Context context, FolderItem item){
        Intent intent=new Intent();
        intent.putExtra("MEDIA_FOLDER_VIDEO_PATH", item.getUrl());
        intent.setClass(context, PlayerActivity.class);
        context.startActivity(intent);
    }

    public static void openFolderVideos(Context context, VideoPlaylist item){
        Intent intent=new Intent();
        intent.putExtra("mediaitems", item);
        intent.setClass(context, FolderVideoActivity.class);
        if(context instanceof Activity){
            ((Activity)context).startActivityForResult(intent,
                    201);
        }else{
            context.startActivity(intent);
        }
    }

    public static void openVideoDetails(Context context, VideoInfo videoMedia){
        Intent intent=new Intent();
        intent.putExtra("VIDEO_EXTRA", videoMedia);
        intent.setClass(context, VideoDetailsActivity.class);
        context.startActivity(intent);
    }

    public static void openPlayerAtPosition(Context context, VideoInfo currentItem,
                                            int position, VideoPlaylist allItems){
        // The playlist is handed over through a static field rather than the intent, so it has to
        // be set before the start call, and it stays set until something overwrites it.
        PlaybackPositions.currentFolder = allItems;
        Intent intent=new Intent();
        intent.putExtra("MEDIA_FOLDER_VIDEO_PATH",
                currentItem.getVideoUrl());
        // The caller's position is passed unchanged as an int next to the item's URL.
        intent.putExtra("MEDIA_FOLDER_POSITION", position);
        intent.setClass(context, PlayerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Takes a FragmentActivity because it always starts for a result with request code 200; a null
     * url leaves EXTRA_TEXT unset.
     */
    public static void openPrivateBrowser(androidx.fragment.app.FragmentActivity activity, String url){
        Intent intent=new Intent();
        if(url != null){
            intent.putExtra(Intent.EXTRA_TEXT, url);
        }
        intent.setClass(activity, PrivateBrowserActivity.class);
        activity.startActivityForResult(intent,
                200);
    }

    /**
     * Tries the market: scheme first, which resolves only when a store app can handle it;
     * ActivityNotFoundException then falls back to the https store page for the same package id.
     */
    public static void rateApp(Context context){
        try{
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" +
                    "?id=" + context.getPackageName())));
        }catch(ActivityNotFoundException e){
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                    ".com/store/apps/details?id=" + context.getPackageName())));
        }
    }

}
