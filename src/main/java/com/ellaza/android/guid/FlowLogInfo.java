/*
 * Groups one flow record: a time string, a flow name, a GUIDInfo, a VerifyInfo and creation
 * details, each set through its setter. Unlike CheckInfo, every field starts as null, and toString
 * prints null for any field that was never set.
 */
package com.ellaza.android.guid;

public class FlowLogInfo {

    private String time;
    private GUIDInfo guidInfo;
    private VerifyInfo verifyInfo;
    private String guidCreateInfo;
    private String flowName;

    public final GUIDInfo getGuidInfo() {
        return guidInfo;
    }

    public final void setGuidInfo(GUIDInfo guidInfo) {
        this.guidInfo = guidInfo;
    }

    public final VerifyInfo getVerifyInfo() {
        return verifyInfo;
    }

    public final void setVerifyInfo(VerifyInfo verifyInfo) {
        this.verifyInfo = verifyInfo;
    }

    public final String getFlowName() {
        return flowName;
    }

    public final void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final String getGuidCreateInfo() {
        return guidCreateInfo;
    }

    public final void setGuidCreateInfo(String guidCreateInfo) {
        this.guidCreateInfo = guidCreateInfo;
    }

    @Override
    public String toString() {
        // Nested objects are rendered through their own toString, and the extendInfo entry always
        // prints null because it is a literal rather than a field.
        return "FlowLogInfo{" +
                "time='" + time + '\'' +
                ", flowName='" + flowName + '\'' +
                ", guidInfo=" + guidInfo +
                ", verifyInfo=" + verifyInfo +
                ", guidCreateInfo='" + guidCreateInfo + '\'' +
                ", extendInfo=" + null +
                '}';
    }
}
