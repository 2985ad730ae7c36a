/*
 * Converts whole-degree temperatures between Fahrenheit and Celsius, truncating toward zero; for
 * example, 100 °F gives 37.
 */
package com.bellebex.layer;

public class WeatherUtils {		
	// 华氏度转摄氏度
	public static int fahrenheitToCelsius(int tFahrenheit) {
	   float f = 5f / 9 * (tFahrenheit - 32);
	   return (int)f;
	}
	 
	// 摄氏度转华氏度
	public static int celsiusToFahrenheit(int tCelsius) {
	   float f = tCelsius * 1.8f + 32;
	   return (int)f;
	}	   
}
