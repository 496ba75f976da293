/*
 * Profile menu screen: it shows the user's name, age with hometown and photo from AppData, loads
 * like, visit and match counters from the server, and lets the user rename themselves.
 * onCreateView binds each menu entry to an activity launch and calls refreshProfile. onResume
 * calls refreshProfile again, so every return to the foreground re-reads the cached profile and,
 * when the network state flag says connected, posts a new counter request through the Volley
 * queue. Tapping the username opens showChangeUsernameDialog, which checks the input and hands it
 * to updateUsername. On a "None" error field the server call updates the label and the cached
 * UserData. The two onAttach overloads store the host activity and, if the host implements the
 * interface, a listener.
 */
package com.selvidex.belgium.core.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.BlockUserActivity;
import com.selvidex.belgium.core.activities.CreditsActivity;
import com.selvidex.belgium.core.activities.DatingActivity;
import com.selvidex.belgium.core.activities.NewsActivity;
import com.selvidex.belgium.core.activities.NewsFragment;
import com.selvidex.belgium.core.activities.PaidPremiumActivity;
import com.selvidex.belgium.core.activities.ProfileProFragment;
import com.selvidex.belgium.core.activities.SettingActivity;
import com.selvidex.belgium.core.activities.VerifyProfileActivity;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.objects.UserData;
import com.selvidex.belgium.librairies.toasty.Toasty;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfileMainBis extends Fragment {
    /**
     * Set only when the host implements the interface and cleared in onDetach, so it is null
     * otherwise.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Shown in onCreateView and dismissed in refreshProfile on both the offline path and the
     * online path.
     */
    ProgressDialog  progressDialog;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Assigned in onAttach(Activity). The host must be a FragmentActivity or that cast throws
     * ClassCastException.
     */
    private FragmentActivity activity;
    private CircleImageView profileImage;
    private ImageView editButton;
    private  TextView usernameText;
    private TextView age;
    private TextView vistorTxt, matchTxt, likeTxt;
    private TextView proButton, noproButton, blackButton, vipButton, verifyButton, settingButton, newsButton, creditsTxt;
    private String verfiStatus;
    /**
     * Each divider is shown or hidden together with its menu entry.
     */
    private View verifyDivider, newsDivider;

    @Override
    public void onAttach(Activity activity) {
        // On newer platform levels, the framework's onAttach(Context), reached through super in
        // the overload below, calls this overload with the host activity.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    public FragmentProfileMainBis() {
        // Required empty public constructor
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentProfileMainBis.
     */
    public static FragmentProfileMainBis newInstance(String param1, String param2) {
        FragmentProfileMainBis fragment = new FragmentProfileMainBis();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments (constructor used directly), both parameter fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_profile_migo, container, false);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.dialog_loading_page));
        progressDialog.setCancelable(false);
        // Not cancelable, so it stays up until refreshProfile dismisses it.
        progressDialog.show();


        profileImage = view.findViewById(R.id.photopro);
        editButton = view.findViewById(R.id.edtProfil);
        usernameText= view.findViewById(R.id.user_name);
        age = view.findViewById(R.id.user_location);
        vistorTxt = view.findViewById(R.id.vistor_nr);
        likeTxt = view.findViewById(R.id.like_nr);
        matchTxt= view.findViewById(R.id.match_nr);

        proButton = view.findViewById(R.id.first_menu);
        noproButton= view.findViewById(R.id.second_menu);
        blackButton= view.findViewById(R.id.menu_black);
        verifyButton= view.findViewById(R.id.menu_verify);
        newsButton= view.findViewById(R.id.news_menu);
        vipButton= view.findViewById(R.id.menu_vip);
        creditsTxt= view.findViewById(R.id.menu_credits);
        settingButton= view.findViewById(R.id.menu_sett);
        verifyDivider= view.findViewById(R.id.view4);
        newsDivider= view.findViewById(R.id.view11);

        // The news entry and its divider are forced visible whatever the layout declares.
        newsButton.setVisibility(View.VISIBLE);
        newsDivider.setVisibility(View.VISIBLE);

        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent news = new Intent(getActivity(), NewsActivity.class);
                startActivity(news);
            }
        });


            blackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent black = new Intent(getActivity(), BlockUserActivity.class);
                    startActivity(black);
                }
            });



            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent setting = new Intent(getActivity(), SettingActivity.class);
                    startActivity(setting);
                }
            });


            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profile_pro = new Intent(getActivity(), ProfileProFragment.class);
                    startActivity(profile_pro);
                }
            });

        noproButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sectochat = new Intent(getActivity(), DatingActivity.class);
                startActivity(sectochat);
            }
        });

        proButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent news = new Intent(getActivity(), NewsFragment.class);
                startActivity(news);
            }
        });


            vipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent vippremium = new Intent(getActivity(), PaidPremiumActivity.class);
                    startActivity(vippremium);
                }
            });

        creditsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent credis = new Intent(getActivity(), CreditsActivity.class);
                startActivity(credis);
            }
        });




        // First fill. It also dismisses the dialog and, when online, starts the counter request.
        refreshProfile();

        return view;
    }


    /**
     * Fills the local views first, then fetches the counters. The UserData and its verify and
     * hometown values must be non-null, because methods are called on them directly.
     */
    private void refreshProfile(){
        UserData user = AppData.getUserData();

        verfiStatus = user.getVerify();

        // Only "0" shows the verify entry and its divider; every other status hides both.
        // The click listener is attached only in this branch.
        if (verfiStatus.equals("0")){
            verifyButton.setText(R.string.verify_your_profile_now);
            verifyButton.setVisibility(View.VISIBLE);
            verifyDivider.setVisibility(View.VISIBLE);
            // setOnClickListener keeps one listener, so each refresh replaces the previous one
            // instead of adding another.
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { Intent verify = new Intent(getActivity(), VerifyProfileActivity.class); startActivity(verify); }
            });
        }else {
            verifyDivider.setVisibility(View.GONE);
            verifyButton.setVisibility(View.GONE);
        }

        usernameText.setText(user.getUsername());

        // Re-registered on every refresh; only the latest listener is kept.
        usernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeUsernameDialog();
            }
        });

        String hometown = user.getHometown();
        // An empty hometown is replaced by the unknown title. For example, age "25" with hometown
        // "" shows "25 - " followed by that title.
        String shownHometown = hometown.equals("") ? getActivity().getString(R.string.unknown_title) : hometown;

        age.setText(user.getAge()+" - "+shownHometown);

        // An age of "0" hides the whole age-and-hometown line, even when a hometown is set.
        if (user.getAge().equals("0"))
            age.setVisibility(View.GONE);
        else
            age.setVisibility(View.VISIBLE);



        Glide.with(getActivity())
                .load(user.getProfile_image())
                .into(profileImage);
        // While offline, the dialog is closed and the counters keep whatever text they already
        // had.
        if (!NetworkStateChangeReceiver.isConnected) {
            progressDialog.dismiss();
            return;
        }

        String url = AppData.api + "get_user_numbers.php";
        // The user id comes from shared preferences and falls back to "0" when none is stored.
        String user_id = getActivity().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        // Sends the device language code, for example "fr" for a French locale.
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        // Volley delivers this callback on the main thread, so the views can be set directly. Only
        // an "Error" value of "None" updates the counters. A missing key throws JSONException,
        // which is printed and leaves the counters as they were.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject respObj = (JSONObject) response;
                    String Error = respObj.getString("Error");
                    if (Error.equals("None")) {
                        JSONObject Responsedata = respObj.getJSONObject("Responsedata");
                        likeTxt.setText(Responsedata.getString("total_likes"));
                        vistorTxt.setText(Responsedata.getString("total_visits"));
                        matchTxt.setText(Responsedata.getString("total_matched"));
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


        // The first attempt waits 15000 ms. With one retry and multiplier 1.0, Volley grows the
        // timeout by its own size, so the retry waits 30000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsObjRequest);

        // Dismissed as soon as the request is queued, so the counters may fill in after the dialog
        // is gone.
        progressDialog.dismiss();
    }

    /**
     * Reuses the dialog_rate_us layout and relabels its title and button for renaming.
     */
    private void showChangeUsernameDialog(){
        final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_rate_us);

        Button btn_download = dialog.findViewById(R.id.btn_download);
        TextView close = dialog.findViewById(R.id.close_dialog);

        TextView titleText = dialog.findViewById(R.id.textView14);
        TextView secondText = dialog.findViewById(R.id.textView24);
        final EditText editText = dialog.findViewById(R.id.feedback_text);

        // The second text line is hidden and the title set to 16 sp to fit the rename prompt.
        secondText.setVisibility(View.GONE);
        titleText.setTextSize(16);

        titleText.setText(R.string.dialog_change_username_title);
        btn_download.setText(R.string.dialog_change_username_btn);

        // setFilters replaces any filters from the layout with a single cap of 25 characters.
        int maxLength = 25;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(fArray);
        // Pre-filled with the current name, so submitting without edits changes nothing.
        editText.setText(AppData.getUserData().getUsername());

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newUsername = editText.getText().toString();
                // A name is sent only when it differs from the current one and has at least 4
                // characters. "Anna" (4) is sent. "Ann" (3) shows the error toast. An unchanged
                // name of 4 or more characters is neither sent nor reported.
                if (!newUsername.isEmpty() && !newUsername.equals(AppData.getUserData().getUsername()) && newUsername.length() > 3)
                    updateUsername(newUsername);
                else if (newUsername.length() < 4)
                    Toasty.error(getActivity(), R.string.pass_min_4_char, Toast.LENGTH_SHORT, true).show();
                // The dialog closes in every case, before any server reply arrives.
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void updateUsername(final String username){
        // When offline it returns silently; the dialog has already closed.
        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api + "update_username.php";
        // Uses the same stored user id, with the "0" fallback, as the counter request.
        String user_id = getActivity().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("username", username);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        // Only an "Error" value of "None" changes the label and the cached UserData. Any other
        // value leaves both untouched with no message.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject respObj = (JSONObject) response;
                    String Error = respObj.getString("Error");
                    if (Error.equals("None")){
                        usernameText.setText(username);
                        AppData.getUserData().setUsername(username);
                        // The toast needs the screen, which may have been left meanwhile
                        if (isAdded()) {
                            Toasty.success(getActivity(), R.string.changed_name, Toast.LENGTH_SHORT, true).show();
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
        });


        // Same timing as the counter request: 15000 ms, then one retry at 30000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is accepted, and mListener stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding on to the host.
        mListener = null;
    }

    /**
     * A host that implements this is stored in mListener on attach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, and re-reads the profile and re-requests the counters on
        // every resume.
        refreshProfile();
        super.onResume();
    }
}
