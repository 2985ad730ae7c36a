/*
 * Weather kinds; TaskbarService shows no overlay for NONE or MORE.
 */
package com.bellebex.layer;

public enum WeatherType {
	NONE, // 0
	RAIN, // 1
	SUNNY, //2
	CLOUDY, //3
	SNOW,//4
	THUNDER,//5
	ARAIN, // 6
	ASUNNY, //7
	ACLOUDY, //8
	ASNOW,//9
	ATHUNDER,//10
	SHOWER, // 11
	FOG, //12
	MORE
}
