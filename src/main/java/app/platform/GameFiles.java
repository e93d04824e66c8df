/*
 * Static access to the platform host and libGDX files, plus small helpers for text files, streams
 * and texture filtering. host must be set through setPlatform before getZoom, getApp or
 * toCentimeters are called, since they forward to it. Read methods return an empty string on
 * failure, and write methods print the error instead of throwing. Because it extends AppFacade,
 * AppFacade's static helpers are reachable through it too.
 */
package app.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.AppFacade;

public class GameFiles extends AppFacade {
    public static AppHost host;

    public static float getZoom() {
        return host.getZoom();
    }
    public static BaseGameApp getApp() {
        return host.getApp();
    }
    public static Vector2 toCentimeters(Vector2 vector) {
        return host.toCentimeters(vector);
    }

    /**
     * Reads a local file with AppFacade.readFileText and, if that throws anything, retries with
     * AppFacade.readFile; if both fail, the result is "".
     */
    public static String readFileText(String path) {
        try {
            return AppFacade.readFileText(localFile(path).file());
        } catch (Throwable error) {
            error.printStackTrace();
            try {
                return AppFacade.readFile(localFile(path).file());
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Joins the lines of an internal file with "\n" and then drops the final newline, so "a\nb\n"
     * comes back as "a\nb". A missing file gives "", and an empty file also ends as "" because the
     * substring call throws and the catch returns it.
     */
    public static String readInternalLines(String path) {
        String s = "";
        try {
            FileHandle file = internalFile(path);
            StringBuilder sb = new StringBuilder();
            if (file.exists()) {
                String line;
                BufferedReader b = new BufferedReader(file.reader());
                while((line = b.readLine()) != null) {
                    sb.append(line+"\n");
                }
                s = sb.toString();
                s = s.substring(0, s.length()-1);
                b.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return s;
    }

    public static void hideKeyboard() {
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    public static void setPlatform(AppHost platform) {
        host = platform;
    }

    /**
     * Checks for a null app first, so this can be called before the host has an app.
     */
    public static boolean isAppStarted() {
        return getApp() != null && getApp().isStarted();
    }

    public static FileHandle internalFile(String file) {
        return Gdx.files.internal(file);
    }

    public static FileHandle localFile(String file) {
        return Gdx.files.local(file);
    }

    public static Texture applyLinearFilter(Texture texture) {
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    /**
     * The filter is set on the texture behind the region, so every other region that shares that
     * texture changes too.
     */
    public static TextureRegion applyLinearFilter(TextureRegion texture) {
        texture.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    /** Returns false when the copy failed, so the caller uses no partial or missing file. */
    public static boolean copyStreamToFile(InputStream stream, String file) {
        try {
            // The path goes to FileHandle directly, so it is not resolved as a libGDX local or
            // internal file.
            FileHandle fileHandle = new FileHandle(file);
            // The old file is deleted first, so append mode starts from an empty file instead of
            // adding to old content.
            fileHandle.delete();

            int data;
            OutputStream fileOutput = fileHandle.write(true);

            // Copies one byte at a time until read returns -1 at end of stream.
            while ((data = stream.read()) != -1)
                fileOutput.write(data);

            fileOutput.flush();
            fileOutput.close();
            stream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes and recreates the local file, then overwrites it with the text; on any exception,
     * the trace is printed and the caller gets no signal.
     */
    public static void writeTextFile(String text, String file) {
        try {
            FileHandle fileHandle = localFile(file);
            fileHandle.delete();
            fileHandle.file().createNewFile();

            FileWriter fw = new FileWriter(fileHandle.file().getAbsolutePath());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
