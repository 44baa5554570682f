package com.ixvevo.driver.bean;

/**
 * Marker for the models parsed from server responses.
 */
public interface IPaceModel {
}
