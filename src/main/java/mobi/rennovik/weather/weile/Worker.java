/*
 * Serves the stored weather snapshot through one eagerly created instance. When nothing has been
 * saved, it returns a JSON object holding only result 400, so callers get a status code even
 * before the first save.
 */
package mobi.rennovik.weather.weile;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Worker {
    private static Worker instance=new Worker();
    private Worker(){}
    public static Worker getInstance(){return instance;}
    public String queryTemperature(Context context){
        String json = WeileJsonSpUtils.readWeileJsonResult(context);
        if(TextUtils.isEmpty(json)){
            JSONObject obj = new JSONObject();
            try {
                obj.put(WeileJsonSpUtils.JSON_RESULT_CODE, 400);
            } catch (JSONException e) {
            }
            json=obj.toString();
        }
        return json;
    }
}
