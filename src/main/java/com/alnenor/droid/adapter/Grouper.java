/*
 * Splits nodes into BarzGroup sections and keeps their input order within each group.
 * createOccurableGroups files each node by its times relative to now and to the end of today.
 * createPostDatesGroups puts every node into a single POST group. In both, a sticky node appears
 * twice: once in STICKY and once in its regular group.
 */
package com.alnenor.droid.adapter;

import com.alnenor.droid.data.BarzDataUtils;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.util.J;

import java.util.Calendar;
import java.util.List;

/** Splits nodes into the list's date sections. */
public enum Grouper {
    INSTANCE;

    /** Sticky first (sticky nodes also stay in their date group), then now, today, upcoming, past, other; empty groups left out. */
    public List<BarzGroup> createOccurableGroups(List<BarzDrupalNode> nodes) {
        // now is read once, so every node is judged against the same instant.
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        // MILLISECOND is left alone, so todayEnd keeps the current milliseconds. At 10:15:30.250
        // it becomes 23:59:59.250 today, local time.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long todayEnd = cal.getTimeInMillis();
        BarzGroup sticky = new BarzGroup(BarzGroup.GroupType.STICKY);
        // Array indices 0–4 are NOW, TODAY, UPCOMING, PAST, OTHER. The g values below index into
        // this array, and the array order is also the output order after STICKY.
        BarzGroup[] groups = { new BarzGroup(BarzGroup.GroupType.NOW), new BarzGroup(BarzGroup.GroupType.TODAY),
                new BarzGroup(BarzGroup.GroupType.UPCOMING), new BarzGroup(BarzGroup.GroupType.PAST),
                new BarzGroup(BarzGroup.GroupType.OTHER) };
        for (BarzDrupalNode node : nodes) {
            if (node.isSticky()) {
                sticky.nodes.add(node);
            }
            int g;
            // Checks run in a fixed order: non-occurable first, then ongoing, then ended, else
            // future. For example, at 10:00 a node from 20:00 today goes to TODAY (1), and one
            // starting tomorrow at 09:00 goes to UPCOMING (2).
            if (!node.isOccurable()) {
                g = 4;
            } else if (BarzDataUtils.isOngoing(node, now)) {
                g = 0;
            } else if (node.getEndDateTime() < now) {
                g = 3;
            } else {
                g = node.getStartDateTime() <= todayEnd ? 1 : 2;
            }
            groups[g].nodes.add(node);
        }
        List<BarzGroup> result = J.newArrayList();
        addIfAny(result, sticky);
        for (BarzGroup group : groups) {
            addIfAny(result, group);
        }
        return result;
    }

    /** Sticky nodes, then every node by post date. */
    public List<BarzGroup> createPostDatesGroups(List<BarzDrupalNode> nodes) {
        BarzGroup sticky = new BarzGroup(BarzGroup.GroupType.STICKY);
        BarzGroup post = new BarzGroup(BarzGroup.GroupType.POST);
        for (BarzDrupalNode node : nodes) {
            if (node.isSticky()) {
                sticky.nodes.add(node);
            }
            post.nodes.add(node);
        }
        List<BarzGroup> result = J.newArrayList();
        addIfAny(result, sticky);
        addIfAny(result, post);
        return result;
    }

    private static void addIfAny(List<BarzGroup> groups, BarzGroup group) {
        if (!group.nodes.isEmpty()) {
            groups.add(group);
        }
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
