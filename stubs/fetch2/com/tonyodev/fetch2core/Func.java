package com.tonyodev.fetch2core;

// Stand-in for Fetch2's Func callback: receives one result.
public interface Func<R> {
    void call(R result);
}
