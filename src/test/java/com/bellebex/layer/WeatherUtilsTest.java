/*
 * Checks integer conversion between Fahrenheit and Celsius in both directions, with results
 * truncated toward zero.
 */
package com.bellebex.layer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeatherUtilsTest {

	@Test
	public void convertsBetweenFahrenheitAndCelsiusTruncatingTowardZero() {
		assertEquals(37, WeatherUtils.fahrenheitToCelsius(100));
		assertEquals(0, WeatherUtils.fahrenheitToCelsius(32));
		// 0°F is about -17.8°C, which truncates to -17 rather than -18.
		assertEquals(-17, WeatherUtils.fahrenheitToCelsius(0));
		// 37°C is 98.6°F, which truncates to 98.
		assertEquals(98, WeatherUtils.celsiusToFahrenheit(37));
		assertEquals(32, WeatherUtils.celsiusToFahrenheit(0));
	}
}
