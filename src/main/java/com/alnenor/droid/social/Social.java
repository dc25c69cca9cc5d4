/*
 * Share, follow and social-link actions for a node's detail screen. The share menu is a dialog
 * whose labels come from BarzMenuUtils and map back to menu types. The network handlers open
 * prebuilt web URLs through A.viewURL or send an e-mail intent. Following is recorded in BestOfDB.
 */
package com.alnenor.droid.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.alnenor.droid.R;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.menus.BarzMenuBuilder;
import com.alnenor.droid.data.menus.BarzMenuUtils;
import com.alnenor.droid.passport.PassportView;
import com.alnenor.droid.util.A;

/** Sharing and following of nodes. */
public enum Social {
    INSTANCE;

    public interface onSharingOptionSelected {
        /**
         * Receives share-menu choices other than passport stamping.
         */
        void onShareItemSelected(BarzMenuBuilder.BarzMenuType selected);
    }

    /** Chooser of the node's share menu; passport stamping is done here, every other choice goes to the listener. */
    public void showShareOptions(final Activity activity, final BarzDrupalNode node, DB.StateType state, boolean following,
            final onSharingOptionSelected listener) {
        // The menu entries come from the follow state and the node's canFollow, canDoPassport and
        // isTimed flags.
        final String[] items = BarzMenuUtils.INSTANCE.buildDetailsShareMenu(activity, following, node.canFollow(),
                node.canDoPassport(), node.isTimed());
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen label is turned back into its menu type, so the labels must be ones
                // barzMenuTypeFromString recognises.
                BarzMenuBuilder.BarzMenuType type = BarzMenuBuilder.barzMenuTypeFromString(items[which]);
                if (type == BarzMenuBuilder.BarzMenuType.StampYourPassport) {
                    PassportView.showPassport(activity, node);
                } else {
                    listener.onShareItemSelected(type);
                }
            }
        }).show();
    }

    /** Facebook's share page for the node's link. */
    public void handleFacebookSharing(Activity activity, BarzDrupalNode node, DB.StateType state) {
        // Uri.encode escapes the link so it stays a single query value.
        A.viewURL(activity, "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(node.getSharingUrl()), null);
    }

    /** A tweet of the node's title and link. */
    public void handleTwitterSharing(Activity activity, BarzDrupalNode node, DB.StateType state) {
        A.viewURL(activity, "https://twitter.com/intent/tweet?text="
                + Uri.encode(node.getTitle() + " " + node.getSharingUrl()), null);
    }

    /** An e-mail of the node's share text, to an address the user picks. */
    public void handleEmailSharing(Activity activity, BarzDrupalNode node, DB.StateType state) {
        // ACTION_SENDTO with a bare mailto: leaves the recipient empty, so the user enters it in
        // their mail app.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, node.getTitle()).putExtra(Intent.EXTRA_TEXT, node.getShareText()));
    }

    public void handleFollow(Context context, BarzDrupalNode node, boolean follow) {
        BestOfDB.INSTANCE.changeFollowing(node, follow);
    }

    /** Shows the follow control in its state; hidden when the node can't be followed. */
    public void followUnfollow(boolean following, boolean canFollow, Button follow) {
        // GONE also frees the button's space in the layout.
        follow.setVisibility(canFollow ? View.VISIBLE : View.GONE);
        // The selected state and the text both track following; when following, the button shows
        // the unfollow label.
        follow.setSelected(following);
        follow.setText(following ? R.string.menu_unfollow : R.string.menu_follow);
    }

    public void followTwitterIntent(Activity activity, String twitterName) {
        // The name is appended unescaped as the URL path.
        A.viewURL(activity, "https://twitter.com/" + twitterName, null);
    }

    public void likeOnFacebook(Activity activity, String facebookUrl) {
        A.viewURL(activity, facebookUrl, null);
    }
}
