/*
 * Holds account balance figures as floats plus an upload permission flag. The figures start at
 * zero and uploads start allowed. No checks are done here, so comparing balance with
 * minBalanceToUpload is left to callers.
 */
package com.cyritra.gpuuploadervn.Model;

public class Balance {
    private float balance = 0;
    private float extraBalance = 0;

    public float getExtraBalance() {
        return extraBalance;
    }

    public void setExtraBalance(float extraBalance) {
        this.extraBalance = extraBalance;
    }

    private boolean allowUpload = true;
    private float minBalanceToUpload = 0;

    public float getMinBalanceToUpload() {
        return minBalanceToUpload;
    }

    public void setMinBalanceToUpload(float minBalanceToUpload) {
        this.minBalanceToUpload = minBalanceToUpload;
    }
    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public boolean isAllowUpload() {
        return allowUpload;
    }

    public void setAllowUpload(boolean allowUpload) {
        this.allowUpload = allowUpload;
    }
}
