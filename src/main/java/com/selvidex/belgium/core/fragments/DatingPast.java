/*
 * The past-dates tab, built on DatingPageFragment with date_rate_get.php and DateRateHolder rows.
 * Its listener opens the other user's profile or the rating screen, and row maps one reply object
 * into a DateRate.
 */
package com.selvidex.belgium.core.fragments;

import android.content.Context;
import android.content.Intent;

import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.RateTheDateActivity;
import com.selvidex.belgium.core.activities.UserProfileActivity;
import com.selvidex.belgium.core.holders.DateRateHolder;
import com.selvidex.belgium.core.objects.DateRate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Past date" tab of DatingActivity: the past dates from date_rate_get.php with their rating
 * state, in a paged grid with pull-to-refresh. Rate opens RateTheDateActivity for the date.
 */
public class DatingPast extends DatingPageFragment<DateRate> {

    public DatingPast() {
        // Gives the base class this tab's layout, row holder and endpoint.
        super(R.layout.fragment_dating_past, DateRateHolder.class, "date_rate_get.php");
    }

    public static DatingPast newInstance(int position, Context context) {
        // Position and context are not used; each call makes a new tab.
        return new DatingPast();
    }

    @Override
    Object listener() {
        return new DateRateHolder.RateListener() {
            @Override
            public void onProfilClicked(DateRate date) {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                // u_id is the other user's id, taken from the tapped row.
                intent.putExtra("u_id", date.getUser_id());
                startActivity(intent);
            }

            @Override
            public void onRateClicked(DateRate date) {
                // The list reloads in onStart once the rating screen closes
                Intent intent = new Intent(getActivity(), RateTheDateActivity.class);
                // The rating screen gets the date, the other user's id and their name.
                intent.putExtra("date_id", date.getDate_id());
                intent.putExtra("u_id", date.getUser_id());
                intent.putExtra("u_name", date.getUsername());
                startActivity(intent);
            }
        };
    }

    @Override
    DateRate row(JSONObject c) throws JSONException {
        // Every field is read as a string except send_time, which is a long. A missing key throws
        // JSONException, which stops the page at this row.
        return new DateRate(c.getString("date_id"), c.getString("user_id"), c.getString("username"), c.getString("age"), c.getString("hometown"), c.getString("profile_image"), c.getString("online"), c.getString("gender"), c.getString("orientation"), c.getString("relationship"), c.getString("isDeclined"), c.getString("date_place"), c.getString("date_time"), c.getLong("send_time"), c.getString("cancelled_by"), c.getString("rate_cancel"), c.getString("final_score"));
    }
}
