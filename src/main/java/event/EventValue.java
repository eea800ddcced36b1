/*
 * Immutable event record holding an optional integer code, a required payload and a required
 * priority. The constructor rejects null payload or priority, so only the code needs null handling
 * in equals, hashCode and toString. Equality is by value against any Event, read through its
 * getters, and hashCode combines the same three fields so equal events hash equally.
 */
package event;

final class EventValue extends Event {
    private final Integer code;
    private final Object payload;
    private final Priority priority;

    EventValue(Integer code, Object payload, Priority priority) {
        this.code = code;
        // Payload and priority are checked eagerly so later equals and hashCode calls can
        // dereference them without null checks.
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    @Override
    public Integer getCode() {
        return this.code;
    }

    @Override
    public Object getPayload() {
        return this.payload;
    }

    @Override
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
        // Accepts any Event implementation, not only EventValue, comparing through the getters so
        // other Event types with equal fields compare equal.
        if (obj instanceof Event) {
            Event other = (Event) obj;
            // A null code matches only another null code; payload and priority use their own
            // equals.
            if ((this.code == null ? other.getCode() == null : this.code.equals(other.getCode())) && this.payload.equals(other.getPayload()) && this.priority.equals(other.getPriority())) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Folds each field with XOR and multiplication by the prime 1000003, with 0 standing for a
        // null code, so equal events yield equal hashes.
        return (((((this.code == null ? 0 : this.code.hashCode()) ^ 1000003) * 1000003) ^ this.payload.hashCode()) * 1000003) ^ this.priority.hashCode();
    }
}
