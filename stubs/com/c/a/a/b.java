package com.c.a.a;

/**
 * Stand-in for the rating prompt library (unknown under this short name): its rules. The three
 * numbers are read as the days since the first launch and the launches before the prompt shows,
 * and the lowest rating that counts as good.
 */
public class b {
    final int days;
    final int launches;
    final int goodRating;
    final c listener;

    public b(int days, int launches, int goodRating, c listener) {
        this.days = days;
        this.launches = launches;
        this.goodRating = goodRating;
        this.listener = listener;
    }
}
