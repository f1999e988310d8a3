/*
 * Subclasses must supply a list URL and the adapter class that shows the list.
 */
package com.sylavik.wanan.bean;

public abstract class RecycleBaseBean {

    /**
     *  得到listUrl
     * @return
     */
    public abstract String getListUrl();

    /**
     * 得到对应的adapterClass
     * @return
     */
    public abstract Class getAdapterClass();
}
