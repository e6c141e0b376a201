/*
 * Stand-in for com.chauthai.swipereveallayout:ViewBinderHelper (not served): keeps each row's
 * open/closed state by id across view recycling, optionally one open row at a time, and closes a
 * row by id.
 */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Set<String> openIds = new HashSet<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.binder = this;
        if (openIds.contains(id)) layout.open(false);
        else layout.close(false);
    }

    public void closeLayout(String id) {
        openIds.remove(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) layout.close(true);
    }

    void onStateChanged(SwipeRevealLayout layout, boolean open) {
        String id = null;
        for (Map.Entry<String, SwipeRevealLayout> e : layouts.entrySet()) {
            if (e.getValue() == layout) id = e.getKey();
        }
        if (id == null) return;
        if (!open) {
            openIds.remove(id);
            return;
        }
        openIds.add(id);
        if (openOnlyOne) {
            for (Map.Entry<String, SwipeRevealLayout> e : layouts.entrySet()) {
                if (!e.getKey().equals(id) && e.getValue().isOpened()) {
                    openIds.remove(e.getKey());
                    e.getValue().close(true);
                }
            }
        }
    }
}
