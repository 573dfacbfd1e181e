package com.c.a.a;

/** Stand-in for the rating prompt library (unknown under this short name): what the prompt tells. */
public interface c {
    /** The prompt was shown. */
    void a();

    /** The prompt was closed without a rating. */
    void b();

    /** A good rating was given. */
    void a(int rating);

    /** A lower rating was given. */
    void b(int rating);
}
