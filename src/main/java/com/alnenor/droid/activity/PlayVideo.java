/*
 * Plays the URL given to playVideo in a VideoView, built in code, with a MediaController for play,
 * pause and seeking. Playback is requested as soon as the screen is created.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.alnenor.droid.data.DB;

/** Plays a video URL full screen with Android's own player. */
public class PlayVideo extends Activity {
    static final String EXTRA_VIDEO_URL = "com.alnenor.droid.data.EXTRA_VIDEO_URL";

    public static void playVideo(Activity activity, String videoUrl, DB.StateType state, String dirOrLink) {
        activity.startActivity(new Intent(activity, PlayVideo.class).putExtra(EXTRA_VIDEO_URL, videoUrl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO_URL)));
        setContentView(video);
        // VideoView accepts start before the video is prepared and begins playing once it is.
        video.start();
    }
}
