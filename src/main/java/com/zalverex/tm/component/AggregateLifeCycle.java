package com.zalverex.tm.component;

import java.util.ArrayList;
import java.util.List;

/**
 * A life cycle that holds beans: they start in the order they were added and stop in reverse.
 */
public class AggregateLifeCycle extends AbstractLifeCycle {

    private final List<Object> mBeans = new ArrayList<Object>();

    public boolean addBean(Object bean) {
        if (bean == null || contains(bean)) {
            return false;
        }
        mBeans.add(bean);
        return true;
    }

    public boolean contains(Object bean) {
        for (Object b : mBeans) {
            // Compares by identity, not equals(), so two equal but distinct beans can both be
            // added.
            if (b == bean) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() throws Exception {
        // Iterates over a copy. If a bean fails to start, later beans are not started, earlier
        // ones stay started, and this object becomes FAILED.
        for (Object bean : new ArrayList<Object>(mBeans)) {
            if (bean instanceof AbstractLifeCycle) {
                ((AbstractLifeCycle) bean).start();
            }
        }
        super.onStart();
    }

    @Override
    protected void onStop() throws Exception {
        // This object's own hook runs first. Then the beans stop, last-added first.
        super.onStop();
        List<Object> reverse = new ArrayList<Object>(mBeans);
        for (int i = reverse.size() - 1; i >= 0; i--) {
            Object bean = reverse.get(i);
            if (bean instanceof AbstractLifeCycle) {
                ((AbstractLifeCycle) bean).stop();
            }
        }
    }
}
