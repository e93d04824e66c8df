/*
 * Column pile whose drop check also looks at the other column piles on the current GameScreen. It
 * refuses a drop when the rectangle of a single-card column covers either bottom corner of this
 * pile.
 */
package app.solitaire;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;

public class ColumnPile extends CardSlot {
    public ColumnPile(TextureRegionDrawable bgImage, CardSlot.StackLayout layoutType, int ruleMask, String name) {
        super(bgImage, layoutType, ruleMask, name);
    }

    /**
     * Works out this pile's bottom-left point on the stage and the point one pile width to its
     * right. It returns false if any ColumnPile holding exactly one card has a stage rectangle
     * containing either point. This pile's top card and the dropped stack's first card are
     * skipped.
     */
    public boolean isDropClear(CardStack dropStack) {
        java.util.List<Card> openRowCards = new ArrayList<>();

        for (CardSlot pile : GameScreen.current.piles) {
            if (pile instanceof ColumnPile) {
                openRowCards.addAll(pile.cards);
            }
        }
        Vector2 stageOffset = this.getStageOffset();
        Vector2 testPos = new Vector2(stageOffset.x + getWidth(), stageOffset.y);
        boolean result = true;

        for (int i = 0; i < openRowCards.size(); i++) {
            Card card = openRowCards.get(i);
            if (card.equals(this.topCard()) ||
                    card.equals(dropStack.getCards().get(0))) {
                // Try the next one.
                continue;
            }
            CardSlot pile = card.getPile();
            if (pile.cards.size() == 1) {
                Vector2 pos = pile.getStageOffset();
                Rectangle stackRect = new Rectangle(pos.x, pos.y, pile.getWidth(), pile.getHeight());
                if (stackRect.contains(stageOffset) || stackRect.contains(testPos)) {
                    return false;
                }
            }
        }

        return result;
    }

    @Override
    public boolean canAccept(CardStack newCards) {
        // isDropClear is evaluated only when allowDrop is false, and only after both limit checks
        // have passed.
        return !exceedsMax(newCards) &&
                !exceedsStackLimit(newCards) &&
                (allowDrop || isDropClear(newCards));
    }
}
