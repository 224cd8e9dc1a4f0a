// Sign-in stand-in for Google Play services (com.google.android.gms): told when a task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
