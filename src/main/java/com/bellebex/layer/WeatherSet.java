package com.bellebex.layer;

/**
 * What GoogleWeatherHandler read from one reply. A reply with problem_cause is not valid; a valid
 * one may still lack current conditions, which leaves the current condition null.
 */
public class WeatherSet {
	private boolean valid = false;
	private WeatherCurrentCondition mWeatherCurrentCondition = null;

	public boolean getValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public WeatherCurrentCondition getWeatherCurrentCondition() {
		return mWeatherCurrentCondition;
	}

	public void setWeatherCurrentCondition(WeatherCurrentCondition condition) {
		mWeatherCurrentCondition = condition;
	}
}
