package com.lorretra.launcher.bean;

/** Market reply of getfloatimage; no field of it is read. */
public class FloatImage {
}
