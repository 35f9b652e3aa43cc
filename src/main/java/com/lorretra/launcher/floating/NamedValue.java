/*
 * String name-value pair; WeatherFetcher builds its request parameters from these.
 */
package com.lorretra.launcher.floating;

/**
 * 名值对接口，提供给出两个接口，getName()用于提供名称， getValue()用于提供对应的值.
 * 具体实现类可以按需要来提供这两个接口的实现
 *
 */
public interface NamedValue {
	String getName();
	String getValue();
}
