/*
 * Dialog option action; the Hashtable values reject null keys and values.
 */
package app.core;

import java.util.Hashtable;

public abstract class KeyValueBase {

    public abstract void onPromptAccepted();

    public Hashtable<String, Object> values = new Hashtable<String, Object>();
}
