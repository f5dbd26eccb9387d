package com.cytalia.gametimer;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadows fake the tabs; these empty ones let the real TabHost run.
 */
public class RealTabHostShadows {

    /**
     * Extends ShadowViewGroup so view-group behaviour stays shadowed while TabHost's own methods
     * run unchanged.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
