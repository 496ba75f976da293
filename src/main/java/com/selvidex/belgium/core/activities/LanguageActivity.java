/*
 * Lets the user pick languages from a fixed set of checkboxes, preselecting the ones named in the
 * comma-separated "lan" extra and sending the new selection to the server when OK is pressed.
 * onCreate binds the views, then matches the saved names against the checkbox text. The OK handler
 * joins the labels of the checked boxes into a comma-terminated string and posts it with the user
 * id through the shared Volley queue. If the reply's "Error" is "None", the same string goes into
 * the cached user data. The activity returns RESULT_OK and finishes right after the save call,
 * without waiting for any reply.
 */
package com.selvidex.belgium.core.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageActivity extends DefaultActivity {

    /**
     * One checkbox per offered language; each box's label text is the value stored and sent, so
     * changing a label changes what is saved.
     */
    private CheckBox frenchBox, italianBox, spanishBox, simplifiedChineseBox, traditionalChineseBox,
            englishBox, catalanBox, brazilianBox, britishEnglishBox, danishBox, chineseBox,
            germanBox, greekBox, finnishBox, hebrewBox, hungarianBox, indonesianBox,
            japaneseBox, koreanBox, arabicBox, norwegianBokmalBox, polishBox, portugueseBox,
            romanianBox, russianBox, slovakBox, swedishBox, thaiBox, turkishBox, ukrainianBox,
            czechBox, malayBox, vietnameseBox, croatianBox, europeanPortugueseBox;
    /**
     * Holds the list received in the intent; saveLanguages then rebuilds it, and the response
     * handler reads it again.
     */
    String languages="";

    private Button okButton;
    /**
     * Filled in onCreate after setupViews, because the checkbox fields stay null until
     * findViewById has run.
     */
    ArrayList<CheckBox> languageBoxes=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));
        Bundle bundle = getIntent().getExtras();
        // The extra must be present, since the bundle and the string are both used without null
        // checks.
        languages = bundle.getString("lan");
        setupViews();
        // Alphabetical order, the same order saveLanguages checks in. This list is used only for
        // preselection.
        languageBoxes.add(arabicBox);
        languageBoxes.add(brazilianBox);
        languageBoxes.add(britishEnglishBox);
        languageBoxes.add(catalanBox);
        languageBoxes.add(chineseBox);
        languageBoxes.add(croatianBox);
        languageBoxes.add(czechBox);
        languageBoxes.add(danishBox);
        languageBoxes.add(englishBox);
        languageBoxes.add(europeanPortugueseBox);
        languageBoxes.add(finnishBox);
        languageBoxes.add(frenchBox);
        languageBoxes.add(germanBox);
        languageBoxes.add(greekBox);
        languageBoxes.add(hebrewBox);
        languageBoxes.add(hungarianBox);
        languageBoxes.add(indonesianBox);
        languageBoxes.add(italianBox);
        languageBoxes.add(japaneseBox);
        languageBoxes.add(koreanBox);
        languageBoxes.add(malayBox);
        languageBoxes.add(norwegianBokmalBox);
        languageBoxes.add(polishBox);
        languageBoxes.add(portugueseBox);
        languageBoxes.add(romanianBox);
        languageBoxes.add(russianBox);
        languageBoxes.add(simplifiedChineseBox);
        languageBoxes.add(slovakBox);
        languageBoxes.add(spanishBox);
        languageBoxes.add(swedishBox);
        languageBoxes.add(thaiBox);
        languageBoxes.add(traditionalChineseBox);
        languageBoxes.add(turkishBox);
        languageBoxes.add(ukrainianBox);
        languageBoxes.add(vietnameseBox);
        // String.split drops trailing empty entries, so a saved value like "French,German," yields
        // two names. An empty string yields one empty name, which checks no box unless a box label
        // is empty.
        String []savedLanguages=languages.split(",");
        for(int i=0; i<savedLanguages.length; i++)
        {
            String language=savedLanguages[i];
            for(int j=0; j<languageBoxes.size(); j++)
            {
                // Exact, case-sensitive comparison against the box label; names with no matching
                // box are ignored.
                if(language.equals(languageBoxes.get(j).getText().toString()))
                {
                    languageBoxes.get(j).setChecked(true);
                }
            }
        }
    }

    /**
     * Sets up the toolbar, binds every checkbox field and wires the OK button.
     */
    private void setupViews()
    {
        AppCompatTextView title = findViewById(R.id.tool_bar_title);
        title.setText(getString(R.string.languages_pro2));

        AppCompatImageView backBtn =  findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);

        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        arabicBox = findViewById(R.id.check_arabic);
        brazilianBox = findViewById(R.id.check_brazilian);
        britishEnglishBox = findViewById(R.id.check_british_english);
        catalanBox = findViewById(R.id.check_catalan);
        chineseBox = findViewById(R.id.check_chinese);
        croatianBox = findViewById(R.id.check_croatian);
        czechBox = findViewById(R.id.check_czech);
        danishBox = findViewById(R.id.check_danish);
        englishBox = findViewById(R.id.check_english);
        europeanPortugueseBox = findViewById(R.id.check_european_portuguees);
        finnishBox = findViewById(R.id.check_finnish);
        frenchBox = findViewById(R.id.check_french);
        germanBox = findViewById(R.id.check_german);
        greekBox = findViewById(R.id.check_greek);
        hebrewBox = findViewById(R.id.check_hebrew);
        hungarianBox = findViewById(R.id.check_hungarian);
        indonesianBox = findViewById(R.id.check_indonesian);
        italianBox = findViewById(R.id.check_italian);
        japaneseBox = findViewById(R.id.check_japanese);
        koreanBox = findViewById(R.id.check_Korean);
        malayBox = findViewById(R.id.check_malay);
        norwegianBokmalBox = findViewById(R.id.check_norwegian_bokmal);
        polishBox = findViewById(R.id.check_polish);
        portugueseBox = findViewById(R.id.check_portuguese);
        romanianBox = findViewById(R.id.check_romanian);
        russianBox = findViewById(R.id.check_russian);
        simplifiedChineseBox = findViewById(R.id.check_simplified_chinese);
        slovakBox = findViewById(R.id.check_slovak);
        spanishBox = findViewById(R.id.check_spanish);
        swedishBox = findViewById(R.id.check_swedish);
        thaiBox = findViewById(R.id.check_thai);
        traditionalChineseBox = findViewById(R.id.check_traditional_chinese);
        turkishBox = findViewById(R.id.check_turkish);
        ukrainianBox = findViewById(R.id.check_ukrainian);
        vietnameseBox = findViewById(R.id.check_vietnamese);
        okButton = findViewById(R.id.img_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves before finishing; when offline, saveLanguages returns at once, and the
                // result is RESULT_OK either way.
                saveLanguages();

                Intent intent = new Intent();
                // The returned intent carries no extras.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void saveLanguages()
    {
        // Flag kept by NetworkStateChangeReceiver; when it is false, nothing is sent and the
        // cached languages stay as they were.
        if(!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api+"update_languages.php";

        // Falls back to "0" when no user id has been stored.
        String user_id = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");

        ArrayList<String> selectedLanguages = new ArrayList<>();

        // Boxes are tested in alphabetical order, the same as languageBoxes, so the sent string
        // lists names in that order whatever the click order.
        if(arabicBox.isChecked())
        {
            selectedLanguages.add(arabicBox.getText().toString());
        }

        if(brazilianBox.isChecked())
        {
            selectedLanguages.add(brazilianBox.getText().toString());
        }

        if(britishEnglishBox.isChecked())
        {
            selectedLanguages.add(britishEnglishBox.getText().toString());
        }

        if(catalanBox.isChecked())
        {
            selectedLanguages.add(catalanBox.getText().toString());
        }

        if(chineseBox.isChecked())
        {
            selectedLanguages.add(chineseBox.getText().toString());
        }

        if(croatianBox.isChecked())
        {
            selectedLanguages.add(croatianBox.getText().toString());
        }

        if(czechBox.isChecked())
        {
            selectedLanguages.add(czechBox.getText().toString());
        }

        if(danishBox.isChecked())
        {
            selectedLanguages.add(danishBox.getText().toString());
        }

        if(englishBox.isChecked())
        {
            selectedLanguages.add(englishBox.getText().toString());
        }

        if(europeanPortugueseBox.isChecked())
        {
            selectedLanguages.add(europeanPortugueseBox.getText().toString());
        }

        if(finnishBox.isChecked())
        {
            selectedLanguages.add(finnishBox.getText().toString());
        }

        if(frenchBox.isChecked())
        {
            selectedLanguages.add(frenchBox.getText().toString());
        }

        if(germanBox.isChecked())
        {
            selectedLanguages.add(germanBox.getText().toString());
        }

        if(greekBox.isChecked())
        {
            selectedLanguages.add(greekBox.getText().toString());
        }

        if(hebrewBox.isChecked())
        {
            selectedLanguages.add(hebrewBox.getText().toString());
        }

        if(hungarianBox.isChecked())
        {
            selectedLanguages.add(hungarianBox.getText().toString());
        }

        if(indonesianBox.isChecked())
        {
            selectedLanguages.add(indonesianBox.getText().toString());
        }

        if(italianBox.isChecked())
        {
            selectedLanguages.add(italianBox.getText().toString());
        }

        if(japaneseBox.isChecked())
        {
            selectedLanguages.add(japaneseBox.getText().toString());
        }

        if(koreanBox.isChecked())
        {
            selectedLanguages.add(koreanBox.getText().toString());
        }

        if(malayBox.isChecked())
        {
            selectedLanguages.add(malayBox.getText().toString());
        }

        if(norwegianBokmalBox.isChecked())
        {
            selectedLanguages.add(norwegianBokmalBox.getText().toString());
        }

        if(polishBox.isChecked())
        {
            selectedLanguages.add(polishBox.getText().toString());
        }

        if(portugueseBox.isChecked())
        {
            selectedLanguages.add(portugueseBox.getText().toString());
        }

        if(romanianBox.isChecked())
        {
            selectedLanguages.add(romanianBox.getText().toString());
        }

        if(russianBox.isChecked())
        {
            selectedLanguages.add(russianBox.getText().toString());
        }

        if(simplifiedChineseBox.isChecked())
        {
            selectedLanguages.add(simplifiedChineseBox.getText().toString());
        }

        if(slovakBox.isChecked())
        {
            selectedLanguages.add(slovakBox.getText().toString());
        }

        if(spanishBox.isChecked())
        {
            selectedLanguages.add(spanishBox.getText().toString());
        }

        if(swedishBox.isChecked())
        {
            selectedLanguages.add(swedishBox.getText().toString());
        }

        if(thaiBox.isChecked())
        {
            selectedLanguages.add(thaiBox.getText().toString());
        }

        if(traditionalChineseBox.isChecked())
        {
            selectedLanguages.add(traditionalChineseBox.getText().toString());
        }

        if(turkishBox.isChecked())
        {
            selectedLanguages.add(turkishBox.getText().toString());
        }

        if(ukrainianBox.isChecked())
        {
            selectedLanguages.add(ukrainianBox.getText().toString());
        }

        if(vietnameseBox.isChecked())
        {
            selectedLanguages.add(vietnameseBox.getText().toString());
        }

        // Every name is followed by a comma: French and German checked gives "French,German,", and
        // no box checked gives "". The split in onCreate reads this form back.
        languages="";
        for(int i=0; i<selectedLanguages.size(); i++)
        {
            languages = languages.concat(selectedLanguages.get(i));
            languages = languages.concat(",");
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("languages", languages);
        // The device's language code, such as "en", read when the request is built.
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response)
            {

                try {
                    // "Error" must be exactly "None"; any other value skips the local update. A
                    // missing "Error" key throws JSONException, which is only printed.
                    if (response.getString("Error").equals("None"))
                    {
                        // Acts as a presence check: if "Responsedata" is absent, the thrown
                        // JSONException skips the cache update on the next line.
                        response.getJSONObject("Responsedata");
                        // Writes the field's current value, which is the string built above for
                        // this request.
                        AppData.getUserData().setLanguages(languages);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and HTTP failures are ignored, so the cached copy keeps the old list and the
            // user is not told.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Runs asynchronously; the response may arrive after this activity has finished, and the
        // handler then touches only AppData and the languages field.
        AppController.getInstance().addToRequestQueue(jsonReq);

    }

    /**
     * Leaves without saving and without setting a result.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

}
