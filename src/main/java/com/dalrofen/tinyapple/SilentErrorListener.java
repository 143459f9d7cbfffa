package com.dalrofen.tinyapple;

/**
 * Error listener that deliberately does nothing.
 */
final class SilentErrorListener
    implements c.a.b.s.a_2
{

    SilentErrorListener()
    {
    }

    public void a(c.a.b.x error)
    {
    }
}
