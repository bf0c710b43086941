// Stand-in for Play services fitness' FitnessActivities (com.google.android.gms.fitness): activity names.
package com.google.android.gms.fitness;

public final class FitnessActivities {

    public static final String MEDITATION = "meditation";

    private FitnessActivities() {
    }
}
