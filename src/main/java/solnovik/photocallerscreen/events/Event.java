package solnovik.photocallerscreen.events;

/**
 * What MyEventObj hands each handler: the argument the event was fired with.
 */
public class Event {
    public Object arg;

    public Event(Object arg) {
        this.arg = arg;
    }
}
