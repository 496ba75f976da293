/*
 * Shows the signed-in user's profile summary (name, age with hometown, credit count, photo and
 * verification state) and turns its tiles and buttons into links to other screens. All profile
 * data comes from AppData. onCreateView inflates the layout, shows a blocking progress dialog,
 * binds the views and listeners, then calls refreshProfile, which fills the views and dismisses
 * the dialog. onResume calls refreshProfile again, so the values are re-read each time the
 * fragment returns to the foreground. The first tile goes through the fragment's own onClick,
 * which opens a credit purchase dialog. Every other control gets its own anonymous listener.
 */
package com.selvidex.belgium.core.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.DatingActivity;
import com.selvidex.belgium.core.activities.NewsActivity;
import com.selvidex.belgium.core.activities.NewsFragment;
import com.selvidex.belgium.core.activities.PaidPremiumActivity;
import com.selvidex.belgium.core.activities.ProfileProFragment;
import com.selvidex.belgium.core.activities.SettingActivity;
import com.selvidex.belgium.core.activities.VerifyProfileActivity;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;
import com.selvidex.belgium.core.objects.UserData;

import de.hdodenhof.circleimageview.CircleImageView;

public class FragmentProfileMain extends Fragment implements View.OnClickListener{
    /**
     * Created and shown in onCreateView and dismissed at the end of refreshProfile. Because it is
     * not cancelable, the back key cannot close it while the views are filled.
     */
    ProgressDialog  progressDialog;

    /**
     * Bundle keys written by newInstance and read back in onCreate, so both sides must use the
     * same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private  TextView usernameText;
    private  TextView premiumText;
    private TextView verifyText;
    private TextView age, creditsTxt;
    private ImageView editButton;
    private CircleImageView profileImage;
    /**
     * Both values are copied from UserData on every refreshProfile. verfiStatus picks which
     * verification view is shown.
     */
    private String freeVip, verfiStatus;
    private LinearLayout interestOne, interestTwo, interestThree, interestFour;
    private ImageView iconVerify;
    private View view3;


    /**
     * The framework re-creates fragments through this no-argument constructor, so input travels in
     * the arguments Bundle instead of constructor parameters.
     */
    public FragmentProfileMain() {
        // Required empty public constructor
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentProfileMain.
     */
    public static FragmentProfileMain newInstance(String param1, String param2) {
        FragmentProfileMain fragment = new FragmentProfileMain();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set here are kept by the framework and survive re-creation of the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor directly; the two
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_profile_main, container, false);

        AppCompatImageView backBtn = view.findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = view.findViewById(R.id.rightBtn);

        // The shared top bar is adapted here: back is hidden and the right button becomes the
        // settings entry.
        backBtn.setVisibility(View.GONE);

        rightBtn.setImageResource(R.drawable.ic_action_settings);

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent setting = new Intent(getActivity(), SettingActivity.class);
                startActivity(setting);
            }
        });

        rightBtn.setVisibility(View.VISIBLE);


        // Shown before refreshProfile, which runs synchronously and dismisses it at its end.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.dialog_loading_page));
        progressDialog.setCancelable(false);
        progressDialog.show();

        usernameText= view.findViewById(R.id.username);
        premiumText = view.findViewById(R.id.discover_premium);
        verifyText = view.findViewById(R.id.verify_profil);
        creditsTxt = view.findViewById(R.id.txt_credits);
        age = view.findViewById(R.id.age);
        editButton = view.findViewById(R.id.edtProfil);
        iconVerify = view.findViewById(R.id.ic_verify);
        profileImage = view.findViewById(R.id.photopro);
        view3 = view.findViewById(R.id.view3);
        interestOne = view.findViewById(R.id.interastedin_one);
        interestTwo = view.findViewById(R.id.interastedin_two);
        interestThree = view.findViewById(R.id.interastedin_tree);
        interestFour = view.findViewById(R.id.interastedin_four);


            // The third tile and view3 are forced visible whatever the layout declares.
            interestThree.setVisibility(View.VISIBLE);
            view3.setVisibility(View.VISIBLE);




        verifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { Intent verify = new Intent(getActivity(), VerifyProfileActivity.class); startActivity(verify); }
        });

        premiumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent verify = new Intent(getActivity(), PaidPremiumActivity.class); startActivity(verify);
            }
        });



        // Handled by this fragment's onClick, which matches the clicked view by identity.
        interestOne.setOnClickListener(this);

        interestTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent visitor = new Intent(getActivity(), NewsFragment.class);
                startActivity(visitor);
            }
        });

        interestThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent matchupp = new Intent(getActivity(), NewsActivity.class);
                startActivity(matchupp);
            }
        });

        interestFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mylke = new Intent(getActivity(), DatingActivity.class);
                startActivity(mylke);

            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Prof_pro = new Intent(getActivity(), ProfileProFragment.class);
                startActivity(Prof_pro);
            }
        });


        // First fill of the views. It also dismisses the dialog shown above.
        refreshProfile();

        return view;
    }
    /**
     * Expects AppData.getUserData() and its verify value to be non-null, because equals is called
     * on the status directly.
     */
    private void refreshProfile(){
        UserData user = AppData.getUserData();

        freeVip = user.getFree_vip();
        verfiStatus = user.getVerify();

        // Verification status is a string. "0" shows the verify prompt, enabled. "-1" shows the
        // in-progress text with the view disabled. Any other value hides the text and shows the
        // verified icon.
        if (verfiStatus.equals("0")){
            verifyText.setEnabled(true);
            verifyText.setVisibility(View.VISIBLE);
            verifyText.setText(R.string.verify_your_profile_now);
            iconVerify.setVisibility(View.GONE);
        }else if (verfiStatus.equals("-1")){
            verifyText.setVisibility(View.VISIBLE);
            verifyText.setText(R.string.verif_under_progress);
            verifyText.setEnabled(false);
            iconVerify.setVisibility(View.GONE);
        }else {
            verifyText.setVisibility(View.GONE);
            iconVerify.setVisibility(View.VISIBLE);
        }

        usernameText.setText(user.getUsername());
        // Example: age "25" and hometown "Lyon" give "25 - Lyon".
        age.setText(user.getAge()+" - "+user.getHometown());
        // The credit total is passed as a String, so the resource pattern must take it with a
        // %s-style placeholder. A total of 12 is inserted as "12".
        String you_have = String.format(getResources().getString(R.string.you_have_x_credit), String.valueOf(AppData.getTotalCreitd()));
        creditsTxt.setText(you_have);

        // Glide loads the image asynchronously, so the dialog below closes before the photo
        // appears.
        Glide.with(getActivity())
                .load(user.getProfile_image())
                .into(profileImage);
        progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        // Runs before super.onResume. On first display this follows the call made in onCreateView,
        // so the data is read twice.
        refreshProfile();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only interestOne is registered with this listener.
        if (v == interestOne) {
            // The host activity is passed as both constructor arguments.
            PaymentDialogActivity paymentDialog = new PaymentDialogActivity(getActivity(), getActivity());
            paymentDialog.showPurchaseCreditDialog();
        }
    }
}
