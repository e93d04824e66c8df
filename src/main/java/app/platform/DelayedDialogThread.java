/*
 * Runnable posted by DelayedDialogTask. Its run is called on the render thread and shows the
 * stored title and message as a message dialog.
 */
package app.platform;

public class DelayedDialogThread extends Thread {
    public final DelayedDialogTask task;
    public DelayedDialogThread(DelayedDialogTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        Dialogs.showButtonDialog(Dialogs.createMessageDialog(task.title, task.message));
    }
}
