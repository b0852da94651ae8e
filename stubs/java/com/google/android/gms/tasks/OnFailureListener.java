// Stand-in for Google Play services (tasks: OnFailureListener) in this project.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
