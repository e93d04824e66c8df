/*
 * Downloads a message feed to the local file messages.txt, parses it with Gson, and shows at most
 * one message as a dialog. A message qualifies when its platform flag and version range match
 * AppFacade.getVersionCode() and its id is above the stored LastMessageId. The first qualifying
 * message in map order is shown, its id is saved, and the loop stops. Button URLs are opened
 * through ButtonOneAction and ButtonTwoAction.
 */
package app.solitaire;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.gson.Gson;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import app.core.AppFacade;
import app.core.Prefs;
import app.platform.Dialogs;

public class MessageFetcher {
    public static MessageFeed messageFeed;
    /**
     * Holds -1 until fetchMessages loads LastMessageId; it is then raised to the id of any message
     * shown.
     */
    public static int lastMessageId = -1;
    public static String messagesUrl;
    public static String messagesHost = "https://reporting.cardgames.example/";

    /**
     * Runs on a worker thread from GameApp.startMessages; any Throwable, from the download to the
     * dialog, is printed and ends the fetch.
     */
    public static void fetchMessages(String url) {
        try {
            messagesUrl = url;
            FileHandle localHandle = Gdx.files.local("messages.txt");
            File localFile = localHandle.file();
            PlatformBridge.downloadFile(new URL(messagesUrl), localFile);
            String text = AppFacade.readFileText(localFile);
            Gson gson = new Gson();
            messageFeed = gson.fromJson(text, MessageFeed.class);
            lastMessageId = Prefs.getIntOrDefault("LastMessageId", -1);
            Iterator<Message> iter = messageFeed.messages.values().iterator();
            while (iter.hasNext()) {
                Message msg = iter.next();
                boolean iosVersionMatch = AppFacade.isToastOff() && msg.minVersionIOS <= AppFacade.getVersionCode()
                        && msg.maxVersionIOS >= AppFacade.getVersionCode();
                boolean androidVersionMatch = AppFacade.isToastLogs() && msg.minVersionAndroid <= AppFacade.getVersionCode()
                        && msg.maxVersionAndroid >= AppFacade.getVersionCode();
                // Ids must rise: with LastMessageId 4, a message with id 4 is skipped and one with
                // id 5 is shown. Skipped messages leave lastMessageId unchanged.
                boolean newerVersion = msg.id > lastMessageId;
                boolean show = (iosVersionMatch || androidVersionMatch) && newerVersion;
                if (show) {
                    lastMessageId = msg.id;
                    // key1 becomes the first button key and key2 the second; with only one key the
                    // loop ends with key2 equal to key1. Keys ordered OK, More give key1 OK and
                    // key2 More.
                    Iterator<String> buttons = msg.buttons.keySet().iterator();
                    String key1 = null;
                    String key2 = null;
                    while (buttons.hasNext()) {
                        key2 = buttons.next();
                        if (key1 != null) {
                            break;
                        }
                        key1 = key2;
                    }
                    ButtonOneAction action = null;
                    // An empty URL leaves that button's action null, but the label is still passed
                    // to the dialog.
                    if (!msg.buttons.get(key1).equals("")) {
                        action = new ButtonOneAction(msg, key1);
                    }
                    // Two or more buttons give a yes/no dialog built from the first two keys; any
                    // further keys are not shown.
                    if (msg.buttons.size() >= 2) {
                        ButtonTwoAction action2 = null;
                        if (!msg.buttons.get(key2).equals("")) {
                            action2 = new ButtonTwoAction(msg, key2);
                        }
                        Dialogs.showButtonDialog(
                                Dialogs.createYesNoDialogWithLabels(
                                        msg.title,
                                        msg.message,
                                        key1,
                                        action,
                                        key2,
                                        action2
                                )
                        );
                    } else {
                        Dialogs.showButtonDialog(
                                Dialogs.createButtonDialog(
                                        msg.title,
                                        msg.message,
                                        key1,
                                        action
                                )
                        );
                    }
                    // Saved before the break, so the same message is not offered again on a later
                    // fetch.
                    Prefs.putInt("LastMessageId", lastMessageId);
                    Prefs.commit();
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
