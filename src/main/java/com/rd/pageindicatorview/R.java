package com.rd.pageindicatorview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int piv_animationDuration = 2130969098;
        public static final int piv_animationType = 2130969099;
        public static final int piv_autoVisibility = 2130969100;
        public static final int piv_count = 2130969101;
        public static final int piv_dynamicCount = 2130969102;
        public static final int piv_interactiveAnimation = 2130969103;
        public static final int piv_orientation = 2130969104;
        public static final int piv_padding = 2130969105;
        public static final int piv_radius = 2130969106;
        public static final int piv_rtl_mode = 2130969107;
        public static final int piv_scaleFactor = 2130969108;
        public static final int piv_select = 2130969109;
        public static final int piv_selectedColor = 2130969110;
        public static final int piv_strokeWidth = 2130969111;
        public static final int piv_unselectedColor = 2130969112;
        public static final int piv_viewPager = 2130969113;

        private attr() {
        }
    }

    public static final class id {
        public static final int auto = 2131296328;
        public static final int color = 2131296410;
        public static final int drop = 2131296553;
        public static final int fill = 2131296576;
        public static final int horizontal = 2131296608;
        public static final int none = 2131296817;
        public static final int off = 2131296836;
        public static final int on = 2131296837;
        public static final int scale = 2131296972;
        public static final int slide = 2131297036;
        public static final int swap = 2131297079;
        public static final int thinWorm = 2131297101;
        public static final int vertical = 2131297147;
        public static final int worm = 2131297163;

        private id() {
        }
    }

    public static final class styleable {
        public static final int PageIndicatorView_piv_animationDuration = 0;
        public static final int PageIndicatorView_piv_animationType = 1;
        public static final int PageIndicatorView_piv_autoVisibility = 2;
        public static final int PageIndicatorView_piv_count = 3;
        public static final int PageIndicatorView_piv_dynamicCount = 4;
        public static final int PageIndicatorView_piv_interactiveAnimation = 5;
        public static final int PageIndicatorView_piv_orientation = 6;
        public static final int PageIndicatorView_piv_padding = 7;
        public static final int PageIndicatorView_piv_radius = 8;
        public static final int PageIndicatorView_piv_rtl_mode = 9;
        public static final int PageIndicatorView_piv_scaleFactor = 10;
        public static final int PageIndicatorView_piv_select = 11;
        public static final int PageIndicatorView_piv_selectedColor = 12;
        public static final int PageIndicatorView_piv_strokeWidth = 13;
        public static final int PageIndicatorView_piv_unselectedColor = 14;
        public static final int PageIndicatorView_piv_viewPager = 15;
        public static final int[] PageIndicatorView = {R.attr.piv_animationDuration, R.attr.piv_animationType, R.attr.piv_autoVisibility, R.attr.piv_count, R.attr.piv_dynamicCount, R.attr.piv_interactiveAnimation, R.attr.piv_orientation, R.attr.piv_padding, R.attr.piv_radius, R.attr.piv_rtl_mode, R.attr.piv_scaleFactor, R.attr.piv_select, R.attr.piv_selectedColor, R.attr.piv_strokeWidth, R.attr.piv_unselectedColor, R.attr.piv_viewPager};

        private styleable() {
        }
    }
}
