/*
 * Runnable that calls beginHandlePrivacy on the PrivacyManager singleton, using the context and
 * parentView held by its DeferredStart.
 */
package app.privacy;

public class DeferredStartTask implements Runnable
{
    public final DeferredStart ds;

    public DeferredStartTask(DeferredStart deferredStart)
    {
        this.ds = deferredStart;
    }

    @Override
    public void run()
    {
        PrivacyManager.beginHandlePrivacy(PrivacyManager.instance, this.ds.context, this.ds.parentView);
    }
}
