/*
 * Shared integer codes that tell a course apart from a daily guide.
 */
package com.daltetia.aware.model;

/**
 * 1 - course
 * 2 - Daily guide
 */

public class CourseType {
    public static int TYPE_COURSE = 1;
    public static int TYPE_DAILY_GUIDE = 2;
}
