/*
 * Sends the app's personal-area requests to the server, using the shared Volley queue from
 * HttpUtils and the token held by Account. Each method builds a URL from Config.APP_BASE_URL,
 * queues one StringRequest and returns right away, before any reply. When the reply arrives, the
 * listener parses the JSON, reads result.resultCode and, only when that code is 0, copies the data
 * into a shared model: SettingModel, KidInfoModel, Account or MsgListModel. The outcome then goes
 * to the inherited notifyUpdate with the request's success or error code. Two of the calls also
 * post an EventBus event afterwards.
 */
package com.lanroro.mobile.chinababy.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altafen.commonlib.utils.HttpUtils;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.KidInfoModel;
import com.lanroro.mobile.chinababy.model.MsgListModel;
import com.lanroro.mobile.chinababy.model.SettingModel;
import com.lanroro.mobile.chinababy.model.UpdateEvent;
import com.lanroro.mobile.chinababy.model.UpdatePrentInfoEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalHttpHelper extends HttpHelper {

	/**
	 * The constants come in success/error pairs, one pair per request. The success code is passed
	 * to notifyUpdate with the parsed resultCode, and the error code is passed with the
	 * VolleyError.
	 */
	public static final int GET_EXPIRETIME_SUCCESE = 401;
	public static final int GET_EXPIRETIME_ERROE = 402;

	public static final int UPDATE_PIC_SUCCESE = 403;
	public static final int UPDATE_PIC_ERROE = 404;

	public static final int GET_INFO_SUCCESE = 405;
	public static final int GET_INFO_ERROE = 406;

	public static final int GET_PRENTINFO_SUCCESE = 407;
	public static final int GET_PRENTINFO_ERROE = 408;

	public static final int TEACHER_LIKE_SUCCESE = 409;
	public static final int TEACHER_LIKE_ERROE = 410;

	public static final int UPDATE_KIDPIC_SUCCESE = 411;
	public static final int UPDATE_KIDPIC_ERROE = 412;

	public static final int GET_MSG_LIST_SUCCESE = 413;
	public static final int GET_MSG_LIST_ERROE = 414;

	private static final String Tag = "PersonalHttpHelper";

	private static PersonalHttpHelper instance;

	/**
	 * Creates the single helper on the first call and returns that same object on later calls.
	 * Callers reach every request through it.
	 */
	public static PersonalHttpHelper getInstance() {
		if (instance == null) {
			instance = new PersonalHttpHelper();
		}
		return instance;

	}

	/**
	 * 服务器到期时间
	 */
	public void getExpireTime() {
		// Stays empty because a GET carries the token in the query string. getParams below returns
		// this map, so it adds nothing to the request.
		final HashMap<String, String> paramMap = new HashMap<String, String>();
		// 请求路径
		String path = Config.APP_BASE_URL + "/personal/expireTime" + "?token=" +
				Account.getInstance().token;
		// Adding the request to the queue only schedules it. Both listeners run later, after this
		// method has returned.
		HttpUtils.getInstance().getQueue().add(new StringRequest(Method.GET, path, new Listener<String>() {
			@Override
			public void onResponse(String response) {

				Log.d(Tag, "getExpireTime" + response);

				JSONObject obj;
				// Starts at -1 so the listener still gets a value when the body is not JSON or has
				// no result object. resultCode keeps whatever was read before any JSONException is
				// thrown.
				int resultCode = -1;
				try {
					obj = new JSONObject(response);
					if (obj != null) {
						JSONObject result = obj.getJSONObject("result");
						if (result != null) {
							resultCode = result.getInt("resultCode");
							if (resultCode == 0) {
								JSONObject data = obj.getJSONObject("data");
								if (data != null) {
									// The expiry time is read as an int and stored on the shared
									// SettingModel before the UpdateEvent below is posted, so
									// subscribers see the new value.
									SettingModel.getInstence().expireTime = data
											.getInt("expireTime");

								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The success code is sent even when resultCode is not 0 or the parse failed. The
				// receiver has to check resultCode, where 0 is the only value treated as success
				// here.
				notifyUpdate(GET_EXPIRETIME_SUCCESE, resultCode);
				// Posted only on the response path, after notifyUpdate. A network error reaches
				// notifyUpdate but posts no UpdateEvent.
				EventBus.getDefault().post(new UpdateEvent());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley failures such as timeouts or error status codes arrive here with no
				// parsing. The VolleyError itself is passed on.
				notifyUpdate(GET_EXPIRETIME_ERROE, error);

			}

		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return paramMap;
			}
		});
	}

	public void updateInfo(String avatarUrl, String nickname) {
		final HashMap<String, String> paramMap = new HashMap<String, String>();

		// String concatenation turns a null argument into the text "null", so a null nickname or
		// avatarUrl is sent as that word rather than left out.
		paramMap.put("nickname", "" + nickname);
		paramMap.put("avatarUrl", "" + avatarUrl);
		paramMap.put("token", "" + Account.getInstance().token);

		// 请求路径
		String path = Config.APP_BASE_URL + "/personal/updateInfo";
		// A PUT sends the fields from getParams in the request body, token included, instead of in
		// the URL.
		HttpUtils.getInstance().getQueue().add(new StringRequest(
				Method.PUT, path, new Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.d(Tag, "updateAvatar" + response);

						JSONObject obj;
						int resultCode = -1;
						try {
							obj = new JSONObject(response);
							if (obj != null) {
								JSONObject result = obj
										.getJSONObject("result");
								if (result != null) {
									// Nothing local changes on success. The caller learns the
									// outcome only from resultCode.
									resultCode = result.getInt("resultCode");

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						notifyUpdate(PersonalHttpHelper.UPDATE_PIC_SUCCESE,
								resultCode);

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						notifyUpdate(PersonalHttpHelper.UPDATE_PIC_ERROE,
								error);
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return paramMap;
			}
		});
	}

	public void getKidsInfo() {

		final HashMap<String, String> paramMap = new HashMap<String, String>();

		// 请求路径
		String path = Config.APP_BASE_URL + "/personal/kidsInfo" + "?token="
				+ Account.getInstance().token;
		// Same flow as getExpireTime, except that a resultCode of 0 replaces the kids' data in
		// KidInfoModel.
		HttpUtils.getInstance().getQueue()
				.add(new StringRequest(Method.GET, path,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {

								Log.d(Tag, "getKidsInfo" + response);

								JSONObject obj;
								int resultCode = -1;
								try {
									obj = new JSONObject(response);
									if (obj != null) {
										JSONObject result = obj
												.getJSONObject("result");
										if (result != null) {
											resultCode = result
													.getInt("resultCode");
											if (resultCode == 0) {
												// Here data is read as a JSON array, unlike the
												// object read by the other calls. A non-array value
												// throws and skips setData.
												JSONArray data = obj
														.getJSONArray("data");
												KidInfoModel.getInstence()
														.setData(data);
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								notifyUpdate(GET_INFO_SUCCESE, resultCode);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								notifyUpdate(GET_INFO_ERROE, error);

							}

						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						return paramMap;
					}
				});

	}

	public void getParentInfo() {
		final HashMap<String, String> paramMap = new HashMap<String, String>();

		// 请求路径
		String path = Config.APP_BASE_URL + "/personal/parentInfo" + "?token="
				+ Account.getInstance().token;
		HttpUtils.getInstance().getQueue()
				.add(new StringRequest(Method.GET, path,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {

								Log.d(Tag, "getParentInfo" + response);

								JSONObject obj;
								int resultCode = -1;
								try {
									obj = new JSONObject(response);
									if (obj != null) {
										JSONObject result = obj
												.getJSONObject("result");
										if (result != null) {
											resultCode = result
													.getInt("resultCode");
											if (resultCode == 0) {
												JSONObject data = obj
														.getJSONObject("data");
												// The parent's data object goes to Account, the same
												// singleton that supplies the token for every
												// request.
												Account.getInstance()
														.setOnlingData(data);

											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								notifyUpdate(GET_PRENTINFO_SUCCESE, resultCode);
								// Posted after every parsed or unparsed response, as with
								// UpdateEvent in getExpireTime, but never on a network error.
								EventBus.getDefault().post(
										new UpdatePrentInfoEvent());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								notifyUpdate(GET_PRENTINFO_ERROE, error);

							}

						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						return paramMap;
					}
				});
	}

	/**
	 * teacherId is final so the response listener can capture it and update the local like state
	 * once the server accepts the like.
	 */
	public void likeTeacher(final int teacherId) {
		final HashMap<String, String> paramMap = new HashMap<String, String>();

		// Sent as POST form fields, so teacherId and token go in the body.
		paramMap.put("teacherId", "" + teacherId);
		paramMap.put("token", "" + Account.getInstance().token);

		// 请求路径
		String path = Config.APP_BASE_URL + "/personal/likeTeacher";

		HttpUtils.getInstance().getQueue().add(new StringRequest(
				Method.POST, path, new Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.d(Tag, "likeTeacher" + response);

						JSONObject obj;
						int resultCode = -1;
						try {
							obj = new JSONObject(response);
							if (obj != null) {
								JSONObject result = obj
										.getJSONObject("result");
								if (result != null) {
									resultCode = result.getInt("resultCode");
									if (resultCode == 0) {
										// Updates the cached KidInfoModel for that teacher only
										// after resultCode 0, so a rejected like leaves the local
										// state unchanged.
										KidInfoModel.getInstence()
												.updateTeatherLike(teacherId);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						notifyUpdate(PersonalHttpHelper.TEACHER_LIKE_SUCCESE,
								resultCode);

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						notifyUpdate(PersonalHttpHelper.TEACHER_LIKE_ERROE,
								error);
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return paramMap;
			}
		});
	}

	public void updateKidAvatar(String avatarUrl, int kidId) {
		final HashMap<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("kidId", "" + kidId);
		paramMap.put("avatarUrl", "" + avatarUrl);
		paramMap.put("token", "" + Account.getInstance().token);

		// 请求路径
		String path = Config.APP_BASE_URL + "/personal/updateKidAvatar";
		// Same PUT flow as updateInfo, with kidId picking which child's avatar changes. No model
		// is updated locally.
		HttpUtils.getInstance().getQueue().add(new StringRequest(
				Method.PUT, path, new Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.d(Tag, "updateKidAvatar" + response);

						JSONObject obj;
						int resultCode = -1;
						try {
							obj = new JSONObject(response);
							if (obj != null) {
								JSONObject result = obj
										.getJSONObject("result");
								if (result != null) {
									resultCode = result.getInt("resultCode");

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						notifyUpdate(
								PersonalHttpHelper.UPDATE_KIDPIC_SUCCESE,
								resultCode);

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						notifyUpdate(PersonalHttpHelper.UPDATE_KIDPIC_ERROE,
								error);
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return paramMap;
			}
		});
	}

	/**
	 * pageNo goes in the query string next to the token. The reply is checked against
	 * MsgListModel's current page before anything is stored.
	 */
	public void getMsgList(int pageNo) {
		final HashMap<String, String> paramMap = new HashMap<String, String>();
		// 请求路径
		String path = Config.APP_BASE_URL + "/personal/messages" + "?token="
				+ Account.getInstance().token + "&pageNo=" + pageNo;
		HttpUtils.getInstance().getQueue()
				.add(new StringRequest(Method.GET, path,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {

								Log.d(Tag, "getMsgList" + response);

								JSONObject obj;
								int resultCode = -1;
								try {
									obj = new JSONObject(response);
									if (obj != null) {
										JSONObject result = obj
												.getJSONObject("result");
										if (result != null) {
											resultCode = result
													.getInt("resultCode");
											if (resultCode == 0) {
												// The page object sits inside data. For example, if
												// the model holds pageNo 2, a reply for page 2 (or
												// page 1) is dropped while page 3 is stored, and
												// resultCode 0 is reported either way.
												JSONObject page = obj
														.getJSONObject("data")
														.getJSONObject("page");
												// 只接收比当前更新的页
												if (page.getInt("pageNo") > MsgListModel
														.getInstence().mPage.pageNo) {

													// Page info is stored before the list is read. If
													// reading data.list then throws, the page number has
													// already advanced while the list stays as it was.
													MsgListModel.getInstence()
															.setPageInfo(page);
													JSONArray data = obj
															.getJSONObject(
																	"data")
															.getJSONArray(
																	"list");
													if (data != null) {
														MsgListModel
																.getInstence()
																.setData(data);
													}
												}
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Also sent when an older or repeated page was skipped, so
								// receivers cannot tell a skipped page from a stored one by this
								// code.
								notifyUpdate(GET_MSG_LIST_SUCCESE, resultCode);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								notifyUpdate(GET_MSG_LIST_ERROE, error);

							}

						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						return paramMap;
					}
				});
	}
}
