package event;

/**
 * An event with an optional code, a payload and a priority.
 */
public abstract class Event {
    /**
     * This is null when the event has no code, so check it before unboxing.
     */
    public abstract Integer getCode();

    public abstract Object getPayload();

    public abstract Priority getPriority();

    /**
     * Makes an event; payload and priority are required.
     */
    public static Event of(Integer code, Object payload, Priority priority) {
        return new EventValue(code, payload, priority);
    }
}
