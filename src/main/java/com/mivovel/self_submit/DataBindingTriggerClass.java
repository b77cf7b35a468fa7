/*
 * Declares an empty public class with no fields or methods.
 */
package com.mivovel.self_submit;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
