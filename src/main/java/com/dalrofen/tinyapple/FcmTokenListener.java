/*
 * Receives the Firebase instance-ID result; only a non-null, non-empty token is saved on the main
 * activity as the device id, and only then is setRecommendPoint(true) called, so an empty token
 * changes nothing.
 */
package com.dalrofen.tinyapple;

// FCM Token 가져오기 (결과 처리)
class FcmTokenListener implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.iid.InstanceIdResult> {
    final MainActivity activity;

    FcmTokenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(com.google.firebase.iid.InstanceIdResult task) {
        String token = task.getToken();
        if (token != null && !token.equals("")) {
            activity.saveDeviceId(token);
            activity.setRecommendPoint(true);
        }
    }
}
