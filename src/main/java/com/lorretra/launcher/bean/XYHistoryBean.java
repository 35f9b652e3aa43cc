/*
 * Being an XYBaseBean, it is Serializable and shares list rows with app entries.
 */
package com.lorretra.launcher.bean;

/** One search history entry: the text the user searched for. */
public class XYHistoryBean extends XYBaseBean {
    private String hisInput;

    public String getHisInput() {
        return hisInput;
    }

    public void setHisInput(String hisInput) {
        this.hisInput = hisInput;
    }
}
