package com.alnenor.droid.adapter;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.util.J;

import java.util.List;

/** Splits nodes into the list's date sections. */
public enum Grouper {
    INSTANCE;

    public List<BarzGroup> createOccurableGroups(List<BarzDrupalNode> nodes) {
        throw new UnsupportedOperationException("not yet");
    }

    public List<BarzGroup> createPostDatesGroups(List<BarzDrupalNode> nodes) {
        throw new UnsupportedOperationException("not yet");
    }

    public static class BarzGroup {
        public enum GroupType { NOW, TODAY, UPCOMING, PAST, OTHER, STICKY, POST }

        public final GroupType type;
        public List<BarzDrupalNode> nodes = J.newArrayList();

        BarzGroup(GroupType type) {
            this.type = type;
        }
    }
}
