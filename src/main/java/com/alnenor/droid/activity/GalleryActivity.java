/*
 * Shows a node's images in a Gallery widget. show() packs the images, title, state, node id, data
 * type and start position into intent extras. onCreate unpacks them into a GalleryAdapter and
 * selects the start image. The adapter is then driven by the activity's lifecycle: it is resumed,
 * paused, and closed on destroy.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Gallery;

import com.alnenor.droid.adapter.GalleryAdapter;
import com.alnenor.droid.data.BarzImage;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.rest.RestStatic;

import java.util.ArrayList;

/** Full-screen gallery of a node's images, opened at the tapped one. */
public class GalleryActivity extends Activity {
    static final String EXTRA_IMAGES = "com.alnenor.droid.data.EXTRA_IMAGES";
    static final String EXTRA_TITLE = "com.alnenor.droid.data.EXTRA_TITLE";
    static final String EXTRA_STATE_TYPE = "com.alnenor.droid.data.EXTRA_STATE_TYPE";
    static final String EXTRA_NODE_ID = "com.alnenor.droid.data.EXTRA_NODE_ID";
    static final String EXTRA_DATA_TYPE = "com.alnenor.droid.data.EXTRA_DATA_TYPE";
    static final String EXTRA_POSITION = "com.alnenor.droid.data.EXTRA_POSITION";

    private GalleryAdapter mAdapter;

    public static void show(Activity activity, ArrayList<BarzImage> images, String title, String splashPhotoUrl,
            DB.StateType state, long nodeId, RestStatic.BarzDataType type, int startPosition) {
        // The image list and both enums travel as Serializable extras, which is why onCreate casts
        // them back.
        activity.startActivity(new Intent(activity, GalleryActivity.class).putExtra(EXTRA_IMAGES, images)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_STATE_TYPE, state).putExtra(EXTRA_NODE_ID, nodeId)
                .putExtra(EXTRA_DATA_TYPE, type).putExtra(EXTRA_POSITION, startPosition));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        setTitle(i.getStringExtra(EXTRA_TITLE));
        // Unchecked cast of the Serializable image list. A missing node id extra becomes -1.
        mAdapter = new GalleryAdapter(this, (ArrayList<BarzImage>) i.getSerializableExtra(EXTRA_IMAGES),
                (DB.StateType) i.getSerializableExtra(EXTRA_STATE_TYPE),
                (RestStatic.BarzDataType) i.getSerializableExtra(EXTRA_DATA_TYPE), i.getLongExtra(EXTRA_NODE_ID, -1));
        Gallery gallery = new Gallery(this);
        gallery.setAdapter(mAdapter);
        // Without a position extra the gallery opens at the first image.
        gallery.setSelection(i.getIntExtra(EXTRA_POSITION, 0));
        setContentView(gallery);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.onPause();
    }

    @Override
    protected void onDestroy() {
        // The adapter is closed before the activity's own teardown, pairing with its creation in
        // onCreate.
        mAdapter.close();
        super.onDestroy();
    }
}
