package com.tortaria.chess.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tortaria.chess.R;

public class Share {
    /**
     * Tags the chooser's result so handleActivityResult can tell it apart from other results
     * delivered to the same activity.
     */
    private static final int SHARE_REQUEST_CODE = 12345;
    private final ShareDelegate shareDelegate;

    /**
     * Interface to get subject and message for share action.
     */
    public interface ShareDelegate {
        String shareSubject();
        String shareMessage();

        /**
         * Method is executed when the share chooser returns its result.
         */
        void onShared();
    }

    /**
     * Instantiates a new Share object that shows the default android share chooser.
     *
     * @param shareDelegate delegate to get subject and share text from, see {@link ShareDelegate}
     */
    public Share(ShareDelegate shareDelegate) {
        this.shareDelegate = shareDelegate;
    }

    /**
     * Shows default android share chooser to pick an application to share the text with.
     * Make sure the given context is an {@link Activity}.
     *
     * @param ctx the context of the caller activity
     */
    public void show(Context ctx) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareDelegate.shareSubject());
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareDelegate.shareMessage());
        shareIntent.setType("text/plain");
        // The chooser is started from ctx cast to Activity, so ctx must be an Activity or a
        // ClassCastException is thrown.
        Intent i = Intent.createChooser(shareIntent, ctx.getString(R.string.action_share));
        ((Activity) ctx).startActivityForResult(i, SHARE_REQUEST_CODE);
    }

    /**
     * Call this from {@link Activity#onActivityResult(int, int, Intent)} method to handle
     * feedback from share action.
     *
     * @param requestCode requestCode value from onActivityResult method
     * @param resultCode resultCode value from onActivityResult method
     * @param data data value from onActivityResult method
     * @return true if the request code comes from this share action
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored: onShared runs for every result carrying this request
        // code, whatever its result code.
        if (requestCode != SHARE_REQUEST_CODE) {
            return false;
        }
        shareDelegate.onShared();
        return true;
    }
}
