/*
 * Turns a JSON weather payload into current conditions, hourly forecasts and daily forecasts
 * stored on the shared WeatherData singleton. parse first marks the singleton unusable and records
 * the context, city and source ids. It then checks the envelope (d_id must be 1 and status must be
 * "ok") and pulls out the optional "cc", "fch" and "fcd" sections, filling new containers from
 * them. The symbol code in each section goes through getWeatherIcon and getWeatherText to get an
 * icon index and a localized text. The singleton is marked usable again only after the daily
 * section has been stored.
 */
package mobi.rennovik.weather.data;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.utils.ToolUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse implements PullDataInterface {
	@Override
	public void parse(Context context, String content, int cityId, int weatherDataSourceId) throws Exception {

		// A null payload returns before WeatherData is touched, so whatever it held before is left
		// as it was.
		if (content == null) {
			Log.e("amber widget", "input stream is null!");
			return;
		} else {
			ToolUtils.l("START PARSE IS >>>>>>>>>>>>");
		}

		JSONObject jsonObject;

		// WeatherData is a single shared instance; canUse is cleared first, so readers can tell
		// that the data is being rebuilt, and it stays false on every early return below.
		WeatherData weatherData = WeatherData.getInstance();
		weatherData.setCanUse(false);
		weatherData.setContext(context);
		weatherData.setCityId(cityId);
		weatherData.setWeatherDataSourceId(weatherDataSourceId);

		JSONObject currentConditionsJSon = null;
		JSONArray hourForecastJSon = null;
		JSONArray dayForecastJSon = null;
		WeatherData.CurrentConditions currentConditions;
		WeatherData.HourForecast hourForecast;
		WeatherData.DayForecast dayForecast;
		try {
			jsonObject = new JSONObject(content);

			// The payload is accepted only when d_id is 1 and status is exactly "ok"; any other
			// envelope, or text that is not valid JSON, returns with canUse still false.
			if (jsonObject.optInt("d_id") == 1) {
				if(!jsonObject.optString("status").equals("ok")) {
					return;
				}
				// Each of the three sections is optional; a missing key leaves its variable null
				// and that section is skipped below.
				try {
					currentConditionsJSon = jsonObject.getJSONObject("cc");
				} catch (JSONException e) {
				}
				try {
					hourForecastJSon = jsonObject.getJSONArray("fch");
				} catch (JSONException e) {
				}
				try {
					dayForecastJSon = jsonObject.getJSONArray("fcd");
				} catch (JSONException e) {
				}
				// New containers are made on every parse, so nothing from the previous parse
				// carries over into the new result.
				currentConditions = weatherData.new CurrentConditions();
				hourForecast = new WeatherData.HourForecast();
				dayForecast = new WeatherData.DayForecast();
			}else {
				return;
			}
		} catch (JSONException e) {
			return;
		}


		if (currentConditionsJSon != null) {
			String symbolCode = currentConditionsJSon.optString("s");
			currentConditions.setHumidity(currentConditionsJSon.optString("rh"));
			currentConditions.setDewPoint(currentConditionsJSon.optInt("td"));
			// Raw pressure is divided by 10 as a float; for example 10132 becomes 1013.2.
			currentConditions.setPressure((float) currentConditionsJSon.optInt("p")/10);
			currentConditions.setVisibility(getVisibility(currentConditionsJSon.optInt("v")));
			currentConditions.setUvIndex(currentConditionsJSon.optInt("uv") + "");
			currentConditions.setRealFeel(currentConditionsJSon.optInt("tf"));
			currentConditions.setTemperature(currentConditionsJSon.optInt("t"));

			currentConditions.setWeatherText(getWeatherText(context, symbolCode));
			currentConditions.setWeatherIcon(getWeatherIcon(symbolCode));
			currentConditions.setWindDirection(currentConditionsJSon.optString("wn"));
			currentConditions.setWindSpeed((float) currentConditionsJSon.optDouble("ws"));

			currentConditions.setPrecipitationOverSix((float) currentConditionsJSon.optDouble("pr"));
			String date_time = currentConditionsJSon.optString("dt");
			currentConditions.setObservationTime(date_time);
		}
		// Stored even when "cc" was absent, in which case the container holds no values.
		weatherData.setCurrentConditions(currentConditions);

		if (hourForecastJSon != null) {
			// Hours are skipped until one whose hour-of-day matches the hour of the last weather
			// update; from that entry on, every hour is kept. If no entry matches, no hours are
			// added.
			boolean needJudgment = true;
			for (int i = 0; i < hourForecastJSon.length(); i++) {
				JSONObject jsonobject = null;
				try {
					jsonobject = hourForecastJSon.getJSONObject(i);
				} catch (JSONException e) {
				}
				// A malformed entry ends the whole hourly loop, so none of the later hours are
				// read, whereas the daily loop skips only that entry.
				if (jsonobject == null) {
					break;
				}
				WeatherData.Hour hour = weatherData.new Hour();
                //返回的为yyyy-MM-ddTHH:mm类型，这里用T位置+1截取
				String observationTime = jsonobject.optString("dt");
                //根据最后更新时间来去掉过期的小时数据
				if (needJudgment) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.US);
					// Takes the two characters after "T"; for a dt ending in "T14:00" this gives
					// "14", which is compared with the last update time formatted as "HH".
					String compareTime = observationTime.substring(observationTime.indexOf("T") + 1, observationTime.indexOf("T") + 3);
					String lastSyncTime = sdf.format(MulPreference.getLastUpdateWeatherTime(context));
					if (compareTime.equals(lastSyncTime)) {
						needJudgment = false;
					}
				}
				if (needJudgment) {
					continue;
				}
				String symbolCode = jsonobject.optString("s");

				hour.setTxtShort(getWeatherText(context, symbolCode));
				hour.setWeatherIcon(getWeatherIcon(symbolCode));

				hour.setObservationTime(observationTime);
				hour.setTemperature(jsonobject.optInt("t"));
				hour.setRealFeel(jsonobject.optInt("tf"));
				hour.setPrecipitation((float) jsonobject.optDouble("pr"));
				hour.setWindSpeed((float) jsonobject.optDouble("ws"));
				hour.setWindDirection(jsonobject.optString("wn"));
				hour.setHumidity(jsonobject.optInt("rh"));
				hour.setPressure(jsonobject.optInt("p"));
				hour.setProbabilityOfThunder(jsonobject.optInt("tp"));
				hour.setDewPoint(jsonobject.optInt("td"));
				hour.setUvIndex(jsonobject.optInt("uv") + "");

				// The display time is everything after "T", so "...T14:00" becomes "14:00".
				hour.setTime(observationTime.substring(observationTime.indexOf("T")+1, observationTime.length()));

				hourForecast.addHour(hour);
			}
		}
		// Set even if "fch" was missing, leaving an empty hourly forecast.
		weatherData.setHourForecast(hourForecast);

		if (dayForecastJSon != null) {
			for (int i = 0; i < dayForecastJSon.length(); i++) {
				JSONObject jsonobject = null;
				try {
					jsonobject = dayForecastJSon.getJSONObject(i);
				} catch (JSONException e) {
				}
				if (jsonobject == null) {
					// A malformed daily entry is skipped and the loop continues with the next one.
					continue;
				}
				WeatherData.Day day = weatherData.new Day();
				//返回的为yyyy-MM-dd类型，需要转换为Thu类型
				String observationTime = jsonobject.optString("dt");
				// The date is parsed with a fixed US pattern, but the weekday is formatted in the
				// device's default locale, so the day code follows the user's language.
				SimpleDateFormat weekdayFormatter = new SimpleDateFormat("EEE", Locale.getDefault());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				// If dt does not parse as yyyy-MM-dd, the day code is left unset while the rest of
				// the day is still filled.
				try {
					long time = formatter.parse(observationTime).getTime();
					day.setDayCode(weekdayFormatter.format(time));
				} catch (ParseException e) {
				}



				day.setObservationTime(observationTime);
				day.setSunRise(jsonobject.optString("rise"));
				day.setSunSet(jsonobject.optString("set"));
				day.setMoonRise(jsonobject.optString("mrise"));
				day.setMoonSet(jsonobject.optString("mset"));
				day.setMoonPhase(jsonobject.optInt("mp"));
				day.setUvIndex(jsonobject.optInt("uv"));
				day.setDayLength(jsonobject.optInt("dl"));
				day.setPrecipitation((float) jsonobject.optDouble("pr"));
				day.setProbabilityOfPrecipitation(jsonobject.optInt("pp"));
				day.setProbabilityOfThunder(jsonobject.optInt("tp"));
				// The feed gives one symbol, one high/low pair and one wind value per day, and the
				// day part is filled from those fields.
				WeatherData.Day.DayTime dayTime = day.new DayTime();
				String symbolCode = jsonobject.optString("s");
				dayTime.setHighTemperature(jsonobject.optInt("tx"));
				dayTime.setLowTemperature(jsonobject.optInt("tn"));
				dayTime.setWeatherIcon(getWeatherIcon(symbolCode));
				dayTime.setTxtShort(getWeatherText(context, symbolCode));
				dayTime.setWindSpeed((float) jsonobject.optDouble("wsx"));
				dayTime.setWindDirection(jsonobject.optString("wn"));
				// The night part is filled from exactly the same fields as the day part, so the
				// two always hold equal values.
				WeatherData.Day.NightTime nightTime = day.new NightTime();
				nightTime.setHighTemperature(jsonobject.optInt("tx"));
				nightTime.setLowTemperature(jsonobject.optInt("tn"));
				nightTime.setWeatherIcon(getWeatherIcon(symbolCode));
				nightTime.setTxtShort(getWeatherText(context, symbolCode));
				nightTime.setWindSpeed((float) jsonobject.optDouble("wsx"));
				nightTime.setWindDirection(jsonobject.optString("wn"));
				day.setDayTime(dayTime);
				day.setNightTime(nightTime);
				dayForecast.addDay(day);
			}
			// Only reached when "fcd" is present; otherwise the daily forecast is not replaced and
			// canUse stays false.
			weatherData.setDayForecast(dayForecast);
			weatherData.setCanUse(true);
		}
		ToolUtils.l("PARSE END<<<<<<<<<<<<<<<<<<<<<<");
	}

    /**
     * Converts raw visibility to kilometres with one decimal place; for example 12500 gives "12.5"
     * and 500 gives "0.5".
     */
    private String getVisibility(int rawInt) {
        float km = (float) rawInt / 1000;
        DecimalFormat df = new DecimalFormat("##0.0");
        return df.format(km);
    }

    // Maps a symbol code (day/night prefix + three digits) to a weather icon index
    private int getWeatherIcon(String symbolCode) {
        // -1 is returned for a null or empty symbol and for any code that no case below lists.
        int resId = -1;
        if (symbolCode != null && symbolCode.length() >= 1) {
			// The first character is the day/night prefix, and the rest is parsed as a number, so
			// "d212" gives prefix "d" and code 212.
			String pre = symbolCode.substring(0, 1);
            int code = Integer.parseInt(symbolCode.substring(1));

			// Only the prefix "d" counts as day; any other prefix picks the night variant in the
			// cases that have one.
			boolean isLight = isWeatherLight(pre);

            // Some codes have separate day and night icons and others have one icon for both; for
            // example d212 gives 20, n212 gives 43, and 210 gives 12 with either prefix.
            switch (code) {
				case 0: {
					if (isLight) resId = 1;
					else resId = 33;
					break;
				}
				case 100:
				case 110:
				case 111:
				case 112:
				case 120:
				case 121:
				case 122:
				case 130:
				case 131:
				case 132:
				case 140:
				case 141:
				case 142:
				case 200: {
					if (isLight) resId = 2;
					else resId = 34;
					break;
				}
				case 210: {
					resId = 12;
					break;
				}
				case 211: {
					resId = 29;
					break;
				}
				case 212: {
					if (isLight) resId = 20;
					else resId = 43;
					break;
				}
				case 220: {
					resId = 12;
					break;
				}
				case 221: {
					resId = 29;
					break;
				}
				case 222: {
					if (isLight) resId = 20;
					else resId = 43;
					break;
				}
				case 230: {
					resId = 12;
					break;
				}
				case 231: {
					resId = 29;
					break;
				}
				case 232: {
					if (isLight) resId = 20;
					else resId = 43;
					break;
				}
				case 240: {
					if (isLight) resId = 17;
					else resId = 41;
					break;
				}
				case 241: {
					if (isLight) resId = 20;
					else resId = 43;
					break;
				}
				case 242: {
					if (isLight) resId = 23;
					else resId = 44;
					break;
				}
				case 300: {
					resId = 8;
					break;
				}
				case 310: {
					resId = 12;
					break;
				}
				case 311: {
					resId = 29;
					break;
				}
				case 312: {
					if (isLight) resId = 20;
					else resId = 43;
					break;
				}
				case 320: {
					resId = 12;
					break;
				}
				case 321: {
					resId = 29;
					break;
				}
				case 322: {
					resId = 19;
					break;
				}
				case 330: {
					resId = 12;
					break;
				}
				case 331: {
					resId = 26;
					break;
				}
				case 332: {
					resId = 19;
					break;
				}
				case 340: {
					if (isLight) resId = 17;
					else resId = 41;
					break;
				}
				case 341: {
					resId = 26;
					break;
				}
				case 342: {
					resId = 19;
					break;
				}
				case 400: {
					if (isLight) resId = 3;
					else resId = 35;
					break;
				}
				case 408: {
					resId = 32;
					break;
				}
				case 410: {
					resId = 12;
					break;
				}
				case 411: {
					resId = 29;
					break;
				}
				case 412:
				case 414: {
					if (isLight) resId = 21;
					else resId = 43;
					break;
				}
				case 420: {
					resId = 12;
					break;
				}
				case 421: {
					resId = 29;
					break;
				}
				case 422: {
					if (isLight) resId = 21;
					else resId = 43;
					break;
				}
				case 423:
				case 424: {
					resId = 25;
					break;
				}
				case 430: {
					resId = 12;
					break;
				}
				case 431: {
					resId = 29;
					break;
				}
				case 432: {
					resId = 19;
					break;
				}
				case 440: {
					if (isLight) resId = 17;
					else resId = 41;
					break;
				}
				case 441:
				case 442: {
					if (isLight) resId = 23;
					else resId = 44;
					break;
				}
				case 443: {
					resId = 25;
					break;
				}
				case 500: {
					if (isLight) resId = 2;
					else resId = 34;
					break;
				}
				case 600: {
					if (isLight) resId = 5;
					else resId = 37;
					break;
				}
				case 605:
				case 606: {
					resId = 32;
					break;
				}
				case 607:
				case 700:
				case 705:
				case 706:
				case 707: {
					resId = 11;
					break;
				}
				case 800:
				case 900: {
					if (isLight) resId = 5;
					else resId = 37;
					break;
				}
				case 905:
				case 906:
				case 907: {
					resId = 11;
					break;
				}
			}
		}
		return resId;
	}

	/**
	 * Exact, case-sensitive match on "d".
	 */
	private boolean isWeatherLight(String pre) {
		if ("d".equals(pre)) {
			return true;
		}
		return false;
	}

	private String getWeatherText(Context context, String symbolCode) {
		// Only four-character symbols are looked up, and the prefix is dropped; unlike
		// getWeatherIcon, the leading zeros matter here, so "d000" matches "000".
		if (symbolCode == null || symbolCode.length() != 4) return null;
		String code = symbolCode.substring(1, symbolCode.length());
		Resources res = context.getResources();
		String text = null;
		switch (code) {
			case "000": {
				text = res.getString(R.string.foreca_weather_condition_000);
				break;
			}
			case "100": {
				text = res.getString(R.string.foreca_weather_condition_100);
				break;
			}
			case "110": {
				text = res.getString(R.string.foreca_weather_condition_110);
				break;
			}
			case "111": {
				text = res.getString(R.string.foreca_weather_condition_111);
				break;
			}
			case "112": {
				text = res.getString(R.string.foreca_weather_condition_112);
				break;
			}
			case "120": {
				text = res.getString(R.string.foreca_weather_condition_120);
				break;
			}
			case "121": {
				text = res.getString(R.string.foreca_weather_condition_121);
				break;
			}
			case "122": {
				text = res.getString(R.string.foreca_weather_condition_122);
				break;
			}
			case "130": {
				text = res.getString(R.string.foreca_weather_condition_130);
				break;
			}
			case "131": {
				text = res.getString(R.string.foreca_weather_condition_131);
				break;
			}
			case "132": {
				text = res.getString(R.string.foreca_weather_condition_132);
				break;
			}
			case "140": {
				text = res.getString(R.string.foreca_weather_condition_140);
				break;
			}
			case "141": {
				text = res.getString(R.string.foreca_weather_condition_141);
				break;
			}
			case "142": {
				text = res.getString(R.string.foreca_weather_condition_142);
				break;
			}
			case "200": {
				text = res.getString(R.string.foreca_weather_condition_200);
				break;
			}
			case "210": {
				text = res.getString(R.string.foreca_weather_condition_210);
				break;
			}
			case "211": {
				text = res.getString(R.string.foreca_weather_condition_211);
				break;
			}
			case "212": {
				text = res.getString(R.string.foreca_weather_condition_212);
				break;
			}
			case "220": {
				text = res.getString(R.string.foreca_weather_condition_220);
				break;
			}
			case "221": {
				text = res.getString(R.string.foreca_weather_condition_221);
				break;
			}
			case "222": {
				text = res.getString(R.string.foreca_weather_condition_222);
				break;
			}
			case "230": {
				text = res.getString(R.string.foreca_weather_condition_230);
				break;
			}
			case "231": {
				text = res.getString(R.string.foreca_weather_condition_231);
				break;
			}
			case "232": {
				text = res.getString(R.string.foreca_weather_condition_232);
				break;
			}
			case "240": {
				text = res.getString(R.string.foreca_weather_condition_240);
				break;
			}
			case "241": {
				text = res.getString(R.string.foreca_weather_condition_241);
				break;
			}
			case "242": {
				text = res.getString(R.string.foreca_weather_condition_242);
				break;
			}
			case "300": {
				text = res.getString(R.string.foreca_weather_condition_300);
				break;
			}
			case "310": {
				text = res.getString(R.string.foreca_weather_condition_310);
				break;
			}
			case "311": {
				text = res.getString(R.string.foreca_weather_condition_311);
				break;
			}
			case "312": {
				text = res.getString(R.string.foreca_weather_condition_312);
				break;
			}
			case "320": {
				text = res.getString(R.string.foreca_weather_condition_320);
				break;
			}
			case "321": {
				text = res.getString(R.string.foreca_weather_condition_321);
				break;
			}
			case "322": {
				text = res.getString(R.string.foreca_weather_condition_322);
				break;
			}
			case "330": {
				text = res.getString(R.string.foreca_weather_condition_330);
				break;
			}
			case "331": {
				text = res.getString(R.string.foreca_weather_condition_331);
				break;
			}
			case "332": {
				text = res.getString(R.string.foreca_weather_condition_332);
				break;
			}
			case "340": {
				text = res.getString(R.string.foreca_weather_condition_340);
				break;
			}
			case "341": {
				text = res.getString(R.string.foreca_weather_condition_341);
				break;
			}
			case "342": {
				text = res.getString(R.string.foreca_weather_condition_342);
				break;
			}
			case "400": {
				text = res.getString(R.string.foreca_weather_condition_400);
				break;
			}
			case "408": {
				text = res.getString(R.string.foreca_weather_condition_408);
				break;
			}
			case "410": {
				text = res.getString(R.string.foreca_weather_condition_410);
				break;
			}
			case "411": {
				text = res.getString(R.string.foreca_weather_condition_411);
				break;
			}
			case "412": {
				text = res.getString(R.string.foreca_weather_condition_412);
				break;
			}
			case "414": {
				text = res.getString(R.string.foreca_weather_condition_414);
				break;
			}
			case "420": {
				text = res.getString(R.string.foreca_weather_condition_420);
				break;
			}
			case "421": {
				text = res.getString(R.string.foreca_weather_condition_421);
				break;
			}
			case "422": {
				text = res.getString(R.string.foreca_weather_condition_422);
				break;
			}
			case "423": {
				text = res.getString(R.string.foreca_weather_condition_423);
				break;
			}
			case "424": {
				text = res.getString(R.string.foreca_weather_condition_424);
				break;
			}
			case "430": {
				text = res.getString(R.string.foreca_weather_condition_430);
				break;
			}
			case "431": {
				text = res.getString(R.string.foreca_weather_condition_431);
				break;
			}
			case "432": {
				text = res.getString(R.string.foreca_weather_condition_432);
				break;
			}
			case "440": {
				text = res.getString(R.string.foreca_weather_condition_440);
				break;
			}
			case "441": {
				text = res.getString(R.string.foreca_weather_condition_441);
				break;
			}
			case "442": {
				text = res.getString(R.string.foreca_weather_condition_442);
				break;
			}
			case "443": {
				text = res.getString(R.string.foreca_weather_condition_443);
				break;
			}
			case "500": {
				text = res.getString(R.string.foreca_weather_condition_500);
				break;
			}
			case "600": {
				text = res.getString(R.string.foreca_weather_condition_600);
				break;
			}
			case "605": {
				text = res.getString(R.string.foreca_weather_condition_605);
				break;
			}
			case "606": {
				text = res.getString(R.string.foreca_weather_condition_606);
				break;
			}
			case "607": {
				text = res.getString(R.string.foreca_weather_condition_607);
				break;
			}
			case "700": {
				text = res.getString(R.string.foreca_weather_condition_700);
				break;
			}
			case "705": {
				text = res.getString(R.string.foreca_weather_condition_705);
				break;
			}
			case "706": {
				text = res.getString(R.string.foreca_weather_condition_706);
				break;
			}
			case "707": {
				text = res.getString(R.string.foreca_weather_condition_707);
				break;
			}
			case "800": {
				text = res.getString(R.string.foreca_weather_condition_800);
				break;
			}
			case "900": {
				text = res.getString(R.string.foreca_weather_condition_900);
				break;
			}
			case "905": {
				text = res.getString(R.string.foreca_weather_condition_905);
				break;
			}
			case "906": {
				text = res.getString(R.string.foreca_weather_condition_906);
				break;
			}
			case "907": {
				text = res.getString(R.string.foreca_weather_condition_907);
				break;
			}
		}
		// null when the three digits match no case, as for an unlisted code.
		return text;
	}

}
