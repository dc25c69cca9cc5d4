package com.alnenor.droid.rest;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;

import java.util.List;

public final class GetDataByIds {

    private GetDataByIds() {
    }

    /** Stored nodes of the type for a comma list of nids, every row of a nid included. */
    public static List<BarzDrupalNode> getNodesForIds(RestStatic.BarzDataType type, String ids) {
        return BestOfDB.INSTANCE.getItemsByIds(type, ids);
    }
}
