/*
 * Sends the kid task requests to the server through the shared Volley queue from HttpUtils and
 * reports each outcome through the inherited notifyUpdate, with one success code and one error
 * code per request. GET requests carry the token and ids in the query string, while POST requests
 * send them as form fields returned by getParams. Each response handler parses a JSON envelope in
 * which a result.resultCode of 0 unlocks the data object. It copies what it needs into the
 * TaskListModel singleton or preferences and only then notifies, so a listener handling the
 * success code sees the model already updated. The token always comes from the Account singleton
 * at the moment a request is built.
 */
package com.lanroro.mobile.chinababy.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altafen.commonlib.utils.HttpUtils;
import com.altafen.commonlib.utils.PreferencesUtils;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.common.Global;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.KidProfile;
import com.lanroro.mobile.chinababy.model.TaskListModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskHttpHelper extends HttpHelper {

    private static final String Tag = "TaskHttpHelper";

    /**
     * Codes come in pairs per request: the odd SUCCESE value is sent for every response that
     * arrives, whatever its resultCode, and the following even ERROE value is sent when Volley
     * reports a failure, so a listener must check both the code and the value that comes with it.
     */
    public static final int GET_KID_TASKS_SUCCESE = 201;
    public static final int GET_KID_TASKS_ERROE = 202;
    public static final int ADD_BEAUTY_SUCCESE = 203;
    public static final int ADD_BEAUTY_ERROE = 204;
    public static final int GET_KIDINFO_SUCCESE = 205;
    public static final int GET_KIDINFO_ERROE = 206;
    public static final int LIGHT_TASK_SUCCESE = 207;
    public static final int LIGHT_TASK_ERROE = 208;
    public static final int GET_LASTDURATION_SUCCESE = 209;
    public static final int GET_LASTDURATION_ERROE = 210;

    public static final int RESET_TASK_SUCCESE = 211;
    public static final int RESET_TASK_ERROE = 212;

    /**
     * Created on first use by getInstance and then reused, so every caller of getInstance shares
     * one helper; the public constructor still allows separate instances.
     */
    private static TaskHttpHelper instance;

    public TaskHttpHelper() {

    }

    public static TaskHttpHelper getInstance() {
        if (instance == null) {
            instance = new TaskHttpHelper();
        }
        return instance;
    }

    /**
     * 获取孩子任务
     *
     */
    public void getKidTasks(final int kidId) {
        final HashMap<String, String> paramMap = new HashMap<>();

        // For kidId 7 the URL ends in /task/kidTasks?kidId=7&token= followed by the current token;
        // if no token has been set, the query carries the text null, because string concatenation
        // renders a null reference that way.
        String path = Config.APP_BASE_URL + "/task/kidTasks?kidId=" + kidId + "&token=" + Account.getInstance().token;
        Log.d(Tag, "kidId=" + kidId);
        HttpUtils.getInstance().getQueue().add(new StringRequest(Request.Method.GET, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(Tag, "getKidTasks" + response);
                // Stays -1 when the body is not JSON or has no result.resultCode, so a SUCCESE
                // notification with -1 means the reply could not be read; an exception after the
                // code was read leaves that code in place.
                int resultCode = -1;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            resultCode = result.getInt("resultCode");

                            // Only a resultCode of 0 passes the data object on, so any other code
                            // leaves TaskListModel as it was.
                            if (resultCode == 0){
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                TaskListModel.getIntence().setData(dataObj);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent for every received response, including nonzero and -1 codes, after any
                // model update above.
                notifyUpdate(GET_KID_TASKS_SUCCESE, resultCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for transport failures such as timeouts, lost connections or
                // error HTTP statuses; the VolleyError itself is passed on instead of a
                // resultCode.
                notifyUpdate(GET_KID_TASKS_ERROE, error);
            }
        }) {
            // A GET sends no body, so the parameters travel in the query string built above and
            // this map stays empty.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramMap;
            }
        });
    }

    /**
     * 美丽指数
     *
     */
    public void addBeauty(final int kidId) {
        // Form fields for the POST body; the empty-string prefix turns the int into text, so kidId
        // 7 is sent as "7", and a null token is sent as "null".
        final HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("kidId", "" + kidId);
        paramMap.put("token", "" + Account.getInstance().token);

        String path = Config.APP_BASE_URL + "/task/addBeauty";

        HttpUtils.getInstance().getQueue().add(new StringRequest(Request.Method.POST, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(Tag, "addBeauty" + response);
                // Only resultCode is read here and no model is changed, so a listener learns how
                // the request went from the code alone.
                int resultCode = -1;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            resultCode = result.getInt("resultCode");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notifyUpdate(ADD_BEAUTY_SUCCESE, resultCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyUpdate(ADD_BEAUTY_ERROE, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramMap;
            }
        });
    }

    /**
     * 孩子姓名
     *
     */
    public void getKidsNames(String token) {
        final HashMap<String, String> paramMap = new HashMap<>();

        String path = Config.APP_BASE_URL + "/task/kidsNames?token=" + Account.getInstance().token;
        HttpUtils.getInstance().getQueue().add(new StringRequest(Request.Method.GET, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Tag, "getKidsNames" + response);
                int resultCode = -1;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            resultCode = result.getInt("resultCode");

                            if (resultCode == 0) {
                                // The previous list is cleared only when resultCode is 0, so a
                                // failed call keeps the old names, and an empty data array leaves
                                // the list empty.
                                TaskListModel.getIntence().simlpeProfile.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray != null) {
                                    // If an element lacks kidId or kidName, the loop stops there:
                                    // with three entries and a bad second one, the list holds only
                                    // the first, yet the notification still carries resultCode 0.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Only kidId and kidName are filled; the other KidProfile
                                        // fields keep Java defaults such as 0 and null.
                                        KidProfile kidinfo = new KidProfile();
                                        kidinfo.kidId = jsonArray.getJSONObject(i).getInt("kidId");
                                        kidinfo.kidName = jsonArray.getJSONObject(i).getString("kidName");
                                        TaskListModel.getIntence().simlpeProfile.add(kidinfo);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notifyUpdate(GET_KIDINFO_SUCCESE, resultCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyUpdate(GET_KIDINFO_ERROE, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramMap;
            }
        });
    }

    /**
     * 亮任务
     *
     */
    public void addLight(final int kidId, final int taskId) {
        final HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("kidId", "" + kidId);
        paramMap.put("taskId", "" + taskId);
        paramMap.put("token", "" + Account.getInstance().token);

        String path = Config.APP_BASE_URL + "/task/lightTask";
        Log.i(Tag, "kidId" + kidId + "taskId=" + taskId);
        HttpUtils.getInstance().getQueue().add(new StringRequest(Request.Method.POST, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Tag, "addBeauty" + response);
                int resultCode = -1;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            resultCode = result.getInt("resultCode");
                            if (resultCode == 0) {
                                JSONObject datajson = jsonObject.getJSONObject("data");
                                // On success the server's new stageState replaces the value held
                                // in TaskListModel, the same field resetTask writes.
                                TaskListModel.getIntence().stageState = datajson.getInt("stageState");
                                // Records Global's start time under a key joined from kidId,
                                // Config.DIANLIANG and taskId, so kidId 5 and taskId 12 give 5
                                // followed by Config.DIANLIANG followed by 12; each kid and task
                                // pair keeps its own value, and a repeat call overwrites it.
                                PreferencesUtils.putLong(Global.getInstance().getAppication(), kidId + Config.DIANLIANG + taskId, Global.getInstance().getStartTime());
                            } else if(resultCode == 1015) {
                                PreferencesUtils.putLong(Global.getInstance().getAppication(), kidId + Config.DIANLIANG + taskId, Global.getInstance().getStartTime());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notifyUpdate(LIGHT_TASK_SUCCESE, resultCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyUpdate(LIGHT_TASK_ERROE, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramMap;
            }
        });
    }

    /**
     * 上一关卡用时
     *
     */
    public void getlastStageDuration(final int kidId) {
        final HashMap<String, String> paramMap = new HashMap<>();

        // For kidId 7 the query is ?token= followed by the token, then &kidId=7.
        String path = Config.APP_BASE_URL + "/task/lastStageDuration?token=" + Account.getInstance().token + "&kidId=" + kidId;
        HttpUtils.getInstance().getQueue().add(new StringRequest(Request.Method.GET, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Tag, "getlastStageDuration" + response);
                int resultCode = -1;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            resultCode = result.getInt("resultCode");

                            if (resultCode == 0) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");

                                if (dataObj != null) {
                                    // On success, duration in TaskListModel is replaced by the
                                    // data object's integer duration; any other code keeps the
                                    // previous value.
                                    TaskListModel.getIntence().duration = dataObj.getInt("duration");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notifyUpdate(GET_LASTDURATION_SUCCESE, resultCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyUpdate(GET_LASTDURATION_ERROE, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramMap;
            }
        });
    }

    /**
     * 重置任务
     *
     */
    public void resetTask(final int kidId, final int taskId) {
        // POST form fields: kidId and taskId as text, plus the current token.
        final HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("kidId", "" + kidId);
        paramMap.put("taskId", "" + taskId);
        paramMap.put("token", "" + Account.getInstance().token);

        String path = Config.APP_BASE_URL + "/task/resetTask";

        HttpUtils.getInstance().getQueue().add(new StringRequest(Request.Method.POST, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Tag, "resetTask" + response);
                int resultCode = -1;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            resultCode = result.getInt("resultCode");
                            if (resultCode == 0) {
                                JSONObject datajson = jsonObject.getJSONObject("data");
                                // On success the returned stageState overwrites TaskListModel's,
                                // as in addLight; the time stored by addLight under the kid and
                                // task key is not removed here.
                                TaskListModel.getIntence().stageState = datajson.getInt("stageState");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notifyUpdate(RESET_TASK_SUCCESE, resultCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyUpdate(RESET_TASK_ERROE, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramMap;
            }
        });
    }
}
