package app.solitaire;

import app.core.Initializer;

public class GameInitializer implements Initializer {

	@Override
	public void initAll() {
		// Each call only makes its class load, so the static constants exist before first use.
		Analytics.EventType.init();
		Analytics.ParamKey.init();
		Challenges.ChallengeAction.init();
		Challenges.ChallengeParam.init();
		HouseAdConfig.preload();
		GameEvent.init();
	}

}
