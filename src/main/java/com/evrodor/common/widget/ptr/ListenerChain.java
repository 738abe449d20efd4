/*
 * Keeps PullHandler listeners in a singly linked list of nodes and passes each pull callback on to
 * them in the order they were added. The head node is the handle callers hold. add changes the
 * chain in place, but remove may return a different head, so callers must keep the node it
 * returns. A node with a null listener stands for an empty chain, and dispatch skips such nodes.
 */
package com.evrodor.common.widget.ptr;

class ListenerChain implements PullHandler {
    /**
     * The handler held by this node. It is null only in an empty head made by create or remove.
     */
    private PullHandler listener;
    private ListenerChain next;



    /**
     * Compares by identity, not equals, so two equal but distinct handlers are kept as separate
     * entries.
     */
    private boolean contains(PullHandler listener) {
        return this.listener != null && this.listener == listener;
    }

    private ListenerChain() {
    }

    public boolean hasListener() {
        return listener != null;
    }

    private PullHandler getListener() {
        return listener;
    }

    /**
     * Fills an empty head in place. Otherwise it walks to the tail and appends a new node. A
     * handler already present anywhere in the chain is ignored, so each handler appears at most
     * once. A null root or listener does nothing.
     */
    public static void add(ListenerChain root, PullHandler listener) {
        if (listener == null) {
            return;
        }
        if (root == null) {
            return;
        }
        if (root.listener == null) {
            root.listener = listener;
            return;
        }
        do {
            if (root.contains(listener)) {
                return;
            }
            if (root.next == null) {
                final ListenerChain nextChain = new ListenerChain();
                nextChain.listener = listener;
                root.next = nextChain;
                return;
            }
            root = root.next;
        } while (true);
    }

    public static ListenerChain create() {
        return new ListenerChain();
    }

    /**
     * Unlinks every node holding the handler and returns the head to use afterwards. That is the
     * old head if it stayed, its successor if the head was removed, or a fresh empty node if the
     * chain became empty. The result is null only when root was null.
     */
    public static ListenerChain remove(ListenerChain root, PullHandler listener) {
        if (root == null) {
            return root;
        }
        if (listener == null) {
            return root;
        }
        if (root.listener == null) {
            return root;
        }
        // nextChain tracks the head to return. parentChain stays null while removals happen at the
        // front.
        ListenerChain nextChain = root, parentChain = null, currentChain = root;
        do {
            if (currentChain.contains(listener)) {
                // Removal at the front: the successor becomes the new head candidate, and the
                // removed node is cut off from it.
                if (parentChain == null) {
                    nextChain = currentChain.next;
                    currentChain.next = null;
                    currentChain = nextChain;
                } else {
                    // Removal in the middle: the node is bypassed and parentChain stays put, so
                    // the new currentChain is checked next.
                    parentChain.next = currentChain.next;
                    currentChain.next = null;
                    currentChain = parentChain.next;
                }
            } else {
                parentChain = currentChain;
                currentChain = currentChain.next;
            }
        } while (currentChain != null);

        // Every node was removed, so an empty head is returned instead of null and callers can
        // keep dispatching through it.
        if (nextChain == null) {
            nextChain = new ListenerChain();
        }
        return nextChain;
    }

    /**
     * Each dispatcher walks from this node to the tail and calls the handlers in insertion order.
     */
    @Override
    public void onReset(PtrFrame frame) {
        ListenerChain currentChain = this;
        PullHandler listener;
        do {
            listener = currentChain.getListener();
            if (listener != null) {
                listener.onReset(frame);
            }
            currentChain = currentChain.next;
        } while (currentChain != null);
    }

    @Override
    public void onPrepare(PtrFrame frame) {
        // Returns at once when the head is empty. The other dispatchers skip null listeners while
        // walking instead.
        if (!hasListener()) {
            return ;
        }
        ListenerChain currentChain = this;
        PullHandler listener;
        do {
            listener = currentChain.getListener();
            if (listener != null) {
                listener.onPrepare(frame);
            }
            currentChain = currentChain.next;
        } while (currentChain != null);
    }

    @Override
    public void onBegin(PtrFrame frame) {
        ListenerChain currentChain = this;
        PullHandler listener;
        do {
            listener = currentChain.getListener();
            if (listener != null) {
                listener.onBegin(frame);
            }
            currentChain = currentChain.next;
        } while (currentChain != null);
    }

    @Override
    public void onComplete(PtrFrame frame) {
        ListenerChain currentChain = this;
        PullHandler listener;
        do {
            listener = currentChain.getListener();
            if (listener != null) {
                listener.onComplete(frame);
            }
            currentChain = currentChain.next;
        } while (currentChain != null);
    }

    @Override
    public void onPositionChange(PtrFrame frame, boolean isUnderTouch, byte status, PullIndicator indicator) {
        ListenerChain currentChain = this;
        PullHandler listener;
        do {
            listener = currentChain.getListener();
            if (listener != null) {
                listener.onPositionChange(frame, isUnderTouch, status, indicator);
            }
            currentChain = currentChain.next;
        } while (currentChain != null);
    }


}
