/*
 * Holds a guid together with its marparSign and callerId; the constructors and accessors are
 * protected, so only this package or subclasses can create or read it. The no-arg form leaves all
 * three as empty strings, while the three-argument form stores whatever it is given, null
 * included.
 */
package com.ellaza.android.guid;

public class GUIDInfo {

    private String guid = "";
    private String marparSign = "";
    private String callerId="";

    protected GUIDInfo() {
    }

    protected GUIDInfo(String guid, String marparSign, String callerId) {
        this.guid = guid;
        this.marparSign = marparSign;
        this.callerId=callerId;
    }

    protected final String getGuid() {
        return guid;
    }

    protected final void setGuid(String guid) {
        this.guid = guid;
    }

    protected final String getMarparSign() {
        return marparSign;
    }

    protected final void setMarparSign(String marparSign) {
        this.marparSign = marparSign;
    }

    protected final String getCallerId() {
        return callerId;
    }

    protected final void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    @Override
    public String toString() {
        // Each value is quoted, so an empty field shows as '' and a null one as 'null'.
        final StringBuilder sb = new StringBuilder("GUIDInfo{");
        sb.append("guid='").append(guid).append('\'');
        sb.append(", marparSign='").append(marparSign).append('\'');
        sb.append(", callerId='").append(callerId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
