package com.dalrofen.tinyapple;

/**
 * Error listener that deliberately does nothing.
 */
final class EmptyErrorListener
    implements c.a.b.s.a_2
{

    EmptyErrorListener()
    {
    }

    public void a(c.a.b.x error)
    {
    }
}
