package unnamed;

import host.ShadowGameSurface;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The in-game tests' host and teardown: a test starts {@code game} (InGame.start), stopped after it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class)
public abstract class InGameTest {
	protected InGame game;

	@After
	public void stop() {
		if (game != null) {
			game.stop();
		}
	}
}
