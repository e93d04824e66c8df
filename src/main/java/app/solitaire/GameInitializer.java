/*
 * GameInitializer loads the game's constant-holding classes at startup by calling each of their
 * empty init or preload methods.
 */
package app.solitaire;

import app.core.Initializer;

public class GameInitializer implements Initializer {

	@Override
	public void initAll() {
		GameEvents.EventType.init();
		GameEvents.ParamKey.init();
		ChallengeLinkHandler.ChallengeAction.init();
		ChallengeLinkHandler.ChallengeParam.init();
		HouseAdConfig.preload();
		GameEvent.init();
	}

}
