/*
 * Fetches one member's profile from the server and fills a read-only profile page with it: text
 * fields, a dating rating bar and four quiz panels. The three-argument newInstance stores the
 * member id in the fragment's arguments, and onCreate reads it back. onCreateView binds every view
 * before onStart runs, so the views exist when loadProfile's reply arrives. onStart, and onResume
 * while resumeCount is 0, call loadProfile. loadProfile sends a POST only while the device is
 * connected, and its reply handler turns coded values into string resources. The context and
 * scroll view are static, so all instances share them.
 */
package com.selvidex.belgium.core.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.utils.ReadMoreOptions;

import hyogeun.github.com.colorratingbarlib.ColorRatingBar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BaseFragment whose scrollable view is the page's ScrollView; its refresh hooks do nothing.
 */
public class UserDetailFragment extends BaseFragment {
    /**
     * The member whose profile this page shows. Only the three-argument newInstance sets it, in
     * the fragment's arguments; the other factories leave it null.
     */
    String userId;

    /**
     * Holds the host only while it is attached and implements OnFragmentInteractionListener;
     * otherwise it stays null.
     */
    private OnFragmentInteractionListener listener;

    private String param1;
    private String param2;
    /**
     * Bound in onCreateView and written only by loadProfile's reply handler; a field whose code
     * matches no branch keeps whatever text it already had.
     */
    private TextView aboutMe, sex, height, weight, relationStatus, joinDate, hometown, children,
            smoker, livingSituation, religion, language, interestedInTwo, lookingGender, lookingAge,
            quiz1Text, quiz2Text, quiz3Text, quiz4Text;
    /**
     * The quiz layouts change look when their flag is "1". datingLayout is hidden when no date
     * score exists.
     */
    private LinearLayout quiz1Layout, quiz2Layout, quiz3Layout, quiz4Layout, datingLayout;
    private ColorRatingBar ratingBar;
    /**
     * Static, so every instance shares it, and each call of the three-argument newInstance
     * replaces it.
     */
    private static Context context;
    int resumeCount = 0;

    /**
     * Static and overwritten by each onCreateView, so getScrollableView on any instance returns
     * the scroll view of the page inflated last.
     */
    private static ScrollView scrollView;

    public UserDetailFragment() {
        // Required empty public constructor
    }

