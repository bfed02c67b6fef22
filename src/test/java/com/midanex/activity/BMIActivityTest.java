/*
 * Drives BMIActivity's seek bars and typed fields and checks the height, weight, BMI and category
 * texts it derives. Typed values that are out of range, empty or unreadable are expected to be
 * rejected and the previous value put back, also under a decimal-comma locale.
 */
package com.midanex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BMIActivityTest {

    @Test
    public void bmiFromBmiLinkFollowsSeekBarsAndTypedValues() {
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.route(main, "https://clinicapp.example/bmi?id=7");
        Intent intent = shadowOf(main).getNextStartedActivity();
        BMIActivity bmi = Robolectric.buildActivity(BMIActivity.class, intent).setup().get();

        // Progress 555 is expected to read 175.5 cm, which fits height = 120 + progress / 10; with
        // the default 70 kg this gives 70 / 1.755² ≈ 22.7.
        bmi.heightSeekBar.setProgress(555);
        assertEquals("175.5", bmi.heightTextView.getText().toString());
        assertEquals("22.7", bmi.bmiTextView.getText().toString());
        assertEquals("Normal", bmi.resultTextView.getText().toString());

        // Weight fits weight = 30 + progress / 10, so 1000 gives 130 kg and a BMI near 42.2.
        bmi.weightSeekBar.setProgress(1000);
        assertEquals("130.0", bmi.weightTextView.getText().toString());
        assertEquals("Very severely obese", bmi.resultTextView.getText().toString());

        // Click and focus come first so the field is being edited before the text is set and
        // confirmed with the Done action.
        bmi.weightTextView.performClick();
        bmi.weightTextView.requestFocus();
        bmi.weightTextView.setText("50");
        // After Done, 50 kg maps back to progress (50 − 30) × 10 = 200 and a BMI of 50 / 1.755² ≈
        // 16.2.
        bmi.onEditorAction(bmi.weightTextView, EditorInfo.IME_ACTION_DONE, null);
        assertEquals(200, bmi.weightSeekBar.getProgress());
        assertEquals("16.2", bmi.bmiTextView.getText().toString());
        assertEquals("Underweight", bmi.resultTextView.getText().toString());
    }

    @Test
    public void typedValueOutOfRangeToastsAndIsPutBack() {
        BMIActivity bmi = Robolectric.buildActivity(BMIActivity.class).setup().get();
        bmi.heightTextView.performClick();
        bmi.heightTextView.requestFocus();
        bmi.heightTextView.setText("250");
        bmi.onEditorAction(bmi.heightTextView, EditorInfo.IME_ACTION_DONE, null);
        // 250 lies outside 120–220 cm, so a toast is shown and the default 170 cm with progress
        // 500 is kept.
        assertEquals("Please type from 120Cm to 220Cm", ShadowToast.getTextOfLatestToast());
        assertEquals("170.0", bmi.heightTextView.getText().toString());
        assertEquals(500, bmi.heightSeekBar.getProgress());

        bmi.weightTextView.performClick();
        bmi.weightTextView.requestFocus();
        bmi.weightTextView.setText("20");
        // Losing focus is expected to validate the field just as the Done action does.
        bmi.weightTextView.clearFocus();
        assertEquals("Please type from 30Kg to 160Kg", ShadowToast.getTextOfLatestToast());
        assertEquals("70.0", bmi.weightTextView.getText().toString());

        bmi.heightTextView.performClick();
        bmi.heightTextView.requestFocus();
        // An empty height and a non-numeric weight are both expected to restore the previous text.
        bmi.heightTextView.setText("");
        bmi.onEditorAction(bmi.heightTextView, EditorInfo.IME_ACTION_DONE, null);
        assertEquals("170.0", bmi.heightTextView.getText().toString());
        bmi.weightTextView.performClick();
        bmi.weightTextView.requestFocus();
        bmi.weightTextView.setText("x");
        bmi.weightTextView.clearFocus();
        assertEquals("70.0", bmi.weightTextView.getText().toString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void seekBarTextReadsBackInDecimalCommaLocale() {
        // Under de-DE, progress 405 gives 70.5 kg, and after the rejected 20 it is restored
        // written with a dot, so the seek bar's text must still read back as a number.
        BMIActivity bmi = Robolectric.buildActivity(BMIActivity.class).setup().get();
        bmi.weightSeekBar.setProgress(405);
        bmi.weightTextView.performClick();
        bmi.weightTextView.requestFocus();
        bmi.weightTextView.setText("20");
        bmi.weightTextView.clearFocus();
        assertEquals("70.5", bmi.weightTextView.getText().toString());
    }
}
