/*
 * Pairs a platform of any type with its integer weight for WeightedPicker.
 */
package com.valvivio.gsdkad.weight;

/**
 * A platform and its share in the weighted choice.
 */
public class PlatformWeight<T> {
    public int weight;
    public T platform;
}
