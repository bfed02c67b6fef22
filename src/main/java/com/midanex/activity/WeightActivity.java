/*
 * Shows a weight log. Entries are loaded through the shared APIService, parsed into WeightEntity
 * objects, and the same list feeds both a table fragment and a chart fragment, which two toggle
 * buttons switch between. A new entry is picked through a date dialog and a weight field, posted,
 * and then the whole list is reloaded. In chart mode, two draggable handles set minX and maxX as
 * fractions of the width between a 70-pixel left inset and a 40-pixel right inset, and each move
 * redraws the chart with that window. weightArr, minWeight/maxWeight (set by changeStringtoArr)
 * and minX/maxX are shared by the load, toggle and touch paths.
 */
package com.midanex.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midanex.entity.WeightEntity;
import com.midanex.fragment.ChartFragment;
import com.midanex.fragment.WeightTableFragment;
import com.midanex.task.APICallback;
import com.midanex.task.APIService;
import com.midanex.utility.CustomAlert;
import com.midanex.utility.ImageUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Subscription;

/**
 * Serves as the click listener for the buttons and input fields and as the touch listener for the
 * two pan handles; it is also a drag listener, but onDrag accepts nothing.
 */
public class WeightActivity extends TimeoutActivity implements View.OnClickListener, View.OnTouchListener, View.OnDragListener {
    EditText dateEdit;
    EditText weightEdit;
    Button backBtn;
    Button submitBtn;
    ToggleButton toggletableBtn;
    ToggleButton togglechartBtn;
    WeightTableFragment tableFragment;

    ChartFragment chartFragment;
    RelativeLayout frameLayout;
    RelativeLayout panLayout;
    Button leftBtn;
    Button rightBtn;
    ImageView leftImageView;
    ImageView rightImageView;
    Subscription subscription;

    /**
     * Entries from the last load, in server order; replaced as a whole on each load, and while it
     * is empty the touch handlers refuse UP and MOVE events.
     */
    ArrayList<WeightEntity> weightArr;

    /**
     * Set to today in onStart and overwritten by the date picker; used only to build the date
     * text.
     */
    private int year;
    private int month;
    private int day;
    /**
     * True until the first switch to chart mode, so that the panel and handles are sized once;
     * onStart sets it back to true each time.
     */
    private boolean b_isInit;

