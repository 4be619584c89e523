package com.firebase.client;

/**
 * Stand-in for the Firebase client's snapshot: the value at a path when it was read.
 */
public class DataSnapshot {

    private final Object valor;

    DataSnapshot(Object valor) {
        this.valor = valor;
    }

    public Object getValue() {
        return valor;
    }
}
