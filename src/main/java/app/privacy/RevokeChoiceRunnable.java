/*
 * Background step of a revoke choice; it reads the listener's manager, labels and index only when
 * run.
 */
package app.privacy;

public class RevokeChoiceRunnable implements Runnable {

    public final RevokeChoiceListener listener;

    public RevokeChoiceRunnable(RevokeChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.manager.handleRevokeChoice(listener.labels, listener.index);
    }

}
