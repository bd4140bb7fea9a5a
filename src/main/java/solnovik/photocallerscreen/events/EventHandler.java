/*
 * Callback that MyEventObj calls with an Event holding the fired argument.
 */
package solnovik.photocallerscreen.events;

public interface EventHandler {
    void callback(Event event);
}
