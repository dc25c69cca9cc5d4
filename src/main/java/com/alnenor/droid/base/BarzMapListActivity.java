package com.alnenor.droid.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alnenor.droid.data.BarzData;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.service.GpsEventListener;
import com.alnenor.droid.service.ServiceHelper;
import com.alnenor.droid.service.TriggerService;

import java.util.List;

/**
 * List-and-map base screen: the ListActivity API on a support FragmentActivity, so a map
 * fragment can sit beside the list.
 */
public abstract class BarzMapListActivity extends FragmentActivity {
    /** The content view's {@code @android:id/list}, bound on each setContentView. */
    protected ListView mList;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mList = (ListView) findViewById(android.R.id.list);
        if (mList != null) {
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    onListItemClick((ListView) parent, v, position, id);
                }
            });
        }
    }

    /** A screen that listens for GPS events gets them (and triggering runs) while it is resumed. */
    @Override
    protected void onResume() {
        super.onResume();
        if (this instanceof GpsEventListener) {
            ServiceHelper.INSTANCE.startTriggering(this);
            TriggerService.registerGpsEventListener(this, (GpsEventListener) this);
        }
    }

    @Override
    protected void onPause() {
        if (this instanceof GpsEventListener) {
            TriggerService.unregisterGpsEventListener((GpsEventListener) this);
            ServiceHelper.INSTANCE.stopTriggering(this);
        }
        super.onPause();
    }

    public void setListAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    public abstract void onData(BarzData data);

    public abstract void onNearbyNominees(List<BarzDrupalNode> nominees);
}
