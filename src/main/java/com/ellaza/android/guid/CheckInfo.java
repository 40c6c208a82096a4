/*
 * Mutable holder that carries a check key, a guid, an existence flag and guid creation details
 * between callers. The string fields start as empty strings and the flag as false, so the getters
 * return non-null values until a setter is given null.
 */
package com.ellaza.android.guid;

public class CheckInfo {
    
    private String  checkKey        ="";
    private String  guid            ="";
    private boolean isExist         =false;
    
    private String guidCreateInfo="";//guid创建时相关信息

    public final String getCheckKey() {
        return checkKey;
    }

    public final void setCheckKey(String checkKey) {
        this.checkKey = checkKey;
    }

    public final String getGuid() {
        return guid;
    }

    public final void setGuid(String guid) {
        this.guid = guid;
    }

    public final boolean getExist() {
        return isExist;
    }

    public final void setExist(boolean isExist) {
        this.isExist = isExist;
    }

    public final String getGuidCreateInfo() {
        return guidCreateInfo;
    }

    public final void setGuidCreateInfo(String guidCreateInfo) {
        this.guidCreateInfo = guidCreateInfo;
    }

    @Override
    public String toString() {
        // Builds a one-line dump with each string quoted, e.g. CheckInfo{CheckKey='k', guid='g',
        // isExist=true, guidCreateInfo=''}.
        StringBuilder sb = new StringBuilder();
        sb.append("CheckInfo{");
        sb.append("CheckKey='").append(checkKey).append('\'');
        sb.append(", guid='").append(guid).append('\'');
        sb.append(", isExist=").append(isExist);
        sb.append(", guidCreateInfo='").append(guidCreateInfo).append('\'');
        sb.append('}');
        return sb.toString();
    }


}
