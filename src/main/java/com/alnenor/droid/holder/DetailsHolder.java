/*
 * Gathers the views of the node details screen into one holder built by fromActivity, and wraps
 * the visibility and content changes the screen makes on them. AudioPlayer pairs the audio control
 * image with a MediaPlayer created on the first tap. Playback starts once preparation finishes;
 * later taps pause or resume it, and stop releases the player. Button rows go to the buttons list,
 * and rows with empty text are skipped. destroy stops the audio and tears down both button lists,
 * so it belongs at the end of the screen's life.
 */
package com.alnenor.droid.holder;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.data.BarzDataUtils;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.rest.GetItemInfo;
import com.alnenor.droid.ui.GalleryPager;
import com.alnenor.droid.ui.RoundedButtonList;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.L;

import java.io.IOException;

/** Views of the layout activity_view_node_details. */
public class DetailsHolder {

    /** Plays a node's audio; shown through its control view. */
    public static class AudioPlayer implements View.OnClickListener {
        private final ImageView mView;
        /**
         * Null until the first tap, and again after stop, so the next tap builds a new player.
         */
        private MediaPlayer mPlayer;
        private String mUrl;

        AudioPlayer(ImageView view) {
            mView = view;
        }

        public void setVisibility(int visibility) {
            mView.setVisibility(visibility);
        }

        /** The node's first audio, played and paused by taps on the control. */
        public void setSource(BarzDrupalNode node, DB.StateType state) {
            // Only the URL of the first audio is kept; no player is created until the control is
            // tapped.
            mUrl = node.getAudios().get(0).audioUrl;
            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mPlayer == null) {
                // Created on demand so nothing is loaded for users who never press play.
                mPlayer = new MediaPlayer();
                try {
                    mPlayer.setDataSource(mUrl);
                } catch (IOException e) {
                    L.p("Audio not playable: " + mUrl);
                    // stop releases the player that failed to take the source and resets the icon,
                    // so the next tap starts again from scratch.
                    stop();
                    return;
                }
                // prepareAsync returns before the stream is ready, so playback starts in this
                // callback rather than right after the call.
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mPlayer.prepareAsync();
                // The icon turns to pause at once, although the sound starts only when preparation
                // finishes.
                mView.setImageResource(android.R.drawable.ic_media_pause);
            } else if (mPlayer.isPlaying()) {
                pause();
            } else {
                // Otherwise the existing player is resumed.
                mPlayer.start();
                mView.setImageResource(android.R.drawable.ic_media_pause);
            }
        }

        public void pause() {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            // The icon is reset to play even when nothing was playing, so it matches the paused
            // state.
            mView.setImageResource(android.R.drawable.ic_media_play);
        }

