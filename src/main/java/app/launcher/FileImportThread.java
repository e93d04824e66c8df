/*
 * Runs off the UI thread to block until the game app has started and is not paused, then posts an
 * ImportRunnable to the GDX thread.
 */
package app.launcher;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class FileImportThread extends Thread {
    final GdxAndroidLauncher launcher;
    final FileHandle handle;

    public FileImportThread(GdxAndroidLauncher launcher, FileHandle handle) {
        this.launcher = launcher;
        this.handle = handle;
    }

    @Override
    public void run() {
        launcher.waitForApp();

        Gdx.app.postRunnable(new ImportRunnable(this));
    }
}
