/*
 * Walks the user through a three-stage profile verification on one screen, then uploads a camera
 * photo of them. The string `step` ("0", "1" or "2") picks which layout is inflated into
 * `container`. The verify button moves forward; the back arrow and the back key move backward
 * through identical branches. At stage 2 the camera app writes a full-size photo to `photoFile`,
 * and `onActivityResult` decodes it into `photoBitmap`. `uploadVerifyPhoto` then posts it as
 * Base64 with the stored user id, and a success response sets `completed` to "1", after which any
 * back action closes the screen.
 */
package com.selvidex.belgium.core.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.librairies.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyProfileActivity extends DefaultActivity implements View.OnClickListener {

    private ImageView uploadImage, confirmImage;
    private RelativeLayout contentLayout;
    private RelativeLayout verificationLayout, bottomLayout;
    private FrameLayout container;
    private LayoutInflater inflater;
    /**
     * The only view this class adds to `container`; every transition removes it before inflating
     * the next layout, so exactly one stage is visible at a time.
     */
    private View stepView;
    private AppCompatButton verifyButton;
    private TextView confirmationLabel;
    private RelativeLayout confirmLayout;
    /**
     * Both are compared with `equals`, never parsed. `step` "1" shows username and verify key, "2"
     * shows the camera stage. `completed` becomes "1" only on a successful upload and then
     * overrides `step` for back navigation.
     */
    private String step, completed;
    private AppCompatTextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_profile);

        // `myReceiver` is inherited from DefaultActivity; it is registered here for the
        // "BROADCAST_NOTIFICATION" action.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        step = "0";
        completed = "0";

        toolbarTitle = findViewById(R.id.tool_bar_title);
        toolbarTitle.setText(getString(R.string.verify_your_profile_start));

        AppCompatImageView backArrow = findViewById(R.id.backBtn);
        AppCompatImageView close = findViewById(R.id.rightBtn);

        container = findViewById(R.id.container);

        contentLayout = findViewById(R.id.content_lay);
        verificationLayout = findViewById(R.id.verification_layout);
        bottomLayout = findViewById(R.id.bottomLay);
        confirmLayout = findViewById(R.id.layout_confirm);
        verifyButton = findViewById(R.id.btn_verify);
        confirmationLabel = findViewById(R.id.verification_confirmation_label);
        uploadImage = findViewById(R.id.verification_upload_image);
        confirmImage = findViewById(R.id.image_confirm);

        inflater = LayoutInflater.from(getApplicationContext());

        // The screen opens at stage "0" with this layout, matching the initial values of `step`
        // and `completed`.
        stepView = inflater.inflate(R.layout.activity_verify_rewards, null);
        container.addView(stepView);

        verifyButton.setOnClickListener(this);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick  (View view) {
                // Same decision order as onBackPressed: `completed` is tested first, so after an
                // upload back closes the screen from any stage.
                if (completed.equals("1")) {
                    finish();
                } else if (step.equals("2")) {
                    step = "1";
                    toolbarTitle.setText(getString(R.string.step_one));
                    container.removeView(stepView);
                    // The stage-1 layout is inflated fresh each time, so username and verify key
                    // are re-read from AppData on every return to it.
                    stepView = inflater.inflate(R.layout.activity_verify_profile_one, null);
                    TextView verificationCode = stepView.findViewById(R.id.verification_code);
                    TextView userVerify = stepView.findViewById(R.id.verification_username);
                    userVerify.setText(AppData.getUserData().getUsername());
                    verificationCode.setText(AppData.getUserData().getVerify_key());
                    container.addView(stepView);
                } else if (step.equals("1")) {
                    step = "0";
                    toolbarTitle.setText(getString(R.string.verify_your_profile_start));
                    container.removeView(stepView);
                    stepView = inflater.inflate(R.layout.activity_verify_rewards, null);
                    container.addView(stepView);
                } else if (step.equals("0")) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each press advances one stage (0 to 1, 1 to 2). At stage 2 the step stays the same and
        // the press starts a photo capture instead.
        switch (view.getId()) {
            case R.id.btn_verify:
                if (step.equals("0")) {
                    step = "1";
                    toolbarTitle.setText(getString(R.string.step_one));
                    container.removeView(stepView);
                    stepView = inflater.inflate(R.layout.activity_verify_profile_one, null);
                    TextView verificationCode = stepView.findViewById(R.id.verification_code);
                    TextView userVerify = stepView.findViewById(R.id.verification_username);
                    userVerify.setText(AppData.getUserData().getUsername());
                    verificationCode.setText(AppData.getUserData().getVerify_key());
                    container.addView(stepView);
                } else if (step.equals("1")) {
                    step = "2";
                    toolbarTitle.setText(getString(R.string.step_two));
                    container.removeView(stepView);
                    stepView = inflater.inflate(R.layout.activity_verify_profile_two, null);
                    container.addView(stepView);
                } else if (step.equals("2")) {
                    // Step 2 checks READ_EXTERNAL_STORAGE and CAMERA before starting the camera. When
                    // one is missing, the dialog requests camera and storage under code 102, and
                    // onRequestPermissionsResult starts the same capture.
                    int hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    // Either missing permission alone is enough to show the dialog instead of
                    // opening the camera.
                    if(hasStoragePermission != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        ShowPermissionsDialogUtil();
                    } else {
                        // The path is always DCIM/temp.png, so each capture overwrites the last.
                        // onActivityResult reads `photoFile` when request code 0 returns; the field
                        // starts at that path too, for a screen recreated while the camera ran.
                        photoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "temp.png");
                        // The camera app receives a FileProvider URI built from the authority in
                        // resources, and with EXTRA_OUTPUT it writes the full image to that file
                        // rather than returning a thumbnail in the result intent.
                        Uri photoUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), photoFile);
                        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // Request code 0 is the value onActivityResult matches before reading the
                        // file.
                        startActivityForResult(pictureIntent, 0);
                    }
                }

                break;

            default:
                break;
        }
    }


    File photoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "temp.png");

    /**
     * Stays null until onActivityResult decodes the captured file, which happens just before
     * uploadVerifyPhoto reads it.
     */
    Bitmap photoBitmap = null;

    /**
     * Re-encodes the bitmap as JPEG at quality 100, whatever the file extension, then
     * Base64-encodes the bytes. Base64 turns every 3 bytes into 4 characters, so a 300,000-byte
     * JPEG becomes about 400,000 characters. The DEFAULT flag also wraps the output into lines.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    private void uploadVerifyPhoto() {
        // When offline it returns before the progress dialog is created, so there is nothing to
        // dismiss.
        if (!NetworkStateChangeReceiver.isConnected) return;

        String url = AppData.api + "image_upload_verify.php";

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait_import_photo));
        pDialog.setCancelable(false);
        pDialog.show();

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        // Falls back to "0" when no user id has been stored.
        String userId = preferences.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("verify_image", getStringImage(photoBitmap));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The server reports success with "Error" equal to "None"; any other
                            // value gets a generic error toast and leaves `completed` at "0".
                            if (response.getString("Error").equals("None")) {

                                // Set before "Responsedata" is read, so it is already "1" even if
                                // that key is missing and the catch below runs.
                                completed = "1";

                                JSONObject responses = response.getJSONObject("Responsedata");

                                // Updates the in-memory user record so other screens reading
                                // AppData see the new verify value without a reload.
                                AppData.getUserData().setVerify("-1");

                                verifyButton.setText("Done");

                                pDialog.dismiss();

                                Toasty.success(VerifyProfileActivity.this, "Successfully Photo Uploaded", Toast.LENGTH_SHORT, true).show();

                            } else {
                                Toasty.error(VerifyProfileActivity.this, R.string.err_occured, Toast.LENGTH_SHORT, true).show();
                                pDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                    }
                });
        // Each attempt waits 15000 ms, with Volley's default retry count and backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // 102 is the code the permissions dialog requests under. Only `grantResults[0]` is
        // checked, which is CAMERA because it comes first in that request array.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                photoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "temp.png");
                Uri photoUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), photoFile);
                Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(pictureIntent, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture returns a different result code, so the stage-2 screen stays as it
        // was and nothing is uploaded.
        if (requestCode == 0 && resultCode == RESULT_OK) {

            // Builds a plain file URI from the same `photoFile` handed to the camera; it is used
            // only inside this app.
            Uri uri = Uri.fromFile(photoFile);

            try {
                // The preview layout is shown before the upload starts and before its response
                // arrives. `getBitmap` decodes the full file on the calling thread.
                Glide.with(this).load(uri).into(confirmImage);
                verificationLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);
                photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                uploadVerifyPhoto();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a full-screen, cancelable explanation before the system permission prompt. Dismissing
     * it without pressing authorize requests nothing, and the next stage-2 press shows it again.
     */
    public void ShowPermissionsDialogUtil() {

        final Dialog dialog_p = new Dialog(this, R.style.AppTheme);
        dialog_p.setCancelable(true);
        // The window background is replaced with a translucent dark color, so the screen behind
        // stays faintly visible.
        dialog_p.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog_p.setContentView(R.layout.dialog_request_permissions);

        ImageView perm_img = dialog_p.findViewById(R.id.permissio_image);
        TextView perm_title = dialog_p.findViewById(R.id.permission_title);
        TextView perm_desc = dialog_p.findViewById(R.id.permission_description);
        TextView skip = dialog_p.findViewById(R.id.skipButton);
        Button auth = dialog_p.findViewById(R.id.permission_authorize);

        perm_img.setImageResource(R.drawable.dialog_camera);
        perm_title.setText(R.string.destino_perm_photo);
        // The description string is formatted with the app name as its argument.
        perm_desc.setText(String.format(getString(R.string.des_perm_cam_desc), getString(R.string.app_name)));
        auth.setText(R.string.acc_permi);
        auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests CAMERA plus both storage permissions under code 102 and closes the
                // dialog at once; the outcome arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(VerifyProfileActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                dialog_p.dismiss();
            }
        });

        dialog_p.show();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back-arrow listener branch for branch, so both back paths step through the
        // same stages.
        if (completed.equals("1")) {
            finish();
        } else if (step.equals("2")) {
            step = "1";
            toolbarTitle.setText(getString(R.string.step_one));
            container.removeView(stepView);
            stepView = inflater.inflate(R.layout.activity_verify_profile_one, null);
            TextView verificationCode = stepView.findViewById(R.id.verification_code);
            TextView userVerify = stepView.findViewById(R.id.verification_username);
            userVerify.setText(AppData.getUserData().getUsername());
            verificationCode.setText(AppData.getUserData().getVerify_key());
            container.addView(stepView);
        } else if (step.equals("1")) {
            step = "0";
            toolbarTitle.setText(getString(R.string.verify_your_profile_start));
            container.removeView(stepView);
            stepView = inflater.inflate(R.layout.activity_verify_rewards, null);
            container.addView(stepView);
        } else if (step.equals("0")) {
            finish();
        }
    }
}
