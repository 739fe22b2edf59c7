package com.norriria.mobilecommerce.ksoap1C;

/**
 * The 1C lists are the same kind of list as the maker's service ones.
 */
public abstract class LiteralArrayVector<T> extends com.norriria.mobilecommerce.ksoap.LiteralArrayVector<T> {

}
