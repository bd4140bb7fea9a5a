package solnovik.photocallerscreen.events;

/**
 * What MyEventObj hands each handler: the argument the event was fired with.
 */
public class Event1 {
    public Object arg;

    public Event1(Object arg) {
        this.arg = arg;
    }
}
