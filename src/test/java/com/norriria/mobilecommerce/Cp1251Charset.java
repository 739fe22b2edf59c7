package com.norriria.mobilecommerce;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Stands in for Android's charset lookup (ICU), which takes "cp-1251", the name the printing code
 * encodes its slips with, as windows-1251; the test JVM does not know that spelling.
 */
public class Cp1251Charset extends CharsetProvider {
	@Override
	public Iterator<Charset> charsets() {
		return Collections.<Charset>emptyIterator();
	}

	@Override
	public Charset charsetForName(String name) {
		return name.equalsIgnoreCase("cp-1251") ? Charset.forName("windows-1251") : null;
	}
}
