package org.bramenix.circularprogress;

public final class R {

    private R() {
        // ensure non-instantiability.
    }

    public static final class array {
        public static final int circular_default_color_sequence = 0x7f030000;

        private array() {
        }
    }

    public static final class attr {
        public static final int angleAnimationDurationMillis = 0x7f04002f;
        public static final int borderWidth = 0x7f040046;
        public static final int colorSequence = 0x7f0400a5;
        public static final int minSweepAngle = 0x7f040198;
        public static final int sweepAnimationDurationMillis = 0x7f040206;

        private attr() {
        }
    }

    public static final class color {
        public static final int circular_blue = 0x7f06003f;
        public static final int circular_green = 0x7f060040;
        public static final int circular_red = 0x7f060041;
        public static final int circular_yellow = 0x7f060042;

        private color() {
        }
    }

    public static final class dimen {
        public static final int circular_default_border_width = 0x7f070055;

        private dimen() {
        }
    }

    public static final class integer {
        public static final int circular_default_angleAnimationDurationMillis = 0x7f0b0027;
        public static final int circular_default_miniSweepAngle = 0x7f0b0028;
        public static final int circular_default_sweepAnimationDuration = 0x7f0b0029;

        private integer() {
        }
    }

    public static final class styleable {
        public static final int[] CircularProgressView;
        public static final int CircularProgressView_angleAnimationDurationMillis = 0;
        public static final int CircularProgressView_borderWidth = 1;
        public static final int CircularProgressView_colorSequence = 2;
        public static final int CircularProgressView_minSweepAngle = 3;
        public static final int CircularProgressView_sweepAnimationDurationMillis = 4;

        static {
            CircularProgressView = new int[]{
                    R.attr.angleAnimationDurationMillis,
                    R.attr.borderWidth,
                    R.attr.colorSequence,
                    R.attr.minSweepAngle,
                    R.attr.sweepAnimationDurationMillis
            };
        }

        private styleable() {
        }
    }

}
