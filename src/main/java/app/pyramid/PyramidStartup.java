/*
 * Pyramid startup that runs the shared initialisation first and then initialises the challenge
 * action and parameter tables.
 */
package app.pyramid;

import app.solitaire.ChallengeLinkHandler;
import app.solitaire.GameInitializer;

public class PyramidStartup extends GameInitializer {
    @Override
    public void initAll() {
        super.initAll();

        ChallengeLinkHandler.ChallengeAction.init();
        ChallengeLinkHandler.ChallengeParam.init();
    }
}
