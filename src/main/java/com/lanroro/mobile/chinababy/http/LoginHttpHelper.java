/*
 * Drives phone-number login. smsVerify asks the server to send a code, login trades the phone and
 * code for a session token, loginout ends a session, getUploadToken fetches an upload token, and
 * registerStatus reads the account status. Each call queues a Volley StringRequest and returns at
 * once. POST calls send their HashMap as form fields through getParams, while registerStatus puts
 * its value in the URL. Results are written into the Account singleton, and a Handler message
 * follows for every call except getUploadToken.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttpHelper extends HttpHelper {


    /**
     * The SUCCSE codes mean a response arrived and carry its resultCode as obj; the ERROE codes
     * carry the VolleyError of a failed request. VERIFY_SUCCSE and VERIFY_ERROE are sent by
     * registerStatus, not by smsVerify.
     */
    public static final int VERIFY_SEND_SUCCSE = 1;
    public static final int VERIFY_SEND_ERROE = 2;
    public static final int LOGIN_SUCCSE = 3;
    public static final int LOGIN_ERROE = 4;
    public static final int LOGOUT_SUCCSE = 5;
    public static final int LOGOUT_ERROE = 6;
    public static final int VERIFY_SUCCSE = 7;
    public static final int VERIFY_ERROE = 8;
    private static final String Tag = "LoginHttpHelper";

    private static LoginHttpHelper instance;

    /**
     * The instance is created on the first call and then reused, so a later bindHandler replaces
     * the handler for every caller.
     */
    public static LoginHttpHelper getInstance() {
        if (instance == null)
            instance = new LoginHttpHelper();

        return instance;
    }

    /**
     * Asks the server to send a verification code, with the phone sent as the phoneNumber form
     * field in the POST body.
     */
    public void smsVerify(String phone) {
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("phoneNumber", phone);

        String path = Config.APP_BASE_URL + "/login/smsVerify";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Tag, "smsVerify" + response);
                // Only resultCode is read here. It stays -1 when the body is not JSON or lacks
                // result.resultCode, and the handler then gets that -1.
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
                notifyUpdate(VERIFY_SEND_SUCCSE, resultCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Tag, "smsVerify" + error);
                notifyUpdate(VERIFY_SEND_ERROE, error);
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
     * Logs in with the phone and the code obtained after smsVerify; loginType is always sent as
     * the fixed value 0.
     */
    public void login(String phone, String verify) {
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("phoneNumber", phone);
        paramMap.put("verifyCode", verify);
        paramMap.put("loginType", "0");

        String path = Config.APP_BASE_URL + "/login/login";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // the response carries the session token, so it is not logged
                Log.d(Tag, "login response received");
                int resultCode = -1;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");

                        if (result != null) {
                            resultCode = result.getInt("resultCode");
                            // data.token is read only when resultCode is 0. If data or token is
                            // missing, the exception is thrown before the token is assigned, so
                            // Account is left unchanged, yet LOGIN_SUCCSE is still sent with 0.
                            if (resultCode == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");

                                // The token is assigned first so that saveDataToLocal runs with
                                // the new value already in Account.
                                Account.getInstance().token = data.getString("token");
                                Account.getInstance().saveDataToLocal();
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This message is sent for every delivered response, so a handler must check that
                // obj is 0 before treating the user as logged in.
                notifyUpdate(LOGIN_SUCCSE, resultCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Tag, "login" + error);
                notifyUpdate(LOGIN_ERROE, error);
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
     * Ends the session for the given token. The reply's resultCode is passed to the handler, but
     * Account is not changed here.
     */
    public void loginout(String token) {
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("token", token);

        String path = Config.APP_BASE_URL + "/login/logout";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Tag, "loginout" + response);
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
                notifyUpdate(LOGOUT_SUCCSE, resultCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyUpdate(LOGOUT_ERROE, error);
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
     * Fetches an upload token for the given session token and stores it in Account.uploadToken
     * when resultCode is 0. No Handler message is sent on success or on failure, so nothing bound
     * through bindHandler learns when this finishes.
     */
    public void getUploadToken(String token) {
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("token", token);

        String path = Config.APP_BASE_URL + "/login/getUploadToken";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // the response carries the upload token, so it is not logged
                Log.d(Tag, "getUploadToken response received");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            int resultCode = result.getInt("resultCode");
                            if (resultCode == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                Account.getInstance().uploadToken = data.getString("uploadToken");
                            }
                        }
                    }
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

    /**
     * Queries the status for Account.phoneNumber, which must be set before the call; it goes in
     * the query string, and a null number becomes the text phoneNumber=null.
     */
    public void registerStatus() {
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        Log.d(Tag, "phoneNumber" + Account.getInstance().phoneNumber);

        String path = Config.APP_BASE_URL + "/login/registerStatus?phoneNumber=" + Account.getInstance().phoneNumber;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Tag, "registerStatus" + response);
                int resultCode = -1;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            resultCode = result.getInt("resultCode");
                            if (resultCode == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // On success the status is kept in Account and also saved under
                                // registerStatus, which the error branch reads back.
                                Account.getInstance().status = data.getInt("status");
                                PreferencesUtils.putInt(Global.getInstance().getAppication(), "registerStatus", Account.getInstance().status);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // VERIFY_SUCCSE carries resultCode, which is -1 when parsing failed before it was
                // read.
                notifyUpdate(VERIFY_SUCCSE, resultCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // fall back to the last status stored locally
                if (PreferencesUtils.getInt(Global.getInstance().getAppication(), "registerStatus", -1) != -1) {
                    // getInt returns the -1 default when nothing was ever saved. For example, a
                    // saved 1 sets the status to 1, while an empty store leaves the status as it
                    // was.
                    Account.getInstance().status = PreferencesUtils.getInt(Global.getInstance().getAppication(), "registerStatus", -1);
                }
                // The handler is told of the failure even when a stored status was restored.
                notifyUpdate(VERIFY_ERROE, error);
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
