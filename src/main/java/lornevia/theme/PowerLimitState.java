package lornevia.theme;

/**
 * Enumeration of power limit state
 */
public enum PowerLimitState {

    /**
     * No limit impose on power consumption
     */
    UNRESTRICTED,

    /**
     * Constant limit bounds power consumption prior perpetually
     */
    CONSTANT,

    /**
     * Limit bounds power consumption case by case
     */
    SLACK,

    /**
     * Cannot get power limit state cause of error
     */
    ERROR,

    /**
     * No method is avaliable to retrieve power limt state
     */
    UNKNOWN

}
