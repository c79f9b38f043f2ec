/*
 * Holds one province with nested cities, each city carrying its own name and a list of area name
 * strings. There are no setters or constructors, so instances are only filled from outside the
 * class, such as by a JSON mapper.
 */
package com.module.enrollment.Bean;

import com.picker.pickerview.listener.IPickerViewData;

import java.util.List;

/**
 * 省份（province.json 的一项）：name、city[{name, area[]}]
 */
public class CityJsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    // 选择器第一级显示的文字
    public String getPickerViewText() {
        return name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
