// Stand-in for Google Play services (tasks: OnCompleteListener) in this project.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
