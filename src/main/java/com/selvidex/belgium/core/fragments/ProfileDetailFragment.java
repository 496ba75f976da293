/*
 * Shows the profile of the user whose id sits in shared preferences, and lets that user edit parts
 * of it. onCreateView only binds views and click handlers. onStart sends Volley POST requests for
 * the confirmed matches and the profile, and each reply fills its own views when it arrives. The
 * profile reply also caches values in fields that the edit buttons later pass as extras to the
 * edit screens. The about-me dialog and a returning place picker send changes back with their own
 * POST requests, and every request is skipped while NetworkStateChangeReceiver reports no
 * connection.
 */
package com.selvidex.belgium.core.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.InterestedInProfileActivity;
import com.selvidex.belgium.core.activities.QuizFour;
import com.selvidex.belgium.core.activities.QuizOne;
import com.selvidex.belgium.core.activities.QuizThird;
import com.selvidex.belgium.core.activities.QuizTwo;
import com.selvidex.belgium.core.activities.edtAdvancedProfileActivity;
import com.selvidex.belgium.core.activities.edtBasicProfileActivity;
import com.selvidex.belgium.core.adapter.MyMatchAdapter;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.objects.MatchComfirm;
import com.selvidex.belgium.utils.ReadMoreOptions;
import com.facebook.FacebookSdk;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import hyogeun.github.com.colorratingbarlib.ColorRatingBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProfileDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileDetailFragment extends BaseFragment {
    /**
     * Static, so every instance shares one reference: each onCreateView overwrites it, and
     * getScrollableView returns whichever view was bound last.
     */
    private static ScrollView scrollView;

    // ======== Ui ========
    private TextView aboutMeText;
    private TextView sexText;
    private TextView heightText;
    private TextView weightText;
    private TextView relationText;
    private TextView joinDateText;
    private TextView hometownText;
    private TextView childrenText;
    private TextView smokerText;
    private TextView livingText;
    private TextView religionText;
    private TextView languageText;
    private TextView interestTypeText;
    private TextView interestedInText;
    private TextView ageRangeText;

    private TextView quiz1Text;
    private TextView quiz2Text;
    private TextView quiz3Text;
    private TextView quiz4Text;

    private ImageView aboutMeEditIcon;
    private ImageView lookingForEditIcon;
    private ImageView basicEditIcon;
    private ImageView advancedEditIcon;

    private LinearLayout quiz1Layout;
    private LinearLayout quiz2Layout;
    private LinearLayout quiz3Layout;
    private LinearLayout quiz4Layout;

    private RecyclerView matchRecycler;
    private LinearLayout matchLayout;
    private LinearLayout datingLayout;
    private ColorRatingBar ratingBar;
    /**
     * Set only by the two-argument newInstance; being static, a later call replaces it for all
     * instances.
     */
    private static Context appContext;

    // ======== Variables ========
    private String aboutMe;
    /**
     * startAge and endAge are filled from looking_age_start and looking_age_end in the profile
     * reply and stay null until that reply arrives; they go out as the start and end extras of the
     * interest editor.
     */
    String startAge;
    String endAge;
    /**
     * Holds a display label (the boys, girls or both option) chosen from looking_gender, not the
     * raw code.
     */
    String gender;
    /**
     * Display label chosen from interests codes 1 to 4; any other code leaves the previous value,
     * null before the first reply.
     */
    String interestedIn;
    /**
     * The raw appea_height and appea_body strings, kept without the "~" prefix and unit suffix the
     * views add, for the basic editor.
     */
    String appearanceHeight;
    String appearanceWeight;


    /**
     * Compared with requestCode in onActivityResult to recognise a returning place picker.
     */
    int placePickerRequestCode = 1;
    /**
     * Gate read in onResume: while it is 0, each resume reloads the profile. onActivityResult sets
     * it to 1 after a hometown pick, and from then on onResume keeps it at 1 and skips the reload.
     */
    int reloadOnResume = 0;
    /**
     * Rebuilt by loadMatches: cleared and refilled on each successful reply, cleared on a server
     * error, and handed to MyMatchAdapter only when it is non-empty.
     */
    ArrayList<MatchComfirm> matches = new ArrayList<>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ProfileDetailFragment.
     */
    public static ProfileDetailFragment newInstance() {
        // Creates a fragment with no arguments and leaves the static appContext as it was.
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        return fragment;
    }

    /**
     * Stores the given context in the static appContext shared by all instances, then returns a
     * fresh fragment.
     */
    public static ProfileDetailFragment newInstance(int sectionNumber, Context context) {
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        appContext = context;
        return fragment;
    }

    public ProfileDetailFragment() {
        // Required empty public constructor
    }

    /**
     * No data is loaded here, so the text views show their layout defaults until the onStart
     * requests reply.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_profile_detail, container, false);

        // =======================  Binding UI and Event Listener Section start ================================
        aboutMeText = rootView.findViewById(R.id.txt_about_me);
        aboutMeEditIcon = rootView.findViewById(R.id.edt_about_me_icon);
        sexText = rootView.findViewById(R.id.answer_sex);
        heightText = rootView.findViewById(R.id.answer_height);
        weightText = rootView.findViewById(R.id.answer_weight);
        relationText = rootView.findViewById(R.id.txt_relation_status);
        joinDateText = rootView.findViewById(R.id.answer_joign);
        hometownText = rootView.findViewById(R.id.txt_home);
        childrenText = rootView.findViewById(R.id.txt_children);
        smokerText = rootView.findViewById(R.id.txt_smoker);
        livingText = rootView.findViewById(R.id.txt_living_situation);
        religionText = rootView.findViewById(R.id.txt_religion);
        languageText = rootView.findViewById(R.id.txt_language);
        interestTypeText = rootView.findViewById(R.id.txt_interastedin_two);
        interestedInText = rootView.findViewById(R.id.interested_in);
        ageRangeText = rootView.findViewById(R.id.years_int_in);
        lookingForEditIcon = rootView.findViewById(R.id.edt_lookig_for_icon);
        basicEditIcon = rootView.findViewById(R.id.icon_edit_basic);
        advancedEditIcon = rootView.findViewById(R.id.icon_edit_advanced);
        matchRecycler = rootView.findViewById(R.id.user_match);

        quiz1Text = rootView.findViewById(R.id.quiz_1);
        quiz2Text = rootView.findViewById(R.id.quiz_2);
        quiz3Text = rootView.findViewById(R.id.quiz_3);
        quiz4Text = rootView.findViewById(R.id.quiz_4);

        quiz1Layout = rootView.findViewById(R.id.quiz_1_linear);
        quiz2Layout = rootView.findViewById(R.id.quiz_2_linear);
        quiz3Layout = rootView.findViewById(R.id.quiz_3_linear);
        quiz4Layout = rootView.findViewById(R.id.quiz_4_linear);

        // Starts with the layout's visibility and is made visible only when a matches reply holds
        // at least one entry.
        matchLayout = rootView.findViewById(R.id.match_linear);
        // Hidden or shown by the profile reply according to total_score_done.
        datingLayout = rootView.findViewById(R.id.dating_linear);
        ratingBar = rootView.findViewById(R.id.rating_2);
        scrollView = rootView.findViewById(R.id.scrol);

        // Opens the about-me editor; its text is sent to the server when the dialog closes.
        aboutMeEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAboutMeDialog();
            }
        });

        basicEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extras come from the last profile reply: height and body are the cached raw
                // fields, and relation is the text currently on screen. Before the first reply,
                // height and body are null and relation is the layout's default text.
                Intent basicEdit = new Intent(getActivity(), edtBasicProfileActivity.class);
                basicEdit.putExtra("height", appearanceHeight);
                basicEdit.putExtra("body", appearanceWeight);
                basicEdit.putExtra("relation", relationText.getText().toString());
                startActivity(basicEdit);
            }
        });

        advancedEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the advanced editor with no extras, so that screen gets no profile values
                // from here.
                Intent advancedEdit = new Intent(getActivity(), edtAdvancedProfileActivity.class);
                startActivity(advancedEdit);
            }
        });

        // =======================  Binding UI and Event Listener Section End ================================

        lookingForEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the cached age bounds and the display labels for gender and interest
                // type; all four are null if the profile reply has not arrived yet.
                Intent interestEdit = new Intent(getActivity(), InterestedInProfileActivity.class);
                interestEdit.putExtra("start", startAge);
                interestEdit.putExtra("end", endAge);
                interestEdit.putExtra("gender", gender);
                interestEdit.putExtra("inte", interestedIn);
                startActivity(interestEdit);
            }
        });

        // Each of the four quiz labels opens its own quiz screen; whether a quiz is answered
        // changes only the label's look, not where it leads.
        quiz1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent quizOne = new Intent(getActivity(), QuizOne.class);
                startActivity(quizOne);
            }
        });

        quiz2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent quizTwo = new Intent(getActivity(), QuizTwo.class);
                startActivity(quizTwo);
            }
        });

        quiz3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent third = new Intent(getActivity(), QuizThird.class);
                startActivity(third);
            }
        });

        quiz4Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent four = new Intent(getActivity(), QuizFour.class);
                startActivity(four);
            }
        });


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both requests go out together and each fills its own views, so their replies may arrive
        // in either order. onResume follows onStart, and while reloadOnResume is 0 it calls
        // loadProfile again, so a fresh start sends two profile requests.
        loadMatches();
        loadProfile();
    }

    /**
     * Posts the user id, device language and web key to show_profile.php. When Error is "None",
     * the Responsedata object is mapped field by field into the views and into the fields the edit
     * buttons read. Any other Error value or a failed request leaves the screen as it was. A
     * missing key stops the mapping partway, and views set before that key keep their new values.
     */
    private void loadProfile() {
        // With no connection nothing is sent and nothing is queued for later; the next onStart or
        // onResume tries again.
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }
        String url = AppData.api + "show_profile.php";
        // Falls back to "0" when no user id has been stored, and the request is still sent with
        // that value.
        String userID = FacebookSdk.getApplicationContext()
                .getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE)
                .getString(AppData.sp_user_id, "0");


        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userID);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        // No retry policy is set on this request, unlike loadMatches and updateHometown, so
        // Volley's default policy applies.
        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The page has left its screen: nothing here to show it in
                if (!isAdded()) return;
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    // Success is signalled by the string "None" in Error; if Error is absent,
                    // getString throws and control goes to the catch.
                    if (response.getString("Error").equals("None")) {
                        JSONObject responseObjects = response.getJSONObject("Responsedata");

                        // A total_score_done of "0" hides the rating block. Any other value shows
                        // it, with total_score_date parsed as a float, for example "3.5" gives a
                        // rating of 3.5. setIsIndicator(true) makes the bar display-only.
                        if (responseObjects.getString("total_score_done").equals("0")) {
                            datingLayout.setVisibility(View.GONE);
                        } else {
                            ratingBar.setIsIndicator(true);
                            ratingBar.setRating(Float.valueOf(responseObjects.getString("total_score_date")));
                            datingLayout.setVisibility(View.VISIBLE);
                        }

                        /// Add read more option to about me layout
                        new ReadMoreOptions.Builder(getActivity())
                                .textLength(150)
                                .moreLabel("Show more")
                                .lessLabel("Show less")
                                .moreLabelColor(Color.RED)
                                .lessLabelColor(Color.BLUE)
                                .labelUnderLine(true)
                                .build()
                                .addReadMoreTo(aboutMeText, responseObjects.getString("about_me"));
                        // Kept so the about-me dialog opens with the server's text instead of
                        // reading back the view, whose text ReadMoreOptions has set.
                        aboutMe = responseObjects.getString("about_me");


                        // Sex
                        if (responseObjects.getString("gender").equals("1")) {
                            // Gender code "1" shows the female label, "2" the male label, and any
                            // other value the unknown title; looking_gender further down maps "1"
                            // to male and "2" to female.
                            sexText.setText(R.string.inter_female);
                        } else if (responseObjects.getString("gender").equals("2")) {
                            sexText.setText(R.string.inter_male);
                        } else {
                            sexText.setText(R.string.unknown_title);
                        }

                        // Height
                        heightText.setText("~ " + responseObjects.getString("appea_height") + " cm");

                        // Weight
                        weightText.setText("~ " + responseObjects.getString("appea_body") + " kg");


                        // Relation
                        if (responseObjects.getString("relationship").equals("1")) {
                            // Relationship codes "1" to "4" each pick a string. Any other code
                            // leaves what the view already held: the layout default, or the
                            // previous reply's text.
                            relationText.setText(R.string.single);
                        } else if (responseObjects.getString("relationship").equals("2")) {
                            relationText.setText(R.string.in_a_relation);
                        } else if (responseObjects.getString("relationship").equals("3")) {
                            relationText.setText(R.string.married);
                        } else if (responseObjects.getString("relationship").equals("4")) {
                            relationText.setText(R.string.complicated);
                        }


                        // Joined Date
                        long joinedDate = responseObjects.getLong("register_date");
                        // register_date counts seconds since the epoch; for example 86400 becomes
                        // 86,400,000 ms, which the pattern shows as "Jan 2, 1970" on a device set
                        // to UTC.
                        Date date = new Date(joinedDate * 1000L); // *1000 is to convert seconds to milliseconds
                        // No locale or zone is given, so the month name follows the device's
                        // default locale and the day follows its default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy"); // the format of your date
                        String formattedDate = sdf.format(date);
                        joinDateText.setText(formattedDate);

                        // hometown
                        if (!responseObjects.getString("real_hometown").equals("")) {
                            // An empty real_hometown shows the unknown title instead of a blank
                            // line.
                            hometownText.setText(responseObjects.getString("real_hometown"));
                        } else {
                            hometownText.setText(R.string.unknown_title);
                        }

                        // Chidren
                        if (responseObjects.getString("children").equals("0")) {
                            // Children, smoker, living and religion share one scheme: "0" shows
                            // the no-response text, each higher listed code picks its own string,
                            // and an unlisted code leaves the view unchanged.
                            childrenText.setText(R.string.no_response);
                        } else if (responseObjects.getString("children").equals("1")) {
                            childrenText.setText(R.string.no_children);
                        } else if (responseObjects.getString("children").equals("2")) {
                            childrenText.setText(R.string.living_at_home);
                        } else if (responseObjects.getString("children").equals("3")) {
                            childrenText.setText(R.string.do_noy_life);
                        }


                        // smoker
                        if (responseObjects.getString("smoker").equals("0")) {
                            smokerText.setText(R.string.no_response);
                        } else if (responseObjects.getString("smoker").equals("1")) {
                            smokerText.setText(R.string.non_smoker_pro);
                        } else if (responseObjects.getString("smoker").equals("2")) {
                            smokerText.setText(R.string.ex_smoker_pro);
                        } else if (responseObjects.getString("smoker").equals("3")) {
                            smokerText.setText(R.string.occasional_smoker_pro);
                        } else if (responseObjects.getString("smoker").equals("4")) {
                            smokerText.setText(R.string.smoker_prod);
                        }

                        // living
                        if (responseObjects.getString("living").equals("0")) {
                            livingText.setText(R.string.no_response);
                        } else if (responseObjects.getString("living").equals("1")) {
                            livingText.setText(R.string.alone_pro);
                        } else if (responseObjects.getString("living").equals("2")) {
                            livingText.setText(R.string.with_my_parents);
                        } else if (responseObjects.getString("living").equals("3")) {
                            livingText.setText(R.string.with_my_sweetheart);
                        } else if (responseObjects.getString("living").equals("4")) {
                            livingText.setText(R.string.school_dormitory);
                        } else if (responseObjects.getString("living").equals("5")) {
                            livingText.setText(R.string.in_a_shared_flat);
                        }

                        // religion
                        if (responseObjects.getString("religious").equals("0")) {
                            religionText.setText(R.string.no_response);
                        } else if (responseObjects.getString("religious").equals("1")) {
                            religionText.setText(R.string.atheist_rel);
                        } else if (responseObjects.getString("religious").equals("2")) {
                            religionText.setText(R.string.spiritual_rel);
                        } else if (responseObjects.getString("religious").equals("3")) {
                            religionText.setText(R.string.buddhist_rel);
                        } else if (responseObjects.getString("religious").equals("4")) {
                            religionText.setText(R.string.taoist_rel);
                        } else if (responseObjects.getString("religious").equals("5")) {
                            religionText.setText(R.string.protestant_rel);
                        } else if (responseObjects.getString("religious").equals("6")) {
                            religionText.setText(R.string.hindu_rel);
                        } else if (responseObjects.getString("religious").equals("7")) {
                            religionText.setText(R.string.jewish_rel);
                        } else if (responseObjects.getString("religious").equals("8")) {
                            religionText.setText(R.string.catholic_rel);
                        } else if (responseObjects.getString("religious").equals("9")) {
                            religionText.setText(R.string.muslim_rel);
                        } else if (responseObjects.getString("religious").equals("10")) {
                            religionText.setText(R.string.other_rel);
                        }

                        // languages
                        languageText.setText(responseObjects.getString("languages"));

                        // interested types
                        if (responseObjects.getString("interests").equals("1")) {
                            interestTypeText.setText(R.string.look_friendship);
                            // The view and the cached interestedIn come from the same resource, so
                            // the interest editor receives the localized label rather than the
                            // code.
                            interestedIn = getString(R.string.look_friendship);
                        } else if (responseObjects.getString("interests").equals("2")) {
                            interestTypeText.setText(R.string.look_flirt);
                            interestedIn = getString(R.string.look_flirt);
                        } else if (responseObjects.getString("interests").equals("3")) {
                            interestTypeText.setText(R.string.look_romance);
                            interestedIn = getString(R.string.look_romance);
                        } else if (responseObjects.getString("interests").equals("4")) {
                            interestTypeText.setText(R.string.look_relation);
                            interestedIn = getString(R.string.look_relation);
                        }


                        // interested in who
                        if (responseObjects.getString("looking_gender").equals("1")) {
                            // Here "1" means male, "2" female and "3" both; gender caches the
                            // matching option label for the interest editor.
                            interestedInText.setText(getString(R.string.inter_male));
                            gender = getString(R.string.optin_boys);
                        } else if (responseObjects.getString("looking_gender").equals("2")) {
                            interestedInText.setText(getString(R.string.inter_female));
                            gender = getString(R.string.optin_girls);
                        } else if (responseObjects.getString("looking_gender").equals("3")) {
                            interestedInText.setText(getString(R.string.both_interested));
                            gender = getString(R.string.optin_both);
                        }

                        // interested age range
                        String rangeText = String.format(getResources().getString(R.string.years_range), responseObjects.getString("looking_age_start"), responseObjects.getString("looking_age_end"));
                        // years_range is filled with the two raw bounds in order, for example "18"
                        // and "35", and the same strings are cached just below.
                        ageRangeText.setText(rangeText);
                        startAge = responseObjects.getString("looking_age_start");
                        endAge = responseObjects.getString("looking_age_end");

                        // height and body
                        appearanceHeight = responseObjects.getString("appea_height");
                        appearanceWeight = responseObjects.getString("appea_body");

                        // A quiz flag of "1" switches the tile to its answered background, icon
                        // and light text. No branch switches it back, so a later reply with
                        // another flag leaves the tile as it is for the life of this view.
                        if (responseObjects.getString("quizOneStart").equals("1")) {
                            quiz1Layout.setBackgroundResource(R.drawable.quiz_one_answer);
                            quiz1Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_caring_answer, 0, 0);
                            quiz1Text.setTextColor(Color.parseColor("#F5F5F5"));
                        }
                        if (responseObjects.getString("quizTwoStart").equals("1")) {
                            quiz2Layout.setBackgroundResource(R.drawable.quiz_two_answer);
                            quiz2Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_passion_answer, 0, 0);
                            quiz2Text.setTextColor(Color.parseColor("#F5F5F5"));
                        }
                        if (responseObjects.getString("quizThreeStart").equals("1")) {
                            quiz3Layout.setBackgroundResource(R.drawable.quiz_three_answer);
                            quiz3Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_romantic_answer, 0, 0);
                            quiz3Text.setTextColor(Color.parseColor("#F5F5F5"));
                        }
                        if (responseObjects.getString("quizFourStart").equals("1")) {
                            quiz4Layout.setBackgroundResource(R.drawable.quiz_four_answer);
                            quiz4Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_glasses_answer, 0, 0);
                            quiz4Text.setTextColor(Color.parseColor("#F5F5F5"));
                        }


                    }
                } catch (JSONException e) {
                    // JSON errors are only printed; views set before the failing key keep their
                    // new values.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failed requests are ignored and the screen keeps what it showed.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Queued on the shared queue from AppController; the method returns at once and the
        // listener runs later.
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Posts to comfirmed_match.php and rebuilds matches from the Responsedata array, turning each
     * element into a MatchComfirm built from six string fields. The strip is shown and given a new
     * adapter only when the list is non-empty. An empty successful reply leaves the strip's
     * visibility and adapter as they were.
     */
    private void loadMatches() {
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }
        String url = AppData.api + "comfirmed_match.php";
        String userID = FacebookSdk.getApplicationContext()
                .getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE)
                .getString(AppData.sp_user_id, "0");


        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userID);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    if (response.getString("Error").equals("None")) {
                        // Cleared first so that a reload replaces the entries instead of appending
                        // them after the earlier ones.
                        matches.clear();
                        JSONArray responseObjects = response.getJSONArray("Responsedata");
                        // An empty array leaves matches empty, so no adapter is attached below. An
                        // element missing any of the six keys ends the loop through JSONException
                        // and keeps the entries added so far.
                        for (int i = 0; responseObjects.length() > i; i++) {
                            JSONObject object = responseObjects.getJSONObject(i);
                            matches.add(new MatchComfirm(object.getString("user_id"), object.getString("profile_image"),
                                    object.getString("online"), object.getString("gender"), object.getString("username"), object.getString("did")));
                        }
                        matchRecycler.setHasFixedSize(true);
                        if (matches.size() > 0 && matchRecycler != null) {
                            matchLayout.setVisibility(View.VISIBLE);
                            // A new adapter is built on every non-empty reply instead of updating
                            // the one already attached.
                            matchRecycler.setAdapter(new MyMatchAdapter(getActivity(), getActivity(), matches));
                        }
                        // A horizontal layout makes the matches scroll sideways; it is set on
                        // every successful reply, even when no adapter was attached.
                        LinearLayoutManager layoutManager
                                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                        matchRecycler.setLayoutManager(layoutManager);

                    } else {
                        // On a server error the list is emptied, and the strip's adapter told so
                        matches.clear();
                        if (matchRecycler.getAdapter() != null) matchRecycler.getAdapter().notifyDataSetChanged();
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
        // Volley's DefaultRetryPolicy: the first timeout is 15000 ms and at most one retry is
        // made. The multiplier 1.0 adds the current timeout again, so the retry waits 30000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Shows a dialog in the app theme whose editor starts from the cached aboutMe. The dismiss
     * listener sends the edited text to saveAboutMe, so a change is sent however the dialog
     * closes.
     */
    void showAboutMeDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        dialog.setContentView(R.layout.dialog_about_me);
        final EditText aboutMeEdit;


        AppCompatTextView toolbarTitle;
        AppCompatImageView leftBtn, rightBtn;

        aboutMeEdit = dialog.findViewById(R.id.edt_about_me);
        toolbarTitle = dialog.findViewById(R.id.tool_bar_title);
        toolbarTitle.setText(getString(R.string.opt_about_me));
        leftBtn = dialog.findViewById(R.id.backBtn);
        rightBtn = dialog.findViewById(R.id.rightBtn);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                saveAboutMe(aboutMeEdit.getText().toString());
            }
        });

        // aboutMe is null until the first profile reply, and a TextView given null text shows an
        // empty string, so the editor then starts blank.
        aboutMeEdit.setText(aboutMe);
        // Runs on every dismissal, including the back key and the back button above, passing
        // whatever is in the editor at that moment.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                saveAboutMe(aboutMeEdit.getText().toString());

            }
        });

        // Nothing after show waits for input; saving happens entirely in the listeners.
        dialog.show();
    }

    /**
     * Posts the text to update_about_me.php. On success, the about_me value the server returns is
     * shown and cached, not the typed text, so the stored value is what the screen ends up with.
     */
    private void saveAboutMe(String text) {
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }
        String url = AppData.api + "update_about_me.php";
        String userID = FacebookSdk.getApplicationContext()
                .getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE)
                .getString(AppData.sp_user_id, "0");


        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userID);
        // Sent as typed, including an empty string when the editor was cleared.
        params.put("about_me", text);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    // Any Error value other than "None" leaves the shown text and aboutMe
                    // unchanged until the next profile load.
                    if (response.getString("Error").equals("None")) {
                        JSONObject responseObjects = response.getJSONObject("Responsedata");

                        /// Add read more option to about me layout
                        new ReadMoreOptions.Builder(getActivity())
                                .textLength(150)
                                .moreLabel("Show more")
                                .lessLabel("Show less")
                                .moreLabelColor(Color.RED)
                                .lessLabelColor(Color.BLUE)
                                .labelUnderLine(true)
                                .build()
                                .addReadMoreTo(aboutMeText, responseObjects.getString("about_me"));
                        // Updating the cache means the next dialog opens with the saved value.
                        aboutMe = responseObjects.getString("about_me");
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
        AppController.getInstance().addToRequestQueue(request);
    }


    @Override
    public void onResume() {
        // The gate is checked before super.onResume. In this class reloadOnResume starts at 0 and
        // is only ever set to 1, so after one hometown pick, later resumes no longer reload the
        // profile.
        if (reloadOnResume == 0)
            loadProfile();
        else
            reloadOnResume = 1;
        super.onResume();
    }

    /**
     * Posts the picked place's name and coordinates to update_hometown.php. The reply is parsed,
     * but nothing on screen depends on it, because the caller has already shown the new name.
     */
    private void updateHometown(String name, String lat, String lng) {
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }
        String url = AppData.api + "update_hometown.php";
        String userID = FacebookSdk.getApplicationContext()
                .getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE)
                .getString(AppData.sp_user_id, "0");


        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", userID);
        params.put("hometown", name);
        params.put("latitude", lat);
        params.put("longitude", lng);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    // Success only reads Responsedata; if that key is missing, getJSONObject
                    // throws and the exception is printed.
                    if (response.getString("Error").equals("None")) {
                        JSONObject responseObjects = response.getJSONObject("Responsedata");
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
        // The same policy as loadMatches: a 15000 ms first try and one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returning place picker is recognised by placePickerRequestCode together with a
        // non-null intent.
        if (requestCode == placePickerRequestCode && data != null) {
            // PlacePicker.getPlace reads the chosen place out of the returned intent.
            Place place = PlacePicker.getPlace(data, getActivity());
            String toastMsg = String.format("Place: %s", place.getName());
            // Updates the view, the app-wide user data and then the server, in that order, so the
            // screen changes even if the later request fails.
            hometownText.setText(place.getName());
            AppData.getUserData().setHometown(place.getName().toString());
            // onResume runs after this callback, and with the flag at 1 it skips loadProfile. A
            // reply that still holds the older hometown therefore does not replace the name just
            // shown.
            reloadOnResume = 1;
            // The coordinates are sent as decimal strings made by String.valueOf on the doubles,
            // for example 50.85 becomes "50.85".
            updateHometown(place.getName().toString(), String.valueOf(place.getLatLng().latitude), String.valueOf(place.getLatLng().longitude));
        }
    }

    @Override
    public void refreshComplete() {

    }

    @Override
    public void pullToRefresh() {

    }

    @Override
    public View getScrollableView() {
        // Returns the static scrollView, so it reflects the latest onCreateView of any instance
        // and is null before the first one.
        return scrollView;
    }
}
