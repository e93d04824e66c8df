/*
 * Menu action for one revoke option. On acceptance it queues a RevokeChoiceRunnable that passes
 * the stored labels and index to GdprManager.handleRevokeChoice.
 */
package app.privacy;

import java.util.ArrayList;

import app.core.AppFacade;
import app.core.KeyValueBase;

public class RevokeChoiceListener extends KeyValueBase {

    public final GdprManager manager;
    public final ArrayList labels;
    /**
     * Must lie within labels, since handleRevokeChoice reads labels at this index.
     */
    public final int index;

    public RevokeChoiceListener(GdprManager manager, ArrayList labels, int index) {
        this.manager = manager;
        this.labels = labels;
        this.index = index;
    }

    @Override
    public void onPromptAccepted() {
        AppFacade.runInBackground(new RevokeChoiceRunnable(this));
    }

}