    /**
     * Weight bounds of the loaded list, computed in changeStringtoArr and passed to the chart as
     * its vertical range.
     */
    private float minWeight;
    private float maxWeight;
    /**
     * Visible window on the normalized date axis, where 0 is the first entry and 1 the last; the
     * left handle moves minX and the right handle moves maxX.
     */
    private double minX;
    private double maxX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.weight_activity);

        backBtn = findViewById(R.id.weightback_btn);
        backBtn.setOnClickListener(this);
        submitBtn = findViewById(R.id.weightsubmit_btn);
        submitBtn.setOnClickListener(this);
        toggletableBtn = findViewById(R.id.toggletable_btn);
        toggletableBtn.setOnClickListener(this);
        togglechartBtn = findViewById(R.id.togglechart_btn);
        togglechartBtn.setOnClickListener(this);

        dateEdit = findViewById(R.id.date_edit);
        dateEdit.setOnClickListener(this);
        // With TYPE_NULL no soft keyboard opens for the date field, so its text comes only from
        // the date picker.
        dateEdit.setInputType(InputType.TYPE_NULL);
        weightEdit = findViewById(R.id.weight_edit);
        weightEdit.setOnClickListener(this);

        weightArr = new ArrayList<WeightEntity>();

        tableFragment = (WeightTableFragment) getFragmentManager().findFragmentById(R.id.tablefragment);

        chartFragment = (ChartFragment) getFragmentManager().findFragmentById(R.id.chartfragment);

        frameLayout = findViewById(R.id.draw_layout);
        panLayout = findViewById(R.id.pan_layout);
        // The screen starts in table mode, so the pan panel stays hidden until the chart toggle is
        // selected.
        panLayout.setVisibility(View.INVISIBLE);
        leftBtn = findViewById(R.id.leftbutton);
        leftBtn.setOnTouchListener(this);
        rightBtn = findViewById(R.id.rightbutton);
        rightBtn.setOnTouchListener(this);

        leftImageView = findViewById(R.id.leftimageView);
        rightImageView = findViewById(R.id.rightimageView);

        // Starts with the whole date range visible.
        minX = 0;
        maxX = 1.0f;
    }

    @Override
    public void onStart() {
        super.onStart();


        // Runs on every onStart, so the date fields and the one-time chart sizing flag are reset
        // whenever the activity becomes visible again.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        b_isInit = true;

        // The load is posted to run 100 ms later rather than inside onStart; each onStart triggers
        // a fresh load.
        new Handler().postDelayed(this::getWeight, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field holds only the most recent request, so that is the one released here.
        if (subscription != null)
            subscription.unsubscribe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1010 from a started activity is passed on to this activity's caller and this
        // screen closes, so the code travels back through the stack.
        if(resultCode == 1010){
            setResult(1010);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getWeight() {
        // Indeterminate, non-cancelable dialog with a custom layout; it is closed in either the
        // JsonArray branch or doError.
        ProgressDialog pdLoading = ProgressDialog.show(this, null, null, true, false);
        pdLoading.setContentView(R.layout.progresslayout);
        subscription = APIService.getInstance().getWeights();
        // The callback is registered on the shared APIService instance after the request starts;
        // only the JsonArray variant carries data here, and the other variants do nothing.
        APIService.getInstance().setOnCallback(new APICallback() {
            @Override
            public void doNext(JsonArray jsonArray) {
                pdLoading.dismiss();
                // The array is turned back into text because changeStringtoArr parses it with
                // org.json.
                onGetWeightTaskCompleted(jsonArray.toString());
            }

            @Override
            public void doNext(JsonObject jsonObject) {

            }

            @Override
            public void doNext(String response) {

            }

            @Override
            public void doError(Throwable th) {
                // On failure only the dialog closes; the current list, table and chart stay as
                // they were.
                pdLoading.dismiss();
            }

            @Override
            public void doCompleted() {

            }
        });
    }

    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == weightEdit) {
            weightEdit.setFocusable(true);
            weightEdit.setFocusableInTouchMode(true);
        } else if (v == submitBtn) {
            // Only emptiness is checked; the date text (built by the picker, with a trailing
            // space) and the weight are sent as typed.
            if (dateEdit.getText().toString().equals("")) {
                CustomAlert.showToast(this, "Please select date");
                return;
            }
            if (weightEdit.getText().toString().equals("")) {
                CustomAlert.showToast(this, "Please enter weight");
                return;
            }

            ProgressDialog pdLoading = ProgressDialog.show(this, null, null, true, false);
            pdLoading.setContentView(R.layout.progresslayout);
            pdLoading.show();

            subscription = APIService.getInstance().addWeight(dateEdit.getText().toString(), weightEdit.getText().toString());
            APIService.getInstance().setOnCallback(new APICallback() {
                @Override
                public void doNext(JsonArray jsonArray) {
                    // On success the list is reloaded from the server so that the new entry
                    // appears, then both inputs are cleared.
                    pdLoading.dismiss();
                    getWeight();
                    dateEdit.setText("");
                    weightEdit.setText("");
                    dateEdit.clearFocus();
                    weightEdit.clearFocus();
                }

                @Override
                public void doNext(JsonObject jsonObject) {

                }

                @Override
                public void doNext(String response) {

                }

                @Override
                public void doError(Throwable th) {
                    pdLoading.dismiss();
                }

                @Override
                public void doCompleted() {

                }
            });

        } else if (v == toggletableBtn) {
            // The two toggles act as a pair: views switch only when the other toggle was on, and
            // setChecked(true) re-checks this toggle, because a click on a checked ToggleButton
            // unchecks it.
            if (togglechartBtn.isChecked()) {
                togglechartBtn.toggle();
                Objects.requireNonNull(chartFragment.getView()).setVisibility(View.GONE);
                Objects.requireNonNull(tableFragment.getView()).setVisibility(View.VISIBLE);
                panLayout.setVisibility(View.INVISIBLE);
            }
            toggletableBtn.setChecked(true);
        } else if (v == togglechartBtn) {
            if (toggletableBtn.isChecked()) {
                toggletableBtn.toggle();
                Objects.requireNonNull(tableFragment.getView()).setVisibility(View.GONE);
                Objects.requireNonNull(chartFragment.getView()).setVisibility(View.VISIBLE);
                panLayout.setVisibility(View.VISIBLE);

                if (b_isInit) {
                    // The panel height comes from the table view's last measured height; for
                    // example, 850 px gives 0.25 * 850 / 0.85 = 250 px.
                    int height = Objects.requireNonNull(tableFragment.getView()).getHeight();
                    RelativeLayout.LayoutParams panParams = (RelativeLayout.LayoutParams) panLayout.getLayoutParams();
                    panParams.height = (int) (0.25 * height / 0.85);
                    panLayout.setLayoutParams(panParams);

                    RelativeLayout.LayoutParams leftBtnParams = (RelativeLayout.LayoutParams) leftBtn.getLayoutParams();
                    // The left handle is centred at x = 70 and the right handle 40 px from the
                    // right edge; isMoveable and isUpable rely on the same insets.
                    leftBtnParams.leftMargin = 70 - leftBtnParams.width / 2;
                    leftBtn.setLayoutParams(leftBtnParams);

                    RelativeLayout.LayoutParams rightBtnParams = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
                    rightBtnParams.rightMargin = 40 - rightBtnParams.width / 2;
                    rightBtn.setLayoutParams(rightBtnParams);

                    RelativeLayout.LayoutParams leftImgParams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
                    leftImgParams.width = ImageUtility.getScreenWidth(this);
                    // Each shade is screen-wide and placed so that its inner edge meets the handle
                    // centre: the left shade's right edge is at 70 and the right shade's left edge
                    // at screenWidth - 40, covering everything outside the window.
                    leftImgParams.leftMargin = 70 - leftImgParams.width;
                    leftImgParams.bottomMargin = 32;
                    leftImageView.setLayoutParams(leftImgParams);

                    RelativeLayout.LayoutParams rightImgParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
                    rightImgParams.width = ImageUtility.getScreenWidth(this);
                    rightImgParams.rightMargin = 40 - rightImgParams.width;
                    rightImgParams.bottomMargin = 32;
                    rightImageView.setLayoutParams(rightImgParams);

                    // The chart's range goes back to the whole list with the handles.
                    minX = 0;
                    maxX = 1.0f;
                    // Drawing needs data, and an empty list would still carry the 10000/0 sentinel
                    // bounds.
                    if (weightArr.size() > 0)
                        chartFragment.setDrawing(weightArr, minWeight, maxWeight, minX, maxX);
                    b_isInit = false;
                }
            }
            togglechartBtn.setChecked(true);
        } else if (v == dateEdit) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);
            dateEdit.setFocusableInTouchMode(true);
            dateEdit.setFocusable(true);
            final Calendar c = Calendar.getInstance();
            // The picker always opens at today's date, not at the last chosen year/month/day.
            DatePickerDialog dialog = new DatePickerDialog(this, datePickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            // Calendar months are zero-based, so month index 2 is written as 3; the text ends with
            // a space.
            dateEdit.setText(day + "/" + (month + 1) + "/" + year + " ");
        }
    };

    /**
     * Parses the server JSON into entities and, as side effects, sets minWeight/maxWeight and each
     * entity's normalizeddate; a JSONException ends parsing but keeps the entries read so far.
     */
    public ArrayList<WeightEntity> changeStringtoArr(String jsonStr) {
        ArrayList<WeightEntity> arr = new ArrayList<WeightEntity>(0);
        try {
            JSONArray jsonArr = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArr.length(); i++) {

                // Each element is itself a JSON array in the form [date, weight], both read as
                // doubles, so a weight keeps its fraction.
                JSONArray pair = new JSONArray(jsonArr.getString(i));

                double ddate = pair.getDouble(0);
                float fweight = (float) pair.getDouble(1);

                WeightEntity weight = new WeightEntity();
                weight.ddate = ddate;
                weight.fweight = fweight;
                weight.ConfigEntity();
                arr.add(weight);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sentinel start values: with an empty list minWeight stays 10000 and maxWeight stays 0,
        // and onGetWeightTaskCompleted then skips drawing.
        minWeight = 10000.0f;
        maxWeight = 0.0f;
        for (int i = 0; i < arr.size(); i++) {
            WeightEntity entity = arr.get(i);
            if (entity.fweight < minWeight)
                minWeight = entity.fweight;
            if (entity.fweight > maxWeight)
                maxWeight = entity.fweight;

            if (i == 0) {
                entity.normalizeddate = 0.0f;
            } else {
                WeightEntity firstEntity = arr.get(0);
                WeightEntity lastEntity = arr.get(arr.size() - 1);
                // Scales each date between the first and the last entry in list order. Dates 100,
                // 150 and 200 become 0, 0.5 and 1; when the first and last share a date, all are 0.
                double span = lastEntity.ddate - firstEntity.ddate;
                // If the list is not sorted by date, entries can get values below 0 or above 1.
                entity.normalizeddate = span == 0 ? 0.0f : (float) (entity.ddate - firstEntity.ddate) / (float) span;
            }
        }
        return arr;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Logs the raw X of every touch event at error level.
        Log.e("x = ", String.valueOf(event.getRawX()));
        // Consuming ACTION_DOWN is what makes the later MOVE and UP events of the gesture arrive
        // at this listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release, a handle whose margin left the allowed band is snapped back by isUpable,
            // and the event is then reported as not handled.
            if (weightArr.size() == 0)
                return false;
            if (v == leftBtn) {
                if (!isUpable(leftBtn))
                    return false;
            } else if (v == rightBtn) {
                if (!isUpable(rightBtn))
                    return false;
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (weightArr.size() == 0)
                return false;
            if (v == leftBtn) {
                if (!isMoveable(leftBtn, event))
                    return false;
                else
                    return true;
            } else if (v == rightBtn) {
                if (!isMoveable(rightBtn, event))
                    return false;
                else
                    return true;
            }
        }
        return false;
    }

    /**
     * Moves a handle to the finger's raw screen X and updates its bound. The left handle stops at
     * x < 70 or past the right shade's left edge, and the right handle stops beyond screenWidth -
     * 40 or before the left shade's right edge, so the handles cannot cross. The band test uses
     * the margin from before the move, so a handle outside the band stays put until isUpable
     * clamps it.
     */
    private boolean isMoveable(Button btn, MotionEvent event) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        if (btn == leftBtn) {
            if (event.getRawX() - 70 < 0)
                return false;
            RelativeLayout.LayoutParams paramsleftImg = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
            RelativeLayout.LayoutParams paramsrightImg = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            if ((int) event.getRawX() > ImageUtility.getScreenWidth(this) - paramsrightImg.width - paramsrightImg.rightMargin)
                return false;
            if (params.leftMargin >= 70 - params.width / 2
                    && params.leftMargin <= ImageUtility.getScreenWidth(this) - (params.width / 2 + 40)) {
                params.leftMargin = (int) event.getRawX() - params.width / 2;
                leftBtn.setLayoutParams(params);

                paramsleftImg.leftMargin = (int) event.getRawX() - paramsleftImg.width;
                leftImageView.setLayoutParams(paramsleftImg);

                // X maps linearly onto the usable width screenWidth - 110 (70 + 40 insets); on a
                // 1080 px screen, x = 555 gives 485 / 970 = 0.5.
                minX = (double) (event.getRawX() - 70) / (double) (ImageUtility.getScreenWidth(this) - 110);
                chartFragment.setDrawing(weightArr, minWeight, maxWeight, minX, maxX);
                return true;
            }
            return false;
        } else if (btn == rightBtn) {
            if (event.getRawX() - (ImageUtility.getScreenWidth(this) - 40) > 0)
                return false;
            RelativeLayout.LayoutParams paramsrightImg = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            RelativeLayout.LayoutParams paramsleftImg = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
            if ((int) event.getRawX() < paramsleftImg.leftMargin + paramsleftImg.width)
                return false;
            if (params.rightMargin >= 40 - params.width / 2
                    && params.rightMargin <= ImageUtility.getScreenWidth(this) - (params.width / 2 + 70)) {
                // The right margin is measured from the right edge, so it is the screen width
                // minus the finger position, minus half the handle.
                params.rightMargin = ImageUtility.getScreenWidth(this) - (int) event.getRawX() - params.width / 2;
                rightBtn.setLayoutParams(params);

                paramsrightImg.rightMargin = ImageUtility.getScreenWidth(this) - (int) event.getRawX() - paramsrightImg.width;
                rightImageView.setLayoutParams(paramsrightImg);

                // Same mapping as minX, so x = screenWidth - 40 gives 1.0.
                maxX = (double) (event.getRawX() - 70) / (double) (ImageUtility.getScreenWidth(this) - 110);
                chartFragment.setDrawing(weightArr, minWeight, maxWeight, minX, maxX);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the handle's margin is inside its band. Otherwise it clamps the handle and
     * its shade to the nearer end of the band and returns false. minX, maxX and the chart are not
     * changed by the clamp.
     */
    private boolean isUpable(Button btn) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        if (btn == leftBtn) {
            RelativeLayout.LayoutParams paramsleftImg = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
            if (params.leftMargin >= 70 - params.width / 2
                    && params.leftMargin <= ImageUtility.getScreenWidth(this) - (params.width / 2 + 40)) {
                return true;
            } else {
                if (params.leftMargin < 70 - params.width / 2) {
                    params.leftMargin = 70 - params.width / 2;
                    leftBtn.setLayoutParams(params);
                    paramsleftImg.leftMargin = 70 - paramsleftImg.width;
                    leftImageView.setLayoutParams(paramsleftImg);
                } else {
                    // At the far end the left handle is centred at screenWidth - 40, and its
                    // shade's right edge lands at the same point.
                    params.leftMargin = ImageUtility.getScreenWidth(this) - (params.width / 2 + 40);
                    leftBtn.setLayoutParams(params);
                    paramsleftImg.leftMargin = ImageUtility.getScreenWidth(this) - (paramsleftImg.width + 40);
                    leftImageView.setLayoutParams(paramsleftImg);
                }

            }
        } else if (btn == rightBtn) {
            RelativeLayout.LayoutParams paramsrightImg = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            if (params.rightMargin >= 40 - params.width / 2
                    && params.rightMargin <= ImageUtility.getScreenWidth(this) - (params.width / 2 + 70))
                return true;
            else {
                if (params.rightMargin < 40 - params.width / 2) {
                    params.rightMargin = 40 - params.width / 2;
                    rightBtn.setLayoutParams(params);
                    paramsrightImg.rightMargin = 40 - paramsrightImg.width;
                    rightImageView.setLayoutParams(paramsrightImg);
                } else {
                    // At the far end the right handle is centred at x = 70, matching the left
                    // handle's start position.
                    params.rightMargin = ImageUtility.getScreenWidth(this) - (params.width / 2 + 70);
                    rightBtn.setLayoutParams(params);
                    paramsrightImg.rightMargin = ImageUtility.getScreenWidth(this) - (paramsrightImg.width + 70);
                    rightImageView.setLayoutParams(paramsrightImg);
                }
            }
        }

        return false;
    }

    /**
     * The list is always replaced, but the table and chart are refreshed only when it is
     * non-empty; an empty or unparsable response leaves their previous content.
     */
    public void onGetWeightTaskCompleted(String response) {
        weightArr = changeStringtoArr(response);
        if (weightArr.size() > 0) {
            tableFragment.setAdapter(weightArr);
            chartFragment.setDrawing(weightArr, minWeight, maxWeight, minX, maxX);
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Drag events are never accepted; the handles move through onTouch instead.
        return false;
    }
}
