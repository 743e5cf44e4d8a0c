package androidx.recyclerview;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int fastScrollEnabled = 2130903263;
        public static final int fastScrollHorizontalThumbDrawable = 2130903264;
        public static final int fastScrollHorizontalTrackDrawable = 2130903265;
        public static final int fastScrollVerticalThumbDrawable = 2130903266;
        public static final int fastScrollVerticalTrackDrawable = 2130903267;
        public static final int layoutManager = 2130903338;
        public static final int recyclerViewStyle = 2130903521;
        public static final int reverseLayout = 2130903526;
        public static final int spanCount = 2130903576;
        public static final int stackFromEnd = 2130903591;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131099738;
        public static final int fastscroll_margin = 2131099739;
        public static final int fastscroll_minimum_range = 2131099740;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099748;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099749;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099750;

        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131296484;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130903263, 2130903264, 2130903265, 2130903266, 2130903267, 2130903338, 2130903526, 2130903576, 2130903591};
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;

        private styleable() {
        }
    }
}
