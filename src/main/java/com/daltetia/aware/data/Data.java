/*
 * Holds one mutable Profile in a static field, shared across the whole process.
 */
package com.daltetia.aware.data;

import com.daltetia.aware.model.Profile;

public class Data {
    public static Profile mProfile;
}
