/*
 * Gson target for the downloaded message feed, with messages keyed by string.
 */
package app.solitaire;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class MessageFeed {
    @SerializedName("messages")
    public Map<String, Message> messages;
}
