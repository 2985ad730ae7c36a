package com.bellebex.layer;

/**
 * The current_conditions of a reply: the condition text, for example "Light rain", and the
 * temperature in Fahrenheit.
 */
public class WeatherCurrentCondition {
	private String condition = null;
	private Integer tempFahrenheit = null;

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public Integer getTempFahrenheit() {
		return tempFahrenheit;
	}

	public void setTempFahrenheit(Integer tempFahrenheit) {
		this.tempFahrenheit = tempFahrenheit;
	}
}
