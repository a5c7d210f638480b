/*
 * Keeps a fixed owner and a replaceable current state; change pauses the outgoing state before
 * resuming the incoming one, and either side may be null, which skips that callback.
 */
package com.tortaria.chess.FSM;

public abstract class FSM<T> {

    private State<T> current;
    private final T owner;

    public FSM(T ref, State<T> current) {
        this.owner = ref;
        this.current = current;
    }

    public void change(State<T> nextState) {

        if (current != null)
            current.onPause(owner);

        this.current = nextState;

        if (nextState != null) {
            nextState.onResume(owner);
        }
    }

    public State<T> state() {
        return this.current;
    }

    public T owner() {
        return this.owner;
    }
}
