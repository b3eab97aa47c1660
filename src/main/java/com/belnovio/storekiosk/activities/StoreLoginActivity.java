package com.belnovio.storekiosk.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belnovio.storekiosk.R;
import com.belnovio.storekiosk.fragments.StoreLoginFragment;

/**
 * Hosts the store login form, StoreLoginFragment, which opens the home screen once logged in.
 */
public class StoreLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_login);

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new StoreLoginFragment())
                    .commit();
        }
    }
}
