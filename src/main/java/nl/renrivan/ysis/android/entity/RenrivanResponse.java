/*
 * Generic wrapper whose public data field carries a payload; each subclass fixes T so the type
 * survives erasure.
 */
package nl.renrivan.ysis.android.entity;

import java.io.Serializable;

@SuppressWarnings("ClassCanBeStatic")
public abstract class RenrivanResponse<T> implements Serializable {
    @SuppressWarnings("WeakerAccess")
    public T data;
}
