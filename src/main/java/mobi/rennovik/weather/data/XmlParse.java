/*
 * Turns an XML weather feed string into the shared WeatherData singleton: current conditions, nine
 * forecast days with day and night halves, and twenty-four hourly entries. A pull parser walks the
 * document, and because the same tag names recur across sections, a running count per tag name
 * maps each occurrence to its slot. For weathericon, winddirection and windspeed the first
 * occurrence is the current value, the next eighteen alternate day and night for days 0 to 8, and
 * the rest fill hours. The slots are attached to the singleton after the loop, and it is marked
 * usable at the end only if more than one daycode was seen.
 */
package mobi.rennovik.weather.data;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import mobi.rennovik.weather.R;
import mobi.rennovik.weather.utils.ToolUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements PullDataInterface; parse returns nothing, so callers learn the outcome by reading
 * WeatherData afterwards, mainly its usable flag.
 */
public class XmlParse implements PullDataInterface {
		
	/**
	 * Each of the nine days has a day half and a night half, so day-bound tags occur eighteen
	 * times; that gives the 18 limit for txtshort and DAY_SIZE * 2 + 1 = 19 where a current value
	 * comes first.
	 */
	private static final int DAY_SIZE = 9;
	private static final int HOUR_SIZE = 24;

	@Override
	public void parse(Context context, String data, int cityId, int weatherDataSourceId) {

		// This return happens before the singleton is touched, so earlier data and its usable flag
		// stay as they were.
		InputStream is = ToolUtils.string2InputStream(data);
		if (is == null) {
			Log.e("amber widget","input stream is null!");
			return;
		}
		ToolUtils.l("START PARSE IS >>>>>>>>>>>>");

		// Tag names repeat in the feed; the n-th occurrence of a tag decides which slot receives its value
		int tagCount = 0, highTempCount = 0, lowTempCount = 0, txtShortCount = 0, dayCodeCount = 0,
				weatherIconCount = 0, realFeelCount = 0, windDirectionCount = 0, windSpeedCount = 0,
				temperatureCount = 0, sunRiseCount = 0, sunSetCount = 0, weatherTextCount = 0, hourCount = 0;
		WeatherData weatherData = WeatherData.getInstance();
		// Cleared first so screens that check isCanUse skip the singleton while it is refilled; if
		// anything below throws, the empty catch leaves it cleared.
		weatherData.setCanUse(false);
		weatherData.setContext(context);
		weatherData.setCityId(cityId);
		weatherData.setWeatherDataSourceId(weatherDataSourceId);
		
	    // Every slot is created before parsing so index-based setters never meet null. Hour and
	    // Day are inner classes, so they are built through the singleton instance, and DayTime and
	    // NightTime through their own Day.
	    WeatherData.Day[] day = new WeatherData.Day[DAY_SIZE];
	    WeatherData.Hour[] hour = new WeatherData.Hour[HOUR_SIZE];
	    
	    for(int ii = 0; ii < HOUR_SIZE; ii++){
	      hour[ii] = weatherData.new Hour();
	    }
	    
	    WeatherData.CurrentConditions currentConditions = weatherData.new CurrentConditions();
	    WeatherData.HourForecast hourForecast = new WeatherData.HourForecast();
	    WeatherData.DayForecast dayForecast = new WeatherData.DayForecast();
	    
	    WeatherData.Day.DayTime[] dayTime = new WeatherData.Day.DayTime[DAY_SIZE];
	    WeatherData.Day.NightTime[] nightTime = new WeatherData.Day.NightTime[DAY_SIZE];
	    for(int ii = 0; ii < day.length; ii++){
	    	day[ii] = weatherData.new Day();
	    	dayTime[ii] = day[ii].new DayTime();
	    	nightTime[ii] = day[ii].new NightTime();
	    }

		XmlPullParser xpp = Xml.newPullParser();
		try {
		xpp.setInput(is, "UTF-8");

		int eventType = xpp.getEventType();
		 while (eventType != XmlPullParser.END_DOCUMENT) {
		      switch (eventType) {
		        case XmlPullParser.START_DOCUMENT:

		          break;
		        case XmlPullParser.START_TAG:
		        	
	                 if(xpp.getName() != null){
	                 		
	                	tagCount = tagCount+1;

	                 	switch(xpp.getName()){

	                 		// Each hour slot is reached by two "hour" tags in a row, e.g. counts 1
	                 		// and 2 both write hour[0], counts 3 and 4 write hour[1].
	                 		case "hour": hourCount = hourCount+1; String hourTime = xpp.getAttributeValue(0);
	                 			hour[(hourCount-1)/2].setTime(hourTime);
	                 			break;

	                 		case "uvindex": currentConditions.setUvIndex(xpp.nextText());
	                 			break;

	                 		case "weathertext": weatherTextCount++; currentConditions.setWeatherText(xpp.nextText());
	                                          break;

	                 		// The first temperature is the current one; later ones go to hours,
	                 		// count 2 to hour[0] and count n to hour[n-2]. realfeel below uses the
	                 		// same mapping.
	                 		case "temperature": temperatureCount++; if(temperatureCount == 1) currentConditions.setTemperature(Integer.parseInt(xpp.nextText())); else hour[temperatureCount-2].setTemperature(Integer.parseInt(xpp.nextText()));
	                 			break;

	                 		case "hightemperature": highTempCount++;
	                 		
	                 			// Odd counts fill day halves and even counts night halves of the
	                 			// same day, e.g. counts 1 and 2 fill dayTime[0] and nightTime[0],
	                 			// count 3 fills dayTime[1]; lowtemperature pairs the same way.
	                 			if((highTempCount-1) % 2 == 0)
	                 				dayTime[highTempCount/2].setHighTemperature(Integer.parseInt(xpp.nextText()));
	                 			else
	                 				nightTime[(highTempCount-1)/2].setHighTemperature(Integer.parseInt(xpp.nextText()));

	                 			break;

	                 		case "lowtemperature": lowTempCount++;
	                 			if((lowTempCount-1) % 2 == 0)
	                 				dayTime[lowTempCount/2].setLowTemperature(Integer.parseInt(xpp.nextText()));
	                 			else
	                 				nightTime[(lowTempCount-1)/2].setLowTemperature(Integer.parseInt(xpp.nextText()));
	                 			break;

	                 		case "txtshort": txtShortCount++;
	                 			// The first 18 alternate day and night for days 0 to 8; from count
	                 			// 19 on they fill hours, 19 to hour[0] and 20 to hour[1].
	                 			if(txtShortCount <= 18){
	                 				if((txtShortCount-1) % 2 == 0)
	                 					dayTime[(txtShortCount-1)/2].setTxtShort(xpp.nextText());
	                 				else
	                 					nightTime[(txtShortCount-1)/2].setTxtShort(xpp.nextText());
	                 			}else
	                 				hour[txtShortCount-19].setTxtShort(xpp.nextText());
	                 			
	                                         break;

	                 		// The n-th sunrise belongs to day n-1; sunset below does the same.
	                 		case "sunrise": sunRiseCount++;
	                 			day[sunRiseCount-1].setSunRise(xpp.nextText());
	                 			break;

	                 		case "sunset": sunSetCount++;
	                 			day[sunSetCount-1].setSunSet(xpp.nextText());
	                 			break;

	                 		case "realfeel": realFeelCount++;
	                 			if(realFeelCount == 1) currentConditions.setRealFeel(Integer.parseInt(xpp.nextText())); else hour[realFeelCount-2].setRealFeel(Integer.parseInt(xpp.nextText()));
	                 			break;

	                 		case "weathericon": weatherIconCount++;
	                 			if(weatherIconCount == 1){
		                 			currentConditions.setWeatherIcon(Integer.parseInt(xpp.nextText()));
		                 		}else if(weatherIconCount <= DAY_SIZE * 2 + 1){
		                 			if((weatherIconCount-2)%2 == 0)
		                 				dayTime[(weatherIconCount-2)/2].setWeatherIcon(Integer.parseInt(xpp.nextText()));
		                 			else
		                 				nightTime[(weatherIconCount-2)/2].setWeatherIcon(Integer.parseInt(xpp.nextText()));
		                 		}else{
		                 			hour[weatherIconCount-20].setWeatherIcon(Integer.parseInt(xpp.nextText()));
		                 		}
	                 			break;

	                 		// Same mapping as weathericon: current, then day/night pairs, then
	                 		// hours from count 20.
	                 		case "winddirection": windDirectionCount++;
	                 			if(windDirectionCount == 1) currentConditions.setWindDirection(xpp.nextText());
	                 			else{
		                 			if(windDirectionCount <= DAY_SIZE * 2 +1){
		                 				if((windDirectionCount-2)%2 == 0)
		                 					dayTime[(windDirectionCount-2)/2].setWindDirection(xpp.nextText());
		                 				else
		                 					nightTime[(windDirectionCount-2)/2].setWindDirection(xpp.nextText());
		                 			}else
		                 				hour[windDirectionCount - 20].setWindDirection(xpp.nextText());
	                 			}
	                 			break;

	                 		case "windspeed": windSpeedCount++;
	                 			// The feed sends km/h (metric=1); each wind speed is stored in m/s,
	                 			// e.g. 10 becomes 2.79.
	                 			if(windSpeedCount == 1)
	                 				currentConditions.setWindSpeed(Float.parseFloat(xpp.nextText())*0.279f);
	                 			else{
		                 			if(windSpeedCount <= DAY_SIZE * 2 +1){
		                 				if((windSpeedCount-2)%2 == 0)
		                 					dayTime[(windSpeedCount-2)/2].setWindSpeed(Float.parseFloat(xpp.nextText())*0.279f);
		                 				else
		                 					nightTime[(windSpeedCount-2)/2].setWindSpeed(Float.parseFloat(xpp.nextText())*0.279f);
		                 			}else
		                 				hour[windSpeedCount-20].setWindSpeed(Float.parseFloat(xpp.nextText())*0.279f);
	                 			}
	                 			break;

	                 		case "humidity": currentConditions.setHumidity(xpp.nextText().replace("%",""));
	                                         break;

	                 		case "daycode":String dayCode = xpp.nextText();
	                 		// When the lang_id string resource is "1", names are cut to three
	                 		// upper-case letters, e.g. "Monday" becomes "MON"; shorter names stay
	                 		// as they are.
	                 		if (context.getResources().getString(R.string.lang_id).equals("1")){
	                 			if (dayCode.length() >= 3){
	                 				dayCode = dayCode.substring(0,3).toUpperCase();
	                 			}
	                 		}
	                 			dayCodeCount++; day[dayCodeCount-1].setDayCode(dayCode);
	                                        break;

	                 		case "pressure": currentConditions.setPressure(Float.parseFloat(xpp.nextText()));
	                                        break;

	                 		case "visibility": currentConditions.setVisibility(xpp.nextText());
	                                        break;

	                 	}
	                 }
		            break;
		        case XmlPullParser.END_TAG:

		          break;
		        case XmlPullParser.TEXT:

		          break;
		      }
		      // nextText leaves the parser on the element's end tag, so this call moves past it.
		      eventType = xpp.next();
		 }
		 
		 // Day halves are joined to their days only after every tag is read, and days and hours
		 // are appended in index order.
		 weatherData.setCurrentConditions(currentConditions);
		 for(int i = 0; i < day.length; i++){
			 day[i].setDayTime(dayTime[i]);
			 day[i].setNightTime(nightTime[i]);
			 dayForecast.addDay(day[i]);
		 }
		 
		 weatherData.setDayForecast(dayForecast);
		 
		 for(WeatherData.Hour h: hour){
			 hourForecast.addHour(h);
		 }
		 
		 weatherData.setHourForecast(hourForecast);
		 
		 // A feed that parsed but named fewer than two days stays unusable.
		 if(dayCodeCount > 1)weatherData.setCanUse(true);

		 ToolUtils.l("PARSE END<<<<<<<<<<<<<<<<<<<<<<");
		} catch (Exception e) {

		}
	}
    
}
