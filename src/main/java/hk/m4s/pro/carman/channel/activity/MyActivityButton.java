/*
 * Holds three public string fields, buttonName, customParam and pluginName, with no behavior.
 */
package hk.m4s.pro.carman.channel.activity;

public class MyActivityButton {
    public String buttonName;
    public String customParam;
    public String pluginName;
}
