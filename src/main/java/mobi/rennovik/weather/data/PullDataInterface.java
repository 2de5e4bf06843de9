/*
 * Parses a weather payload for a city and source into shared state.
 */
package mobi.rennovik.weather.data;

import android.content.Context;

public interface PullDataInterface {

	/*
	 * Parse weather data.
	 */
	void parse(Context context, String content, int cityId, int weatherDataSourceId) throws Exception;

}
