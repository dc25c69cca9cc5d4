/*
 * Searches the stored nodes as the user types and lists the matches, opening a node when its row
 * is tapped. Each text change normalizes the query, then a background task loads every node from
 * BestOfDB, filters them with matching, drops repeats and hands the list to the adapter in the
 * result callback. The page and from-link extras that show puts on the launching intent are passed
 * on when a row is tapped.
 */
package com.alnenor.droid.appwidesearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alnenor.droid.R;
import com.alnenor.droid.activity.NodesList;
import com.alnenor.droid.adapter.NodesAdapter;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;

import io.belvek.android.os.AsyncNoArgument;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/** App-wide search over the stored nodes: names and subnames holding the typed text, A-Z. */
public class BarzSearchActivity extends Activity implements TextWatcher, AdapterView.OnItemClickListener {
    /**
     * Created in onCreate and set to null in onDestroy; the result callback checks for null
     * because a search can finish after the screen is gone.
     */
    private NodesAdapter mAdapter;

    public static void show(Context context, long id, DB.StateType state, String a, String b, String page, String c, String fromLink) {
        Intent i = new Intent(context, BarzSearchActivity.class);
        // These extra keys must match the ones read back in onItemClick.
        i.putExtra("EXTRA_PAGE@com.alnenor.droid.data", page);
        i.putExtra("EXTRA_FROM_LINK@com.alnenor.droid.data", fromLink);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        EditText search = A.fromId(this, R.id.events_search_terms);
        search.addTextChangedListener(this);
        A.hideKeyboardOnEnter(search);
        ListView list = A.fromId(this, android.R.id.list);
        mAdapter = new NodesAdapter(this, J.<BarzDrupalNode>newArrayList());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Normalized on the UI thread and captured as final for the worker; for example "  Jazz "
        // becomes "jazz".
        final String text = s.toString().trim().toLowerCase(Locale.getDefault());
        new AsyncNoArgument<List<BarzDrupalNode>>() {
            @Override
            public List<BarzDrupalNode> work() {
                // One row per node, though an event is stored once per occurrence.
                List<BarzDrupalNode> result = J.newArrayList();
                // Empty text gives an empty list, so clearing the box clears the rows instead of
                // listing every node.
                if (text.length() > 0) {
                    // The LinkedHashSet keeps the first of each group of equal nodes, in the order
                    // matching returned them.
                    result.addAll(new LinkedHashSet<BarzDrupalNode>(matching(BestOfDB.INSTANCE.getAllNodes(), text)));
                }
                return result;
            }

            @Override
            public void onResult(List<BarzDrupalNode> result) {
                if (mAdapter != null) {
                    // Replaces the previous rows rather than appending to them.
                    mAdapter.clear();
                    mAdapter.add(result);
                    mAdapter.setAz();
                }
            }
        }.execute();
    }

    /** The nodes whose name or subname holds the text (any case); all of them for empty text. */
    public static List<BarzDrupalNode> matching(List<BarzDrupalNode> nodes, String text) {
        // Normalized again here because this method is public and may get raw text; using the
        // default locale, as holds does, keeps both sides comparable.
        text = text.trim().toLowerCase(Locale.getDefault());
        List<BarzDrupalNode> found = J.newArrayList();
        for (BarzDrupalNode node : nodes) {
            if (holds(node.getName(), text) || holds(node.getSubname(), text)) {
                found.add(node);
            }
        }
        return found;
    }

    private static boolean holds(String field, String text) {
        // A null field never matches; otherwise this is a case-insensitive substring test, so
        // "jazz" matches "Summer Jazz Fest".
        return field != null && field.toLowerCase(Locale.getDefault()).contains(text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BarzDrupalNode node = mAdapter.getItem(position);
        if (node != null) {
            // getStringExtra gives null for an extra the launching intent lacks.
            NodesList.onNodeClick(this, node, getIntent().getStringExtra("EXTRA_FROM_LINK@com.alnenor.droid.data"),
                    getIntent().getStringExtra("EXTRA_PAGE@com.alnenor.droid.data"), null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.close();
        mAdapter = null;
    }
}
