/*
 * Shows modal dialogs and sends POST requests to the app's PHP endpoints, all through one stored
 * Context, and copies results into the shared user state in AppData. Every network method follows
 * the same path. It reads the stored user id, builds a parameter map that also carries the device
 * language and the web key, wraps it in a CustomRequest and adds it to the AppController request
 * queue. Its listener acts only when the response's "Error" field equals "None". Some calls chain:
 * the data-download dialog triggers the mail request, whose success opens a confirmation dialog,
 * and TriggerDialogId falls back to CreateDialogId with an id from getRandomString. The remaining
 * methods launch the streaming or report screens, or prompt once to open a protected-apps settings
 * screen.
 */
package com.selvidex.belgium.core.misc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.ReportAndBlockActivity;
import com.selvidex.belgium.core.activities.StreamingGoLiveBeta;
import com.selvidex.belgium.librairies.toasty.Toasty;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-call state besides the context, so one instance can serve many calls; each method
 * builds its own dialog or request from scratch.
 */
public class GeneralFunctions {
	private final int hostRequestCode = 104;
	/**
	 * Used to build every dialog, read SharedPreferences, resolve strings and start activities.
	 * Dialogs built from it can only be shown when it is an Activity context, since a window needs
	 * an activity token.
	 */
	Context context;

	public GeneralFunctions(Context context) {
		this.context = context;
	}

	/**
	 * Posts the dialog work to the main looper so a caller on a billing or worker thread can still
	 * build views. The dialog therefore appears after this method returns, not during it.
	 */
	public void showErrorPurchaseDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(context, R.style.AppTheme);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#90000000")));
				dialog.setContentView(R.layout.dialog_my_information);

