/*
 * Declares one callback that receives a notification map of string-keyed objects.
 */
package com.daltetia.aware.ui;

import java.util.Map;

public interface HomeInteractor {

    void onEnergizerPlayedReminderAdded(Map<String, Object> notificationMap);

}
