/*
 * Lets the user start a partner search in several ways, each of which opens SearchingActivity with
 * a "type" extra naming the search kind. The province-based options also pass the "my_ostan" value
 * from the "MyPref" preferences. The custom option first shows a bottom sheet that collects
 * gender, an age range and whether to add "my_ostan", then launches the same activity. The
 * preference store is loaded in onCreateView and loaded again each time the fragment is shown
 * after being hidden.
 */
package com.gartemex.chat.ui.newchat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.gartemex.chat.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.math.BigInteger;

public class NewChatFragment extends Fragment {


    /**
     * Preference store that the click handlers read "my_ostan" from; it must be set before any
     * button can be tapped.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    View view;
    private ConstraintLayout action_random, action_custom, action_online, action_ostan, action_location;

    /**
     * Runs when the fragment is shown or hidden through a fragment transaction. When it becomes
     * visible again (hide is false), it fetches "MyPref" and its editor the same way onCreateView
     * does.
     */
    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        if (!hide) {
            pref = this.getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            editor = pref.edit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_newchat, container, false);

        // Set here, before the listeners below exist, so the province buttons and the custom
        // dialog never read a null field.
        pref = this.getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        action_random = view.findViewById(R.id.action_random);
        action_custom = view.findViewById(R.id.action_custom);
        action_online = view.findViewById(R.id.action_online);
        action_ostan = view.findViewById(R.id.action_ostan);
        action_location = view.findViewById(R.id.action_location);

        // Each option only changes the extras sent; SearchingActivity turns them into the request
        // it sends to the server.
        action_random.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SearchingActivity.class);
            intent.putExtra("type", "random");
            startActivity(intent);
        });

        action_online.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SearchingActivity.class);
            intent.putExtra("type", "online");
            startActivity(intent);
        });

        action_ostan.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SearchingActivity.class);
            intent.putExtra("type", "ostan");
            // A missing "my_ostan" becomes an empty string, so this type always carries an "ostan"
            // extra.
            intent.putExtra("ostan", pref.getString("my_ostan", ""));
            startActivity(intent);
        });

        // Sends exactly the same type and "my_ostan" value as action_ostan.
        action_location.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SearchingActivity.class);
            intent.putExtra("type", "ostan");
            intent.putExtra("ostan", pref.getString("my_ostan", ""));
            startActivity(intent);
        });

        action_custom.setOnClickListener(v -> {
            showCustomSearchDialog();
        });
        return view;
    }

    /**
     * Builds a new bottom sheet on every tap. Its views are found inside the dialog's own content
     * and read only when Search is pressed, so the values are whatever the user entered at that
     * moment.
     */
    private void showCustomSearchDialog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(R.layout.dialog_custom_search);
        RadioGroup radioGroup = bottomSheetDialog.findViewById(R.id.radio_male_female);
        EditText edittext_age_min = bottomSheetDialog.findViewById(R.id.edittext_age_min);
        EditText edittext_age_max = bottomSheetDialog.findViewById(R.id.edittext_age_max);
        SwitchCompat hamshahri_checkbox = bottomSheetDialog.findViewById(R.id.hamshahri_checkbox);
        Button btn_search = bottomSheetDialog.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SearchingActivity.class);
            intent.putExtra("type", "custom");
            // The gender value sent is the visible label text of the checked radio button.
            intent.putExtra("male_female", get_jensiat(radioGroup, bottomSheetDialog));

            // The minimum is passed on as typed only when it is non-empty and greater than zero.
            // BigInteger is used so that long digit strings cannot overflow. For example, "25" is
            // sent as "25", while "" or "0" becomes "0".
            if (!edittext_age_min.getText().toString().isEmpty() && new BigInteger(edittext_age_min.getText().toString()).signum() > 0) {
                intent.putExtra("age_min", edittext_age_min.getText().toString());
            } else {
                intent.putExtra("age_min", "0");
            }

            // The same test applies to the maximum, with "99999" as the open upper bound. Empty
            // fields for both therefore give a range of 0 to 99999.
            if (!edittext_age_max.getText().toString().isEmpty() && new BigInteger(edittext_age_max.getText().toString()).signum() > 0) {
                intent.putExtra("age_max", edittext_age_max.getText().toString());
            } else {
                intent.putExtra("age_max", "99999");
            }

            // When the switch is off no "ostan" extra is added, and SearchingActivity then falls
            // back to an empty string.
            if (hamshahri_checkbox.isChecked()) {
                intent.putExtra("ostan", pref.getString("my_ostan", ""));
            }
            startActivity(intent);
            // The sheet is closed after the launch so it is not still showing when the user comes
            // back.
            bottomSheetDialog.dismiss();

        });
        bottomSheetDialog.show();
    }


    /**
     * Looks up the checked id in the dialog rather than the fragment, because the radio buttons
     * live in the sheet's content.
     */
    private String get_jensiat(RadioGroup radioGroup, BottomSheetDialog bottomSheetDialog) {
        int selectedId = radioGroup.getCheckedRadioButtonId();
        // find the radiobutton by returned id
        RadioButton radioButton = bottomSheetDialog.findViewById(selectedId);
        return radioButton.getText().toString();
    }

}
