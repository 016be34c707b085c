/*
 * Sends the diary, class-mission and school-announcement requests through the shared Volley queue,
 * using the token from Account. publishDiary posts a diary as form fields and deletDiary removes
 * one by id. The remaining GET methods fetch a page or detail and, when result.resultCode is 0,
 * hand the reply's data object to its own model: MyDiaryModel, AllDiaryModel, ClazzDiaryModel,
 * LessionDetailModel or AnnounceModel. Every outcome goes to the inherited notifyUpdate with a
 * success code and the parsed resultCode, or with an error code and the VolleyError.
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
import com.lanroro.mobile.chinababy.model.AllDiaryModel;
import com.lanroro.mobile.chinababy.model.AnnounceModel;
import com.lanroro.mobile.chinababy.model.ClazzDiaryModel;
import com.lanroro.mobile.chinababy.model.LessionDetailModel;
import com.lanroro.mobile.chinababy.model.MyDiaryModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishHttpHelper extends HttpHelper {
	/**
	 * Each request has a success and an error code. The success code is always paired with
	 * resultCode, which is -1 when the reply could not be read.
	 */
	public static final int PUBLISH_DIARY_SUCCSE = 301;
	public static final int PUBLISH_DIARY_ERROE = 302;
	public static final int REQ_MY_SUCCSE = 303;
	public static final int REQ_MY_ERROE = 304;
	public static final int REQ_ALL_SUCCSE = 305;
	public static final int REQ_ALL_ERROE = 306;

	public static final int REQ_XIAOYUAN_SUCCSE = 307;
	public static final int REQ_XIAOYUAN_ERROE = 308;

	public static final int REQ_CLAZZ_LIST_SUCCSE = 309;
	public static final int REQ_CLAZZ_LIST_ERROE = 310;

	public static final int REQ_CLAZZ_DETAIL_SUCCSE = 311;
	public static final int REQ_CLAZZ_DETAIL_ERROE = 312;

	public static final int DELETE_SUCCSE = 313;
	public static final int DELETE_ERROE = 314;

	private static final String Tag = "PublishHttpHelper";
	private static PublishHttpHelper instance;

	/**
	 * Creates the helper on first use and returns that same object afterwards. Screens use it to
	 * start each request.
	 */
	public static PublishHttpHelper getInstance() {
		if (instance == null) {
			instance = new PublishHttpHelper();
		}
		return instance;

	}

	/**
	 * 发布作业
	 * 
	 * @param diaryPic
	 *            图片地址
	 * @param diaryContent
	 * @param kidId
	 *            宝宝id
	 */
	public void publishDiary(String diaryPic, String diaryContent, String kidId) {
		final HashMap<String, String> paramMap = new HashMap<String, String>();

		// kidId is already a String. The "" + prefix only matters for nulls, which become the text
		// "null" in the form body.
		paramMap.put("diaryPic", "" + diaryPic);
		paramMap.put("diaryContent", "" + diaryContent);
		paramMap.put("kidId", "" + kidId);
		paramMap.put("token", "" + Account.getInstance().token);
		// 请求路径
		String path = Config.APP_BASE_URL + "/diary/diary";
		// 日志中不输出token
		HashMap<String, String> logParams = new HashMap<String, String>(paramMap);
		// Removing the token from a copy keeps it in paramMap, which getParams still sends.
		// Removing it from paramMap itself would drop the token from the POST body.
		logParams.remove("token");
		Log.d(Tag, "paramMap" + logParams);
		// A POST to the diary endpoint. Its fields travel in the body through getParams, not in
		// the URL.
		HttpUtils.getInstance().getQueue().add(new StringRequest(
				Method.POST, path, new Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.d(Tag, "publishDiary" + response);

						JSONObject obj;
						int resultCode = -1;
						try {
							obj = new JSONObject(response);
							if (obj != null) {
								JSONObject result = obj
										.getJSONObject("result");
								if (result != null) {
									// Only the status is read. No model changes after publishing,
									// so a list has to be fetched again to show the new diary.
									resultCode = result.getInt("resultCode");

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sent even when resultCode is non-zero or -1. Receivers decide success
						// from the code value.
						notifyUpdate(
								PublishHttpHelper.PUBLISH_DIARY_SUCCSE,
								resultCode);

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						notifyUpdate(
								PublishHttpHelper.PUBLISH_DIARY_ERROE, error);
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return paramMap;
			}
		});
	}

	/**
	 * 班级作业详情
	 * 
	 */
	public void getLossionDetailList(final int clazzId) {
		// clazzId is sent as the id query parameter of the class-mission detail endpoint. It is
		// final but not used by the listener.
		final HashMap<String, String> paramMap = new HashMap<String, String>();
		// 请求路径
		String path = Config.APP_BASE_URL + "/personal/kidClassMissionDetail"
				+ "?token=" + Account.getInstance().token 
				+"&id="+clazzId;
		// The logged URL leaves out the token parameter that the real request path carries.
		Log.e("yqy", Config.APP_BASE_URL + "/personal/kidClassMissionDetail?id=" + clazzId);
		HttpUtils.getInstance().getQueue()
				.add(new StringRequest(Method.GET, path,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {

								Log.d(Tag, "getLossionDetailList" + response);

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
												
												// The whole data object is handed to
												// LessionDetailModel, which replaces the previous
												// detail for any class.
												LessionDetailModel.getInstence().setData(data);

											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								notifyUpdate(REQ_CLAZZ_DETAIL_SUCCSE,
										resultCode);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								notifyUpdate(REQ_CLAZZ_DETAIL_ERROE, error);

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
	 * 获取我的作业
	 * 
	 */
	public void getMyList(int pageNo) {
		final HashMap<String, String> paramMap = new HashMap<String, String>();
		// 请求路径
		String path = Config.APP_BASE_URL + "/diary/list" + "?token="
				+ Account.getInstance().token + "&isMine=1&pageNo=" + pageNo;
		Log.e("yqy", Config.APP_BASE_URL + "/diary/list?isMine=1&pageNo=" + pageNo);
		HttpUtils.getInstance().getQueue()
				.add(new StringRequest(Method.GET, path,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {

								Log.d(Tag, "getMyList" + response);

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
												
												// Runs only for resultCode 0. A missing data object
												// throws after resultCode is set, so the receiver
												// can get 0 with the model unchanged.
												MyDiaryModel.getInstence().setData(data);

											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								notifyUpdate(REQ_MY_SUCCSE,
										resultCode);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								notifyUpdate(REQ_MY_ERROE, error);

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
	 * 班级作业
	 * 
	 */
	public void getClazzDiaryList(int pageNo,int kidId) {
		final HashMap<String, String> paramMap = new HashMap<String, String>();
		// 请求路径
		String path = Config.APP_BASE_URL + "/personal/kidClassMissions" + "?token="
				+ Account.getInstance().token + "&isMine=1&pageNo=" + pageNo+"&kidId="+kidId;
		Log.e("yqy", Config.APP_BASE_URL + "/personal/kidClassMissions?isMine=1&pageNo=" + pageNo + "&kidId=" + kidId);
		HttpUtils.getInstance().getQueue()
				.add(new StringRequest(Method.GET, path,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {

								Log.d(Tag, "getClazzList" + response);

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
												
												// The data object from any page number goes to the
												// model as it is. Nothing is compared with a current
												// page here, unlike the message list.
												ClazzDiaryModel.getInstence().setData(data);

											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								notifyUpdate(REQ_CLAZZ_LIST_SUCCSE,
										resultCode);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								notifyUpdate(REQ_CLAZZ_LIST_ERROE, error);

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
	 * 获取全部动态
	 */
	public void getAllList(int pageNo) {
		final HashMap<String, String> paramMap = new HashMap<String, String>();
		// 请求路径
		String path = Config.APP_BASE_URL + "/diary/list" + "?token="
				+ Account.getInstance().token + "&isMine=0&pageNo=" + pageNo;
		Log.e("yqy", Config.APP_BASE_URL + "/diary/list?isMine=0&pageNo=" + pageNo);
		HttpUtils.getInstance().getQueue()
				.add(new StringRequest(Method.GET, path,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {

								Log.d(Tag, "getAllList" + response);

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
												
												// Only AllDiaryModel is updated, so my-diary and
												// class lists keep their own separate state.
												AllDiaryModel.getInstence().setData(data);

											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								notifyUpdate(REQ_ALL_SUCCSE,
										resultCode);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								notifyUpdate(REQ_ALL_ERROE, error);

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
	 * 获取校园公告
	 */
	public void getAnnounce(int pageNo) {
		final HashMap<String, String> paramMap = new HashMap<String, String>();
		// 请求路径
		String path = Config.APP_BASE_URL + "/diary/announce" + "?token="
				+ Account.getInstance().token + "&pageNo=" + pageNo;
		HttpUtils.getInstance().getQueue()
				.add(new StringRequest(Method.GET, path,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {

								Log.d(Tag, "getAnnounce" + response);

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
											
												// AnnounceModel receives the data object only when
												// resultCode is 0. Failures leave the earlier
												// announcements in place.
												AnnounceModel.getInstence().setData(data);
												

											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// REQ_XIAOYUAN_SUCCSE is the code paired with announcements.
								// Receivers should match it to this call rather than to the diary
								// lists.
								notifyUpdate(REQ_XIAOYUAN_SUCCSE,
										resultCode);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								notifyUpdate(REQ_XIAOYUAN_ERROE, error);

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
	 * 删除作业
	 * 
	 */
	public void deletDiary(int diaryId) {
		final HashMap<String, String> paramMap = new HashMap<String, String>();
		// 请求路径
		String path = Config.APP_BASE_URL + "/diary/diary" + "?diaryId="
				+ diaryId + "&token=" + Account.getInstance().token;
		Log.d(Tag, "diaryId=" + diaryId);
		HttpUtils.getInstance().getQueue()
				.add(new StringRequest(Method.DELETE, path,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {

								Log.d(Tag, "deletDiary" + response);

								JSONObject obj;
								int resultCode = -1;
								try {
									obj = new JSONObject(response);
									if (obj != null) {
										JSONObject result = obj
												.getJSONObject("result");
										if (result != null) {
											// Only the status is read. No local model drops the
											// deleted diary, so lists need a reload to reflect it.
											resultCode = result
													.getInt("resultCode");
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								notifyUpdate(DELETE_SUCCSE,
										resultCode);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Unlike the other error paths, this one logs the VolleyError
								// before passing it to notifyUpdate with DELETE_ERROE.
								Log.d(Tag, "onErrorResponse" + error);
								notifyUpdate(DELETE_ERROE, error);

							}

						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// Returns the empty map, since every parameter for this request is already
						// in the URL.
						return paramMap;
					}
				});

	}
}
