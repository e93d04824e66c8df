/*
 * Holds one pile of cards on the table as a scene2d image and decides which cards may be dropped
 * on it (canPlaceCard) or dragged from it (canDragFrom), using a bit mask of SlotRules plus rank,
 * suit and colour filters. A move builds a CardStack from held cards with transferCards or
 * placeCardsWith. A receiving slot takes that stack through addStack, which calls layoutCards to
 * animate the cards into place before adding them to the list. layoutCards, updatePosition and
 * arrangeCards share posX and posY as the running anchor of the top card. Touch is switched off
 * while cards animate and restored later from a shared timer through the render thread.
 */
package app.solitaire;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.core.AppFacade;
import app.solitaire.Card.CardColor;
import app.solitaire.Card.Rank;
import app.solitaire.Card.Suit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class CardSlot extends Image
{

    /**
     * One static java.util.Timer runs the delayed tasks of every slot on a single background
     * thread. Each task only posts work to the render thread, where scene2d actors are changed.
     */
    public static Timer scheduler = new Timer();
    public final float baseRatio = 0.5f;
    public final float minRatio = 0.2f;
    /**
     * Vertical step between cards as a fraction of card height. layoutCards lowers it when a
     * BOTTOM stack would run past the bottom edge.
     */
    public float stackRatio = baseRatio;
    public final float padding = 0.1f;
    /**
     * Anchor, in uiView coordinates, of the last laid-out card, or of the slot itself when empty.
     * layoutCards moves it down one step per card.
     */
    public float posX;
    public float posY;
    /**
     * Filled from the slot's stage offset on the first layoutCards call.
     */
    public Float lastX;
    public Float lastY;
    /**
     * Ordered bottom to top: index 0 is the card laid at the slot origin, and the last entry is
     * the top card that the rules compare against.
     */
    public ArrayList<Card> cards = new ArrayList<>();
    public boolean allowDrop = true;
    public boolean enabled = true;
    public boolean allowWrap = true;
    public StackLayout layout = StackLayout.OVERLAY;
    /**
     * Zero means no cap on the total of held plus incoming cards.
     */
    public int maxCards = 0;
    public int index = 0;
    /**
     * Zero means no cap on how many cards one incoming stack may hold.
     */
    public int limit = 0;
    /**
     * Either locked being true or canMove being false makes canDragFrom refuse.
     */
    public boolean locked = false;
    public boolean flagQ = true;

    public boolean canMove = true;
    public boolean initialized = true;
    /**
     * OR of SlotRules flags; hasRule tests single bits of it.
     */
    public int ruleMask = 0;
    /**
     * The filters apply only when the slot is empty, and they also build the card that topCard
     * returns then.
     */
    public Card.Rank rankFilter = Rank.ANY;
    public Card.Suit suitFilter = Card.Suit.ANY;
    public Card.CardColor colorFilter = Card.CardColor.ANY;
    public int pendingCount = 0;

    public CardSlot(TextureRegionDrawable assetCardarea, StackLayout layout, String name)
    {
        super(assetCardarea);
        this.layout = layout;

        setName(name);
    }

    public CardSlot(TextureRegionDrawable assetCardarea, StackLayout layout, int ruleMask, String name)
    {
        super(assetCardarea);
        this.layout = layout;
        this.ruleMask = ruleMask;

        setName(name);
    }

    /**
     * Filters set here only affect the first card placed on an empty slot.
     */
    public CardSlot(TextureRegionDrawable assetCardarea, StackLayout layout, int ruleMask, Card.Rank rank, Card.Suit suit, Card.CardColor color, String name)
    {
        super(assetCardarea);
        this.layout = layout;
        this.ruleMask = ruleMask;
        rankFilter = rank;
        suitFilter = suit;
        colorFilter = color;

        setName(name);
    }

    /**
     * The index is appended to the region name, so each value selects a separate region from
     * SharedAssets.
     */
    public static TextureRegionDrawable recycleAreaDrawable(int i)
    {
        return SharedAssets.getDrawable("recycle_card_area-" + i);
    }

    public static TextureRegionDrawable cardAreaDrawable()
    {
        return SharedAssets.getDrawable("card_area");
    }

    public static TextureRegionDrawable invisibleDrawable()
    {
        return SharedAssets.getDrawable("invisible");
    }

    /**
     * Counts held plus incoming cards. Example: maxCards 13 with 12 held and a stack of 2 gives 14
     * > 13, so the result is true.
     */
    public boolean exceedsMax(CardStack stack)
    {
        if (maxCards == 0)
        {
            return false;
        }

        return cards.size() + stack.getCards().size() > maxCards;
    }

    /**
     * Passes false, so each card is raised to the top of the drawing order as the stack takes it.
     */
    public void transferFrom(Card card, CardStack stack)
    {
        transferCards(card, stack, false);
    }

    /**
     * Adds sourceCard and every card above it to the stack, in order. The cards stay in this
     * slot's list; only the stack gains them.
     */
    public void transferCards(Card sourceCard, CardStack stack, boolean preserveZIndex)
    {
        int i = cards.indexOf(sourceCard);

        for (; i < cards.size(); i++)
        {
            Card card = cards.get(i);
            stack.addCard(card, preserveZIndex);
        }
    }

    /**
     * Checks capacity and drop permission only; card-matching rules are checked separately by
     * canPlaceCard.
     */
    public boolean canAccept(CardStack stack)
    {
        return !exceedsMax(stack) && !exceedsStackLimit(stack) && allowDrop;
    }

    /**
     * Only the incoming count matters here, not the cards already held.
     */
    public boolean exceedsStackLimit(CardStack stack)
    {
        if (limit == 0)
        {
            return false;
        }
        return stack.getCount() > limit;
    }

    /**
     * Adjacent means either one above or one below.
     */
    public boolean isAdjacent(Card activeCard, Card slotCard)
    {

        // A card whose rank is ANY matches in both helpers, so such a pair is adjacent at once.
        if (isOneAbove(activeCard, slotCard))
        {
            return true;
        }

        if (isOneBelow(activeCard, slotCard))
        {
            return true;
        }

        return false;
    }

    /**
     * True when the moving card is one rank below the slot card: a slot card of value 7 takes a
     * card of value 6. With allowWrap, a king also goes on an ace. A rank of ANY on either side
     * always matches.
     */
    public boolean isOneBelow(Card activeCard, Card slotCard)
    {
        if (activeCard.getRank().equals(Rank.ANY) || slotCard.getRank().equals(Rank.ANY))
        {
            return true;
        }

        if (slotCard.getRank().getValue() - 1 == activeCard.getRank().getValue())
        {
            return true;
        }
        else
        {
            // Wrap around from ace down to king.
            if (allowWrap)
            {
                if (slotCard.getRank() == Rank.ACE && activeCard.getRank() == Rank.KING)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mirror of isOneBelow: a slot card of value 7 takes value 8, and with allowWrap an ace goes
     * on a king.
     */
    public boolean isOneAbove(Card activeCard, Card slotCard)
    {

        if (activeCard.getRank().equals(Rank.ANY) || slotCard.getRank().equals(Rank.ANY))
        {
            return true;
        }

        if (slotCard.getRank().getValue() + 1 == activeCard.getRank().getValue())
        {
            return true;
        }
        else
        {
            // Wrap around from king up to ace.
            if (allowWrap)
            {
                if (slotCard.getRank() == Rank.KING && activeCard.getRank() == Rank.ACE)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Syncs the anchor with the top card's current actor position, or with the slot's own position
     * when empty.
     */
    public void updatePosition()
    {
        if (cards.isEmpty())
        {
            posX = this.getPosition().x;
            posY = this.getPosition().y;
        }
        else
        {
            Card lastCard = this.topCard();
            posX = lastCard.getX();
            posY = lastCard.getY();
        }

    }

    /**
     * Only drops the card from the list; its actor, pile and position are left as they are.
     */
    public void removeCard(Card card)
    {
        cards.remove(card);
    }

    /**
     * Re-lays out held cards with no incoming stack and blocks touch while the 0.1 s moves run.
     */
    public void refreshLayout()
    {
        layoutCards(null);
        blockTouchBriefly();
    }

    public void setCanMove(boolean flag)
    {
        canMove = flag;
    }

    public void setMaxCards(int max)
    {
        maxCards = max;
    }

    public void setLocked(boolean lock)
    {
        locked = lock;
    }

    public void setLimit(int i)
    {
        limit = i;
    }

    public void setIndex(int i)
    {
        index = i;
    }

    public void setAllowDrop(boolean allow)
    {
        allowDrop = allow;
    }

    /**
     * Suit ANY on either card counts as a match, so such a pair passes SAME_SUIT and fails
     * NOT_SAME_SUIT.
     */
    public boolean isSameSuit(Card activeCard, Card slotCard)
    {
        if (activeCard.getSuit().equals(Suit.ANY) || slotCard.getSuit().equals(Suit.ANY))
        {
            return true;
        }
        if (activeCard.getSuit().equals(slotCard.getSuit()))
        {
            return true;
        }

        return false;
    }

    public boolean isSameRank(Card activeCard, Card slotCard)
    {
        if (activeCard.getRank().equals(Rank.ANY) || slotCard.getRank().equals(Rank.ANY))
        {
            return true;
        }
        if (activeCard.getRank().equals(slotCard.getRank()))
        {
            return true;
        }

        return false;
    }

    /**
     * Synchronized along with addStackThen, so two additions on the same slot run one after the
     * other.
     */
    public synchronized void addStack(CardStack stack)
    {
        addStackThen(stack, null);
    }

    /**
     * Lays out and adds the stack's cards to this slot, then posts the
     * callback to the render thread once the move has had time to finish.
     */
    public synchronized void addStackThen(CardStack stack, final Runnable after)
    {
        // Layout runs before the cards are added, because it decides from the held cards alone
        // whether the stack lands on the empty origin or below the current top card.
        layoutCards(stack);

        for (Card card : stack.getCards())
        {
            cards.add(card);
            card.returnToPile();
            card.setPile(this);
        }

        blockTouchBriefly();

        // The libGDX timer waits 0.25 s, the length of the CardStack move animation, before
        // handing the callback to the render thread. With a null callback the task simply ends.
        com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task()
        {
            @Override
            public void run()
            {
                if (after != null)
                {
                    Gdx.app.postRunnable(after);
                }
            }
        }, 0.25f);
    }

    /**
     * Same list update as addStackThen, but with no layout, animation, touch block or callback, so
     * the cards stay where they are drawn.
     */
    public void appendStack(CardStack stack)
    {

        for (Card card : stack.getCards())
        {
            cards.add(card);
            card.returnToPile();
            card.setPile(this);
        }
    }

    /**
     * Checks run in order and the first failure returns false. A card from the draw pile is judged
     * only by FROM_DRAW_PILE. An empty slot uses NOT_ON_EMPTY and the three filters; otherwise
     * every set rule is tested against the top card. Example: with mask ALTERNATE_COLOR_ONE_BELOW,
     * a top card of value 7 takes a value 6 of a different colour.
     */
    public boolean canPlaceCard(Card activeCard)
    {

        // Draw pile does not match normal placement expectations.
        if (activeCard.pile.isDrawPile())
        {
            if (hasRule(SlotRules.FROM_DRAW_PILE))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        // Placement on an empty slot ignores every pairing rule; only the filters below can refuse
        // it.
        if (cards.isEmpty())
        {

            if (hasRule(SlotRules.NOT_ON_EMPTY))
            {
                return false;
            }

            // Use rank filter.
            if (rankFilter != Rank.ANY && rankFilter != activeCard.getRank())
            {
                return false;
            }

            // Use suit filter.
            if (suitFilter != Card.Suit.ANY && suitFilter != activeCard.getSuit())
            {
                return false;
            }

            // Use color filter.
            if (colorFilter != Card.CardColor.ANY && colorFilter != activeCard.getCardColor())
            {
                return false;
            }
        }
        else
        {
            // This is a real held card, since the list is not empty here.
            Card lastCard = this.topCard();

            if (hasRule(SlotRules.SAME_COLOR))
            {
                if (!isSameColor(activeCard, lastCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.SAME_COLOR_FORBIDDEN))
            {
                if (isSameColor(activeCard, lastCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.SAME_SUIT))
            {
                if (!isSameSuit(activeCard, lastCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.NOT_SAME_SUIT))
            {
                if (isSameSuit(activeCard, lastCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.SAME_RANK))
            {
                if (!isSameRank(activeCard, lastCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.NOT_SAME_RANK))
            {
                if (isSameRank(activeCard, lastCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.ONE_ABOVE))
            {
                if (!isOneAbove(activeCard, lastCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.ONE_BELOW))
            {
                if (!isOneBelow(activeCard, lastCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.ADJACENT))
            {
                if (!isAdjacent(activeCard, lastCard))
                {
                    return false;
                }
            }

            // Only the moving card is tested, whatever the top card is.
            if (hasRule(SlotRules.FACE_CARD))
            {
                if (!isFaceCard(activeCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.RANK_SUM_13))
            {
                if (!isRankSum13(activeCard, lastCard))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Walks each neighbouring pair from the grabbed card up to the top and applies the same rules
     * as canPlaceCard, with the upper card as the moving one. Grabbing the top card alone skips
     * the loop and passes unless locked is set or canMove is false. FROM_DRAW_PILE, NOT_ON_EMPTY
     * and the filters play no part here.
     */
    public boolean canDragFrom(Card card)
    {

        if (locked)
        {
            return false;
        }

        if (!canMove)
        {
            return false;
        }

        // Shadows the index field; this is the grabbed card's position in the list.
        int index = cards.indexOf(card);

        for (int i = index + 1; i < cards.size(); i++)
        {
            Card bottomCard = cards.get(i - 1);
            Card topCard = cards.get(i);

            if (hasRule(SlotRules.SAME_COLOR))
            {
                if (!isSameColor(topCard, bottomCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.SAME_COLOR_FORBIDDEN))
            {
                if (isSameColor(topCard, bottomCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.SAME_SUIT))
            {
                if (!isSameSuit(topCard, bottomCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.NOT_SAME_SUIT))
            {
                if (isSameSuit(topCard, bottomCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.SAME_RANK))
            {
                if (!isSameRank(topCard, bottomCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.NOT_SAME_RANK))
            {
                if (isSameRank(topCard, bottomCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.ONE_ABOVE))
            {
                if (!isOneAbove(topCard, bottomCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.ONE_BELOW))
            {
                if (!isOneBelow(topCard, bottomCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.ADJACENT))
            {
                if (!isAdjacent(topCard, bottomCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.FACE_CARD))
            {
                if (!isFaceCard(topCard))
                {
                    return false;
                }
            }

            if (hasRule(SlotRules.RANK_SUM_13))
            {
                if (!isRankSum13(topCard, bottomCard))
                {
                    return false;
                }
            }

        }

        return true;
    }

    public boolean isSameColor(Card activeCard, Card slotCard)
    {
        if (activeCard.getCardColor().equals(CardColor.ANY) || slotCard.getCardColor().equals(CardColor.ANY))
        {
            return true;
        }
        if (activeCard.getCardColor().equals(slotCard.getCardColor()))
        {
            return true;
        }

        return false;
    }

    /**
     * Example: ruleMask 66 (SAME_COLOR_FORBIDDEN | ONE_BELOW) gives hasRule(64) = 66 & 64 = 64, so
     * true, and hasRule(1) = 0, so false. An argument with several bits is true if any one of them
     * is set.
     */
    public boolean hasRule(int rule)
    {
        if ((rule & ruleMask) != 0)
        {
            return true;
        }

        return false;
    }

    /**
     * 250 ms matches the 0.25 s CardStack move, so touch returns once the cards arrive.
     */
    public void blockTouchBriefly()
    {
        blockTouch(250);
    }

    /**
     * Touch is disabled now and re-enabled on the render thread after ms. In tutorial mode the
     * re-enable is skipped, so the cards stay untouchable.
     */
    public void blockTouch(int ms)
    {

        for (Iterator<Card> iterator = new ArrayList<Card>(cards).iterator(); iterator.hasNext();)
        {
            Card card = iterator.next();
            card.setTouchable(Touchable.disabled);

        }

        TimerTask doAsyncTask = new TimerTask()
        {
            @Override
            public void run()
            {
                Gdx.app.postRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (GameScreen.current.isTutorial)
                        {
                            return;
                        }

                        // The list is read when the task fires, so the cards re-enabled are those
                        // held at that moment, not those held when blockTouch was called.
                        for (Iterator<Card> iterator = new ArrayList<Card>(cards).iterator(); iterator.hasNext();)
                        {
                            Card card = iterator.next();
                            card.setTouchable(Touchable.enabled);

                        }
                    }
                });
            }
        };
        scheduler.schedule(doAsyncTask, ms);

    }

    /**
     * Compares rank values only; colour and suit play no part. Example: values 6 and 7 sum to 13
     * and pass. ANY gets no wildcard treatment here, unlike the other pair tests.
     */
    public boolean isRankSum13(Card card, Card rankSumCard)
    {
        return card.rank.getValue() + rankSumCard.rank.getValue() == 13;
    }

    /**
     * When the slot is empty, it returns a new card built from the slot's filters; that card is
     * not added to the list or the stage.
     */
    public Card topCard()
    {
        if (!cards.isEmpty())
        {
            return cards.get(cards.size() - 1);
        }

        return new Card(rankFilter, suitFilter, colorFilter);
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * An empty slot reports its live stage offset. Otherwise this returns the last computed
     * anchor, which only changes through updatePosition or a layout.
     */
    public Vector2 getPosition()
    {
        if (cards.isEmpty())
        {
            return getStageOffset();
        }
        return new Vector2(posX, posY);
    }

    public void placeCard(Card card, CardStack stack)
    {
        placeCardChecked(card, stack, false);
    }

    /**
     * Converts the slot's local 0,0 to stage coordinates and then into uiView's local space, the
     * parent that arrangeCards and moveToStage add cards to.
     */
    public Vector2 getStageOffset()
    {
        Vector2 pos = this.localToStageCoordinates(new Vector2(0, 0));
        return GameApp.uiView.stageToLocalCoordinates(pos);
    }

    public void placeCardChecked(Card card, CardStack stack, boolean preserveZIndex)
    {
        placeCardsWith(card, stack, 1, preserveZIndex);
    }

    public void placeCards(Card sourceCard, CardStack stack, int numCards)
    {
        placeCardsWith(sourceCard, stack, numCards, false);
    }
    /**
     * Adds numCards cards, starting at sourceCard, to the stack. Example: with five cards,
     * sourceCard at index 3 and numCards 3, it adds indexes 3 and 4, then logs and stops at 5. A
     * missing sourceCard only logs.
     */
    public void placeCardsWith(Card sourceCard, CardStack stack, int numCards, boolean preserveZIndex)
    {
        int i = cards.indexOf(sourceCard);

        if (i == -1)
        {
            AppFacade.log("Can't find " + sourceCard + " in slot " + this.getName());
            return;
        }

        for (int j = 0; j < numCards; j++)
        {
            int k = i + j;
            if (k < cards.size())
            {
                Card card = cards.get(k);
                stack.addCard(card, preserveZIndex);
            }
            else
            {
                AppFacade.log("Unexpected index out of bounds while making stack of size " + numCards + " for slot " + this.getName());
                break;
            }
        }
    }

    /**
     * Only an empty slot shakes. The rotations take 0.8 s, and the 900 ms task then resets the
     * origin, restores touch and clears the screen's shakeInProgress flag.
     */
    public void shake()
    {

        if (!this.cards.isEmpty())
        {
            return;
        }

        // Rotation pivots on the centre; the task below resets the origin to 0,0 afterwards.
        this.setOrigin(getWidth() / 2f, getHeight() / 2f);

        this.addAction(Actions.sequence(Actions.rotateTo(-30, .1f), Actions.rotateTo(30, .2f), Actions.rotateTo(-30, .2f), Actions.rotateTo(30, .2f),
                                        Actions.rotateTo(0, .1f)));

        this.setTouchable(Touchable.disabled);

        CardSlot slot = this;

        TimerTask doAsyncTask = new TimerTask()
        {
            @Override
            public void run()
            {
                Gdx.app.postRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        slot.setOrigin(0, 0);
                        slot.setTouchable(Touchable.enabled);
                        GameScreen.current.shakeInProgress = false;
                    }
                });
            }
        };
        scheduler.schedule(doAsyncTask, 900);
    }

    /**
     * Computes the vertical step for the layout and slides held cards after the first down by that
     * step. It then moves an incoming stack either to the empty slot's origin or just below the
     * current top card, leaving posX and posY on the last card placed.
     */
    public final void layoutCards(CardStack stack)
    {

        // Card height when cards are held, else the slot's own height.
        float topPos;

        if (cards.isEmpty())
        {
            topPos = getHeight();
        }
        else
        {
            topPos = cards.get(0).getHeight();
        }

        float cardStart = getStageOffset().y;
        float leftOffset = getStageOffset().x;

        if (lastX == null)
        {
            lastX = leftOffset;
        }

        if (lastY == null)
        {
            lastY = cardStart;
        }

        if (lastX != leftOffset || lastY != cardStart)
        {
            cardStart = getStageOffset().y;
            leftOffset = getStageOffset().x;
        }

        float newSize = 0;

        float extra = 0;
        if (stack != null)
        {
            extra = stack.getCardHeight();
            extra = stack.getCount();
        }

        // Held cards plus incoming ones; when both are zero there is nothing to lay out.
        float len = cards.size() + extra;

        if (len == 0)
        {
            return;
        }

        switch (layout)
        {

            case LEFT:
                break;
            case RIGHT:

                break;
            case BOTTOM:

                // Example: topPos 200 gives a step of 100; with the slot at y 300 and 5 cards,
                // bottom = 300 - 4 * 100 = -100.
                newSize = baseRatio * topPos;
                float bottom = getStageOffset().y - ((len - 1) * newSize);

                float offset = 0;
                AppFacade.getSettings();
                if (GameScreen.current.isTutorial)
                {
                    // In the tutorial the header height also counts against the space below the
                    // slot.
                    offset = GameScreen.current.computeHeaderHeight();
                }
                bottom -= offset;

                // Shrink the vertical spacing so the stack fits above the bottom edge.
                if (bottom < 0)
                {
                    // Continuing the example: -100 / 4 = -25, so the step becomes 75 and
                    // stackRatio 0.375, and the last card lands at 300 - 4 * 75 = 0.
                    bottom = bottom / (len - 1);
                    newSize = newSize + (int)bottom;
                    stackRatio = newSize / topPos;
                    AppFacade.log("New vertical stack ratio = " + stackRatio);
                }

                if (stack != null)
                {
                    // Offsets become 0, -newSize, -2 * newSize and so on, so moveCards spaces the
                    // stack with the same step as the held cards.
                    stack.setOffsets(0, newSize);
                }

                // Card stack movement.
                if (stack != null && cards.isEmpty())
                {
                    stack.moveCards(leftOffset, cardStart);
                    this.posY = cardStart + (topPos - stack.getStackHeight());
                    this.posX = leftOffset;
                }

                break;
            case TOP:
                break;
            case OVERLAY:
                // Card stack move
                if (stack != null && cards.isEmpty())
                {
                    stack.moveCards(leftOffset, cardStart);
                    this.posY = cardStart;
                    this.posX = leftOffset;
                }

                break;
            default:
                break;
        }

        // Held cards are laid out from the slot origin; a stack moved into an empty BOTTOM slot
        // keeps the top-card position its case set above.
        if (layout != StackLayout.BOTTOM || stack == null || !cards.isEmpty())
        {
            this.posY = cardStart;
            this.posX = leftOffset;
        }

        // The first held card stays at the slot origin. LEFT, RIGHT, TOP and OVERLAY keep the step
        // at 0, so all their cards move onto that point.
        boolean skipFirst = true;
        for (Iterator<Card> iterator = new ArrayList<Card>(cards).iterator(); iterator.hasNext();)
        {
            Card card = iterator.next();
            if (skipFirst)
            {
                skipFirst = false;
                continue;
            }

            posY -= (newSize);
            posX -= 0;
            MoveToAction moveAction = new MoveToAction();
            moveAction.setPosition(posX, posY);
            moveAction.setDuration(.1f);
            card.addAction(moveAction);
        }

        // Position of incoming card stack.
        if (stack != null && !cards.isEmpty())
        {
            // The first incoming card goes one step below the last held card, and the anchor then
            // drops one step per incoming card to end on the stack's top card. Example: with step
            // 75, anchor 0 and 2 cards, the first lands at -75 and the anchor ends at -150.
            stack.moveCards(this.posX - 0, this.posY - (newSize));
            this.posY -= stack.getCount() * (newSize);
            this.posX -= stack.getCount() * 0;
        }

    }

    public enum StackLayout
    {
        OVERLAY, LEFT, RIGHT, TOP, BOTTOM
    }

    public boolean isDrawPile()
    {
        // A slot is the draw pile only if its actor name, set in the constructor, is "DRAW".
        return this.getName().equals("DRAW");
    }

    /**
     * Only king, queen and jack count; ANY does not.
     */
    public boolean isFaceCard(Card activeCard)
    {
        if (activeCard.getRank() == Rank.KING)
        {
            return true;
        }

        if (activeCard.getRank() == Rank.QUEEN)
        {
            return true;
        }

        if (activeCard.getRank() == Rank.JACK)
        {
            return true;
        }

        return false;
    }

    public boolean isCanMove()
    {
        return canMove;
    }

    /**
     * Places cards at once, without animation, adding each to uiView and sizing it to the slot.
     * The first card sits at the origin. With BOTTOM each next card drops a fixed half card
     * height, regardless of stackRatio. With OVERLAY all cards share the origin, and the other
     * layouts leave later cards where they were.
     */
    public void arrangeCards()
    {
        Vector2 origin = getStageOffset();

        Actor last = null;

        boolean isFirst = true;

        for (Card card : new ArrayList<>(cards))
        {
            GameApp.uiView.addActor(card);
            card.setSize(getWidth(), getHeight());
            if (isFirst)
            {
                isFirst = false;
                card.setPosition(origin.x, origin.y);
                last = card;

                this.posX = origin.x;
                this.posY = origin.y;

                continue;
            }

            switch (layout)
            {
                case BOTTOM:
                    card.setPosition(this.posX, this.posY - (last.getHeight() * .5f));
                    this.posY -= (last.getHeight() * .5f);
                    break;
                case LEFT:
                    break;
                case OVERLAY:
                    card.setPosition(this.posX, this.posY);
                    break;
                case RIGHT:
                    break;
                case TOP:
                    break;
                default:
                    break;
            }
        }
    }
}
