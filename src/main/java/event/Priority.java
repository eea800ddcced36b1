package event;

/**
 * Priorities an event can carry.
 */
public enum Priority {
    /**
     * Declared in rising order, so ordinal() and compareTo rank LOW lowest.
     */
    LOW,
    NORMAL,
    HIGH
}
