// Stand-in for Play in-app review, in place of the Play Store app: the request succeeds and the
// flow completes, each logged under the tag "PlayReview".
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private static final String TAG = "PlayReview";

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i(TAG, "requestReviewFlow");
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // The task is already complete, no review card is shown and no Play Store call is made.
        Log.i(TAG, "launchReviewFlow");
        return Tasks.forResult(null);
    }
}
