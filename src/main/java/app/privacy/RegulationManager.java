/*
 * Base for each region's privacy handler. showPromptFor and openOptions store the activity and
 * parent view, then call the subclass, whose menus and toasts read activity.
 */
package app.privacy;

public abstract class RegulationManager {

    public Object activity, parentView;

    public Object getActivity() {
        return activity;
    }

    public abstract void showPrompt(boolean policyUpdated);
    public abstract String describe();
    public abstract boolean requiresPrompt();
    public abstract void showOptionsMenu();

    public abstract void resetPromptState();
    public abstract void clearPromptState();

    /**
     * The fields are set first because showPrompt may hand activity to background work.
     */
    public void showPromptFor(boolean policyUpdated, Object activity, Object parentView) {
        this.activity = activity;
        this.parentView = parentView;

        showPrompt(policyUpdated);
    }

    public void openOptions(Object activity, Object parentView) {
        this.activity = activity;
        this.parentView = parentView;

        showOptionsMenu();
    }

}
