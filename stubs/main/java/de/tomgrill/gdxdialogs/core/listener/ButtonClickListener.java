// Stand-in for gdx-dialogs' button listener: told the index of the pressed button.
package de.tomgrill.gdxdialogs.core.listener;

public interface ButtonClickListener {
	void click(int button);
}
