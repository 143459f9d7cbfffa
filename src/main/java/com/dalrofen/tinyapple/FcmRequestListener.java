package com.dalrofen.tinyapple;

/**
 * Error callback for the push request; errors are ignored.
 */
class FcmRequestListener implements c.a.b.s.a_2 {
    final MyFireBaseMessagingService service;

    FcmRequestListener(MyFireBaseMessagingService service) {
        this.service = service;
    }

    @Override
    public void a(c.a.b.x error) {
    }
}
