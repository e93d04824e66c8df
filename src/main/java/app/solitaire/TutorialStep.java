package app.solitaire;

import java.util.ArrayList;

public class TutorialStep{
	public String name;
	public ArrayList<String> keys;
	public ArrayList<String> values;
	public ArrayList<CardStack> cards;
	public ArrayList<CardSlot> piles;
	
	/**
	 * Each constructor fills keys or piles, never both; the other list and cards stay null.
	 */
	public TutorialStep(String n,String s,String v){
		name = n;
		keys = new ArrayList<String>();
		keys.add(s);
		values = new ArrayList<String>();
		values.add(v);
		
	}
	public TutorialStep(String n ,CardSlot p,String v){
		name = n;
		piles = new ArrayList<CardSlot>();
		piles.add(p);
		values = new ArrayList<String>();
		values.add(v);
	}
}
