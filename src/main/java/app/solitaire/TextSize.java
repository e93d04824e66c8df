/*
 * TextSize is a width and height pair, as returned by Fonts.measureText.
 */
package app.solitaire;

public class TextSize{
	public float width;
	public float height;
	public TextSize(float w,float h){
		width = w;
		height = h;
	}
}
