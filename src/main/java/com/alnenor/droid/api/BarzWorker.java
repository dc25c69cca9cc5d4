package com.alnenor.droid.api;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.rest.GetBestOfData;
import com.alnenor.droid.rest.GetItemInfo;

import java.util.List;

public enum BarzWorker {
    INSTANCE;

    /** Fetches the node from the server, stores its scores and times, and returns it with its related buttons; null on failure. */
    public GetItemInfo.BarzNodeInfo getSingleNodeFromWeb(long nid) {
        List<BarzDrupalNode> nodes = GetBestOfData.getFreshNodes(String.valueOf(nid));
        if (nodes.isEmpty()) {
            return null;
        }
        GetItemInfo.BarzNodeInfo info = BestOfDB.INSTANCE.updateNode(nodes.get(0));
        BestOfDB.INSTANCE.setRelated(info);
        return info;
    }
}
