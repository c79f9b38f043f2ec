/*
 * Carries one award entry as three strings (time, name and issuing unit), set once through the
 * three-argument constructor or left null by the empty one.
 */
package com.module.scholarship_module.entity;

/**
 * 获奖经历：时间(yyyy-MM-dd)、奖项名称、颁奖单位
 */
public class AwardsEntity {

    private String time;
    private String name;
    private String unit;

    public AwardsEntity() {
    }

    public AwardsEntity(String time, String name, String unit) {
        this.time = time;
        this.name = name;
        this.unit = unit;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }
}
