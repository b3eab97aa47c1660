/*
 * Routes the app at launch: with a network connection it opens HomeActivity when the stored
 * authtoken preference is non-empty and StoreLoginActivity otherwise, and without a connection it
 * opens nothing.
 */
package com.belnovio.storekiosk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.storekiosk.R;
import com.belnovio.storekiosk.utilities.Connector;

public class SplashActivity extends AppCompatActivity {


    @BindView(R.id.splash_image)
    ImageView splash_image;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        // Every path calls finish(), so the splash screen never stays on the back stack; with no
        // connection this screen simply closes.
        if (Connector.checkInternetConnection(getApplicationContext())) {
            String token = CCUtils.getSharedPreference(getApplicationContext(), "authtoken");
            if (!CCUtils.isStringEmpty(token)) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), StoreLoginActivity.class);
                startActivity(intent);
            }
            finish();
        } else {
            finish();
        }

    }


}
