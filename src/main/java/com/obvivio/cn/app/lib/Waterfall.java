/*
 * Runs a chain of asynchronous steps one after another on the calling thread: each step receives a
 * next callback and a Handler bound to the looper of the thread that built the chain, and the
 * following step starts only when next is invoked. Steps are wrapped into a list with an index
 * marking the current one; job starts the chain at once when given steps, while end appends a step
 * and starts it if nothing is running.
 */
package com.obvivio.cn.app.lib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class Waterfall {
    private int index = 0;
    /** True from the start of a step until it calls next. */
    private boolean running = false;
    private ArrayList<Runnable> runnables = new ArrayList<Runnable>();
    private Handler handler = new Handler(Looper.myLooper());

    private Waterfall(WRunnable... runnables) {
        if (runnables != null && runnables.length > 0) {
            for (final WRunnable runnable : runnables) {
                this.add(runnable);
            }
            this.start();
        }
    }

    public static Waterfall job(WRunnable... runnables) {
        return new Waterfall(runnables);
    }

    public Waterfall add(final WRunnable runnable) {
        this.runnables.add(new Runnable() {
            public void run() {
                // The step calls "next" when done, which advances to the following step
                runnable.run(new Runnable() {
                    @Override
                    public void run() {
                        Waterfall.this.running = false;
                        // Advancing the index before start makes start pick the following step;
                        // past the last step start does nothing until end appends another.
                        Waterfall.this.index++;
                        Waterfall.this.start();
                    }
                }, handler);
            }
        });
        return this;
    }

    public Waterfall end(final WRunnable runnable) {
        this.add(runnable);
        // While a step is running, its next call reaches the added step.
        if (!this.running) {
            this.start();
        }
        return this;
    }

    private Waterfall start() {
        if (this.runnables.size() > this.index) {
            Runnable runnable = this.runnables.get(this.index);
            if (runnable != null) {
                this.running = true;
                runnable.run();
            }
        }
        return this;
    }

    public interface WRunnable {
        void run(Runnable next, Handler handler);
    }
}
