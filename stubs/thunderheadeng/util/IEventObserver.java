// Stand-in for the vendor library's IEventObserver: receives the event batches of a hub.
package thunderheadeng.util;

/** Called with the hub while it dispatches a batch. */
public interface IEventObserver {
    void update(Events events);
}
