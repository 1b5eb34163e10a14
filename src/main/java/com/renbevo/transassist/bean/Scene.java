/*
 * Scene record sorted by name via String comparison, which needs both names non-null; not
 * Serializable.
 */
package com.renbevo.transassist.bean;

public class Scene implements Comparable<Scene>{
    public final String type = "scene";
    public String id;
    public String name;
    public String key;
    public String address;
    public String picpath;


    @Override
    public int compareTo(Scene scene) {
        return name.compareTo(scene.name);
    }
}
