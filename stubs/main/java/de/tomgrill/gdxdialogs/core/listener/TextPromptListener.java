// Stand-in for gdx-dialogs' text prompt listener: the typed text on confirm, or cancel.
package de.tomgrill.gdxdialogs.core.listener;

public interface TextPromptListener {
	void confirm(String text);
	void cancel();
}
