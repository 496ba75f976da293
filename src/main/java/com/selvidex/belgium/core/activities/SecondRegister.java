/*
 * Collects a username and a profile picture, taken from the camera, the gallery or a Facebook
 * sign-in. Picking a picture goes through a permission check, then a camera-or-gallery dialog,
 * then onActivityResult, which decodes the image into the static profilePicture. The Facebook path
 * runs a Graph request whose callback fills the username field and the static profile fields, then
 * loads the picture with Glide. The go button checks the trimmed username length and that a
 * picture exists, stores the name in static username and opens RegisterDoneActivity. Request codes
 * 102, 0 and 1 link the permission dialog, camera and gallery to their result callbacks.
 */
package com.selvidex.belgium.core.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selvidex.belgium.R;
import com.selvidex.belgium.librairies.logins.facebook.FacebookHelper;
import com.selvidex.belgium.librairies.logins.facebook.FacebookListener;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class SecondRegister extends AppCompatActivity implements View.OnClickListener, FacebookListener {

    private ImageView profileImage;
    private EditText usernameField;
    private Button  signInButton;
    private FacebookHelper facebookHelper;
    private Button goButton;
    private static int defaultCounter=1;
    /**
     * Set only when the camera option is chosen; the request-0 result reads the photo back from
     * this same path, so it has to be assigned before the camera intent starts.
     */
    File tempPhotoFile;
    /**
     * Static and package-visible, so these values outlive this activity instance and other classes
     * in the package can read them; username is set only by the go button, and the other three
     * only by the Facebook Graph callback.
     */
    static String username;
    static String email;
    static String hometown;
    static String birthday;
    /**
     * Null until a camera, gallery or Facebook picture is decoded; the go button refuses to
     * continue while it is null. Because it is static, a picture set by an earlier instance still
     * counts.
     */
    static Bitmap profilePicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step_two);
        AppCompatTextView toolBarTitle = findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(getString(R.string.titl_who_am_i));
        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        usernameField = findViewById(R.id.new_username);
        signInButton = findViewById(R.id.button4);
        // Clicks on the Facebook button go to this class's onClick, which starts the sign-in; the
        // helper is built with this activity, which implements FacebookListener.
        signInButton.setOnClickListener(this);
        facebookHelper = new FacebookHelper(this);

        profileImage = findViewById(R.id.img_upload_profile);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only READ_EXTERNAL_STORAGE is checked here; when it is missing, the explanation
                // dialog requests camera and storage permissions, and a grant continues in
                // onRequestPermissionsResult with the same picker dialog.
                if (ContextCompat.checkSelfPermission(SecondRegister.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ShowPermissionsDialogUtil();
                } else {
                    AlertDialog.Builder defaultDialog = new AlertDialog.Builder(SecondRegister.this, R.style.AlertDialogTheme)
                            .setMessage(R.string.select_pic_method);
                    // The negative button is the camera and the positive button is the gallery;
                    // the camera writes its image to a fixed file under DCIM, shared with the
                    // camera app through the FileProvider authority from resources.
                    defaultDialog.setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The fixed name means each camera capture overwrites the previous
                            // temp.png.
                            tempPhotoFile = new File(Environment.getExternalStorageDirectory() + File.separator
                                    + "DCIM" + File.separator
                                    + "temp.png");
                            Uri outputUri = FileProvider.getUriForFile(
                                    SecondRegister.this,
                                    getString(R.string.file_provider_authority),
                                    tempPhotoFile);

                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                            // Request code 0 selects the camera branch in onActivityResult.
                            startActivityForResult(cameraIntent, 0);
                        }
                    });
                    defaultDialog.setPositiveButton(R.string.gallery_option, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Request code 1 selects the gallery branch, which takes the image URI
                            // from the returned intent.
                            startActivityForResult(intent, 1);
                        }
                    });
                    defaultDialog.show();
                }
            }
        });
        //Given button is go proceed button
        goButton = findViewById(R.id.butto_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and each one shows a dialog and returns at the first
                // failure: empty raw text, trimmed length under 4, trimmed length over 25, then no
                // picture. For example, "  ab  " passes the emptiness check, trims to "ab" of
                // length 2 and is stopped by the minimum check; a name made only of spaces is
                // stopped there too.
                if(usernameField.getText().toString().length()==0)
                {
                    new AlertDialog.Builder(SecondRegister.this, R.style.AlertDialogTheme)
                            .setMessage(R.string.enter_username)
                            .setPositiveButton(R.string.answer_ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                    return;
                }
                // Length is measured after trimming, as the name is stored.
                if(usernameField.getText().toString().trim().length()<4)
                {
                    new AlertDialog.Builder(SecondRegister.this, R.style.AlertDialogTheme)
                            .setMessage(R.string.pass_min_4_char)
                            .setPositiveButton(R.string.answer_ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                    return;
                }
                if(usernameField.getText().toString().trim().length()>25)
                {
                    new AlertDialog.Builder(SecondRegister.this, R.style.AlertDialogTheme)
                            .setMessage(R.string.pass_max_12_char)
                            .setPositiveButton(R.string.answer_ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                    return;
                }
                if(profilePicture==null)
                {
                    new AlertDialog.Builder(SecondRegister.this, R.style.AlertDialogTheme)
                            .setMessage(R.string.forgot_picture)
                            .setPositiveButton(R.string.answer_ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                    return;
                }
                // Trimmed as the length checks above saw it.
                username = usernameField.getText().toString().trim();
                // No extras are attached; the collected name and picture stay in the static
                // fields.
                Intent intent = new Intent(SecondRegister.this, RegisterDoneActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to the Facebook helper before the
        // picture cases are checked, so the sign-in flow and the picture requests share this
        // callback.
        facebookHelper.onActivityResult(requestCode,resultCode,data);

        switch(requestCode) {
            case 0:
                if(resultCode == Activity.RESULT_OK){
                    // The camera wrote its photo to tempPhotoFile through EXTRA_OUTPUT, so the
                    // image is read from that file; a decode failure is only logged and leaves
                    // profilePicture unchanged.
                    Uri selectedImage =  Uri.fromFile(tempPhotoFile);
                    profileImage.setImageURI(selectedImage);
                    try {
                        profilePicture = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if(resultCode == Activity.RESULT_OK){
                    // The gallery result carries the picked image as the intent's data URI; a
                    // cancelled pick never reaches this line because resultCode is not RESULT_OK.
                    Uri selectedImage = data.getData();
                    profileImage.setImageURI(selectedImage);
                    try {
                        profilePicture = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // The id check limits sign-in to the Facebook button, even though this listener could be
        // attached to other views.
        if(v.getId() == R.id.button4)
        {
            facebookHelper.performSignIn(this);
        }
    }

    /**
     * Sign-out and sign-in failure take no action; the form stays as the user left it.
     */
    @Override
    public void onFBSignOut() {

    }

    @Override
    public void onFbSignInFail(String errorMessage) {

    }

    @Override
    public void onFbSignInSuccess(String userId, AccessToken token, String email) {

        // The email argument is not used; the Graph callback reads email from the response
        // instead. The request is sent only after the fields parameter below is attached.
        GraphRequest request = GraphRequest.newMeRequest(token,new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                String id = "";
                String name = "";
                String pictureUrl = "";
                try {
                    // Each field is read in its own try, so a missing or malformed field leaves
                    // just that value empty ("" for the locals) or unchanged (for the statics)
                    // while the rest still load.
                    pictureUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                } catch (Exception e) {

                }

                try {
                    id = object.getString("id");
                } catch (Exception e) {

                }

                try {
                    name = object.getString("name");
                } catch (Exception e) {

                }

                try {
                    // Qualified with the class name because the method parameter email hides the
                    // static field.
                    SecondRegister.email = object.getString("email");
                } catch (Exception e) {

                }

                try {
                    hometown = object.getJSONObject("hometown").getString("name");
                } catch (Exception e) {

                }

                try {
                    birthday = object.getString("birthday");
                } catch (Exception e) {

                }
                // Replaces whatever the user typed with the Facebook name, which is "" if the name
                // was missing.
                usernameField.setText(name);
                // Glide loads asynchronously; setting profilePicture when the bitmap arrives lets
                // the go button's picture check pass without a camera or gallery pick.
                Glide.with(SecondRegister.this)
                        .asBitmap()
                        .load(pictureUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(
                                    Bitmap resource,
                                    Transition<? super Bitmap> transition) {
                                setProfileBitmap(resource,transition);
                            }

                            public void setProfileBitmap(Bitmap bitmap,Transition<? super Bitmap> transition)
                            {
                                profileImage.setImageBitmap(bitmap);
                                profilePicture = bitmap;
                            }
                        });
            }
        });
        Bundle parameters = new Bundle();
        // picture.type(large) asks the Graph API for the larger picture, whose URL the callback
        // reads from picture.data.url.
        parameters.putString("fields", "id,name,picture.type(large),email,birthday,hometown");
        request.setParameters(parameters);
        // Sends the request in the background; the callback above runs when the response arrives.
        request.executeAsync();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 102 from the permission dialog is handled, and only the first result
        // decides the outcome; that result is CAMERA, which is listed first in the request.
        switch (requestCode) {
            case 102:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Builds the same camera-or-gallery dialog as the profile image click, so a
                    // fresh grant leads straight to picking a picture.
                    AlertDialog.Builder defaultDialog = new AlertDialog.Builder(SecondRegister.this, R.style.AlertDialogTheme)
                            .setMessage(R.string.select_pic_method);
                    defaultDialog.setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tempPhotoFile = new File(Environment.getExternalStorageDirectory() + File.separator
                                    + "DCIM" + File.separator
                                    + "temp.png");
                            Uri outputUri = FileProvider.getUriForFile(
                                    SecondRegister.this,
                                    getString(R.string.file_provider_authority),
                                    tempPhotoFile);

                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                            startActivityForResult(cameraIntent, 0);
                        }
                    });
                    defaultDialog.setPositiveButton(R.string.gallery_option, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 1);
                        }
                    });
                    defaultDialog.show();
                }
        }
    }

    //For requesting Device Camera/Storage Permissions
    public void ShowPermissionsDialogUtil(){
        // A full-screen dialog with the app theme and a parsed color as its window background; it
        // can be cancelled, so a back press closes it without requesting anything.
        final Dialog dialog = new Dialog(SecondRegister.this,R.style.AppTheme);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_request_permissions);
        ImageView imgPermission = dialog.findViewById(R.id.permissio_image);
        TextView txtPermissionTitle = dialog.findViewById(R.id.permission_title);
        TextView txtPermissionDescription = dialog.findViewById(R.id.permission_description);
        TextView txtSkip = dialog.findViewById(R.id.skipButton);
        Button btnAcc = dialog.findViewById(R.id.permission_authorize);
        imgPermission.setImageResource(R.drawable.dialog_camera);
        txtPermissionTitle.setText(R.string.destino_perm_photo);
        // The description string is a format pattern with the app name substituted in.
        txtPermissionDescription.setText(String.format(getString(R.string.des_perm_cam_desc), getString(R.string.app_name)));
        btnAcc.setText(R.string.acc_permi);
        btnAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests camera, read-storage and write-storage permissions together under code
                // 102; the dialog closes at once, before the system's answer arrives.
                ActivityCompat.requestPermissions(SecondRegister.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
