package com.gartemex.chat.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gartemex.chat.R;

public class IntentFromBrowser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intent_from_browser);


        startActivity(new Intent(IntentFromBrowser.this, permission.class));
        finish();


    }


}
