package com.dalrofen.tinyapple;

class MainActivityResponseListener
    implements c.a.b.s.b_2<String>
{

    final MainActivity activity;

    MainActivityResponseListener(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }

    /**
     * Responses are ignored on purpose.
     */
    public void a(String response)
    {
    }
}
