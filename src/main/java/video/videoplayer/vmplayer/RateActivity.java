/*
 * Asks the user to rate the app when they press back, and records in the "pref" shared preferences
 * whether they rated and a launch counter. onCreate bumps the counter, and onResume/onPause keep a
 * resumed flag so the dialog is built only while the activity is in the foreground. onBackPressed
 * asks maybeShowRateDialog first, and default back handling runs only when no dialog was shown.
 * Once "rated" is stored, both counting and the dialog stop for good. Cancelling the dialog sets
 * dismissed, so that the next back press on the same instance leaves normally.
 */
package video.videoplayer.vmplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

/**
 * Subclasses get the back-press rating prompt and launch counting by extending this class instead
 * of BaseActivity directly.
 */
public abstract class RateActivity extends BaseActivity {
    /**
     * Set only by the dialog's cancel listener (back key or touch outside). While true,
     * maybeShowRateDialog declines, so the activity can be left.
     */
    protected boolean dismissed;
    private AlertDialog rateDialog;
    /**
     * True between onResume and onPause. showRateDialog checks it so that no dialog is attached to
     * a paused activity.
     */
    private boolean resumed;

    /**
     * Returns true when a rating dialog is on screen afterwards. A dialog that is already showing
     * is reused rather than stacked. Returns false when the activity is not resumed.
     */
    private boolean showRateDialog() {
        if (this.resumed) {
            if (this.rateDialog != null && this.rateDialog.isShowing()) {
                return true;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Rate APP").setMessage("Please rate and help us to improve this app. Thanks.").setCancelable(true).setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    RateActivity.this.openStore();
                }
            }).setNegativeButton("NEVER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RateActivity.this.setRated();
                    RateActivity.this.finish();
                }
            }).setNeutralButton("LATER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    RateActivity.this.finish();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    RateActivity.this.dismissed = true;
                }
            });
            builder.setCancelable(true);
            this.rateDialog = builder.create();
            this.rateDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Runs from onCreate. An unset counter reads as 1, so the first stored value is 2.
     */
    private void countLaunch() {
        SharedPreferences sharedPref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        if (!sharedPref.getBoolean("rated", false)) {
            int count = sharedPref.getInt("launched", 1) + 1;
            // stop counting just below the int limit
            if (count < 2146483647) {
                sharedPref.edit().putInt("launched", count).commit();
            }
        }
    }

    /**
     * The decision rests only on the rated flag and dismissed. When a dialog was actually shown,
     * the launch counter goes back to 1.
     */
    private boolean maybeShowRateDialog() {
        boolean show = false;
        SharedPreferences sharedPref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        if (!(sharedPref.getBoolean("rated", false) || this.dismissed)) {
            sharedPref.getInt("launched", 1);
            show = showRateDialog();
            if (show) {
                sharedPref.edit().putInt("launched", 1).commit();
            }
        }
        return show;
    }

    /**
     * A failure while writing is swallowed, and the flag then stays unset.
     */
    public void setRated() {
        try {
            getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("rated", true).commit();
        } catch (Exception ignore) {
        }
    }

    public void openStore() {
        openUrl(this, "market://details?id=" + getPackageName());
    }

    /**
     * setRated runs only after startActivity returns without throwing. If no app handles the URI,
     * startActivity throws and the user is not marked as rated.
     */
    public void openUrl(Context cx, String url) {
        try {
            cx.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            setRated();
        } catch (Exception ignore) {
        }
    }

    /**
     * The back press is consumed whenever the dialog is shown.
     */
    @Override
    public void onBackPressed() {
        if (!maybeShowRateDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        countLaunch();
    }

    @Override
    public void onPause() {
        this.resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }
}
