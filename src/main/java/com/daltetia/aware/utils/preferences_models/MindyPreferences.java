package com.daltetia.aware.utils.preferences_models;

/**
 * Mindy settings as kept in PrefsMindy (Gson) and in the user's preferences: the daily content
 * notification, its time ("H:m") and the time zone.
 */
public class MindyPreferences {

    private Notifications notifications;
    private String time;
    private String timezone;

    public Notifications getNotifications() {
        return notifications;
    }

    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public static class Notifications {
        private boolean daily_content;

        public boolean isDaily_content() {
            return daily_content;
        }

        public void setDaily_content(boolean daily_content) {
            this.daily_content = daily_content;
        }
    }
}
