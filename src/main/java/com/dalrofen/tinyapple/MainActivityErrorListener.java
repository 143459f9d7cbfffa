package com.dalrofen.tinyapple;

class MainActivityErrorListener
    implements c.a.b.s.a_2
{

    final MainActivity activity;

    MainActivityErrorListener(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }

    /**
     * Errors are ignored on purpose; the failed request has no visible effect.
     */
    public void a(c.a.b.x error)
    {
    }
}
