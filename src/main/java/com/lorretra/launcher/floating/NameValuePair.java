/*
 * Holds a name and value set at construction and returns them through the NamedValue getters; no
 * method here changes them.
 */
package com.lorretra.launcher.floating;

public class NameValuePair implements NamedValue{
    private String name;
    private String value;
    
    public NameValuePair(String name, String value) {
        this.name=name;
        this.value=value;
        
    }
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

}
