/*
 * Checks WeightActivity, which loads weights, adds new ones through a date picker and a weight
 * field, and shows them as a table or a chart. Entries are sent through the activity's
 * subscription; the helpers wait until it is unsubscribed before asserting, since the calls run
 * off the main thread. The chart can be tapped for the nearest point and has left and right
 * handles whose margins are clamped to their track on release. changeStringtoArr and
 * onGetWeightTaskCompleted are also called directly with JSON arrays of [time, weight] pairs.
 */
package com.midanex.activity;

import static com.midanex.ClinicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midanex.ClinicTestSupport;
import com.midanex.entity.WeightEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WeightActivityTest {

    @Before
    public void setUp() throws Exception {
        ClinicTestSupport.startServer();
    }

    private static WeightActivity openFromLink() throws InterruptedException {
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.route(main, "https://clinicapp.example/weight?x=1");
        WeightActivity weights = Robolectric.buildActivity(WeightActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The activity starts loading on creation; an unsubscribed subscription means that load
        // has finished.
        waitFor(() -> weights.subscription != null && weights.subscription.isUnsubscribed());
        return weights;
    }

    private static void addWeight(WeightActivity weights, int year, int month, int day, String kg) throws InterruptedException {
        weights.dateEdit.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 5 is June.
        picker.updateDate(year, month, day);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        // The date field shows day/month/year with a trailing space and no zero padding, e.g.
        // 2025, 5, 20 gives "20/6/2025 ".
        assertEquals(day + "/" + (month + 1) + "/" + year + " ", weights.dateEdit.getText().toString());
        weights.weightEdit.setText(kg);
        weights.submitBtn.performClick();
        // A successful submit clears the date field; waiting for that and for the call to finish
        // keeps the next add from overlapping.
        waitFor(() -> weights.dateEdit.getText().length() == 0 && weights.subscription.isUnsubscribed());
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time count as a tap; idling afterwards lets any toast
        // appear.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedWeightsFillTableAndChartAndTapToastsNearest() throws Exception {
        WeightActivity weights = openFromLink();
        addWeight(weights, 2025, 0, 10, "70");
        addWeight(weights, 2025, 5, 20, "80");

        ListView table = (ListView) weights.tableFragment.getView();
        assertEquals(2, table.getAdapter().getCount());
        View first = table.getAdapter().getView(0, null, table);
        // The table lists the newest entry first, with the date padded to two digits.
        assertEquals("20/06/2025", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("80.0 kg", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());

        weights.togglechartBtn.performClick();
        assertEquals(View.VISIBLE, weights.chartFragment.getView().getVisibility());
        assertEquals(View.GONE, weights.tableFragment.getView().getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        View chart = ((FrameLayout) weights.findViewById(R.id.chart_layout)).getChildAt(0);
        // Maps weight 80 linearly between 88 at the top and 56 at the bottom of the chart, inset
        // 10 px each side; e.g. a chart 340 px high gives 10 + 0.25 * 320 = 90.
        float y80 = 10 + (88f - 80f) / (88f - 56f) * (chart.getHeight() - 20);
        tap(chart, 72, y80);
        // The toast names the point nearest the tap, here the 80 kg entry.
        assertEquals(" Date=20/06/2025, Weight=80.0Kg", ShadowToast.getTextOfLatestToast());

        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 175, 10, 0);
        // Dragging a handle is handled and replaces the chart view with a new one.
        assertTrue(weights.onTouch(weights.leftBtn, move));
        assertNotSame(chart, ((FrameLayout) weights.findViewById(R.id.chart_layout)).getChildAt(0));
    }

    @Test
    public void emptyDateOrWeightToasts() throws Exception {
        WeightActivity weights = Robolectric.buildActivity(WeightActivity.class).setup().get();
        // The date is checked before the weight, so an empty form reports the date.
        weights.submitBtn.performClick();
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());
        weights.dateEdit.setText("1/2/2025 ");
        weights.submitBtn.performClick();
        assertEquals("Please enter weight", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listIsNormalisedBetweenFirstAndLastDate() {
        WeightActivity weights = Robolectric.buildActivity(WeightActivity.class).setup().get();
        ArrayList<WeightEntity> list = weights.changeStringtoArr("[[300,70.5],[200,80],[100,60]]");
        // Each date is placed by its distance from the first entry over the span to the last: for
        // 300, 200, 100 that gives 0, 0.5 and 1.
        assertEquals(0f, list.get(0).normalizeddate, 0);
        assertEquals(0.5f, list.get(1).normalizeddate, 0);
        assertEquals(1f, list.get(2).normalizeddate, 0);
        assertEquals(70.5f, list.get(0).fweight, 0);
        assertEquals("70.5", list.get(0).weightStr);
        // When first and last dates are equal the value is 0.
        assertEquals(0f, weights.changeStringtoArr("[[100,70],[100,71]]").get(1).normalizeddate, 0);
    }

    @Test
    public void releasedHandleIsClampedToItsTrack() {
        WeightActivity weights = Robolectric.buildActivity(WeightActivity.class).setup().get();
        weights.onGetWeightTaskCompleted("[[300,70],[100,60]]");
        weights.togglechartBtn.performClick();
        RelativeLayout.LayoutParams left = (RelativeLayout.LayoutParams) weights.leftBtn.getLayoutParams();
        left.leftMargin = -50;
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10, 0);
        assertEquals(false, weights.onTouch(weights.leftBtn, up));
        // A margin outside the track is clamped on release; e.g. a handle 40 wide ends at 70 - 20
        // = 50, and the image beside it moves with it.
        assertEquals(70 - left.width / 2, left.leftMargin);
        assertEquals(70 - weights.leftImageView.getLayoutParams().width,
                ((RelativeLayout.LayoutParams) weights.leftImageView.getLayoutParams()).leftMargin);

        RelativeLayout.LayoutParams right = (RelativeLayout.LayoutParams) weights.rightBtn.getLayoutParams();
        right.rightMargin = 5000;
        assertEquals(false, weights.onTouch(weights.rightBtn, up));
        // The right handle is clamped the same way from the other side, and onTouch returns false
        // when it had to clamp.
        assertEquals(320 - (right.width / 2 + 70), right.rightMargin);
        // A second release with the margin already in range returns true.
        assertTrue(weights.onTouch(weights.rightBtn, up));
    }
}