    /**
     * sectionNumber is not used. context goes into a static field; userId into this fragment's
     * arguments, so each instance keeps its own user.
     */
    public static UserDetailFragment newInstance(int sectionNumber, Context activityContext, String userid) {
        UserDetailFragment fragment = new UserDetailFragment();
        // Stored before the fragment is attached, in the shared static field rather than in the
        // arguments.
        context = activityContext;
        Bundle args = new Bundle();
        // Kept in the arguments so onCreate restores the id for this instance, including when the
        // system re-creates the fragment.
        args.putString("user_id", userid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves userId null.
     */
    public static UserDetailFragment newInstance() {
        UserDetailFragment fragment = new UserDetailFragment();
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserDetailFragment.
     */
    public static UserDetailFragment newInstance(String param1, String param2) {
        UserDetailFragment fragment = new UserDetailFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance(String, String) or
        // the three-argument newInstance.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
            userId = getArguments().getString("user_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_detail, container, false);
        // All lookups run on the freshly inflated view; they must finish before onStart, because
        // the reply handler writes to these fields without null checks.
        aboutMe = view.findViewById(R.id.txt_about_me);
        sex = view.findViewById(R.id.answer_sex);
        height = view.findViewById(R.id.answer_height);
        weight = view.findViewById(R.id.answer_weight);
        relationStatus = view.findViewById(R.id.txt_relation_status);
        joinDate = view.findViewById(R.id.answer_joign);

        hometown = view.findViewById(R.id.txt_home);
        children = view.findViewById(R.id.txt_children);
        smoker = view.findViewById(R.id.txt_smoker);
        livingSituation = view.findViewById(R.id.txt_living_situation);
        religion = view.findViewById(R.id.txt_religion);
        language = view.findViewById(R.id.txt_language);

        interestedInTwo = view.findViewById(R.id.txt_interastedin_two);
        lookingGender = view.findViewById(R.id.interested_in);
        lookingAge = view.findViewById(R.id.years_int_in);
        scrollView = view.findViewById(R.id.scrol);

        quiz1Text = view.findViewById(R.id.quiz_1);
        quiz2Text = view.findViewById(R.id.quiz_2);
        quiz3Text = view.findViewById(R.id.quiz_3);
        quiz4Text = view.findViewById(R.id.quiz_4);

        quiz1Layout = view.findViewById(R.id.quiz_1_linear);
        quiz2Layout = view.findViewById(R.id.quiz_2_linear);
        quiz3Layout = view.findViewById(R.id.quiz_3_linear);
        quiz4Layout = view.findViewById(R.id.quiz_4_linear);
        datingLayout = view.findViewById(R.id.dating_linear);

        // Set read-only in the reply handler before it gets a rating.
        ratingBar = view.findViewById(R.id.rating_2);
        
        return view;
    }

    private void loadProfile() {
        // When offline, returns without sending a request and without scheduling another try; the
        // next onStart or onResume asks again.
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String url = AppData.api + "show_profile.php";
        Map<String, String> params = new HashMap<>();
        // Stays null when the fragment came from a factory that does not set user_id.
        params.put("user_id", userId);
        // The device language code, such as "fr" under a French default locale, goes to the server
        // with each request.
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, url,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The page has left its screen: nothing here to show it in
                if (!isAdded()) return;
                try {
                    // Only an Error value of "None" fills the page; any other value leaves every
                    // view as it was. Each getString throws JSONException when its key is missing,
                    // so the fields that come after a missing key stay unchanged.
                    if (response.getString("Error").equals("None")) {
                        JSONObject jsonObject = response.getJSONObject("Responsedata");
                        //total_score_done
                        if (jsonObject.getString("total_score_done").equals("0")) {
                            datingLayout.setVisibility(View.GONE);
                        } else {
                            ratingBar.setIsIndicator(true);
                            ratingBar.setRating(Float.valueOf(jsonObject.getString("total_score_date")));
                            datingLayout.setVisibility(View.VISIBLE);
                        }
                        // The about_me text goes through ReadMoreOptions with a textLength of 150
                        // and underlined "Show more" and "Show less" labels, instead of being set
                        // directly.
                        new ReadMoreOptions.Builder(getActivity())
                                .textLength(150)
                                .moreLabel("Show more")
                                .lessLabel("Show less")
                                .moreLabelColor(Color.RED)
                                .lessLabelColor(Color.BLUE)
                                .labelUnderLine(true)
                                .build().addReadMoreTo(aboutMe,jsonObject.getString("about_me"));

                        // Gender code "1" shows the female string and "2" the male string; any
                        // other code, including an empty one, shows the unknown title.
                        if (jsonObject.getString("gender").equals("1")) {
                            sex.setText(R.string.inter_female);
                        } else if (jsonObject.getString("gender").equals("2")) {
                            sex.setText(R.string.inter_male);
                        } else {
                            sex.setText(R.string.unknown_title);
                        }
                        // The raw values are wrapped with a tilde and a unit, so "180" becomes "~
                        // 180 cm".
                        height.setText("~ " + jsonObject.getString("appea_height") + " cm");
                        weight.setText("~ " + jsonObject.getString("appea_body") + " kg");

                        // Relationship codes run from 1 to 4. Any other code leaves the text view
                        // unchanged.
                        if (jsonObject.getString("relationship").equals("1")) {
                            relationStatus.setText(R.string.single);
                        } else if (jsonObject.getString("relationship").equals("2")) {
                            relationStatus.setText(R.string.in_a_relation);
                        } else if (jsonObject.getString("relationship").equals("3")) {
                            relationStatus.setText(R.string.married);
                        }else if (jsonObject.getString("relationship").equals("4")) {
                            relationStatus.setText(R.string.complicated);
                        }
                        //real_hometown
                        if (!jsonObject.getString("real_hometown").equals("")) {
                            hometown.setText(jsonObject.getString("real_hometown"));
                        } else {
                            hometown.setText(R.string.unknown_title);
                        }
                        //children
                        if (jsonObject.getString("children").equals("0")) {
                            children.setText(R.string.no_response);
                        } else if (jsonObject.getString("children").equals("1")) {
                            children.setText(R.string.no_children);
                        } else if (jsonObject.getString("children").equals("2")) {
                            children.setText(R.string.living_at_home);
                        } else if (jsonObject.getString("children").equals("3")) {
                            children.setText(R.string.do_noy_life);
                        }
                        //smoker
                        if (jsonObject.getString("smoker").equals("0")) {
                            smoker.setText(R.string.no_response);
                        } else if (jsonObject.getString("smoker").equals("1")) {
                            smoker.setText(R.string.non_smoker_pro);
                        } else if (jsonObject.getString("smoker").equals("2")) {
                            smoker.setText(R.string.ex_smoker_pro);
                        } else if (jsonObject.getString("smoker").equals("3")) {
                            smoker.setText(R.string.occasional_smoker_pro);
                        } else if (jsonObject.getString("smoker").equals("4")) {
                            smoker.setText(R.string.smoker_prod);
                        }

                        // A quiz flag of "1" gives the panel its answered background, icon and
                        // light text. No branch restores the unanswered look, so the panel keeps
                        // the answered style on later reloads.
                        if (jsonObject.getString("quizOneStart").equals("1")) {
                            quiz1Layout.setBackgroundResource(R.drawable.quiz_one_answer);
                            quiz1Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_caring_answer, 0, 0);
                            quiz1Text.setTextColor(Color.parseColor("#F5F5F5"));
                        }

                        if (jsonObject.getString("quizTwoStart").equals("1")) {
                            quiz2Layout.setBackgroundResource(R.drawable.quiz_two_answer);
                            quiz2Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_passion_answer, 0, 0);
                            quiz2Text.setTextColor(Color.parseColor("#F5F5F5"));
                        }

                        if (jsonObject.getString("quizThreeStart").equals("1")) {
                            quiz3Layout.setBackgroundResource(R.drawable.quiz_three_answer);
                            quiz3Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_romantic_answer, 0, 0);
                            quiz3Text.setTextColor(Color.parseColor("#F5F5F5"));
                        }

                        if (jsonObject.getString("quizFourStart").equals("1")) {
                            quiz4Layout.setBackgroundResource(R.drawable.quiz_four_answer);
                            quiz4Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_glasses_answer, 0, 0);
                            quiz4Text.setTextColor(Color.parseColor("#F5F5F5"));
                        }

                        //living
                        if (jsonObject.getString("living").equals("0")) {
                            livingSituation.setText(R.string.no_response);
                        } else if (jsonObject.getString("living").equals("1")) {
                            livingSituation.setText(R.string.alone_pro);
                        } else if (jsonObject.getString("living").equals("2")) {
                            livingSituation.setText(R.string.with_my_parents);
                        } else if (jsonObject.getString("living").equals("3")) {
                            livingSituation.setText(R.string.with_my_sweetheart);
                        } else if (jsonObject.getString("living").equals("4")) {
                            livingSituation.setText(R.string.school_dormitory);
                        } else if (jsonObject.getString("living").equals("5")) {
                            livingSituation.setText(R.string.in_a_shared_flat);
                        }

                        //religious
                        if (jsonObject.getString("religious").equals("0")) {
                            religion.setText(R.string.no_response);
                        } else if (jsonObject.getString("religious").equals("1")) {
                            religion.setText(R.string.atheist_rel);
                        } else if (jsonObject.getString("religious").equals("2")) {
                            religion.setText(R.string.spiritual_rel);
                        } else if (jsonObject.getString("religious").equals("3")) {
                            religion.setText(R.string.buddhist_rel);
                        } else if (jsonObject.getString("religious").equals("4")) {
                            religion.setText(R.string.taoist_rel);
                        } else if (jsonObject.getString("religious").equals("5")) {
                            religion.setText(R.string.protestant_rel);
                        } else if (jsonObject.getString("religious").equals("6")) {
                            religion.setText(R.string.hindu_rel);
                        } else if (jsonObject.getString("religious").equals("7")) {
                            religion.setText(R.string.jewish_rel);
                        } else if (jsonObject.getString("religious").equals("8")) {
                            religion.setText(R.string.catholic_rel);
                        } else if (jsonObject.getString("religious").equals("9")) {
                            religion.setText(R.string.muslim_rel);
                        } else if (jsonObject.getString("religious").equals("10")) {
                            religion.setText(R.string.other_rel);
                        }

                        //languages
                        language.setText(jsonObject.getString("languages"));
                        //interests
                        if (jsonObject.getString("interests").equals("1")) {
                            interestedInTwo.setText(R.string.look_friendship);
                        } else if (jsonObject.getString("interests").equals("2")) {
                            interestedInTwo.setText(R.string.look_flirt);
                        } else if (jsonObject.getString("interests").equals("3")) {
                            interestedInTwo.setText(R.string.look_romance);
                        } else if (jsonObject.getString("interests").equals("4")) {
                            interestedInTwo.setText(R.string.look_relation);
                        }

                        //looking_gender
                        if (jsonObject.getString("looking_gender").equals("1")) {
                            lookingGender.setText(getString(R.string.inter_male));
                        } else if (jsonObject.getString("looking_gender").equals("2")) {
                            lookingGender.setText(getString(R.string.inter_female));
                        }else if (jsonObject.getString("looking_gender").equals("3")) {
                            lookingGender.setText(getString(R.string.both_interested));
                        }

                        //looking_age_start looking_age_end
                        lookingAge.setText(jsonObject.getString("looking_age_start") + "-" + jsonObject.getString("looking_age_end") + " years");


                    }

                } catch (JSONException e) {
                    // Stops at the first failing key; the views set before it keep their new
                    // values.
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            // Network failures are ignored, and the page keeps its previous contents until the
            // next load.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        );
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Forwards the uri to the host only while one is attached and implements the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, so onButtonPressed
        // does nothing for it.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so calls made after detaching no longer reach the old host.
        listener = null;
    }

    @Override
    public View getScrollableView() {
        // Returns the shared static scroll view, which belongs to the page inflated most recently.
        return scrollView;
    }

    /**
     * No refresh work happens here; the profile is only reloaded through onStart and onResume.
     */
    @Override
    public void refreshComplete() {

    }

    @Override
    public void pullToRefresh() {

    }

    /**
     * Implemented by a host context that wants to receive interaction
     * events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri given to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume() {
        // While resumeCount is 0, each resume requests the profile again. Because onStart also
        // calls loadProfile, a start followed by a resume sends two requests, and each reply
        // rewrites the same views.
        if(resumeCount==0){
            loadProfile();
        }else{
            resumeCount = 1;
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start asks for the profile again, so returning to the page refreshes it.
        loadProfile();
    }
}
