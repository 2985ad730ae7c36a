package com.bellebex.layer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the weather API's reply. Each value sits in the "data" attribute of its element;
 * only condition and temp_f inside current_conditions are read, so the forecasts' conditions
 * never replace the current one.
 */
public class GoogleWeatherHandler extends DefaultHandler {
	private WeatherSet mWeatherSet = new WeatherSet();
	private boolean inCurrentConditions = false;

	public WeatherSet getWeatherSet() {
		return mWeatherSet;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String data = atts.getValue("data");
		if (qName.equals("weather")) {
			mWeatherSet.setValid(true);
		} else if (qName.equals("problem_cause")) {
			// the service does not know the place
			mWeatherSet.setValid(false);
		} else if (qName.equals("current_conditions")) {
			mWeatherSet.setWeatherCurrentCondition(new WeatherCurrentCondition());
			inCurrentConditions = true;
		} else if (inCurrentConditions && qName.equals("condition")) {
			mWeatherSet.getWeatherCurrentCondition().setCondition(data);
		} else if (inCurrentConditions && qName.equals("temp_f")) {
			mWeatherSet.getWeatherCurrentCondition().setTempFahrenheit(Integer.parseInt(data));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("current_conditions")) {
			inCurrentConditions = false;
		}
	}
}
