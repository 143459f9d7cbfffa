package com.dalrofen.tinyapple;

class MainActivityNoopErrorListener
    implements c.a.b.s.a_2
{

    final MainActivity activity;

    MainActivityNoopErrorListener(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }

    /**
     * Errors are ignored on purpose.
     */
    public void a(c.a.b.x error)
    {
    }
}
