package com.belnovio.storekiosk.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnovio.partnersdk.partnerapi.model.CCAccount;
import com.belnovio.partnersdk.partnerapi.model.Promotion;
import com.belnovio.partnersdk.partnerapi.model.RewardCatalog;
import com.belnovio.partnersdk.partnerapi.model.RewardCatalogItem;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.OttoBusManager;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.belnovio.storekiosk.R;
import com.belnovio.storekiosk.adapter.PromotionAapter;
import com.belnovio.storekiosk.adapter.RewardAapter;
import com.belnovio.storekiosk.model.BroadcastEvent;
import com.belnovio.storekiosk.utilities.AccountPinDialog;
import com.belnovio.storekiosk.utilities.KioskAppConstants;
import com.belnovio.storekiosk.utilities.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Kiosk home screen. Shows the store saved in preferences and leads to check-in, sign-up, the
 * reward catalog and the specials; staff can refresh the account and log the kiosk out behind the
 * account PIN.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.store_logo)
    ImageView storeLogo;
    @BindView(R.id.store_name)
    TextView storeName;
    @BindView(R.id.store_address)
    TextView storeAddress;
    @BindView(R.id.store_phone)
    TextView storePhone;
    @BindView(R.id.list_title)
    TextView listTitle;
    @BindView(R.id.home_list)
    ListView homeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        int[] buttons = {R.id.btn_checkin, R.id.btn_signup, R.id.btn_rewards, R.id.btn_specials,
                R.id.btn_refresh, R.id.btn_logout};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        showAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OttoBusManager.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        OttoBusManager.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_checkin:
                startActivity(new Intent(this, CheckinActivity.class));
                break;
            case R.id.btn_signup:
                startActivity(new Intent(this, SignupActivity.class));
                break;
            case R.id.btn_rewards:
                showRewards();
                break;
            case R.id.btn_specials:
                showSpecials();
                break;
            case R.id.btn_refresh:
                Utils.refreshAll(this);
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    /**
     * Utils.refreshAll posts the refreshed account from a background thread after saving it in
     * preferences, so the views are redrawn from the preferences on the main thread.
     */
    @Subscribe
    public void onAccountRefreshed(BroadcastEvent<CCAccount> event) {
        if (event.getEventType() == BroadcastEvent.EventType.AccountRefreshed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAccount();
                }
            });
        }
    }

    /**
     * Shows the store's name, logo, address and phone from the saved account.
     */
    private void showAccount() {
        storeName.setText(Utils.getAccountName(this));
        storeAddress.setText(CCUtils.getSharedPreference(this, KioskAppConstants.ACCOUNT_ADDRESS, "") + "\n"
                + CCUtils.getSharedPreference(this, KioskAppConstants.ACCOUNT_CITY, "") + ", "
                + CCUtils.getSharedPreference(this, KioskAppConstants.ACCOUNT_STATE, "") + " "
                + CCUtils.getSharedPreference(this, KioskAppConstants.ACCOUNT_ZIPCODE, ""));
        storePhone.setText(CCUtils.getSharedPreference(this, KioskAppConstants.ACCOUNT_PHONE, ""));

        String logo = CCUtils.getSharedPreference(this, KioskAppConstants.ACCOUNT_LOGO, "");
        if (!CCUtils.isStringEmpty(logo)) {
            ImageLoader.getInstance().displayImage(logo, storeLogo);
        }
    }

    /**
     * Loads the reward catalog off the main thread. The task runs on the thread pool because
     * getRewardCatalog may wait for another AsyncTask, which the serial executor would queue
     * behind this one.
     */
    private void showRewards() {
        listTitle.setText("Rewards");
        new AsyncTask<Void, Void, RewardCatalog>() {
            @Override
            protected RewardCatalog doInBackground(Void... params) {
                return PartnerSDKHelper.getRewardCatalog();
            }

            @Override
            protected void onPostExecute(RewardCatalog catalog) {
                ArrayList<RewardCatalogItem> rewards = new ArrayList<RewardCatalogItem>();
                // The catalog is null when the store has no rewards.
                if (catalog != null && catalog.getRewards() != null) {
                    rewards = catalog.getRewards();
                }
                homeList.setAdapter(new RewardAapter(rewards));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the promotions valid now off the main thread, as the cache may be busy refreshing.
     */
    private void showSpecials() {
        listTitle.setText("Specials");
        new AsyncTask<Void, Void, List<Promotion>>() {
            @Override
            protected List<Promotion> doInBackground(Void... params) {
                return PartnerSDKHelper.getPromotions().getAllValidPromotions(false);
            }

            @Override
            protected void onPostExecute(List<Promotion> promotions) {
                homeList.setAdapter(new PromotionAapter(new ArrayList<Promotion>(promotions)));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for the account PIN; once it is right, clears the account and returns to the store
     * login.
     */
    private void logout() {
        new AccountPinDialog(this, new Runnable() {
            @Override
            public void run() {
                Utils.clearAccount(HomeActivity.this);
                startActivity(new Intent(HomeActivity.this, StoreLoginActivity.class));
                finish();
            }
        }).show();
    }
}
