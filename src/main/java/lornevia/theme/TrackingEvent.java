/*
 * VAST tracking event names; each constant overrides toString.
 */
package lornevia.theme;

/**
 * Enum containing the Tracking Events of the VAST specification.
 */
public enum TrackingEvent {

    /**
     * Each returned string is spelled exactly like its constant, so toString matches name() for
     * every entry. Renaming a constant does not change its string unless the override is edited
     * too.
     */
    creativeView {
        @Override
        public String toString() {
            return "creativeView";
        }
    },
    start {
        @Override
        public String toString() {
            return "start";
        }
    },
    firstQuartile {
        @Override
        public String toString() {
            return "firstQuartile";
        }
    },
    midpoint {
        @Override
        public String toString() {
            return "midpoint";
        }
    },
    thirdQuartile {
        @Override
        public String toString() {
            return "thirdQuartile";
        }
    },
    complete {
        @Override
        public String toString() {
            return "complete";
        }
    },
    mute {
        @Override
        public String toString() {
            return "mute";
        }
    },
    unmute {
        @Override
        public String toString() {
            return "unmute";
        }
    },
    pause {
        @Override
        public String toString() {
            return "pause";
        }
    },
    resume {
        @Override
        public String toString() {
            return "resume";
        }
    },
    fullscreen {
        @Override
        public String toString() {
            return "fullscreen";
        }
    },
    progress {
        @Override
        public String toString() {
            return "progress";
        }
    },
    impression {
        @Override
        public String toString() {
            return "impression";
        }
    };
}
