/*
 * Lists the saved cities, lets the user pick the current one, delete entries and add new ones
 * through an address search. Search text goes to searchLocation, which fetches geocoder JSON on a
 * background thread and posts the raw string to mHandler; handleSearchResult then parses it on the
 * main thread, offers the matching addresses in a dialog and stores the chosen one through
 * CityDataManager before finishing with a result code. If the first request fails, retrySearch
 * sends one request to the second endpoint, so hasRetried must be reset before each new search.
 * Edit mode swaps the list's item click for per-row delete buttons, and CitiesAdapter shifts
 * currentCityId as rows are removed.
 */
package mobi.rennovik.weather.otherActivitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroto.location.OKHttpGetClientUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import mobi.rennovik.weather.R;
import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.utils.Constants;
import mobi.rennovik.weather.utils.InputMethodUtils;
import mobi.rennovik.weather.utils.ToolUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityManageActivity extends Activity {
    private ImageView mEditCityImg, mAddCityImg, mBackImg;
    private EditText mCitySearchEt;
    private ListView mCitiesLv;
    private CitiesAdapter adapter;
    /**
     * True while delete mode is on; getView reads it to pick between delete buttons and the
     * selection mark, and onBackPressed reads it to leave edit mode before closing.
     */
    private boolean isCityEditing = false;
    private boolean isCurrentIdChanged = false;
    /**
     * Once the current city has been deleted, this stops later index shifts from replacing the
     * RESULT_CODE_REFRESH_CURRENT result with the weaker id-only result.
     */
    private boolean isCurrentCityChanged = false;
    private CityDataManager cityDataManager;
    /**
     * Loaded once in initDatas and copied by the adapter; deletions change the adapter's copy and
     * the manager, not this list.
     */
    private ArrayList<CityData> cityDatas;
    private Handler mHandler;
    /**
     * Index of the current city in list order, where position 0 is the located-city slot.
     */
    private int currentCityId;
    private AdapterView.OnItemClickListener itemClickListener;
    private LinearLayout mEditLl;
    /**
     * Last trimmed search text, kept so retrySearch can resend the same query to the fallback
     * endpoint.
     */
    private String editString;
    private ToolUtils.Dialogs dialog;
    private Context context;

    private String retryAddress = "";
    boolean hasRetried = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_manage);

        context = this;


        ImageView topImageView = (ImageView) findViewById(R.id.mul_widget_setting_top_imageview);
        ToolUtils.setTransparentBar(this, topImageView);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topImageView.getLayoutParams();
        params.height = ToolUtils.getStatusBarHeight(this);
        topImageView.setLayoutParams(params);

        // Created on the main thread, so handleMessage runs there and can touch views; msg.obj
        // carries the raw response string from the request thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String resultString = (String) msg.obj;
                handleSearchResult(resultString);
            }
        };

        // initViews must run before initDatas, which sets the adapter on mCitiesLv, and initEvents
        // needs both the views and the adapter's listener target in place.
        initDialog();
        initViews();
        initDatas();
        initEvents();
    }

    private void initDatas() {
        cityDataManager = new CityDataManager(this);
        cityDatas = cityDataManager.getAllCityDate();
        currentCityId = cityDataManager.getCurrentCityId();
        adapter = new CitiesAdapter(this);
        mCitiesLv.setAdapter(adapter);
    }

    private void handleSearchResult(String resultString) {
        // Null, empty or the "__badrequest__" marker end the search with the error toast;
        // retrySearch also lands here with null once its one fallback has been used.
        if (resultString == null || resultString.length() < 1 || resultString.equals("__badrequest__")) {
            dialog.dismissDialog();
            Toast.makeText(this, R.string.search_error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject resultJson = new JSONObject(resultString);
            // Any status other than "OK", or a parse exception below, goes to retrySearch rather
            // than straight to the error toast.
            if (resultJson.optString("status").equals("OK")) {
                String results = resultJson.optString("results");
                final JSONArray resultsArray = new JSONArray(results);
                int resultCount = resultsArray.length();
                final String[] formattedAddressArray = new String[resultCount];
                // Dialog items keep the order of resultsArray, so the clicked index "which" points
                // back to the same result object.
                for (int i = 0; i < resultCount; i++) {

                    formattedAddressArray[i] = new JSONObject(resultsArray.getString(i)).getString("formatted_address");
                    Log.d("wzw", "+++ formatted address" + formattedAddressArray[i]);
                }

                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.city_manage_tip_to_add))
                        .setItems(formattedAddressArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Coordinates come from results[which].geometry.location; a
                                    // missing or non-numeric lat or lng throws, and the catch
                                    // below then adds nothing and leaves the activity open.
                                    JSONObject latJson = new JSONObject(new JSONObject(resultsArray.getString(which)).getString("geometry"));
                                    JSONObject json = new JSONObject(latJson.optString("location"));

                                    String latString = json.optString("lat");
                                    String lngString = json.optString("lng");
                                    double lat = Double.parseDouble(latString);
                                    double lng = Double.parseDouble(lngString);

                                    // The first address component becomes the stored city name and
                                    // the second, if present, the shown address name; components
                                    // [A, B, C] give name A and shown name B, a single component
                                    // leaves the shown name empty.
                                    JSONArray shownNameArray = new JSONObject(resultsArray.getString(which)).getJSONArray("address_components");
                                    String shownName = new JSONObject(shownNameArray.getString(0)).optString("long_name");
                                    String locatedCity = "";
                                    if (shownNameArray.length() > 1) {
                                        locatedCity = new JSONObject(shownNameArray.getString(1)).optString("long_name");
                                    }
                                    CityData cityData = new CityData();
                                    cityData.setCityName(shownName);
                                    cityData.setShownAddressName(locatedCity);
                                    cityData.setLat(lat);
                                    cityData.setLon(lng);
                                    cityData.setAutoLocated(false);
                                    cityDataManager.addCity(cityData);
                                    // Makes the new city current by assuming addCity appends it;
                                    // with three cities stored before the add, the list has four
                                    // and the current id becomes 3.
                                    cityDataManager.setCurrentCityId(cityDataManager.getAllCityDate().size() - 1);
                                    dialog.dismiss();
                                    setResult(Constants.RESULT_CODE_ADD_NEW_CITY);
                                    finish();
                                } catch (Exception e) {
                                }
                            }
                        }).show();

                // The progress dialog stays up through a retry and closes only here or on the
                // error path.
                this.dialog.dismissDialog();
            } else {
                retrySearch();
            }
        } catch (Exception e) {
            retrySearch();
        }
    }

    // Falls back once to the secondary geocoder, then ends the search with the error toast
    private void retrySearch() {

        // hasRetried caps the fallback at one request per search; the editor action and the add
        // button reset it for each new search. It is set before the request thread starts.
        if (!hasRetried) {
            retryAddress = editString;
            hasRetried = true;
            searchLocation(editString, false);
        } else {
            handleSearchResult(null);
        }

    }

    private void initDialog() {
        dialog = new ToolUtils.Dialogs(this, getString(R.string.dialog_searching));
    }

    private void initEvents() {

        mCitySearchEt.setOnEditorActionListener((v, actionId, event) -> {

            // A Send action from the keyboard or a hardware Enter key-down starts a fresh search;
            // returning false lets the editor's default handling continue.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                retryAddress = " ";
                hasRetried = false;
                editString = String.valueOf(mCitySearchEt.getText()).trim();
                searchLocation(editString, true);

            }
            return false;
        });

        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is stored directly as the current id, so adapter order must
                // match the manager's order.
                cityDataManager.setCurrentCityId(position);
                setResult(Constants.RESULT_CODE_REFRESH_CURRENT);
                finish();
            }
        };
        mCitiesLv.setOnItemClickListener(itemClickListener);

        mEditCityImg.setOnClickListener(v -> {
            if (!isCityEditing) {
                editingStatus();
            } else {
                normalStatus();
            }
        });

        mBackImg.setOnClickListener(v -> finish());

        // With empty text the button only opens the keyboard; otherwise it hides the keyboard and
        // starts a fresh search with the retry reset.
        mAddCityImg.setOnClickListener(v -> {

            editString = String.valueOf(mCitySearchEt.getText()).trim();

            if (TextUtils.isEmpty(editString)) {
                InputMethodUtils.show(CityManageActivity.this, mCitySearchEt);
            } else {
                InputMethodUtils.hide(CityManageActivity.this);
                retryAddress = " ";
                hasRetried = false;
                searchLocation(editString, true);
            }

        });

        // The cursor is hidden in initViews until the field is tapped.
        mCitySearchEt.setOnClickListener(v -> mCitySearchEt.setCursorVisible(true));

    }

    private void editingStatus() {
        isCityEditing = true;
        // Item clicks are removed so a tap in edit mode cannot select a city; setting the adapter
        // again rebuilds every row with delete buttons.
        mCitiesLv.setOnItemClickListener(null);
        mEditCityImg.setImageResource(R.drawable.ic_trash_open);
        mCitiesLv.setAdapter(adapter);

        // View.setAlpha needs API 11, so older devices keep the search bar fully opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mEditLl.setAlpha(0.4f);
        }
        mCitySearchEt.setEnabled(false);
    }

    private void normalStatus() {
        isCityEditing = false;
        mCitiesLv.setOnItemClickListener(itemClickListener);
        mEditCityImg.setImageResource(R.drawable.ic_trash_close);
        mCitiesLv.setAdapter(adapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mEditLl.setAlpha(1);
        }

        mCitySearchEt.setEnabled(true);

    }


    /**
     * useGoogle picks the endpoint and the locale parameter name; for example "New York" with
     * locale en_US yields address=New+York&sensor=true&language=en_US on the first endpoint and
     * lang=en_US on the fallback.
     */
    private void searchLocation(String editStr, boolean useGoogle) {
        final String url = (useGoogle ? "https://maps.googleapis.com/maps/api/geocode/json?address="
                : "https://geocoder.example/geo_translation.php?f=json&address=") + URLEncoder.encode(editStr.trim()) +
                "&sensor=true&" + (useGoogle ? "language=" : "lang=") + Locale.getDefault().toString();

        final String location = editStr.trim();
        // Blank text sends no request and shows no dialog.
        if (location.length() > 0) {
            if (useGoogle) {
                // Only the first attempt resets and shows the progress dialog; the fallback
                // request reuses the one already open.
                this.dialog.dismissDialog();
                dialog.showDialog(ToolUtils.WEATHER_DIALOG);
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The blocking fetch runs off the main thread; only its string result crosses
                    // to the handler.
                    String googleData = OKHttpGetClientUtil.getDataStringFromUrl(url);

                    // A bad first response calls retrySearch directly from this thread, which
                    // starts a second request thread; any other response, including a second bad
                    // marker, goes to the handler, which shows the error.
                    if (googleData.equals("__badrequest__") && !hasRetried) {
                        retrySearch();
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = googleData;
                        mHandler.sendMessage(msg);
                    }
                }
            });
            thread.start();
        }
    }

    private void initViews() {
        mCitySearchEt = (EditText) findViewById(R.id.et_search_city);
        mCitySearchEt.setCursorVisible(false);
        mCitiesLv = (ListView) findViewById(R.id.lv_city_list);
        mBackImg = (ImageView) findViewById(R.id.img_back);
        mEditCityImg = (ImageView) findViewById(R.id.img_edit_city);
        mAddCityImg = (ImageView) findViewById(R.id.img_add_city);
        mEditLl = (LinearLayout) findViewById(R.id.ll_edit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics session follows the activity's
        // visible time.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and needs a second press to close.
        if (isCityEditing) {
            normalStatus();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Holds a shallow copy of cityDatas, so removing a row changes only this list; deleting the
     * same index from the manager keeps the two in step.
     */
    private class CitiesAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;
        ArrayList<CityData> mDatas;

        CitiesAdapter(Context context) {
            this.context = context;
            mDatas = (ArrayList<CityData>) cityDatas.clone();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public CityData getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, ignoring convertView, so each delete
            // listener captures the row's current position.
            View view = inflater.inflate(R.layout.item_city, null, false);
            TextView mCityName = (TextView) view.findViewById(R.id.text_item_city_name);
            final ImageView mDelImg = (ImageView) view.findViewById(R.id.img_item_del_city);
            ImageView mSelectedImg = (ImageView) view.findViewById(R.id.img_item_seleced_city);

            // Row 0 is the located-city slot; an empty name there shows a placeholder and no edit
            // or selection controls.
            if (position == 0 && TextUtils.isEmpty(getItem(position).getCityName())) {
                mCityName.setText("No located city");
            } else {

                // Row 0 prefers the shown address name, then the city name, then the long name;
                // other rows always show the city name.
                if (position == 0) {
                    if (!TextUtils.isEmpty(getItem(position).getShownAddressName())) {
                        mCityName.setText(getItem(position).getShownAddressName());
                    } else if (!TextUtils.isEmpty(getItem(position).getCityName())) {
                        mCityName.setText(getItem(position).getCityName());
                    } else if (!TextUtils.isEmpty(getItem(position).getLongName())) {
                        mCityName.setText(getItem(position).getLongName());
                    }

                } else {
                    mCityName.setCompoundDrawables(null, null, null, null);
                    mCityName.setText(getItem(position).getCityName());

                }

                if (isCityEditing) {
                    mSelectedImg.setVisibility(View.GONE);
                    // Row 0 never gets a delete button, so the located-city slot cannot be
                    // removed.
                    mDelImg.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
                    mDelImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Adjusts currentCityId around the removed row: with current 3,
                            // deleting row 1 makes it 2 and sends the id-only result, deleting row
                            // 3 resets it to 0 and asks for a refresh, deleting row 4 leaves it
                            // unchanged.
                            mDatas.remove(position);

                            if (currentCityId == position) {
                                currentCityId = 0;
                                isCurrentCityChanged = true;
                                isCurrentIdChanged = true;
                                cityDataManager.setCurrentCityId(currentCityId);
                                setResult(Constants.RESULT_CODE_REFRESH_CURRENT);
                            } else if (currentCityId > position) {
                                currentCityId--;
                                isCurrentIdChanged = true;
                                cityDataManager.setCurrentCityId(currentCityId);
                                if (!isCurrentCityChanged) {
                                    setResult(Constants.RESULT_CODE_CHANGE_CURRENT_ID_ONLY);
                                }
                            }
                            cityDataManager.deleteCity(position);
                            // Rebuilding all rows gives every delete listener its new, shifted
                            // position.
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    mDelImg.setVisibility(View.GONE);
                    // Outside edit mode only the current city's row shows the selection mark.
                    if (position == currentCityId) {
                        mSelectedImg.setVisibility(View.VISIBLE);
                    } else {
                        mSelectedImg.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }
}
