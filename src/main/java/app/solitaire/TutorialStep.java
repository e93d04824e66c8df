/*
 * TutorialStep is one tutorial message paired with either a key and value or a pile and value.
 * Whichever lists a constructor does not fill stay null, and cards is never set by either
 * constructor.
 */
package app.solitaire;

import java.util.ArrayList;

public class TutorialStep{
	public String message;
	public ArrayList<String> keys;
	public ArrayList<String> values;
	public ArrayList<CardStack> cards;
	public ArrayList<CardSlot> piles;
	
	public TutorialStep(String text,String s,String v){
		message = text;
		keys = new ArrayList<String>();
		keys.add(s);
		values = new ArrayList<String>();
		values.add(v);
		
	}
	public TutorialStep(String text ,CardSlot p,String v){
		message = text;
		piles = new ArrayList<CardSlot>();
		piles.add(p);
		values = new ArrayList<String>();
		values.add(v);
	}
}
