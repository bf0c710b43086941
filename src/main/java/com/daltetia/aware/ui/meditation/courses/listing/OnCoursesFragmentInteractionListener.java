package com.daltetia.aware.ui.meditation.courses.listing;

/**
 * A simple interface to be used as an listener for interactions between the
 * {@link FragmentCourses} and it's container
 */
public interface OnCoursesFragmentInteractionListener {
    /**
     * Implemented by the container hosting FragmentCourses.
     */
    void onCoursesFragmentInteraction(int eventIdentifier, String function, String postProcessFunction, String postProcessFunctionExtra);
}
