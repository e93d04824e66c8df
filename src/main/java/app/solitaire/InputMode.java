/*
 * InputMode lists the three card input options, each with the display label shown to the user.
 */
package app.solitaire;

public enum InputMode{
	
	TAP_OR_DRAG("Tap or Drag"),
	TAP_ONLY("Tap only"),
	DRAG_ONLY("Drag only");
	
	public String label;
	
	InputMode(String label){
		setLabel(label);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

};
