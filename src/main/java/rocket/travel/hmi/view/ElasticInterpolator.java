package rocket.travel.hmi.view;

import android.view.animation.Interpolator;

/**
 * Ease-out interpolator whose overshoot is controlled by the tension.
 */
public class ElasticInterpolator implements Interpolator {
	private final float mTension;

	public ElasticInterpolator(float tension) {
		mTension = tension;
	}

	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		// With u = t - 1 the curve runs from f(0) = 0 to f(1) = 1; tension 0 gives 1 + u^5 with no
		// overshoot, and a larger tension gives a bigger overshoot past 1.
		return t * t * t * t * ((mTension + 1) * t + mTension) + 1.0f;
	}
}
