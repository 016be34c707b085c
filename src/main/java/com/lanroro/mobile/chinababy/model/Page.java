/*
 * Paging state copied from server responses. pageNo starts at -1 until a response sets it, and
 * toString prints all four fields.
 */
package com.lanroro.mobile.chinababy.model;

public class Page {
    public int pageNo = -1;
    public int pageSize;
    public boolean firstPage;
    public boolean lastPage;

    @Override
    public String toString() {
        return "Page{" +
                "pageNo=" + pageNo +
                ", pageSize=" + pageSize +
                ", firstPage=" + firstPage +
                ", lastPage=" + lastPage +
                '}';
    }
}
