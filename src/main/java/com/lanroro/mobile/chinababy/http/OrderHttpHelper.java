/*
 * Starts payments and reads the membership price from the order endpoints. getAlipayString and
 * getWXString POST payType, kidId and the Account token to /order/promote, then hand the returned
 * payment data to PayUtil along with the calling Activity. getPayValue GETs the price and reports
 * it through a RecharageActivity.OnRequestListener. No method here sends a Handler message;
 * results reach the user through PayUtil, toasts or the listener.
 */
package com.lanroro.mobile.chinababy.http;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altafen.commonlib.utils.HttpUtils;
import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.ui.RecharageActivity;
import com.lanroro.mobile.chinababy.util.PayUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHttpHelper extends HttpHelper {

    private static final String Tag = "OrderHttpHelper";

    private static OrderHttpHelper instance;

    /**
     * The instance is created on the first call and then reused.
     */
    public static OrderHttpHelper getInstance() {
        if (instance == null)
            instance = new OrderHttpHelper();

        return instance;
    }

    public static final int PUBLISH_DIARY_SUCCSE = 501;

    public void getAlipayString(final Activity act, String kidId) {
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("payType", "alipay");
        // String concatenation turns a null kidId or token into the text null, so both fields are
        // always present in the body.
        paramMap.put("kidId", "" + kidId);
        paramMap.put("token", "" + Account.getInstance().token);
        String path = Config.APP_BASE_URL + "/order/promote";

        // only the keys are logged, the map holds the session token
        Log.d(Tag, "paramMap" + paramMap.keySet());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Tag, "publishDiary" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            // Only resultCode 0 starts a payment. Any other code, and any network
                            // error, ends without anything being shown to the user.
                            if (result.getInt("resultCode") == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // data.result is expected to be a string, and it is handed
                                // unchanged to PayUtil.aliPay together with the Activity.
                                String payStr = (String) data.get("result");
                                PayUtil.aliPay(act, payStr);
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
     * Sends the same request as getAlipayString but with payType wechat. Here data.result is an
     * object whose seven fields are passed to PayUtil.wechatPay in the order appid, noncestr,
     * package, partnerid, prepayid, timestamp, sign.
     */
    public void getWXString(final Activity act, String kidId) {
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("payType", "wechat");
        paramMap.put("kidId", "" + kidId);
        paramMap.put("token", "" + Account.getInstance().token);
        String path = Config.APP_BASE_URL + "/order/promote";
        // only the keys are logged, the map holds the session token
        Log.d(Tag, "paramMap" + paramMap.keySet());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Tag, "getWXString" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            if (result.getInt("resultCode") == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject payResult = data.getJSONObject("result");
                                // getString throws if any of the seven fields is missing. The
                                // catch of Exception below then ends the call with no payment and
                                // no toast.
                                int wechatResult = PayUtil.wechatPay(act, payResult.getString("appid"),
                                        payResult.getString("noncestr"), payResult.getString("package"),
                                        payResult.getString("partnerid"), payResult.getString("prepayid"),
                                        payResult.getString("timestamp"), payResult.getString("sign"));

                                // A return of 2 from wechatPay shows a toast asking the user to
                                // install the latest WeChat; any other return value shows nothing.
                                if(wechatResult == 2){
                                    ToastUtils.show(act, "请安装最新版微信");
                                }
                            } else {
                                // A non-zero resultCode shows the server's message as a toast. If
                                // message is missing, getString throws, the exception is caught
                                // below, and no toast appears.
                                ToastUtils.show(act, ""+result.getString("message"));
                            }
                        }
                    }
                } catch (Exception e) {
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
     * Reads the member price, with platform and token sent in the query string of a GET.
     */
    public void getPayValue(final Activity act, final RecharageActivity.OnRequestListener mOnRequestListener) {
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        String path = Config.APP_BASE_URL + "/order/memberPrice?platform=android&token=" + Account.getInstance().token;
        Log.d(Tag, "paramMap" + paramMap);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Tag, "publishDiary" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            if (result.getInt("resultCode") == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The value is read through toString and parseDouble, so both a
                                // JSON number 19.9 and a string "19.9" give 19.9.
                                double price = Double.parseDouble(data.get("price").toString());

                                // The listener may be null; in that case the price is read and
                                // then dropped.
                                if (mOnRequestListener != null) {
                                    mOnRequestListener.onGetPrice(price);
                                }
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
                // Only network or HTTP errors reach onGetPriceFail. A non-zero resultCode or a
                // JSON error calls neither listener method.
                if (mOnRequestListener != null) {
                    mOnRequestListener.onGetPriceFail();
                }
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
