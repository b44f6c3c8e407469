/*
 * Plain serializable record of one activity entry, filled from the server list and passed field by
 * field to the detail screen.
 */
package hk.m4s.pro.carman.channel.activity;

import java.io.Serializable;

public class MyActivity implements Serializable {
    public String id;
    public String type;
    public String title;
    public String time;
    public String count;
    public String imgUrl;
    public String url;
    public boolean isJoin;
    public String buttons;
    public String goods_name;
    public String goods_id;
    public String max_mun;
    public String temporary_price;
}
