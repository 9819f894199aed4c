/*
 * Declares an empty public final class with no fields or methods.
 */
package com.eldetor.pro.mms;

public final class ResourceIdHolder {}
