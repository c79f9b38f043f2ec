/*
 * Adding a new server step code needs a matching constant here with the Type_ prefix.
 */
package com.module.enter_module;

/**
 * 报到环节类型，对应服务器的环节code（Type_ + code），未知code为Type_Unknown
 */
public enum NewcomersType {
    Type_ZDY_008,
    Type_GD_004,
    Type_ZDY_014,
    Type_ZDY_001,
    Type_HS_001,
    Type_DGCS_001,
    Type_DGCS_002,
    Type_DGCS_004,
    Type_ZDY_016,
    Type_DGCS_005,
    Type_SHTH_001,
    Type_Unknown
}
