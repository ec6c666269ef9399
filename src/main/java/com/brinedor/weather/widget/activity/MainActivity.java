/*
 * Shows the widget's landing screen: a preview image held at a fixed aspect ratio, a two-column
 * grid of weather entries loaded through WeatherDataManager, and a tip area whose state depends on
 * whether the main weather app is installed. onCreate picks the starting state once, and a
 * broadcast receiver then switches between the activated and download states as install and remove
 * broadcasts arrive. onDestroy releases both the receiver and the Rx subscriptions.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.com.brinedor.rxkit.RxSchedulers;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AnalyticsLogger;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.views.WidgetAdapter;

import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends Activity {

    Button actionButton;
    TextView downloadTip;
    TextView successTip;
    private BroadcastReceiver mainAppReceiver;
    private WidgetAdapter adapter;

    /**
     * Collects the subscriptions passed to addSubscription so onDestroy can end every pending load
     * with one unsubscribe call.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AnalyticsLogger.logEvent("进入widget主app");
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title request has to come before setContentView; the framework throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        NestedScrollView nestedScrollView=findViewById(R.id.scrollview);
        nestedScrollView.smoothScrollTo(0,0);

        final ImageView lin_img_widget = findViewById(R.id.img_widget);
        downloadTip = findViewById(R.id.tv_down);
        successTip = findViewById(R.id.tv_sucess);
        adapter = new WidgetAdapter(this);
        // The load is asynchronous and its results reach the adapter through setWeatherList, so
        // the adapter exists before the load starts even though the grid is wired up further down.
        loadWeather();

        lin_img_widget.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // keep the preview image at a 680:510 aspect ratio
                ViewGroup.LayoutParams params = lin_img_widget.getLayoutParams();
                int imgWidth = lin_img_widget.getWidth();
                // Example: a width of 1080 px gives 510 × 1080 / 680 = 810 px of height.
                float height = 510.0f * imgWidth / 680f;

                params.height = (int) height;

                lin_img_widget.setLayoutParams(params);

                // Removing the listener makes the resize run only once, on the first layout pass
                // where the width is known; left in place it would run again on every later
                // layout.
                lin_img_widget.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });


        actionButton = findViewById(R.id.bt);


        // Sets the starting tip state; the receiver registered below keeps it in step after that.
        if (AppUtils.isMainAppInstalled(this.getApplication())) {
            showActivatedState();
        } else {
            showDownloadState();
        }


        registerMainAppReceiver();

        findViewById(R.id.tv_add).setOnClickListener(this::openWidgetActivity);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        // Two columns, with nested scrolling off so the outer NestedScrollView scrolls the grid
        // together with the rest of the page.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

    }

    private void openWidgetActivity(View v) {
        Intent intent = new Intent(MainActivity.this, WidgetActivity.class);
        MainActivity.this.startActivity(intent);
        // Plays the enter animation for the new screen while this one holds; onDestroy uses the
        // same pair swapped.
        overridePendingTransition(R.anim.anim, R.anim.hold);

    }


    public void showActivatedState() {
        successTip.setVisibility(View.VISIBLE);
        downloadTip.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        // Activated state shows only the success tip, with its string resource rendered as HTML.
        successTip.setText(Html.fromHtml(getString(R.string.tip_actived_widget)));
    }

    public void showDownloadState() {
        successTip.setVisibility(View.GONE);
        downloadTip.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        // Download state shows the tip and the button, and the button opens the main app's store
        // page.
        actionButton.setOnClickListener(this::openPlayStore);
    }

    private void openPlayStore(View v) {
        // Any failure to start a viewer for the store link is caught and dropped, so the screen
        // stays open.
        try {
            AnalyticsLogger.logEvent("点击下载按钮下载天气app");
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather");
            Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
            MainActivity.this.startActivity(viewIntent);
        } catch (Exception e) {

        }
    }

    private void registerMainAppReceiver() {
        // The null check means the receiver is registered at most once; onDestroy unregisters this
        // same instance.
        if (mainAppReceiver == null) {
            IntentFilter installIntentFilter = new IntentFilter();
            installIntentFilter.addAction("com.brinedor.weather.widget.merry.christmas.INSTALLED_MAINAPP");
            installIntentFilter.addAction("com.brinedor.weather.widget.merry.christmas.REMOVE_MAINAPP");
            mainAppReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        // Empty or unrecognised actions leave the screen as it is.
                        if (!TextUtils.isEmpty(action)) {
                            switch (action) {
                                case "com.brinedor.weather.widget.merry.christmas.INSTALLED_MAINAPP":
                                    showActivatedState();
                                    break;
                                case "com.brinedor.weather.widget.merry.christmas.REMOVE_MAINAPP":
                                    showDownloadState();
                                    break;
                            }
                        }
                    }
                }
            };

            registerReceiver(mainAppReceiver, installIntentFilter);
        }

    }

    public void loadWeather() {
        // Each call adds a new subscription; results go to setWeatherList and errors go to
        // onLoadError.
        Subscription sc = WeatherDataManager.getInstance(this).loadWeatherList()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(this::setWeatherList, MainActivity::onLoadError);
        addSubscription(sc);
    }

    private void setWeatherList(List weatherSetList) {
        adapter.setListData(weatherSetList);
    }

    private static void onLoadError(Throwable throwable) {

    }

    protected void addSubscription(Subscription subscription) {
        this.subscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.hold, R.anim.anim);
        unregisterReceiver(mainAppReceiver);
        // Once unsubscribed, the composite also unsubscribes anything added to it later, so a load
        // started after this point is cancelled at once.
        this.subscriptions.unsubscribe();
    }
}
