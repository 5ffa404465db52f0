package com.zenvatra.idrf.sdce.impl;

/**
 * A linked list entry that binds a variable to a value.
 */
class VarBinding {
    String variable; // name of the variable being bound
    /**
     * Value held for the variable named above.
     */
    Object boundValue;
    /**
     * Following entry of the binding list.
     */
    VarBinding next;
}
