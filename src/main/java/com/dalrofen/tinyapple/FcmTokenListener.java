package com.dalrofen.tinyapple;

// FCM Token 가져오기 (결과 처리)
class FcmTokenListener implements c.b.a.d.h.e_2<com.google.firebase.iid.x> {
    final MainActivity activity;

    FcmTokenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.google.firebase.iid.x task) {
        String token = task.a();
        if (token != null && !token.equals("")) {
            activity.saveDeviceId(token);
            activity.setRecommendPoint(true);
        }
    }
}
