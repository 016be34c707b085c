/*
 * Fetches lesson lists and lesson details over Volley and reports each outcome to the bound
 * Handler. Each request method builds a URL from Config.APP_BASE_URL, queues a StringRequest on
 * the shared HttpUtils queue and returns at once. The listeners run later: they parse the body,
 * write the parsed data into the LessonListInfo or NewLessionDetailModel singleton, and then send
 * a message whose obj is the resultCode or the VolleyError. The models are filled before the
 * message is sent, so a handler can read them once its message arrives.
 */
package com.lanroro.mobile.chinababy.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altafen.commonlib.utils.HttpUtils;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.model.LessonListInfo;
import com.lanroro.mobile.chinababy.model.NewLessionDetailModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonHttpHelper extends HttpHelper {

    private static final String Tag = "LessonHttpHelper";
    /**
     * These are the Message.what codes for this helper. They sit in 101 to 104, apart from the 1
     * to 8 and 501 used by the other helpers, so a Handler bound to several helpers can tell them
     * apart.
     */
    public static final int GET_TAGLIST_SUCCSE = 101;
    public static final int GET_TAGLIST_ERROE = 102;
    public static final int GET_TAG_DETAIL_SUCCSE = 103;
    public static final int GET_TAG_DETAIL_ERROR = 104;

    private static LessonHttpHelper instance;

    /**
     * The instance is created on the first call and then reused. The handler bound through
     * bindHandler is therefore shared by every caller, and a later bind replaces it.
     */
    public static LessonHttpHelper getInstance() {
        if (instance == null)
            instance = new LessonHttpHelper();

        return instance;
    }

    /**
     * Requests one page of lessons for a tag, with tagId and page in the query string; for
     * example, tagId 3 and page 2 give /lesson/list?tagId=3&pageNo=2.
     */
    public void reqList(int tagId, int page) {
        final HashMap<String, String> paramMap = new HashMap<String, String>();

        String path = Config.APP_BASE_URL + "/lesson/list?tagId=" + tagId + "&pageNo=" + page;
        Log.d(Tag, "reqList" + path);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Tag, "reqList" + response);
                // Stays -1 unless resultCode is read. A body that is not JSON, or one that lacks
                // result or resultCode, throws JSONException, and the handler then receives -1.
                int resultCode = -1;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            resultCode = result.getInt("resultCode");
                            if (resultCode == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // This local page is the JSON page object and shadows the int
                                // parameter of the same name.
                                JSONObject page = data.getJSONObject("page");
                                // Items are added only when the server page is past the stored
                                // one. With 1 stored, a reply for page 2 is applied, but a
                                // repeated reply for page 1 or 2 afterwards is skipped, so the
                                // same items are not appended twice.
                                if (page.getInt("pageNo") > LessonListInfo.getInstance().mPage.pageNo) {
                                    // The page info is stored before the list is read, so the
                                    // stored pageNo already moves forward even if reading list
                                    // then throws.
                                    LessonListInfo.getInstance().setPageInfo(page);
                                    JSONArray itemArray = data.getJSONArray("list");
                                    if (itemArray != null) {
                                        LessonListInfo.getInstance().addData(itemArray);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This message is sent for every delivered response. An obj of 0 means the server
                // reported success, even if data or list was then missing; -1 means parsing failed
                // before resultCode; any other value is the server's own code.
                notifyUpdate(GET_TAGLIST_SUCCSE, resultCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyUpdate(GET_TAGLIST_ERROE, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramMap;
            }
        };
        HttpUtils.getInstance().getQueue().add(stringRequest);
    }

    /**
     * Fetches one lesson through /lesson/detail/{id}; for example, id 7 gives /lesson/detail/7. On
     * resultCode 0 the data object goes to NewLessionDetailModel before the handler is notified.
     */
    public void getLessonDetail(int id) {
        final HashMap<String, String> paramMap = new HashMap<String, String>();

        String path = Config.APP_BASE_URL + "/lesson/detail/" + id;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Tag, "getLessonDetail" + response);
                int resultCode = -1;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            resultCode = result.getInt("resultCode");
                            if (resultCode == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                NewLessionDetailModel.getInstence().setData(data);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notifyUpdate(GET_TAG_DETAIL_SUCCSE, resultCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyUpdate(GET_TAG_DETAIL_ERROR, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramMap;
            }
        };
        HttpUtils.getInstance().getQueue().add(stringRequest);
    }


    /**
     * Sends a GET to /Loginapp/userlogin. The reply is only parsed: nothing is stored, and no
     * message is sent on success or on failure.
     */
    public void reqTag() {
        final HashMap<String, String> paramMap = new HashMap<String, String>();

        String path = Config.APP_BASE_URL + "/Loginapp/userlogin";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramMap;
            }
        };
        HttpUtils.getInstance().getQueue().add(stringRequest);

    }

}
