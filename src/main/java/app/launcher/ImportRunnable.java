/*
 * Imports the file on the GDX thread only when the launcher accepts its dot-prefixed extension,
 * such as ".abc" for save.abc.
 */
package app.launcher;

public class ImportRunnable implements Runnable {
    private final FileImportThread thread;

    public ImportRunnable(FileImportThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        if (thread.launcher.isMyFileExtension('.' + thread.handle.extension())) {
            thread.launcher.importMyFile(thread.handle);
        }
    }
}
