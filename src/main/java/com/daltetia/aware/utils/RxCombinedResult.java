package com.daltetia.aware.utils;

import java.util.List;
import java.util.Map;

/**
 * One Rx emission that carries a list together with extra parameters and an unread count.
 */
public class RxCombinedResult<T> {

    private List<T> dataList;
    private Map<String, Object> additionalParameters;
    private int unreadCount;

    public RxCombinedResult(List<T> dataList, Map<String, Object> additionalParameters, int unreadCount) {
        this.dataList = dataList;
        this.additionalParameters = additionalParameters;
        this.unreadCount = unreadCount;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public Map<String, Object> getAdditionalParameters() {
        return additionalParameters;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
