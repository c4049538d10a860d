/*
 * Builds a list dialog for one renderer of a DefaultTrackSelector. Entry 0 disables the renderer,
 * entry 1 clears its overrides, and each later entry overrides the selection with one track. The
 * choices list keeps the group and track index behind each track entry, offset by two from its
 * dialog position. Every pick first sets the renderer's disabled flag, so only entry 0 leaves the
 * renderer off.
 */
package video.videoplayer.vmplayer.track;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.ArrayList;

/**
 * Lets the user pick one renderer's track: "Disabled" turns the renderer off, "Auto" leaves the
 * choice to the selector, and each listed track overrides it.
 */
public class TrackSelectionHelper {
    private final DefaultTrackSelector selector;
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public TrackSelectionHelper(DefaultTrackSelector selector, TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public void showSelectionDialog(Activity activity, CharSequence title,
                                    MappingTrackSelector.MappedTrackInfo trackInfo, final int rendererIndex) {
        final TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
        final ArrayList<String> labels = new ArrayList<>();
        final ArrayList<int[]> choices = new ArrayList<>();
        labels.add("Disabled");
        labels.add("Auto");
        for (int group = 0; group < trackGroups.length; group++) {
            for (int track = 0; track < trackGroups.get(group).length; track++) {
                // Labels count from 1: the first track is added while labels holds two entries,
                // giving "Track 1", and numbering continues across all groups.
                labels.add("Track " + (labels.size() - 1));
                choices.add(new int[]{group, track});
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking Auto or a track turns a disabled renderer back on.
                        selector.setRendererDisabled(rendererIndex, which == 0);
                        if (which == 1) {
                            selector.clearSelectionOverrides(rendererIndex);
                        } else if (which > 1) {
                            // Dialog position 2 maps to choices index 0, because the first two
                            // entries are not tracks.
                            int[] choice = choices.get(which - 2);
                            // The override names one group and one track in it, using the
                            // trackGroups captured when the dialog opened.
                            selector.setSelectionOverride(rendererIndex, trackGroups,
                                    new DefaultTrackSelector.SelectionOverride(choice[0], choice[1]));
                        }
                    }
                })
                .show();
    }
}
