/*
 * Checks that loadWeatherList fails with one error and emits no list when no main app provider
 * exists.
 */
package com.brinedor.weather.widget;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherSetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataManagerTest extends WidgetTestBase {

    @Test
    public void errorsWithoutTheMainApp() {
        TestSubscriber<List<WeatherSetModel>> subscriber = new TestSubscriber<>();
        // Subscribed without RxSchedulers, so the callable runs on the test thread and the
        // TestSubscriber has its result at once.
        WeatherDataManager.getInstance(app).loadWeatherList().subscribe(subscriber);
        subscriber.assertNoValues();
        assertEquals(1, subscriber.getOnErrorEvents().size());
    }
}