				Button btn_download = dialog.findViewById(R.id.btn_download);
				TextView text_midle = dialog.findViewById(R.id.text_midle);
				text_midle.setText(R.string.error_purchase);
				btn_download.setText(R.string.answer_ok);
				// Hiding the close control leaves the OK button, or the back key, as the only way
				// to dismiss this error dialog.
				dialog.findViewById(R.id.close_dialog).setVisibility(View.GONE);
				btn_download.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});
	}

	/**
	 * Uses the layout's default texts. The download button starts the mail request and closes the
	 * dialog at once, without waiting. The outcome is reported later, either by the
	 * PersonalDataSend dialog or by an error toast from SendPersonalDataByMail.
	 */
	public void showDownloadDataDialog() {
		final Dialog dialog = new Dialog(context, R.style.AppTheme);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#90000000")));
		dialog.setContentView(R.layout.dialog_my_information);

		Button btn_download = dialog.findViewById(R.id.btn_download);
		TextView close_dialog = dialog
				.findViewById(R.id.close_dialog);
		close_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The request is only enqueued here, so dismissing right after is fine: the
				// response listener does not depend on this dialog still being open.
				SendPersonalDataByMail();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Confirmation shown after the server accepted the personal-data request. It reuses the same
	 * information layout and swaps the message and button text. The close control is hidden so the
	 * single button closes it.
	 */
	public void PersonalDataSend() {
		final Dialog dialog = new Dialog(context, R.style.AppTheme);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#90000000")));
		dialog.setContentView(R.layout.dialog_my_information);

		Button btn_download = dialog.findViewById(R.id.btn_download);
		TextView close_dialog = dialog
				.findViewById(R.id.close_dialog);
		TextView text_midle = dialog.findViewById(R.id.text_midle);
		text_midle.setText(R.string.mail_send_inf_data);
		btn_download.setText(R.string.btn_close);
		close_dialog.setVisibility(View.GONE);
		btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void SendPersonalDataByMail() {
		// Asks the server to mail the user's personal data. On success it opens the
		// PersonalDataSend confirmation; on any other "Error" value it shows that value as a
		// toast.
		String URL = AppData.api + "send_personal_data.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		// Falls back to "0" when no user id has been stored yet, so the request is still sent with
		// that id. Every network method below reads the id the same way.
		final String user_id = sp.getString(AppData.sp_user_id, "0");
		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		// getLanguage gives the bare ISO language code, for example "fr" on a French device, with
		// no country part.
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL , params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject response) {
				try {
					// If "Error" is absent, getString throws JSONException, which is caught and
					// logged, so neither the dialog nor the toast appears.
					String error = response.getString("Error");
					if (error.equals("None")) {
						PersonalDataSend();
					} else {
						Toasty.error(context, error, Toast.LENGTH_SHORT, true).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		// Requests run asynchronously through the AppController queue; this method returns before
		// any response arrives.
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Records that the stored user glanced at the profile glancer_id. The listener reads the
	 * "Error" field but changes no local state whatever it holds.
	 */
	public void Glance(final String glancer_id) {
		String URL = AppData.api + "set_glances.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");
		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("glancer_id", glancer_id);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL , params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject response) {
				try {
					response.getString("Error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * details must be non-null: its orderId and purchaseToken are read while the parameters are
	 * built, before the request exists, so null throws in the caller. days and productid are sent
	 * as given.
	 */
	public void Become_Premium(final String days, TransactionDetails details, String productid) {
		String URL = AppData.api + "update_vip.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");

		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("days", days);
		params.put("productId", productid);
		params.put("orderId", details.orderId);
		params.put("purchaseToken", details.purchaseToken);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL , params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {
						JSONObject object = response.getJSONObject("Responsedata");
						// The expiration is read before any flag is set, so a missing
						// "vip_expiration" field throws first and leaves all three user-data
						// values untouched rather than half-updated.
						Long vip_expiration = object.getLong("vip_expiration");
						AppData.getUserData().setVip("1");
						AppData.getUserData().setFree_vip("1");
						AppData.getUserData().setVip_expiration(vip_expiration);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Reports a purchased credit pack with its type, product and purchase details. On success the
	 * local credit total is replaced by the server's figure, not incremented by credit.
	 */
	public void Plus_Credit(String credit, String type, TransactionDetails details, String productid) {
		String URL = AppData.api + "plus_credit.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");

		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("credit", credit);
		params.put("type", type);
		params.put("productId", productid);
		params.put("orderId", details.orderId);
		params.put("purchaseToken", details.purchaseToken);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL, params ,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);

			}
			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {
						JSONObject object = response.getJSONObject("Responsedata");
						// The server's total arrives as a string, for example "150", and is stored
						// as 150, overwriting the previous local total.
						String total = object.getString("daily_login_credit");
						AppData.setTotalCreitd(Integer.valueOf(total));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Reports a purchase of the likers feature. On success it only flips the local feature_likes
	 * flag to "1"; days is sent to the server and is not kept locally.
	 */
	public void Unlock_Likers_Feature(final String days, TransactionDetails details, String productid) {
		String URL = AppData.api + "update_feature_likers.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");

		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("days", days);
		params.put("productId", productid);
		params.put("orderId", details.orderId);
		params.put("purchaseToken", details.purchaseToken);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);

			}
			public void handleResponse(JSONObject response) {
				try {
					if (response.getString("Error").equals("None")) {
						AppData.getUserData().setFeature_likes("1");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Same flow as Unlock_Likers_Feature for the visitors feature. On success the local
	 * feature_visit flag becomes "1".
	 */
	public void Unlock_Visitors_Feature(final String days,TransactionDetails details, String productid) {
		String URL = AppData.api + "update_feature_visitors.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");
		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("days", days);
		params.put("productId", productid);
		params.put("orderId", details.orderId);
		params.put("purchaseToken", details.purchaseToken);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL , params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);

			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {
						JSONObject object = response.getJSONObject("Responsedata");
						AppData.getUserData().setFeature_visit("1");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Spends credit for a caller-chosen amount and type label. url is sent as the gift_picture
	 * field. The returned total replaces the local credit count, as in Plus_Credit.
	 */
	public void Minus_Credit_All( String type, String credit, String url ) {
		String URL = AppData.api + "minus_credit_all.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");
		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("credit", credit);
		params.put("gift_picture", url);
		params.put("type", type);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleMinusCreditAllResponse(response);

			}

			public void handleMinusCreditAllResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {
						JSONObject object = response.getJSONObject("Responsedata");
						String total = object.getString("daily_login_credit");
						AppData.setTotalCreitd(Integer.valueOf(total));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Spends the fixed profile-unlock cost from AppData.cost_unlock_profil instead of a caller
	 * amount. The server's new total then replaces the local one.
	 */
	public void Minus_Credit(final String name, final String url ) {
		String URL = AppData.api + "minus_credit.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");

		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("gift_picture",url);
		params.put("credit", String.valueOf(AppData.cost_unlock_profil));
		// The type label embeds the unlocked user's name, for example name "sam" gives "Profile
		// Unlocked : sam".
		params.put("type", "Profile Unlocked : " + name);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);

			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {
						JSONObject object = response.getJSONObject("Responsedata");
						String total = object.getString("daily_login_credit");
						AppData.setTotalCreitd(Integer.valueOf(total));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error1) {

			}
		});
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Full-screen photo viewer for url. Its block control opens the report screen for userId, and
	 * its back image closes the viewer.
	 */
	public void ShowUserPhotoDialog(String url, final String userId) {
		final Dialog dialog = new Dialog(context ,R.style.AppTheme);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		// The window animation is set through the window attributes before the dialog is shown, so
		// the style applies when it opens and closes.
		wmlp.windowAnimations = R.style.dialog_animation;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
		dialog.setContentView(R.layout.dialog_show_photo2);

		final ImageView imgView = dialog.findViewById(R.id.imgView);
		ImageView img_back = dialog.findViewById(R.id.img_back);
		TextView block = dialog.findViewById(R.id.block);

		block.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts the report screen on top of the viewer; the photo dialog is not dismissed
				// and is still there when the user returns.
				Intent reportAndBlock = new Intent(context, ReportAndBlockActivity.class);
				reportAndBlock.putExtra("u_id", userId);
				context.startActivity(reportAndBlock);
			}
		});

		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Glide loads the image asynchronously, so the dialog opens first and the picture appears
		// once it has loaded.
		Glide.with(context)
				.load(url)
				.into(imgView);
		dialog.show();
	}

	/**
	 * Saves the preferred age range. The local start and end values are copied into user data only
	 * after the server returns "None", so a rejected update keeps the old range.
	 */
	public void Update_Looking_Age(final String age_start, final String age_end) {
		String URL = AppData.api + "update_looking_age.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");
		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("looking_age_start", age_start);
		params.put("looking_age_end", age_end);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL , params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);

			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {
						JSONObject object = response.getJSONObject("Responsedata");
						AppData.getUserData().setLooking_age_start(age_start);
						AppData.getUserData().setLooking_age_end(age_end);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Converts a displayed gender label into the numeric id the server expects before sending it.
	 * On success that id is stored as the local looking-gender value.
	 */
	public void Update_Looking_Gender(String gender) {
		String URL = AppData.api + "update_looking_gender.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");

		// Matches against localized strings: the inter_male label gives "1", inter_female "2" and
		// both_interested "3". Any other text is sent unchanged.
		if (gender.equals(context.getString(R.string.inter_male))) {
			gender = "1";
		} else if (gender.equals(context.getString(R.string.inter_female))) {
			gender = "2";
		} else if (gender.equals(context.getString(R.string.both_interested))) {
			gender = "3";
		}
		// gender is reassigned above, so it is not effectively final. This final copy is what the
		// anonymous listener can capture.
		final String gender_id = gender;

		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("looking_gender", gender_id);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);

			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {
						JSONObject object = response.getJSONObject("Responsedata");
						AppData.getUserData().setLooking_gender(gender_id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Converts an interest label into its id: friendship gives "1", flirt "2", romance "3" and
	 * relation "4"; unmatched text passes through. No local state is updated after the response.
	 */
	public void Update_InterestedIn(String interests) {
		String URL = AppData.api + "update_interests.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");
		if (interests.equals(context.getString(R.string.look_friendship))) {
			// look_friendship
			interests = "1";
		} else if (interests.equals(context.getString(R.string.look_flirt))) {
			// look_flirt
			interests = "2";
		} else if (interests.equals(context.getString(R.string.look_romance))) {
			//look_romance
			interests = "3";
		} else if (interests.equals(context.getString(R.string.look_relation))) {
			//look_relation
			interests = "4";
		}

		// Final copy of the reassigned parameter so the listener could capture it, as in
		// Update_Looking_Gender.
		final String interests_id = interests;

		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("interests", interests_id);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL , params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);

			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {
						JSONObject object = response.getJSONObject("Responsedata");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Sets the radar privacy option through the privacy_config endpoint with action "EDT_RADAR".
	 * status is expected as a numeric string.
	 */
	public void setradar(final String status) {
		String URL = AppData.api + "privacy_config.php";
		SharedPreferences sp = this.context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");
		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("status", status);
		params.put("action", "EDT_RADAR");
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject response) {

				try {
					String error = response.getString("Error");

					if (error.equals("None")) {
						// The local radar value is written only after the server accepts, so it
						// mirrors what the server stored; for example status "1" becomes
						// setRadar(1).
						AppData.setRadar(Integer.parseInt(status));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		// In Volley a retry grows the timeout by itself times the multiplier. So the first attempt
		// waits 15 s and the single retry waits 30 s before the request fails.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
				1,
				1.0f));
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Reuses the VIP success layout to confirm an email change. Its one button only dismisses the
	 * dialog.
	 */
	public void showSuccessUpdateMail() {
		final Dialog dialog = new Dialog(context ,R.style.AppTheme);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
		dialog.setContentView(R.layout.dialog_succesfull_vip);

		TextView text_first = dialog.findViewById(R.id.text_first);
		TextView text_midle = dialog.findViewById(R.id.text_midle);
		Button btn_credits = dialog.findViewById(R.id.btn_credits);

		// These texts are string literals, not resources, so they appear in English whatever the
		// device locale.
		text_first.setText("You changed your email.");
		text_midle.setText("Your email address is successfully changed. You need to confirm your new email address by clicking the activation link we have send you by email. (Please verify also in your spam folder...)");
		btn_credits.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Fetches the user's privacy settings. Only "activate_radar" is taken from the response,
	 * parsed to an int and stored through AppData.setRadar.
	 */
	public void getNoti() {
		String URL = AppData.api + "privacy_get.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");
		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL, params,  new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");

					if (error.equals("None")) {
						JSONObject object = response.getJSONObject("Responsedata");
						AppData.setRadar(Integer.parseInt(object.getString("activate_radar")));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
				1,
				1.0f));
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Fetches the user's current credit total. Note that the response key here is "total daily
	 * credit", with spaces, while the purchase and spending calls read "daily_login_credit".
	 */
	public void getCredit() {
		String URL = AppData.api + "daily_credit_total.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");
		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);

			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {

						JSONObject object = response.getJSONObject("Responsedata");
						String total = object.getString("total daily credit");
						AppData.setTotalCreitd(Integer.valueOf(total));

					} else {
						AppData.setChat(0);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
				1,
				1.0f));
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Reads how many chats the user has left. Any "Error" value other than "None" sets the local
	 * chat count to 0, so the user is treated as having none.
	 */
	public void getChat() {
		String URL = AppData.api + "chat_limit_check.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");
		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL , params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);

			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {
						JSONObject object = response.getJSONObject("Responsedata");
						String chatLimit = object.getString("chat_limit");
						AppData.setChat(Integer.valueOf(chatLimit));

					} else {
						AppData.setChat(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
				1,
				1.0f));
		AppController.getInstance().addToRequestQueue(jsObjRequest);

	}

	/**
	 * Calls the chat-limit decrement endpoint and stores the chat_limit value the server returns.
	 * A non-"None" answer leaves the local count as it was.
	 */
	public void setChat() {
		String URL = AppData.api + "chat_limit_minus.php";
		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");
		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, URL , params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);

			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {
						JSONObject object = response.getJSONObject("Responsedata");
						String chatLimit = object.getString("chat_limit");
						AppData.setChat(Integer.valueOf(chatLimit));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		AppController.getInstance().addToRequestQueue(jsObjRequest);

	}

	/**
	 * Sends the current coordinates and city. After success the three values are cached in the
	 * separate location preferences file.
	 */
	public void updateLocation(final String Latitude, final String Longitude, final String hometown) {
		String URL = AppData.api + "update_user_location.php";

		SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
		final String user_id = sp.getString(AppData.sp_user_id, "0");
		Map<String, String> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("latitude", Latitude);
		params.put("longitude", Longitude);
		params.put("tempcity", hometown);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST ,URL , params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {

						// This local sp shadows the outer one and opens a different file,
						// sp_user_location rather than sp_user_info.
						SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_location, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// The cache is written only when all three values are non-null, so the
						// three keys are always updated together and never left partly changed.
						if (hometown != null) {
							if (Latitude != null) {
								if (Longitude != null) {
									editor.putString("CURRENT_HOMETOWN",hometown );
									editor.putString("CURRENT_LATITUDE", Latitude);
									editor.putString("CURRENT_LONGITUDE", Longitude);
									// commit writes to disk synchronously before returning, unlike
									// apply, which the protected-apps prompt below uses.
									editor.commit();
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
			public void onErrorResponse(VolleyError error ) {
			}
		});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
				1,
				1.0f));
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Registers dialogId for the given user and chat. Unlike the other calls it takes the user id
	 * from the caller, not from preferences. dialogId becomes AppData's temp dialog id only after
	 * the server accepts it.
	 */
	public void CreateDialogId( final String dialogId, final String userId, final String chatId) {
		String URL = AppData.api + "create_dialog_id.php";
		Map<String, String> params = new HashMap<>();
		params.put("dialog_id", dialogId);
		params.put("user_id", userId);
		params.put("chat_id", chatId);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST ,URL , params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {
						AppData.setTempDialogId(dialogId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error ) {
			}
		});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
				1,
				1.0f));
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Asks the server for the dialog id of a chat. A returned "0" means none exists, so a new
	 * 20-character id is generated and registered through CreateDialogId. Any other value is
	 * stored as the temp dialog id at once.
	 */
	public void TriggerDialogId( final String userId, final String chatId) {
		String URL = AppData.api + "trigger_dialog_id.php";
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("chat_id", chatId);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST ,URL , params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject response) {
				try {
					String error = response.getString("Error");
					if (error.equals("None")) {
						JSONObject object = response.getJSONObject("Responsedata");
						String dialogId = object.getString("dialogId");
						if (dialogId.equals("0")) {
							String newDialogId = getRandomString(20);
							// The user id passed on comes from AppData's user data, not from this
							// method's userId argument. The temp dialog id is set later, in
							// CreateDialogId's listener.
							CreateDialogId(newDialogId, String.valueOf(AppData.getUserData().getUser_id()), String.valueOf(chatId));
						} else {
							AppData.setTempDialogId(dialogId);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error ) {
			}
		});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
				1,
				1.0f));
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Shows at most one prompt per install to open the protected-apps settings. The choice is
	 * remembered in the "ProtectedApps" preferences under the skip flag.
	 */
	public void ifHuaweiAlert() {
		final String SHARED_PREFERENCE_NAME = "ProtectedApps";
		final String SKIP_PROTECTED_APPS_MESSAGE = "skipProtectedAppsMessage";
		final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		boolean skipMessage = preferences.getBoolean(SKIP_PROTECTED_APPS_MESSAGE, false);

		// Once the flag is true this method does nothing, so it can be called on every launch.
		if (!skipMessage) {
			final SharedPreferences.Editor editor = preferences.edit();
			Intent intent = new Intent();
			intent.setClassName("com.huawei.systemmanager",
					"com.huawei.systemmanager.optimize.process.ProtectActivity");

			// The prompt appears only if some activity answers this explicit component intent;
			// otherwise the else branch sets the flag so the check is not repeated.
			if (canResolveIntent(intent)) {
				final Dialog dialog = new Dialog(context, R.style.AppTheme);
				// Closing with back or an outside touch sets no flag, so the prompt returns on the
				// next call. Only the two buttons set it.
				dialog.setCancelable(true);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
				dialog.setContentView(R.layout.dialog_request_permissions);

				ImageView permission_image = dialog.findViewById(R.id.permissio_image);
				TextView permission_title = dialog.findViewById(R.id.permission_title);
				TextView permission_description = dialog.findViewById(R.id.permission_description);
				TextView skipButton = dialog.findViewById(R.id.skipButton);
				Button permission_authorize = dialog.findViewById(R.id.permission_authorize);

				skipButton.setVisibility(View.VISIBLE);
				permission_image.setImageResource(R.drawable.dialog_push);
				permission_title.setText(R.string.huawei_protect);
				// The procc_app string is a format pattern that receives the app name as its
				// argument.
				permission_description.setText(String.format(context.getString(R.string.procc_app), context.getString(R.string.app_name)));
				permission_authorize.setText(R.string.proc_app);
				permission_authorize.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The settings screen is launched before the flag is saved and the dialog
						// closed. A failed launch is swallowed inside openProtectedAppsSettings,
						// so the flag is still set.
						openProtectedAppsSettings();
						editor.putBoolean(SKIP_PROTECTED_APPS_MESSAGE, true);
						editor.apply();
						dialog.dismiss();
					}
				});

				skipButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						editor.putBoolean(SKIP_PROTECTED_APPS_MESSAGE, true);
						editor.apply();
						dialog.dismiss();
					}
				});

				dialog.show();
			} else {
				// No matching activity: the flag is set without showing anything, so later calls
				// skip straight past.
				editor.putBoolean(SKIP_PROTECTED_APPS_MESSAGE, true);
				editor.apply();
			}
		}
	}

	/**
	 * Returns true when at least one activity matches the intent with MATCH_DEFAULT_ONLY; an empty
	 * result list gives false.
	 */
	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		return resolveInfo.size() > 0;
	}

	/**
	 * Starts the protected-apps activity through an "am start" shell command. The IOException from
	 * exec is ignored, and the started process is neither awaited nor checked.
	 */
	private void openProtectedAppsSettings() {
		try {
			String cmd;
			// From API 17 on, the command names the current user through "--user" with the serial
			// number from getUserSerialNumber.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user " + getUserSerialNumber();
			} else {
				cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
			}
			Runtime.getRuntime().exec(cmd);
		} catch (IOException ignored) {
		}
	}

	// Serial number of the current user via reflection, or an empty string when unavailable
	private String getUserSerialNumber() {
		Object userManager = context.getSystemService(Context.USER_SERVICE);

		if (userManager == null) {
			return "";
		}
		try {
			// myUserHandle is looked up and called through reflection. Because it is static, the
			// object passed to invoke is ignored.
			Object userHandle = android.os.Process.class
					.getMethod("myUserHandle")
					.invoke(android.os.Process.class);
			// The lookup uses the handle's runtime class as the parameter type, so it finds
			// getSerialNumberForUser only when that class matches the declared parameter exactly.
			Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", userHandle.getClass());

			// The reflective call returns an Object, which is cast to Long; a null result falls
			// through to the empty-string return below.
			Long userSerialLong = (Long) getSerialNumberForUser.invoke(
					userManager, userHandle);

			if (userSerialLong != null) {
				return String.valueOf(userSerialLong);
			}
			return "";
		} catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
			return "";
		}
	}

	/**
	 * Opens the streaming screen for the current user as the host, filling its extras from
	 * AppData's user data. key becomes the room's secret id.
	 */
	public void forwardToLiveRoom(int C_Role, String key) {

		String UserName = AppData.getUserData().getUsername();
		String city = AppData.getUserData().getHometown();
		String age = AppData.getUserData().getAge();
		String profile_image = AppData.getUserData().getProfile_image();

		Intent start_streaming = new Intent(context, StreamingGoLiveBeta.class);
		start_streaming.putExtra("C_Role", C_Role);
		// The extra keys here match those in forwardAsAudiencer, so StreamingGoLiveBeta reads one
		// set of keys whichever role starts it.
		start_streaming.putExtra("ecHANEL", UserName);
		start_streaming.putExtra("LIVE_ROOM_CITY_NAME" ,  city);
		start_streaming.putExtra("LIVE_ROOM_USER_AGE" , age);
		start_streaming.putExtra("LIVE_ROOM_USER_IMG" , profile_image);
		start_streaming.putExtra("LIVE_SECRET_KEY_ID" ,   key);
		// The host's own room is always marked as not already a favourite, with "0".
		start_streaming.putExtra("IS_ALREADY_IN_FAV" ,   "0");
		context.startActivity(start_streaming);
	}

	/**
	 * Opens the streaming screen as a viewer of another user's room. Every extra comes from the
	 * caller, including the favourite flag, which is passed through as given.
	 */
	public void forwardAsAudiencer(int C_Role, String user_token, String city,
								   String age, String user_image, String secred_room_id , String favorite) {

		Intent start_streaming = new Intent(context, StreamingGoLiveBeta.class);
		start_streaming.putExtra("C_Role", C_Role);
		start_streaming.putExtra("ecHANEL", user_token);
		start_streaming.putExtra("LIVE_ROOM_CITY_NAME" ,  city);
		start_streaming.putExtra("LIVE_ROOM_USER_AGE" , age);
		start_streaming.putExtra("LIVE_ROOM_USER_IMG" , user_image);
		start_streaming.putExtra("LIVE_SECRET_KEY_ID" ,   secred_room_id);
		start_streaming.putExtra("IS_ALREADY_IN_FAV" ,   favorite);
		context.startActivity(start_streaming);
	}

	/**
	 * Builds an id of length characters drawn uniformly from 36 symbols, ten digits then 26
	 * lowercase letters, using SecureRandom. For example, length = 20 gives 36^20 possible ids,
	 * roughly 1.3e31. length = 0 returns an empty string, and a negative length makes the
	 * StringBuilder constructor throw NegativeArraySizeException.
	 */
	public String getRandomString(int length) {
		Random random = new SecureRandom();
		String letters = "0123456789qwertyuiopasdfghjklzxcvbnm";

		StringBuilder id = new StringBuilder(length);
		for (int j = 0; j < length; j++)
		{
			// nextInt(36) returns an index from 0 to 35, so each position picks one of the 36
			// characters with equal chance.
			id.append(letters.charAt(random.nextInt(letters.length())));
		}

		return id.toString();
	}
}
