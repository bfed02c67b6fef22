package com.midanex.utility;

/**
 * What a CustomAlert dialog's buttons run.
 */
public interface AlertCallback {
    void OnOk_Click();

    void OnCancel_Click();
}
