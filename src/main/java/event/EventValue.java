package event;

final class EventValue extends Event {
    private final Integer code;
    private final Object payload;
    private final Priority priority;

    EventValue(Integer num, Object obj, Priority priority) {
        // Code may be null, but payload and priority are required; equals and hashCode rely on
        // those two being non-null.
        this.code = num;
        if (obj == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = obj;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    @Override // event.Event
    public Integer getCode() {
        return this.code;
    }

    @Override // event.Event
    public Object getPayload() {
        return this.payload;
    }

    @Override // event.Event
    public Priority getPriority() {
        return this.priority;
    }

    public String toString() {
        return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Event) {
            Event event2 = (Event) obj;
            Integer num = this.code;
            // Compares through the Event getters, so any Event with equal code, payload and
            // priority counts as equal.
            if ((num == null ? event2.getCode() == null : num.equals(event2.getCode())) && this.payload.equals(event2.getPayload()) && this.priority.equals(event2.getPriority())) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        Integer num = this.code;
        // Combines the fields in the order equals checks them; a null code contributes 0.
        return (((((num == null ? 0 : num.hashCode()) ^ 1000003) * 1000003) ^ this.payload.hashCode()) * 1000003) ^ this.priority.hashCode();
    }
}
