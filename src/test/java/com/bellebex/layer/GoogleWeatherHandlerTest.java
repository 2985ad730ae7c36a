/*
 * Feeds GoogleWeatherHandler small replies through a standard SAX parser and checks the resulting
 * WeatherSet.
 */
package com.bellebex.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GoogleWeatherHandlerTest {

	private static WeatherSet parse(String weather) throws Exception {
		GoogleWeatherHandler handler = new GoogleWeatherHandler();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		// Each fragment sits inside a weather element, so every reply starts out valid.
		reader.parse(new InputSource(new StringReader("<xml_api_reply version=\"1\"><weather>" + weather + "</weather></xml_api_reply>")));
		return handler.getWeatherSet();
	}

	@Test
	public void readsOnlyCurrentConditionsAndMarksAnUnknownPlaceInvalid() throws Exception {
		WeatherSet set = parse("<forecast_information><city data=\"Boston\"/></forecast_information><current_conditions>"
				+ "<condition data=\"Light rain\"/><temp_f data=\"48\"/><temp_c data=\"9\"/></current_conditions>"
				+ "<forecast_conditions><condition data=\"Sunny\"/></forecast_conditions>");
		assertTrue(set.getValid());
		assertEquals("Light rain", set.getWeatherCurrentCondition().getCondition());
		assertEquals(Integer.valueOf(48), set.getWeatherCurrentCondition().getTempFahrenheit());

		// problem_cause follows the weather element, so it turns the already valid set invalid.
		assertFalse(parse("<problem_cause data=\"\"/>").getValid());

		WeatherSet noCurrent = parse("<forecast_conditions><condition data=\"Sunny\"/></forecast_conditions>");
		assertTrue(noCurrent.getValid());
		// Without current_conditions no condition object is made, so a valid reply still returns
		// null.
		assertNull(noCurrent.getWeatherCurrentCondition());
	}
}
