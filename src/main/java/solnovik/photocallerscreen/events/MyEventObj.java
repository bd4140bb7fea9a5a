package solnovik.photocallerscreen.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Handlers kept per event name; firing a name calls each of its handlers in the order they were
 * added.
 */
public class MyEventObj {
    private HashMap<String, List<EventHandler>> handlers = new HashMap<String, List<EventHandler>>();
    private HashMap<EventHandler, Object> owners = new HashMap<EventHandler, Object>();

    public void addEventListner(String name, EventHandler handler) {
        if (!handlers.containsKey(name))
            handlers.put(name, new ArrayList<EventHandler>());
        handlers.get(name).add(handler);
    }

    /** Adds a handler that removeEventListners(owner) takes away again. */
    public void addEventListner(String name, EventHandler handler, Object owner) {
        addEventListner(name, handler);
        owners.put(handler, owner);
    }

    /** Removes every handler added for owner, under any name. */
    public void removeEventListners(Object owner) {
        for (List<EventHandler> list : handlers.values())
            for (Iterator<EventHandler> it = list.iterator(); it.hasNext(); )
                if (owner.equals(owners.get(it.next())))
                    it.remove();
        owners.values().removeAll(Collections.singleton(owner));
    }

    public void myCallback(Object arg, String name) {
        if (handlers.containsKey(name))
            for (EventHandler handler : handlers.get(name))
                handler.callback(new Event(arg));
    }
}
