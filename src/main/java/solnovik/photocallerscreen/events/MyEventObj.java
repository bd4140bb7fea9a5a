package solnovik.photocallerscreen.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handlers kept per event name; firing a name calls each of its handlers in the order they were
 * added.
 */
public class MyEventObj {
    private HashMap<String, List<EventHandler_yo>> handlers = new HashMap<String, List<EventHandler_yo>>();

    public void addEventListner(String name, EventHandler_yo handler) {
        if (!handlers.containsKey(name))
            handlers.put(name, new ArrayList<EventHandler_yo>());
        handlers.get(name).add(handler);
    }

    public void myCallback(Object arg, String name) {
        if (handlers.containsKey(name))
            for (EventHandler_yo handler : handlers.get(name))
                handler.callback(new Event1(arg));
    }
}
