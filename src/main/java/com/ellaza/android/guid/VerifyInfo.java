/*
 * Holds the result of comparing a computed sign with a stored one; the setters fill it and
 * toString prints both fields.
 */
package com.ellaza.android.guid;

/**
 * The result of one signature check: the sign computed from the stored fields, and whether it
 * matched the stored sign.
 */
public class VerifyInfo {

    private String marparSign;
    /**
     * False until setIsMarparSign is called, so an instance that was never filled reads as not
     * matching.
     */
    private boolean isMarparSign;

    public final String getMarparSign() {
        return marparSign;
    }

    public final void setMarparSign(String marparSign) {
        this.marparSign = marparSign;
    }

    public final boolean isMarparSign() {
        return isMarparSign;
    }

    public final void setIsMarparSign(boolean isMarparSign) {
        this.isMarparSign = isMarparSign;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VerifyInfo{");
        sb.append("marparSign='").append(marparSign).append('\'');
        sb.append(", isMarparSign=").append(isMarparSign);
        sb.append('}');
        return sb.toString();
    }
}
