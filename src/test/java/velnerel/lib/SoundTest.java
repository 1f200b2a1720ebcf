package velnerel.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.game.Taxi.var_;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	@After
	public void tearDown() {
		var_.bSnd = true;
		Sound.release();
	}

	/**
	 * Effects sound only with the option on; a held loop (skid, horn) starts once until stopped,
	 * whatever else plays it.
	 */
	@Test
	public void effectsFollowTheSoundOption() {
		Application app = RuntimeEnvironment.getApplication();
		Sound.init(app);
		// the pool takes each effect as a file copy (SoundPool's shadow cannot load asset descriptors)
		String skid = new File(app.getCacheDir(), "snd0.wav").getPath();

		var_.bSnd = false;
		Sound.play(0, true);
		assertFalse(shadowOf(Sound.pool).wasPathPlayed(skid));

		var_.bSnd = true;
		Sound.play(0, true);
		Sound.play(0, true);
		Sound.play(0, false);	// a one-shot leaves the loop running, and stoppable
		assertEquals(1, shadowOf(Sound.pool).getPathPlaybacks(skid).size());
		Sound.stop(0);
		Sound.play(0, true);
		assertEquals(2, shadowOf(Sound.pool).getPathPlaybacks(skid).size());
		Sound.play(30, false);		// no such effect: nothing
	}
}