        public void stop() {
            if (mPlayer != null) {
                mPlayer.release();
                // Cleared after release so onClick creates a new player instead of using the
                // released one.
                mPlayer = null;
            }
            mView.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    public AudioPlayer player;
    public View addToBookmarks;
    public TextView buttonPlay;
    public RoundedButtonList buttons;
    public RoundedButtonList related;
    public View morrisButton;
    public View redeemButton;
    public View refresh;
    public TextView passportButton;
    public Button follow;
    public Gallery gallery;
    public GalleryPager pager;
    public View descriptionSection;
    public WebView webDescription;
    public ViewGroup nominations;
    public View linkNodeWrapper;
    public TextView linkNodeDetail;
    private View mImageHolder;
    private TextView mSubname;

    public static DetailsHolder fromActivity(Activity a) {
        DetailsHolder h = new DetailsHolder();
        h.player = new AudioPlayer(A.fromId(a, R.id.audio_player));
        h.addToBookmarks = A.fromId(a, R.id.add_to_bookmarks);
        h.buttonPlay = A.fromId(a, R.id.view_place_play);
        h.buttons = A.fromId(a, R.id.view_place_buttons);
        h.related = A.fromId(a, R.id.view_item_related);
        h.morrisButton = A.fromId(a, R.id.morris_gallery_button);
        h.redeemButton = A.fromId(a, R.id.redeem_button);
        h.refresh = A.fromId(a, R.id.refresh);
        h.passportButton = A.fromId(a, R.id.passport_button);
        h.follow = A.fromId(a, R.id.view_place_follow);
        h.gallery = A.fromId(a, R.id.view_place_gallery);
        h.pager = A.fromId(a, R.id.pager);
        h.descriptionSection = A.fromId(a, R.id.view_place_description);
        h.webDescription = A.fromId(a, R.id.view_place_web_description);
        h.nominations = A.fromId(a, R.id.nominations);
        h.linkNodeWrapper = A.fromId(a, R.id.link_node_wrapper);
        h.linkNodeDetail = A.fromId(a, R.id.link_node_detail);
        h.mImageHolder = A.fromId(a, R.id.view_place_image_holder);
        h.mSubname = A.fromId(a, R.id.view_place_subname);
        return h;
    }

    public void setButton(int rowId, int labelRes, String text) {
        // Defaults to a labelled row without a caret; the returned row is not needed here.
        setButton(rowId, labelRes, text, true, false);
    }

    /** Adds a row unless text is empty; returns the row, or null when none was added. */
    public View setButton(int rowId, int labelRes, String text, boolean useLabel, boolean useCaret) {
        // Text for which DataUtils.isEmpty holds adds nothing, so callers can pass optional node
        // fields directly.
        return DataUtils.isEmpty(text) ? null : buttons.addButton(rowId, labelRes, text, useLabel, useCaret);
    }

    public void setButton(ViewGroup row) {
        buttons.addButton(row);
    }

    public void hideIfNoButtons() {
        // GONE when no rows were added, so an empty list takes no space.
        buttons.setVisibility(buttons.getButtonsCount() == 0 ? View.GONE : View.VISIBLE);
    }

    public void hideImageHolder() {
        mImageHolder.setVisibility(View.GONE);
    }

    public void showMorrisButton(boolean show) {
        morrisButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showPlayIcon(boolean show) {
        // Passing 0 removes the left icon instead of showing play.
        buttonPlay.setCompoundDrawablesWithIntrinsicBounds(show ? android.R.drawable.ic_media_play : 0, 0, 0, 0);
    }

    public void showPassportButton() {
        passportButton.setVisibility(View.VISIBLE);
    }

    public void hidePassportButton() {
        passportButton.setVisibility(View.GONE);
    }

    /** The redeem button shows for a coupon never redeemed, or last redeemed its reuse days ago. */
    public void setupDealRedemption(BarzDrupalNode node, GetItemInfo.BarzNodeInfo info) {
        // Example: with a reuse of 7 days, a coupon last redeemed 3 days ago stays hidden and one
        // redeemed 8 days ago shows; lastRedeemed 0 means never redeemed, and a reuse of 0 always
        // shows it. DAY_IN_MILLIS is a long, so the product is computed in long.
        boolean redeemable = BarzDataUtils.isCoupon(node) && (info.lastRedeemed == 0
                || System.currentTimeMillis() - info.lastRedeemed >= node.getCouponReuse() * DateUtils.DAY_IN_MILLIS);
        redeemButton.setVisibility(redeemable ? View.VISIBLE : View.GONE);
    }

    public void hideRedemption() {
        redeemButton.setVisibility(View.GONE);
    }

    public void setSubnameText(BarzDrupalNode node) {
        A.setTextOrHide(mSubname, node.getSubname());
    }

    /** Shows the link node's internal link as plain text (it is read back as the URL to open). */
    public void showLinkDetail(String internalUrl) {
        linkNodeDetail.setText(internalUrl);
        linkNodeWrapper.setVisibility(View.VISIBLE);
    }

    public void destroy() {
        // Releases the media player before the button lists are torn down.
        player.stop();
        buttons.destroy();
        related.destroy();
    }
}
