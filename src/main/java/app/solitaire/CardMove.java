/*
 * CardMove records a card moving from one slot to another.
 */
package app.solitaire;

public class CardMove {
	public Card card;
	public CardSlot from;
	public CardSlot to;
	
	public CardMove(Card c,CardSlot f,CardSlot t){
		card = c;
		from = f;
		to = t;
	}
}
