/*
 * Groups the cards being dragged or moved as one unit. addCard records each card's offset from the
 * first card and stacks their z order above it. moveCards animates them all to a new point by
 * those offsets, and setOffsets can rewrite the offsets to a fixed step before a move.
 * firstPosition keeps where the first card started, so snapToOrigin can send the group back; the
 * other methods play short effects and restore state through a shared timer on the render thread.
 */
package app.solitaire;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import app.core.AppFacade;

public class CardStack {

	public static Timer scheduler = new Timer();
	/**
	 * Z index given to a stack's first card so it draws above the table; later cards count up from
	 * it.
	 */
	public static int topZIndex = 10000;
	
	public Vector2 firstPosition;

	public ArrayList<Card> cards = new ArrayList<>();
	public ArrayList<Vector2> offsets = new ArrayList<>();

	public CardStack() {

	}

	public CardStack(Card card) {
		addCard(card, false);
	}
	
	public void addCard(Card card, boolean preserveZIndex) {
		if (cards.isEmpty()) {
			cards.add(card);
			offsets.add(new Vector2(0, 0));
			// Snapshot of where the first card stood when added, used by snapToOrigin.
			firstPosition = new Vector2(card.getX(), card.getY());
			if (!preserveZIndex) {
				try {
				card.setZIndex(topZIndex);
				} catch(Exception ex)
				{
					if (AppFacade.isDebug()) ex.printStackTrace();
				}
			}
		} else {
			if (!preserveZIndex) {
				card.setZIndex(cards.get(cards.size()-1).getZIndex()+1);
			}
			cards.add(card);
			// Offset from the first card at the time of adding. Example: first card at (100, 300)
			// and this one at (100, 250) gives (0, -50).
			Vector2 vector = new Vector2(card.getX() - cards.get(0).getX(),
					card.getY() - cards.get(0).getY());
			offsets.add(vector);
		}
	}

	public ArrayList<Card> getCards() {
		return cards;
	}

	/**
	 * Top edge of the first card minus the bottom of the last. Example: first card at y 300 with
	 * height 200 and last card at y 200 gives 500 - 200 = 300.
	 */
	public float getStackHeight() {
		if (!cards.isEmpty()) {
			return cards.get(0).getTop() - cards.get(cards.size() - 1).getY();
		}
		return 0;
	}

	public float getCardHeight() {
		if (!cards.isEmpty()) {
			return cards.get(0).getHeight();
		}
		return 0;
	}
	
	public float getCardWidth() {
		if (!cards.isEmpty()) {
			return cards.get(0).getWidth();
		}
		return 0;
	}

	public float getFirstX() {
		if (!cards.isEmpty()) {
			return cards.get(0).getX();
		}
		return 0;
	}

	public float getFirstY() {
		if (!cards.isEmpty()) {
			return cards.get(0).getY();
		}
		return 0;
	}

	/**
	 * Scales each card to 0.8 and back over 0.2 s, with touch off until a 400 ms task restores it.
	 */
	public void pulseCards() {

		for (final Card card : cards)  {

			card.setOrigin(card.getWidth() / 2, card.getHeight() / 2);
			card.addAction(Actions.sequence(Actions.scaleTo(.8f, .8f, .1f),
					Actions.scaleTo(1f, 1f, .1f)));
			card.setTouchable(Touchable.disabled);

			TimerTask doAsyncTask = new TimerTask() {
				@Override
				public void run() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							card.setOrigin(card.getWidth() / 2, card.getHeight() / 2);
							card.setTouchable(Touchable.enabled);
						}
					});
				}
			};

			scheduler.schedule(doAsyncTask, 400);

		}

	}

	public void shakeCards() {

		for (final Card card : cards) {

			card.setOrigin(card.getWidth() / 2, card.getHeight() / 2);

			card.addAction(Actions.sequence(Actions.rotateTo(-30, .1f),
					Actions.rotateTo(30, .2f), Actions.rotateTo(-30, .2f),
					Actions.rotateTo(30, .2f), Actions.rotateTo(0, .1f)));

			card.setTouchable(Touchable.disabled);

			TimerTask doAsyncTask = new TimerTask() {
				@Override
				public void run() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							card.setOrigin(0, 0);
							card.setTouchable(Touchable.enabled);
							GameScreen.current.shakeInProgress = false;
						}
					});
				}
			};
			scheduler.schedule(doAsyncTask, 900);
		}
	}

	/**
	 * Each card gets its own 0.25 s move to the target plus its offset, and its own 250 ms task;
	 * in the tutorial, touch stays off.
	 */
	public void moveCards(float x, float y) {

		for (int i = 0; i < cards.size(); i++) {

			MoveToAction moveAction = new MoveToAction();
			moveAction.setPosition(offsets.get(i).x + x, offsets.get(i).y + y);
			moveAction.setDuration(.25f);
			final Card card = cards.get(i);
			card.addAction(moveAction);
			card.setTouchable(Touchable.disabled);
			TimerTask doAsyncTask = new TimerTask() {
				@Override
				public void run() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
					
							if (GameScreen.current.isTutorial) return;
					
							card.setTouchable(Touchable.enabled);
						}
					});
				}
			};

			scheduler.schedule(doAsyncTask, 250);

		}

	}

	public void snapToOrigin() {
		moveCards(firstPosition.x, firstPosition.y);
	}

	/**
	 * card.remove() detaches each actor from its current parent before uiView adopts it; the loop
	 * runs over a copy of the list.
	 */
	public void moveToStage() {
		for (Iterator<Card> iterator = new ArrayList<Card>(cards).iterator(); iterator
				.hasNext();) {
			Card card = iterator.next();
			card.remove();
			GameApp.uiView.addActor(card);
		}
	}

	/**
	 * The counter goes down after each vector, so offsets become (0, 0), (-x, -y), (-2x, -2y) and
	 * so on. Example: setOffsets(0, 60) for three cards gives y offsets 0, -60 and -120.
	 */
	public void setOffsets(float x, float y) {
		int i = 0;
		for (Vector2 vector : offsets) {
			vector.x = x * i;
			vector.y = i-- * y;
		}
	}

	/**
	 * Like moveCards, but sets positions at once, with no animation or touch change.
	 */
	public void setCardPositions(float x, float y) {
		for (int i = 0; i < cards.size(); i++) {
			cards.get(i).setPosition(offsets.get(i).x + x,
					offsets.get(i).y + y);
		}
	}

	public int getCount() {
		return cards.size();
	}

	

	public void wiggleCards() {
		
		boolean isFirst = true;
		
		for (final Card card : cards)  {
			
			card.setOrigin(card.getWidth() / 2, card.getHeight() / 2);
			
			card.addAction(Actions.sequence(
					Actions.rotateTo(-10, .05f),
					Actions.rotateTo(10, .1f), 
					Actions.rotateTo(-10, .1f),
					Actions.rotateTo(10, .1f),
					Actions.rotateTo(0, .05f)
				)
			);
			
			card.setTouchable(Touchable.disabled);
			
			if (isFirst) {
				
				isFirst = false;
				
				TimerTask doAsyncTask = new TimerTask() {
					@Override
					public void run() {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								card.setOrigin(0, 0);
								card.setTouchable(Touchable.enabled);
							}
						});
					}
				};
				scheduler.schedule(doAsyncTask, 450);
			} else {
				TimerTask doAsyncTask = new TimerTask() {
					@Override
					public void run() {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								card.setOrigin(0, 0);
							}
						});
					}
				};
				scheduler.schedule(doAsyncTask, 450);
			
		}

	}

	}
}
