/*
 * Runs on its own thread and checks every 100 ms until remote config is activated. It then queues
 * a DeferredStartTask through AppFacade.runInBackground, which starts privacy handling with the
 * captured context and parentView.
 */
package app.privacy;

import app.core.AppFacade;
import app.analytics.CommonRemoteConfig;

/**
 * Waits until remote config is activated, then begins privacy handling.
 */
public class DeferredStart extends Thread
{
    public final Object context;
    public final Object parentView;

    public DeferredStart(Object context, Object parentView)
    {
        this.context = context;
        this.parentView = parentView;
    }

    @Override
    public void run()
    {
        while (!CommonRemoteConfig.isActivated())
            {
                try
                    {
                        // An interrupt is only logged, and the loop goes on waiting.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        AppFacade.runInBackground(new DeferredStartTask(this));
    }
}
