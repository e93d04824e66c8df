/*
 * Card is a scene2d Image for one playing card that holds its rank, suit, colour, face state,
 * movability and owning pile. Its drawable switches between a face image and the card back. The
 * face image is looked up in SharedAssets by a "<rank label> of <suit name>" key. The card back is
 * one drawable shared through GameScreen.current. Because of that, GameScreen.current must exist
 * before a face-down card is built or any card is flipped to its back.
 */
package app.solitaire;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;

public class Card extends Image {

	/**
	 * When true the card shows its face drawable. setFaceUp also copies this value into movable.
	 */
	public boolean faceUp;
	public boolean movable;
	/**
	 * Rank.ANY carries value 0 and has no matching face image.
	 */
	public Rank rank;// 1-13 correspond to Ace,2,3,4,5,6,7,8,9,10,Jack,Queen,King
	/**
	 * Suit.ANY carries value 0 and leaves color unset in the constructor.
	 */
	public Suit suit;// 1-4 correspond to club,diamond,heart,spade
	public CardColor color;
	public int homeX = 0;
	public int homeY = 0;
	/**
	 * The slot that currently holds this card. It is read by isUncovered and returnToPile.
	 */
	public CardSlot pile;
	
	/**
	 * Kept so setFaceUp can switch back to the face after the back has been shown.
	 */
	public TextureRegionDrawable faceDrawable;
	
	public static enum Rank{
		ACE("Ace", 1), TWO("2", 2), THREE("3", 3), FOUR("4", 4), FIVE("5", 5), SIX("6", 6), SEVEN("7", 7), EIGHT("8", 8),
		NINE("9", 9), TEN("10", 10), JACK("Jack", 11), QUEEN("Queen", 12), KING("King", 13), ANY("Any", 0);

		public String label;
		public int value;

		Rank(String label, int value) {
			this.label = label;
			this.value = value;
		}

		public String getLabel() {
			return label;
		}
		public int getValue() {
			return value;
		}

	};
	
	public static enum Suit{
		CLUBS("Clubs", 1), DIAMONDS("Diamonds", 2), HEARTS("Hearts", 3), SPADES("Spades", 4), ANY("Any", 0);

		public String name;
		public int value;

		Suit(String name, int value) {
			setName(name);
			setValue(value);
		}
		
		public String getName() {
			return name;
		}
		
		public int getValue() {
			return value;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setValue(int value) {
			this.value = value;
		}
	};
	
	public static enum CardColor{
		BLACK("Black"), RED("Red"), ANY("Any");

		public String label;

		CardColor(String label) {
			setLabel(label);
		}

		public void setLabel(String label) {
			this.label = label;
		}
		
	}
	/**
	 * 
	 * @param r Rank.
	 * @param s Suit.
	 * @param fFaceUp specifies face up or down status.
	 */
	public Card(Rank r, Suit s, boolean fFaceUp) {
		// The Image starts with the face drawable. For example, Rank.ACE with Suit.SPADES looks up
		// "Ace of Spades".
		super(SharedAssets.getDrawable(r.getLabel()+" of "+s.getName()));
				
		faceUp = fFaceUp;
		movable = fFaceUp;
		rank = r;
		suit = s;
		faceDrawable = SharedAssets.getDrawable(r.getLabel()+ " of "+ s.getName());
		// Clubs and spades are black and diamonds and hearts are red. Suit.ANY matches neither
		// branch, so color stays null.
		if(s.equals(Suit.CLUBS)||s.equals(Suit.SPADES))
		{
			color = CardColor.BLACK;
		}
		else if (s.equals(Suit.DIAMONDS)||s.equals(Suit.HEARTS)) {
			
			color = CardColor.RED;
		}
		// A face-down card replaces the face with the shared back right away, while faceDrawable
		// is still kept for a later flip.
		if(!faceUp)
		{
			 setDrawable(GameScreen.current.cardBackRegion);

		}
	}
	
	public static void setCardBackDrawable(TextureRegionDrawable drawable) {
	    // The old back's texture is disposed before the new one is stored, so nothing may go on
	    // drawing the previous region. Face-down cards pick up the new back when showBack is
	    // called on them.
	    if (GameScreen.current.cardBackRegion != null) {
	        // Dispose the old texture if needed
	        com.badlogic.gdx.graphics.Texture oldTexture = GameScreen.current.cardBackRegion.getRegion().getTexture();
	        oldTexture.dispose();
	    }

	    GameScreen.current.cardBackRegion = drawable;

	}

	public Card(Rank r, Suit s) {
		this(r, s, true);
	}
	
	/**
	 * Builds a face-up card and then replaces the suit-derived colour with the given one, for
	 * example CardColor.ANY.
	 */
	public Card(Rank r, Suit s, CardColor color) {
		this(r, s);
		this.color = color;
	}
	public void flip(boolean animate) {
		setFaceUp(!faceUp);
	}
	public CardColor getCardColor() {
		return color;
	}
	public CardSlot getPile() {
		return pile;
	}

	public Suit getSuit() {
		return suit;
	}

	public Rank getRank() {
		return rank;
	}
	
	public boolean isMovable() {
		return movable;
	}
	
	public boolean isFaceUp() {
		return faceUp;
	}
	
	/**
	 * Returns false when a one-card pile belonging to another card in the list has a rectangle,
	 * taken from its stage offset and size, that contains either of this card's corners at (x, y)
	 * or (x + width, y). Piles holding any other number of cards are ignored.
	 */
	public boolean isUncovered(ArrayList<Card> cards) {
		Vector2 topLeft = new Vector2(getX(),getY());
		Vector2 topRight = new Vector2(getX()+getWidth(),getY());
		for (int i = 0; i < cards.size(); i++) {
			Card compare = cards.get(i);
			if(compare!=this) {
				CardSlot slot = compare.getPile();
				if(slot.cards.size()==1) {
					Vector2 pos = slot.getStageOffset();
					Rectangle pileR = new Rectangle(pos.x,pos.y,slot.getWidth(),slot.getHeight());
					if(pileR.contains(topLeft) || pileR.contains(topRight)) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	public void showBack() {
		if(!faceUp) {
			setDrawable(GameScreen.current.cardBackRegion);
		}
	}
	/**
	 * Looks the face image up again by the card's key, so a changed asset set takes effect. The
	 * face is shown only if the card is face up.
	 */
	public void refreshFace() {
		faceDrawable = SharedAssets.getDrawable(rank.getLabel()+ " of "+ suit.getName());
		if(faceUp)
			setDrawable(faceDrawable);
	}
	public void returnToPile() {
		if(pile!=null) {
			pile.removeCard(this);
			// After this card is removed, the pile's position is moved to the card that is now on
			// top.
			pile.posX = pile.topCard().getX();
			pile.posY = pile.topCard().getY();
		}
	}
	public void setMovable(boolean movable) {
		this.movable = movable;
	}
	
	public void setFaceUp(boolean faceUp) {
		this.faceUp = faceUp;
		// Movability follows the face state, so an earlier setMovable call is overwritten by every
		// setFaceUp.
		movable = faceUp;
		if(!faceUp)
		{
			 setDrawable(GameScreen.current.cardBackRegion);

		}
		else
		{
			setDrawable(faceDrawable);
		}
	}

	public void setPile(CardSlot pile) {
		this.pile = pile;
	}
	
	@Override
	public String toString() {
		return rank.getLabel()+" of "+suit.getName();
	}

}
