/*
 * The upcoming-dates tab, built on DatingPageFragment with date_send_get.php and DateHolder rows.
 * Only the start action does anything: it opens DatingStarted for the date and the other user.
 */
package com.selvidex.belgium.core.fragments;

import android.content.Context;
import android.content.Intent;

import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.DatingStarted;
import com.selvidex.belgium.core.holders.DateHolder;
import com.selvidex.belgium.core.objects.DateSend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Upcoming" tab of DatingActivity: the accepted dates from date_send_get.php, in a paged
 * grid with pull-to-refresh. Start opens DatingStarted for the date.
 */
public class DatingSend extends DatingPageFragment<DateSend> {

    public DatingSend() {
        // Gives the base class this tab's layout, row holder and endpoint.
        super(R.layout.fragment_dating_send, DateHolder.class, "date_send_get.php");
    }

    public static DatingSend newInstance(int position, Context context) {
        // Position and context are not used; each call makes a new tab.
        return new DatingSend();
    }

    @Override
    Object listener() {
        // Accepted dates show only the start button
        return new DateHolder.DateListener() {
            @Override
            public void onDateConfirmed(DateSend date) {
            }

            @Override
            public void onDateRescheduled(DateSend date) {
            }

            @Override
            public void onDateCancelled(DateSend date) {
            }

            @Override
            public void onDateStarted(DateSend date) {
                // DatingStarted gets the date id, the other user's id and name, and their profile
                // image under the key profilpic.
                Intent intent = new Intent(getActivity(), DatingStarted.class);
                intent.putExtra("date_id", date.getDate_id());
                intent.putExtra("u_id", date.getUser_id());
                intent.putExtra("username", date.getUsername());
                intent.putExtra("profilpic", date.getProfile_image());
                startActivity(intent);
            }
        };
    }

    @Override
    DateSend row(JSONObject c) throws JSONException {
        // Fields are read as strings except send_time, which is a long. A missing key throws
        // JSONException and stops the page at this row; unlike past-date rows, these also read
        // registered.
        return new DateSend(c.getString("date_id"), c.getString("user_id"), c.getString("username"), c.getString("age"), c.getString("hometown"), c.getString("profile_image"), c.getString("online"), c.getString("gender"), c.getString("orientation"), c.getString("relationship"), c.getString("isDeclined"), c.getString("date_place"), c.getString("date_time"), c.getLong("send_time"), c.getString("registered"));
    }
}
