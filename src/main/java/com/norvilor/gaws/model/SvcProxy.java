/*
 * Declares an empty public class with no fields or methods.
 */
package com.norvilor.gaws.model;

public class SvcProxy {}
