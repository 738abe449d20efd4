package com.evrodor.common.widget.list;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tracks a single expanded position, where -1 means nothing is expanded.
 */
public class ExpandHelper {
    private int expandedIndex = -1;

    public void toggle(int position) {
        // Toggling a new position replaces the old one, and toggling the same position again
        // collapses it.
        if (expandedIndex != position) {
            expandedIndex = position;
        } else {
            expandedIndex = -1;
        }
    }

    public boolean isExpandedAt(int position) {
        return expandedIndex == position;
    }

    public com.c.a.a.a.c.a.a_2 createExpandTask(ExpandListener listener, RecyclerView.ViewHolder holder, int position, int type) {
        com.c.a.a.a.c.a.a_2 task = null;
        // Type 2 always gives an ExpandAllTask. Any other type gives an ExpandTask only for a
        // valid position, and null when the position is NO_POSITION.
        if (type == 2) {
            task = new ExpandAllTask(listener, position);
        } else if (position != RecyclerView.NO_POSITION) {
            task = new ExpandTask(listener, position);
        }
        return task;
    }

    private static class ExpandTask extends com.c.a.a.a.c.a.b_2 {
        private boolean finished;
        private ExpandListener listener;
        private final int position;

        ExpandTask(ExpandListener listener, int position) {
            this.listener = listener;
            this.position = position;
        }

        @Override
        protected void d() {
            super.d();
            // The listener is cleared after one toggle, so the task toggles at most once.
            this.listener.toggleExpand(this.position);
            this.listener = null;
        }

        @Override
        protected void e() {
            super.e();
        }

        @Override
        protected void f() {
            super.f();
            // Clearing the listener here keeps d from toggling after f has run.
            this.listener = null;
        }
    }

    private static class ExpandAllTask extends com.c.a.a.a.c.a.c_2 {
        private boolean finished;
        private ExpandListener listener;
        private final int position;

        ExpandAllTask(ExpandListener listener, int position) {
            this.listener = listener;
            this.position = position;
        }

        @Override
        protected void d() {
            super.d();
            // Runs one toggle, then drops the listener.
            listener.toggleExpand(position);
            listener = null;
        }

        @Override
        protected void e() {
            super.e();
        }

        @Override
        protected void f() {
            super.f();
            listener = null;
        }
    }

    public interface ExpandListener {
        void toggleExpand(int position);

        boolean isExpanded(int position);
    }
}
