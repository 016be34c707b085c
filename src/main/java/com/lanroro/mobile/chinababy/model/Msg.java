/*
 * Plain message record with id, title, content and createTime as text.
 */
package com.lanroro.mobile.chinababy.model;

public class Msg {
    public int id;
    public String content;
    public String createTime;
    public String title;
}
