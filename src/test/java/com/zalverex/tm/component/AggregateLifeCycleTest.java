package com.zalverex.tm.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AggregateLifeCycleTest {

    private final List<String> mCalls = new ArrayList<String>();

    private class Bean extends AbstractLifeCycle {
        private final String mName;

        Bean(String name) {
            mName = name;
        }

        @Override
        protected void onStart() {
            mCalls.add("start " + mName);
        }

        @Override
        protected void onStop() {
            mCalls.add("stop " + mName);
        }
    }

    @Test
    public void beansStartInOrderStopInReverseAndRestart() throws Exception {
        AggregateLifeCycle server = new AggregateLifeCycle();
        Bean config = new Bean("config");
        server.addBean(config);
        server.addBean(new Bean("agent"));
        // Adding a bean that is already held is refused, so it is not started twice.
        assertFalse("a bean is held once", server.addBean(config));

        server.start();
        // A second start while running starts no bean again; the expected list has each start only
        // once.
        server.start();
        server.stop();
        server.start();
        // Stop runs in reverse of add order, and a restart runs onStart again.
        assertEquals(Arrays.asList("start config", "start agent", "stop agent", "stop config",
                "start config", "start agent"), mCalls);
    }
}
