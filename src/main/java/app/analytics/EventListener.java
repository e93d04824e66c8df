/*
 * Receives each event from Analytics' log methods with its parameter table.
 */
package app.analytics;

import java.util.Hashtable;

public interface EventListener {
    void onEvent(Analytics.EventType event, Hashtable<Analytics.EventParam, Object> params);
}
